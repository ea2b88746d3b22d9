/*
 * Receives the simulated exam paper that ItemClickListener requested. Code 200 carries an
 * ExamPaper that is retagged and passed to UITestPager as the "examPaper" extra. Code -4 toasts an
 * AppException, and other codes toast msg.obj's text. Afterwards the wait dialog that
 * ItemClickListener stored on subjectCenter is dismissed in every case.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.TestKind;
import com.fenvatec.ksbao.common.UIHelper;

/**
 * 得到模拟试卷操作方法
 * 
 */
class VirtualPaperHandler extends Handler{

	final ItemClickListener itemClickListener;
	
	VirtualPaperHandler(ItemClickListener itemClickListener){
		
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 200:

			// 获取成功进入模拟考试页面
			ExamPaper exam = (ExamPaper) msg.obj;
			// 试卷编号设为-1
			exam.setId(-1);
			// Mode and test kind are set before putExtra, so UITestPager gets the paper as an
			// examination of kind RandExam.
			exam.setMode(ExamMode.Examination);
			exam.setTestKind(TestKind.RandExam.getValue());
			Intent intent = new Intent(itemClickListener.subjectCenter,
					UITestPager.class);
			intent.putExtra("examPaper", exam);
			itemClickListener.subjectCenter.startActivity(intent);
			break;
		case -4:// 系统错误
			((AppException) msg.obj).makeToast(itemClickListener.subjectCenter
					.getContext());
			break;
		default:
			// 处理异常
			UIHelper.toastMessage(itemClickListener.subjectCenter.getContext(),
					msg.obj.toString());
			break;
		}
		if (itemClickListener.subjectCenter.waitDialog != null) {
			itemClickListener.subjectCenter.waitDialog.dismiss();
		}

	}
}
