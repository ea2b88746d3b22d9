/*
 * Runs a two-step setup screen for a randomly drawn exam: the user first ticks chapters in a list,
 * then sets how many questions of each question type to draw, and the generated paper is opened in
 * UITestPager. One ListView and two buttons serve both steps. The adapter on the list is swapped,
 * and the buttons' tags ("prev", "change", "toTest" or null) decide what each click does.
 * ExamController is asked for topic types and for the paper with handler attached, and
 * handleMessage receives the results by their what code. The shared checkedAll flag links the
 * subject checkboxes to the left button's label.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.NamedList;
import com.fenvatec.ksbao.bean.TestKind;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UIExamination extends BaseActivity {
	
	/**
	 * Taken from the app context in onCreate; every request made by this screen goes through it.
	 */
	ExamController controller;
	/**
	 * Shown before each controller request and dismissed at the end of handleMessage.
	 */
	ProgressDialog waitDialog;
	
	ListView lvCheck;
	Button btnCheck;
	Button btnNext;
	TextView tvTitle;
	
	/**
	 * Built once in initData and kept so the "prev" step can put the same checkbox states back on
	 * the list.
	 */
	SubjectAdapter subjectAdapter;
	/**
	 * Null until the first topic-type result arrives; the "toTest" click checks for that before
	 * summing.
	 */
	TopicTypeAdapter topicTypeAdapter;
	
	/**
	 * True when every subject is ticked; written by checkbox clicks and by getCheckedIds, and read
	 * to pick the left button's label.
	 */
	boolean checkedAll = true;
	
	Handler handler = new IncomingHandler(this);
	
	/**
	 * Handles controller results: code 1 brings the topic-type list and shows step two, 200 brings
	 * the generated paper, -4 carries an AppException to toast, and any other code is toasted
	 * using its obj text.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			List<Map<String, Object>> typeList = (List<Map<String, Object>>) msg.obj;
			System.out.println("typeList: " + typeList.size());
			createTypeUI(typeList);
			break;
		case 200:
			ExamPaper examPaper = (ExamPaper) msg.obj;
			
			examPaper.setId(-1);// Virtual paper
			examPaper.setMode(ExamMode.Examination);
			examPaper.setTestKind(TestKind.RandExam.getValue());
			
			Intent intent = new Intent(UIExamination.this, UITestPager.class);
			
			float clssize=getClassSize(examPaper);
			
			// Papers under 200 KB travel in the Intent bundle; larger ones are stored on the app
			// context and only a null extra is sent.
			if (clssize< 200){
				Bundle data = new Bundle();
				data.putSerializable("examPaper", examPaper);
				intent.putExtras(data);
			}else{//当试卷过大的时候
				//先将数据保存在全局使用的对象中
				getContext().setExamPaper(examPaper);
				ExamPaper paper=new ExamPaper();
				Bundle data = new Bundle();
				data.putSerializable("examPaper",null);
				intent.putExtras(data);
			}
			startActivity(intent);
			break;
		case -4:
			AppException exception = (AppException) msg.obj;
			exception.makeToast(getContext());
			break;
		default:
			String message = msg.obj.toString();
			UIHelper.toastMessage(getContext(), message);
			break;
		}
		// Runs after every branch, so the wait dialog closes on success, on error and on an
		// unknown code alike.
		if (waitDialog != null) {
			waitDialog.dismiss();// 隐藏等待窗口
		}
	}
	
	/**
	 * Measures an object by serializing it into memory, subtracting 4 bytes for the stream header
	 * and dividing by 1024 to two decimals, rounded up. For example, 5124 bytes gives 5120 / 1024
	 * = 5.00, and 5125 bytes gives 5.01. If writeObject fails, the trace is printed and whatever
	 * was already written is measured.
	 */
	public float getClassSize(Object obj) {  
		ByteArrayOutputStream bas = new ByteArrayOutputStream();  
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bas);
			oos.writeObject(obj);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] bytes = bas.toByteArray();  
		int size = bytes.length;  
		//减去4字节的序列化流头，转换成KB
		BigDecimal payloadBytes = new BigDecimal(size-4);
		BigDecimal bytesPerKb = new BigDecimal(1024);
		return payloadBytes.divide(bytesPerKb, 2, BigDecimal.ROUND_UP).floatValue();
	}
	
	/**
	 * The list and buttons are only set up when the SD-card check passes; otherwise no listeners
	 * are attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ui_examination);
		
		controller = getContext().getComponent(ExamController.class);
		
		boolean isSdcardExist = UIHelper.checkSDCardWithDailog(this);// 检查SD卡是否存在
		if (isSdcardExist) {
			initUI();
			initData();
			initAction();
		}
	}
	
	/**
	 * Both buttons are driven by their tags. On the left, null toggles select-all, "prev" returns
	 * to the subject list and "change" only syncs the label. On the right, null moves to step two
	 * and "toTest" requests the paper.
	 */
	private void initAction() {
		// 左边按钮
		btnCheck.setOnClickListener(new View.OnClickListener() {
			// True while the left button reads "取消选择", so the next plain click clears every box
			// and flips the label.
			boolean checked=true;
			
			public void onClick(View v) {
				if(v.getTag()!=null&&v.getTag().equals("prev")){// 上一步 
					// 切换到科目设置界面
					lvCheck.setAdapter(subjectAdapter); 
					
					// checkedAll was last recomputed by getCheckedIds when leaving step one, so
					// the restored label matches the ticks.
					if(checkedAll){
						btnCheck.setText("取消选择");
						checked=true;
					}else{
						btnCheck.setText("选择所有");
						checked=false;
					}
					btnCheck.setTag(null);
					
					btnNext.setText("下一步");
					btnNext.setBackgroundResource(R.drawable.btn_determine_top);
					btnNext.setTextColor(Color.BLACK);
					btnNext.setTag(null);
					
					tvTitle.setText("科目设置");
				}else if(v.getTag()!=null&&v.getTag().equals("change")){
					// Reached only through performClick from a subject checkbox, which sets this
					// tag just before the call and clears it after.
					if(checkedAll){
						btnCheck.setText("取消选择");
						checked=true;
					}else{
						btnCheck.setText("选择所有");
						checked=false;
					}
				}else{
					if(checked){
						checked = false;
						checkedAll = true;
						subjectAdapter.setCheckAll(checked);// 取消全选
						btnCheck.setText("选择所有"); 
					}else{
						checked = true;
						checkedAll = false;
						subjectAdapter.setCheckAll(checked);// 全选
						btnCheck.setText("取消选择"); 
					}
				}
			}
		});
		
		// 右边按钮
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(v.getTag()!=null&&v.getTag().equals("toTest")){// 开始考试 
					// A null or empty count is read as 0, so counts 5, "" and 3 sum to 8; a sum of
					// 0 stops here with a toast.
					int sum = 0;
					if(topicTypeAdapter != null) for(Map<String, Object> map : topicTypeAdapter.getTypesWithCount()){
						int count = Integer.parseInt((map.get("count") != null && !map.get("count").toString().equals("") ? map.get("count").toString() : "0"));
						sum += count;
					}
					if( sum == 0){
						UIHelper.toastMessage(getContext(), "您还没有设置考试的题数");
						return;
					}
					
					waitDialog = UIHelper.showWaitDialog(UIExamination.this, null);// 显示进度对话框
					
					// Sends the type maps with their edited counts and the comma-joined subject
					// ids; the paper comes back as code 200.
					controller.getVirtualExamPaper(topicTypeAdapter.getTypesWithCount(), subjectAdapter.getCheckedIds(), handler);
				}else{// 下一步
					// getCheckedIds returns null when nothing is ticked, which this check catches
					// before any request is made.
					if(subjectAdapter.getCheckedIds()==null || subjectAdapter.getCheckedIds().equals("")){					
						UIHelper.toastMessage(getContext(), "您还没有选择科目，请您至少选择一项科目。");
						return;
					}
					//获取题型列表
					waitDialog = UIHelper.showWaitDialog(UIExamination.this, null);// 显示进度对话框
					
					// The labels and tags below switch to step two at once, before the type list
					// has arrived in handleMessage.
					controller.getTopicTypes(subjectAdapter.getCheckedIds(), handler);
					
					tvTitle.setText("题型设置");
					btnCheck.setText("上一步");
					btnCheck.setTag("prev");
					btnNext.setText("开始考试");
					btnNext.setBackgroundResource(R.drawable.btn_logout);
					btnNext.setTextColor(Color.WHITE);
					btnNext.setTag("toTest");
				}
			}
		});
	}
	
	private void initUI() {
		tvTitle = (TextView) findViewById(R.id.tv_subTitle);
		lvCheck = (ListView) findViewById(R.id.lv_check);
		btnCheck = (Button) findViewById(R.id.btnSelectAll);
		btnNext = (Button) findViewById(R.id.btnSelect);
	}
	
	/**
	 * Flattens two levels of the controller's chapter tree into one list: the children of each
	 * top-level entry become the rows.
	 */
	private void initData() {
		NamedList subjectList = new NamedList();
		
		for (NamedList subject : controller.getChapterList().getChildList()) {
			for (NamedList chapter : subject.getChildList()) {
				subjectList.addChild(chapter);
			}
		}
		
		subjectAdapter = new SubjectAdapter(this, subjectList);
		
		lvCheck.setAdapter(subjectAdapter);// 填充科目选择的列表数据
	}
	
	/*================== 科目选择 Adapter ==================*/
	
	class SubjectAdapter extends BaseAdapter {
		/**
		 * Rows are this list's children; checkedStates holds one flag per row at the same index.
		 */
		NamedList namedList;
		LayoutInflater inflater;
		
		ArrayList<Boolean> checkedStates = null;
		
		public SubjectAdapter(Context context, NamedList namedList) {
			super();
			this.namedList = namedList;
			this.inflater = LayoutInflater.from(context);
			
			// Every row starts ticked, matching the initial checkedAll of true; the states are
			// sized once here.
			checkedStates = new ArrayList<Boolean>();
			for(int i = 0; i < getCount(); i++){
				checkedStates.add(true);
			}
				
		}
		
		@Override
		public int getCount() {
			return namedList.getChildList().size();
		}
		
		@Override
		public Object getItem(int position) {
			return namedList.getChildList().get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Rows are recycled through ViewHolder, and the click listener is replaced on each bind so
		 * it writes to the row's current position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.item_examination_check, null);
				
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.checkBox.setText(namedList.getChildList().get(position).getName());
			
			holder.checkBox.setChecked(checkedStates.get(position));
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					checkedStates.set(position, cb.isChecked());
					// j counts all rows and i the ticked ones. With 3 rows and one unticked, i=2
					// and j=3, so checkedAll becomes false.
					int j= 0;
					int i= 0;
					for(boolean s : checkedStates){
						if(s){
							i++;
						}
						j++;
					}
					if(j == i){
						checkedAll = true;
					}else{
						checkedAll = false;
					}
					// The "change" tag makes the left button's listener only sync its label and
					// toggle flag; clearing the tag afterwards lets a real tap toggle again.
					btnCheck.setTag("change");
					btnCheck.performClick();// 调用校验全选和非全选
					btnCheck.setTag(null);
				}
			});
			return convertView;
		}
		
		
		public final class ViewHolder {  
            public CheckBox checkBox;
            public View convertView;
        }
		
		/**
		 * @param isChecked // 全部 选择或者取消选择
		 * */
		public void setCheckAll(boolean isChecked) {
			// Overwrites every state, then redraws so the visible checkboxes follow.
			for(int i = 0; i < checkedStates.size(); i++){
				checkedStates.set(i, isChecked);
			}
			
			notifyDataSetChanged();
		}
		
		/**
		 * 获取已选科目
		 * @return Ids
		 */
		public String getCheckedIds(){
			// Joins the ids of ticked rows with commas in list order: states true, false, true
			// over ids 4, 7, 9 give "4,9". With nothing ticked the result stays null. Also
			// recomputes checkedAll as a side effect.
			int i = 0;
			int j = 0;
			String ids = null;
			for(boolean s : checkedStates){
				if(s){
					ids = ids==null? namedList.getChildList().get(i).getId() + "":ids + "," + namedList.getChildList().get(i).getId();
					j++;
				}
				i++;
			}
			if(i == j){
				checkedAll = true;
			}else{
				checkedAll = false;
			}
			return ids;
		}
		
	}
	
	/**
	 * Replaces the subject list on screen; subjectAdapter is kept so "prev" can restore it.
	 */
	private void createTypeUI(List<Map<String, Object>> typeList){
		topicTypeAdapter = new TopicTypeAdapter(this, typeList);
		
		lvCheck.setAdapter(topicTypeAdapter);// 填充题目类型的列表数据
	}
	
	/**
	 * topicTypeAdapter
	 * */
	class TopicTypeAdapter extends BaseAdapter {
		/**
		 * Each map is read for "id", "name" and "count"; count is edited in place, so
		 * getTypesWithCount returns these same maps carrying the user's numbers.
		 */
		List<Map<String, Object>> typeList;
		LayoutInflater inflater;
		
		public TopicTypeAdapter(Context context, List<Map<String, Object>> typeList) {
			super();
			this.typeList = typeList;
			this.inflater = LayoutInflater.from(context);
			
		}
		
		@Override
		public int getCount() {
			return typeList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return typeList.get(position);
		}
		
		/**
		 * "id" has to be stored as an Integer for this cast to succeed.
		 */
		@Override
		public long getItemId(int position) {
			return ((Integer) typeList.get(position).get("id")).intValue();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.item_examination_set, null);
				
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_topic_tname);
				holder.etCount = (EditText) convertView.findViewById(R.id.et_topic_count);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, Object> map = typeList.get(position);
			// A type with no count yet defaults to 5 questions; an empty field is written back as
			// 0.
			if(map.get("count") == null){
				map.put("count", 5);
			}
			holder.tvName.setText(map.get("name").toString());
			holder.etCount.setText(map.get("count") + "");
			System.out.println("ccccccdcp" + holder.etCount.getText());
			if((holder.etCount.getText() + "").equals("")){
				holder.etCount.setText("0");
				map.put("count", 0);
			} else{
				// From here count holds the field's text rather than a number, which is why the
				// sum reads it through toString.
				map.put("count", holder.etCount.getText());
			}
			// On each focus change the field's current text is stored as the count, so typed
			// values reach the map.
			holder.etCount.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				public void onFocusChange(View v, boolean hasFocus) {
					EditText et = (EditText) v;
					map.put("count", et.getText());
				}
			});
			return convertView;
		}
		
		/**
		 *获取题目类型及数目
		 *@return typeList
		 */
		public List<Map<String, Object>> getTypesWithCount(){
			
			return typeList;
		}
		
	}
	
	/**
	 * Row holder used by TopicTypeAdapter; SubjectAdapter has its own nested holder with the same
	 * name.
	 */
	public final class ViewHolder {  
        public TextView tvName;  
        public EditText etCount;  
    }
}
