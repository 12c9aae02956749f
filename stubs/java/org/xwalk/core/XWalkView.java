package org.xwalk.core;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Crosswalk's web view (the renderer, not served by a registry). It draws no page.
 * loadUrl asks the resource client whether to override the load; if not, the URL joins the page
 * history and the load is reported finished, except that a URL whose host ends in ".invalid" (a name
 * that never resolves) is reported failed with WebViewClient.ERROR_HOST_LOOKUP.
 * loadDataWithBaseURL shows the data at once under historyUrl, or about:blank, and runs its inline
 * scripts' calls of the form name.method('text') (or "text", without escapes) on the objects added
 * with addJavascriptInterface, reaching only methods marked @JavascriptInterface; no other script runs.
 */
public class XWalkView extends FrameLayout {
    private static final Pattern SCRIPT = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL);
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\(\\s*(['\"])(.*?)\\3\\s*\\)");
    private final XWalkSettings mSettings = new XWalkSettings();
    private final XWalkNavigationHistory mHistory = new XWalkNavigationHistory();
    private final Map<String, Object> mJavascriptInterfaces = new HashMap<String, Object>();
    private XWalkResourceClient mResourceClient;
    private boolean mTimersPaused;

    public XWalkView(Context context) {
        super(context);
        mResourceClient = new XWalkResourceClient(this);
    }

    public XWalkSettings getSettings() {
        return mSettings;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return mHistory;
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    public void addJavascriptInterface(Object object, String name) {
        mJavascriptInterfaces.put(name, object);
    }

    public void removeJavascriptInterface(String name) {
        mJavascriptInterfaces.remove(name);
    }

    public String getUrl() {
        return mHistory.getCurrentUrl();
    }

    public void loadUrl(String url) {
        if (mResourceClient.shouldOverrideUrlLoading(this, url)) {
            return;
        }
        String host = Uri.parse(url).getHost();
        if (host != null && host.endsWith(".invalid")) {
            mResourceClient.onReceivedLoadError(this, WebViewClient.ERROR_HOST_LOOKUP, "Host not found: " + host, url);
            return;
        }
        mHistory.add(url);
        mResourceClient.onLoadFinished(this, url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        String url = historyUrl != null ? historyUrl : "about:blank";
        mHistory.add(url);
        Matcher script = SCRIPT.matcher(data);
        while (script.find()) {
            Matcher call = CALL.matcher(script.group(1));
            while (call.find()) {
                callJavascriptInterface(call.group(1), call.group(2), call.group(4));
            }
        }
        mResourceClient.onLoadFinished(this, url);
    }

    private void callJavascriptInterface(String name, String methodName, String argument) {
        Object target = mJavascriptInterfaces.get(name);
        if (target == null) {
            return;
        }
        try {
            Method method = target.getClass().getMethod(methodName, String.class);
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                method.invoke(target, argument);
            }
        } catch (ReflectiveOperationException e) {
            // Script error: no such method. The page goes on.
        }
    }

    public void pauseTimers() {
        mTimersPaused = true;
    }

    public void resumeTimers() {
        mTimersPaused = false;
    }

    public boolean areTimersPaused() {
        return mTimersPaused;
    }
}
