// Stand-in for the Umeng social SDK's MailShareContent: the e-mail share content.
package com.umeng.socialize.media;

public class MailShareContent extends BaseShareContent {
}
