/*
 * Shows the receipt for a finished payment. The order arrives as the serializable orderInfo intent
 * extra, is logged as a UMeng event and fills the receipt views. The buy way decides the rest: 1
 * shows the activation code and leads on to UIActivation, 0 leads to UISubjectCenter, and any
 * other value only shows a toast. Both the Use Now button and the back key leave through this
 * choice and then call finish(), which also runs UIHelper.updateActivation().
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.UMengUtil;

import java.util.HashMap;

public class UIPaySuccess extends BaseActivity {
    private Button btnMyOrder;
    private Button btnUseNow;
    private LinearLayout lltActivationCode;
    /**
     * Set in getData() from the intent and read by every later method, so getData() must run
     * first.
     */
    OrderInfo orderInfo;
    private TextView tvActivationCode;
    private TextView tvDuration;
    private TextView tvExpirationTime;
    private TextView tvMoney;
    private TextView tvOrderid;
    private TextView tvSoftName;
    private TextView tvUserName;
    View.OnClickListener button_OnClickListener;

    public UIPaySuccess() {
        super();
        this.button_OnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unknown ids return at once, and My Account opens UIMyAccount without finishing.
                // Use Now and the title's right button fall through to the buy-way choice below.
                switch (view.getId()) {
                    default:
                        return;
                    case R.id.paySuccess_btnMyAccess:
                        UIPaySuccess.this.startActivity(new Intent(UIPaySuccess.this, UIMyAccount.class));
                        return;
                    case R.id.paySuccess_btnUseNow:
                    case R.id.custom_title_right_btn:
                }
                // Buy way 1 passes the code as keyCode. getActivationCode() must be non-null here,
                // because toString() is called on it.
                if (UIPaySuccess.this.orderInfo.getBuyWay() == 1) {
                    Intent activationIntent = new Intent(UIPaySuccess.this, UIActivation.class);
                    activationIntent.putExtra("orderInfo", UIPaySuccess.this.orderInfo);
                    activationIntent.putExtra("keyCode", UIPaySuccess.this.orderInfo.getActivationCode().toString());
                    UIPaySuccess.this.startActivity(activationIntent);
                } else if (UIPaySuccess.this.orderInfo.getBuyWay() == 0) {
                    Intent subjectIntent = new Intent(UIPaySuccess.this, UISubjectCenter.class);
                    subjectIntent.putExtra("dir_pay", "dir_pay_ok");
                    UIPaySuccess.this.startActivity(subjectIntent);
                } else {
                    UIHelper.toastMessage(UIPaySuccess.this, "不能识别支付方式");
                }
                // Runs after all three buy-way outcomes, so the screen also closes after the
                // toast.
                UIPaySuccess.this.finish();
            }
        };
    }

    private void changeTitle() {
        TextView titleView = getTitleView();
        titleView.setText("");
        titleView.append("在线支付");
    }

    /**
     * Reads the order and the session subject, then logs the event map. The duration gets a day
     * suffix, so 30 becomes "30天". Buy way 0 maps to one label and any other value to the other.
     */
    private void getData() {
        this.orderInfo = ((OrderInfo) getIntent().getSerializableExtra("orderInfo"));
        Subject subject = getContext().getSession().getSubject();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("科目", subject.getName());
        map.put("科目英文", subject.getSubname());
        map.put("购买时长", new StringBuilder(String.valueOf(this.orderInfo.getDuration())).append("天").toString());
        map.put("价格", this.orderInfo.getMoney());
        String buyWay = "在线充值";
        if (this.orderInfo.getBuyWay() != 0)
            buyWay = "充值码购买";
        map.put("购买方式", buyWay);
        UMengUtil.onEvent(this, "ActivationPaySuccess", map);
    }

    /**
     * Binds the views and fills them from orderInfo and the session user. The activation-code row
     * is visible only for buy way 1; otherwise it is hidden and emptied.
     */
    private void initUI() {
        this.tvOrderid = ((TextView) findViewById(R.id.paySuccess_tvOrderid));
        this.tvSoftName = ((TextView) findViewById(R.id.paySuccess_tvSoftName));
        this.tvUserName = ((TextView) findViewById(R.id.paySuccess_tvUserName));
        this.tvDuration = ((TextView) findViewById(R.id.paySuccess_tvDuration));
        this.tvMoney = ((TextView) findViewById(R.id.paySuccess_tvMoney));
        this.tvExpirationTime = ((TextView) findViewById(R.id.paySuccess_tvExpirationTime));
        this.lltActivationCode = ((LinearLayout) findViewById(R.id.paySuccess_lltActivationCode));
        this.tvActivationCode = ((TextView) findViewById(R.id.paySuccess_tvActivationCode));
        this.btnUseNow = ((Button) findViewById(R.id.paySuccess_btnUseNow));
        this.btnMyOrder = ((Button) findViewById(R.id.paySuccess_btnMyAccess));
        this.tvOrderid.setText(this.orderInfo.getId());
        this.tvSoftName.setText(this.orderInfo.getName());
        this.tvUserName.setText(getContext().getSession().getUser().getUsername());
        this.tvDuration.setText(new StringBuilder(String.valueOf(this.orderInfo.getDuration())).append("天").toString());
        this.tvMoney.setText(this.orderInfo.getMoney());
        this.tvExpirationTime.setText(this.orderInfo.getTime());
        this.btnUseNow.setOnClickListener(this.button_OnClickListener);
        this.btnMyOrder.setOnClickListener(this.button_OnClickListener);
        if (this.orderInfo.getBuyWay() == 1) {
            this.lltActivationCode.setVisibility(View.VISIBLE);
            this.tvActivationCode.setText(this.orderInfo.getActivationCode());
            return;
        }
        this.lltActivationCode.setVisibility(View.GONE);
        this.tvActivationCode.setText("");
    }

    /**
     * UIHelper.updateActivation() runs after the activity finishes, including on the button and
     * back-key routes.
     */
    @Override
    public void finish() {
        super.finish();
        UIHelper.updateActivation();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ui_pay_success);
        changeTitle();
        getData();
        initUI();
        // Buy way 1 also hides the timeBlock view, after initUI() has filled the time fields.
        if (this.orderInfo.getBuyWay() == 1)
            findViewById(R.id.timeBlock).setVisibility(View.GONE);
        getContext().clearAllCache(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuit evaluation means super.onKeyDown() is never called for the back key and
        // the value starts as true. Other keys get the superclass result.
        boolean handledBySystem = keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
        // Only the first back press (repeat count 0) navigates, finishes and returns false.
        // Held-down repeats return true and are swallowed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Unlike the Use Now path, buy way 1 sends no keyCode extra here.
            if (this.orderInfo.getBuyWay() == 1) {
                Intent activationIntent = new Intent(this, UIActivation.class);
                activationIntent.putExtra("orderInfo", this.orderInfo);
                startActivity(activationIntent);
            } else if (this.orderInfo.getBuyWay() == 0) {
                Intent subjectIntent = new Intent(this, UISubjectCenter.class);
                startActivity(subjectIntent);
            } else {
                UIHelper.toastMessage(this, "不能识别支付方式");
            }
            finish();
            handledBySystem = false;
        }
        return handledBySystem;
    }

    /**
     * Runs the base behaviour, then opens UIActivation with the order whatever the buy way. It
     * does not call finish().
     */
    @Override
    public void titleBarForLeft(View view) {
        super.titleBarForLeft(view);
        Intent intent = new Intent();
        intent.setClass(this, UIActivation.class);
        intent.putExtra("orderInfo", this.orderInfo);
        startActivity(intent);
    }
}
