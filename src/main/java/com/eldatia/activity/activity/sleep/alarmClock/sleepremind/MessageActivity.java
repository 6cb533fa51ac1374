package com.eldatia.activity.activity.sleep.alarmClock.sleepremind;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.activity.home.fragment.adapter.DividerItemDecoration2;
import com.eldatia.activity.bean.MessageBean;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the stored MessageBean rows with the last stored entry first. Swiping a row deletes it and
 * tapping a row marks it read.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {


    @BindView(R.id.message_back)
    ImageView message_back;
    @BindView(R.id.message_recycleview)
    RecyclerView message_recycleview;
    @BindView(R.id.swf_getdata)
    SwipeRefreshLayout swfGetdata;


    PushMessageAdapter adapter;
    List<MessageBean> messages = new ArrayList<>();
    MessageBean currentMessage = new MessageBean();
    Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        unbinder = ButterKnife.bind(this);

        //获取数据库消息记录，并对其逆序排序
        loadMessages();
        // This must run after loadMessages, because the adapter is built around the list object
        // that loadMessages assigns to messages.
        setupViews();
    }

    /**
     * Replaces messages with the list from findAll and reverses it, so the entry findAll returns
     * last is shown at the top.
     */
    private void loadMessages() {
        messages.clear();
        messages = DbManager.getInstance().findAll(MessageBean.class);
        // 消息数据不为空，将消息排序为倒序
        if (messages != null && messages.size() > 0) {
            Collections.reverse(messages);
        } else {
            //当表中无消息记录时清空消息列表
            messages.clear();
        }
    }


    private void setupViews() {
        message_back.setOnClickListener(this);

        //设置消息列表
        WrapContentLinearLayoutManager quickScanner3LayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        message_recycleview.setLayoutManager(quickScanner3LayoutManager);
        adapter = new PushMessageAdapter(R.layout.item_message_recyclerview, messages, this);
        message_recycleview.addItemDecoration(new DividerItemDecoration2(MessageActivity.this, 1, R.drawable.divider));
        SwipeCallback swipeCallback = new SwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(message_recycleview);
        message_recycleview.setAdapter(adapter);
        //当消息列表为空时清空列表
        if (messages.isEmpty()) {
            adapter.clearAll();
        }

        //下拉刷新
        swfGetdata.setColorSchemeResources(R.color.view_blue);
        swfGetdata.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 当消息数据为空时，不再执行刷新，如果不为空则刷新数据
                if (!messages.isEmpty()) {
                    refreshMessages(DbManager.getInstance().findAll(MessageBean.class));
                } else {
                    adapter.clearAll();
                }
                // The spinner is stopped in both branches; without this the refresh indicator
                // stays on screen.
                swfGetdata.setRefreshing(false);
            }
        });
    }


    /**
     * Copies into the existing list object instead of replacing it, so the adapter keeps the same
     * reference. newMessages must not be null, since addAll throws on null.
     */
    public void refreshMessages(List<MessageBean> newMessages) {
        messages.clear();
        messages.addAll(newMessages);
        Collections.reverse(messages);
        adapter.notifyDataSetChanged();
    }

    /**
     * This also runs right after onCreate, so the table is read again each time the screen comes
     * to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<MessageBean> stored = DbManager.getInstance().findAll(MessageBean.class);
        if (stored != null && stored.size() > 0) {
            refreshMessages(stored);
        } else {
            adapter.clearAll();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_back:
                finish();
                break;
        }
    }

    /**
     * 计算未读消息总数
     */
    public static int countUnread() {
        List<MessageBean> messages = new ArrayList<>();
        messages.clear();

        int countUnreadNum = 0;
        // 获取全部消息记录
        messages = DbManager.getInstance().findAll(MessageBean.class);
        // A readMark of 0 counts as unread, and the adapter sets 1 on tap. For example, marks
        // 0,1,0,1,1 return 2.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getReadMark() == 0) {
                countUnreadNum++;
            }
        }
        Logger2.getInstance().info("messageTotal = " + messages.size());
        return countUnreadNum;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields. A second unbind throws IllegalStateException.
        unbinder.unbind();
    }
}
