/*
 * Backs a bulk-delete list: each topic row shows a title, an answer and a checkbox. Selection
 * lives in a static map from row index to Boolean. Each constructor replaces that map and fills it
 * with false for every topic. getView reads the map to set each checkbox. setCheckAll writes the
 * map and also the checkboxes already inflated. getCheckedIds joins the ids of the selected
 * topics.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.common.ExamHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description 批量删除时的适配器
 */
public class TestRemoveListAdapter extends BaseAdapter {

    private Context context = null;

    private LayoutInflater inflater = null;

    private ExamPaper examPaper;

    public final class ViewHolder {

        public TextView tvTitle;

        public TextView tvAnswer;

        public CheckBox cbSelect;

    }

    /**
     * Being static, this one map is shared by every instance, and outside code can read or replace
     * it through the accessors.
     */
    private static HashMap<Integer, Boolean> isSelected;

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        TestRemoveListAdapter.isSelected = isSelected;
    }

    /**
     * Gathers every checkbox this adapter has inflated, so setCheckAll can update visible rows
     * without a data refresh.
     */
    private List<CheckBox> checkBoxs = new ArrayList<CheckBox>();

    public TestRemoveListAdapter(ExamPaper examPaper, Context context) {
        this.context = context;
        this.examPaper = examPaper;
        inflater = LayoutInflater.from(context);
        isSelected = new HashMap<Integer, Boolean>();
        initData();
    }

    /**
     * One false entry per topic index from 0 to size-1. getView unboxes the value for its
     * position, so that entry must exist.
     */
    private void initData() {

        for (int i = 0; i < examPaper.getTopicList().size(); i++) {
            getIsSelected().put(i, false);
        }

    }

    @Override
    public int getCount() {
        return examPaper.getTopicList().size();
    }

    @Override
    public Object getItem(int position) {
        return examPaper.getTopicList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_test_browse_list_ck_box, null);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.itemTestBrowseCheckBox_tvTitle);
            holder.tvAnswer = (TextView) convertView.findViewById(R.id.itemTestBrowseCheckBox_tvAnswer);
            holder.cbSelect = (CheckBox) convertView.findViewById(R.id.itemTestBrowseCheckBox_cbCheck);

            convertView.setTag(holder);
            // A checkbox is added only when its row is first inflated; recycled rows already hold
            // theirs.
            checkBoxs.add(holder.cbSelect);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The checkbox is set from the map on every bind, so a recycled row never keeps the
        // previous item's state.
        holder.cbSelect.setChecked(getIsSelected().get(position));

        holder.tvTitle.setText(getTitle(examPaper.getTopicList().get(position)));
        holder.tvAnswer.setText("答案：" + getAnswer(examPaper.getTopicList().get(position)));

        ExamHelper.setImageText(context, holder.tvTitle, false);
        ExamHelper.setImageText(context, holder.tvAnswer, false);

        return convertView;
    }

    public void setCheckAll(boolean checkAll) {
        // The map is written for all positions because off-screen rows get their state from it
        // when they are next bound.
        for (int i = 0; i < getCount(); i++) {
            getIsSelected().put(i, checkAll);
        }
        for (CheckBox cb : checkBoxs) {
            cb.setChecked(checkAll);
        }
    }

    /**
     * Returns ids in list order, joined by commas. Example: rows 0 and 2 selected with ids 7 and 9
     * give "7,9". The result is null, not "", when nothing is selected.
     */
    public String getCheckedIds() {
        String ids = null;
        for (int i = 0; i < getCount(); i++) {
            if (getIsSelected().get(i)) {
                if (ids == null) {
                    ids = examPaper.getTopicList().get(i).getId() + "";
                } else {
                    ids = ids + "," + examPaper.getTopicList().get(i).getId();
                }
            }
        }
        return ids;
    }

    /**
     * Unlike the browse list, titles here are never numbered; A3TEST topics only get their front
     * title put first.
     */
    private String getTitle(Topic topic) {
        if (topic.getType().equals("A3TEST")) {
            return topic.getFrontTitle() + topic.getTitle();
        } else {
            return topic.getTitle();
        }

    }

    private String getAnswer(Topic topic) {
        if (topic.getType().equals("XTEST") ||
                topic.getType().equals("A3TEST") ||
                topic.getType().equals("BTEST")) {
            return getXTestAnswer(topic.getAnswer(), topic);
        } else if (topic.getType().equals("ATEST") || topic.getType().equals("PDTEST")) {
            return topic.getChoiseItems().get(topic.getAnswer());
        } else {
            return topic.getAnswer();
        }
    }

    /**
     * Maps each answer character to its option text and adds a comma after each one. For example,
     * "BD" becomes optionB + "," + optionD + ",".
     */
    private String getXTestAnswer(String csAnswer, Topic topic) {
        String answer = "";
        char[] csList = csAnswer.toCharArray();
        for (int i = 0; i < csList.length; i++) {
            String item = String.valueOf(csList[i]);
            answer = answer + topic.getChoiseItems().get(item) + ",";
        }
        return answer;
    }
}
