/*
 * Handles the server reply to an order activation request. Like the CD-key handler, it builds the
 * message through makeMsg and sets what to 1 or -1 from "success". On a failure it also replaces
 * obj with a readable description of the numeric "statecode". A transport failure only shows a
 * toast, and unparsable JSON posts an exception error message.
 */
package com.fenvatec.ksbao.controller;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class OrderActivationResponseHandler extends AsyncHttpResponseHandler {

	final ActivationController controller;
	private final Handler resultHandler;

	OrderActivationResponseHandler(ActivationController controller,Handler resultHandler){
		this.controller=controller;
		this.resultHandler = resultHandler;
	}
	@Override
	public void onFailure(Throwable error, String content) {
		AppException.http(error).makeToast(controller.getContext());
	}
	
	@Override
	public void onSuccess(int statusCode, String content) {
		
		Message msg = controller.makeMsg(content);

			
			try {
				JSONObject json = new JSONObject(content);
				if(json.getString("success").equalsIgnoreCase("true")){
					msg.what = 1;
				}
				else{
					msg.what = -1;

				
					String info = "";
					// The code is read as a string and parsed. For example, "802" selects the
					// unpaid-order text, and values outside 800–810 get a generic
					// unrecognised-status text.
					switch (Integer.parseInt(json.getString("statecode"))) {
						case 800:info = "缺少订单编号";
							break;
						case 801:info = "根据订单号未找到匹配的订单数据";
							break;
						case 802:info = "此订单没有支付";
							break;
						case 803:info = "订单支付成功，但是提码失败，原因缺货。";
							break;
						case 804:info = "订单支付成功，提码成功，但是自动激活失败。";
							break;
						case 805:info = "未知异常。";
							break;
						case 806:info = "服务器发生异常，一般是参数不合法，转换异常或者未实例化对象。";
							break;
						case 807:info = "缺少客户端类型参数clienttype。";
							break;
						case 808:info = "缺少系列参数quoteename。";
							break;
						case 809:info = "缺少购买时间参数charge。";
							break;
						case 810:info = "充值码目前暂时缺货。请立即联系客服，客服热线：4001234567，客服QQ：4001234567";
							break;
						default:
							 info = "不能识别的状态";
					}
					
					// Replaces whatever obj makeMsg set, so receivers of -1 always get this
					// description.
					msg.obj = info;
				}
				

				resultHandler.sendMessage(msg);
			} catch (JSONException e) {
				resultHandler.sendMessage(controller.makeErrorMessage(AppException.json(e)));
			}
		
	}

}
