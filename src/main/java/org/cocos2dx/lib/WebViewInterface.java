package org.cocos2dx.lib;

import android.view.View;

/**
 * Public interface for a WebView object.
 *
 */
public interface WebViewInterface {
    void setScalesPageToFit(boolean scalesPageToFit);

    /**
     * Loads a URL from the given string. Expects the URL is correctly encoded.
     * @param urlString The URL as a String.
     */
    void loadUrl(String urlString);

    void goBack();

    /**
     * Returns the Android view that hosts the web content.
     */
    View getView();

    void setVisibility(int visibility);

    void setWebViewRect(int left, int top, int maxWidth, int maxHeight);

    boolean requestFocus();

    boolean requestFocusFromTouch();

    void setScrollingEnabled(boolean enable);

    void setTextZoom(int textZoom);

    /**
     * Hooks that the activity calls on its resume and pause.
     */
    void onActivityResume();

    void onActivityPause();

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    /**
     * Pass true to enable caching.
     */
    void setCacheMode(boolean bEnabledCache);

    void enableDebugging();
}
