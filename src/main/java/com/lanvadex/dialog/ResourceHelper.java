package com.lanvadex.dialog;

import android.content.Context;
import android.content.res.Resources;

/**
 * 获取资源
 */
public class ResourceHelper {
    public static int getLayoutId(Context paramContext, String paramString) {
        Resources localResources = paramContext.getResources();
        return localResources.getIdentifier(paramString, "layout", paramContext.getPackageName());
    }

    public static int getDrawableId(Context paramContext, String paramString) {
        Resources localResources = paramContext.getResources();
        return localResources.getIdentifier(paramString, "drawable", paramContext.getPackageName());
    }

    public static int getViewId(Context paramContext, String paramString) {
        Resources localResources = paramContext.getResources();
        return localResources.getIdentifier(paramString, "id", paramContext.getPackageName());
    }
}
