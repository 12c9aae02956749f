/*
 * Embeds a Crosswalk XWalkView behind WebViewInterface for a Cocos2dxActivity. The constructor
 * sets up the page settings and registers a JavaScript bridge named appActivity that forwards page
 * messages to the activity. It also installs a resource client that passes URL-override,
 * load-finished and load-error events, each with this view's tag, to a
 * Cocos2dxGenericWebViewClient. One flag, read by overScrollBy, scrollTo and computeScroll, blocks
 * scrolling until setScrollingEnabled turns it on. The other methods map interface calls onto
 * XWalk settings, navigation history and timers.
 */
package org.cocos2dx.lib;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import java.security.Principal;
import java.util.Arrays;

import org.xwalk.core.ClientCertRequest;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class Cocos2dxXWalkView extends XWalkView implements WebViewInterface {
    private static final String TAG = "CyneroWebview";
    /**
     * Starts false, so a new view ignores scroll requests until setScrollingEnabled(true) is
     * called.
     */
    private boolean m_scrollingEnabled = false;
    /**
     * Sent with every forwarded load event so the receiver can tell views apart; the one-argument
     * constructor sets it to -1.
     */
    private int mViewTag;

    /**
     * Object exposed to page script under the name appActivity; only its annotated method can be
     * called from JavaScript.
     */
    private class xwalkJSInterface {
        private Cocos2dxActivity m_activity;

        public xwalkJSInterface(Cocos2dxActivity a) {
            m_activity = a;
        }

        /**
         * A page calls appActivity.messageToNative(text), and the string goes to the activity
         * unchanged.
         */
        @JavascriptInterface
        public void messageToNative(String message) {
            m_activity.messageToNative(message);
        };
    }

    @SuppressLint("SetJavaScriptEnabled")
    public Cocos2dxXWalkView(Cocos2dxActivity context, int viewTag) {
        super(context);

        mViewTag = viewTag;
        Cocos2dxWebViewHelper.configureViewAspects(this);

        // Zoom starts off; setScalesPageToFit can turn it on later.
        getSettings().setSupportZoom(false);
        getSettings().setDomStorageEnabled(true);
        getSettings().setJavaScriptEnabled(true);
        this.addJavascriptInterface(new xwalkJSInterface(context), "appActivity");

        // The method is looked up by reflection, so its absence only logs a line; any exception
        // thrown by the lookup or the call is caught here.
        try {
            java.lang.reflect.Method method = getClass().getMethod("removeJavascriptInterface", String.class);
            method.invoke(this, "searchBoxJavaBridge_");
        } catch(Exception e) {
            Log.d(TAG, "This API level do not support `removeJavascriptInterface`");
        }

        // Where the page itself is transparent, whatever is drawn behind this view shows through.
        this.setBackgroundColor(Color.TRANSPARENT);
        // The client is an inner class and reads this view's mViewTag each time a callback fires.
        this.setResourceClient(new Cocos2dxWebViewClient(this));

        this.requestFocus();
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public Cocos2dxXWalkView(Cocos2dxActivity context) {
        this(context, -1);
    }

    class Cocos2dxWebViewClient extends XWalkResourceClient {
        Cocos2dxGenericWebViewClient mWebViewClient;

        Cocos2dxWebViewClient(XWalkView view) {
            super(view);
            // The cast assumes the view's context is the Cocos2dxActivity passed to the
            // constructor.
            mWebViewClient = new Cocos2dxGenericWebViewClient((Cocos2dxActivity) Cocos2dxXWalkView.this.getContext());
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            // The generic client alone decides whether this URL is intercepted.
            return mWebViewClient.shouldOverrideUrlLoading(url, mViewTag);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            mWebViewClient.onLoadFinished(url, mViewTag);
        }

        @Override
        public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
            super.onReceivedLoadError(view, errorCode, description, failingUrl);
            mWebViewClient.onReceivedLoadError(errorCode, description, failingUrl, mViewTag);
        }

        @Override
        public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
            // Only logs the error; the base class decides what to do about the certificate
            // problem.
            Log.w(TAG, "SSL Error is called : " + error.getPrimaryError());
            super.onReceivedSslError(view, callback, error);
        }

        @Override
        public void onReceivedClientCertRequest(XWalkView view, ClientCertRequest request) {
            String host = request.getHost();
            int port = request.getPort();
            String[] keyTypes = request.getKeyTypes();
            Principal[] principals = request.getPrincipals();
            // Logs host, port, key types and principals for diagnosis; the request itself is left
            // to the base class.
            Log.w(TAG, "SSL Client Cert Request is called " + host + ":" + port +
                    " Types: " + Arrays.toString(keyTypes) +
                    " Principals: " + Arrays.toString(principals));
            super.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void goBack() {
        // Moves back exactly one entry, and does nothing when there is no earlier entry.
        if (getNavigationHistory().canGoBack()) {
            getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
        }
    }

    @Override
    public void enableDebugging() {
        // Set through the static preference store rather than on this view's settings.
        XWalkPreferences.setValue("remote-debugging", true);
    }

    @Override
    public void setScalesPageToFit(boolean scalesPageToFit) {
        getSettings().setSupportZoom(scalesPageToFit);
    }

    @Override
    public void onActivityPause() {
        // Pauses timers while the activity is paused; onActivityResume restarts them.
        pauseTimers();
    }

    @Override
    public void onActivityResume() {
        resumeTimers();
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY,
                                int scrollX, int scrollY,
                                int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY,
                                boolean isTouchEvent) {
        if (m_scrollingEnabled) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        } else {
            // While scrolling is disabled, the caller is told no over-scroll took place.
            return false;
        }
    }

    @Override
    public void scrollTo(int scrollX, int scrollY) {
        if (m_scrollingEnabled) {
            super.scrollTo(scrollX, scrollY);
        }
    }

    @Override
    public void computeScroll() {
        if (m_scrollingEnabled) {
            // Skipping super while disabled stops any scroll animation from moving the content.
            super.computeScroll();
        }
    }

    @Override
    public void setScrollingEnabled(
            boolean enabled) {
        m_scrollingEnabled = enabled;
        // Scroll bars are shown or hidden together with the flag, so they appear only when
        // scrolling works.
        setVerticalScrollBarEnabled(enabled);
        setHorizontalScrollBarEnabled(enabled);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setWebViewRect(int left, int top, int maxWidth, int maxHeight) {
        setLayoutParams(Cocos2dxWebViewHelper.configureWebViewRect(left, top, maxWidth, maxHeight));
    }

    @Override
    public void setCacheMode(boolean bEnabledCache) {
        // true restores the default cache use; false bypasses the cache entirely.
        getSettings().setCacheMode(bEnabledCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public void setTextZoom(int value) {
        getSettings().setTextZoom(value);
    }

    @Override
    public View getView() {
        // The view is itself the widget that callers add to their layout.
        return this;
    }
}
