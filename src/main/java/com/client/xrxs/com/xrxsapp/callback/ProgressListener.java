package com.client.xrxs.com.xrxsapp.callback;

/**
 *  progress listener
 */
public interface ProgressListener {

    /**
     * Called with progress expressed as a percent value.
     */
    void onProgress(int percent);

}
