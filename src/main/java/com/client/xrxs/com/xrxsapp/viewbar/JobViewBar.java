/*
 * Builds the job tab from the fragment_job layout: four shortcut tiles, a search row and a
 * two-column function grid whose adapter the caller supplies. The inherited lifecycle is expected
 * to inflate rootView and then call initViews, bindListeners and initData, since each later step
 * uses fields the one before it filled. Clicks on the tiles and the search row are passed to
 * BaseView's onClick. This class also listens to touches on the four tiles, only to change their
 * alpha.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.FunctionAdapter;
import com.client.xrxs.com.xrxsapp.widget.FullyGridLayoutManager;
import com.client.xrxs.com.xrxsapp.widget.RecyclerSpace;

/**
 * Shortcut tiles dim while pressed. Clicks go to the BaseView handler through this.
 */
public class JobViewBar extends BaseView implements View.OnTouchListener {
    private RelativeLayout topLayout, searchLayout;
    private RecyclerView recyclerView;
    private LinearLayout clockLayout, applyLayout, leaveLayout, shareLayout;

    public JobViewBar(Activity activity) {
        // The true passed up is the same flag the other bars forward as isFlexHeight.
        super(activity, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_job;
    }

    /**
     * Needs initViews to have run, because recyclerView is null until then.
     */
    public void setAdapter(FunctionAdapter adapter){
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        // Every id must exist in fragment_job, because bindListeners and initData call methods on
        // these fields without null checks.
        topLayout = (RelativeLayout) rootView.findViewById(R.id.rl_top);
        clockLayout = (LinearLayout) rootView.findViewById(R.id.ll_clock);
        applyLayout = (LinearLayout) rootView.findViewById(R.id.ll_apply);
        leaveLayout = (LinearLayout) rootView.findViewById(R.id.ll_leave);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.ll_share);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

    }

    @Override
    public void bindListeners() {
        // All five views share this one listener, so the view passed to onClick is what tells them
        // apart.
        clockLayout.setOnClickListener(this);
        applyLayout.setOnClickListener(this);
        leaveLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        // searchLayout handles clicks but gets no pressed-state dimming.
        clockLayout.setOnTouchListener(this);
        applyLayout.setOnTouchListener(this);
        leaveLayout.setOnTouchListener(this);
        shareLayout.setOnTouchListener(this);
    }

    @Override
    public void initData() {
        // Two-column grid. setHasFixedSize assumes item changes never resize the RecyclerView
        // itself.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(activity, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Adds a divider decoration between cells; calling initData a second time would add
        // another decoration on top of this one, since addItemDecoration appends.
        recyclerView.addItemDecoration(new RecyclerSpace(1, Color.parseColor("#E8E9EB"), 1));
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public View getRootView() {
        // Only delegates to BaseView and adds no behavior.
        return super.getRootView();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    /**
     * Dims a tile to 60% on press and restores it on release or cancel. Returning false leaves the
     * event unconsumed, so the tile's click listener still fires.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.ll_clock:
                // ACTION_MOVE and other actions fall through both branches, so a tile stays dimmed
                // while the finger moves and returns to full opacity only on up or cancel. The
                // cancel branch matters when a parent takes over the gesture, which would
                // otherwise leave the tile at 0.6.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clockLayout.setAlpha((float) 0.6);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    clockLayout.setAlpha((float) 1.0);
                }
                break;
            case R.id.ll_leave:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    leaveLayout.setAlpha((float) 0.6);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    leaveLayout.setAlpha((float) 1.0);
                }
                break;
            case R.id.ll_apply:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    applyLayout.setAlpha((float) 0.6);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    applyLayout.setAlpha((float) 1.0);
                }
                break;
            case R.id.ll_share:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    shareLayout.setAlpha((float) 0.6);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    shareLayout.setAlpha((float) 1.0);
                }
                break;
            default:
                break;
        }
        return false;
    }
}
