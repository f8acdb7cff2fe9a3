// Stand-in for im.delight.android.webview.AdvancedWebView: a WebView that reports page start,
// finish and error, and download requests, to its Listener.
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType,
                                 long contentLength, String contentDisposition, String userAgent);

        /**
         * Never called in this stub, which lets the WebView load every link; the library calls it
         * for links outside its permitted hostnames.
         */
        void onExternalPageRequest(String url);
    }

    private Listener listener;
    /** Set when the page being loaded failed, so its finish is not reported as a success. */
    private boolean pageFailed;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The activity is ignored here; the library keeps it to open the file chooser for upload
     * fields.
     */
    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageFailed = false;
                if (listener != null) {
                    listener.onPageStarted(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!pageFailed && listener != null) {
                    listener.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                pageFailed = true;
                if (listener != null) {
                    listener.onPageError(errorCode, description, failingUrl);
                }
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimeType, long contentLength) {
                if (listener != null) {
                    listener.onDownloadRequested(url,
                            URLUtil.guessFileName(url, contentDisposition, mimeType), mimeType,
                            contentLength, contentDisposition, userAgent);
                }
            }
        });
    }

    /** No file chooser is opened by this stand-in, so no result is waiting for it. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /** Takes the view out of its parent and releases it. */
    public void onDestroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    /** Shortened name of onDestroy: the callers call it as their last step with the page. */
    public void b() {
        onDestroy();
    }
}
