/*
 * Fetches per-chapter study statistics for the current session's subject and turns them into
 * display rows for an Android Handler. init must run first to obtain the StatanalService.
 * getStatanal resets three instance counters to "0". Its success callback then walks the Body
 * array, builds one row per chapter with the name, completion percentage and correct percentage,
 * and adds each chapter's counts into those counters. A summary row computed from the counters
 * goes to the front of the list, which is sent with what set to SUCCESS. An empty Body gives
 * NOT_DATA with the raw response.
 */
package com.fenvatec.ksbao.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.service.StatanalService;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatanalController extends Controller{
	
	private static final long serialVersionUID = 7912487687679182307L;
	
	private StatanalService statanalService;
	/**
	 * Running totals are kept as decimal strings. They are reset at the start of each getStatanal
	 * call and summed across chapters by its callback.
	 */
	String ExaminationsTotal = "0";
	String ExaminationsCorrect = "0";
	String ExaminationsMistake = "0";

	@Override
	public void init(Context context) {
		super.init(context);
		
		statanalService = this.getContext().getComponent(StatanalService.class);
	}
	
	/**
	 * 获取统计分析
	 * @param handler
	 */
	public void getStatanal(final Handler handler){
		
		// The subject name is read from the session, so the session must already hold a subject
		// when this is called.
		final String subname = this.getContext().getSession().getSubject().getSubname();
		
		// Totals must start from zero here because the callback only adds to them.
		ExaminationsTotal = ExaminationsCorrect = ExaminationsMistake = "0";
		statanalService.getStatanal(subname, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String response) {
				
				List<Map<String, String>> chapterList = new ArrayList<Map<String, String>>();
				Message msg = makeMsg(response);
				if(msg.what != ERROR_STRING){
					try {
						JSONObject jsonBody = new JSONObject(response);
						final JSONArray json = jsonBody.getJSONArray("Body");
						// An empty Body array skips all computation and reports NOT_DATA.
						if(json != null && json.length() > 0) {
							Map<String, String> chapterMap = new HashMap<String, String>();
							for(int i = 0; i < json.length(); i++) {
								String chapterSub = json.getJSONObject(i).getString("Name");
								String sectionCount = json.getJSONObject(i).getString("PastNum");
								// These locals shadow the counter fields of the same names. Inside
								// the loop they hold this chapter's values, while
								// StatanalController.this reaches the fields.
								String ExaminationsTotal = json.getJSONObject(i).getString("TestNum");
								String ExaminationsCorrect = json.getJSONObject(i).getString("RightNum");
								String ExaminationsMistake = json.getJSONObject(i).getString("ErrorNun");
								
								Map<String, String> chapterMap1 = new HashMap<String, String>();
								sectionCount = Integer.toString(Integer.parseInt(ExaminationsTotal) - Integer.parseInt(ExaminationsCorrect) - Integer.parseInt(ExaminationsMistake));
								float completion = 0;
								if(!ExaminationsTotal.equalsIgnoreCase("0")) {
									// Completion is the share of tested items answered, right or
									// wrong. For example, TestNum 20, RightNum 6 and ErrorNun 4
									// give (6 + 4) / 20 * 100 = 50.0, shown as 50.0%. A total of
									// "0" leaves completion at 0.
									completion = (Float.parseFloat(ExaminationsCorrect) + Float.parseFloat(ExaminationsMistake)) / Float.parseFloat(ExaminationsTotal)*100;
								}
								// The pattern prints one decimal place and at least one integer
								// digit, so 33.333 becomes 33.3.
								DecimalFormat decimalFormat=new DecimalFormat("##0.0");
								String completionP = decimalFormat.format(completion);
								
								
								// The correct rate divides right answers by all answered ones, so
								// the example above gives 6 / 10 * 100 = 60.0. With no answers, 0
								// / 0 is NaN and the text stays 0.0.
								float correct = Float.parseFloat(ExaminationsCorrect) / (Float.parseFloat(ExaminationsCorrect) + Float.parseFloat(ExaminationsMistake))*100;
								String correctP = "0.0";
								if(!Float.isNaN(correct)){
									correctP = decimalFormat.format(correct);
								}
								// accumulate the per-chapter counts into the controller's running totals
								ExaminationsTotal = StatanalController.this.ExaminationsTotal;
								// The local first takes the field's old total, and then the field
								// becomes that total plus this chapter's TestNum read again from
								// the array. For example, it goes 0 + 20 = 20, then 20 + 15 = 35
								// after a second chapter.
								StatanalController.this.ExaminationsTotal = Integer.toString(Integer.parseInt(ExaminationsTotal) + Integer.parseInt(json.getJSONObject(i).getString("TestNum")));
								ExaminationsCorrect = StatanalController.this.ExaminationsCorrect;
								StatanalController.this.ExaminationsCorrect = Integer.toString(Integer.parseInt(ExaminationsCorrect) + Integer.parseInt(json.getJSONObject(i).getString("RightNum")));
								ExaminationsMistake = StatanalController.this.ExaminationsMistake;
								StatanalController.this.ExaminationsMistake = Integer.toString(Integer.parseInt(ExaminationsMistake) + Integer.parseInt(json.getJSONObject(i).getString("ErrorNun")));
								
								chapterMap1.put("chapterSub", chapterSub);
								chapterMap1.put("completion", completionP + "%");
								chapterMap1.put("correct", correctP + "%");
								chapterList.add(chapterMap1);
							}
							
							Map<String, String> chapterMap1 = new HashMap<String, String>();
							float completion = 0;
							// After the loop these names refer to the summed fields, so the
							// summary applies the same formulas to the totals of all chapters.
							if(!ExaminationsTotal.equalsIgnoreCase("0")) {
								completion = (Float.parseFloat(ExaminationsCorrect) + Float.parseFloat(ExaminationsMistake)) / Float.parseFloat(ExaminationsTotal)*100;
							}
							DecimalFormat decimalFormat=new DecimalFormat("##0.0");
							String completionP = decimalFormat.format(completion);
							
							float correct = Float.parseFloat(ExaminationsCorrect) / (Float.parseFloat(ExaminationsCorrect) + Float.parseFloat(ExaminationsMistake))*100;
							// NaN, which arises when no chapter had any right or wrong answer, is
							// replaced by 0 before formatting.
							if(Float.isNaN(correct)){
								correct = 0.0f;
							}
							String correctP = decimalFormat.format(correct);
							chapterMap1.put("chapterSub", "总进度");
							chapterMap1.put("completion", completionP + "%");
							chapterMap1.put("correct", correctP + "%");
							// Index 0 puts the summary row ahead of the chapter rows. Every row
							// map has the keys chapterSub, completion and correct.
							chapterList.add(0, chapterMap1);
							msg.what = SUCCESS;
							msg.obj = chapterList;
						} else {
							msg.what = NOT_DATA;
							msg.obj = response;
						}
					} catch(JSONException e) {
						handler.sendMessage(makeErrorMessage(AppException.json(e)));
						return;
					} 
				} 
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable error) {
				// Transport failures here are wrapped as an http AppException.
				handler.sendMessage(makeErrorMessage(AppException.http(error)));
			}
	    });
	}

}
