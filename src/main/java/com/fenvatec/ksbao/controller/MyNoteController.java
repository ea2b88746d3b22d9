/*
 * Fetches, links, edits and deletes the user's notes and note comments through MyNotesService,
 * then posts each outcome to the caller's Handler as a Message with a SUCCESS or error code. Each
 * request method parses the JSON "Body" of the response. Any entry whose UserNoteContent contains
 * "ReplyID" is a comment, and every other entry is a note. Comments are tied to their note, or to
 * an earlier comment, by a "ReplyID:<id>|" prefix in their text; noteCommentRelation resolves this
 * prefix and then strips it. init must run before any request method, because it fills the service
 * fields.
 */
package com.fenvatec.ksbao.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.Note;
import com.fenvatec.ksbao.bean.NoteComment;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.service.MyNotesService;
import com.fenvatec.ksbao.service.TestDBService;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记接口控制器
 * 
 */
public class MyNoteController extends Controller {

	private static final long serialVersionUID = -7679925513323788521L;
	private TestDBService  dbService;
	private MyNotesService myNotesService;

	
	@Override
	public void init(Context context) {
		super.init(context);
		// Both services come from the context's component registry, so the request methods would
		// hit null fields if called before init.
		myNotesService = getContext().getComponent(MyNotesService.class);
		dbService = getContext().getComponent(TestDBService.class);
	}
	
	/**
	 * Attaches to note every comment that replies to it, directly or through a chain of replies,
	 * and shows the current user as "我". Duplicates are skipped through contains, so they depend
	 * on how NoteComment defines equality.
	 */
	final void noteCommentRelation(Note note, List<NoteComment> commentData) {
		String uid = getContext().getSession().getUser().getId();
		// A uid of 0 is also treated as the current user's own entry.
		if(note.getUid() == 0 || uid.equals(note.getUid() + "")) {
			note.setUsername("我");
		}
		for (NoteComment comment : commentData) {
			// For note id 12, a comment "ReplyID:12|Nice" matches and its content becomes "Nice".
			if (isNoteComment(note.getId(), comment.getContent())) {
				if(comment.getUid() == 0 || uid.equals(comment.getUid() + "")) {
					comment.setUsername("我");
				}
				comment.setNote(note);
				comment.setContent(replaceReplyFlag(comment.getContent()));
				if(!note.getCommentList().contains(comment))
					note.getCommentList().add(comment);
			}
		}
		// An indexed loop re-reads size() on each pass, so comments appended inside the loop are
		// visited as well; this lets replies to replies attach in one call.
		for(int i=0;i<note.getCommentList().size();i++) {
			NoteComment nc = note.getCommentList().get(i);
			for (NoteComment comment : commentData) {
				if (isNoteComment(nc.getId(), comment.getContent())) {
					if(comment.getUid() == 0 || uid.equals(comment.getUid() + "")) {
						comment.setUsername("我");
					}
					comment.setNote(note);
					comment.setContent(replaceReplyFlag(comment.getContent()));
					// Records which commenter this comment answers, using the parent's
					// already-resolved username.
					comment.setReply(nc.getUsername());
					if(!note.getCommentList().contains(comment))
						note.getCommentList().add(comment);
				}
			}
		}
	}
	/**
	 * Runs the comment linking once per note against the same shared comment list.
	 */
	final void noteRelation(List<Note> noteData, List<NoteComment> commentData) {
		for(Note n : noteData) {
			noteCommentRelation(n,commentData);
		}
	}
	/**
	 *专门获取笔记列表方法
	 * @param pageindex
	 * @param handler
	 */
	public void getNoteList(int pageindex, final Handler handler){
		// The page index is passed to the service unchanged; the callback builds Note objects with
		// topics that carry only the AllTestID.
		myNotesService.getNoticeList(pageindex, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String response) {
				Message msg = makeMsg(response);
				// Only a response that makeMsg did not already mark as ERROR_STRING is parsed;
				// otherwise that message is forwarded as is.
				if(msg.what != ERROR_STRING) {
					try {
						JSONObject json = new JSONObject(response);
						// A null Body is an error, and the server's own Message text is passed on;
						// the early return avoids a second sendMessage below.
						if(json.isNull("Body")) {
							msg.what = ERROR_STRING;
							msg.obj = json.getString("Message");
							handler.sendMessage(msg);
							return;
						}
						JSONArray bodyArray = json.getJSONArray("Body");
						List<Note> listNote = new ArrayList<Note>();
						List<NoteComment> listNoteComment = new ArrayList<NoteComment>();
						for (int i = 0; i < bodyArray.length(); i++) {
							JSONObject obj = bodyArray.getJSONObject(i);
							String content = obj.getString("UserNoteContent");
							// Reply entries are kept separate here and attached to their notes
							// only after the whole array is read, so a reply that comes before its
							// note still links.
							if (!content.contains("ReplyID")) {
								int aid = obj.getInt("AllTestID");
								
								Topic topic = new Topic();
								topic.setAid(aid);
								
								Note note = new Note();
								note.setId(obj.getInt("ID"));
								note.setUid(obj.getInt("UID"));
								note.setAid(obj.getInt("AllTestID"));
								
								note.setUsername(obj.getString("UserName"));
								note.setTime(obj.getString("NoteTime"));
								note.setFrom(obj.getString("Caption"));
								note.setContent(content);
								note.setTopic(topic);
								note.setLoaded(true);
								listNote.add(note);
								
							} else { //处理笔记评论
								NoteComment nc = new NoteComment();
								nc.setId(obj.getInt("ID"));
								nc.setUid(obj.getInt("UID"));
								nc.setUsername(obj.getString("UserName"));
								nc.setContent(content);
								nc.setTime(obj.getString("NoteTime"));
								listNoteComment.add(nc);
							}
						}
						noteRelation(listNote,listNoteComment); //笔记和评论存在一对多的关系
						msg.what = SUCCESS;
						msg.obj = listNote;
					} catch (JSONException e) {
						msg = makeErrorMessage(AppException.json(e));
					} catch(Exception e) {
						msg = makeErrorMessage(AppException.run(e));
					}
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.sendMessage(makeErrorMessage(AppException.network(error)));;
			}
			
			
		});
	
	}
	/**
	 * 获取该题目下的我的笔记评论
	 * @param note
	 * @param handler
	 */
	public void getMyNoteComment(final Note note,final Handler handler){
		// The request is keyed by the note's topic aid, so note.getTopic() must be non-null; only
		// reply entries from the result are linked onto the given note.
		myNotesService.getMyNote(note.getTopic().getAid(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String response) {
				Message msg = makeMsg(response);
				if(msg.what != ERROR_STRING) {
					try {
						JSONObject json = new JSONObject(response);
						// Here a null Body means the note has no comments, and a fixed user-facing
						// text is reported as ERROR_STRING.
						if(json.isNull("Body")) {
							msg.what = ERROR_STRING;
							msg.obj = "您还没有笔记评论";
							handler.sendMessage(msg);
							return;
						}
						List<NoteComment> noteContents = new ArrayList<NoteComment>();
						JSONArray arr = json.getJSONArray("Body");
						for(int i =0; i< arr.length(); i++){
							JSONObject jsonObj = arr.getJSONObject(i);
							
							String content = jsonObj.getString("UserNoteContent");
							if(content.contains("ReplyID")){
								NoteComment noteComment = new NoteComment();
								noteComment.setId(jsonObj.getInt("ID"));
								noteComment.setUid(jsonObj.getInt("UID"));
								noteComment.setUsername(jsonObj.getString("UserName"));
								noteComment.setContent(jsonObj.getString("UserNoteContent"));
								noteComment.setTime(jsonObj.getString("NoteTime"));
								noteContents.add(noteComment);
							}
						}
						noteCommentRelation(note, noteContents);
						// The same Note instance the caller passed in is updated in place and
						// returned as msg.obj.
						note.setLoaded(true);
						msg.what = SUCCESS;
						msg.obj = note;
					} catch (JSONException e) {
						msg = makeErrorMessage(AppException.json(e));
					} 
				} 
				handler.sendMessage(msg);
			}
			@Override
			public void onFailure(Throwable error) {
				handler.sendMessage(makeErrorMessage(AppException.network(error)));
			}
			
		});
		
		
	}
	
	/**
	 * 获取该题目下的我的笔记
	 * @param topic
	 * @param handler
	 */
	public void getMyNote(final Topic topic,final Handler handler){
		// Finds the user's own note for this topic and posts it as msg.obj, or null when there is
		// none.
		myNotesService.getMyNote(topic.getAid(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode,String response) {
				Message msg = makeMsg(response);
				if(msg.what != ERROR_STRING) {
					try {
						JSONObject json = new JSONObject(response);
						if(json.isNull("Body")) {
							// An empty Body is a normal "no note yet" case, reported as SUCCESS
							// with a null obj, unlike the list methods.
							msg.what = SUCCESS;
							msg.obj = null;
							handler.sendMessage(msg);
							return;
						}
						
						Note note = null;
						
						JSONArray arr = json.getJSONArray("Body");
						String content = null;
						for(int i =0; i< arr.length(); i++){
							JSONObject jsonObj = arr.getJSONObject(i);
							
							 content = jsonObj.getString("UserNoteContent");
							if(!content.contains("ReplyID")){
								// If several non-reply entries match the topic's aid, each
								// overwrites the last, so the final one in the array is returned.
								if(topic.getAid() == jsonObj.getInt("AllTestID")) {
									 note = new Note();
									 note.setId(jsonObj.getInt("ID"));
									 note.setContent(content);
									 note.setTime(jsonObj.getString("NoteTime"));
									 note.setTopic(topic);
								}
							}
						}
						msg.what = SUCCESS;
						msg.obj = note;
					} catch (JSONException e) {
						msg = makeErrorMessage(AppException.json(e));
					}
				} else {
					// A NOT_RESPONSE result is also turned into SUCCESS with no note, so callers
					// see it the same as an empty Body.
					if(msg.arg1 == NOT_RESPONSE) {
						msg.what = SUCCESS;
						msg.obj = null;
					}
				}
				handler.sendMessage(msg);
				
			}
			@Override
			public void onFailure(Throwable error) {
				handler.sendMessage(makeErrorMessage(AppException.network(error)));
				
			}
			
		});
				
	}
	
	/**
	 * 删除笔记
	 * @param id
	 * @param handler
	 */
	public void delNote(String id,final Handler handler){
		myNotesService.delNote(id, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String response) {
				Message msg = makeMsg(response);
				if(msg.what != ERROR_STRING) {
					try {
						JSONObject json = new JSONObject(response);
						// The Body is read through toString, so both the JSON boolean true and the
						// string "true" count as success.
						String dt = json.get("Body").toString();
						// what is SUCCESS even when deletion fails; callers must read the text in
						// obj to tell the two outcomes apart.
						msg.what = SUCCESS;
						if(dt.equals("true")){
							msg.obj = "删除成功";
						}else{
							msg.obj = "删除失败";
						}
							
					} catch (JSONException e) {
						
						// The JSON error is sent here and the method returns, because the shared
						// sendMessage below would otherwise send a second message.
						handler.sendMessage(makeErrorMessage(AppException.json(e)));
						return;
					}
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable error) {
				handler.sendMessage(makeErrorMessage(AppException.network(error)));
			}
			
		});
	}
	
	/**
	 * 分页获取全站笔记
	 * @param aid
	 * @param pageIndex
	 * @param handler
	 */
	public void getEveryoneNote(int aid, int pageIndex,final Handler handler){
			// Same parsing as getNoteList, except that these notes get no aid or topic.
			myNotesService.getEveryoneNotice(aid, pageIndex, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String response) {
				Message msg =makeMsg(response);
				if(msg.what != ERROR_STRING) {
					try {
						JSONObject json = new JSONObject(response);
						if(json.isNull("Body")) {
							msg.what = ERROR_STRING;
							msg.obj = json.getString("Message");
							handler.sendMessage(msg);
							return;
						}
						JSONArray bodyArray = json.getJSONArray("Body");
						List<Note> listNote = new ArrayList<Note>();
						List<NoteComment> listNoteComment = new ArrayList<NoteComment>();
						for (int i = 0; i < bodyArray.length(); i++) {
							JSONObject obj = bodyArray.getJSONObject(i);
							String content = obj.getString("UserNoteContent");
							if (!content.contains("ReplyID")) {
								// The value is discarded, but a missing or non-numeric AllTestID
								// still throws and fails the whole page as a JSON error.
								obj.getInt("AllTestID");
								
								Note note = new Note();
								note.setId(obj.getInt("ID"));
								note.setUid(obj.getInt("UID"));

								note.setUsername(obj.getString("UserName"));
								note.setTime(obj.getString("NoteTime"));
								note.setFrom(obj.getString("Caption"));
								note.setContent(content);
								note.setLoaded(true);
								listNote.add(note);
								
							} else { //处理笔记评论
								NoteComment nc = new NoteComment();
								nc.setId(obj.getInt("ID"));
								nc.setUid(obj.getInt("UID"));
								nc.setUsername(obj.getString("UserName"));
								nc.setContent(content);
								nc.setTime(obj.getString("NoteTime"));
								listNoteComment.add(nc);
							}
						}
						noteRelation(listNote,listNoteComment); //笔记和评论存在一对多的关系
						msg.what = SUCCESS;
						msg.obj = listNote;
					} catch (JSONException e) {
						msg = makeErrorMessage(AppException.json(e));
					} catch(Exception e) {
						msg = makeErrorMessage(AppException.run(e));
					}
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable error) {
				handler.sendMessage(makeErrorMessage(AppException.network(error)));
			}
			
		});
		
	}
	
	/**
	 * 修改笔记
	 * @param nid
	 * @param content
	 * @param last
	 * @param handler
	 */
	public void modifyNote(int nid,String content,String last,final Handler handler){
		// msg.obj always carries the raw Body string. When Body is "true" in any case and Message
		// is numeric, that number is also put in msg.arg1; for example, Body "true" with Message
		// "57" gives arg1 57.
		myNotesService.getModifynote(nid, content, last, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String response) {
				Message msg = makeMsg(response);
				if(msg.what != ERROR_STRING) {
					try {
						JSONObject json = new JSONObject(response);
						
						String dt = json.get("Body").toString();
						if(dt != null && !dt.equals("") && dt.equalsIgnoreCase("true")) {
							String str = json.get("Message").toString();
							if(str != null && !str.equals("") && StringUtils.isNum(str)) {
								msg.arg1 = Integer.parseInt(str);
							}
						}
						
						msg.what = SUCCESS;
						msg.obj = dt;
					} catch (JSONException e) {
						handler.sendMessage(makeErrorMessage(AppException.json(e)));
						return;
					}
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable error) {
				handler.sendMessage(makeErrorMessage(AppException.network(error)));
			}
			
		});
		
	}
	
	
	/**
	 * 添加新的笔记
	 * @param aid
	 * @param content
	 * @param handler
	 */
	public void addNote(int aid,String content,final Handler handler){
		
		// On success, msg.obj holds the Body as a string, and the caller reads it to learn the
		// outcome.
		myNotesService.getaddNotice(aid, content, new AsyncHttpResponseHandler() {
			/**
			 * 当http请求成功时调用该方法
			 * */
			@Override
			public void onSuccess(int statusCode, String response) {
				Message msg = makeMsg(response);
				if(msg.what != ERROR_STRING) {
					try {
						JSONObject json = new JSONObject(response);
						
						String dt = json.get("Body").toString();
						msg.what = SUCCESS;
						msg.obj = dt;
					} catch (JSONException e) {
						handler.sendMessage(makeErrorMessage(AppException.json(e)));
						return;
					}
				}
				handler.sendMessage(msg);
			}
			/**
			 * 当http请求失败时调用该方法
			 * */
			@Override
			public void onFailure(Throwable error) {
				handler.sendMessage(makeErrorMessage(AppException.network(error)));
				
			}
			
		});
	}


	/**
	 * Removes only the "ReplyID:" label and keeps the id, so "ReplyID:5|hi" becomes "5|hi"; text
	 * without both markers is returned unchanged.
	 */
	public static String removeReplyId(String str) {
		if(str.indexOf("ReplyID:") != -1 && str.indexOf("|") != -1) {
			str = str.replace("ReplyID:", "");
		}
		return str;
	}
	
	public boolean isNoteComment(int noteId,String content){
		// The trailing "|" anchors the id, so for id 12 the content "ReplyID:112|x" does not
		// match.
		String replyFlag = ("ReplyID:"+noteId+"|").trim();
		if(content.contains(replyFlag)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Keeps everything after the first "|", so "ReplyID:5|a|b" becomes "a|b"; content without "|"
	 * is returned whole.
	 */
	public String replaceReplyFlag(String content) {
		int index = content.indexOf("|");
		if(index != -1) {
			content = content.substring(index+1);
		}
		return content;
	}
}
