/*
 * Measures this app's network traffic and keeps byte totals for mobile (CMWAP/CMNET) and Wi-Fi
 * use, each as an overall, per-day and per-month count. init loads the counts from stored
 * properties and schedules run every 3000 ms. Each run resets the day or month counts when the
 * stored stamp no longer matches, then adds the growth in the app's received plus sent bytes to
 * the counters of the current network type. Counts are written back to properties every 60
 * connected ticks when something changed, and again in destroy, and setTraffic then records the
 * day's mobile kilobytes in the countGPRSJSON property.
 */
package com.fenvatec.ksbao.service;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Log;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.controller.TrafficController;
import com.fenvatec.ksbao.util.TimerUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkService extends BaseService implements Runnable {

	private static final long serialVersionUID = 797502348603012777L;
	
	public static final String TAG = NetworkService.class.getName();
	
	private long countGPRS;
	private long countWIFI;
	/**
	 * Baselines of the app's byte total at the last tick; -1 means not yet sampled, so the first
	 * tick on a network only sets the baseline and counts nothing.
	 */
	private long startGPRS = -1;
	private long startWIFI = -1;
	
	private long countGPRSDay;//每天计算
	private long countWIFIDay;
	private long countGPRSMonth;//每月计算
	private long countWIFIMonth;
	
	
	/**
	 * Connected ticks since the last save; isSave marks counters changed since then.
	 */
	private int count;
	
	private boolean isSave;
	
	
	@Override
	public void init(Context context) {
		super.init(context);
		String gprsCount = getContext().getProperty("countGPRS");
		String wifiCount = getContext().getProperty("countWIFI");
		
		String gprsCountDay = getContext().getProperty("countGPRSDay");
		String wifiCountDay = getContext().getProperty("countWIFIDay");
		String gprsCountMonth = getContext().getProperty("countGPRSMonth");
		String wifiCountMonth = getContext().getProperty("countWIFIMonth");
		String countByDate =  getContext().getProperty("countByDate");  //以天计数
		String countByMonth =  getContext().getProperty("countByMonth");  //以月计数
		
		// Missing stamps default to now, so a first launch starts with zero day and month counts.
		Date countDate = new Date(Long.parseLong(countByDate == null ? System.currentTimeMillis()+"" :
			countByDate ));
		Date countMonth = new Date(Long.parseLong(countByMonth == null ? System.currentTimeMillis()+"" :
			countByMonth ));
		countGPRS = Long.parseLong(gprsCount == null ? "0" : gprsCount);
		countWIFI = Long.parseLong(wifiCount == null ? "0" : wifiCount);
		Log.i(TAG, "Count GPRS: " + countGPRS + " WIFI: " + countWIFI);
		
		// Only the day of month (getDate) is compared here, and only the month (getMonth) below; a
		// match keeps the loaded counts and re-stores the old stamp, otherwise the counts start at
		// zero under a new stamp.
		if(countDate.getDate() == new Date().getDate()){
			countGPRSDay = Long.parseLong(gprsCountDay == null ? "0" : gprsCountDay);
			countWIFIDay = Long.parseLong(wifiCountDay == null ? "0" : wifiCountDay);
			getContext().setProperty("countByDate", countDate.getTime()+"");
			Log.i(TAG, "载入流量统计以天计算：" + "GPRS: " + countGPRSDay + " wifi: " + countWIFIDay);
		}else{
			countGPRSDay = 0;
			countWIFIDay = 0;
			getContext().setProperty("countByDate", System.currentTimeMillis()+"");
		}
		
		if(countMonth.getMonth() == new Date().getMonth()){
			countGPRSMonth = Long.parseLong(gprsCountMonth == null ? "0" : gprsCountMonth);
			countWIFIMonth = Long.parseLong(wifiCountMonth == null ? "0" : wifiCountMonth);
			getContext().setProperty("countByMonth", countMonth.getTime()+"");
			Log.i(TAG, "载入流量统计以月计算：" + "GPRS: " + countGPRSMonth + " wifi: " + countWIFIMonth);
		}else{
			countGPRSMonth = 0;
			countWIFIMonth = 0;
			getContext().setProperty("countByMonth", System.currentTimeMillis()+"");
		}
		
		TimerUtil.setInterval(this, 3000);
		setTraffic();
	}
	
	/**
	 * 检查时以流量
	 */
	public void checkTime(){
		// Runs at the start of every tick so a day or month change clears those counts before new
		// bytes are added, comparing stamps the same way as init.
		String countByDate = getContext().getProperty("countByDate");
		String countByMonth = getContext().getProperty("countByMonth");
		Date countDate = new Date(Long.parseLong(countByDate == null ? System.currentTimeMillis()+"" :
				countByDate ));
		Date countMonth = new Date(Long.parseLong(countByMonth == null ? System.currentTimeMillis()+"" :
				countByMonth ));
		
		if(countDate.getDate() != new Date().getDate()){
			countGPRSDay = 0;
			countWIFIDay = 0;
			getContext().setProperty("countByDate", System.currentTimeMillis()+"");
		}
		
		if(countMonth.getMonth() != new Date().getMonth()){
			countGPRSMonth = 0;
			countWIFIMonth = 0;
			getContext().setProperty("countByMonth", System.currentTimeMillis()+"");
		}
		
	}
	
	@Override
	public void destroy(Context context) {
		super.destroy(context);
		
		TimerUtil.killTimer(this);	
		// Counts are saved here whether or not isSave is set.
		getContext().setProperty("countGPRS", countGPRS + "");
		getContext().setProperty("countWIFI", countWIFI + "");
		
		getContext().setProperty("countGPRSDay", countGPRSDay + "");
		getContext().setProperty("countWIFIDay", countWIFIDay + "");
		getContext().setProperty("countGPRSMonth", countGPRSMonth + "");
		getContext().setProperty("countWIFIMonth", countWIFIMonth + "");
		setTraffic();
	}
	
	public long getGPRSCount() {
		return countGPRS;
	}
	
	public long getCountGPRSDay() {
		return countGPRSDay;
	}
	
	public long getcountGPRSMonth() {
		return countGPRSMonth;
	}

	public long getWIFICount() {
		return countWIFI;
	}
	
	@Override
	public void run() {
		
		checkTime();
		// The app's received plus sent bytes, read by its uid.
		long total =  TrafficStats.getUidRxBytes(getContext().getApplicationInfo().uid) 
		+ TrafficStats.getUidTxBytes(getContext().getApplicationInfo().uid);
		
		if(getContext().isNetworkConnected()) {
			switch (getContext().getNetworkType()) {
			case AppContext.NETTYPE_CMWAP:
			case AppContext.NETTYPE_CMNET:
				// With a baseline of 1000 and a total of 1500, 500 is added to the overall, day
				// and month mobile counts and the baseline moves to 1500; an unchanged total or an
				// unset baseline only re-reads the baseline.
				if(startGPRS > 0 && total != startGPRS) {
					countGPRS += (total - startGPRS);
					countGPRSDay += (total - startGPRS);
					countGPRSMonth += (total - startGPRS);
					startGPRS = total;
					isSave = true;
					
					Log.i(TAG, "countGPRS: " + countGPRS);
				} else {
					startGPRS = TrafficStats.getUidRxBytes(getContext().getApplicationInfo().uid) 
					+ TrafficStats.getUidTxBytes(getContext().getApplicationInfo().uid);
				}
				break;
				
			case AppContext.NETTYPE_WIFI:
				// Same delta logic on Wi-Fi's own baseline; other network types leave every
				// counter unchanged.
				if(startWIFI > 0 && total != startWIFI) {
					countWIFI += (total - startWIFI);
					countWIFIDay += (total - startWIFI);
					countWIFIMonth += (total - startWIFI);
					startWIFI = total;
					isSave = true;
					Log.i(TAG, "countWIFI: " + countWIFI);
				} else {
					startWIFI = TrafficStats.getUidRxBytes(getContext().getApplicationInfo().uid) 
					+ TrafficStats.getUidTxBytes(getContext().getApplicationInfo().uid);
				}
				break;
			}
			
			count++;
			
			// save per 3 minute
			if(count >= 60 && isSave) {
				getContext().setProperty("countGPRS", countGPRS + "");
				getContext().setProperty("countWIFI", countWIFI + "");	
				
				getContext().setProperty("countGPRSDay", countGPRSDay + "");
				getContext().setProperty("countWIFIDay", countWIFIDay + "");
				getContext().setProperty("countGPRSMonth", countGPRSMonth + "");
				getContext().setProperty("countWIFIMonth", countWIFIMonth + "");
				
				count = 0;
				isSave = false;
				Log.i(TAG, "save network count: " + "countGPRS-" + countGPRS + " countWIFI-" + countWIFI );
				setTraffic();
			}
			
		} 
		
	}
	
	
	
	/**
	 * 获取流量模块信息并写入数据库保存
	 */
	public void setTraffic(){
		
		// With no stored countGPRSJSON, or a stored month that differs from the current one,
		// TrafficController.intoData is called with the context instead of the JSON being edited.
		if(!getContext().containsProperty("countGPRSJSON"))
		{
			TrafficController traffic = new TrafficController();
			traffic.intoData(getContext());
		}else{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

			// Month and day are read in GMT+8; Calendar.MONTH is zero-based, hence the +1.
			int month = calendar.get(Calendar.MONTH) + 1;
			int date = calendar.get(Calendar.DATE);
				
			String countGPRSJSON = getContext().getProperty("countGPRSJSON");
			JSONObject jo;
			try {
				jo = new JSONObject(countGPRSJSON);
				if(month != jo.getInt("month")){
					TrafficController traffic = new TrafficController();
					traffic.intoData(getContext());
				}else {
					JSONArray ja = jo.getJSONArray("content");
					// Day d updates content entry d-1 with the day's mobile bytes in whole
					// kilobytes: on day 1 with 5000 bytes, entry 0 gets trafficMany 4.
					ja.getJSONObject(date-1).put("trafficMany",countGPRSDay/1024L);
					System.out.println("777     "+jo.toString());
					getContext().setProperty("countGPRSJSON", jo.toString());
				}
			} catch (JSONException e) {
				// Malformed stored JSON or a missing key is only printed, and the property is left
				// as it was.
				e.printStackTrace();
			}
			
		}
		
	}

}
