/*
 * Only keeps each value for its getters; unlike Crosswalk's settings, nothing here applies them to
 * a page.
 */
package org.xwalk.core;

import android.webkit.WebSettings;

/**
 * Stand-in for Crosswalk's per-view settings (not served by a registry): it keeps what is set.
 */
public class XWalkSettings {
    private boolean mSupportZoom = true;
    private boolean mDomStorageEnabled;
    private boolean mJavaScriptEnabled;
    private int mCacheMode = WebSettings.LOAD_DEFAULT;
    private int mTextZoom = 100;

    public void setSupportZoom(boolean support) { mSupportZoom = support; }

    public boolean supportZoom() { return mSupportZoom; }

    public void setDomStorageEnabled(boolean flag) { mDomStorageEnabled = flag; }

    public void setJavaScriptEnabled(boolean flag) { mJavaScriptEnabled = flag; }

    public void setCacheMode(int mode) { mCacheMode = mode; }

    public int getCacheMode() { return mCacheMode; }

    public void setTextZoom(int textZoom) { mTextZoom = textZoom; }

    public int getTextZoom() { return mTextZoom; }
}
