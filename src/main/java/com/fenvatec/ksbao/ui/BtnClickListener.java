/*
 * Routes clicks from the title bar and the paging bar of UIWrongRedoTestList to that activity,
 * reading and changing its page fields directly. Each page move changes thisPageNum, rewrites the
 * "n/m页" label and then calls getTestsList to reload the list.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.view.View;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.common.UIHelper;

class BtnClickListener implements View.OnClickListener {
	final UIWrongRedoTestList activity;

	BtnClickListener(UIWrongRedoTestList activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allTitleTwoBtn_tvTitle:
			UIHelper.toastMessage(activity, activity.title);
			break;
		case R.id.allTitleTwoBtn_btnBatchRemov:// 进入批量删除页面
			Intent intent = new Intent(activity,
					UIWrongRedoRemoveTest.class);
			// These three extras give the batch-removal screen the same list kind, page and
			// subject as this list.
			intent.putExtra("redoKind", activity.redoKind);
			intent.putExtra("thisPageNum", activity.thisPageNum);
			intent.putExtra("sbjId", activity.sbjId);
			activity.startActivity(intent);
			break;
		case R.id.allTitleTwoBtn_btnBack:
			activity.back2Pre();
			break;
		case R.id.testList_btnPrePage:
			// Pages are 1-based, so page 1 has nothing before it and only a toast is shown.
			if (activity.thisPageNum == 1) {
				UIHelper.toastMessage(activity, "这已经是第一页");
			} else {
				activity.thisPageNum--;
				activity.btnPageNum.setText(activity.thisPageNum + "/"
						+ activity.pageCount   + "页");
				activity.getTestsList();
			}
			break;
		case R.id.testList_btnPageNum:// 快速翻页
			if(activity.pageCount == 1){//只有一页时不点击
				
			}else{
				activity.editTextDialog();
			}
			break;
		case R.id.testList_btnDoThisPage:
			// Index 0 opens the test pager at the first question of the current page.
			activity.jump2TestPage(0);
			break;
		case R.id.testList_btnNextPage:
			// On the last page, for example 5 of 5, there is no next page, so only a toast is
			// shown.
			if (activity.thisPageNum == activity.pageCount) {
				UIHelper.toastMessage(activity, "这已是最后一页");
			} else {
				activity.thisPageNum++;
				activity.btnPageNum.setText(activity.thisPageNum + "/"
						+ activity.pageCount + "页");
				activity.getTestsList();
			}
			break;
		}

	}
}
