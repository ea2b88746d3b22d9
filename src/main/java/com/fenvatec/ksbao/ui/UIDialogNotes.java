/*
 * Lets the user edit one note in a dialog-style screen whose text starts from the content extra.
 * Confirm sends the trimmed text, the noteID extra and the topic extra (0 if absent) to
 * MyNoteController.modifyNote. The reply comes back to handleMessage through IncomingHandler. On
 * success, the change is pushed into UIMyAllNote and UIMyNotes when they are open, and the screen
 * closes.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.MyNoteController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;
import com.fenvatec.ksbao.util.StringUtils;

/**
 * 修改笔记的对话框
 */
public class UIDialogNotes extends BaseActivity {
	private EditText etContent;
	private String noteID;
	private String content;
	private ProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.customTitleSupported = false;
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_dialog_notes);

		noteID = getIntent().getStringExtra("noteID");
		etContent = (EditText) findViewById(R.id.dialogNotes_etContent);
		etContent.setText(getIntent().getStringExtra("content"));
		findViewById(R.id.dialogNotes_btnSure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in a field so that handleMessage applies the text that was sent, not any
				// edits made afterwards.
				content = etContent.getText().toString().trim();
				// Empty or whitespace-only text stops here and no request is sent.
				if (StringUtils.isEmpty(content)) {
					UIHelper.toastMessage(getContext(), "笔记内容不能为空");
					return;
				}
				waitDialog = UIHelper.shoWmodificationDialog(UIDialogNotes.this, null);
				MyNoteController controller = getContext().getComponent(MyNoteController.class);
				controller.modifyNote(getIntent().getIntExtra("topic", 0), noteID, content,
						new IncomingHandler(UIDialogNotes.this));
			}
		});
		findViewById(R.id.dialogNotes_btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void handleMessage(Message msg) {
		// The wait dialog is dismissed for every reply, before the code is checked.
		UIHelper.dismissWaitDialog(waitDialog);
		switch (msg.what) {
		case 1:
			// 服务器返回修改后笔记的新ID
			int oldId = Integer.parseInt(noteID);
			int newId = msg.arg1 != 0 ? msg.arg1 : oldId;
			UIMyAllNote allNote = (UIMyAllNote) AppManager.getAppManager().getActivity(UIMyAllNote.class);
			if (allNote != null) {
				allNote.updateNote(oldId, newId, content);
			}
			UIMyNotes myNotes = (UIMyNotes) AppManager.getAppManager().getActivity(UIMyNotes.class);
			if (myNotes != null) {
				myNotes.updateNote(content);
			}
			UIHelper.toastMessage(getContext(), "修改成功");
			finish();
			break;
		case -2:
			// -2 carries a text message in obj.
			UIHelper.toastMessage(getContext(), msg.obj.toString());
			break;
		case -4:
			((AppException) msg.obj).makeToast(getContext());
			break;
		}
	}
}
