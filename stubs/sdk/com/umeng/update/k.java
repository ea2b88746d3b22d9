// Stand-in for the Umeng update SDK's update listener (obfuscated k).
package com.umeng.update;

public interface k {
	void onUpdateReturned(int status, o response);
}
