package com.norratia.android;

import android.content.Context;
import android.util.Log;

/**
 * Reaches the app's resources by name and writes the package's debug log.
 */
public class Norratia {
    // Application context that the resources are looked up in; the screen hands it in.
    private static Context context;

    public static void setContext(Context context) {
        Norratia.context = context;
    }

    /**
     * Returns the app's id for the resource of the given type ("color", "id", ...) and name, or 0
     * when there is none.
     */
    public static int getResourceIdByName(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** Debug logging. */
    public static class Debug {
        public static void log(String tag, String message) {
            Log.d(tag, message);
        }
    }
}
