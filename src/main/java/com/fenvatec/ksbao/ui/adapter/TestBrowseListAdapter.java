/*
 * Lists an ExamPaper's topics as read-only rows of title and answer. getView fills a reused row
 * through a ViewHolder. getTitle adds a running number when the list is one page of a paged paper.
 * getAnswer turns stored option keys into the option texts, and ExamHelper.setImageText then
 * processes both TextViews.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.common.ExamHelper;

/**
 * @description 试题浏览页面
 */
public class TestBrowseListAdapter extends BaseAdapter {


    private Context context = null;
    private LayoutInflater inflater = null;
    private ExamPaper examPaper;
    /**
     * A page number starting at 1; 0 means the list is not paged and titles carry no number.
     */
    private int currentPaper;
    /**
     * Rows per page, used only to work out the number offset of the current page.
     */
    private int avgRows = 5;

    public final class ViewHolder {
        public TextView tvTitle;
        public TextView tvAnswer;

    }

    public TestBrowseListAdapter(ExamPaper examPaper, Context context, int currentPaper, int avgRows) {
        this.context = context;
        this.examPaper = examPaper;
        this.currentPaper = currentPaper;
        this.avgRows = avgRows;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        // Counts and rows always come from the paper's live topic list, so changes to it show
        // after a data refresh.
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
            // The holder is stored as the row's tag so that recycled rows skip findViewById.
            convertView = inflater.inflate(R.layout.item_test_browse_list, null);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.itemTestBrowse_tvTitle);
            holder.tvAnswer = (TextView) convertView.findViewById(R.id.itemTestBrowse_tvAnswer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(getTitle(examPaper.getTopicList().get(position), position));
        holder.tvAnswer.setText("答案：" + getAnswer(examPaper.getTopicList().get(position)));

        ExamHelper.setImageText(context, holder.tvTitle, false);
        ExamHelper.setImageText(context, holder.tvAnswer, false);
        return convertView;
    }

    private String getTitle(Topic topic, int position) {
        System.out.println("收到了就是地方          " + currentPaper + "     " + avgRows + "      " + position);
        // The number is (currentPaper - 1) * avgRows + position + 1. Example: page 3 with 5 rows
        // per page puts position 0 at number 11. For A3TEST topics the front title is put before
        // the title in both the numbered and unnumbered forms.
        if (currentPaper != 0)
            if (topic.getType().equals("A3TEST")) {
                return (currentPaper - 1) * avgRows + position + 1 + "、" + topic.getFrontTitle() + topic.getTitle();
            } else {
                return (currentPaper - 1) * avgRows + position + 1 + "、" + topic.getTitle();
            }
        else if (topic.getType().equals("A3TEST")) {
            return topic.getFrontTitle() + topic.getTitle();
        } else {
            return topic.getTitle();
        }

    }

    private String getAnswer(Topic topic) {
        // Multi-key types resolve each answer character separately. ATEST and PDTEST look up the
        // whole answer string as one key. Any other type shows the raw answer.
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
     * Each character of the answer is used as a key into the topic's option map. Example: "AC"
     * gives optionA + "," + optionC + ",", with a trailing comma. An empty answer yields "".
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
