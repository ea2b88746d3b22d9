/*
 * Logs each storage media broadcast and, when media is mounted, asks the application's
 * TestDBService to initialize the test database; an unmount does nothing.
 */
package com.fenvatec.ksbao.ui.extend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.service.TestDBService;

public class SDCardBroadcastReceiver extends BroadcastReceiver{

	@Override
    public void onReceive(Context context, Intent intent) {
		// Actions are compared ignoring case; any action other than unmounted or mounted is only
		// logged.
		Log.v(SDCardBroadcastReceiver.class.getName(), intent.getAction());
    	// 判断它是否是为SDCard挂载广播
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED))//移除
        {
            // 外存卸载
        	
        }
        else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED))//插入
        {
            // 加载数据库
        	AppContext appContext = AppContext.getAppContext();
            // If either the application context or the service lookup is null, the mount is
            // ignored.
            if(appContext != null) {
            	TestDBService testDBService = appContext.getComponent(TestDBService.class);
                if(testDBService != null) {
                	testDBService.initTestDb();
                }
            }
        }
    }
}
