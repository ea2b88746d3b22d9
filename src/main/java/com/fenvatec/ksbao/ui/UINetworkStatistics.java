/*
 * Shows mobile data usage: today's total from NetworkService in a header, and a horizontally
 * scrolling bar chart with one column per Traffic record. onCreate shows a wait dialog, then
 * initData asks TrafficController to fill the traffics list and report back through handler. When
 * message 1 arrives, handleMessage builds the chart, shows or hides the no-traffic prompt and
 * scrolls toward today's column. Today's column is sized from the service's live count rather than
 * its stored record.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.Traffic;
import com.fenvatec.ksbao.common.DeviceHelper;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.TrafficController;
import com.fenvatec.ksbao.service.NetworkService;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;
import com.fenvatec.ksbao.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class UINetworkStatistics extends BaseActivity {

	private TextView tvToday;
	private List<Traffic> traffics = new ArrayList<Traffic>();
	private TextView trafficPrompt;
	/**
	 * Set in handleMessage before buildFigure runs, and compared with each record's getDateDay to
	 * pick today's column; it stays 0 until then.
	 */
	int dayOfMonth;
	private NetworkService networkService;
	private TrafficController controller;
	/**
	 * Given to the controller so getTraffic can report back; code 1 is the one that triggers the
	 * chart.
	 */
	private Handler handler=new IncomingHandler(this);
	private ProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_network_statistics);
		getContext().setProperty("gprs_on", "false");
		networkService = getContext().getComponent(NetworkService.class);
		controller=getContext().getComponent(TrafficController.class);
		// Shown before the request starts and cancelled in handleMessage.
		waitDialog = UIHelper.showWaitDialog(this, null);
		initData();

	}

	private void initData() {
		tvToday = (TextView) findViewById(R.id.trafficStatistics_tvToday);
		trafficPrompt = (TextView) findViewById(R.id.traffic_prompt);
		hScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		long mobileRxByteToday = networkService.getCountGPRSDay();
		// Bytes to megabytes: 1,572,864 bytes / 1024 / 1024 = 1.5 MB.
		double mobileMBToday = (double) mobileRxByteToday / 1024 / 1024;
		// At 0.99 MB or more the value is shown in MB with up to two decimals; below that it is
		// whole KB, so 512,000 bytes shows as 500KB.
		if (mobileMBToday >= 0.99) {
			String sRxToday = "" + StringUtils.decimalFormat(mobileMBToday,
					".##");
			tvToday.setText("已使用流量：" + sRxToday + "MB");
		} else {
			long mobileKBToday = mobileRxByteToday / 1024;
			tvToday.setText("已使用流量：" + mobileKBToday + "KB");
		}
		// Only starts the request; the chart is drawn when message 1 arrives with traffics filled.
		controller.getTraffic(traffics,handler);
	}
	
	@Override
	public void handleMessage(android.os.Message msg) {
		if(msg.what==1){
			Calendar c = Calendar.getInstance();
			// Today's date is taken in GMT+8 rather than the device zone, so the highlighted
			// column follows that zone's calendar.
			c.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8:00")); 
			dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
			buildFigure();
			long mobileRxByteToday = networkService.getCountGPRSDay();
			// Integer division happens before widening, so under 1024 bytes this is 0.
			double mobileKBToday = mobileRxByteToday / 1024;
			// The prompt is hidden if today has at least 1 KB or the controller finds usage in the
			// records.
			if (mobileKBToday > 0 || controller.isUseTraffic(traffics)) {
				trafficPrompt.setVisibility(View.GONE);
			} else {
				trafficPrompt.setVisibility(View.VISIBLE);
			}
			// The scroll is deferred 10 ms so it runs after this message is handled and the
			// columns added by buildFigure are in place.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					int move=(DeviceHelper.dip2px(UINetworkStatistics.this,20)*(dayOfMonth-1));
					int width = getWindowManager().getDefaultDisplay().getWidth();
					int count = (width*2/3);
					// Today's column offset is rounded down to a whole multiple of two-thirds of
					// the screen width. For a 20dp column of 40 px on day 15, move is 560; a 720
					// px screen gives count 480, so scale is (560/480)*480 = 480.
					int scale = (move/count)*count;
					hScrollView.smoothScrollTo(scale, 0);
				}
			}, 10);
		}
		// The dialog is cancelled whatever the message code.
		if(waitDialog.isShowing()){
			waitDialog.cancel();
		}
	}

	/**
	 * Appends one RelativeLayout column per record to Layout2. Each column has a day label at the
	 * bottom and, above it, a 10dp bar: orange for today, blue for other days.
	 */
	public void buildFigure() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.Layout2);
		for (int i = 0; i < traffics.size(); i++) {
			RelativeLayout childlayout = new RelativeLayout(this);
			TextView tv = new TextView(this);
			// The bar's ABOVE rule points at id 1. The id only has to be unique inside its own
			// column layout.
			tv.setId(1);
			tv.setWidth(DeviceHelper.dip2px(this,20));
			tv.setHeight(DeviceHelper.dip2px(this,34));
			tv.setTextSize(13);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getResources().getColor(R.color.traffic_word));
			tv.setText(String.valueOf(traffics.get(i).getDateDay()));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			childlayout.addView(tv, params);
			TextView tvBar = new TextView(this);
			int height = getTrafficHeight(traffics.get(i).getTrafficMany());
			if (dayOfMonth == traffics.get(i).getDateDay()) {
				tvBar.setBackgroundResource(R.drawable.traffic_progress_orange);
				// For today the stored value is replaced by the service's current byte count
				// divided by 1024.
				height=getTrafficHeight(networkService.getCountGPRSDay()//now
						/ 1024);
			} else {
				tvBar.setBackgroundResource(R.drawable.traffic_progress_blue);
			}
			tvBar.setHeight(height);
			tvBar.setWidth(DeviceHelper.dip2px(this,10));
			RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			barParams.addRule(RelativeLayout.ABOVE, 1);
			barParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			// The negative bottom margin pulls the bar 7 px down into the label's area.
			barParams.setMargins(0, 0, 0, -7);
			// A height of 0 means the value was at most 1, so the column shows only its label.
			if (height != 0) {
				childlayout.addView(tvBar, barParams);
			}
			layout.addView(childlayout);
		}
	}

	HorizontalScrollView hScrollView;

	/**
	 * Scales a value against the largest of today's live count divided by 1024 and every record's
	 * getTrafficMany. The available height is the screen height minus height/1.8. On a 1280 px
	 * screen that is 568; with a max of 2000 and traffic 500, it gives 568/2000*500 = 142, plus 7
	 * = 149.
	 */
	public int getTrafficHeight(double traffic) {
		double maxTraffic = networkService.getCountGPRSDay()//now
				/ 1024;
		if (traffic > 1) {// 流量值超过1时，才有柱形图
			for (int i = 0; i < traffics.size(); i++) {
				if (maxTraffic < traffics.get(i).getTrafficMany()) {
					maxTraffic = traffics.get(i).getTrafficMany();
				}
			}
			int height = (int) (getWindowManager().getDefaultDisplay()
					.getHeight() - (getWindowManager().getDefaultDisplay()
					.getHeight() / 1.8));
			double i = (double) height / maxTraffic;
			// The added 7 equals the 7 px that the bar's negative margin tucks under the label.
			int result = (int) (i * traffic) + 7;
			System.out.println("dfsld     " + traffic + "   " + result
					+ "   " + height + "  " + i);
			return result;
		} else {
			return 0;
		}
	}

	/**
	 * Clears the title view, then appends "流量统计".
	 */
	private void changeTitle() {
		TextView title = getTitleView();
		title.setText("");
		title.append("流量统计");
	}

}
