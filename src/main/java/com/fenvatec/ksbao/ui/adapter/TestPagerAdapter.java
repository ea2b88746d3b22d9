/*
 * Builds and caches one page per question for an answering ViewPager. Each page is inflated once
 * from item_test_pager_sub and filled with its title, stem, answer and analysis text. proccessTest
 * then adds an option block to it: a RadioGroup, CheckBoxes or an EditText, depending on the topic
 * type. Pages stay in listViews by position, so destroyItem only detaches a page and
 * instantiateItem attaches it again. Buttons go to the shared PagerClick and are told apart by
 * string tags, while SingleChooseClick and MultiChooseClick write the reply onto the Topic and,
 * outside an examination, show feedback. The static context and drawable arrays are filled by the
 * constructor, so the static helpers and the listeners need an adapter built first.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.common.DeviceHelper;
import com.fenvatec.ksbao.common.ExamHelper;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.ui.UITestPager;
import com.fenvatec.ksbao.util.NumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PagerAdapter适配器-答题ui adapter
 */
public class TestPagerAdapter extends PagerAdapter {
	/** 判断多选单选，1为多选，2为单选 */
	private int radio;
	/**
	 * Text size in sp applied by setTextViewColor; updateView replaces it together with fontColor
	 * and background.
	 */
	private int fontSize = 18;
	private int fontColor = Color.BLACK;
	private int defaultBackground = Color.parseColor("#fcfcfc");
	/**
	 * A value of -1 makes setBackground use the answer_bar_bg drawable and defaultBackground
	 * instead of a plain colour.
	 */
	private int background = defaultBackground;
	/**
	 * Page cache keyed by position. The shown code never removes entries, so each page is inflated
	 * at most once and keeps its selections while off screen.
	 */
	private Map<Integer, View> listViews = new HashMap<Integer, View>();
	private LayoutInflater mInflater;
	/**
	 * Shared rather than per page: instantiateItem and setViewColor each replace it, so
	 * changeDrawable and setBackground act on whichever page last assigned it.
	 */
	private ViewHolder holder = null;

	/**
	 * Drawable ids for round option buttons, one array per state colour, indexed by option
	 * position; filled by the constructor from array resources.
	 */
	static public int[] black_item = {};
	static public int[] blue_item = {};
	static public int[] red_item = {};
	static public int[] green_item = {};

	/**
	 * Square versions of the arrays above, used for CheckBox options in the same position order.
	 */
	static public int[] black_item_square = {};
	static public int[] blue_item_square = {};
	static public int[] red_item_square = {};
	static public int[] green_item_square = {};

	/**
	 * Turns an array resource of drawable references into resource ids. getIntArray only supplies
	 * an array of the right length, and each slot is then overwritten with getResourceId, which
	 * gives 0 for an entry with no id. It reads the static context, so it fails before any
	 * constructor has set it.
	 */
	public static int[] getItem_arr(int id) {
		TypedArray typedArray = context.getApplicationContext().getResources()
				.obtainTypedArray(id);
		int[] ids = context.getApplicationContext().getResources()
				.getIntArray(id);
		int N = ids.length;
		for (int i = 0; i < N; i++) {
			ids[i] = typedArray.getResourceId(i, 0);
		}
		// The TypedArray must not be read after recycle, so the ids are copied out first.
		typedArray.recycle();
		return ids;
	}

	/**
	 * Running count of stem topics. The constructor uses it to number stems, and instantiateItem
	 * adds one more for each stem page it builds.
	 */
	private int testCount;

	/**
	 * Collects options from every page built so far and is never cleared, so setEnableOption and
	 * setViewColor act across all pages.
	 */
	private List<View> options = new ArrayList<View>(); // 所有的选择选项，用来遍历所有TextView
	private Map<Topic, View> answers = new HashMap<Topic, View>(); // 正确答案、解析、自测结果的view
	/**
	 * Static so the static helpers can reach resources; every new adapter overwrites it.
	 */
	static Context context;
	ExamPaper examPaper;

	UITestPager.PagerClick pagerClick;

	public TestPagerAdapter() {
	}

	/**
	 * When isFirst is true, every stem topic gets its description prefixed with
	 * NumberUtils.numberArab2CN of its running count plus "、". For example, the third stem gets
	 * the text for 3. The startsWith check stops a second adapter on the same paper from adding
	 * the prefix twice.
	 */
	public TestPagerAdapter(Context context, ExamPaper examPaper,
			UITestPager.PagerClick pagerClick, boolean isFirst) {
		this.context = context;
		this.examPaper = examPaper;
		this.pagerClick = pagerClick;

		// These arrays are loaded before any page exists, because proccessTest and both listeners
		// index into them.
		black_item = getItem_arr(R.array.black_arr);
		blue_item = getItem_arr(R.array.blue_arr);
		red_item = getItem_arr(R.array.red_arr);
		green_item = getItem_arr(R.array.green_arr);

		black_item_square = getItem_arr(R.array.black_square_arr);
		blue_item_square = getItem_arr(R.array.blue_square_arr);
		red_item_square = getItem_arr(R.array.red_square_arr);
		green_item_square = getItem_arr(R.array.green_square_arr);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (isFirst) {
			for (int i = 0; i < this.examPaper.getTopicList().size(); i++) {
				String number;
				if (this.examPaper.getTopicList().get(i).isFirst()) {
					testCount++;
					number = NumberUtils.numberArab2CN(testCount) + "、";
					Topic tp = this.examPaper.getTopicList().get(i);
					if (!tp.getDescription().startsWith(number)) {
						tp.setDescription(number
								+ this.examPaper.getTopicList().get(i)
										.getDescription());
					}

				}
			}
		}
	}

	public int getCount() {
		return examPaper.getTopicList().size();
	}

	/**
	 * The object key returned by instantiateItem is the page view itself, so identity comparison
	 * is enough.
	 */
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Detaches the cached view but keeps it in listViews. The title is reset to the plain
	 * "position+1/total." form, for example "5/20." for position 4 of 20, and is passed through
	 * setImageText again when the page returns.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		System.out.println("destroyItem page:" + position);
		Topic topic = examPaper.getTopicList().get(position);
		View view = listViews.get(position);
		TextView tvTitle = (TextView) view
				.findViewById(R.id.itemTestPagerSub_tvTitle);
		tvTitle.setText("      " + (position + 1) + "/"
				+ examPaper.getTopicList().size() + "." + topic.getTitle());
		container.removeView(view);
	}

	public View getView(int position) {
		return listViews.get(position);
	}

	/**
	 * Reuses a cached page when one exists. Otherwise it inflates the page, fills it, wires every
	 * button to pagerClick, applies the mode rules and colours, and then caches it.
	 */
	public Object instantiateItem(ViewGroup container, int position) {
		System.out.println("page: " + position);
		Topic topic = examPaper.getTopicList().get(position);

		View view = listViews.get(position);
		if (view != null) {
			TextView tvTitle = (TextView) view
					.findViewById(R.id.itemTestPagerSub_tvTitle);
			ExamHelper.setImageText(context, tvTitle, true);
			container.addView(view);
		} else {
			// Inflated with no parent; container.addView below attaches it.
			view = mInflater.inflate(R.layout.item_test_pager_sub, null);
			holder = new ViewHolder();
			holder.scrollView = (ScrollView) view
					.findViewById(R.id.itemTestPagerSub_scrollView);
			holder.tvDescription = (TextView) view
					.findViewById(R.id.itemTestPagerSub_tvDescription);
			holder.btnSave = (Button) view.findViewById(R.id.btnSave);
			holder.tvMakings = (TextView) view
					.findViewById(R.id.itemTestPagerSub_tvMakings);
			holder.tvTitle = (TextView) view
					.findViewById(R.id.itemTestPagerSub_tvTitle);
			holder.lltOption = (LinearLayout) view
					.findViewById(R.id.itemTestPagerSub_lltOption);
			holder.lltAnswer = (LinearLayout) view
					.findViewById(R.id.itemTestPagerSub_lltAnswer);
			holder.tvAnswer = (TextView) view
					.findViewById(R.id.itemTestPagerSub_tvAnswer);
			holder.tvAnalyze = (TextView) view
					.findViewById(R.id.itemTestPagerSub_tvAnalyze);
			holder.btnSubmit = (Button) view
					.findViewById(R.id.itemTestPagerSub_btnSubmit);

			holder.btnTFav = (Button) view.findViewById(R.id.btn_t_fav);
			holder.btnFav = (ImageButton) view.findViewById(R.id.ibtn_fav);
			holder.btnAnalysis = (Button) view.findViewById(R.id.btn_t_analysis);
			holder.btnRedo = (Button) view.findViewById(R.id.btn_t_redo);
			holder.btnNote = (Button) view.findViewById(R.id.btn_t_note);
			
			// The note button carries the scroll view under tag_third, so its click handler can
			// reach the page's scroll area.
			holder.btnNote.setTag(R.id.tag_third, holder.scrollView);

			holder.btnTsubmit = (Button) view.findViewById(R.id.btn_t_submit);

			// The answer block, the material text and the in-page submit button start hidden;
			// later branches reveal them by type and mode.
			holder.lltAnswer.setVisibility(View.GONE);
			holder.tvMakings.setVisibility(View.GONE);
			holder.btnSubmit.setVisibility(View.GONE);
			// changeDrawable reads holder's buttons, so it must run after the lookups above.
			changeDrawable();
			holder.scrollView.setOnTouchListener(new FullScreenTouchListener(this));

			if (examPaper.getViewMode() == ExamMode.Redo) {
				holder.btnTsubmit.setVisibility(View.GONE);
			}
			holder.btnSubmit.setOnClickListener(pagerClick);
			holder.btnSubmit.setTag("submit");

			// The topic becomes the page tag before proccessTest, because the listeners built
			// there read it back with view.getTag().
			view.setTag(topic);
			View layout = proccessTest(topic, view);
			holder.lltOption.addView(layout);

			if (topic.isFirst()) { // 如果是典型题干，则添加题干描述

				// Stem pages also advance testCount, which the constructor's numbering started.
				topic.setFirstPmint(true);

				testCount++;
				holder.tvDescription.setText(topic.getDescription());
				ExamHelper.setImageText(context, holder.tvDescription, true);
			} else {
				holder.tvDescription.setVisibility(View.GONE);
			}

			// Only A3Test pages show the material text taken from getFrontTitle.
			if (topic.getType().equalsIgnoreCase("A3Test")) {
				holder.tvMakings.setVisibility(View.VISIBLE);
				holder.tvMakings.setText(topic.getFrontTitle());
				ExamHelper.setImageText(context, holder.tvMakings, true);

			}

			holder.tvTitle.setText("      " + (position + 1) + "/"
					+ examPaper.getTopicList().size() + "." + topic.getTitle());
			holder.tvAnswer.setText("正确答案：" + topic.getAnswer());
			// The analysis is left blank when it is null, whitespace only or exactly "略".
			if (topic.getAnalyze() == null || topic.getAnalyze().trim().equals("")
					|| topic.getAnalyze().equals("略")) {
				holder.tvAnalyze.setText("");
			} else {
				holder.tvAnalyze.setText("解析：" + topic.getAnalyze());
			}

			// 收藏按钮
			holder.btnFav.setOnClickListener(pagerClick);
			// The plain tag "fav" picks the action, and tag_first and tag_second hold both
			// favourite buttons, so the handler can update the icon and the text button together.
			// Keyed tags do not replace the plain tag.
			holder.btnFav.setTag("fav");

			holder.btnFav.setTag(R.id.tag_first, holder.btnFav);
			holder.btnFav.setTag(R.id.tag_second, holder.btnTFav);

			// A non-zero getFavNO selects the btn_t_fav_true background and the cancel label.
			if (topic.getFavNO() != 0) {
				holder.btnFav.setBackgroundResource(R.drawable.btn_t_fav_true);
			} else {
				holder.btnFav.setBackgroundResource(R.drawable.btn_t_fav_false);
			}

			holder.btnTFav.setOnClickListener(pagerClick);
			holder.btnTFav.setTag("fav");

			holder.btnTFav.setTag(R.id.tag_first, holder.btnFav);
			holder.btnTFav.setTag(R.id.tag_second, holder.btnTFav);

			if (topic.getFavNO() != 0) {
				holder.btnTFav.setText("取消收藏");
			} else {
				holder.btnTFav.setText(" 收  藏 ");
			}

			// Each remaining button gets a distinct string tag, so the shared PagerClick can tell
			// them apart.
			holder.btnAnalysis.setOnClickListener(pagerClick);
			holder.btnAnalysis.setTag("analyze");

			holder.btnRedo.setOnClickListener(pagerClick);
			holder.btnRedo.setTag("redo");

			holder.btnNote.setOnClickListener(pagerClick);
			holder.btnNote.setTag("note");

			holder.btnSave.setOnClickListener(pagerClick);
			holder.btnSave.setTag("saveNote");

			holder.btnTsubmit.setOnClickListener(pagerClick);
			holder.btnTsubmit.setTag("submit");

			ExamHelper.setImageText(context, holder.tvTitle, true);
			ExamHelper.setImageText(context, holder.tvAnswer, true);
			ExamHelper.setImageText(context, holder.tvAnalyze, true);

			// 在模考模式下，不显示下方的按钮
			if (examPaper.getMode() == ExamMode.Examination) {
				view.findViewById(R.id.ll_testOption).setVisibility(View.GONE);
				if (examPaper.getTopicList() != null && examPaper.getTopicList().size() == 1) {
					Button submit = (Button) view
							.findViewById(R.id.itemTestPagerSub_btnSubmit);
					submit.setTag("submit");
					submit.setText("批阅");
					submit.setOnClickListener(pagerClick);
					submit.setVisibility(View.VISIBLE);
				}
			}

			// 浏览和重做模式下禁用选项
			if (examPaper.getViewMode() == ExamMode.Browse) {
				setEnableOption(false);
				holder.btnRedo.setVisibility(View.GONE);
			} else if (examPaper.getViewMode() == ExamMode.Redo) {
				setEnableOption(false);

				holder.lltAnswer.setVisibility(View.VISIBLE);
				holder.btnRedo.setVisibility(View.VISIBLE);
				view.findViewById(R.id.ll_testOption).setVisibility(
						View.VISIBLE);
			} else {
				holder.btnRedo.setVisibility(View.GONE);
			}

			// Applies the current font and background; it also replaces holder.
			setViewColor(view);

			// Registering the answer view lets setEnableOption reach it by topic.
			answers.put(topic, holder.lltAnswer);
			listViews.put(position, view);
			container.addView(view);
		}
		return view;
	}

	/**
	 * Gives four buttons a 20dp square top icon. setCompoundDrawables draws with the bounds
	 * already set, so setBounds must come first.
	 */
	public void changeDrawable() {
		Drawable d_fav = context.getResources().getDrawable(R.drawable.ic_fav);
		d_fav.setBounds(
				0,
				0,
				DeviceHelper.dip2px(context, 20),
				DeviceHelper.dip2px(context, 20));
		holder.btnTFav.setCompoundDrawables(null, d_fav, null, null);

		Drawable d_redo = context.getResources()
				.getDrawable(R.drawable.ic_t_redo);
		d_redo.setBounds(0, 0, DeviceHelper.dip2px(context, 20),
				DeviceHelper.dip2px(context, 20));
		holder.btnRedo.setCompoundDrawables(null, d_redo, null, null);

		Drawable d_note = context.getResources()
				.getDrawable(R.drawable.ic_t_note);
		d_note.setBounds(0, 0, DeviceHelper.dip2px(context, 20),
				DeviceHelper.dip2px(context, 20));
		holder.btnNote.setCompoundDrawables(null, d_note, null, null);

		Drawable d_submit = context.getResources().getDrawable(
				R.drawable.ic_t_submit);
		d_submit.setBounds(0, 0, DeviceHelper.dip2px(context, 20),
				DeviceHelper.dip2px(context, 20));
		holder.btnTsubmit.setCompoundDrawables(null, d_submit, null, null);
	}

	// 根据模考还是练习，设置选项按钮是否可用
	public void setEnableOption(boolean flag) {
		ExamHelper.setEnableOption(flag, getCount(), examPaper, answers,
				options);
	}

	float oldY;

	/**
	 * Builds the option block for one topic. For A3Test, radio becomes 2 for single-choice
	 * subtypes and 1 for multi, empty, blank or unknown ones (unknown ones also toast the
	 * subtype). Other types set radio to 0. If reading the subtype throws, radio keeps its value
	 * from the previous call. ATest, BTest, PDTest and single A3Test get a RadioGroup; XTest and
	 * multi A3Test get CheckBoxes; JDTest and TKTest get a text field. Any other type gets an
	 * empty layout.
	 */
	public View proccessTest(Topic topic, View vi) {
		LinearLayout layoutMain = new LinearLayout(context);
		layoutMain.setOrientation(LinearLayout.VERTICAL);

		if (topic.getType().equalsIgnoreCase("A3Test")) {
			try {
				if (topic.getsubType().equals("单选")
						|| topic.getsubType().equals("单项")) {
					radio = 2;
				} else if (topic.getsubType().equals("多选")
						|| topic.getsubType().equals("空")
						|| topic.getsubType().equals("")
						|| topic.getsubType().equals("不定项")) {
					radio = 1;
				} else {
					UIHelper.toastMessage(context,
							"subType：" + topic.getsubType());
					radio = 1;
				}
			} catch (Exception e) {
			}
		} else {
			radio = 0;
		}
		if (topic.getType().equalsIgnoreCase("A3Test")
				|| topic.getType().equalsIgnoreCase("ATest")
				|| topic.getType().equalsIgnoreCase("BTest")
				|| topic.getType().equalsIgnoreCase("PDTest")) {
			
			if (radio == 2 || radio == 0){

				RadioGroup.LayoutParams rprams = new RadioGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				rprams.setMargins(0, 1, 0, 1);

				RadioGroup group = new RadioGroup(context);
				// The group is tagged with the page view, which SingleChooseClick uses to find the
				// topic and the feedback views.
				group.setTag(vi);
				SingleChooseClick sclick = new SingleChooseClick(group);
				final RadioButton[] rbs = new RadioButton[topic
						.getChoiseItems().size()];
				Map<String, String> choiceItems = topic.getChoiseItems();
				int i = 0;
				// Drawables and buttons are placed by loop position i, but the listeners index
				// them with getSelect_Index(key). So keys are expected in order A, B, C…, and
				// black_item needs at least as many entries as there are choices.
				for (String key : choiceItems.keySet()) {
					rbs[i] = new RadioButton(context);
					rbs[i].setButtonDrawable(black_item[i]);
					rbs[i].setLayoutParams(new RadioGroup.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					rbs[i].setMinHeight(DeviceHelper.dip2px(context, 40));
					rbs[i].setText(choiceItems.get(key));
					rbs[i].setBackgroundDrawable(null);
					// Single choice marks the option whose key equals the whole answer, ignoring
					// case.
					if (topic.getAnswer().equalsIgnoreCase(key)) {
						rbs[i].setTag(R.id.tag_first, true);
					}
					rbs[i].setTag(key);
					rbs[i].setTextColor(Color.BLACK);
					rbs[i].setOnClickListener(sclick);
					ExamHelper.setImageText(context, rbs[i], true);
					group.addView(rbs[i], rprams);
					options.add(rbs[i]);
					i++;
				}

				// A saved reply is restored by replaying the click, which redoes the highlight
				// and, outside an examination, the feedback.
				if (topic.getReplay() != null) {
					for (RadioButton rb : rbs) {
						if (rb.getTag().equals(topic.getReplay())) {
							sclick.onClick(rb);
						}
					}
				}
	
				layoutMain.addView(group);
	
				return layoutMain;
			}
		}
		if (topic.getType().equalsIgnoreCase("A3Test")
				|| topic.getType().equalsIgnoreCase("XTest")){
			if (radio == 1 || radio == 0) {
				LinearLayout.LayoutParams rprams = new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

				rprams.setMargins(0, 1, 0, 1);

				final CheckBox[] cbs = new CheckBox[topic.getChoiseItems().size()];
				MultiChooseClick mclick = new MultiChooseClick(vi, cbs,
						pagerClick);
				Map<String, String> choiceItems = topic.getChoiseItems();
				int i = 0;
				for (String key : choiceItems.keySet()) {
					cbs[i] = new CheckBox(context);
					cbs[i].setButtonDrawable(black_item_square[i]);
					cbs[i].setLayoutParams(new RadioGroup.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					cbs[i].setMinHeight(DeviceHelper.dip2px(context, 40));
					cbs[i].setText(choiceItems.get(key));
					cbs[i].setBackgroundDrawable(null);
					// Multi choice marks every key the answer contains; for example, answer "ACD"
					// marks A, C and D.
					if (topic.getAnswer().contains(key)) {
						cbs[i].setTag(R.id.tag_first, true);
					}
					cbs[i].setTag(key);
					cbs[i].setTextColor(Color.BLACK);

					cbs[i].setOnClickListener(mclick);
					options.add(cbs[i]);
					layoutMain.addView(cbs[i], rprams);
					ExamHelper.setImageText(context, cbs[i], true);
					i++;
				}

				// Boxes in the saved reply are checked first. Then each reply letter is clicked
				// with the "autoSubmit" marker, so in practice mode the submit is pressed again
				// just as on the first answer. The marker is cleared after each click. A letter
				// outside A–Z maps to index 0.
				if (topic.getReplay() != null) {
					for (CheckBox cb : cbs) {
						if (topic.getReplay().contains(cb.getTag().toString())) {
							cb.setChecked(true);
						}
					}
					char[] replay = topic.getReplay().toCharArray();
					for (int i1 = 0; i1 < replay.length; i1++) {
						String tag = String.valueOf(replay[i1]);
						getSelect_Index(tag);
						cbs[getSelect_Index(tag)].setTag(R.string.sure, "autoSubmit");
						mclick.onClick(cbs[getSelect_Index(tag)]);
						cbs[getSelect_Index(tag)].setTag(R.string.sure, null);
					}
	
					return layoutMain;
				}
	
				return layoutMain;
			}
		}
		// Free-text topics get an EditText whose changes go to ReplyTextWatcher. The page's submit
		// button is reused to show the answer view through ShowAnswerClickListener, and it stays
		// hidden in an examination.
		if (topic.getType().equalsIgnoreCase("JDTest")
				|| topic.getType().equalsIgnoreCase("TKTest")) {
			EditText et = new EditText(context);
			et.setTextColor(Color.BLACK);
			et.addTextChangedListener(new ReplyTextWatcher(this, topic));
			layoutMain.addView(et);

			Button btn = (Button) vi.findViewById(R.id.itemTestPagerSub_btnSubmit);
			
			final View answerView = vi.findViewById(R.id.itemTestPagerSub_lltAnswer);
			
			btn.setText("提交答案");
			
			btn.setVisibility(View.VISIBLE);
			
			btn.setOnClickListener(new ShowAnswerClickListener(this, answerView));
			
			if (examPaper.getMode() == ExamMode.Examination) {
				btn.setVisibility(View.GONE);
			}
		}
		return layoutMain;
	}

	/**
	 * Re-applied after every button-drawable change in the listeners, so each row keeps a minimum
	 * height of 40dp.
	 */
	public static void changeSpace(TextView[] tvs) {
		for (int i = 0; i < tvs.length; i++) {
			tvs[i].setMinHeight(DeviceHelper.dip2px(context, 40));
		}
	}

	/**
	 * Maps a single letter, ignoring case, to its zero-based position; "c" gives 2. Any other
	 * string, including longer ones, gives 0, the same as "A".
	 */
	public static int getSelect_Index(String option) {
		int index = 0;
		if (option.equalsIgnoreCase("A")) {
			index = 0;
		} else if (option.equalsIgnoreCase("B")) {
			index = 1;
		} else if (option.equalsIgnoreCase("C")) {
			index = 2;
		} else if (option.equalsIgnoreCase("D")) {
			index = 3;
		} else if (option.equalsIgnoreCase("E")) {
			index = 4;
		} else if (option.equalsIgnoreCase("F")) {
			index = 5;
		} else if (option.equalsIgnoreCase("G")) {
			index = 6;
		} else if (option.equalsIgnoreCase("H")) {
			index = 7;
		} else if (option.equalsIgnoreCase("I")) {
			index = 8;
		} else if (option.equalsIgnoreCase("J")) {
			index = 9;
		} else if (option.equalsIgnoreCase("K")) {
			index = 10;
		} else if (option.equalsIgnoreCase("L")) {
			index = 11;
		} else if (option.equalsIgnoreCase("M")) {
			index = 12;
		} else if (option.equalsIgnoreCase("N")) {
			index = 13;
		} else if (option.equalsIgnoreCase("O")) {
			index = 14;
		} else if (option.equalsIgnoreCase("P")) {
			index = 15;
		} else if (option.equalsIgnoreCase("Q")) {
			index = 16;
		} else if (option.equalsIgnoreCase("R")) {
			index = 17;
		} else if (option.equalsIgnoreCase("S")) {
			index = 18;
		} else if (option.equalsIgnoreCase("T")) {
			index = 19;
		} else if (option.equalsIgnoreCase("U")) {
			index = 20;
		} else if (option.equalsIgnoreCase("V")) {
			index = 21;
		} else if (option.equalsIgnoreCase("W")) {
			index = 22;
		} else if (option.equalsIgnoreCase("X")) {
			index = 23;
		} else if (option.equalsIgnoreCase("Y")) {
			index = 24;
		} else if (option.equalsIgnoreCase("Z")) {
			index = 25;
		}
		return index;
	}

	// 多选
	class MultiChooseClick implements View.OnClickListener {
		final TestPagerAdapter adapter = TestPagerAdapter.this;
		CheckBox[] cbs;
		List<CheckBox> select_cboptions = new ArrayList<CheckBox>();
		private List<Integer> select_options_index = new ArrayList<Integer>();

		String replay = null;
		String replay_fir = null;
		Topic topic;

		Button btnSubmit;
		TextView tvYourChice;
		View lltAnswer;
		View analyze;

		UITestPager.PagerClick pagerClick;

		public MultiChooseClick(View view, CheckBox[] cbs,
				UITestPager.PagerClick pagerClick) {
			this.cbs = cbs;
			this.pagerClick = pagerClick;
			// Reads the topic from the page tag that instantiateItem set before calling
			// proccessTest.
			this.topic = (Topic) view.getTag();
			btnSubmit = (Button) view.findViewById(R.id.itemTestPagerSub_btnSubmit);
			tvYourChice = (TextView) view.findViewById(R.id.itemTestPagerSub_tvYourChice);
			lltAnswer = view.findViewById(R.id.itemTestPagerSub_lltAnswer);
			analyze = view.findViewById(R.id.btn_t_analysis);
		}

		/**
		 * First clears every box's background, then repaints the boxes still selected with the
		 * blue drawable and highlight. It then toggles the clicked box and rebuilds the sorted
		 * reply.
		 */
		@Override
		public void onClick(View v) {

			boolean hasSelection = true;
			replay = "";
			replay_fir = "";
			CheckBox ticked = (CheckBox) v;
			for (CheckBox cb : cbs) {
				cb.setBackgroundColor(Color.TRANSPARENT);
				cb.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			for (int i = 0; i < select_cboptions.size(); i++) {
				cbs[getSelect_Index(select_cboptions.get(i).getTag().toString())]
						.setButtonDrawable(blue_item_square[getSelect_Index(select_cboptions
								.get(i).getTag().toString())]);
				cbs[getSelect_Index(select_cboptions.get(i).getTag().toString())]
						.setBackgroundColor(Color.parseColor("#7700a0e9"));
				cbs[getSelect_Index(select_cboptions.get(i).getTag()
						.toString())].setCompoundDrawablesWithIntrinsicBounds(
						0, 0, 0, 0);
				changeSpace(cbs);
			}
			// The clicked box is deselected only if it is currently selected and its index has
			// been recorded.
			if (select_cboptions.contains(ticked)
					&& select_options_index.contains(getSelect_Index(ticked
							.getTag().toString()))) {
				select_cboptions.remove(ticked);
				ticked.setChecked(false);
				ticked.setBackgroundColor(Color.TRANSPARENT);
				ticked.setButtonDrawable(black_item_square[getSelect_Index(ticked
						.getTag().toString())]);

				changeSpace(cbs);
				// Removing the last selection makes hasSelection false, which takes the empty
				// branch below.
				hasSelection = select_cboptions.isEmpty() ? false : true;
			} else {
				select_cboptions.add(ticked);

				select_options_index.add(getSelect_Index(ticked.getTag()
						.toString()));
				ticked.setChecked(true);
				ticked.setBackgroundColor(Color.parseColor("#7700a0e9"));
				ticked.setButtonDrawable(blue_item_square[getSelect_Index(ticked
						.getTag().toString())]);
				changeSpace(cbs);
			}

			for (int i = 0; i < select_cboptions.size(); i++) {
				replay_fir += select_cboptions.get(i).getTag().toString();
			}
			char[] arr = replay_fir.toCharArray();
			Arrays.sort(arr);
			for (int i = 0; i < arr.length; i++) {
				replay += arr[i];
			}
			// In an unredone examination the sorted reply is stored at once. The last topic's
			// submit becomes the marking button; on other topics it is hidden. In practice mode
			// the topic reply is set to null, and this listener, which keeps replay, is passed to
			// MultiChooseSubmitListener. The button is also registered as
			// pagerClick.currentSubmit.
			if (hasSelection) {
				if (examPaper.getMode() == ExamMode.Examination
						&& examPaper.getViewMode() != ExamMode.Redo) {
					if (examPaper.getTopicList().indexOf(topic) == examPaper
							.getTopicList().size() - 1) {
						btnSubmit.setTag("submit");
						btnSubmit.setText("批阅");
						btnSubmit.setOnClickListener(pagerClick);
					} else {
						btnSubmit.setVisibility(View.GONE);
					}
					topic.setReplay(replay);
				} else {
					topic.setReplay(null);
					btnSubmit.setVisibility(View.VISIBLE);
					lltAnswer.setVisibility(View.GONE);
					analyze.setEnabled(true);
					btnSubmit.setText("提交答案");
					btnSubmit.setTag("submitAnswer");
					pagerClick.currentSubmit = btnSubmit;
					btnSubmit.setOnClickListener(new MultiChooseSubmitListener(this));

					// Set only while a saved reply is restored in proccessTest, so the restore
					// submits without a tap.
					if (v.getTag(R.string.sure) != null && v.getTag(R.string.sure).equals("autoSubmit")) {
						btnSubmit.performClick();
					}
				}
			} else {
				// With nothing selected, the reply and answer view are cleared, and the submit
				// button is hidden outside examinations.
				topic.setReplay(null);
				lltAnswer.setVisibility(View.GONE);
				pagerClick.currentSubmit = null;
				if (examPaper.getMode() != ExamMode.Examination) {
					btnSubmit.setVisibility(View.GONE);
				}
			}
		}
	}

	// 单选
	class SingleChooseClick implements View.OnClickListener {
		private RadioGroup group;
		private List<RadioButton> select_options = new ArrayList<RadioButton>();
		private List<Integer> index = new ArrayList<Integer>();

		private Topic topic; // 问题题干
		private TextView tvYourChice; // 答题结果提示
		private View lltAnswer; // 答案的view
		private View analyze;

		public SingleChooseClick(RadioGroup group) {
			this.group = group;
			// The group's tag is the page view, and that view's tag is the topic.
			View view = (View) group.getTag();
			this.topic = (Topic) view.getTag();
			tvYourChice = (TextView) view
					.findViewById(R.id.itemTestPagerSub_tvYourChice);
			lltAnswer = view.findViewById(R.id.itemTestPagerSub_lltAnswer);
			analyze = view.findViewById(R.id.btn_t_analysis);
		}

		@Override
		public void onClick(View v) {
			// Clearing the group first ensures that only the clicked button ends up checked.
			group.clearCheck();
			// Children are collected in order, and later lookups index them by letter, so child i
			// must hold letter i.
			final RadioButton[] rbs = new RadioButton[group.getChildCount()];
			for (int i = 0; i < group.getChildCount(); i++) {
				rbs[i] = (RadioButton) group.getChildAt(i);
			}

			RadioButton rb = (RadioButton) v;
			// index keeps every letter ever clicked, so all earlier choices are reset to the black
			// drawable before the new one is painted blue.
			index.add(getSelect_Index(v.getTag().toString()));
			rb.setChecked(true);
			select_options.add(rb);
			for (int i = 0; i < select_options.size(); i++) {
				select_options.get(i).setBackgroundColor(Color.TRANSPARENT);
			}
			for (int i = 0; i < index.size(); i++) {
				rbs[index.get(i)].setButtonDrawable(black_item[index.get(i)]);
			}
			rb.setBackgroundColor(Color.parseColor("#7700a0e9"));
			rb.setButtonDrawable(blue_item[getSelect_Index(v.getTag().toString())]);
			changeSpace(rbs);
			topic.setReplay(v.getTag().toString());

			if (examPaper.getMode() == ExamMode.Examination
					&& examPaper.getViewMode() != ExamMode.Redo) {

			} else {
				// The tag must equal the answer exactly. A match gives the green drawable and
				// message, anything else gives red. In both cases showRadioButtonRight is called
				// with the answer's position, the answer block is shown and the analysis button is
				// disabled.
				if (v.getTag().equals(topic.getAnswer())) {
					tvYourChice.setText("您答对了");
					tvYourChice.setTextColor(Color.parseColor("#60b612"));
					rb.setButtonDrawable(green_item[getSelect_Index(v.getTag()
							.toString())]);
					changeSpace(rbs);
					ExamHelper.showRadioButtonRight(new RadioButton[] { rb },
							rbs, topic.getAnswer(),
							getSelect_Index(topic.getAnswer()));
				} else {
					tvYourChice.setText("您的选择：" + v.getTag() + "（答错了）");
					tvYourChice.setTextColor(Color.RED);
					rb.setButtonDrawable(red_item[getSelect_Index(v.getTag()
							.toString())]);
					changeSpace(rbs);
					ExamHelper.showRadioButtonRight(new RadioButton[] { rb },
							rbs, topic.getAnswer(),
							getSelect_Index(topic.getAnswer()));
				}
				lltAnswer.setVisibility(View.VISIBLE);
				analyze.setEnabled(false);
			}
		}
	}

	/**
	 * Stores the new style, saves the font colour as the "font_color" property in decimal text,
	 * and restyles every cached page.
	 */
	public void updateView(int size, int color, int backgound) {
		this.fontSize = size;
		this.fontColor = color;
		this.background = backgound;
		AppContext.getAppContext().setProperty("font_color", fontColor + "");
		setAllColor();
	}

	public void setAllColor() {
		for (Integer i : listViews.keySet()) {
			setViewColor(listViews.get(i));
		}
	}

	/**
	 * Builds a fresh holder for this view, sizes and colours its text views, then colours the
	 * options collected from all pages and sets the background.
	 */
	public void setViewColor(View view) {
		holder = new ViewHolder();
		holder.tvDescription = (TextView) view
				.findViewById(R.id.itemTestPagerSub_tvDescription);
		holder.tvMakings = (TextView) view
				.findViewById(R.id.itemTestPagerSub_tvMakings);
		holder.tvTitle = (TextView) view
				.findViewById(R.id.itemTestPagerSub_tvTitle);
		holder.tvAnswer = (TextView) view
				.findViewById(R.id.itemTestPagerSub_tvAnswer);
		holder.tvAnalyze = (TextView) view
				.findViewById(R.id.itemTestPagerSub_tvAnalyze);
		holder.btnSubmit = (Button) view
				.findViewById(R.id.itemTestPagerSub_btnSubmit);

		setTextViewColor((TextView) view
				.findViewById(R.id.itemTestPagerSub_tvYourChice));
		setTextViewColor(holder.tvDescription);
		setTextViewColor(holder.tvMakings);
		setTextViewColor(holder.tvTitle);
		setTextViewColor(holder.tvAnswer);
		setTextViewColor(holder.tvAnalyze);
		setTextViewColor(holder.tvDescription);

		for (View view1 : options) {
			if (view1 instanceof TextView) {
				setTextViewColor((TextView) view1);
			}
		}

		setBackground(view);
	}

	/**
	 * With background -1 the drawable bar and defaultBackground are used. Otherwise the answer bar
	 * adds min(0x0a, 0xff - blue) to the colour, so the blue channel rises without carrying into
	 * green. For example, blue 0xE0 gains 0x0A, while blue 0xFA gains only 5 and reaches 0xFF.
	 */
	public void setBackground(View vi) {
		holder.lltAnswer = (LinearLayout) vi
				.findViewById(R.id.itemTestPagerSub_lltAnswer);
		if (background == -1) {
			holder.lltAnswer.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.answer_bar_bg));
			vi.setBackgroundColor(defaultBackground);
		} else {
			holder.lltAnswer.setBackgroundColor(background + Math.min(0x0a, 0xff - Color.blue(background)));
			vi.setBackgroundColor(background);
		}
	}

	/**
	 * Text currently showing the correct-answer green or red keeps its colour, so feedback
	 * survives a theme change; only the size is always applied.
	 */
	public void setTextViewColor(TextView tv) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		int color = tv.getCurrentTextColor();
		if (color != Color.parseColor("#60b612") && color != Color.RED) {
			tv.setTextColor(fontColor);
		}
	}

	/**
	 * Groups a page's view lookups. A single instance is shared through the holder field rather
	 * than stored on each page.
	 */
	public final class ViewHolder {
		public TextView tvAnalyze;
		public TextView tvTitle;
		public TextView tvAnswer;
		public LinearLayout lltOption;
		public LinearLayout lltAnswer;
		public TextView tvMakings;
		public TextView tvDescription;

		public ImageButton btnFav;
		public Button btnTFav;
		public Button btnSubmit;
		public Button btnAnalysis;
		public Button btnRedo;
		public Button btnNote;
		public Button btnTsubmit;
		public Button btnSave;

		public ScrollView scrollView;
		public TextView tvYourChice;
	}
}
