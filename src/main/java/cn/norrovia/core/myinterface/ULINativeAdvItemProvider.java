package cn.norrovia.core.myinterface;

import android.app.Activity;

/** Makes the item that loads one ad position's native ads. */
public interface ULINativeAdvItemProvider {
    ULINativeAdvItem getItem(Activity activity, String advParam, ULINativeAdvItemCallback callback);
}
