/*
 * Handles redeeming a recharge code and buying access for the current subject by calling
 * ExamService. It covers fetching the price list, creating an order, paying through the Alipay
 * client or a web page, and checking whether an order has produced an activation code. Results
 * reach the caller as Android Messages sent to a Handler, or through IActionCallback or
 * RunMethodCallBack. init must run first, because every request uses the ExamService it looks up.
 * Activation codes, the expiry date and order states are stored as context properties, keyed by
 * the subject's subname or by the order id, and getExpirationTime builds on the expiry that
 * updateExpirationTime stored.
 */
package com.fenvatec.ksbao.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.core.FinalHttpResult;
import com.fenvatec.ksbao.core.IActionCallback;
import com.fenvatec.ksbao.service.ExamService;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.ui.UIWapPay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值码激活、购买（商品列表、订单、支付）。
 * 是否已激活只由服务器决定，这里记下的激活码和有效期只用于显示。
 */
public class ActivationController extends Controller {

	private static final long serialVersionUID = 1L;

	/**
	 * Set in init and null until then, so no request method may run before init.
	 */
	private ExamService examService;

	/** 异步结果回调 */
	public interface RunMethodCallBack<T> {
		void getResult(T result);
	}

	@Override
	public void init(Context context) {
		super.init(context);
		examService = (ExamService) getContext().getComponent(ExamService.class);
	}

	/** 用充值码开通当前科目 */
	public void getActivation(String code, final Handler handler) {
		// If makeMsg does not mark the body as ERROR_STRING, the JSON Message field becomes obj
		// and what becomes SUCCESS. A body that lacks that field is turned into an error message
		// instead.
		examService.getActivation(code, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Message msg = makeMsg(content);
				if (msg.what != ERROR_STRING) {
					try {
						msg.what = SUCCESS;
						msg.obj = new JSONObject(content).getString("Message");
					} catch (JSONException e) {
						msg = makeErrorMessage("充值失败，请稍后再试");
					}
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.sendMessage(makeErrorMessage("网络连接失败"));
			}
		});
	}

	/** 充值码是否已被使用 */
	public void cdKeyAlreadyUse(String code, Handler handler) {
		examService.cdKeyAlreadyUse(code, new CdKeyUsedResponseHandler(this, handler));
	}

	public void getMoneyList(Handler handler) {
		examService.getMoneyList(new MoneyListHandler(handler));
	}

	public void getMoneyList(String appEName, Handler handler) {
		examService.getMoneyList(appEName, new MoneyListHandler(handler));
	}

	/** 商品列表：先全套（Complete*），后单科（OnlyBranch*），arg1 为第一个单科的位置，没有为 -1 */
	class MoneyListHandler extends AsyncHttpResponseHandler {
		private final Handler handler;

		MoneyListHandler(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			Message msg = makeMsg(content);
			if (msg.what != ERROR_STRING) {
				try {
					// Body must be a JSON object. A missing Complete or OnlyBranch array comes
					// back from optJSONArray as null, and addRows treats that as empty.
					JSONObject body = new JSONObject(content).getJSONObject("Body");
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					addRows(list, body.optJSONArray("Complete"), "Complete");
					// first marks where the single-subject rows begin. With 2 Complete rows and 3
					// OnlyBranch rows, first is 2 and arg1 is 2. With no OnlyBranch rows, first
					// equals list.size() and arg1 is -1.
					int first = list.size();
					addRows(list, body.optJSONArray("OnlyBranch"), "OnlyBranch");
					msg.what = SUCCESS;
					msg.obj = list;
					msg.arg1 = first < list.size() ? first : -1;
				} catch (JSONException e) {
					msg = makeErrorMessage("获取商品信息失败");
				}
			}
			handler.sendMessage(msg);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			handler.sendMessage(makeErrorMessage("网络连接失败"));
		}

		/**
		 * Each row becomes its own map, with the kind as a key prefix such as Completemoney or
		 * OnlyBranchmoney, so the two groups stay apart. A row missing any of the four fields
		 * throws, and the whole list then fails.
		 */
		private void addRows(List<Map<String, Object>> list, JSONArray rows, String kind) throws JSONException {
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(kind + "time", row.getString("time"));
				map.put(kind + "day", row.getString("day"));
				map.put(kind + "money", row.getString("money"));
				map.put(kind + "dailyPay", row.getString("dailyPay"));
				list.add(map);
			}
		}
	}

	/** 生成订单：成功 what=1，obj 为订单号；过于频繁 what=-1 */
	public void getOrderFormNum(OrderInfo info, final Handler handler) {
		String data;
		try {
			// The body is built before any request is made. If building it fails, the caller gets
			// an error and nothing is sent.
			data = orderData(info);
		} catch (JSONException e) {
			handler.sendMessage(makeErrorMessage("生成订单失败"));
			return;
		}
		examService.getOrderFormNum(data, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// This reply does not pass through makeMsg. The success field is compared with
				// "true" ignoring case, and a missing field or a non-JSON body ends as an error
				// message.
				Message msg = Message.obtain();
				try {
					JSONObject json = new JSONObject(content);
					if (json.getString("success").equalsIgnoreCase("true")) {
						msg.what = SUCCESS;
						msg.obj = json.getString("orderid");
					} else {
						msg.what = ERROR;
					}
				} catch (JSONException e) {
					msg = makeErrorMessage("生成订单失败");
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.sendMessage(makeErrorMessage("网络连接失败"));
			}
		});
	}

	/**
	 * Serves callers that only want the order id. Only SUCCESS reaches callBack; other outcomes
	 * are not passed on. The Handler is created on the calling thread, so that thread needs a
	 * Looper.
	 */
	public void getOrderFormNum(OrderInfo info, final RunMethodCallBack<String> callBack) {
		getOrderFormNum(info, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SUCCESS)
					callBack.getResult((String) msg.obj);
			}
		});
	}

	/**
	 * Reads the user and subject from the session, so someone must be logged in and a subject must
	 * be chosen. The subject's subname and extra go out as AppEName and QuoteEName, the fields
	 * SubjectItemClickListener fills from Value and QuoteEName.
	 */
	private String orderData(OrderInfo info) throws JSONException {
		Subject subject = getContext().getSession().getSubject();
		JSONObject json = new JSONObject();
		json.put("UserName", getContext().getSession().getUser().getUsername());
		json.put("AppEName", subject.getSubname());
		json.put("QuoteEName", subject.getExtra());
		json.put("Charge", info.getDuration());
		json.put("Money", info.getMoney());
		json.put("BuyWay", info.getBuyWay());
		json.put("ClientType", 1);
		return json.toString();
	}

	/** 支付宝客户端支付，结果以 what=1 发给 handler */
	public void mobilePay(final Activity activity, final OrderInfo info, final Handler handler) {
		// PayTask.pay waits until the payment finishes, so it runs on its own thread. The raw
		// result string is posted back with what 1 and handled on the Handler's thread.
		new Thread() {
			public void run() {
				String result = new PayTask(activity).pay(info.toString(), true);
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		}.start();
	}

	/** 网页支付 */
	public void wapPay(Activity activity, OrderInfo info) {
		Intent intent = new Intent(activity, UIWapPay.class);
		intent.putExtra("orderInfo", info);
		// The result comes back to the caller's onActivityResult under request code 10000.
		activity.startActivityForResult(intent, 10000);
	}

	/** 是否已有该时长的激活码 */
	public void judgeHaveActivationCode(String duration, IActionCallback callback) {
		examService.judgeHaveActivationCode(duration, new CallbackHandler(callback));
	}

	/** 订单是否已支付并生成激活码 */
	public void judgeActivationSuccess(String orderId, IActionCallback callback) {
		examService.judgeActivationSuccess(orderId, new CallbackHandler(callback));
	}

	/** 取订单的激活码 */
	public void getActivationNum(String orderId, IActionCallback callback) {
		examService.getActivationNum(orderId, new CallbackHandler(callback));
	}

	/**
	 * Passes the raw body on, wrapped in FinalHttpResult, and leaves the parsing to the callback.
	 * On failure, only the throwable is passed.
	 */
	static class CallbackHandler extends AsyncHttpResponseHandler {
		private final IActionCallback callback;

		CallbackHandler(IActionCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			callback.onSuccess(new FinalHttpResult(content));
		}

		@Override
		public void onFailure(Throwable error, String content) {
			callback.onFailure(error);
		}
	}

	/** 记下取得的激活码（仅显示用），已有返回 false */
	public boolean addActivationCode(String duration, String code) {
		// Codes are stored per subject as a single comma-separated property.
		String key = "activation_codes_" + getContext().getSession().getSubject().getSubname();
		String codes = getContext().getProperty(key);
		// The list and the code are both wrapped in commas so that only whole entries match. With
		// codes "123,45", code "12" checks ",12," against ",123,45," and is appended, while "45"
		// is found and the method returns false.
		if (codes != null && ("," + codes + ",").contains("," + code + ","))
			return false;
		getContext().setProperty(key, codes == null ? code : codes + "," + code);
		return true;
	}

	public void updateExpirationTime(String duration, String excTime) {
		// Written under the same per-subject key that getExpirationTime reads.
		getContext().setProperty("expiration_time_" + getContext().getSession().getSubject().getSubname(), excTime);
	}

	public void updateActivationCodeStatus(String orderId, String status) {
		getContext().setProperty("order_status_" + orderId, status);
	}

	/** 购买后的到期日（今天或已记下的到期日较晚者，加上购买天数） */
	public String getExpirationTime(String duration) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
		Calendar c = Calendar.getInstance();
		String saved = getContext().getProperty("expiration_time_" + getContext().getSession().getSubject().getSubname());
		try {
			// Dots and slashes become dashes, so a saved date written in any of those forms
			// parses. If nothing is saved or the date does not parse, the exception is caught and
			// counting starts from now. A saved end later than now becomes the start instead.
			Date end = new SimpleDateFormat("yyyy-MM-dd").parse(saved.replace('.', '-').replace('/', '-'));
			if (end.after(c.getTime()))
				c.setTime(end);
		} catch (Exception e) {
			// 没有记下的到期日
		}
		// duration is a number of days. With 30 and a saved end still in the future, the result is
		// that end plus 30 days; otherwise it is now plus 30, written with dots. A non-numeric
		// duration throws NumberFormatException to the caller.
		c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(duration));
		return format.format(c.getTime());
	}
}
