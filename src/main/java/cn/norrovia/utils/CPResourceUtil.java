package cn.norrovia.utils;

import android.content.Context;

/**
 * Resource ids looked up by name, so that the modules need no generated R class.
 */
public class CPResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
