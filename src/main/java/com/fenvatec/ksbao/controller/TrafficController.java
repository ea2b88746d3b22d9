/*
 * Keeps a per-day traffic table for the current month as a JSON string in the application property
 * countGPRSJSON. intoData writes a zeroed table, getTraffic reads it back into Traffic objects,
 * and isUseTraffic checks whether any day has a positive count. getTraffic relies on the property
 * having been stored first.
 */
package com.fenvatec.ksbao.controller;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.Traffic;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TrafficController extends Controller {

	/**
	 * Because run() is called directly instead of start(), the body executes on the caller's
	 * thread, and the property is set before intoData returns.
	 */
	public void intoData(final AppContext context) {
		new Thread() {
			public void run() {
				JSONStringer jsonstringer = new JSONStringer();
				Calendar calendar = Calendar.getInstance();
				// The day count comes from the calendar before its zone is changed; a 30-day month
				// gives entries with dateDay 1 to 30, each with trafficMany 0.
				int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				System.out.println("44444444444    " + maxDay);
				calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				// Calendar.MONTH is zero-based, so March is stored as 3.
				String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
				try {
					jsonstringer.object();
					jsonstringer.key("month").value(month);

					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < maxDay; i++) {
						JSONObject dayJson = new JSONObject();
						dayJson.put("dateDay", i + 1);
						dayJson.put("trafficMany", 0);
						jsonArray.put(dayJson);
					}
					jsonstringer.key("content").value(jsonArray);

					jsonstringer.endObject();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println("ffffffffffffff        "
						+ jsonstringer.toString().replace("true", "True"));
				// Every occurrence of the text true is replaced by True before the string is
				// stored.
				context.setProperty("countGPRSJSON", jsonstringer.toString()
						.replace("true", "True"));
			}
		}.run();
	}

	/**
	 * Results are appended to the caller's tris list; the message carries only SUCCESS or ERROR in
	 * what and has no obj.
	 */
	public void getTraffic(final List<Traffic> tris, final Handler handler) {
		Message msg = new Message();
		String GPRS = getContext().getProperty("countGPRSJSON");
		System.out.println("ddddgggg    " + GPRS);
		try {
			JSONObject json = new JSONObject(GPRS);
			JSONArray jsonArray = json.getJSONArray("content");
			for (int i = 0; i < jsonArray.length(); i++) {
				Traffic tic = new Traffic();
				tic.setDateDay(jsonArray.getJSONObject(i).getInt("dateDay"));
				tic.setTrafficMany(jsonArray.getJSONObject(i).getInt(
						"trafficMany"));
				tris.add(tic);
			}
			msg.what = SUCCESS;
		} catch (JSONException e) {
			msg.what = ERROR;
			e.printStackTrace();
		}
		handler.sendMessage(msg);
	}

	/**
	 * Returns true as soon as any day's count is above zero, and false for an empty list.
	 */
	public boolean isUseTraffic(List<Traffic> tris) {
		double use = 0;
		for (Traffic tic : tris) {
			if (tic.getTrafficMany() > use) {
				return true;
			}
		}
		return false;
	}

}
