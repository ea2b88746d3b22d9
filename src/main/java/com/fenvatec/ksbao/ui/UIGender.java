/*
 * Dialog-style screen that sets the user's gender through PersonalDataController. Choosing man or
 * woman builds a PersonalData with only the sex set and submits it with a Handler for the result.
 * The screen then closes right away. Cancel closes without a request. Back closes the screen, and
 * touches are not consumed.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.PersonalData;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.PersonalDataController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

/**
 * 性别
 *  */
public class UIGender extends BaseActivity {
	private Button btn_man;
	private Button btn_woman;
	private Button btn_cancel;
	private PersonalDataController personalDataController;
	
	String username;
	private String region;
	private String email,tel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		customTitleSupported = false; //禁止自动初始化titilebar
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_gender);
        // The controller is taken from the application context's component registry, and gender
        // relies on it.
        personalDataController = getContext().getComponent(PersonalDataController.class);
        into();
    } 
	
	private void into(){
		
		 btn_man = (Button) findViewById(R.id.btn_man);
	     btn_man.setOnClickListener(manOnClickListener);
	      
	     btn_woman = (Button) findViewById(R.id.btn_woman);
	     btn_woman.setOnClickListener(womanOnClickListener);
	       
	     btn_cancel = (Button) findViewById(R.id.btn_cancel);
	     btn_cancel.setOnClickListener(cancelOnClickListener);
	        
     	Intent intent = getIntent();
	    //username昵称
	    username = intent.getStringExtra("username");
	    //region地区
	    region = intent.getStringExtra("region");
	    
	    region = intent.getStringExtra("region");
	    
	    email = intent.getStringExtra("email");
	    
	    tel= intent.getStringExtra("tel");
		
		
	}
	
	/**性别男的监听事件*/
    View.OnClickListener manOnClickListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			gender(true);
			finish();
		}
	};
    
    /**性别女的监听事件*/
    View.OnClickListener womanOnClickListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			gender(false);
			finish();
		}
	};
    
    /**取消的监听事件*/
    View.OnClickListener cancelOnClickListener  = new View.OnClickListener() {
     
  	 	@Override
  		public void onClick(View v) {
  	  		finish();
  	  	}
     };
    
    final void gender(boolean isMan){
    	
    	// Created on the calling thread, so result messages are handled there. what 1 means
    	// success, -4 carries an AppException in obj, and any other value carries a String
    	// message.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// 成功后更新本地昵称
					getContext().getSession().getUser().setNickName(username);
				} else if (msg.what == -4){
					((AppException) msg.obj).makeToast(getContext());
				}else{
					UIHelper.toastMessage(getContext(), (String) msg.obj);
				}
			}
		};
		  	
  	  	  //用户信息修改
		
		PersonalData personalData = new PersonalData();
		// Only the sex field is set. The other fields stay null.
		personalData.setNickName(null);
		personalData.setAddress(null);
		personalData.setSex(isMan);
		personalData.setEmail(null);
		personalData.setTel(null);
		
		
		personalDataController.setPersonalData(personalData, handler);
    }
	
	 @Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning false leaves touch events unconsumed by the activity.
			return false;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				finish();
			}
			// Back is always reported as handled, so auto-repeated Back presses are swallowed
			// without finishing. Other keys use the default handling.
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}
}
