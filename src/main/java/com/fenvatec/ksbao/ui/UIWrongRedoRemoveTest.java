/*
 * Shows one page of wrong-answer or collected topics, of a kind chosen by the launching intent,
 * lets the user tick topics, and removes the ticked ones after a confirmation dialog. Startup
 * reads the intent extras, builds the views, then asks ExamController for the page; results come
 * back as Messages to handleMessage, which fills the list and resets the selection state. Row
 * clicks and the select-all button keep delCount and isSelectAll in step, while each row's checked
 * state lives in the map returned by TestRemoveListAdapter.getIsSelected(), keyed by row position.
 * After a successful delete the page is reloaded, and isRemoved makes back2Pre ask the list screen
 * to refresh.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.ui.adapter.TestRemoveListAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

public class UIWrongRedoRemoveTest extends BaseActivity {
	private TextView tvNoData;
	private ListView listView;
	Button btnRemove;

	private int redoKind;
	private String sbjId;

	private TestRemoveListAdapter adapter;
	private ExamController controller;
	private Handler handler = new IncomingHandler(this);
	ProgressDialog waitDialog;
	ExamPaper examPaper;

	/**
	 * Stays -1 if the intent carries no "thisPageNum" extra.
	 */
	private int thisPageNum = -1;
	/**
	 * Set after any successful delete and read only by back2Pre.
	 */
	boolean isRemoved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_remove_test);
		// Order matters: getInitData sets redoKind, sbjId and the page that getTestsList sends,
		// and initUI creates the waitDialog it shows.
		getInitData();
		initUI();
		getTestsList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) runs back2Pre; the key still goes on to the
		// default handling through super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back2Pre();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getInitData() {
		redoKind = getIntent().getIntExtra("redoKind", -1);
		sbjId = getIntent().getStringExtra("sbjId");
		thisPageNum = getIntent().getIntExtra("thisPageNum", -1);
		controller = getContext().getComponent(
				ExamController.class);
	}

	private void initUI() {
		tvNoData = (TextView) findViewById(R.id.removeTest_tvNoData);
		listView = (ListView) findViewById(R.id.removeTest_lvTests);
		btnRemove = (Button) findViewById(R.id.removeTest_btnRemove);
		btnRemove.setOnClickListener(btnClickListener);
		waitDialog = UIHelper.showWaitDialog(this, null);
	}

	Button btnSelectAll;
	private Button btnBack;
	private TextView tvTitle;
	boolean isSelectAll = false;
	/**
	 * Number of ticked rows, shown on the remove button and in the confirmation message.
	 */
	int delCount;

	final void getTestsList() {
		controller = getContext().getComponent(
				ExamController.class);
		// Each branch posts its result to handler, which routes it to handleMessage; the
		// collection call takes sbjId and the page in the opposite order.
		if (redoKind == UIWrongRedo.WRONG_REDO_SUBJECT) {
			controller.getWrongRedoChapterTest(thisPageNum, sbjId, handler);
		} else if (redoKind == UIWrongRedo.WRONG_REDO_CURVE) {
			controller.getWrongRedoCurveTest(thisPageNum, sbjId, handler);
		} else if (redoKind == UIWrongRedo.WRONG_REDO_FREQUENCY) {
			controller.getWrongRedoFreqTest(thisPageNum, sbjId, handler);
		} else if (redoKind == UIMyCollection.MY_COLLECTION) {
			controller.getMyCollectionContent(sbjId, thisPageNum, handler);
		} else
			UIHelper.toastMessage(this, "redoKind 未知数值");
		waitDialog.show();
	}

	@Override
	public void handleMessage(Message msg) {
		// Message codes: 1 carries an ExamPaper, 10 steps back one page, -4 carries an
		// AppException, and any other code carries a String to toast.
		if (msg.what == 1) {
			examPaper = (ExamPaper) msg.obj;
			if (examPaper == null || examPaper.getTopicList().size() == 0) {
				UIHelper.toastMessage(this, "没有获取到试题");
				back2Pre();
			} else {
				// A newly loaded page restarts the selection, so the count goes back to 0 and the
				// title button to "全选".
				createList(examPaper);
				delCount = 0;
				btnSelectAll.setText("全选");
				isSelectAll = false;
				btnRemove.setText("移除(" + delCount + ")");
			}

		} else if (msg.what == 10) {
			// For example, page 3 becomes 2 and is reloaded, but page 1 becomes 0 and the screen
			// closes through back2Pre.
			thisPageNum--;
			if (thisPageNum < 1)
				back2Pre();
			else
				getTestsList();
		} else if (msg.what == -4)
			((AppException) msg.obj).makeToast(getContext());
		else
			UIHelper.toastMessage(getContext(), (String) msg.obj);

		// The wait dialog is closed whatever code arrived.
		if (waitDialog.isShowing())
			waitDialog.cancel();
	}

	private void createList(final ExamPaper examPaper) {
		adapter = new TestRemoveListAdapter(examPaper, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row's checkbox is reached through the view tag and toggled here, not
						// by the click itself.
						TestRemoveListAdapter.ViewHolder holder = (TestRemoveListAdapter.ViewHolder) view.getTag();
						holder.cbSelect.toggle();
						if (holder.cbSelect.isChecked()) {
							delCount++;
							btnRemove.setText("移除(" + delCount + ")");
							// When the count reaches the topic count, for example 5 of 5, the
							// title button changes to "取消全选".
							if (delCount == examPaper.getTopicList().size()) {
								isSelectAll = true;
								btnSelectAll.setText("取消全选");
							}
						} else {
							delCount--;
							btnRemove.setText("移除(" + delCount + ")");
							// Unticking any row means not all rows are selected.
							btnSelectAll.setText("全选");
							isSelectAll = false;
						}
						// The remove loop reads this map by position, so it must match the
						// checkbox.
						TestRemoveListAdapter.getIsSelected().put(position,
								holder.cbSelect.isChecked());
						System.out.println("position:" + position
								+ ",isChecked=" + holder.cbSelect.isChecked());
					}
				});
	}

	@Override
	public void setDefaultTitleBar() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.all_title_two_btn);
		tvTitle = (TextView) findViewById(R.id.allTitleTwoBtn_tvTitle);
		tvTitle.setText("批量移除");
		btnSelectAll = (Button) findViewById(R.id.allTitleTwoBtn_btnBatchRemov);
		btnSelectAll.setBackgroundResource(R.drawable.btn_select_all);
		btnSelectAll.setText("全选");

		btnBack = (Button) findViewById(R.id.allTitleTwoBtn_btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText("返回");
		btnBack.setBackgroundResource(R.drawable.btn_bg_effect);
		btnBack.setPadding(24, 0, 24, 0);
		btnBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.test_return,
				0, 0, 0);

		btnSelectAll.setOnClickListener(btnClickListener);
		btnBack.setOnClickListener(btnClickListener);
	}

	View.OnClickListener btnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.allTitleTwoBtn_btnBatchRemov:
				if (isSelectAll) {
					setAllCheckBox(false);
					isSelectAll = false;
					delCount = 0;
					btnSelectAll.setText("全选");
					btnRemove.setText("移除(" + delCount + ")");
				} else {
					setAllCheckBox(true);
					isSelectAll = true;
					// Selecting all sets the count straight to the number of topics rather than
					// counting rows.
					delCount = examPaper.getTopicList().size();
					btnSelectAll.setText("取消全选");
					btnRemove.setText("移除(" + delCount + ")");
				}
				break;
			case R.id.allTitleTwoBtn_btnBack:
				back2Pre();
				break;
			case R.id.removeTest_btnRemove:
				// Builds a comma-separated list of aid values from the ticked rows.
				String allTestIds = "";
				int tempAid = 0;
				// consecutive selected topics sharing an aid are sent only once
				for (int i = 0; i < examPaper.getTopicList().size(); i++) {
					if ((Boolean) TestRemoveListAdapter.getIsSelected().get(i)) {
						int aid = examPaper.getTopicList().get(i).getAid();
						// For example, ticked rows with aids 7, 7, 9 give "7,9,", and the trailing
						// comma is cut below to leave "7,9".
						if (tempAid != aid) {
							tempAid = aid;
							allTestIds += tempAid + ",";
						}

					}
				}
				// An empty string means no row was ticked.
				if (allTestIds.length() == 0) {
					UIHelper.toastMessage(UIWrongRedoRemoveTest.this,
							"您还没有选择题目");
					break;
				} else
					allTestIds = allTestIds.substring(0,
							allTestIds.length() - 1);

				AlertDialogBuilder(allTestIds);
				break;
			}
		}
	};

	final void AlertDialogBuilder(final String allTestIds) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The count shown is delCount, the number of ticked rows, which can exceed the number of
		// ids sent.
		builder.setMessage("你确定要移除(" + delCount + ")题吗？（移除后将不可恢复）");
		builder.setTitle("确认");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The wait dialog stays up until the delete handler below dismisses it.
						waitDialog.show();
						delTests(allTestIds);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	final void delTests(String allTestIds) {
		// Collection removal and wrong-answer removal use different controller calls, but their
		// handlers behave the same way.
		if (redoKind == UIMyCollection.MY_COLLECTION)
			controller.getRemoveMyCollection(allTestIds, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						// On code 1, msg.obj is a Boolean; true reloads the current page and marks
						// that something was removed.
						if ((Boolean) msg.obj) {
							getTestsList();
							isRemoved = true;
						} else
							UIHelper.toastMessage(getContext(), "删除操作失败");
					} else if (msg.what == -4)
						((AppException) msg.obj).makeToast(getContext());
					else
						UIHelper.toastMessage(getContext(), (String) msg.obj);
					waitDialog.dismiss();
				}
			});
		else
			controller.getRemoveWrongRedoTest(allTestIds, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						if ((Boolean) msg.obj) {
							getTestsList();
							isRemoved = true;
						} else
							UIHelper.toastMessage(getContext(), "删除操作失败");
					} else if (msg.what == -4)
						((AppException) msg.obj).makeToast(getContext());
					else
						UIHelper.toastMessage(getContext(), (String) msg.obj);
					waitDialog.dismiss();
				}
			});
	}

	/**
	 * Writes the state for every position, then refreshes the list so the checkboxes redraw.
	 */
	final void setAllCheckBox(boolean isChecked) {
		for (int i = 0; i < examPaper.getTopicList().size(); i++) {
			TestRemoveListAdapter.getIsSelected().put(i, isChecked);
			adapter.notifyDataSetChanged();
		}
	}

	final void back2Pre() {
		// If anything was removed, the open UIWrongRedoTestList, if found through AppManager, is
		// told to refresh at the current page before this screen finishes.
		if (isRemoved) {
			UIWrongRedoTestList activity = (UIWrongRedoTestList) AppManager
					.getAppManager().getActivity(UIWrongRedoTestList.class);
			if (activity != null)
				activity.callbackRefresh(thisPageNum);
		}
		finish();
	}
}
