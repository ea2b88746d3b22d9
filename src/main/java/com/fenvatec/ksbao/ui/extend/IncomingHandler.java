/*
 * Forwards each message to a BaseActivity's handleMessage while holding the activity only weakly,
 * so pending messages don't keep it alive; once it is collected, messages are dropped.
 */
package com.fenvatec.ksbao.ui.extend;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class IncomingHandler extends Handler {
    private final WeakReference<BaseActivity> mActivity; 

    public IncomingHandler(BaseActivity activity) { 
        mActivity = new WeakReference<BaseActivity>(activity); 
    } 
    @Override 
    public void handleMessage(Message msg) { 
    	BaseActivity activity = mActivity.get(); 
    	if (activity != null) { 
        	activity.handleMessage(msg); 
        } 
    } 
}
