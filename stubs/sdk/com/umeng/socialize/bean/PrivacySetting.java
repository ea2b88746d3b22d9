// Stand-in for the Umeng social SDK's PrivacySetting.
package com.umeng.socialize.bean;

public class PrivacySetting {
}
