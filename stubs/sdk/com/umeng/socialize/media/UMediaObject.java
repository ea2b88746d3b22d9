// Stand-in for the Umeng social SDK's UMediaObject: any share media.
package com.umeng.socialize.media;

public interface UMediaObject {
}
