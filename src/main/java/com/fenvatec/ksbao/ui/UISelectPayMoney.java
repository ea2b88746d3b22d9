/*
 * Shows the price options for buying access and turns the chosen option into an order.
 * `getMoneyList` asks the `ActivationController` for prices, and the reply comes back through
 * `handleMessage`. `createList` then splits the returned rows into a complete-package list and a
 * single-branch list, using the split index carried in `msg.arg1`. Clicking a row does four
 * things: it checks login, copies that row's duration and price into the `OrderInfo` received from
 * the intent, requests an order number, and logs an analytics event. A successful order reply
 * opens `UIPayInfo` with the updated `OrderInfo`. `PriceAdapter` is a hand-written list adapter
 * that reads `time`, `dailyPay` and `money` keys.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ActivationController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;
import com.fenvatec.ksbao.util.UMengUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UISelectPayMoney extends BaseActivity {

    /**
     * Shared by `getMoneyList` and `getOrderFormNum`; each call replaces the dialog stored here
     * before its request starts.
     */
    ProgressDialog waitDialog;
    private ListView lvSelectPay, lvSelectPayOnly;
    private LinearLayout lineayOnly;
    private ActivationController controller;
    private List<Map<String, Object>> listSelectPay = new ArrayList<Map<String, Object>>();
    /**
     * Split index from `msg.arg1`. A value of -1 puts every row in the complete list; otherwise
     * rows at indexes greater than or equal to `number` go to the single-branch list.
     */
    private int number;
    /**
     * Passed to the controller in `getMoneyList`; the response codes this activity handles are
     * those checked in `handleMessage`.
     */
    private Handler handler = new IncomingHandler(this);
    /**
     * Rows are built in the same order as the `SimpleAdapter` shows them, so the click handlers
     * can use the list position directly as the index here and in `listOnlyData`.
     */
    List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    List<Map<String, Object>> listOnlyData = new ArrayList<Map<String, Object>>();
    /**
     * Filled from the `orderInfo` intent extra; the click handlers overwrite its duration and
     * money before each order request.
     */
    OrderInfo orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_select_pay_money);
        changeTitle();
        // `initData` runs first because the price request in `getMoneyList` needs the controller.
        // The request runs last because its reply fills the list views that `initUI` looks up.
        initData();
        initUI();
        getMoneyList();
    }

    private void changeTitle() {
        TextView tvTitle = getTitleView();
        // Clears any existing title text before appending the page title.
        tvTitle.setText("");
        tvTitle.append("在线支付");
    }

    private void initData() {
        controller = getContext().getComponent(ActivationController.class);
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
    }

    private void initUI() {
        lvSelectPay = (ListView) findViewById(R.id.selectPay_lvSelectPay);
        lvSelectPayOnly = (ListView) findViewById(R.id.selectPay_lvSelectPayOnly);
        lineayOnly = (LinearLayout) findViewById(R.id.lineayOnly);

        // Set Selector
        lvSelectPay.setSelector(R.drawable.hide_listview_yellow_selector);
        lvSelectPayOnly.setSelector(R.drawable.hide_listview_yellow_selector);

        lvSelectPayOnly.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (UIHelper.checkLoginWithDailog(UISelectPayMoney.this)) {
                    // `position` indexes `listOnlyData`, whose rows hold the `OnlyBranch*` keys
                    // copied in `createList`.
                    orderInfo.setDuration(listOnlyData.get(position).get("OnlyBranchday").toString());
                    orderInfo.setMoney(listOnlyData.get(position).get("OnlyBranchmoney").toString());
                    // The order request is asynchronous, so the analytics event below is sent
                    // while the wait dialog is still up.
                    getOrderFormNum(orderInfo);
                    Subject subject = getContext().getSession().getSubject();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("科目", subject.getName());
                    map.put("科目英文", subject.getSubname());
                    map.put("购买时长", listOnlyData.get(position).get("OnlyBranchday").toString() + "天");
                    map.put("价格", listOnlyData.get(position).get("OnlyBranchmoney").toString());
                    UMengUtil.onEvent(UISelectPayMoney.this, "ActivationSelect", map);
                }
            }
        });

        lvSelectPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (UIHelper.checkLoginWithDailog(UISelectPayMoney.this)) {
                    // Same flow as the single-branch list, but reading the `Complete*` keys from
                    // `listData`.
                    orderInfo.setDuration(listData.get(position).get("Completeday").toString());
                    orderInfo.setMoney(listData.get(position).get("Completemoney").toString());
                    getOrderFormNum(orderInfo);
                    Subject subject = getContext().getSession().getSubject();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("科目", subject.getName());
                    map.put("科目英文", subject.getSubname());
                    map.put("购买时长", listData.get(position).get("Completeday").toString() + "天");
                    map.put("价格", listData.get(position).get("Completemoney").toString());
                    UMengUtil.onEvent(UISelectPayMoney.this, "ActivationSelect", map);
                }
            }
        });
    }

    final void getOrderFormNum(final OrderInfo info) {
        // Dialog for the order request; the reply handler dismisses it whatever the result code.
        waitDialog = UIHelper.showWaitDialog(this, null);
        // This `Handler` is created inside a click callback on the UI thread, so its
        // `handleMessage` runs on that thread and can start activities and show toasts. Code 1
        // carries the order id in `msg.obj`, code -1 shows the "too frequent" message, and any
        // other code shows `msg.obj` as text.
        controller.getOrderFormNum(info, new Handler() {
            public void handleMessage(android.os.Message msg) {
                waitDialog.dismiss();
                if (msg.what == 1) {
                    info.setId(msg.obj.toString());
                    // Reuses this activity's own intent, so its other extras travel on to
                    // `UIPayInfo`; the `orderInfo` extra is replaced with the updated one.
                    Intent intent = getIntent();
                    intent.setClass(UISelectPayMoney.this, UIPayInfo.class);
                    intent.putExtra("orderInfo", info);
                    startActivity(intent);
                } else if (msg.what == -1) {
                    UIHelper.toastMessage(UISelectPayMoney.this, "操作过于频繁，请您稍后再试。");
                } else {
                    UIHelper.toastMessage(getContext(), (String) msg.obj);
                }
            }
        });
    }

    private void getMoneyList() {
        waitDialog = UIHelper.showWaitDialog(this, null);
        controller.getMoneyList(handler);
        // Shown after the request is handed off; `handleMessage` cancels it once a reply arrives.
        waitDialog.show();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(android.os.Message msg) {
        // Code 1 carries the price rows in `obj` and the split index in `arg1`. Code -4 carries an
        // `AppException`, and any other code carries a message string.
        if (msg.what == 1) {
            listSelectPay = (List<Map<String, Object>>) msg.obj;
            number = msg.arg1;
            createList();
        } else if (msg.what == -4) {
            AppException e = (AppException) msg.obj;
            e.makeToast(getContext());
        } else {
            UIHelper.toastMessage(getContext(), (String) msg.obj);
        }
        // Runs for every reply code, so the dialog closes on errors as well as on success.
        if (waitDialog.isShowing()) {
            waitDialog.cancel();
        }
    }

    private void createList() {
        // Example: 5 rows with `number` 3 puts indexes 0, 1 and 2 into `listData` and indexes 3
        // and 4 into `listOnlyData`. With `number` -1, all 5 rows go to `listData`.
        for (int i = 0; i < listSelectPay.size(); i++) {
            if (number == -1) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("Completetime", listSelectPay.get(i).get("Completetime"));
                map.put("Completeday", listSelectPay.get(i).get("Completeday"));
                map.put("Completemoney", listSelectPay.get(i).get("Completemoney"));
                map.put("CompletedailyPay", listSelectPay.get(i).get("CompletedailyPay"));
                listData.add(map);
            } else if (i >= number) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("OnlyBranchtime", listSelectPay.get(i).get("OnlyBranchtime"));
                map.put("OnlyBranchday", listSelectPay.get(i).get("OnlyBranchday"));
                map.put("OnlyBranchmoney", listSelectPay.get(i).get("OnlyBranchmoney"));
                map.put("OnlyBranchdailyPay", listSelectPay.get(i).get("OnlyBranchdailyPay"));
                listOnlyData.add(map);
            } else {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("Completetime", listSelectPay.get(i).get("Completetime"));
                map.put("Completeday", listSelectPay.get(i).get("Completeday"));
                map.put("Completemoney", listSelectPay.get(i).get("Completemoney"));
                map.put("CompletedailyPay", listSelectPay.get(i).get("CompletedailyPay"));
                listData.add(map);
            }
        }

        // The test below reads the `OnlyBranchtime` text at rows `number` and `number + 1`, so it
        // requires at least two rows from the split index on. The single-branch section is hidden
        // only when the first text equals `"null"` and the second is empty. For example, texts
        // `"null"` and `""` hide it, while `"null"` and `"30天"` show it.
        if (number != -1) {
            // Show both lists unless the single-branch entries are empty
            if (!(new StringBuilder(String.valueOf(listSelectPay.get(number).get("OnlyBranchtime").toString())).toString().equals("null"))
                    || !(new StringBuilder(String.valueOf(listSelectPay.get(number + 1).get("OnlyBranchtime").toString())).toString().equals(""))) {

                // Both adapters are built over the lists filled above, which keeps click positions
                // aligned with the data.
                SimpleAdapter sAdapterOnly = new SimpleAdapter(this, listOnlyData, R.layout.item_select_payonly, new String[]{
                        "OnlyBranchtime", "OnlyBranchdailyPay", "OnlyBranchmoney"}, new int[]{R.id.itemSelectPay_tvTime, R.id.itemSelectPay_tvDailyPay,
                        R.id.itemSelectPay_tvMoney});
                lvSelectPayOnly.setAdapter(sAdapterOnly);
                SimpleAdapter sAdapter = new SimpleAdapter(this, listData, R.layout.item_select_pay2, new String[]{"Completetime", "CompletedailyPay",
                        "Completemoney"}, new int[]{R.id.itemSelectPay_tvTime, R.id.itemSelectPay_tvDailyPay, R.id.itemSelectPay_tvMoney});
                lvSelectPay.setAdapter(sAdapter);
            } else {
                // Hides the section header along with the single-branch list.
                lineayOnly.setVisibility(View.GONE);
                lvSelectPayOnly.setVisibility(View.GONE);
            }

        } else {
            // With no split index there are no single-branch rows, so only the complete list gets
            // an adapter.
            SimpleAdapter sAdapter = new SimpleAdapter(this, listData, R.layout.item_select_pay2, new String[]{"Completetime", "CompletedailyPay",
                    "Completemoney"}, new int[]{R.id.itemSelectPay_tvTime, R.id.itemSelectPay_tvDailyPay, R.id.itemSelectPay_tvMoney});
            lvSelectPay.setAdapter(sAdapter);
            lineayOnly.setVisibility(View.GONE);
            lvSelectPayOnly.setVisibility(View.GONE);
        }
    }

    /**
     * List adapter over rows keyed `time`, `dailyPay` and `money`; it inflates `item_select_pay`
     * and caches each row's text views in a `ViewHolder`.
     */
    @SuppressWarnings("unused")
    public class PriceAdapter extends BaseAdapter {

        Context mContext;
        LayoutInflater mInflater;
        List<Map<String, Object>> datas;

        public PriceAdapter(Context context, List<Map<String, Object>> datas) {
            this.datas = datas;
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        public int getCount() {
            return datas.size();
        }

        public Object getItem(int position) {
            return datas.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view; a recycled view brings
            // its cached holder back through its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_select_pay, null);

                holder.tvTime = (TextView) convertView.findViewById(R.id.itemSelectPay_tvTime);
                holder.tvDailyPay = (TextView) convertView.findViewById(R.id.itemSelectPay_tvDailyPay);
                holder.tvMoney = (TextView) convertView.findViewById(R.id.itemSelectPay_tvMoney);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The first row gets the rounded-top background and the last row the rounded-bottom
            // one. A single-row list matches only the first branch, so it gets the top background.
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.bg_circular_gray_up);
            } else if (position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.bg_circular_gray_down);
            }

            // Each row map must hold all three keys, because each value is converted with
            // `toString`.
            holder.tvTime.setText(datas.get(position).get("time").toString());
            holder.tvDailyPay.setText(datas.get(position).get("dailyPay").toString());
            holder.tvMoney.setText(datas.get(position).get("money").toString());

            return convertView;
        }

        /**
         * Holds one row's three text views so `getView` skips repeated `findViewById` lookups on
         * recycled rows.
         */
        public final class ViewHolder {
            public TextView tvTime;
            public TextView tvDailyPay;
            public TextView tvMoney;
        }
    }

}
