package cn.norrovia.core;

import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.core.myinterface.ULINativeAdvItemCallback;

/**
 * One loaded native ad: the ad SDK's response with the views it is bound to on screen.
 */
public class ULNativeAdvResponseDataItem {
    private final Object response;
    private final View containerView;
    private final View clickView;
    private final ULINativeAdvItemCallback callback;

    public ULNativeAdvResponseDataItem(Object response, View containerView, View clickView,
                                       ULINativeAdvItemCallback callback) {
        this.response = response;
        this.containerView = containerView;
        this.clickView = clickView;
        this.callback = callback;
    }

    public Object getResponse() {
        return response;
    }

    public View getContainerView() {
        return containerView;
    }

    /** Clicks the bound click view, so that the ad SDK sees the click. */
    public void onClick() {
        clickView.performClick();
    }

    /** Takes the ad off the screen, and the cacher that loaded it forgets it. */
    public void onDispose() {
        if (containerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) containerView.getParent()).removeView(containerView);
        }
        if (callback instanceof ULNativeAdvItemCacher) {
            ((ULNativeAdvItemCacher) callback).forget(this);
        }
    }
}
