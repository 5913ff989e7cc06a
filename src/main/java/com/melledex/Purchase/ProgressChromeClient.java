/*
 * Passes each loading-progress change of a WebView, from 0 to 100, straight to the listener given
 * at construction, after the base class has handled it.
 */
package com.melledex.Purchase;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the page's loading progress to the listener.
 */
public class ProgressChromeClient extends WebChromeClient {

    public interface ProgressListener {
        void onProgress(int progress);
    }

    private final ProgressListener listener;

    public ProgressChromeClient(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        listener.onProgress(newProgress);
    }
}
