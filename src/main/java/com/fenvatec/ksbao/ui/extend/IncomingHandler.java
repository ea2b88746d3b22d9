package com.fenvatec.ksbao.ui.extend;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class IncomingHandler extends Handler {
    private final WeakReference<BaseActivity> mService; 

    public IncomingHandler(BaseActivity service) { 
        mService = new WeakReference<BaseActivity>(service); 
    } 
    @Override 
    public void handleMessage(Message msg) { 
    	BaseActivity service = mService.get(); 
    	if (service != null) { 
        	service.handleMessage(msg); 
        } 
    } 
}
