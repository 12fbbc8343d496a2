/*
 * Uses the provider's onCreate, which runs when the app process starts, to give the application
 * context to other SDK code and register activity lifecycle callbacks, then runs the normal
 * FileProvider setup.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Application;
import android.content.Context;

import androidx.core.content.FileProvider;

public class TTFileProvider extends FileProvider {

    @Override
    public boolean onCreate() {
        Context context = getContext().getApplicationContext();
        // 初始化穿山甲上下文Context
        TTAppContextHolder.setContext(context);
        com.bytedance.sdk.openadsdk.api.plugin.d.a(context);

        // 注册Activity生命周期的回调
        if (context instanceof Application){
            ((Application) context).registerActivityLifecycleCallbacks(com.bytedance.sdk.openadsdk.a.b.a().b());
        }
        return super.onCreate();
    }
}
