// Stand-in for the Umeng social SDK's UMComment.
package com.umeng.socialize.bean;

public class UMComment {
}
