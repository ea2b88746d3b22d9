// Stand-in for the Umeng update SDK's UmengDownloadListener.
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadStart();

	void OnDownloadEnd(int result);
}
