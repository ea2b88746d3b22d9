/*
 * Shows the signed-in user's orders. onCreate gets the controllers and opens a wait dialog. Each
 * onResume binds the views and asks MyAccountController for the orders through the shared handler.
 * handleMessage then shows the list, an empty state or a toast, and cancels the dialog. After a
 * request-10 result that reports "pay_ok", it logs the session user in again while the session is
 * not logged in, making at most three attempts.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.TheOrder;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.MyAccountController;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.ui.adapter.MyOrderAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

/**
 * 
 * 我的账户
 *
 */
public class UIMyAccount extends BaseActivity {
	private MyAccountController controller;
	private UserController userController;
	private Handler handler = new IncomingHandler(this);
	private ListView listOrder;
	private ProgressDialog waitDialog;
	private TextView tVPrompt;
	private ImageView imageErrorLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_my_account);
		controller = this.getContext().getComponent(MyAccountController.class);
		userController = this.getContext().getComponent(UserController.class);
		// The wait dialog is opened once here, while orders are requested on every resume.
		// handleMessage only cancels it while it is showing.
		this.waitDialog = UIHelper.showWaitDialog(this, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asking again on each resume refreshes the order list when the user comes back from
		// another screen.
		this.init();
	}

	
	 

	private void init() {
		listOrder = (ListView) this.findViewById(R.id.listview_my_account);
		imageErrorLogo = (ImageView) this.findViewById(R.id.error_logo);
		listOrder.setDivider(null);
		tVPrompt = (TextView) this.findViewById(R.id.textView);
		// The reply is delivered to handleMessage through handler.
		controller.getTheOrder(handler);
	}
 

	@Override
	public void handleMessage(Message msg) {
		// Code 1 carries a TheOrder, which is shown together with the stored "username" property.
		if (msg.what == 1) {
			listOrder.setVisibility(View.VISIBLE);
			imageErrorLogo.setVisibility(View.GONE);
			tVPrompt.setVisibility(View.GONE);
			TheOrder order = (TheOrder) msg.obj;
			MyOrderAdapter adapter = new MyOrderAdapter(this, order, this.getContext().getProperty("username"));
			listOrder.setAdapter(adapter);
		
		} else if (msg.what == 3) {
			tVPrompt.setVisibility(View.VISIBLE);
			imageErrorLogo.setVisibility(View.VISIBLE);
			listOrder.setVisibility(View.GONE);
		}else if(msg.what==-4){
			((AppException) msg.obj).makeToast(this.getContext());
			
		} 
		else {
			// Any other code must carry a String in obj, or this cast fails.
			UIHelper.toastMessage(this.getContext(), (String) msg.obj);
		}
		if (waitDialog.isShowing())
			waitDialog.cancel();

	}

	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
					// With no result data, code stays "" and nothing more happens.
					if(requestCode == 10){
					String code = "";
					if (data != null) {
						code = data.getStringExtra("Recharge_code");
					}
			     	// Calling equals on the constant also handles a null extra.
			     	if ("pay_ok".equals(code)) {
			     		// The user is read once before the loop, and the same object is passed to
			     		// every login attempt.
			     		User user= getContext().getSession().getUser();
			     		int count = 0;
			     		 // Each pass in which the session is not logged in makes one login call
			     		 // and counts it. The loop stops once the session is logged in or after
			     		 // three calls.
			     		 while(count < 3){
			     			 if(!getContext().getSession().isLogin()){
			     				 //重新登录
			     				 userController.login(user, new Handler());
			     				 count ++;
							}else {
								if(count > 2){
									UIHelper.toastMessage(getContext(), "登录失败，请重新登录!");
									
								}
								break;
							}
			     		 }
			     		
					}
					
			  }
	 }
	
	
}
