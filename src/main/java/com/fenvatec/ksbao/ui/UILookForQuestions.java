/*
 * Runs a keyword search over exam questions and shows the hits 20 per page. A search click checks
 * the keyword, opens a wait dialog and asks ExamController for page 1, passing the shared handler.
 * Replies come back through handleMessage, which works out the page count, fills the list from the
 * returned ExamPaper and closes the dialog. The paging buttons and the page-jump dialog change
 * thePage and call jumpPage, which sends a new request for the stored keyword. Tapping a row or
 * the browse button opens UITestPager in Browse mode, and a long press offers a menu that marks
 * the pressed topic as a favourite.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.ui.adapter.TestBrowseListAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;
import com.fenvatec.ksbao.util.StringUtils;

public class UILookForQuestions extends BaseActivity {

	ExamController controller;
	/**
	 * These codes are matched against msg.what in handleMessage to tell a result page, a failure
	 * and an empty search apart.
	 */
	final int DISP_DATA = 1;
	final int DISP_PROMPT_TEXT = -1;
	final int DISP_ERRO = -4;
	EditText etKeyword;
	private Button btnLookFor;
	private TextView tvPrompt;
	private ListView listLookFor;
	private LinearLayout layoutPage;
	private Button btnPage;
	private Button btnNextPage;
	private Button btnPrePage;
	private Button btnBrowsePage;
	/**
	 * Current page, counted from 1. A new search resets it to 1, and the paging buttons and the
	 * jump dialog change it before each jumpPage call.
	 */
	int thePage = 1;
	/**
	 * Total page count, computed from the hit count in handleMessage. It stays 0 until the first
	 * result arrives.
	 */
	int sumPage;
	/**
	 * Keyword of the last search. jumpPage reuses it, so paging stays on that query even if the
	 * edit text is changed afterwards.
	 */
	String keyword;
	Handler handler = new IncomingHandler(this);
	ProgressDialog waitDialog;
	/**
	 * Paper for the page now shown. It is passed to UITestPager and indexed by the long-pressed
	 * position.
	 */
	ExamPaper examPaper;
	/**
	 * List position saved when the context menu opens, because onContextItemSelected does not get
	 * it directly.
	 */
	int longPress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_look_for_questions);

		// The controller is fetched before init, since the listeners set up there call it.
		controller = this.getContext().getComponent(ExamController.class);

		changeTitle("查找试题");

		init();

	}

	@Override
	public void handleMessage(Message msg) {

		// For a result, arg1 carries the total hit count and obj carries the ExamPaper for the
		// requested page.
		if (msg.what == DISP_DATA) {
			setFindVisibility();

			this.changeTitle("\"" + keyword + "\"已查到" + msg.arg1 + "题");
			// 20 topics per page
			int pages = msg.arg1 % 20;
			sumPage = msg.arg1 / 20;
			if (pages != 0)
				sumPage++;
			// With the example above, on the first page this shows "1/3页".
			btnPage.setText(thePage + "/" + sumPage + "页");
			examPaper = (ExamPaper) msg.obj;
			// A fresh adapter is set for each reply, so the list shows only the newly fetched
			// page.
			TestBrowseListAdapter adapter = new TestBrowseListAdapter(examPaper, this, 0, 20);
			listLookFor.setAdapter(adapter);
		} else if (msg.what == DISP_ERRO) {
			((AppException) msg.obj).makeToast(this.getContext());
		} else if (msg.what == DISP_PROMPT_TEXT) {
			setNoFindVisibility();
			UIHelper.toastMessage(this.getContext(), "亲，我已经很努力地找了还是没有找到相关结果！");
		}
		// Every message kind ends here, so waitDialog must already exist; the search click and
		// jumpPage both create it before sending a request.
		if (waitDialog.isShowing())
			waitDialog.cancel();
	}

	private void init() {

		etKeyword = (EditText) this.findViewById(R.id.searchQuestions_etKeyword);
		btnLookFor = (Button) this.findViewById(R.id.button1);
		tvPrompt = (TextView) this.findViewById(R.id.searchQuestions_tvNoData);
		listLookFor = (ListView) this.findViewById(R.id.search_listView);
		layoutPage = (LinearLayout) this.findViewById(R.id.tail);
		// The page-count button uses the fav_btnDelete id, and the shared click switch maps that
		// id to the page-jump dialog.
		btnPage = (Button) this.findViewById(R.id.fav_btnDelete);
		btnPrePage = (Button) this.findViewById(R.id.fav_btnPrePage);
		btnNextPage = (Button) this.findViewById(R.id.fav_btnNextPage);
		btnBrowsePage = (Button) this.findViewById(R.id.fav_btnPractice);

		// All four paging buttons share one listener that dispatches on the view id.
		btnPage.setOnClickListener(buttonOnClickListener);
		btnPrePage.setOnClickListener(buttonOnClickListener);
		btnNextPage.setOnClickListener(buttonOnClickListener);
		btnBrowsePage.setOnClickListener(buttonOnClickListener);

		btnLookForEvent();
		listLookFor.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is a row within the current page. Passing it with examPaper opens the
				// pager on that question.
				Intent intent = new Intent(UILookForQuestions.this, UITestPager.class);
				intent.putExtra("examPaper", examPaper);
				intent.putExtra("index", position);
				intent.putExtra("examMode", ExamMode.Browse);
				startActivity(intent);
			}

		});

		listLookFor.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// The position is saved because the item-selected callback only receives the
				// MenuItem.
				longPress = info.position;
				menu.setHeaderTitle("收藏菜单");
				// Item id 0 is handled in onContextItemSelected, while id 1 just lets the menu
				// close.
				menu.add(0, 0, 0, "收藏本题");
				menu.add(0, 1, 0, "    取消");
			}
		});
	}

	public void btnLookForEvent() {

		btnLookFor.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// This trimmed copy is only used for the length checks. The request below sends
				// the raw edit-text value stored in the field.
				String keyword = StringUtils.trimSpace(etKeyword.getText().toString());

				if (keyword.length() <= 0) {
					UIHelper.toastMessage(UILookForQuestions.this.getContext(), "请输入关键字");
					return;
				} else if (keyword.length() < 2) {
					UIHelper.toastMessage(UILookForQuestions.this.getContext(), "关键字不得少于2个汉字");
					return;
				}
				waitDialog = UIHelper.showWaitDialog(UILookForQuestions.this, null);
				// Every new search starts at page 1.
				thePage = 1;
				UILookForQuestions.this.keyword = etKeyword.getText().toString();
				// The reply arrives later through handler in handleMessage, where the page count
				// and the list are updated.
				UILookForQuestions.this.controller.getLookForQ("", UILookForQuestions.this.keyword, thePage, handler);
			}
		});
	}

	/**
	 * 按当前页数设置listview的显示内容
	 */
	public void jumpPage() {
		// A new dialog naming the page is shown for each page request, and handleMessage cancels
		// it.
		waitDialog = UIHelper.theCustomDialog(UILookForQuestions.this, "正在读取第" + thePage + "页数据", null);
		UILookForQuestions.this.controller.getLookForQ("", keyword, thePage, handler);
	}

	final void editTextDialog() {
		LayoutInflater inflater = getLayoutInflater();
		// Inflates the page-number entry layout that becomes the body of the jump dialog.
		final View textEntryView = inflater.inflate(R.layout.item_look_for_page, (ViewGroup) findViewById(R.id.dialog));

		final EditText text = (EditText) textEntryView.findViewById(R.id.DialogEditTextNumber);
		Builder builder = new AlertDialog.Builder(this);

		builder.setView(textEntryView);

		builder.setTitle("快速翻页");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int i) {

				// The dialog is dismissed first, so it closes even when the input is rejected.
				dialog.dismiss();
				try {
					// Empty or non-numeric input throws NumberFormatException, which the catch
					// below turns into a toast.
					int page = Integer.parseInt(text.getText().toString());
					// Out-of-range input is clamped. With sumPage 3, entering 7 loads page 3,
					// entering 0 loads page 1 and entering 2 loads page 2.
					if (page > UILookForQuestions.this.sumPage) {
						UILookForQuestions.this.thePage = UILookForQuestions.this.sumPage;
						UILookForQuestions.this.jumpPage();
					} else {
						if (page < 1) {
							UILookForQuestions.this.thePage = 1;
							UILookForQuestions.this.jumpPage();
						} else {
							UILookForQuestions.this.thePage = page;
							UILookForQuestions.this.jumpPage();
						}
					}
				} catch (Exception e) {
					UIHelper.toastMessage(UILookForQuestions.this.getContext(), "请输入数字");
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int i) {

				dialog.dismiss();

			}
		});
		builder.create().show();
	}

	OnClickListener buttonOnClickListener = new OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.fav_btnPrePage:

				// The first page has no previous page, so only a toast is shown.
				if (thePage == 1) {
					UIHelper.toastMessage(UILookForQuestions.this.getContext(), "已经是最前页");
				} else {
					UILookForQuestions.this.thePage--;
					UILookForQuestions.this.jumpPage();
				}
				break;
			case R.id.fav_btnDelete:
				UILookForQuestions.this.editTextDialog();
				break;
			case R.id.fav_btnPractice:
				// Browse mode starts at the first question of the page now shown.
				Intent intent = new Intent(UILookForQuestions.this, UITestPager.class);
				intent.putExtra("examPaper", examPaper);
				intent.putExtra("index", 0);
				intent.putExtra("examMode", ExamMode.Browse);
				startActivity(intent);
				break;
			case R.id.fav_btnNextPage:
				// With sumPage 3 and thePage 3 this branch is skipped, and the user is told it is
				// the last page.
				if (thePage < sumPage) {
					UILookForQuestions.this.thePage++;
					UILookForQuestions.this.jumpPage();
				} else
					UIHelper.toastMessage(UILookForQuestions.this.getContext(), "已经是最后一页");
				break;
			}

		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Id 0 is the favourite item. The cancel item falls straight through to the superclass.
		if (item.getItemId() == 0) {
			// longPress indexes the topic list of the current page's paper, matching the row that
			// was long-pressed.
			Topic topic = this.examPaper.getTopicList().get(longPress);
			// The topic is updated in memory first, then the controller records the favourite
			// using the topic's aid.
			topic.setFavNO(3);
			controller.setTopicFav(true, topic.getAid());
		}
		return super.onContextItemSelected(item);
	}

	private void setFindVisibility() {
		layoutPage.setVisibility(View.VISIBLE);
		listLookFor.setVisibility(View.VISIBLE);
		tvPrompt.setVisibility(View.GONE);
	}

	private void setNoFindVisibility() {
		layoutPage.setVisibility(View.GONE);
		listLookFor.setVisibility(View.GONE);
		tvPrompt.setVisibility(View.VISIBLE);
	}

	private void changeTitle(String title) {
		TextView tvTitle = this.getTitleView();
		// The text is cleared and then appended, which replaces the whole title.
		tvTitle.setText("");
		tvTitle.append(title);
	}
}
