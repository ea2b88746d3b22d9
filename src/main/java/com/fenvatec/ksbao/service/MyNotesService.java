/*
 * Sends note requests for the subject in the current session: adding, modifying, listing, fetching
 * and deleting notes, plus a paged list of everyone's notes. Each method takes the subject name
 * from the session as the subject key, builds the URL with ApiUtils.formatUrl from a string
 * resource, and hands the response to the caller's handler. The two write methods send a UTF-8
 * JSON body with content type text/json; the rest are GET requests.
 */
package com.fenvatec.ksbao.service;

import android.util.Log;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.util.ApiUtils;
import com.fenvatec.ksbao.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotesService extends AbstractHttpService {

	private static final long serialVersionUID = -5618200008106543811L;
	
	private static final String TAG = SubjectService.class.getName();
	
	public void getaddNotice(int allTestID ,String content,
			AsyncHttpResponseHandler handler){
		
		String subKey = getContext().getSession().getSubject().getSubname();
		// One formatted timestamp serves as both NoteTime and LastSynchroTime, giving a body like
		// {"LastSynchroTime":t,"UserNoteArr":[{"NoteTime":t,"UserNoteContent":c,"AllTestID":n}]}.
		String date = StringUtils.formatDate(Calendar.getInstance().getTime());
		String url = ApiUtils.formatUrl(getContext(), R.string.post_mynote, subKey);
		Log.i(TAG,"request url: "+url);
		
		StringEntity stre = null;
		try {
			JSONObject userNoteArrObject = new JSONObject();
			userNoteArrObject.put("NoteTime", date);
			userNoteArrObject.put("UserNoteContent", content);
			userNoteArrObject.put("AllTestID", allTestID);
			JSONObject object = new JSONObject();
			object.put("LastSynchroTime", date);
			JSONArray userNoteArr = new JSONArray();
			userNoteArr.put(userNoteArrObject);
			object.put("UserNoteArr", userNoteArr);
			stre = new StringEntity(object.toString(), "UTF-8");
			Log.i(TAG,object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post(url,stre, "text/json",handler);
		
	}
	
	public void getModifynote(int noteID ,String key ,String value,
			AsyncHttpResponseHandler handler){
		String subKey = getContext().getSession().getSubject().getSubname();
		String url = ApiUtils.formatUrl(getContext(), R.string.post_modifynote,subKey, noteID);
		Log.i(TAG,"request url: "+url);
		
		StringEntity stre = null;
		try {
			JSONObject object = new JSONObject();
			object.put("Key", key);
			object.put("Value", value);
			// The single key/value pair is wrapped in a JSON array, so key "k" and value "v" go
			// out as [{"Key":"k","Value":"v"}].
			stre = new StringEntity("[" + object.toString() + "]", "UTF-8");
			Log.i(TAG,object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		post(url, stre,"text/json" , handler);
		
	}
	
	public void getNoticeList(int pageCount ,AsyncHttpResponseHandler handler){
		
		String subKey = getContext().getSession().getSubject().getSubname();
		// The page count is appended as an extra path segment after the formatted URL rather than
		// passed to formatUrl.
		String url = ApiUtils.formatUrl(getContext(), R.string.get_user_note_list, subKey)+"/"+pageCount;
		Log.i(TAG,"request: "+url);
		get(url, handler);
		
	}
	public void getMyNote(int noteID ,AsyncHttpResponseHandler handler){
		
		String subKey = getContext().getSession().getSubject().getSubname();
		String url = ApiUtils.formatUrl(getContext(), R.string.get_user_note, subKey ,noteID);
		Log.i(TAG,"request: "+url);
		get(url, handler);
		
	}
	
	public void delNote(String noteID,AsyncHttpResponseHandler handler){
		String subKey = getContext().getSession().getSubject().getSubname();
		// noteID is passed before subKey here, the reverse of the order used in getMyNote.
		String url = ApiUtils.formatUrl(getContext(), R.string.get_note_detele, noteID , subKey);
		Log.i(TAG,"request: "+url);
		get(url, handler);
		
	}
	
	public void getEveryoneNotice(int pageIndex , int pageCount, AsyncHttpResponseHandler handler){
		
		String subKey = getContext().getSession().getSubject().getSubname();
		// pageIndex and pageCount follow the subject key in the formatUrl arguments.
		String url = ApiUtils.formatUrl(getContext(), R.string.get_mynote, subKey, pageIndex, pageCount);
		Log.i(TAG,"request: "+url);
		get(url, handler);
	}

}
