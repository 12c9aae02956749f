package org.libsdl.app;

import android.content.Context;

/**
 * Stand-in for SDL's Java side (libsdl.org), which no registry serves. The native SDL library it
 * sets up is absent here, so setupJNI and initialize have nothing to do; setContext keeps the context.
 */
public class SDL {
    private static Context sContext;

    public static void setupJNI() {
    }

    public static void initialize() {
    }

    public static void setContext(Context context) {
        sContext = context;
    }
}
