package org.xwalk.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Crosswalk's page history (not served by a registry): the pages a view loaded, and
 * which of them is shown.
 */
public class XWalkNavigationHistory {
    public enum Direction { BACKWARD, FORWARD }

    private final List<String> mUrls = new ArrayList<String>();
    private int mCurrent = -1;

    /** A new page drops the pages ahead of the current one and becomes current. */
    void add(String url) {
        mUrls.subList(mCurrent + 1, mUrls.size()).clear();
        mUrls.add(url);
        mCurrent = mUrls.size() - 1;
    }

    String getCurrentUrl() {
        return mCurrent < 0 ? null : mUrls.get(mCurrent);
    }

    public boolean canGoBack() {
        return mCurrent > 0;
    }

    public void navigate(Direction direction, int steps) {
        int target = mCurrent + (direction == Direction.BACKWARD ? -steps : steps);
        mCurrent = Math.max(0, Math.min(mUrls.size() - 1, target));
    }
}
