/*
 * Passes WebView events to the engine by running them on the GL thread through the activity.
 * shouldOverrideUrlLoading makes the caller wait until a worker on the GL thread gets the decision
 * from Cocos2dxWebViewHelper, passing it back through a one-element array and a latch.
 * Load-finished and load-error events are posted without waiting.
 */
package org.cocos2dx.lib;

import java.util.concurrent.CountDownLatch;

/**
 * Defines a generic client used for WebView events
 *
 */
public class Cocos2dxGenericWebViewClient {

    private static final String TAG = Cocos2dxWebViewHelper.class.getSimpleName();
    private Cocos2dxActivity mContext;

    Cocos2dxGenericWebViewClient(Cocos2dxActivity context) {
        this.mContext = context;
    }

    public boolean shouldOverrideUrlLoading(String urlString, int viewTag) {
        // A one-element array lets the worker on the GL thread write the decision. It starts as
        // true, which is what the caller gets back if the wait is interrupted before the worker
        // writes.
        final boolean[] result = new boolean[]{true};

        if (urlString.startsWith("cynero://")) {
            // The cynero URL scheme no longer passes messages; such navigations are blocked.
            Log.w(TAG, "Attempt to navigate to cynero URL scheme. Doesn't " +
                    "pass messages any more");

            result[0] = true;
        } else {
            // The count of 1 matches the single countDown in ShouldStartLoadingWorker, so await
            // returns once the decision is stored.
            final CountDownLatch latch = new CountDownLatch(1);
            mContext.runOnGLThread(new ShouldStartLoadingWorker(latch, result, viewTag, urlString));
            try {
                latch.await();
            } catch (InterruptedException e) {
                Log.d(TAG, "'shouldOverrideUrlLoading' failed");
            }
        }
        return result[0];
    }

    public void onLoadFinished(final String url, final int viewTag) {
        mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxWebViewHelper._didFinishLoading(viewTag, url);
            }
        });
    }

    public void onReceivedLoadError(final int errorCode, String description, final String failingUrl, final int viewTag) {
        mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxWebViewHelper._didFailLoading(viewTag, failingUrl, errorCode);
            }
        });
    }

    private class ShouldStartLoadingWorker implements Runnable {
        private CountDownLatch mLatch;
        private final int mViewTag;
        private final String mUrlString;
        private boolean[] mResult;

        ShouldStartLoadingWorker(CountDownLatch latch, boolean[] result, int viewTag, String url) {
            mLatch = latch;
            mResult = result;
            mViewTag = viewTag;
            mUrlString = url;
        }

        @Override
        public void run() {
            // The result is written before countDown, so the waiting thread sees the stored value
            // when await returns.
            mResult[0] = Cocos2dxWebViewHelper._shouldStartLoading(mViewTag, mUrlString);
            mLatch.countDown();
        }
    }
}
