/*
 * Turns resource names into layout, drawable or id values within the context's own package using
 * Resources.getIdentifier, which returns 0 when no resource of that name exists.
 */
package com.lanvadex.dialog;

import android.content.Context;

/**
 * 获取资源
 */
public class ResourceHelper {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
