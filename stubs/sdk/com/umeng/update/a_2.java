// Stand-in for the Umeng update SDK's dialog button listener (obfuscated a).
package com.umeng.update;

public interface a_2 {
	void onClick(int which);
}
