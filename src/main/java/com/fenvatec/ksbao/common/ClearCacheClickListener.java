/*
 * Dialog button handler that deletes the disk cache for ename through DiskCacheUtil, then hands
 * the same dialog and button to an optional follow-up listener.
 */
package com.fenvatec.ksbao.common;

import android.content.DialogInterface;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.util.DiskCacheUtil;

/**
 * 删除缓存监听
 *
 */
class ClearCacheClickListener implements android.content.DialogInterface.OnClickListener
{
	private final AppContext appContext;
	private final String ename;
	private final android.content.DialogInterface.OnClickListener cancel;
	
	ClearCacheClickListener(AppContext appContext, String ename, android.content.DialogInterface.OnClickListener cancel) {
		this.appContext = appContext;
		this.ename = ename;
		this.cancel = cancel;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DiskCacheUtil.deleteCache(appContext, ename, true);
		// When cancel is null the follow-up is skipped, but the cache is deleted before this check
		// either way.
		if (cancel != null) {
			cancel.onClick(dialog, which);
		}
	}
}
