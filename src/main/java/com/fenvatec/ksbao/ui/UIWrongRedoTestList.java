/*
 * Shows one page of questions, 20 per page, for one of four list kinds picked by the redoKind
 * extra: a chapter's wrong questions, the chapter curve, frequent wrong questions or favourites.
 * onCreate reads the extras, wires the views and calls getTestsList, which sends the matching
 * ExamController request for the current page; the reply arrives in handleMessage and fills the
 * ListView. The listener classes in this package reach into the package-private fields to page,
 * jump, remove or unfavourite questions. On leaving, back2Pre tells the previous screen to refresh
 * if anything was removed.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.TestKind;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.ui.adapter.TestBrowseListAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

/**
 * 对试题列表页面的操作，包括对错题的删除操作
 */
public class UIWrongRedoTestList extends BaseActivity {
	private TextView tvTitle;
	private ListView listView;
	private Button btnPrePage;
	/**
	 * Package-private so the click and dialog listeners can rewrite the "page/count页" label.
	 */
	Button btnPageNum;
	private Button btnDoThisPage;
	private Button btnNextPage;
	private Button btnBatchRemov;
	private Button btnBack;
	private TextView tvNoData;
	/**
	 * Created once in onCreate and reused: getTestsList shows it, and handleMessage or
	 * DelResultHandler closes it.
	 */
	ProgressDialog waitDialog;
	/**
	 * Reassigned on every getTestsList call; the removal and unfavourite listeners use whatever
	 * instance it holds.
	 */
	ExamController controller;
	/**
	 * Holds the last page received; context-menu row ids index its topic list, and jump2TestPage
	 * hands it to the pager.
	 */
	private ExamPaper examPaper;
	private String testNum;
	/**
	 * Once set, back2Pre calls callbackRefresh on the previous screen before finishing.
	 */
	boolean isRemoved;
	String title;// 错题重做页面标题

	int redoKind;// 从上一个页面获取的重做种类，0代表重做单章错题，1代表重做错题的章节曲线，2代表重做高频错题，33代表重做我的收藏
	/**
	 * Number of pages, derived from the testNum extra; the page label and the paging bounds all
	 * use it.
	 */
	int pageCount;
	String sbjId;
	/**
	 * Current page, 1-based; every page change sets this field before calling getTestsList.
	 */
	int thisPageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_test_list);
		// The wait dialog has to exist before getTestsList runs, because it shows the dialog.
		waitDialog = UIHelper.showWaitDialog(this, null);
		// getInitData must run before initUI, because initUI writes title and pageCount into the
		// views.
		getInitData();
		initUI();
		getTestsList();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts, so a held key's repeats do not call back2Pre again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back2Pre();
		}
		return super.onKeyDown(keyCode, event);
	}

	final void getTestsList() {
		waitDialog.show();
		// The controller is fetched on each call, so the listeners' controller field is set once
		// the first load has started.
		controller = getContext().getComponent(ExamController.class);
		// Each kind maps to one controller request, each passing the current page and subject and
		// replying to the same handler; the favourites request takes page and subject in the other
		// order.
		if (redoKind == UIWrongRedo.WRONG_REDO_SUBJECT) {// 重做单章错题
			controller.getWrongRedoChapterTest(thisPageNum, sbjId, handler);
		} else if (redoKind == UIWrongRedo.WRONG_REDO_CURVE) {// 重做错题的章节曲线
			controller.getWrongRedoCurveTest(thisPageNum, sbjId, handler);
		} else if (redoKind == UIWrongRedo.WRONG_REDO_FREQUENCY) {// 重做重复频率高的试题
			controller.getWrongRedoFreqTest(thisPageNum, sbjId, handler);
		} else if (redoKind == UIMyCollection.MY_COLLECTION) {// 重做我的收藏
			controller.getMyCollectionContent(sbjId, thisPageNum, handler);
		} else {
			// An unknown kind, including -1 from a missing extra, sends no request.
			UIHelper.toastMessage(this, "redoKind 未知数值");
		}

	}

	private void initUI() {
		tvNoData = (TextView) findViewById(R.id.testList_tvNoData);
		listView = (ListView) findViewById(R.id.testList_lvTests);
		btnPrePage = (Button) findViewById(R.id.testList_btnPrePage);
		btnPageNum = (Button) findViewById(R.id.testList_btnPageNum);
		btnDoThisPage = (Button) findViewById(R.id.testList_btnDoThisPage);
		btnNextPage = (Button) findViewById(R.id.testList_btnNextPage);
		btnPrePage.setOnClickListener(btnClickListener);
		btnPageNum.setOnClickListener(btnClickListener);
		btnDoThisPage.setOnClickListener(btnClickListener);
		btnNextPage.setOnClickListener(btnClickListener);
		// tvTitle is assigned only in setDefaultTitleBar, so that method must have run before
		// initUI.
		tvTitle.setText(title);
		tvTitle.setOnClickListener(btnClickListener);
		btnPageNum.setText(thisPageNum + "/" + pageCount + "页");
	}

	private void getInitData() {
		sbjId = getIntent().getStringExtra("sbjId");
		title = getIntent().getStringExtra("title");
		testNum = getIntent().getStringExtra("testNum");
		// Defaults to -1 when the extra is absent, a value that no branch of getTestsList or
		// back2Pre matches.
		redoKind = getIntent().getIntExtra("redoKind", -1);
		// 20 is the page size, the same one createList gives the adapter.
		pageCount = UIHelper.LastPage(testNum, 20);
	}

	@Override
	public void setDefaultTitleBar() {
		// Puts the two-button title layout in the window's custom title area and wires its back
		// and batch-remove buttons to the shared click listener.
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.all_title_two_btn);
		tvTitle = (TextView) findViewById(R.id.allTitleTwoBtn_tvTitle);
		btnBatchRemov = (Button) findViewById(R.id.allTitleTwoBtn_btnBatchRemov);
		btnBack = (Button) findViewById(R.id.allTitleTwoBtn_btnBack);
		btnBatchRemov.setOnClickListener(btnClickListener);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText("返回");
		btnBack.setBackgroundResource(R.drawable.btn_bg_effect);
		btnBack.setPadding(24, 0, 24, 0);
		btnBack.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.test_return, 0, 0, 0);
		btnBack.setOnClickListener(btnClickListener);
	}

	/**
	 * Passed to every controller load request; the replies are read in handleMessage below.
	 */
	private Handler handler = new IncomingHandler(this);

	@Override
	public void handleMessage(Message msg) {
		// What 1 carries an ExamPaper; a null paper or an empty topic list means the page has
		// nothing, so the screen is marked as changed and closed.
		if (msg.what == 1) {
			examPaper = (ExamPaper) msg.obj;
			if (null != examPaper && examPaper.getTopicList().size() != 0) {
				createList(examPaper);
			} else {
				UIHelper.toastMessage(this, "没有获取到试题");
				isRemoved = true;
				back2Pre();
			}
		} else if (msg.what == -4) {
			((AppException) msg.obj).makeToast(getContext());
		}else if (msg.what == 10){
			// What 10 moves back one page and drops the count by one, so page 3 of 3 becomes 2 of
			// 2, while page 1 becomes 0 and closes the screen.
			thisPageNum--;
			pageCount--;

            if (thisPageNum < 1) {
				isRemoved = true;
				back2Pre();
			} else {
				getTestsList();
				btnPageNum.setText(thisPageNum + "/" + pageCount + "页");
			}
		} else {
			// Any other code carries an object whose text is toasted.
			UIHelper.toastMessage(getContext(), msg.obj.toString());
		}
		if (waitDialog.isShowing())
			waitDialog.cancel();

	}

	private void createList(ExamPaper examPaper) {
		// The adapter gets the page number and the page size 20 along with the paper.
		TestBrowseListAdapter adapter = new TestBrowseListAdapter(examPaper,
				this, thisPageNum, 20);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new WrongRedoItemClickListener(this));
		listView.setOnCreateContextMenuListener(new ContextMenuListener(this));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids match those added by ContextMenuListener; id 2, cancel, just falls through to
		// super.
		if (item.getItemId() == 0) {// 显示详情
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// The row id the adapter reports is used as the question index within this page.
			jump2TestPage((int) menuInfo.id);
		}
		if (item.getItemId() == 1) { // 移除试题

			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
            // Favourites lists unfavourite the question, and every other kind removes it from the
            // wrong questions; both ask for confirmation first.
            if (redoKind == UIMyCollection.MY_COLLECTION){
                alertDialogBuilderFav(examPaper.getTopicList().get((int) (menuInfo.id))
                        .getAid());
            }else {
                alertDialogBuilder(examPaper.getTopicList().get((int) (menuInfo.id))
                        .getAid());
            }

		}
		return super.onContextItemSelected(item);
	}

	private void alertDialogBuilderFav(int aid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("你确定要取消该题的收藏吗？（取消后将不可恢复）");
		builder.setTitle("确认");
		builder.setPositiveButton("确定", new FavCancelConfirmListener(this, aid));
		builder.setNegativeButton("取消", new FavDialogCancelListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();

	}
	
	private void alertDialogBuilder(int delId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("你确定要移除错题吗？（移除后将不可恢复）");
		builder.setTitle("确认");
		builder.setPositiveButton("确定", new DelConfirmListener(this, delId));
		builder.setNegativeButton("取消", new DelDialogCancelListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	final void jump2TestPage(int index) {
        Intent i = new Intent(this,
				UITestPager.class);
		// The paper this activity holds is changed in place before it goes into the intent.
		examPaper.setMode(ExamMode.Exercise);// 制成练习试题
		if (redoKind == UIMyCollection.MY_COLLECTION){
			examPaper.setTestKind(TestKind.FavTest.getValue());
            // For favourites, every topic gets setFavNO(1) before the pager opens.
            for (int j = 0; j < examPaper.getTopicList().size(); j++){
                examPaper.getTopicList().get(j).setFavNO(1);
            }
		}else {
            examPaper.setTestKind(TestKind.ErrTest.getValue());
		}
		i.putExtra("examPaper", examPaper);
		// index is the position within this page to open first.
		i.putExtra("index", index);// 要显示的试题
		i.putExtra("thisPageNum", thisPageNum);
		startActivity(i);
	}

	final void editTextDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_edittext,
				(ViewGroup) findViewById(R.id.dialogEditText_lltDialog));
		EditText etNumber = (EditText) dialogView
				.findViewById(R.id.dialogEditText_etNumber);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		builder.setTitle("快速翻页");
		// The EditText is handed to PageInputListener, which reads it when 确定 is pressed.
		builder.setPositiveButton("确定", new PageInputListener(this, etNumber));
		builder.setNegativeButton("取消", new PageInputCancelListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void callbackRefresh(int pageNum) {
		// Sets the page from outside and marks the list as changed; a page below 1 closes the
		// screen instead of loading.
		thisPageNum = pageNum;
		isRemoved = true;
		if (thisPageNum < 1) {
			back2Pre();
		} else {
			getTestsList();
		}
	}

	final void back2Pre() {
		// Each kind has a matching previous screen. When isRemoved is set, that screen gets
		// callbackRefresh before this one finishes, if AppManager still holds it.
		if (redoKind == UIWrongRedo.WRONG_REDO_SUBJECT) {
			if (isRemoved) {
				UIWrongRedoSubjects activity = (UIWrongRedoSubjects) AppManager
						.getAppManager().getActivity(UIWrongRedoSubjects.class);
				if (activity != null)
					activity.callbackRefresh();
			}
			this.finish();
		} else if (redoKind == UIWrongRedo.WRONG_REDO_CURVE) {
			if (isRemoved) {
				UIWrongRedoCurve activity = (UIWrongRedoCurve) AppManager
						.getAppManager().getActivity(UIWrongRedoCurve.class);
				if (activity != null)
					activity.callbackRefresh();
			}
			this.finish();
		} else if (redoKind == UIWrongRedo.WRONG_REDO_FREQUENCY) {
			if (isRemoved) {
				UIWrongRedoFrequency activity = (UIWrongRedoFrequency) AppManager
						.getAppManager().getActivity(UIWrongRedoFrequency.class);
				if (activity != null)
					activity.callbackRefresh();
			}
			this.finish();
		} else if (redoKind == UIMyCollection.MY_COLLECTION) {
			if (isRemoved) {
				UIMyCollection activity = (UIMyCollection) AppManager.getAppManager()
						.getActivity(UIMyCollection.class);
				if (activity != null)
					activity.callbackRefresh();
			}
			this.finish();
		}else {
			// An unknown kind only toasts, and the activity is not finished.
			UIHelper.toastMessage(this, "redoKind 未知数值");
		}

	}

	/**
	 * A field initializer, so it is created with the activity object and is non-null when
	 * setDefaultTitleBar and initUI register it.
	 */
	View.OnClickListener btnClickListener = new BtnClickListener(this);

}
