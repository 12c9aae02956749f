package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Crosswalk's process-wide preferences (not served by a registry): named switches.
 */
public class XWalkPreferences {
    private static final Map<String, Boolean> sValues = new HashMap<String, Boolean>();

    public static synchronized void setValue(String key, boolean enabled) {
        sValues.put(key, enabled);
    }

    public static synchronized boolean getValue(String key) {
        return Boolean.TRUE.equals(sValues.get(key));
    }
}
