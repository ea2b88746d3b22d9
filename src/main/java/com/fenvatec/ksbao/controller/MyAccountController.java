/*
 * Loads the user's orders, turns each JSON entry into a TheOrder and posts one grouped list to the
 * caller's Handler. init must run first to fetch MyAccountService. The reply uses its own what
 * codes: 1 for a list, 3 for no orders, and -1 with a message text otherwise. Bad JSON and network
 * failures instead post errors built by makeErrorMessage.
 */
package com.fenvatec.ksbao.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.TheOrder;
import com.fenvatec.ksbao.service.MyAccountService;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountController extends Controller{
	private static final long serialVersionUID = 3025602354211297231L;


	private MyAccountService myAccountService;
	@Override
	public void init(Context c) {
		super.init(c);
		myAccountService=this.getContext().getComponent(MyAccountService.class);
	}
	
	public void getTheOrder(final Handler handler) {
		myAccountService.getTheOrder(new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
				Message msg = new Message();
				try {
					System.out.println(content);
					JSONObject json=new JSONObject(content);
					if (json.getBoolean("success")) {
						msg.what=1;
						JSONArray orderData=json.getJSONArray("info");
						TheOrder allOrder=new TheOrder();
						// Each entry in "info" must carry all eight string fields read here. If
						// any is missing, a JSONException is thrown and the whole reply becomes a
						// JSON error. Number is always set to 1.
						if (orderData!=null&&orderData.length()>0) {
							for (int i = 0; i <orderData.length(); i++) {
								TheOrder theOrder=new TheOrder();
								theOrder.setCourse(orderData.getJSONObject(i).getString("softNameEname"));
								theOrder.setNumber(1);
								theOrder.setOrderNumber(orderData.getJSONObject(i).getString("orderid"));
								theOrder.setOrderStatus(orderData.getJSONObject(i).getString("isactive"));
								theOrder.setTopUpCode(orderData.getJSONObject(i).getString("cdkey"));
								theOrder.setTotal(orderData.getJSONObject(i).getString("amount"));
								theOrder.setStartValidity(orderData.getJSONObject(i).getString("startdate"));
								theOrder.setEndValidity(orderData.getJSONObject(i).getString("enddate"));
								allOrder.addChild(theOrder);
							}
						}
						TheOrder unuserdOrder = new TheOrder();
						TheOrder usedOrder = new TheOrder();
						// Walking backwards reverses the server order while splitting orders into
						// status "1" and all others, and the "1" group is then appended after the
						// rest. For server order A(1), B(0), C(1), the loop puts C then A in
						// unuserdOrder and B in usedOrder, giving the final list B, C, A.
						for (int i = allOrder.getChildList().size()-1; i >-1; i--) {
							TheOrder to = (TheOrder) allOrder.getChildList().get(i);
							if (to.getOrderStatus().equals("1")) {
								unuserdOrder.addChild(to);
							}else {
								usedOrder.addChild(to);
							}
						}
						for (int i = 0; i < unuserdOrder.getChildList().size(); i++) {
							usedOrder.addChild((TheOrder)unuserdOrder.getChildList().get(i));
						}
						
						// obj is a container TheOrder whose child list holds the result, not a
						// list of orders itself.
						msg.obj=usedOrder;
					}else{
						msg.what=-1;
						// Only "noorderdata" changes what to 3, and it leaves obj unset. Any other
						// message keeps -1 and sets a text to show.
						if (json.getString("message").equals("noorderdata")) {
							//没有订单记录
							msg.what = 3;
						}else if (json.getString("message").equals("no logon")) {
							//需要重新登录后继续操作
							msg.obj = "请重新登录后继续操作";
						}else {
							//其他错误
							msg.obj = "获取失败！";
						}
					}
				} catch (JSONException e) {
					handler.sendMessage(makeErrorMessage(AppException.json(e)));
					return;
				}
				handler.sendMessage(msg);		
			}
			@Override
			public void onFailure(Throwable error) {
				handler.sendMessage(makeErrorMessage(AppException.network(error)));
			}
			
		});
	}
}
