/*
 * Wraps the new-message list screen, always passing true for flexible height to BaseView.
 * initViews configures the RecyclerView with a vertical linear layout and default item animations.
 * setListAdapter gives the caller's adapter its click listener and then attaches it.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.NewMessageAdapter;

public class MessageListView extends BaseView {
    private RecyclerView recyclerView;                              //消息列表

    public MessageListView(Activity activity) {
        super(activity, true);
    }

    @Override
    public int getLayoutId() {return R.layout.activity_new_message_list;}

    @Override
    public void initViews() {
        recyclerView=(RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size tells RecyclerView that adapter changes never alter its own dimensions, so it
        // can skip relayout of itself.
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void initData() {

    }

    /**
     * 为recyclerview设置适配器
     * @param newMessageAdapter 消息适配器
     * @param onMessageClickListener 消息点击监听器
     */
    public void setListAdapter(NewMessageAdapter newMessageAdapter, NewMessageAdapter.OnMessageClickListener onMessageClickListener){
        newMessageAdapter.setOnMessageClickListener(onMessageClickListener);
        recyclerView.setAdapter(newMessageAdapter);
    }
}
