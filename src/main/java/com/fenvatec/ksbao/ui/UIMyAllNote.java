/*
 * Shows the logged-in user's notes in a pull-to-refresh list under a name and face header, and
 * lets the user edit, delete and reply to notes. Each page of notes is fetched through the note
 * controller. The topic aids of the notes are then joined and passed to the exam controller, whose
 * reply either builds the adapter around one shared ExamPaper or refreshes the existing adapter.
 * Paging state (currentPage, noteid) is shared between the first load and the pull-to-refresh
 * handler. The tapped Note or NoteComment travels through view tags to the popup and reply
 * handlers, and results come back on Handlers keyed by msg.what: 1 on success, -2 with a message
 * text, -4 with an AppException.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.Note;
import com.fenvatec.ksbao.bean.NoteComment;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.common.DeviceHelper;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.controller.ImageController;
import com.fenvatec.ksbao.controller.MyNoteController;
import com.fenvatec.ksbao.ui.adapter.MyAllNoteAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.widget.pull.PullToRefreshBase;
import com.fenvatec.ksbao.ui.widget.pull.PullToRefreshScrollView;
import com.fenvatec.ksbao.util.StringUtils;

import java.io.File;
import java.util.List;

public class UIMyAllNote extends BaseActivity {
	//note
	ListView lvNote;
	/**
	 * Stays null until the first page and its exam paper have loaded; the pull-to-refresh handler
	 * checks this to decide whether to retry page one.
	 */
	MyAllNoteAdapter noteAdapter;
	MyNoteController noteController;
	ImageController imageController;
	ExamController examController;
	/**
	 * Passed into every list-level getExamPaperByAId call; on the first load it is replaced by the
	 * returned paper, which the adapter then holds.
	 */
	ExamPaper examPaperAlltest;
	/**
	 * Last page successfully loaded, starting at 1; pull-to-refresh requests currentPage+1 and
	 * increments only when that page is actually appended.
	 */
	int currentPage=1;
	/**
	 * Id, as a string, of the last note of the most recently added page; a new page ending with
	 * the same id is treated as the end of the data.
	 */
	String noteid="";
	//user view
	ImageView ivFace;
	private TextView tvName;
	private View view;
	//note pop control
	PopupWindow popupWindow;
	/**
	 * Its tag holds the Note or NoteComment set by showPopWin or showReplyFrame, and its click
	 * handler dispatches on that type.
	 */
	private Button btnReply;
	private EditText edReplyContent;
	View replyFrame;
	PullToRefreshScrollView pull;
	private ScrollView svNote;
	/**
	 * Shared by initData and toExamPaper; dismissWaitDialog closes whichever dialog was assigned
	 * last.
	 */
	ProgressDialog waitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_my_all_note);
		
		// The controllers are fetched before initUI and initData because both of them use them.
		imageController=getContext().getComponent(ImageController.class);
		noteController=getContext().getComponent(MyNoteController.class);
		examController=getContext().getComponent(ExamController.class);
		
		initUI();
		if(getContext().getSession().isLogin()) //判断是否已经登录 若登录则显示笔记信息 且加载
		{
			initData();			
		}		
		else
		{			
			findViewById(R.id.error_logo).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Paging resets to the first page, so initData builds a fresh adapter rather than
		// appending to the old one.
		currentPage=1;
		//重新加再取一次最新的数据
		initData();
	}

	private void initUI() {
		pull=((PullToRefreshScrollView)findViewById(R.id.sv_note));
		view=LayoutInflater.from(this).inflate(R.layout.pull_my_all_note, null);
		svNote=pull.getRefreshableView();
		tvName=((TextView)view.findViewById(R.id.tv_userName));
		ivFace=((ImageView)view.findViewById(R.id.iv_userFace));
		lvNote=((ListView)view.findViewById(R.id.lv_note));
		
		replyFrame = findViewById(R.id.ll_replyFrame);
		edReplyContent = (EditText) findViewById(R.id.et_replyContent);
		btnReply = (Button) findViewById(R.id.btn_reply);
		btnReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() instanceof Note) {
					Note note = (Note) v.getTag();
					// When replying to a note, the parent id is the note's own id; when replying
					// to a comment, it is the comment's id, while the note and aid come from the
					// comment's parent note.
					replyNote(note,note.getId(),note.getTopic().getAid());
				} else if(v.getTag() instanceof NoteComment){
					NoteComment comment = (NoteComment) v.getTag();
					replyNote(comment.getNote(),comment.getId(),comment.getNote().getTopic().getAid());
				}
			}
		});
		
		svNote.addView(view);
		svNote.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the scroll area hides the reply frame; returning false lets
				// scrolling continue normally.
				replyFrame.setVisibility(View.GONE);
				return false;
			}
		});
		
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// If the first page never loaded, a pull retries page one through initData instead
				// of asking for the next page, which would need a non-null adapter.
				if (noteAdapter == null && getContext().getSession().isLogin()) {// 第一页没有加载成功：重新加载第一页
					pull.onRefreshComplete();
					initData();
					return;
				}
				noteController.getNoteList(currentPage+1,new Handler(){
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							@SuppressWarnings("unchecked")
							List<Note> list=(List<Note>)msg.obj;
							if(!list.isEmpty()){
								String noteids=list.get(list.size()-1).getId()+"";
							    // If the new page ends with the same id as the last page, the data
							    // counts as exhausted. For example, if page 2 ended with 57 and
							    // page 3 also ends with 57, nothing is appended and currentPage
							    // stays at 2.
							    if(noteid.equals(list.get(list.size()-1).getId()+""))
							    {
							    	UIHelper.toastMessage(getContext(), "没有数据了");
							    }
							    else
							    {
							    	(noteAdapter.getList()).addAll(list);
							    	// The ids of the whole list, not just the new page, are sent
							    	// again with isUpdate true, so the handler only notifies the
							    	// existing adapter.
							    	getExamPaperByIds(getIdsByNoteList(noteAdapter.getList()),noteAdapter.getList(),true);
							    	noteid=noteids;
							    	currentPage++;
							    }
							}
						} else if (msg.what == -2) {
							UIHelper.toastMessage(getContext(), msg.obj.toString());
						}
						// The refresh indicator is completed for every result, including an empty
						// page.
						pull.onRefreshComplete();
					};
				});
			}

		});
	}
	
	private void initData() {
		User user= getContext().getSession().getUser();
		tvName.setText(user.getNickName());
		
		examPaperAlltest = new ExamPaper();
		loadUserFace();
		
        waitDialog = UIHelper.showWaitDialog(this, null);
			noteController.getNoteList(currentPage,new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						@SuppressWarnings("unchecked")
						List<Note> list=(List<Note>)msg.obj;
						if(list.isEmpty())
						{
							findViewById(R.id.error_logo).setVisibility(View.VISIBLE);
							dismissWaitDialog();
						}else{
							// The wait dialog is dismissed later by the getExamPaperByIds handler;
							// storing noteid lets the first pull detect a repeated page.
							getExamPaperByIds(getIdsByNoteList(list),list,false);
					    	noteid=list.get(list.size()-1).getId()+"";
						}
						break;
					case -2:
						findViewById(R.id.error_logo).setVisibility(View.VISIBLE);
						dismissWaitDialog();
						break;
					case -4:
						((AppException)msg.obj).makeToast(getContext());
						dismissWaitDialog();
						break;
						
					default :
						break;
				}
				} 
				
			});
			
	}
	
	final void dismissWaitDialog(){
    	if (this.waitDialog != null) {
			this.waitDialog.dismiss();
		}	
    }
	
	/**
	 * Joins each note's topic aid followed by a comma and trims the trailing comma. For example,
	 * aids 3, 8, 8 give "3,8,8", with duplicates kept. A null list returns "".
	 */
	final String getIdsByNoteList(List<Note> list){
		String ids="";
		
		if(list!=null)
		{
			for(int i=0;i<list.size();i++)
			{
				ids=ids+list.get(i).getTopic().getAid()+",";
			}
			ids=StringUtils.trimLastChar(ids);
		}
		return ids;
	}
	
	/**
	 * With isUpdate false, the returned paper is adopted and a new adapter is built on noteList;
	 * with isUpdate true, the adapter already holds the list and is only notified. The wait dialog
	 * is dismissed after any message.
	 */
	final void getExamPaperByIds(String ids,final List<Note> noteList,final boolean isUpdate) {
		
		
		examController.getExamPaperByAId(examPaperAlltest,ids,new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if(!isUpdate)
					{
						examPaperAlltest=(ExamPaper)msg.obj;
						noteAdapter=new MyAllNoteAdapter(UIMyAllNote.this,noteList,examPaperAlltest);
						lvNote.setAdapter(noteAdapter);						
					}
					else
					{
						noteAdapter.notifyDataSetChanged();
					}
					findViewById(R.id.error_logo).setVisibility(View.GONE);
					break;
				case -4:
					
					((AppException)msg.obj).makeToast(getContext());
					break;
				case -2:
					UIHelper.toastMessage(getContext(), msg.obj.toString());
					break;
				default :
					break;
				
				}
				dismissWaitDialog();
				
			}
		});
	}
	
    //用户头像
    private void loadUserFace(){
		// The face is looked up by the "username" property. Code 1 loads the returned file as a
		// drawable, -4 falls back to the default head image, and any other code shows msg.obj as
		// text.
		imageController.getUserFace(getContext().getProperty("username"), new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what ==1){
					File file=(File)msg.obj;
					Drawable faceDrawable=Drawable.createFromPath(file.getAbsolutePath());
					ivFace.setImageDrawable(faceDrawable);
				}else if(msg.what == -4){
					ivFace.setImageResource(R.drawable.personal_head);
				}else{
					UIHelper.toastMessage(getContext(), (String)msg.obj);
				}
			}
		});
    	
	}
    
	//显示popwin 
	public void showPopWin(View v){
			//加载popWindow对应的布局xml文件
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The anchor view's tag must be a Note, because clickListener casts it to one. It is
			// also copied onto btnReply, so a later reply targets the same note.
			View popView = inflater.inflate(R.layout.pop_my_all_note, null);
			
			//初始popWindow的按钮
			btnReply.setTag(v.getTag());
			Button btnEdit = (Button) popView.findViewById(R.id.btn_myAllNoteEdit);
			btnEdit.setTag(v.getTag());
			btnEdit.setOnClickListener(clickListener);
			Button btnDel = (Button) popView.findViewById(R.id.btn_myAllNoteDel);
			btnDel.setTag(v.getTag());
			btnDel.setOnClickListener(clickListener);
			
			//设置popwindow
			popupWindow = new PopupWindow(popView, DeviceHelper.dip2px(this, 180), DeviceHelper.dip2px(this, 35), true);
			popupWindow.setSplitTouchEnabled(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// The x offset puts the popup's right edge 3 px past the anchor's left edge, and the y
			// offset lifts the popup from below the anchor to 4 px above its top, level with its
			// row.
			popupWindow.showAsDropDown(v, -popupWindow.getWidth()+3, -v.getHeight()-4);	   //相对于linearlayout的位置 v.getHeight()为linerlayout的高度
	}
	
	//回复按钮显示对话框
	public void showReplyFrame(View v){
		btnReply.setTag(v.getTag());
		replyFrame.setVisibility(View.VISIBLE);
		edReplyContent.requestFocus();
	}
	
	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			 switch (v.getId()) {
	            case R.id.btn_myAllNoteEdit:
	            	//修改笔记
	            	Note note = (Note)v.getTag();  
	            	// The activity's own intent is reused, so any extras it already carries go to
	            	// UIDialogNotes along with the content, aid and note id added here.
	            	Intent intent = UIMyAllNote.this.getIntent();
	            	intent.setClass(UIMyAllNote.this, UIDialogNotes.class);
	            	intent.putExtra("content",note.getContent());
	            	intent.putExtra("topic",note.getTopic().getAid()); //获取topic,而不是获取examPaper
	            	intent.putExtra("noteID",note.getId() + "");
	            	startActivity(intent);
	                break;
	            case R.id.btn_myAllNoteDel:
	            	//删除笔记
	            	deleteNote(((Note)v.getTag()).getId());
	                break;    
	            default:
	                break;
	            } 
			 
			 //popwindow 全响应 得手动关闭
			 if(popupWindow != null)
				 popupWindow.dismiss();
		}
    };
	
	/**
	 * Requires the adapter to exist, which means the first page must have loaded.
	 */
	public void updateNote(int position,int id,String content)
	{
		noteAdapter.updateNote(position, id, content);
	}
	
	final void replyNote(final Note note,int parentId,final int aid){
		//回复
		String content = edReplyContent.getText().toString();
		if(!StringUtils.isEmpty(content)){
			// The reply is sent through modifyNote as text in the form
			// "ReplyID:<parentId>|<content>"; for example, parent 42 and "ok" give
			// "ReplyID:42|ok".
			String replyText = "ReplyID:"+parentId+"|"+content;
			noteController.modifyNote(aid, "0", replyText, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what)
					{
					case 1:
						//修改回复,重新取那个topic的note并加载到adapter里
						UIHelper.toastMessage(getContext(), "回复成功");
						// After a successful reply, the note's comments are fetched again, and the
						// list is redrawn only if the returned Note has comments.
						noteController.getMyNoteComment(note, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								if(msg.obj instanceof Note){
									Note note1 = (Note) msg.obj;
									if(!note1.getCommentList().isEmpty()){
										noteAdapter.notifyDataSetChanged();
									}
								}
							}
						});
						// The note is marked loaded as soon as the comment request starts, without
						// waiting for its reply.
						note.setLoaded(true);
						break;
					case -4:
						((AppException)msg.obj).makeToast(getContext());
						break;
					case -2:
						UIHelper.toastMessage(getContext(),msg.obj.toString());
						break;
					}
				}
			});
			// The input is cleared and the frame hidden right after sending, without waiting for
			// the result; empty input leaves the frame open.
			edReplyContent.setText("");
			replyFrame.setVisibility(View.GONE);
		}else {
			UIHelper.toastMessage(getContext(), "您输入的内容不能为空");
		}
		
		//收键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs after both branches, toggling the soft keyboard whenever the input method manager
        // reports it is active.
        if (imm.isActive()) {
	            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}
	
	public void deleteNote(final int noteId){
		AlertDialog.Builder builder = new AlertDialog.Builder(UIMyAllNote.this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.alert_title);
		builder.setMessage("您是否确定删除该笔记吗？"); 
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				noteController.delNote(noteId+"", new Handler(){
					
					public void handleMessage(Message msg) {
						switch (msg.what) 
						{
					    case 1:
					    	UIHelper.toastMessage(getContext(), msg.obj.toString());
					    	// Even a code of 1 can carry the failure text, so the note is removed
					    	// only when the message differs from it; removing the last note shows
					    	// the error logo.
					    	if(!msg.obj.toString().equals("删除失败"))
					    	{
					    		noteAdapter.remove(noteId);
					    		noteAdapter.notifyDataSetChanged();
					    		if(noteAdapter.getCount()>0)
					    		{
					    			findViewById(R.id.error_logo).setVisibility(View.GONE);
					    		}
					    		else
					    		{
					    			findViewById(R.id.error_logo).setVisibility(View.VISIBLE);
					    		}
					    		
					    	}
							break;
						case -2:
							UIHelper.toastMessage(getContext(), msg.obj.toString());
							break;
						case -4:
							((AppException)msg.obj).makeToast(getContext());
							break;
						}
					};
				});
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
			}
		});
		builder.show();
	}
	
	public void toExamPaper(final Topic topic){
		waitDialog=UIHelper.showWaitDialog(this, null);
		
		// Builds a throwaway paper in Exercise mode with test kind 12 and id -1; the controller
		// fills it for the single topic aid before it is passed to UITestPager.
		final ExamPaper paper = new ExamPaper();
		paper.setMode(ExamMode.Exercise);
		paper.setTestKind(12);
		paper.setId(-1);
		
		examController.getExamPaperByAId(paper,topic.getAid()+"",new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1)
				{
					Intent intent=new Intent();
					intent.putExtra("title", "我的笔记");
					intent.putExtra("examPaper", paper);
					intent.putExtra("noPrompt", true);
					intent.setClass(UIMyAllNote.this,UITestPager.class);
					startActivity(intent);
				}					
				else if(msg.what==-4)
				{

					((AppException)msg.obj).makeToast(getContext());
				}
				else if(msg.what==-2)
				{
					
					UIHelper.toastMessage(getContext(), msg.obj.toString());
				}
				
				// The wait dialog is dismissed for every result code, including unhandled ones.
				if(waitDialog != null){
					waitDialog.dismiss();
				}
				
			}
		});
	};
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
            // Only the first, non-repeated back press acts: it closes the reply frame if it is
            // open, otherwise it finishes the activity. Returning true consumes every key event,
            // including other keys.
            if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)  
            {   
                if(replyFrame.getVisibility()==View.VISIBLE){
                	replyFrame.setVisibility(View.GONE);
                }else{
                	finish();
                }
            }  
            return true;  
    }
	
}
