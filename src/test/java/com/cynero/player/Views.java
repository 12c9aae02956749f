/*
 * Walks an activity's view tree depth-first from the decor view and collects each view of one
 * type, parents before their children. Index 0 is therefore the first match in tree order.
 */
package com.cynero.player;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Finds an activity's views of one type, in layout order. */
class Views {
    static <T extends View> List<T> find(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // A match does not end the walk: if the matched view is a group, its children are searched
        // too.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
