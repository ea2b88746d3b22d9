/*
 * Shows a browsable tree of categories and subjects, lets the user search subjects by keyword, and
 * opens UISubjectCenter for a chosen subject. Requests go to SubjectController along with handler,
 * and handleMessage switches on msg.what to redraw the list, show search results or show error
 * panels. The shared state is namedList: the node being shown, whose child list feeds the
 * ListView, whose parent drives back navigation and whose flag keeps the scroll position. The wait
 * dialog is shown before a request and cancelled at the end of handleMessage.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.Category;
import com.fenvatec.ksbao.bean.NamedList;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.SubjectController;
import com.fenvatec.ksbao.core.Session;
import com.fenvatec.ksbao.ui.adapter.CategoryAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;
import com.fenvatec.ksbao.util.ImageUtils;
import com.fenvatec.ksbao.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 科目选择、科目查找及分类查看页面
 * 
 */
public class UISubjectCategory extends BaseActivity {

	/**
	 * Used for controller requests and for messages this activity posts to itself with what 1, so
	 * local navigation takes the same path as loaded data.
	 */
	Handler handler = new IncomingHandler(this);

	/**
	 * Null until the first message with code 1 or 10 is handled; the error panels and back
	 * handling test for this.
	 */
	NamedList namedList;// 分类数据及title栏
	private Button btnSearch;// 搜索按钮
	private Button btnRefresh;
	EditText etKeyword;// 关键字编辑框
	private ListView lvCategory;// 分类列表
	private LinearLayout lyNoSubject;// 显示科目不存在

	ProgressDialog waitDialog;

	SubjectController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_subject_category);// 设置视图资源

		// Fetched before initData, because getTopList needs the controller.
		controller = this.getContext().getComponent(SubjectController.class);

		// namedList is still null here, so this shows the app name and hides the left button.
		changeTitle();

		waitDialog = UIHelper.showWaitDialog(this, null);
		initUI();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();// 每次回到页面时都判断是否有网络
		if (!UIHelper.hasNetworkWithDailog(this))
			;
	}

	private void initUI() {
		lyNoSubject = (LinearLayout) this.findViewById(R.id.no_subjects_layout);
		lvCategory = (ListView) this.findViewById(R.id.subjectCatrgory_lvCatrgory);
		btnSearch = (Button) this.findViewById(R.id.subjectCatrgory_btnSearch);
		btnRefresh = (Button) this.findViewById(R.id.btn_refresh);
		etKeyword = (EditText) this.findViewById(R.id.subjectCatrgory_etKeyword);

		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads the top level; the code 1 reply replaces namedList.
				waitDialog.show();
				getTopList();
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("abc: " + etKeyword.getText());
				// Input shorter than 2 characters is rejected with a toast; for example "会" fails
				// and "会计" passes the length test.
				if (!etKeyword.getText().equals("") && etKeyword.getText().length() >= 2) {
					// Also requires no special characters and text that StringUtils.trimSpace
					// leaves unchanged; otherwise a toast is shown and no request is sent.
					if (StringUtils.noSpecialChar(etKeyword.getText().toString())
							&& StringUtils.trimSpace(etKeyword.getText().toString()).equals(etKeyword.getText().toString())) {

						waitDialog.show();
						try {
							controller.getSubjectByKeyword(etKeyword.getText().toString(), handler);
						} catch (Exception e) {
							// If the call throws, the same request is sent again with the literal
							// keyword "null"; an exception from this second call is not caught.
							controller.getSubjectByKeyword("null", handler);
						}

					} else {
						UIHelper.toastMessage(UISubjectCategory.this.getContext(), "关键字不能包含特殊字符和空格");
					}
				} else {
					UIHelper.toastMessage(UISubjectCategory.this.getContext(), "关键字不能少于2个汉字");
				}
			}
		});

	}

	// 获取最顶层列表
	public void getTopList() {
		// The classification_type resource picks the source: "1" asks for the top categories, "2"
		// builds a Category from series_ename and asks for its subject list, and any other value
		// sends no request.
		if (getString(R.string.classification_type).equals("1")) {
			controller.getTopCategories(handler);
		} else if (getString(R.string.classification_type).equals("2")) {
			Category cate = new Category();
			cate.setSubname(getString(R.string.series_ename));
			cate.setIcon(ImageUtils.getTopCategoryIcon(cate.getSubname()));
			controller.getSubjectList(cate, handler);
		}
	}

	/**
	 * In type "1" mode, getAddSubClass is applied to the first code 1 reply only; later ones,
	 * including going back to the root, are shown unchanged.
	 */
	private boolean firstEnter = true;

	@Override
	public void handleMessage(Message msg) {
		// Codes: -2 carries a String message, -4 an AppException, 1 a NamedList to show, 10 a List
		// of search results; any other code only closes the wait dialog.
		switch (msg.what) {
		case -2:// 列表中没有数据
			UIHelper.toastMessage(getContext(), (String) msg.obj);
			// The error panels appear only while namedList is null, so a failure after a list has
			// loaded keeps the old list on screen.
			showNotDateError();
			break;

		case -4:// 无网络情况
			((AppException) msg.obj).makeToast(getContext());
			showNetworkError();
			break;
		case 1:// 返回科目树
			namedList = (NamedList) msg.obj;// 记录上次返回的分类及分类名称

			if (getString(R.string.classification_type).equals("1") && firstEnter) {
				namedList = controller.getAddSubClass(namedList);
				firstEnter = false;
			}

			lvCategory.setAdapter(new CategoryAdapter(UISubjectCategory.this.getContext(), namedList.getChildList()));// 记录上次选中指向
			// flag holds the first visible row saved by the scroll listener, so going back to a
			// parent restores where it was scrolled.
			lvCategory.setSelection(namedList.getFlag());

			changeTitle();
			lyNoSubject.setVisibility(View.GONE);

			clearError();

			break;
		case 10:// 返回搜索列表
			List<NamedList> list = (List<NamedList>) msg.obj;
			NamedList searchResult = new NamedList();// 作为title内容

			searchResult.setName("查找科目");
			searchResult.setChildList(list);// 添加查询到的科目列表

			// Back from the results goes to the current node's parent when its children are a
			// LinkedList, otherwise to the current node; if namedList is null the parent is null,
			// and back then exits or finishes.
			if (namedList != null && namedList.getChildList() instanceof LinkedList<?>) {
				searchResult.setParent(namedList.getParent());
			} else {
				searchResult.setParent(namedList);
			}
			namedList = searchResult;
			lvCategory.setAdapter(new CategoryAdapter(UISubjectCategory.this.getContext(), list));// 列表
			changeTitle();// 更换titile

			if (list.size() > 0) {
				lyNoSubject.setVisibility(View.GONE);
			} else {
				UIHelper.toastMessage(getContext(), "抱歉，没有查到您所要的数据！");
				lyNoSubject.setVisibility(View.VISIBLE);
			}

			clearError();

			break;
		}
		// Runs after every code, including unknown ones.
		if (waitDialog.isShowing())
			waitDialog.cancel();
	}

	private void initData() {
		getTopList();

		lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same child list the adapter was built from.
				if (!namedList.getChildList().isEmpty()) {
					NamedList cate = namedList.getChildList().get(position);
					// A Subject opens the confirm dialog, a Category loads its subject list, and
					// any other node is posted as what 1 so its children show with no request.
					if (cate instanceof Subject) {
						Subject subject = (Subject) cate;
						showRembSubject(subject);
					} else {
						if (cate instanceof Category) {
							if (!waitDialog.isShowing())
								waitDialog.show();

							controller.getSubjectList(cate, handler);
						} else {
							// 其它节点，直接显示其子列表
							Message message = Message.obtain();
							message.what = 1;
							message.obj = cate;
							handler.sendMessage(message);
						}
					}
				} else {// 当前的List为空
					UIHelper.toastMessage(getContext(), "列表不存在，请先查看其它科目。");
				}
			}
		});

		lvCategory.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Saves the scroll position into the node being shown each time the scroll state
				// changes.
				namedList.setFlag(view.getFirstVisiblePosition());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * 显示记住科目记住按钮
	 * 
	 * @param subject
	 */
	final void showRembSubject(final Subject subject) {
		// 布局
		LinearLayout lyDialog = new LinearLayout(this);
		lyDialog.setOrientation(LinearLayout.VERTICAL);
		lyDialog.setPadding(20, 8, 20, 8);
		// 内部小件
		TextView tv = new TextView(this);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);// 设置字体大小
		tv.setTextColor(Color.WHITE);
		tv.setText("您确定选择“" + subject.getName() + "”吗？");

		final CheckBox chk = new CheckBox(this);
		chk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);// 设置字体大小
		chk.setTextColor(Color.WHITE);
		chk.setChecked(true);
		chk.setText("记住选择");

		lyDialog.addView(tv);
		lyDialog.addView(chk);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);// 创建对话框模板
		alertDialog.setTitle("选择");// 对话框标题
		alertDialog.setView(lyDialog);
		alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {// 确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 打开科目界面
						toSubjectCenter(subject);
						// 保存记住科目
						if (chk.isChecked()) {
							// Remembers name, subname and extra under three keys; unticking the
							// box removes all three, clearing an earlier remembered choice.
							getContext().setProperty("subject_name", subject.getName());
							getContext().setProperty("subject_ename", subject.getSubname());
							getContext().setProperty("cate_ename", subject.getExtra());
						} else {
							getContext().removeProperty("subject_name", "subject_ename", "cate_ename");
						}
					}
				});
		alertDialog.setNegativeButton(R.string.cancel, null);// 取消
		alertDialog.show();
	}

	final void toSubjectCenter(Subject subject) {
		// 打开科目界面
		Intent intent = new Intent();
		intent.setClass(this, UISubjectCenter.class);
		// The User received under "msg" is passed on unchanged to the next screen.
		User user = (User) this.getIntent().getSerializableExtra("msg");
		intent.putExtra("msg", user);

		subject.setExistUpdate(true);// 确认要真正更新
		// A session is created only when none exists; the chosen subject is put on the session,
		// not in the intent.
		if (getContext().getSession() == null)
			getContext().setSession(new Session());// 新建session
		getContext().getSession().setSubject(subject);

		this.startActivity(intent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {// 手机按键点击事件
		// Back is acted on at key release and uses the title bar's left-button logic; super is not
		// called for that release.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			this.titleBarForLeft(null);
			return false;
		}

		return super.dispatchKeyEvent(event);

	}

	@Override
	public void titleBarForLeft(View v) {
		// Back with a parent posts the parent as what 1 to redraw it; at the root or with nothing
		// loaded, the exit dialog is shown unless the "home" extra is true, in which case the
		// activity finishes.
		boolean isFromLoginPage = this.getIntent().getBooleanExtra("home", false);
		if (namedList != null) {
			if (namedList.getParent() == null && !isFromLoginPage) {
				UIHelper.appExitDialog(this);
			} else if (namedList.getParent() != null) {
				Message message = Message.obtain();
				message.what = 1;
				message.obj = namedList.getParent();
				this.handler.sendMessage(message);
			} else
				this.finish();
		} else if (!isFromLoginPage)
			UIHelper.appExitDialog(this);
		else
			this.finish();
	}

	// 改变标题
	private void changeTitle() {
		TextView title = this.getTitleView();
		// A named node is shown at 18sp with the left button visible; a null or empty name shows
		// the app name at 26sp with the button hidden.
		if (namedList != null && namedList.getName() != null && !namedList.getName().equals("")) {
			title.setText("");
			title.append(namedList.getName());

			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			getLeftButton().setVisibility(View.VISIBLE);
		} else {
			title.setText(R.string.app_name);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			getLeftButton().setVisibility(View.INVISIBLE);// 不可见
		}
	}

	// 显示网络连接错误
	private void showNetworkError() {
		// The no-subject panel is hidden so only the network panel can be seen.
		lyNoSubject.setVisibility(View.GONE);
		if (namedList == null) {
			findViewById(R.id.errorAlert_linelyNoNetWork).setVisibility(View.VISIBLE);
		}
	}

	private void showNotDateError() {
		if (namedList == null) {
			findViewById(R.id.errorAlert_linelyNoData).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called after each successful code 1 or 10 so no earlier error panel stays visible.
	 */
	private void clearError() {
		findViewById(R.id.errorAlert_linelyNoNetWork).setVisibility(View.GONE);
		findViewById(R.id.errorAlert_linelyNoData).setVisibility(View.GONE);
	}
}
