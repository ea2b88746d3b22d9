/*
 * Builds and sends the exam-related requests of the app: chapter exercises, favourites, test
 * submission, wrong-question redo lists, random and virtual exam papers, question search,
 * collections, and activation and payment checks. Most methods read the current subject from the
 * context's session, fill a URL template from a string resource (through ApiUtils.formatUrl or
 * Resources.getString), log it, and pass it to the inherited get or post with the caller's
 * response handler. POST bodies are JSON text wrapped in a UTF-8 StringEntity and sent as
 * "text/json". Nothing is returned; results reach the caller only through the handlers, so the
 * session must already hold a subject before most calls.
 */
package com.fenvatec.ksbao.service;

import android.util.Log;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.service.http.RequestParams;
import com.fenvatec.ksbao.util.ApiUtils;
import com.fenvatec.ksbao.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ExamService extends AbstractHttpService {
	private static final long serialVersionUID = -655134658076106439L;
	public static final String TAG = ExamService.class.getName();

	/**
	 * 获取章节习题
	 * 
	 * @param chapterId
	 * @param pageIndex
	 * @param responseHandler
	 */
	public void getChapterTests(String chapterId, int pageIndex,
			AsyncHttpResponseHandler responseHandler) {

		// The chapter id and page index fill the template's placeholders in this order, so the
		// resource string must expect them in the same order.
		String url = ApiUtils.formatUrl(getContext(), R.string.get_chapter_tests,
				chapterId, pageIndex);

		Log.i(TAG, "request: " + url);
		get(url, responseHandler);
	}

	/**
	 * 保存题目收藏
	 * 
	 * @param aid
	 * 
	 */
	public void addTopicFav(int aid) {
		// The template takes no arguments here; the favourite is identified only by the JSON body
		// built below.
		String url = ApiUtils.formatUrl(getContext(), R.string.post_add_favour);
		Log.i(TAG, "request: " + url);
		// The session must already hold a subject, otherwise this chain throws a
		// NullPointerException; its subname becomes AppEName.
		String subname = getContext().getSession().getSubject().getSubname();
		// If either exception below is caught, entity keeps this null value and the post further
		// down still runs with it.
		StringEntity entity = null;
		try {
			JSONObject json = new JSONObject();
			json.put("AppEName", subname);
			// StarNum and FavTypeID are fixed and sent as JSON strings, while AllTestID is sent as
			// a number.
			json.put("StarNum", "3");
			json.put("FavTypeID", "1");
			json.put("AllTestID", aid);

			entity = new StringEntity(json.toString(), "UTF-8");
			Log.i(TAG, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The caller gets no callback: success only logs the server reply and failure only logs
		// the error.
		post(url, entity, "text/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.i(TAG, content);

			}

			@Override
			public void onFailure(Throwable error) {
				Log.e(TAG, "添加收藏", error);
			}
		});
	}
	
	/**
	 * 取消题目收藏
	 * 
	 * @param aid
	 * 
	 */
	public void cancelTopicFav(int aid) {
		String subname = getContext().getSession().getSubject().getSubname();
		// The id is given to the template with a leading slash, so for aid 42 the second argument
		// is "/42".
		String url = ApiUtils.formatUrl(getContext(), R.string.get_cancel_favour,subname,	"/"+aid);
		Log.i(TAG, "request: " + url);
		get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.i(TAG, content);
			}

			@Override
			public void onFailure(Throwable error) {
				Log.e(TAG, "收藏", error);
			}
		});
	}

	/**
	 * 提交考试
	 * 
	 * @param paper
	 * @param handler
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	public void submitTest(ExamPaper paper, AsyncHttpResponseHandler handler)
			throws JSONException, UnsupportedEncodingException {

		// Both the subject and the user must be present in the session; the subject name selects
		// the endpoint.
		Subject subject = getContext().getSession().getSubject();
		String url = ApiUtils.formatUrl(getContext(), R.string.post_submit_test, subject
				.getSubname());
		Log.i(TAG, "request url:" + url);

		// JSONStringer writes keys in call order and needs object() to be matched by endObject()
		// before toString() yields the text.
		JSONStringer js = new JSONStringer();
		js.object();
		js.key("UsersID").value(getContext().getSession().getUser().getId());
		js.key("Caption").value(paper.getCaptionAppendTime());
		// TestNum counts the answered topics and RightTestNum the correctly answered ones, as the
		// paper reports them.
		js.key("TestNum").value(paper.getDoneTopic().size());
		js.key("RightTestNum").value(paper.getRightTopic().size());
		// Appending "" turns the id and both scores into JSON strings, so a score of 85 is sent as
		// "85".
		js.key("CptID").value(paper.getId() + "");
		js.key("UserScore").value(paper.getSore() + "");
		js.key("Score").value(paper.getTotalScore() + "");
		js.key("ReplyStartTime").value(
				StringUtils.dateFormat(paper.getReplyStartTime()));
		js.key("ReplyEndTime").value(
				StringUtils.dateFormat(paper.getReplyEndTime()));
		js.key("ReplyDate").value(StringUtils.dateFormat(paper.getReplyDate()));
		js.key("TestKind").value(paper.getTestKind());
		js.key("TestType").value(paper.getTestType());

		// One log entry is built for each answered topic; an empty done list sends an empty
		// ReplyLogArr.
		JSONArray jsa = new JSONArray();
		List<Topic> topics = paper.getDoneTopic();
		for (int i = 0; i < topics.size(); i++) {
			Topic t = topics.get(i);
			JSONObject json = new JSONObject();
			json.put("AllTestID", t.getAid());
			json.put("ChildTableName", t.getType());
			json.put("ChildTableID", t.getId());
			json.put("Answer", t.getReplay());

			json.put("Score", t.getScore());// 题目总分
			// Correctness is a case-insensitive match of the stored answer with the user's reply,
			// so answer "AB" and reply "ab" count as right and earn the full topic score; a null
			// answer throws a NullPointerException here.
			if (t.getAnswer().equalsIgnoreCase(t.getReplay())) {
				json.put("UserScore", t.getScore());// 获得得分
				json.put("IsRight", "True");
			} else {
				// A wrong reply scores "0" as a string, whereas a right reply carries the topic's
				// score value as is.
				json.put("UserScore", "0");// 获得得分
				json.put("IsRight", "False");
			}

			jsa.put(json);
		}
		js.key("ReplyLogArr").value(jsa);
		js.endObject();

		// The replacement runs over the whole serialized text, so every lowercase "true" becomes
		// "True", including any inside captions or replies.
		Log.i(TAG, js.toString().replace("true", "True"));

		// The text is rebuilt and the same replacement applied, so the logged body and the sent
		// body match.
		StringEntity entity = new StringEntity(js.toString().replace("true",
				"True"), "UTF-8");

		// JSON and encoding errors are not caught in this method; they propagate to the caller,
		// and only then is nothing posted.
		post(url, entity, "text/json", handler);
	}

	/**
	 * 获取历史章节
	 * 
	 * @param handler
	 */
	public void getWrongRedoChapter(AsyncHttpResponseHandler handler) {
		Subject subject = getContext().getSession().getSubject();
		// The subject name is the only template argument for this request and the next two list
		// requests.
		String url = ApiUtils.formatUrl(getContext(),
				R.string.get_wrong_redo_chapter,subject.getSubname());

		Log.i(TAG, "request: " + url);
		get(url, handler);
	}

	/**
	 * 获取错题重做频次列表
	 * 
	 * @param handler
	 */
	public void getWrongRedoFreqList(AsyncHttpResponseHandler handler) {
		Subject subject = getContext().getSession().getSubject();
		String url = ApiUtils.formatUrl(getContext(),
				R.string.get_wrong_redo_freq_list,subject.getSubname());

		Log.i(TAG, "request: " + url);
		get(url, handler);
	}

	/**
	 * 获取结合艾宾浩斯曲线列表
	 * 
	 * @param handler
	 */
	public void getWrongRedoCurveList(AsyncHttpResponseHandler handler) {
		Subject subject = getContext().getSession().getSubject();
		String url = ApiUtils.formatUrl(getContext(),
				R.string.get_wrong_redo_curve_list, subject.getSubname());

		Log.i(TAG, "request: " + url);
		get(url, handler);
	}

	/**
	 * 获取章节错题习题
	 * 
	 * @param page
	 * @param kindId
	 * @param responseHandler
	 */
	public void getWrongRedoChapterTest(int page, String kindId,
			AsyncHttpResponseHandler responseHandler) {
		Subject subject = getContext().getSession().getSubject();
		// Subject name, page and kind id must appear in the template in this order; the curve and
		// frequency variants below use the same argument order.
		String url = ApiUtils.formatUrl(getContext(),
				R.string.get_wrong_redo_chapter_tests, subject.getSubname(),
				page, kindId);

		Log.i(TAG, "request: " + url);
		get(url, responseHandler);
	}

	/**
	 * 获取艾宾浩斯曲线错题习题
	 * 
	 * @param page
	 * @param kindId
	 * @param responseHandler
	 */
	public void getWrongRedoCurveTest(int page, String kindId,
			AsyncHttpResponseHandler responseHandler) {
		Subject subject = getContext().getSession().getSubject();

		String url = ApiUtils.formatUrl(getContext(),
				R.string.get_wrong_redo_curve_tests, subject.getSubname(),
				page, kindId);

		Log.i(TAG, "request: " + url);
		get(url, responseHandler);
	}

	/**
	 * 获取错题列表
	 * 
	 * @param page
	 * @param kindId
	 * @param responseHandler
	 */
	public void getWrongRedoFreqTest(int page, String kindId,
			AsyncHttpResponseHandler responseHandler) {
		Subject subject = getContext().getSession().getSubject();

		String url = ApiUtils.formatUrl(getContext(),
				R.string.get_wrong_redo_freq_tests, subject.getSubname(), page,
				kindId);

		Log.i(TAG, "request: " + url);
		get(url, responseHandler);
	}

	/**
	 * 删除已经正确完成的做过的错题
	 * 
	 * @param allTestId
	 * @param responseHandler
	 */
	public void getRemoveWrongRedoTest(String allTestId,
			AsyncHttpResponseHandler responseHandler) {
		Subject subject = getContext().getSession().getSubject();

		// The test id is placed in the URL as given; no encoding is applied here.
		String url = ApiUtils.formatUrl(getContext(),
				R.string.get_remove_wrong_redo_test, subject.getSubname(),
				allTestId);

		Log.i(TAG, "request: " + url);
		get(url, responseHandler);
	}

	/**
	 * 随机出题
	 * 
	 * @param count
	 *            每项题目的题目数
	 * @param responseHandler
	 */

	public void getRondomTest(int count, AsyncHttpResponseHandler responseHandler) {
		Subject subject = getContext().getSession().getSubject();

		String appeName = subject.getSubname();

		// The count is formatted straight into the URL after the subject name.
		String url = ApiUtils.formatUrl(getContext(), R.string.get_random_test,
				appeName, count);

		Log.i(TAG, "request: " + url);
		get(url, responseHandler);

	}

	/**
	 * 获取题型数目
	 * 
	 * @param types
	 * @param responseHandler
	 */
	public void getTopicTypes(String types, AsyncHttpResponseHandler responseHandler) {
		Subject subject = getContext().getSession().getSubject();

		String appeName = subject.getSubname();

		// The types string is passed into the template unchanged.
		String url = ApiUtils.formatUrl(getContext(), R.string.get_topic_types, appeName,
				types);

		Log.i(TAG, "request: " + url);
		get(url, responseHandler);
	}

	/**
	 * 获取虚拟考试考题
	 * 
	 * @param testNum
	 * @param dateTime
	 * @param responseHandler
	 */
	public void getVirtualExamPaper(List<Map<String, Object>> testNum,
			String dateTime, AsyncHttpResponseHandler responseHandler) {

		Subject subject = getContext().getSession().getSubject();

		// The endpoint template takes no arguments; the subject, date and per-type counts all
		// travel in the body.
		String url = ApiUtils.formatUrl(getContext(), R.string.post_virtual_exam);

		StringEntity entity = null;
		try {
			JSONObject json = new JSONObject();
			json.put("AppEName", subject.getSubname());
			// The caller's dateTime string is sent under the key Sbjs.
			json.put("Sbjs", dateTime);

			JSONArray array = new JSONArray();
			// Each map becomes one Key/Value pair, both turned into strings: {id=3, count=10}
			// gives {"Key":"3","Value":"10"}, and a missing entry gives the text "null".
			for (Map<String, Object> m : testNum) {

				JSONObject keyvalue = new JSONObject();
				keyvalue.put("Key", m.get("id") + "");
				
				keyvalue.put("Value", m.get("count") + "");
				array.put(keyvalue);
			}
			json.put("KeyWord", array);

			entity = new StringEntity(json.toString(), "UTF-8");
			Log.i(TAG, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		post(url, entity, "text/json", responseHandler);

	}

	/**
	 * 虚拟考试统一登陆用
	 * 
	 */
	public void getDoLoginVirtualExamPaper(
			AsyncHttpResponseHandler responseHandler) {

		Subject subject = getContext().getSession().getSubject();

		// Same endpoint as getVirtualExamPaper, but the body carries only AppEName, without Sbjs
		// or KeyWord.
		String url = ApiUtils.formatUrl(getContext(), R.string.post_virtual_exam);
		StringEntity entity = null;
		try {
			JSONObject json = new JSONObject();
			json.put("AppEName", subject.getSubname());

			// The body is printed to standard output here instead of through Log.
			System.out.println(json.toString());

			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "request: " + url);

		post(url, entity, "text/json", responseHandler);

	}

	/**
	 * 找题功能
	 * 
	 * @param subjectName
	 * @param quoteeId
	 * @param value
	 * @param pageIndex
	 * @param responseHandler
	 */
	public void getLookForQ(String subjectName, String quoteeId, String value,
			int pageIndex, AsyncHttpResponseHandler responseHandler) {

		// Unlike most methods here, the subject name comes from the caller, not from the session.
		String url = ApiUtils.formatUrl(getContext(), R.string.get_look_for_question);

		StringEntity entity = null;
		try {
			JSONObject json = new JSONObject();
			json.put("AppEName", subjectName);

			json.put("SbjIDs", quoteeId);
			json.put("Word", value);
			json.put("PageIndex", pageIndex);
			// The page size is fixed at 20, so PageIndex steps through results twenty at a time.
			json.put("PageSize", 20);

			System.out.println(json.toString());

			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "request: " + url);
		post(url, entity, "text/json", responseHandler);

	}

	/**
	 * 获得我的收藏列表
	 * 
	 * @param data
	 * @param responseHandler
	 */
	public void getMyCollectionList(
			String data,
			AsyncHttpResponseHandler responseHandler) {
		
		// The data string is inserted into the URL template as given.
		String url = ApiUtils.formatUrl(getContext(),
				R.string.get_my_collection, data);
		
		Log.i(TAG, "request: " + url);
		get(url, responseHandler);

	}
	
	/**
	 * 获得我的收藏内容
	 * 
	 * @param aId
	 * @param responseHandler
	 */
	public void getMyCollectionContent(
			String aId,
			AsyncHttpResponseHandler responseHandler) {
		
		String url = ApiUtils.formatUrl(getContext(),
				R.string.get_my_collection_content, aId);
		
		Log.i(TAG, "request: " + url);
		get(url, responseHandler);
		
	}
	
	/**
	 * 删除我的收藏
	 * 
	 * @param allTestId
	 * @param responseHandler
	 */
	public void getRemoveMyCollection(
			String allTestId,
			AsyncHttpResponseHandler responseHandler) {
		
		Subject subject = getContext().getSession().getSubject();
		
		// The template needs the subject name first and then the test id.
		String url = ApiUtils.formatUrl(getContext(),
				R.string.get_my_collection_detele, subject.getSubname(), allTestId);
		
		Log.i(TAG, "request: " + url);
		get(url, responseHandler);
		
	}
	
	/**
	 * CDKEY开通功能
	 * @param keyPass
	 * 			秘钥
	 * @param responseHandler
	 * 
	 */
	public void getActivation(String keyPass,AsyncHttpResponseHandler responseHandler){

		Subject subject = getContext().getSession().getSubject();

		// The key is placed in the URL after the subject name.
		String url = ApiUtils.formatUrl(getContext(), R.string.get_activation, subject.getSubname(), keyPass);
		
		Log.i(TAG, "request: " + url);
		get(url, responseHandler);
		
	}
	
	/**
	 * 获取商品信息列表
	 * 
	 * @param responseHandler
	 */
	public void getMoneyList(AsyncHttpResponseHandler responseHandler) {
		Subject subject = getContext().getSession().getSubject();

		String appeName = subject.getSubname();

		// Uses the session's subject; the overload below lets the caller name another subject.
		String url = ApiUtils.formatUrl(getContext(), R.string.get_money_list, appeName);
		
		Log.i(TAG, "request: " + url);
		get(url, responseHandler);
	}
	
	/**
	 * 获取商品信息列表
	 * 
	 * @param subjectName
	 * @param responseHandler
	 */
	public void getMoneyList(String subjectName,AsyncHttpResponseHandler responseHandler) {

		String appeName = subjectName;

		String url = ApiUtils.formatUrl(getContext(), R.string.get_money_list, appeName);
		
		Log.i(TAG, "request: " + url);
		get(url, responseHandler);
	}
	
	/**
	 * 支付获得订单号
	 * 
	 * @param data
	 * @param responseHandler
	 */
	public void getOrderFormNum(String data,	AsyncHttpResponseHandler responseHandler) {
		
		// The data string is sent verbatim as the body, so it must already be JSON text.
		StringEntity entity = null;
		try {
			entity = new StringEntity(data, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The URL is read straight from resources, with no template arguments.
		String url = getContext().getResources().getString(R.string.get_pay_num);

		Log.i(TAG, "request: " + url);
		post(url, entity, "text/json", responseHandler);
	}
	
	/**
	 * 检查开通是否成功
	 * 
	 * @param orderNum
	 * @param responseHandler
	 */
	public void judgeActivationSuccess(String orderNum, AsyncHttpResponseHandler responseHandler) {
		
		 // Resources.getString with an argument formats the resource string using the order
		 // number.
		 String url = getContext().getResources().getString(R.string.get_judge_activation_success, orderNum);
		 
		 Log.i(TAG, "request: " + url);
		 get(url, responseHandler);	
	}
	
	/**
	 * 获取激活码
	 * 
	 * @param webChatNum
	 * @param responseHandler
	 */
	public void getActivationNum(String webChatNum, AsyncHttpResponseHandler responseHandler) {
		
		 String url = getContext().getResources().getString(R.string.get_activation_code, webChatNum);
		 
		 Log.i(TAG, "request: " + url);
		 get(url, responseHandler);	
	}
	
	/**
	 * 检查有没有激活码
	 * 
	 * @param charge
	 * @param responseHandler
	 */
	public void judgeHaveActivationCode(String charge, AsyncHttpResponseHandler responseHandler) {
		
		  	// This request passes its values as query parameters instead of placing them in the
		  	// path.
		  	String url = getContext().getResources().getString(R.string.get_judge_activation_code);
		  	
		  	Subject subject=getContext().getSession().getSubject();
			RequestParams params=new RequestParams();
			params.put("clienttype", "1");
			// quoteename comes from the subject's extra field, not from its subname.
			params.put("quoteename", subject.getExtra());
			params.put("charge", charge);

			Log.i(TAG, "request: " + url);
			Log.i(TAG, "params: " + params.toString());
			get(url,params, responseHandler);
	}
	
	/**
	 * 检查激活码是否已被使用
	 * 
	 * @param code
	 * @param responseHandler
	 */
	public void cdKeyAlreadyUse(String code, AsyncHttpResponseHandler responseHandler) {
		
		 String url = getContext().getResources().getString(R.string.get_code_already_use, code);
		 
		 Log.i(TAG, "request: " + url);
		 get(url, responseHandler);	
	}

	/**
	 * 获得虚拟考试试卷信息
	 * @param aid
	 * @param responseHandler
	 */
	public void getExamPaperByAId(String aid,
			AsyncHttpResponseHandler responseHandler) {
		Subject subject = getContext().getSession().getSubject();
		
		String subname = subject.getSubname();
		
		// The template takes the subject name followed by the id string.
		String url = ApiUtils.formatUrl(getContext(), R.string.get_topics_by_ids,
				subname,aid);

		Log.i(TAG, "request: " + url);
		get(url, responseHandler);
	}

}
