/*
 * Binds expert question-and-answer beans into list rows that show the question, the doctor's name
 * and job, and the answer. Rows are recycled, but no holder is cached, so the four text views are
 * looked up with findViewById on every bind.
 */
package com.eldatia.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.bean.HomeExpertQuestionBean;

import java.util.List;

/**
 * 精彩专家问答列表适配器
 *
 */
public class ExpertQuestionAdapter extends BaseAdapter {
    private List<HomeExpertQuestionBean> questions;
    private Activity activity;

    public ExpertQuestionAdapter(Activity activity,List<HomeExpertQuestionBean> list){
        this.activity = activity;
        questions = list;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int i) {
        return questions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Inflates only when no recycled row is given; a reused row keeps its views and just
        // receives new text.
        if(view == null){
            view = activity.getLayoutInflater().inflate(R.layout.home_expert_question_item,null);
        }
        TextView questionTitleText = (TextView)view.findViewById(R.id.tv_question_title);
        questionTitleText.setText(questions.get(position).getQuestionTitle());
        TextView doctorNameText = (TextView)view.findViewById(R.id.tv_doctor_name);
        doctorNameText.setText(questions.get(position).getDoctorName());
        TextView doctorJobText = (TextView)view.findViewById(R.id.tv_doctor_job);
        doctorJobText.setText(questions.get(position).getDoctorJob());
        TextView doctorAnswerText = (TextView)view.findViewById(R.id.tv_doctor_answer);
        // An empty answer shows the placeholder "该问题暂无答案" instead of a blank line.
        doctorAnswerText.setText(questions.get(position).getDoctorAnswer().equals("")?"该问题暂无答案":questions.get(position).getDoctorAnswer());

        return view;
    }


}
