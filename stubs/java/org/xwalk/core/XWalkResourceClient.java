package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;

/**
 * Stand-in for Crosswalk's resource client (not served by a registry): the view's callbacks about
 * loading. By default nothing is overridden, and a request with an SSL error is refused.
 */
public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        callback.onReceiveValue(false);
    }

    public void onReceivedClientCertRequest(XWalkView view, ClientCertRequest request) {
    }
}
