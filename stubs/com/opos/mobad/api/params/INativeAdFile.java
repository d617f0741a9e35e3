package com.opos.mobad.api.params;

/** Stand-in for the store ad SDK's ad file (see MobAdManager). */
public interface INativeAdFile {
    String getUrl();
}
