/*
 * Shows one order passed in the intent and takes payment for it through one of three routes: a
 * client payment through the controller with mHandler, a wap payment, or a WeChat payment.
 * Pressing pay first asks the server whether an activation code with overlapping time exists, and
 * only continues to the chosen route when it does not or when that check fails. Results come back
 * through mHandler, returnPayResult or onActivityResult. Each then either confirms the order's
 * activation code or fetches it, depending on the order's buy way. The WeChat route makes two
 * server signing round trips, each ending in its own Handler, before the request is handed to the
 * WeChat app.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.alipay.BaseHelper;
import com.fenvatec.ksbao.alipay.ResultChecker;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ActivationController;
import com.fenvatec.ksbao.controller.GetWXDataController;
import com.fenvatec.ksbao.core.FinalHttpResult;
import com.fenvatec.ksbao.core.IActionCallback;
import com.fenvatec.ksbao.core.Session;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.MD5;
import com.fenvatec.ksbao.util.PayResult;
import com.fenvatec.ksbao.util.StringUtils;
import com.fenvatec.ksbao.util.UMengUtil;
import com.fenvatec.ksbao.util.WxPayUtil;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * The intent must carry a Serializable "orderInfo" extra, because onCreate reads it without a null
 * check. The fields below are shared between click handling, the Handler callbacks and the WeChat
 * signing chain.
 */
public class UIPayInfo extends BaseActivity {

	ImageView ivMobilePay, ivWapPay, ivWxPay;

	private TextView tvOrderid, tvSoftName, tvUserName, tvDuration, tvMoney,
			tvTime;

	private RelativeLayout rltMobilePay, rltWapPay, rlWxPay;
	private Button btnPayNow;
	OrderInfo orderInfo;
	/**
	 * Built by genProductArgs in a fixed key order, and then joined into the string sent for
	 * signing.
	 */
	List<NameValuePair> packageParams;
	/**
	 * Shared by every flow. Each result callback that closes it also sets it to null, so a later
	 * callback does not cancel it twice.
	 */
	ProgressDialog waitDialog;

	// 设置参数：默认客户端支付
	boolean isClientPay = true;
	/**
	 * Together with isClientPay this encodes the selected route: true/false is client pay,
	 * false/true is WeChat, and false/false is wap. The click handler always sets both flags at
	 * once so they never conflict.
	 */
	boolean isClientPayForWx = false;

	private ActivationController controller;
	private GetWXDataController getWXDataController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_pay_info);

		// Fetched before getData and initUI run, because the WeChat signing methods use it later.
		getWXDataController = this.getContext()
				.getComponent(GetWXDataController.class);

		changeTitle();
		// 获取数据
		getData();
		// 初始化视图
		initUI();

		// Buy way 1 is the code-purchase path, for which the time block is hidden.
		if (orderInfo.getBuyWay() == 1) {
			findViewById(R.id.timeBlock).setVisibility(View.GONE);
		}
	}

	private void changeTitle() {
		TextView title = getTitleView();
		title.setText("");
		title.append("在线支付");
	}

	// 获取数据
	private void getData() {
		controller = getContext().getComponent(
				ActivationController.class);
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		// Stores on the order the expiration time that the controller derives from the duration in
		// days.
		orderInfo.setTime(controller.getExpirationTime(orderInfo.getDuration()
				+ ""));
	}

	private void initUI() {

		tvOrderid = (TextView) findViewById(R.id.payInfo_tvOrderid);
		tvSoftName = (TextView) findViewById(R.id.payInfo_tvSoftName);
		tvUserName = (TextView) findViewById(R.id.payInfo_tvUserName);
		tvDuration = (TextView) findViewById(R.id.payInfo_tvDuration);
		tvMoney = (TextView) findViewById(R.id.payInfo_tvMoney);
		tvTime = (TextView) findViewById(R.id.payInfo_tvTime);

		rltMobilePay = (RelativeLayout) findViewById(R.id.payInfo_rltMobilePay);
		ivMobilePay = (ImageView) findViewById(R.id.payInfo_ivMobilePay);

		rltWapPay = (RelativeLayout) findViewById(R.id.payInfo_rltWapPay);
		ivWapPay = (ImageView) findViewById(R.id.payInfo_ivWapPay);

		rlWxPay = (RelativeLayout) findViewById(R.id.payInfo_rlWxPay);
		ivWxPay = (ImageView) findViewById(R.id.payInfo_ivWxPay);

		btnPayNow = (Button) findViewById(R.id.payInfo_btnPayNow);

		tvOrderid.setText(orderInfo.getId());
		tvSoftName.setText(orderInfo.getName());
		User user = getContext().getSession().getUser();
		// The displayed name is taken from getPass() first, and falls back to the nickname only
		// when that value is empty.
		String userName = user.getPass();
		if (StringUtils.isEmpty(userName))
			userName = user.getNickName();
		tvUserName.setText(userName);
		// The duration must be a numeric string. A value such as "30" becomes the range from today
		// to 30 days later, while a non-numeric value throws during onCreate.
		tvDuration.setText(Day(Integer.parseInt(orderInfo.getDuration())));
		tvMoney.setText(orderInfo.getMoney() + "");
		tvTime.setText(controller.getExpirationTime(orderInfo.getDuration()
				+ ""));

		rltMobilePay.setOnClickListener(button_OnClickListener);
		rltWapPay.setOnClickListener(button_OnClickListener);
		rlWxPay.setOnClickListener(button_OnClickListener);
		btnPayNow.setOnClickListener(button_OnClickListener);
	}

	/**
	 * Handles all four clickable views. The three rows only switch the checkbox images and the
	 * route flags, and only the pay button starts any work.
	 */
	View.OnClickListener button_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 客服端 支付
			case R.id.payInfo_rltMobilePay:
				ivMobilePay.setBackgroundResource(R.drawable.checkbox_checked);
				ivWapPay.setBackgroundResource(R.drawable.checkbox_normal);
				ivWxPay.setBackgroundResource(R.drawable.checkbox_normal);
				isClientPay = true;
				isClientPayForWx = false;
				break;
			// wap支付
			case R.id.payInfo_rltWapPay:
				ivMobilePay.setBackgroundResource(R.drawable.checkbox_normal);
				ivWapPay.setBackgroundResource(R.drawable.checkbox_checked);
				ivWxPay.setBackgroundResource(R.drawable.checkbox_normal);
				isClientPay = false;
				isClientPayForWx = false;
				break;
			// 微信支付
			case R.id.payInfo_rlWxPay:
				ivMobilePay.setBackgroundResource(R.drawable.checkbox_normal);
				ivWapPay.setBackgroundResource(R.drawable.checkbox_normal);
				ivWxPay.setBackgroundResource(R.drawable.checkbox_checked);
				isClientPay = false;
				isClientPayForWx = true;
				break;
			// 确认支付
			case R.id.payInfo_btnPayNow:

				// Starts an asynchronous check and returns at once. The analytics event below is
				// therefore logged on every press, whatever the payment outcome.
				judgeHaveActivationCode();

				Subject subject = getContext().getSession().getSubject();
				Map<String, String> eventLable = new HashMap<String, String>();
				eventLable.put("科目", subject.getName());
				eventLable.put("科目英文", subject.getSubname());
				eventLable.put("购买时长", orderInfo.getDuration() + "天");
				eventLable.put("价格", orderInfo.getMoney());
				// Buy way 0 is labeled as online recharge, and every other value is labeled as
				// code purchase.
				eventLable.put("购买方式", orderInfo.getBuyWay() == 0 ? "在线充值"
						: "充值码购买");
				UMengUtil.onEvent(UIPayInfo.this, "ActivationPay", eventLable);

				break;
			default:
				break;
			}
		}
	};

	// 支付宝客户端支付结果
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what of 1 carries a payment result string, which PayResult parses. A what of 2
			// only shows its object in a toast.
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// Status "9000" continues to activation handling, chosen by buy way.
				if (TextUtils.equals(resultStatus, "9000")) {
					if (orderInfo.getBuyWay() == 0) {
						judgeActivationSuccess();
					} else if (orderInfo.getBuyWay() == 1) {
						getActivationNum();
					} else {
						UIHelper.toastMessage(UIPayInfo.this, "不能识别支付方式");
					}
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(UIPayInfo.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
					// For "8000" a wait dialog is left open. If judgeActivationSuccess later
					// succeeds, its callback cancels this dialog.
					waitDialog = UIHelper.makeDialog(UIPayInfo.this,
							"正在支付……", null);
				} else {
					Toast.makeText(UIPayInfo.this, "支付失败",
							Toast.LENGTH_SHORT).show();
					UIHelper.toastMessage(UIPayInfo.this.getContext(),
							msg.obj.toString());
				}
				break;
			}
			case 2:
				Toast.makeText(UIPayInfo.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * call alipay sdk pay.
	 * 
	 */
	public void mobilePay() {
		controller.mobilePay(this, orderInfo, mHandler);
	}

	@SuppressWarnings("deprecation")
	private String Day(int number) {
		// Builds the display range "yyyy.MM.dd-yyyy.MM.dd" from today up to number days ahead. If
		// parsing fails, both ends stay at the current moment and the exception is printed.
		Date dt = new Date(); // 现在的日期
		Date dt1 = new Date(); // 定义 初始的日期
		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
		try {
			// Formatting and then parsing back drops the time of day, so dt becomes local midnight
			// today.
			dt = df.parse(df.format(dt));
			System.out.println("现在的日期是：" + dt);
			dt1 = addDate(dt, number);
			System.out.println("增加天数以后的日期：" + df.format(dt1));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both ends use the same pattern as above, so the output is, for example, two dates joined
		// by a hyphen.
		return convertGMTToLoacale(dt) + "-" + convertGMTToLoacale(dt1);
	}

	private String convertGMTToLoacale(Date d) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd",
				Locale.ENGLISH);
		return simpleDateFormat.format(d);
	}

	public static Date addDate(Date date, long number) throws ParseException {
		long time = date.getTime();
		// Converts days to milliseconds in long arithmetic, so 365 days becomes 31,536,000,000 ms
		// with no int overflow.
		number = number * 24 * 60 * 60 * 1000;
		java.util.Date date2 = new java.util.Date(time + number);
		return date2;
	}

	/**
	 * 使用返回方法
	 * 
	 * @param msg
	 */
	@SuppressWarnings("deprecation")
	public void returnPayResult(Message msg) {

		String strRet = (String) msg.obj;
		System.out.println("strRet范例：" + strRet);
		switch (msg.what) {
		case 1: {
			try {
				// Extracts the status between "resultStatus={" and "};memo=". For example,
				// "resultStatus={9000};memo=..." yields "9000". If either marker is missing,
				// substring throws and the catch block shows the raw string instead.
				int startIndex = strRet.indexOf("resultStatus=");
				int endIndex = strRet.indexOf("};memo=");
				String tradeStatus = strRet.substring(startIndex
						+ "resultStatus={".length(), endIndex);
				ResultChecker resultChecker = new ResultChecker(strRet);
				int retVal = resultChecker.checkSign();
				// A checkSign result of 1 is reported as a tampered order. Any other value goes on
				// to the status check.
				if (retVal == 1) {
					BaseHelper
							.showDialog(
									UIPayInfo.this,
									"提示",
									"您的订单信息已被非法篡改。",
									android.R.drawable.ic_dialog_alert);
				} else {
					// 交易成功
					if (tradeStatus.equals("9000")) {
						// 更新支付状态成功
						if (orderInfo.getBuyWay() == 0) {
							judgeActivationSuccess();
							Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT)
									.show();
						} else if (orderInfo.getBuyWay() == 1) {
							getActivationNum();
						} else {
							UIHelper.toastMessage(this, "不能识别支付方式");
						}

					} else {
						BaseHelper.showDialog(UIPayInfo.this, "提示", "支付失败。交易状态码:"
								+ tradeStatus, android.R.drawable.ic_dialog_alert);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				BaseHelper.showDialog(UIPayInfo.this, "提示", strRet,
						android.R.drawable.ic_dialog_alert);
			}
			break;
		}
		}
	}

	/**
	 * 验证该订单是否已经在服务器生成充值码
	 * */
	final void judgeActivationSuccess() {

		// Asks the server for the code issued for this order. The JSON reply carries the code in
		// "message", the expiry in "excTime" and an explanation in "info" when no code exists.
		controller.judgeActivationSuccess(orderInfo.getId(),
				new IActionCallback() {
					@Override
					public void onFailure(Throwable t) {
						UIHelper.toastMessage(UIPayInfo.this, "无法连接服务器");
					}

					@Override
					public void onSuccess(Object payResult) {
						// Closes the dialog left open by the "8000" pending status, if there is
						// one.
						if (waitDialog != null) {
							waitDialog.cancel();
							waitDialog = null;
						}

						FinalHttpResult mGetInfo = (FinalHttpResult) payResult;
						JSONObject jsonObject;

						try {
							jsonObject = new JSONObject(mGetInfo.getText());
							String activationCode = jsonObject
									.getString("message");
							if (!StringUtils.isEmpty(activationCode)) {
								// 若已经存在该激活码则不作添加
								if (controller.addActivationCode(
										orderInfo.getDuration(),
										activationCode)) {
									controller.updateExpirationTime(
											orderInfo.getDuration(), jsonObject
													.getString("excTime"));
									controller.updateActivationCodeStatus(
											orderInfo.getId(), "1");
								}

								UIHelper.toastMessage(UIPayInfo.this,
										"支付成功\n您的激活码为：\n" + activationCode);
								// Opens the activation screen with the code passed under
								// "keyCode".
								Intent it = new Intent(UIPayInfo.this,
										UIActivation.class);
								it.putExtra("keyCode", jsonObject
										.getString("message"));
								startActivity(it);

							} else {
								UIHelper.toastMessage(UIPayInfo.this,
										jsonObject.getString("info"));
							}
						} catch (JSONException e) {
							UIHelper.showExitDialog(UIPayInfo.this,
									R.string.alert_connect_server_fail);
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * 验证支付成功，获取充值码
	 * */
	final void getActivationNum() {

		// Handles the reply the same way as judgeActivationSuccess, except that success finishes
		// this activity instead of opening the activation screen. It does not touch waitDialog.
		controller.getActivationNum(orderInfo.getId(), new IActionCallback() {
			@Override
			public void onFailure(Throwable t) {
				UIHelper.toastMessage(UIPayInfo.this, "无法连接服务器");

			}

			@Override
			public void onSuccess(Object payResult) {
				FinalHttpResult mGetInfo = (FinalHttpResult) payResult;
				JSONObject jsonObject;

				try {
					jsonObject = new JSONObject(mGetInfo.getText());
					String activationCode = jsonObject.getString("message");
					if (!StringUtils.isEmpty(activationCode)) {
						// 若已经存在该激活码则不作添加
						if (controller.addActivationCode(
								orderInfo.getDuration(), activationCode)) {
							controller.updateExpirationTime(
									orderInfo.getDuration(),
									jsonObject.getString("excTime"));
							controller.updateActivationCodeStatus(
									orderInfo.getId(), "1");
						}

						UIHelper.toastMessage(UIPayInfo.this, "您的激活码为：\n"
								+ activationCode);
						finish();
					} else {
						UIHelper.toastMessage(UIPayInfo.this,
								jsonObject.getString("info"));
					}
				} catch (JSONException e) {
					UIHelper.showExitDialog(UIPayInfo.this,
							R.string.alert_connect_server_fail);
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * 验证是否有对应的激活码
	 * */
	final void judgeHaveActivationCode() {

		// Only a "result" of "YES" (in any case) stops the payment. A network failure, a JSON
		// error or any other value continues to the route selected by the two flags.
		waitDialog =UIHelper.showWaitDialog(this, null);
		controller.judgeHaveActivationCode(orderInfo.getDuration(),
				new IActionCallback() {
					@Override
					public void onFailure(Throwable t) {

						if (isClientPay) {
							mobilePay();
						} else if (isClientPayForWx) {
							judgeHaveActivationCode_Wx();
						} else {
							controller.wapPay(UIPayInfo.this, orderInfo);
						}
					}

					@Override
					public void onSuccess(Object payResult) {
						FinalHttpResult mGetInfo = (FinalHttpResult) payResult;
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(mGetInfo.getText());
							if (jsonObject.getString("result")
									.equalsIgnoreCase("YES")) {
								UIHelper.toastMessage(UIPayInfo.this,
										"时间重叠，已存在该类型的激活码");
							} else {
								if (isClientPay) {
									mobilePay();
								} else if (isClientPayForWx) {
									judgeHaveActivationCode_Wx();
								} else {
									controller.wapPay(UIPayInfo.this, orderInfo);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (isClientPay) {
								mobilePay();
							} else if (isClientPayForWx) {
								judgeHaveActivationCode_Wx();
							} else {
								controller.wapPay(UIPayInfo.this, orderInfo);
							}
						}
					}
				});
	}

	public void judgeHaveActivationCode_Wx() {

		// 检测是否安装微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");

		// The installed app's support level is compared against a minimum constant. A level of 0
		// is reported as not installed, and anything below the minimum is reported as too old.
		// Only when both checks pass does it start building the order.
		boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;

		if (api.getWXAppSupportAPI() == 0x00000000) {
			Toast.makeText(this, "您还没有安装微信。", Toast.LENGTH_SHORT).show();
			return;
		} else if (!isPaySupported) {
			Toast.makeText(this, "微信版本过低,请您将微信升级至5.0及以上版本。",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 微信进行支付
		genProductArgs();
	}

	/**
	 * Flattens the direct children of the root element "xml" into a name-to-text map, and a
	 * repeated name keeps its last value. An element that has child elements makes nextText throw.
	 * The exception is logged and the entries read so far are returned.
	 */
	public Map<String, String> decodeXml(String content) {

		Map<String, String> xml = null;
		try {
			xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				String nodeName = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:

					if ("xml".equals(nodeName) == false) {
						// nextText moves the parser to the matching end tag, so the parser.next()
						// call below goes on to the next sibling.
						xml.put(nodeName, parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}

			return xml;
		} catch (Exception e) {
			Log.e("orion", e.toString());
		}
		return xml;

	}

	private String nonceStr;
	private long timeStamp;
	private String packageValue;
	String WXSign = "";
	private Map<String, String> resultunifiedorder;
	private StringBuffer sb;

	/**
	 * Returns the MD5 digest of a random integer from 0 to 9999, written as text.
	 */
	private String genNonceStr() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	private long genTimeStamp() {
		// Seconds since the epoch, in the unit the timestamp field of PayReq is filled with.
		return System.currentTimeMillis() / 1000;
	}

	String productArgs = "";

	private void genProductArgs() {

		StringBuffer xmlInfo = new StringBuffer();

		try {
			String nonceStr = genNonceStr();
			xmlInfo.append("</xml>");

			packageParams = new LinkedList<NameValuePair>();
			// The keys are added in alphabetical order, and genPackageSign keeps that order when
			// joining them for signing.
			packageParams.add(new BasicNameValuePair("appid", "YOUR_WX_APP_ID"));
			String body = orderInfo.getName() + "(" + orderInfo.getDuration()
					+ "天" + ")";
			packageParams.add(new BasicNameValuePair("body", new String(body
					.getBytes(), "UTF-8")));
			packageParams.add(new BasicNameValuePair("mch_id",
					"YOUR_WX_MCH_ID"));
			packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
			packageParams.add(new BasicNameValuePair("notify_url",
					"http://203.0.113.10:8096/AndroidAppNotify.aspx"));
			packageParams.add(new BasicNameValuePair("out_trade_no", orderInfo
					.getId()));
			packageParams.add(new BasicNameValuePair("spbill_create_ip",
					getHostip()));
			// Strips the currency sign and counts in cents. For example, "￥30" gives 30 and then a
			// total_fee of "3000". A decimal price such as "29.9" throws, the outer catch logs it,
			// and no signing request is sent.
			int price = Integer.parseInt(orderInfo.getMoney().replaceAll("￥",
					""));
			packageParams.add(new BasicNameValuePair("total_fee", price * 100
					+ ""));
			packageParams.add(new BasicNameValuePair("trade_type", "APP"));

			// Must be assigned before genPackageSign runs, because that method passes this field
			// to the signing call.
			handler = new Handler() {
				public void handleMessage(android.os.Message msg) {

					if (waitDialog != null) {
						waitDialog.cancel();
						waitDialog = null;
					}

					FinalHttpResult mGetInfo = (FinalHttpResult) msg.obj;
					JSONObject jsonObject;

					try {
						jsonObject = new JSONObject(mGetInfo.getText());
						// The "sign" field is read as JSON, and the same text is then decoded as
						// XML to get prepay_id for sendPayReq. If any exception occurs, nothing
						// further happens after the dialog is closed.
						WXSign = jsonObject.getString("sign");
						sendPayReq(decodeXml(mGetInfo.getText()));
					} catch (Exception e) {
					}

				}
			};

			waitDialog = UIHelper.makeDialog(this, "正在获取支付需要的数据……", null);
			genPackageSign(packageParams);
		}

		catch (Exception e) {
			Log.e(TAG, "genProductArgs fail, ex = " + e.getMessage());
		}
	}

	// 将List解析成xml
	final String toXml(List<NameValuePair> params) {
		StringBuilder xmlInfo = new StringBuilder();
		xmlInfo.append("<xml>");
		for (int i = 0; i < params.size(); i++) {
			xmlInfo.append("<" + params.get(i).getName() + ">");
			xmlInfo.append(params.get(i).getValue());
			xmlInfo.append("</" + params.get(i).getName() + ">");
		}
		xmlInfo.append("</xml>");

		Log.e("orion", xmlInfo.toString());
		return xmlInfo.toString();
	}

	/**
	 * Uses the same digest-of-random-integer scheme as genNonceStr.
	 */
	private String genOutTradNo() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	/**
	 * Joins the pairs as name=value separated by '&', with none after the last pair. For example,
	 * [a=1, b=2] becomes "a=1&b=2". The joined string goes to the server for signing, and the
	 * reply arrives in handler.
	 */
	private void genPackageSign(List<NameValuePair> params) {
		StringBuilder string1 = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			string1.append(params.get(i).getName());
			string1.append('=');
			string1.append(params.get(i).getValue());
			if (i != params.size() - 1) {
				string1.append('&');
			}
		}

		// 由服务端计算签名
		getWXDataController.getWXSign(handler, string1.toString());
	}

	IWXAPI api;

	/**
	 * Posts productArgs to the unified-order endpoint on a background thread and decodes the XML
	 * reply. sendPayReq is called only when prepay_id is present and not empty.
	 */
	class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(UIPayInfo.this,
					getString(R.string.app_tip),
					getString(R.string.getting_prepayid));
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			if (dialog != null) {
				dialog.dismiss();
			}

			if (result.get("prepay_id") != null
					&& !result.get("prepay_id").equals("")) {
				resultunifiedorder = result;
				sendPayReq(resultunifiedorder);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			String url = String
					.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			byte[] buf = WxPayUtil.httpPost(url, productArgs);
			String content = new String(buf);
			Map<String, String> xml = decodeXml(content);
			return xml;
		}
	}

	private Handler appSignHandler;

	private void sendPayReq(Map<String, String> result) {
		// Declared final so that appSignHandler can set its sign after the server replies and then
		// send it.
		final PayReq req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_MCH_ID";
		req.prepayId = result.get("prepay_id");
		req.packageValue = "Sign=WXPay";
		// A fresh nonce and timestamp are generated for the app request, separate from the ones
		// used in the order.
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());

		// Listed in alphabetical key order, which genAppSign keeps when it joins the pairs for
		// signing.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		appSignHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {

				if (waitDialog != null) {
					waitDialog.cancel();
					waitDialog = null;
				}

				FinalHttpResult mGetInfo = (FinalHttpResult) msg.obj;
				JSONObject jsonObject;

				try {
					jsonObject = new JSONObject(mGetInfo.getText());
					// The request is sent only after the server's sign has been set on it. Any
					// exception here ends the flow without a message.
					req.sign = jsonObject.getString("sign");
					api.registerApp("YOUR_WX_APP_ID");
					api.sendReq(req);
				} catch (Exception e) {

				}

			}
		};
		genAppSign(signParams);
	}

	/**
	 * Uses the same "name=value&..." joining as genPackageSign, but the reply is delivered to
	 * appSignHandler.
	 */
	private void genAppSign(List<NameValuePair> params) {
		StringBuilder string1 = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			string1.append(params.get(i).getName());
			string1.append('=');
			string1.append(params.get(i).getValue());
			if (i != params.size() - 1) {
				string1.append('&');
			}
		}

		getWXDataController.getWXSign(appSignHandler, string1.toString());
	}

	private Handler handler = null;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10000 starts verification whatever the resultCode is, dispatched by buy way
		// just as in mHandler.
		if (requestCode == 10000) {
			if (orderInfo.getBuyWay() == 0) {
				judgeActivationSuccess();
			} else if (orderInfo.getBuyWay() == 1) {
				getActivationNum();
			} else {
				UIHelper.toastMessage(this, "不能识别支付方式");
			}
		}
	}

	private static String hostip;

	/**
	 * When Wi-Fi is enabled it returns the Wi-Fi connection address. Otherwise it returns the
	 * first non-loopback address of any interface, which may be IPv6. It returns null when no such
	 * address is found or when listing the interfaces fails. Each result found is also kept in the
	 * static hostip.
	 */
	public String getHostip() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// 检查wifi是否开启
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiinfo = wifiManager.getConnectionInfo();
			hostip = intToIp(wifiinfo.getIpAddress());
			return hostip;
		} else {
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							hostip = inetAddress.getHostAddress().toString();
							return hostip;
						}
					}
				}
			} catch (SocketException ex) {
				Log.e("WifiPreference IpAddress", ex.toString());
			}

		}
		return null;
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	protected void onResume() {
		super.onResume();
		Session session = Session.getSession();
		// 微信支付返回页面
		if (session.get_objectContainer().size() != 0) {
			// A non-zero errCode_value in the session shows a failure dialog. Zero, or a missing
			// key, shows nothing.
			if (session.get_objectContainer().containsKey("errCode_value")
					&& (Integer) session.get("errCode_value") != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UIPayInfo.this);
				builder.setTitle(R.string.app_tip);
				builder.setIcon(R.drawable.rc_software);
				builder.setMessage(getString(R.string.pay_result_callback_msg,
						"支付失败!"));
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								dialogInterface.dismiss();
							}
						});
				builder.show();
			}
		}
		// The key is always removed, so each stored value produces at most one dialog, even across
		// later resumes.
		session.remove("errCode_value");
	}

}
