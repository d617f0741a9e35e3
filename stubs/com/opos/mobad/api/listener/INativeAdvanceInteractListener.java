package com.opos.mobad.api.listener;

/** Stand-in for the store ad SDK's interact listener (see MobAdManager). */
public interface INativeAdvanceInteractListener {
    void onClick();

    void onShow();

    void onError(int code, String msg);
}
