/*
 * Creates views for native ads by reflection, and layout params of a given size.
 */
package cn.norrovia.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/** Builds the views and layout params that hold a native ad. */
public class ULNativeAdvViewMaker {

    public static <T extends View> T getViewGroup(Activity activity, Class<T> viewClass) {
        // getConstructor finds only a public constructor taking a Context, and the activity is
        // passed as that Context; any reflective failure becomes an IllegalArgumentException.
        try {
            return viewClass.getConstructor(Context.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + viewClass.getName(), e);
        }
    }

    /**
     * width and height may be exact pixels or ViewGroup.LayoutParams constants such as
     * MATCH_PARENT.
     */
    public static ViewGroup.LayoutParams getViewGroupLayoutParams(int width, int height) {
        return new ViewGroup.LayoutParams(width, height);
    }

    public static RelativeLayout.LayoutParams getRelativeLayoutLayoutParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }
}
