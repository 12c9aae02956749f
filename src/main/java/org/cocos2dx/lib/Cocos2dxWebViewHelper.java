package org.cocos2dx.lib;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The web views that the native engine creates and drives, each known by its index (its view tag).
 * The engine calls these static methods from its GL thread; the views are touched on the UI thread.
 */
public class Cocos2dxWebViewHelper {
    private static FrameLayout sLayout;
    private static SparseArray<WebViewInterface> webViews;
    private static int viewTag = 0;

    public Cocos2dxWebViewHelper(FrameLayout layout) {
        sLayout = layout;
        webViews = new SparseArray<WebViewInterface>();
    }

    private static native boolean shouldStartLoading(int index, String url);

    private static native void didFinishLoading(int index, String url);

    private static native void didFailLoading(int index, String url, int errorCode);

    /**
     * Answers shouldOverrideUrlLoading: true (override, do not load) when the native side does not
     * start the load.
     */
    public static boolean _shouldStartLoading(int index, String url) {
        return !shouldStartLoading(index, url);
    }

    public static void _didFinishLoading(int index, String url) {
        didFinishLoading(index, url);
    }

    public static void _didFailLoading(int index, String url, int errorCode) {
        didFailLoading(index, url, errorCode);
    }

    private static void runOnUiThread(Runnable runnable) {
        ((Cocos2dxActivity) sLayout.getContext()).runOnUiThread(runnable);
    }

    /** Runs the action on the UI thread for the view at index, if there is one. */
    private static void withView(final int index, final ViewAction action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewInterface webView = webViews.get(index);
                if (webView != null) {
                    action.run(webView);
                }
            }
        });
    }

    /** Runs the action on the UI thread for every web view. */
    private static void withEveryView(final ViewAction action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < webViews.size(); i++) {
                    action.run(webViews.valueAt(i));
                }
            }
        });
    }

    private interface ViewAction {
        void run(WebViewInterface webView);
    }

    public static int createWebView() {
        final int index = viewTag++;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxXWalkView webView = new Cocos2dxXWalkView((Cocos2dxActivity) sLayout.getContext(), index);
                sLayout.addView(webView.getView());
                webViews.put(index, webView);
            }
        });
        return index;
    }

    public static void loadUrl(int index, final String url) {
        withView(index, new ViewAction() {
            public void run(WebViewInterface webView) { webView.loadUrl(url); }
        });
    }

    public static void loadHTMLString(int index, final String data, final String baseUrl) {
        withView(index, new ViewAction() {
            public void run(WebViewInterface webView) { webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null); }
        });
    }

    /**
     * Only a changed rect is applied: applying one requests a layout, and the activity's layout
     * listener sends the rect after every layout.
     */
    public static void setWebViewRect(int index, final int left, final int top, final int maxWidth, final int maxHeight) {
        withView(index, new ViewAction() {
            public void run(WebViewInterface webView) {
                FrameLayout.LayoutParams rect = (FrameLayout.LayoutParams) webView.getView().getLayoutParams();
                if (rect.leftMargin != left || rect.topMargin != top || rect.width != maxWidth || rect.height != maxHeight) {
                    webView.setWebViewRect(left, top, maxWidth, maxHeight);
                }
            }
        });
    }

    public static void setScalesPageToFit(int index, final boolean scalesPageToFit) {
        withView(index, new ViewAction() {
            public void run(WebViewInterface webView) { webView.setScalesPageToFit(scalesPageToFit); }
        });
    }

    public static void setCacheMode(int index, final boolean enabledCache) {
        withView(index, new ViewAction() {
            public void run(WebViewInterface webView) { webView.setCacheMode(enabledCache); }
        });
    }

    public static void setTextZoom(int index, final int textZoom) {
        withView(index, new ViewAction() {
            public void run(WebViewInterface webView) { webView.setTextZoom(textZoom); }
        });
    }

    public static void enableDebugging(int index) {
        withView(index, new ViewAction() {
            public void run(WebViewInterface webView) { webView.enableDebugging(); }
        });
    }

    public static void goBack() {
        withEveryView(new ViewAction() {
            public void run(WebViewInterface webView) { webView.goBack(); }
        });
    }

    public static void setScrollingEnabled(final boolean enabled) {
        withEveryView(new ViewAction() {
            public void run(WebViewInterface webView) { webView.setScrollingEnabled(enabled); }
        });
    }

    static void onActivityResume() {
        withEveryView(new ViewAction() {
            public void run(WebViewInterface webView) { webView.onActivityResume(); }
        });
    }

    static void onActivityPause() {
        withEveryView(new ViewAction() {
            public void run(WebViewInterface webView) { webView.onActivityPause(); }
        });
    }

    /** A web view takes focus from keys and touch, so that remote and gamepad input reach the page. */
    public static void configureViewAspects(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
    }

    /** Layout parameters placing a web view at (left, top) in the engine's layout, maxWidth by maxHeight. */
    public static FrameLayout.LayoutParams configureWebViewRect(int left, int top, int maxWidth, int maxHeight) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(maxWidth, maxHeight);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        return layoutParams;
    }
}
