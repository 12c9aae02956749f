/*
 * Checks the bridge between Cocos2dxWebViewHelper, the XWalk web views it adds to AppActivity, and
 * native. Before each test, a launch and one createWebView give the first view, which the tests
 * address as tag 0; a second createWebView gives one they address as 1. Covered here: page script
 * messages, load callbacks on the GL thread, refused URLs, the CyneroUI scroll lock, layout
 * sizing, custom back, pause and resume, and per-view settings.
 */
package com.cynero.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.cynero.stubs.Device;
import com.cynero.stubs.NativeSide;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxWebViewHelper;
import org.cocos2dx.lib.Cocos2dxXWalkView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.xwalk.core.XWalkPreferences;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private ActivityController<AppActivity> app;
    /**
     * The first web view, found by type in the activity's view tree.
     */
    private Cocos2dxXWalkView view;

    @Before
    public void launchWithAWebView() {
        app = Device.launch(null);
        Cocos2dxWebViewHelper.createWebView();
        view = Views.find(app.get(), Cocos2dxXWalkView.class).get(0);
    }

    /** Waits until the GL thread has run everything queued so far. */
    private void drainGlThread() throws InterruptedException {
        // Queues a countdown behind earlier GL-thread work. This works only if that thread runs
        // its queue in order: then an open latch means every earlier runnable has finished. The
        // test fails if that takes more than five seconds.
        CountDownLatch done = new CountDownLatch(1);
        app.get().runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private void pressBack() {
        // Sends a full press, down then up, as a key would.
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pageScriptMessagesReachNative() {
        Cocos2dxWebViewHelper.loadHTMLString(0, "<script>appActivity.messageToNative('score:10');</script>", "https://game.example/");
        // The script calls messageToNative on the appActivity object. Its string reaches
        // nativeProcessURL unchanged, and the assertion follows without any idle or drain.
        assertEquals(Arrays.asList("score:10"), NativeSide.calls("nativeProcessURL").get(0).args);
    }

    @Test
    public void loadsAskNativeAndReportOnTheGlThreadWithTheViewTag() throws Exception {
        Cocos2dxWebViewHelper.createWebView();
        Cocos2dxWebViewHelper.loadUrl(1, "https://game.example/shop");
        drainGlThread();
        // The view tag and the URL come first, and the last arg is recorded as GLThread. Both the
        // ask before the load and the finish report arrive on the GL thread.
        assertEquals(Arrays.asList(1, "https://game.example/shop", "GLThread"), NativeSide.calls("shouldStartLoading").get(0).args);
        assertEquals(Arrays.asList(1, "https://game.example/shop", "GLThread"), NativeSide.calls("didFinishLoading").get(0).args);

        // The .invalid top-level domain never resolves, so the load fails with ERROR_HOST_LOOKUP.
        Cocos2dxWebViewHelper.loadUrl(1, "https://shop.invalid/");
        drainGlThread();
        assertEquals(Arrays.asList(1, "https://shop.invalid/", WebViewClient.ERROR_HOST_LOOKUP, "GLThread"),
                NativeSide.calls("didFailLoading").get(0).args);
    }

    @Test
    public void nativeRefusalsAndCyneroUrlsAreNotLoaded() throws Exception {
        Cocos2dxWebViewHelper.loadUrl(0, "ftp://files.example/");
        Cocos2dxWebViewHelper.loadUrl(0, "cynero://purchase");
        drainGlThread();
        List<NativeSide.Call> asked = NativeSide.calls("shouldStartLoading");
        assertEquals(1, asked.size());
        assertEquals("ftp://files.example/", asked.get(0).args.get(1));
        assertTrue(NativeSide.calls("didFinishLoading").isEmpty());
        assertEquals(null, view.getUrl());
    }

    @Test
    public void cyneroUiStopsScrollingInEveryWebView() {
        Cocos2dxWebViewHelper.createWebView();
        Cocos2dxXWalkView second = Views.find(app.get(), Cocos2dxXWalkView.class).get(1);
        // CyneroUI reaches every view, including the second one. Scrolling stays at 0, and
        // overScrollBy reports no overscroll. ExternalUI below restores both behaviours.
        AppActivity.CyneroUI();
        for (Cocos2dxXWalkView webView : Arrays.asList(view, second)) {
            webView.scrollTo(0, 40);
            assertEquals(0, webView.getScrollY());
            assertFalse(webView.overScrollBy(0, 10, 0, 0, 0, 0, 0, 0, true));
        }
        AppActivity.ExternalUI();
        for (Cocos2dxXWalkView webView : Arrays.asList(view, second)) {
            webView.scrollTo(0, 40);
            assertEquals(40, webView.getScrollY());
            assertTrue(webView.overScrollBy(0, 10, 0, 0, 0, 0, 0, 0, true));
        }
    }

    @Test
    public void layoutSizesWebViewZeroToTheVisibleFrame() {
        // Idling first lets the posted layout pass run and report to native. The first and third
        // args of that first report match the view's width and height.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        List<Object> layout = NativeSide.calls("nativeLayoutChange").get(0).args;
        assertEquals(layout.get(0), params.width);
        assertEquals(layout.get(2), params.height);
    }

    @Test
    public void customBackStepsTheWebViewBackOnePage() {
        Cocos2dxWebViewHelper.loadUrl(0, "https://game.example/a");
        Cocos2dxWebViewHelper.loadUrl(0, "https://game.example/b");
        pressBack();
        // Before SetCustomBack, a back press leaves the web view on page b.
        assertEquals("https://game.example/b", view.getUrl());

        AppActivity.SetCustomBack(true);
        pressBack();
        assertEquals("https://game.example/a", view.getUrl());
        // On the first page there is nothing to go back to. The press neither changes the page nor
        // finishes the activity.
        pressBack();
        assertEquals("https://game.example/a", view.getUrl());
        assertFalse(app.get().isFinishing());
    }

    @Test
    public void activityResumeAndPauseReachTheWebViews() {
        app.pause();
        // Pausing the activity pauses the web view's timers, and resuming starts them again.
        assertTrue(view.areTimersPaused());
        app.resume();
        assertFalse(view.areTimersPaused());
    }

    @Test
    public void settingsReachTheView() {
        // A cache flag of false selects no cache and true the default mode. Scales-to-fit turns
        // zoom support on. enableDebugging sets XWalk's remote-debugging preference, which is read
        // from XWalkPreferences rather than from the view.
        Cocos2dxWebViewHelper.setCacheMode(0, false);
        assertEquals(WebSettings.LOAD_NO_CACHE, view.getSettings().getCacheMode());
        Cocos2dxWebViewHelper.setCacheMode(0, true);
        assertEquals(WebSettings.LOAD_DEFAULT, view.getSettings().getCacheMode());
        Cocos2dxWebViewHelper.setTextZoom(0, 150);
        assertEquals(150, view.getSettings().getTextZoom());
        assertFalse(view.getSettings().supportZoom());
        Cocos2dxWebViewHelper.setScalesPageToFit(0, true);
        assertTrue(view.getSettings().supportZoom());
        Cocos2dxWebViewHelper.enableDebugging(0);
        assertTrue(XWalkPreferences.getValue("remote-debugging"));
    }
}
