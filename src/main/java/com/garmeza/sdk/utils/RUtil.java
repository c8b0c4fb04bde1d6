package com.garmeza.sdk.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the package of the app that embeds it.
 */
public class RUtil {

    public static int getResourceId(Context context, String name, String type, String packageName) {
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getResourceId(context, name, "id", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, name, "string", context.getPackageName());
    }
}
