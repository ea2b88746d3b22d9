/*
 * Shows the wrong-answer ranking as a ViewPager of question pages with a " current/total" label
 * that can be tapped to jump. onCreate requests the ranking from ExamController and shows a wait
 * dialog. handleMessage then builds the Pager and adapter, wires the label and closes the dialog.
 * Without an activated subject or free use, the user stays on page 1 and sees a recharge dialog.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.Pager;
import com.fenvatec.ksbao.bean.TestKind;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.ui.adapter.ItemListPagerAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;
import com.fenvatec.ksbao.ui.widget.MyDialog;

public class UITestRankingWrong extends BaseActivity {
	ViewPager viewPager;
	Pager pager;
	// 控制器
	private ExamController controller;
	private Handler handler = new IncomingHandler(this);
	private ProgressDialog waitDialog;
	// 试卷（表现层）
	private ExamPaper examPaper;
	// 数据适配器
	private ItemListPagerAdapter pagerAdapter;
	private TextView tvPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		customTitleSupported = false;
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ui_test_ranking_sub);
		// 检测SD卡
		if (UIHelper.checkSDCardWithDailog(this)) {
			initUI();
			controller = this.getContext().getComponent(
					ExamController.class);
			controller.getRankingWrong(handler);
			waitDialog = UIHelper.showWaitDialog(this,null);

			viewPager = (ViewPager) findViewById(R.id.pagerTankingSub_lvTests);
		}

	}

	/**
	 * 数据回调后执行
	 */
	@Override
	public void handleMessage(Message msg) {
		// Code 1 carries an ExamPaper, -4 an AppException, and any other code a String to toast.
		// Each path ends by closing the wait dialog.
		if (msg.what == 1) {
			examPaper = (ExamPaper) msg.obj;
			initData();
			initAction();
			if (examPaper == null
					|| examPaper.getTopicList().size() == 0) {
				UIHelper.toastMessage(this,
						"没有获取到试题");

			} else {
				// The error-ranking test kind is set only on a paper with questions.
				examPaper.setTestKind(TestKind.ErrTop.getValue());
			}

		} else if (msg.what == -4) {
			((AppException) msg.obj).makeToast(this.getContext());
		} else {
			UIHelper.toastMessage(this.getContext(), (String) msg.obj);
		}

		// 提示框消失
		if (waitDialog.isShowing()) {
			waitDialog.cancel();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// 刷新答案状态
		if (pagerAdapter != null) {
			// pagerAdapter exists only after data has arrived. Each later resume refreshes the
			// shown answer state.
			pagerAdapter.toListView();
		}
	}

	private void initUI() {
		tvPage = (TextView) findViewById(R.id.text_page);

	}

	private void initData() {

		// 初始化分页对象
		if (examPaper != null && !examPaper.getTopicList().isEmpty()) {

			pager = new Pager(1, 20, examPaper.getTopicList());
			setCurrentPage(1);

			pagerAdapter = new ItemListPagerAdapter(this, pager, "错题排行");
			viewPager.setAdapter(pagerAdapter);
			// One pay dialog is created per load and reused. The isShowing check stops repeated
			// swipes from stacking it.
			final AlertDialog dialog = showPayDialog(this,null).create();
			viewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						// 当前试题选改变时触发
						public void onPageSelected(int position) {
							// Positions start at 0 and pages at 1, so position 4 labels page 5.
							setCurrentPage(position + 1);
							// A locked user who swipes is pushed back to item 0 with the label
							// reset to page 1.
							if (!getContext().getSession().getSubject().isActivate() && !UIHelper.freeToUse()) {
								viewPager.setCurrentItem(0);
								setCurrentPage(1);
								if(!dialog.isShowing())
								{
									dialog.show();
								}
							}
						}

						// 正在滚动
						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {

						}

						// 滚动状态改变
						public void onPageScrollStateChanged(int state) {

						}

					});
		}

	}
	
	public AlertDialog.Builder showPayDialog(final Activity activity,DialogInterface.OnClickListener cancelClick){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.alert_title);
		builder.setMessage("试用版不能使用该功能，如想使用此功能，请立即充值。感谢您的使用！");
		// The cancel-labelled button runs the given listener (null from initData). The recharge
		// button launches UIActivation.
		builder.setPositiveButton("取消", cancelClick);
		builder.setNegativeButton("立即充值", new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
				Intent intent  = new Intent();
				intent.setClass(activity, UIActivation.class);
				activity.startActivity(intent);
				
			}
		});
		return builder;
	}

	final void setCurrentPage(int current) {
		pager.setCurrentPage(current);
		// The displayed numbers come from pager after the update, e.g. " 2/4" on page 2 of 4.
		tvPage.setText(" " + pager.getCurrentPage() + "/"
				+ pager.getTotalPage());
	}

	private void initAction() {

		// 点击页数，弹出输入页码的对话框
		tvPage.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Nothing happens for a single page. Locked users get UIHelper's pay dialog
				// instead of this class's own.
				if (getContext().getSession().getSubject().isActivate() || UIHelper.freeToUse()) {
					if (pager.getTotalPage() > 1) {

						final MyDialog myDialog = new MyDialog(UITestRankingWrong.this,
								R.style.Translucent_NoTitle);
						myDialog.show();
						myDialog.setShutDown();
						myDialog.setSubmit(new OnClickListener() {

							public void onClick(View v) {
								EditText editText = myDialog.getEditText();

								try {
									// Text that is not an integer is caught below, shows a toast
									// and leaves the dialog open. Entering 3 moves the ViewPager
									// to item 2.
									setCurrentPage(Integer.parseInt(editText
													.getText().toString()));
									viewPager.setCurrentItem(pager.getCurrentPage() - 1);
									myDialog.dismiss();
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"请输入数字", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
					}
				} else {
					if (pager.getTotalPage() > 1) {
						UIHelper.showPayDialog(UITestRankingWrong.this,null);
					}
				}
			}
		});
	}

}
