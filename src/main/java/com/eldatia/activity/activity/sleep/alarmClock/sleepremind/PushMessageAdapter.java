/*
 * Lists push messages and lets the user mark them read or delete them. bindMessage fills each row
 * with title, content and time, painting read rows in one fixed colour and unread rows in the
 * layout's own colours. Tapping a row marks its message read, recolours it and writes the flag
 * through DbManager. As the SwipeCallback listener, onItemSwipe deletes the swiped message from
 * the database and from the list held in messages.
 */
package com.eldatia.activity.activity.sleep.alarmClock.sleepremind;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldatia.activity.R;
import com.eldatia.activity.bean.MessageBean;
import com.eldatia.activity.util.DbManager;

import java.util.List;

public class PushMessageAdapter extends BaseQuickAdapter implements SwipeCallback.OnItemSwipeListener {
    private Context context;
    private List<MessageBean> messages;
    /**
     * The layout's default text colours, captured from the first bound row, let a recycled row
     * that showed a read message be reset to unread colours.
     */
    private ColorStateList titleColors;
    private ColorStateList contentColors;
    private ColorStateList timeColors;

    @Override
    protected void convert(final BaseViewHolder helper, Object item) {
        bindMessage(helper, (MessageBean) item);
    }

    public PushMessageAdapter(int layoutResId, List<MessageBean> data, Context context) {
        super(layoutResId, data);
        this.context = context;
        this.messages = data;
    }

    protected void bindMessage(final BaseViewHolder helper, final MessageBean message) {
        if (message == null) {
            return;
        }

        final TextView titleView = (TextView) helper.getView(R.id.text_title);
        final TextView contentView = (TextView) helper.getView(R.id.message_content);
        final TextView timeView = (TextView) helper.getView(R.id.text_time);
        final LinearLayout llMessLayout = (LinearLayout) helper.getView(R.id.ll_msg_layout);
        // Captured only once, on the assumption that every row uses the same layout and so the
        // same default colours.
        if (titleColors == null) {
            titleColors = titleView.getTextColors();
            contentColors = contentView.getTextColors();
            timeColors = timeView.getTextColors();
        }

        titleView.setText(message.getTitle());
        contentView.setText(message.getMessageContent());
        timeView.setText(message.getMessageTime());

        // A read mark of 1 means read; any other value is shown as unread.
        if (message.getReadMark() == 1) {
            contentView.setTextColor(context.getResources().getColor(R.color.color_98BfD8));
            titleView.setTextColor(context.getResources().getColor(R.color.color_98BfD8));
            timeView.setTextColor(context.getResources().getColor(R.color.color_98BfD8));
        } else {
            contentView.setTextColor(contentColors);
            titleView.setTextColor(titleColors);
            timeView.setTextColor(timeColors);
        }

        // A new listener is set on every bind, so a recycled row always acts on the message and
        // views it is currently showing.
        llMessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新已读数据库
                message.setReadMark(1);
                contentView.setTextColor(context.getResources().getColor(R.color.color_98BfD8));
                titleView.setTextColor(context.getResources().getColor(R.color.color_98BfD8));
                timeView.setTextColor(context.getResources().getColor(R.color.color_98BfD8));
                // The in-memory flag is set before the database update, so the row stays read even
                // if the list is redrawn before the write finishes.
                DbManager.getInstance().updateMessageReadMark(message);
            }
        });
    }

    @Override
    public void onItemSwipe(int position) {
        //判断消息列表是否为空，只有当列表不为空时执行删除操作
        if (!messages.isEmpty()) {
            // The id is read from the item at the swiped position before that item leaves the
            // list.
            DbManager.getInstance().deleteById(MessageBean.class, messages.get(position).getId());
            notifyItemRemoved(position);
        } else {
            clearAll();
        }
        messages.remove(position);
    }

    public void clearAll() {
        // Empty list is a no-op; otherwise every row is removed and the adapter is told both the
        // removed range and that the whole data set changed.
        if (!messages.isEmpty()) {
            int size = messages.size();
            messages.clear();
            notifyItemRangeRemoved(0, size);
            notifyDataSetChanged();
        }
    }
}
