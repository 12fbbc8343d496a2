/*
 * Checks whether an installed package carries one particular signature. It reads the package's
 * signatures through PackageManager and compares d.a's result for each signature's bytes with a
 * fixed string. An empty name, an unknown package or no match each yield false.
 */
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.sina.weibo.sdk.e.c;
import com.sina.weibo.sdk.e.d;

public class a_2 {
    private static final String a = "com.sina.weibo.sdk.a";

    public static boolean a(Context context, String packageName)
    {
        // TextUtils.isEmpty also covers null, so PackageManager is never queried for a null or
        // empty name.
        if (TextUtils.isEmpty(packageName))
            return false;
        try
        {
            // Without GET_SIGNATURES the signatures array would not be filled.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return a(packageInfo.signatures, "18da2bf10352443a00a5e046d9fca6bd");
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return false;
    }

    private static boolean a(Signature[] signatures, String expectedDigest)
    {
        boolean found = false;
        // A null array or expected string leaves found false; otherwise the loop stops at the
        // first matching signature.
        if ((signatures != null) && (expectedDigest != null))
        {
            int i = signatures.length;
            int j = 0;
            while (j < i)
            {
                String digest = d.a(signatures[j].toByteArray());
                if (expectedDigest.equals(digest))
                {
                    c.a(a, "check pass");
                    found = true;
                    break;
                }
                j++;
            }
        }
        return found;
    }
}
