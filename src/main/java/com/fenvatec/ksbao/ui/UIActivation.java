/*
 * Lets the user recharge the current subject with a 20-character code, or open UISelectPayMoney to
 * buy one. As the user types, recordBlankSpace splits the code field into groups of four. Tapping
 * activate checks the code and login, asks for confirmation, then sends the spaceless code to
 * ActivationController with a handler built on this activity. handleMessage shows the returned
 * text and, for what 1, finishes with result 10 and a "pay_ok" extra. A code can also arrive
 * through a "keyCode" extra or an OrderInfo in a new intent.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ActivationController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;
import com.fenvatec.ksbao.ui.widget.OrderEditText;
import com.fenvatec.ksbao.util.StringUtils;
import com.fenvatec.ksbao.util.UMengUtil;

public class UIActivation extends BaseActivity {
	private ActivationController controller; // 注册控制器

	private ProgressDialog waitDialog; // 等待对话框

	private OrderEditText edtCDcode;

	private Button btnActivation;

	/**
	 * Spaceless code written by isRightActCode and sent by activation, so validation must run
	 * before activation.
	 */
	private String sCodes;

	private RelativeLayout rltBuyNum,rltOnline;

	private TextView tvBuyNum;

	/**
	 * Built in initData with the subject's title or name. Each buy button sets its buy way before
	 * passing it on.
	 */
	OrderInfo orderInfo = null;

	/**
	 * Last text recordBlankSpace accepted. It is restored when an edit leaves a group longer than
	 * four characters.
	 */
	private String tempStr;

	/**
	 * Set to 1 by the key listener when delete is pressed. The next text change then records the
	 * text without adding a trailing space and resets it to 0.
	 */
	int keyDel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_activation);
		// initUI must run before initData, because initData writes into edtCDcode, which initUI
		// assigns.
		changeTitle();
		initUI();
		initData();
	}

	private void changeTitle() {
		TextView title = getTitleView();
		title.setText("");
		title.append("在线支付");
	}

	private void initData() {
		String subjectName = getContext().getSession().getSubject().getTitle();
		if (StringUtils.isEmpty(subjectName)) {
			subjectName = getContext().getSession().getSubject().getName();
		}
		controller = getContext().getComponent(ActivationController.class);
		orderInfo = new OrderInfo();
		orderInfo.setName(subjectName);
		String keyCode = this.getIntent().getStringExtra("keyCode");
		if (keyCode != null) {
			edtCDcode.setText(edtCDcode.process(keyCode));
		}

	}

	private void initUI() {
		edtCDcode = (OrderEditText) findViewById(R.id.uiActivation_edtCDcode);
		btnActivation = (Button) findViewById(R.id.uiActivation_btnActivation);
		btnActivation.setOnClickListener(button_ClickListener);
		
		//添加点击立即购买进入UI
		rltBuyNum = (RelativeLayout) findViewById(R.id.uiActivation_rltBuyNum);
		rltBuyNum.setOnClickListener(button_ClickListener);
		
		//添加点击在线支付进入UI
		rltOnline = (RelativeLayout) findViewById(R.id.uiActivation_rltOnline);
		rltOnline.setOnClickListener(button_ClickListener);
		
		tvBuyNum = (TextView) findViewById(R.id.tvActivation_rltBuyNum);
		tvBuyNum.setOnClickListener(button_ClickListener);
		
		// edittext每4位自动加空格
		edtCDcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// setText calls inside recordBlankSpace fire this watcher again, so the method
				// re-enters on text it has just written.
				recordBlankSpace();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * An unspaced entry longer than four characters gets a space after every fourth character.
	 * "ABCDE" becomes "ABCD E", and "ABCDEFGH" becomes "ABCD EFGH " because the second insert
	 * lands at the end. Any failed insert is ignored by the empty catch.
	 */
	final void recordBlankSpace() {
		if (trimSpace(edtCDcode.getText().toString()).equals(
				edtCDcode.getText().toString())
				&& edtCDcode.getText().length() > 4) {
			StringBuffer temp = new StringBuffer(edtCDcode.getText().toString());
			int blankCount = 0;
			for (int i = 1; i <= temp.length(); i++)
				try {
					if (i % 4 == 0) {
						temp.insert(i + blankCount, " ");
						blankCount++;
					}
				} catch (Exception e) {
				}
			edtCDcode.setText(temp.toString());
			edtCDcode.setSelection(edtCDcode.getText().toString().length());
		}
		// If any group is longer than four and a previous text exists, the field is reset to
		// tempStr. For example, "ABCDE FGHI" reverts to "ABCD FGHI" with the cursor at the end.
		String[] tempCD = edtCDcode.getText().toString().split(" ");
		boolean isGo = true;
		for (int i = 0; i < tempCD.length; i++) {
			if (tempCD[i].length() > 4) {
				isGo = (tempStr == null || tempStr.equals("") ? true : false);
			}
		}
		if (isGo) {
			// A new key listener replaces the old one on every call. It only records delete
			// presses and returns false, so the key still edits the text.
			edtCDcode.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					if (keyCode == KeyEvent.KEYCODE_DEL)
						keyDel = 1;
					return false;
				}
			});
			if (keyDel == 0) {
				// A space is appended when the length is 4, 9, 14 or 19 and there are at most four
				// groups. "ABCD" becomes "ABCD ", and "ABCD EFGH" becomes "ABCD EFGH ".
				if ((edtCDcode.getText().length() + 1) % 5 == 0) {
					if (edtCDcode.getText().toString().split(" ").length <= 4) {
						edtCDcode.setText(edtCDcode.getText() + " ");
						edtCDcode.setSelection(edtCDcode.getText().length());
					}
				}
				tempStr = edtCDcode.getText().toString();
			} else {
				// After a delete, the text is only recorded, so a trailing space the user just
				// removed is not added back on the same change.
				tempStr = edtCDcode.getText().toString();
				keyDel = 0;
			}
		} else {
			edtCDcode.setText(tempStr);
			edtCDcode.setSelection(edtCDcode.getText().length());
		}
	}

	/**
	 * Removes every space, so "AB CD" returns "ABCD". str must be non-null, since indexOf is
	 * called on it.
	 */
	public static String trimSpace(String str) {
		if (str.indexOf(" ") != -1) {
			str = str.replace(" ", "");
		}
		return str;
	}

	/**
	 * The activate tap is logged whether or not validation passes. rltBuyNum sends buy way 0,
	 * while rltOnline and tvBuyNum both send buy way 1.
	 */
	View.OnClickListener button_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.uiActivation_btnActivation:
				// Because && short-circuits, the login check with its dialog runs only once the
				// code is valid.
				if (isRightActCode() && UIHelper.checkLoginWithDailog(UIActivation.this))
					DetermineActivation(UIActivation.this);
				UMengUtil.onEvent(UIActivation.this, "Activation");
				break;
			case R.id.uiActivation_rltBuyNum:
				orderInfo.setBuyWay(0);
				Intent intentOnline = new Intent(UIActivation.this, UISelectPayMoney.class);
				intentOnline.putExtra("orderInfo", orderInfo);
				startActivity(intentOnline);
				UMengUtil.onEvent(UIActivation.this, "ActivationOnline");
				break;
			case R.id.uiActivation_rltOnline:
				orderInfo.setBuyWay(1);
				Intent intentBuyNum = new Intent(UIActivation.this, UISelectPayMoney.class);
				intentBuyNum.putExtra("orderInfo", orderInfo);
				startActivity(intentBuyNum);
				UMengUtil.onEvent(UIActivation.this, "ActivationBuyNum");
				break;
			case R.id.tvActivation_rltBuyNum://立即购买进入
				orderInfo.setBuyWay(1);
				Intent intentBuyNow = new Intent(UIActivation.this, UISelectPayMoney.class);
				intentBuyNow.putExtra("orderInfo", orderInfo);
				startActivity(intentBuyNow);
				UMengUtil.onEvent(UIActivation.this, "ActivationBuyNum");
				break;
			}

		}

	};

	/**
	 * 充值提示
	 */
	public void DetermineActivation(Context context) {

		// The dialog cannot be dismissed by back or outside taps, so the user must confirm or
		// cancel. Only confirm starts activation.
		new AlertDialog.Builder(context)
				.setTitle("确认充值")
				.setMessage(
						"通行证:" + getContext().getSession().getUser().getUsername()+"\n需要充值的科目："
								+ this.getContext().getSession().getSubject().getName() 
								+ "\n请确认好您的通行证和科目，一旦充值将无法更改")
				.setPositiveButton(" 确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						activation();
						dialog.cancel();
					}
				})
				.setNegativeButton("取消 ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).setCancelable(false).show();
	}

	final boolean isRightActCode() {
		boolean go = false;
		// sCodes is updated on every check, even when the code turns out to be invalid.
		sCodes = edtCDcode.getText().toString().replace(" ", "");
		if (sCodes.equalsIgnoreCase("")) {
			UIHelper.toastMessage(this, "请您输入充值码");
		} else {
			// Exactly 20 characters after spaces are removed are required. "ABCD EFGH IJKL MNOP
			// QRST" passes with 20.
			if (sCodes.length() != 20) {
				UIHelper.toastMessage(this, "充值码有误");
			} else {
				go = true;
			}
		}
		return go;
	}

	/**
	 * Created with the activity and passed to every activation request, so controller replies
	 * reach handleMessage below.
	 */
	private Handler handler = new IncomingHandler(this);

	final void activation() {
		// waitDialog is assigned here before the request, because handleMessage cancels it when
		// the reply comes.
		waitDialog = UIHelper.showWaitDialog(this, null);
		controller.getActivation(sCodes, handler);
		waitDialog.show();
	}
	//已充值过码验证
	private void cdKeyAlreadyUse(){

		controller.cdKeyAlreadyUse(sCodes,new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what==1||msg.what==-1){
					//充值码存在
				}else if(msg.what==-4){
					AppException e = (AppException) msg.obj;
				}

			}
		});
		waitDialog.show();
	}

	@Override
	public void handleMessage(Message msg) {
		// obj is cast to String in both branches. Only what 1 ends the screen, through the
		// dialog's confirm button: it sets result code 10 with Recharge_code "pay_ok" and
		// finishes. Any other reply just shows its text.
		if (msg.what == 1) {
			new AlertDialog.Builder(UIActivation.this)
					.setTitle("考试宝典提醒您")
					.setMessage((String) msg.obj)
					.setPositiveButton(" 确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
									Intent intent = new Intent();
									intent.putExtra("Recharge_code", "pay_ok");
									setResult(10, intent);
									finish();
								}
							}).setCancelable(false).show();

		} else {
			new AlertDialog.Builder(UIActivation.this)
					.setTitle("考试宝典提醒您")
					.setMessage((String) msg.obj)
					.setPositiveButton(" 确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).setCancelable(false).show();
		}
		if (waitDialog.isShowing())
			waitDialog.cancel();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The OrderInfo extra replaces the field whether present or not. When present, its
		// activation code fills the input. Otherwise a "keyCode" extra is set as given, and the
		// text watcher then applies the grouping.
		orderInfo = (OrderInfo) intent.getSerializableExtra("orderInfo");
		if (orderInfo != null) {
			String code = orderInfo.getActivationCode();
			edtCDcode.setText(edtCDcode.process(code));
		} else {
			String keyCode = intent.getStringExtra("keyCode");
			if (keyCode != null) {
				edtCDcode.setText(keyCode);
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after every finish, including the one after a successful recharge.
		UIHelper.updateActivation();
	}

}
