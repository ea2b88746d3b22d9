/*
 * Screen that lists the user's collected questions grouped by subject and opens one subject's
 * questions on tap. onCreate sets the title and checks the SD card. Only if that check passes does
 * it create the wait dialog and call init, which binds the views and asks ExamController for the
 * list. Results come back as messages to handleMessage, which fills the list or shows an error,
 * then closes the dialog. callbackRefresh repeats the request and so needs the dialog from
 * onCreate.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

import java.util.List;
import java.util.Map;

/**
 * 我的收藏界面
 */
public class UIMyCollection extends BaseActivity {
	/**
	 * Sent as the redoKind extra with every subject opened from this list.
	 */
	public final static int MY_COLLECTION = 33;
	private ProgressDialog waitDialog;
	private ListView myCollectionList = null;
	private Handler handler = new IncomingHandler(this);
	private ExamController controller;
	private ImageView imageErrorLogo;
	private TextView tvPrompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_my_collection);
		controller = getContext().getComponent(ExamController.class);
		changeTitle();
		if (UIHelper.checkSDCardWithDailog(UIMyCollection.this)) {
			waitDialog = UIHelper.showWaitDialog(this, null);
			init();
		}
	}

	/**
	 * 处理处理后返回信息 message
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message message) {
		// Code 1 carries the list of row maps, -4 carries an AppException, and any other code
		// carries a String to toast.
		if (message.what == 1) {
			List<Map<String, String>> list = (List<Map<String, String>>) message.obj;
			// An empty result hides the list and shows the prompt text and logo instead.
			if (list.size() == 0){
				tvPrompt.setVisibility(View.VISIBLE);
				imageErrorLogo.setVisibility(View.VISIBLE);
				myCollectionList.setVisibility(View.GONE);
			}else{
				tvPrompt.setVisibility(View.GONE);
				imageErrorLogo.setVisibility(View.GONE);
				myCollectionList.setVisibility(View.VISIBLE);
				createList(list);
			}
		} else if (message.what == -4) {
			AppException exception = (AppException) message.obj;
			exception.makeToast(getContext());
		} else {
			String msgString = (String) message.obj;
			UIHelper.toastMessage(getContext(), msgString);
		}
		// Runs after every message code, so the dialog closes on success and on error alike.
		if (waitDialog.isShowing()) {
			waitDialog.cancel();
		}
	}

	private void init() {
		myCollectionList = (ListView) findViewById(R.id.my_collection_list);
		tvPrompt = (TextView) findViewById(R.id.prompt_textView);
		imageErrorLogo = (ImageView)findViewById(R.id.error_logo);
		controller.getMyCollectionList(handler);
	}

	// 显示列表信息
	private void createList(final List<Map<String, String>> list) {
		// Each map's Subject and TestNum values fill the title and count views of one row; SbjId
		// is not displayed and is read only on click.
		SimpleAdapter adapter = new SimpleAdapter(getContext(), list,
				R.layout.item_wrong_redo_sub_list, new String[] { "Subject",
						"TestNum" }, new int[] { R.id.itemWrongRedo_tvTitle,
						R.id.itemWrongRedo_tvTestNum });
		myCollectionList.setAdapter(adapter);
		myCollectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UIMyCollection.this, UIWrongRedoTestList.class);
				// position indexes the same list given to the adapter, so the extras come from the
				// row that was tapped.
				intent.putExtra("sbjId", list.get(position).get("SbjId"));
				intent.putExtra("title", list.get(position).get("Subject"));
				intent.putExtra("testNum", list.get(position).get("TestNum"));
				intent.putExtra("redoKind", MY_COLLECTION);
				UIMyCollection.this.startActivity(intent);
			}
		});
	}

	// 头部标题
	private void changeTitle() {
		TextView txtview = this.getTitleView();
		// Clearing first keeps append from adding to earlier title text.
		txtview.setText("");
		txtview.append("我的收藏");
	}

	public void callbackRefresh() {
		controller.getMyCollectionList(handler);
		waitDialog.show();
	}
}
