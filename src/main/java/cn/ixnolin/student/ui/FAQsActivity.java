/*
 * Shows the FAQ list for the configured school as an accordion in which only one answer is open at
 * a time. The ListActivity base class drives loading: onCreate calls onRefresh, loadInBackground
 * fetches the questions through QuestionLogic, and onLoadComplete receives that Result and either
 * replaces the list or shows the message. Tapping an item collapses every other question and
 * toggles the tapped one.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.QuestionLogic;
import cn.ixnolin.student.model.Question;
import cn.ixnolin.student.ui.base.ListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.vh.QuestionViewHolder;

import java.util.ArrayList;

public class FAQsActivity extends ListActivity<QuestionViewHolder, Question, Void,
        cn.ixnolin.student.model.Result<ArrayList<Question>>> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs);
        // Only pulling down from the top is enabled, so the list refreshes as a whole and never
        // pages in more items.
        setMode(PullToRefreshMode.PULL_FROM_START);
        onRefresh();
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_faqs_list_item, parent, false);
        return new QuestionViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public cn.ixnolin.student.model.Result<ArrayList<Question>> loadInBackground() throws Exception {
        return QuestionLogic.getQuestions(AppConfig.getSchoolId());
    }

    @Override
    public void onLoadComplete(cn.ixnolin.student.model.Result<ArrayList<Question>> data) {
        if (data.isSuccess()) {
            // The list is cleared before adding, so each refresh replaces the items instead of
            // duplicating them.
            getData().clear();
            getData().addAll(data.getData());
        } else {
            Toaster.showShort(this, data.getMsg());
        }
        // The refresh is ended in both branches, so a failed load still stops the refresh state.
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Question data = getData().get(position);

        // Questions are matched by id, and the tapped one is skipped so its own state can be
        // toggled next. For example, with A open, tapping B closes A and opens B, and tapping B
        // again closes it.
        for (Question q : getData()) {
            if (q.getId() != data.getId()) {
                q.setShowing(false);
            }
        }

        data.setShowing(!data.isShowing());
        notifyDataSetChanged();
    }
}
