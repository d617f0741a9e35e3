package com.opos.mobad.api;

import android.content.Context;

/**
 * Stand-in for the app store's ad SDK, which no registry serves; not the store's code. Ads load
 * only after init (see NativeAdvanceAd).
 */
public class MobAdManager {
    private static final MobAdManager instance = new MobAdManager();
    private String appId;

    public static MobAdManager getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
    }

    public boolean isInited() {
        return appId != null;
    }
}
