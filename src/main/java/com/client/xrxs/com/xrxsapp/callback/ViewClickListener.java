package com.client.xrxs.com.xrxsapp.callback;

/**
 *  view click listener
 */
public interface ViewClickListener {

    /**
     * Called with the id of the clicked view.
     */
    void onViewClick(int viewId);

}
