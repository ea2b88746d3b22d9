/*
 * Lets a logged-in user change their password. Three text watchers check the fields live. Each one
 * sets a boolean flag and shows feedback through changeView, as a hint label and a right-side
 * drawable on its field. The submit listener sends the request through SecuritySettingsController
 * only when all three flags are true; otherwise it marks the empty fields. The reply arrives in
 * handleMessage through the IncomingHandler. Code 1 clears the stored password and login state and
 * opens the login screen, and any other code toasts msg.obj. into must run in onCreate, because
 * every listener reads the view fields it assigns.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.common.ImgRightEditText;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.SecuritySettingsController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

public class UIChangePassword extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_change_password);
		
		// The controller is fetched before into() so it exists once the submit button is wired.
		controller = getContext().getComponent(SecuritySettingsController.class);
		
		into();
	}

	private void into() {
		tvOldPassword=(TextView) findViewById(R.id.tvOldPassword);
		tvNewPassword=(TextView) findViewById(R.id.tvNewPassword);
		tvConfirmPassword=(TextView) findViewById(R.id.tvConfirmPassword);
		
		etOldPassword=(ImgRightEditText) findViewById(R.id.etOldPassword);
		etOldPassword.addTextChangedListener(etOldPasswordWatcher);
		
		etNewPassword=(ImgRightEditText) findViewById(R.id.etNewPassword);
		etNewPassword.addTextChangedListener(etNewPasswordWatcher);
		
		etConfirmPassword=(ImgRightEditText) findViewById(R.id.etConfirmPassword);
		etConfirmPassword.addTextChangedListener(etConfirmPasswordWatcher);
		
		btnSubmit=(Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(myOnClickListener);
	}
	
	/**
	 * One validity flag per field, written by the watchers and read together by the submit
	 * listener; all start false, so an untouched form cannot be submitted.
	 */
	boolean oldPassword=false;
	boolean newPassword=false;
	boolean confirmPassword=false;
	
	private View.OnClickListener myOnClickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Shows a wait dialog that handleMessage later cancels, then passes the old and new
			// password text to the controller, which replies through handler.
			if (oldPassword && newPassword && confirmPassword) {
				waitDialog=UIHelper.showWaitDialog(UIChangePassword.this,null);
				controller.getChangePasswrod(handler, etOldPassword.getText().toString(), etNewPassword.getText().toString());
			}else{
				// Only empty fields get a message here; a non-empty field with a false flag keeps
				// whatever hint its watcher last set.
				if ((""+etOldPassword.getText()).isEmpty()) {
					changeView("*旧密码不能为空",Color.RED,R.drawable.transparent,tvOldPassword,etOldPassword);
				}
				if ((""+etNewPassword.getText()).isEmpty()) {
					changeView("*新密码不能为空                ",Color.RED,R.drawable.transparent,tvNewPassword,etNewPassword);
				}
				if ((""+etConfirmPassword.getText()).isEmpty()) {
					changeView("*确认密码不能为空",Color.RED,R.drawable.transparent,tvConfirmPassword,etConfirmPassword);
				}
			}
		}
	};
	
	private TextWatcher etOldPasswordWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			if (""+etOldPassword.getText()=="") {
				changeView("",Color.RED,R.drawable.transparent,tvOldPassword,etOldPassword);
			}else{
				// The typed old password is checked locally against the session user's stored
				// password; appending "" turns a null stored value into the string "null" rather
				// than throwing.
				String password =getContext().getSession().getUser().getPassword();
				if (etOldPassword.getText().toString().equals(password+"")) {
					oldPassword=true;
					changeView("",Color.RED,R.drawable.can_regeist,tvOldPassword,etOldPassword);
				}else{
					oldPassword=false;
					changeView("*密码错误",Color.RED,R.drawable.transparent,tvOldPassword,etOldPassword);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};

	private TextWatcher etNewPasswordWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The confirm flag is recomputed here because editing the new password can make an
			// already typed confirmation match or stop matching, e.g. confirm "abcdef" becomes
			// valid once the new field also reads "abcdef"; only the flag changes, not the confirm
			// field's label or drawable.
			confirmPassword=etConfirmPassword.getText().toString().equals(""+etNewPassword.getText())&&etConfirmPassword.getText().length()>=6;
			if (""+etNewPassword.getText()=="") {
				changeView("",Color.RED,R.drawable.transparent,tvNewPassword,etNewPassword);
			}else if(etNewPassword.getText().length()>=6){
				newPassword=true;
				changeView("",Color.RED,R.drawable.can_regeist,tvNewPassword,etNewPassword);
			}else{
				newPassword=false;
				changeView("*密码长度应不小于6个字符",Color.RED,R.drawable.transparent,tvNewPassword,etNewPassword);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};

	private TextWatcher etConfirmPasswordWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			if (""+etConfirmPassword.getText()=="") {
				changeView("",Color.RED,R.drawable.transparent,tvConfirmPassword,etConfirmPassword);
			}else if(etConfirmPassword.getText().toString().equals(""+etNewPassword.getText())&&etConfirmPassword.getText().length()>=6){
				confirmPassword=true;
				changeView("",Color.RED,R.drawable.can_regeist,tvConfirmPassword,etConfirmPassword);
			}else{
				confirmPassword=false;
				changeView("*确认密码与新密码不一致，请重新输入 ",Color.RED,R.drawable.transparent,tvConfirmPassword,etConfirmPassword);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};

	TextView tvOldPassword,tvNewPassword,tvConfirmPassword;
	ImgRightEditText etOldPassword=null;
	ImgRightEditText etNewPassword=null;
	ImgRightEditText etConfirmPassword=null;

	/**
	 * All validation feedback goes through here: the label gets the text and color and is made
	 * visible, and the field's right drawable is swapped, can_regeist for a valid entry and
	 * transparent otherwise.
	 */
	final void changeView(String text,int color,int drawableRes,TextView tv,ImgRightEditText et){
		tv.setText(text);
		tv.setVisibility(View.VISIBLE);
		tv.setTextColor(color);
		et.setDrawableRight(drawableRes);
	}
	
	private Button btnSubmit;
    SecuritySettingsController controller;
    /**
     * The handler is bound to this activity, so controller replies are delivered to handleMessage
     * below.
     */
    Handler handler =new IncomingHandler(this);
    ProgressDialog waitDialog;
	
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		// On success, after the toast and finish, the saved password property, the session login
		// flag and the in-memory user password are cleared, and the login screen is started with
		// the toHome and clearPass extras set.
		case 1:
			Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
			finish();
			//清除保存的密码
			getContext().setProperty("password", "");
			getContext().getSession().setLogin(false);
			getContext().getSession().getUser().setPassword("");
			Intent intent=new Intent(this,UILogin.class);
			intent.putExtra("toHome", true);
			intent.putExtra("clearPass", true);
			startActivity(intent);
			break;
		default:
			Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			break;
		}
		// Runs after every message code, so the wait dialog opened on submit closes on success and
		// on failure alike.
		if (waitDialog.isShowing()) {
			waitDialog.cancel();
		}
	}

}
