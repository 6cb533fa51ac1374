/*
 * Shows each feedback question type as a ToggleButton in a RecyclerView and mirrors the toggles
 * into the static list FeedbackActivity.imagePaths. Checking a toggle adds the type's code, and
 * unchecking removes every matching code. The list passed to the constructor is held directly, so
 * the item count and binding follow its current contents.
 */
package com.eldatia.activity.activity.feedback;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.eldatia.activity.R;
import com.eldatia.activity.bean.FeedBackQuestionType;

import java.util.Iterator;
import java.util.List;

/**
 * 反馈问题类型adapter
 */

public class FeedbackQuestionAdapter extends RecyclerView.Adapter<FeedbackQuestionAdapter.QuestionTypeViewHolder>{

  private Context context;
  private List<FeedBackQuestionType> questionTypes;

  public FeedbackQuestionAdapter(Context context, List<FeedBackQuestionType> questionTypes) {
    this.context = context;
    this.questionTypes = questionTypes;
  }

  /**
   * Inflated with attachToRoot false because RecyclerView attaches item views itself.
   */
  @Override
  public QuestionTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(
        R.layout.item_feedback_recyclerview, parent, false);
    return new QuestionTypeViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull QuestionTypeViewHolder holder, int position) {
    final FeedBackQuestionType questionType = questionTypes.get(position);
    // The same label is used for both states, so toggling changes only the checked state and not
    // the text.
    holder.toggleButton.setTextOn(questionType.getQuestionFeedbackTypeName());
    holder.toggleButton.setTextOff(questionType.getQuestionFeedbackTypeName());
    // Every bind shows the toggle unchecked. The previous item's listener is detached first, so
    // a recycled holder that was checked does not report this change.
    holder.toggleButton.setOnCheckedChangeListener(null);
    holder.toggleButton.setChecked(false);
    holder.toggleButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
          FeedbackActivity.imagePaths.add(questionType.getQuestionFeedbackTypeCode());
        }else {
          // Removes through the iterator, which avoids ConcurrentModificationException while the
          // list is walked. It deletes every copy of the code, not just the first.
          Iterator<String> it = FeedbackActivity.imagePaths.iterator();
          while (it.hasNext()) {
            String s = it.next();
            if (s.equals(questionType.getQuestionFeedbackTypeCode())) {
              it.remove();
            }
          }
        }
      }
    });

  }

  @Override
  public int getItemCount() {
    return questionTypes.size();
  }

  @Override
  public boolean equals(Object view) {
    return super.equals(view);
  }

  public static class QuestionTypeViewHolder extends RecyclerView.ViewHolder{
    ToggleButton toggleButton;

    /**
     * Finds the toggle once per holder so binding does not search the view tree again.
     */
    public QuestionTypeViewHolder(View view) {
      super(view);
      toggleButton = view.findViewById(R.id.question_type);
    }

  }
}
