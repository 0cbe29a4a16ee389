package com.bridevan.score.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

/**
 * The web view of YSStackItemWebView (id f5 in its layout).
 */
public class YSWebView extends WebView {

    public YSWebView(Context context) {
        super(context);
    }

    public YSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The URL of the history entry before the current one; the current URL when there is none.
     */
    public String getBackUrl() {
        WebBackForwardList list = copyBackForwardList();
        // getCurrentIndex is -1 for an empty list and 0 on the first page, so index is negative in
        // both cases and the current URL is returned.
        int index = list.getCurrentIndex() - 1;
        WebHistoryItem item = index >= 0 ? list.getItemAtIndex(index) : null;
        return item != null ? item.getUrl() : getUrl();
    }
}
