package com.opos.mobad.api.listener;

import com.opos.mobad.api.params.INativeAdvanceData;

import java.util.List;

/** Stand-in for the store ad SDK's load listener (see MobAdManager). */
public interface INativeAdvanceLoadListener {
    void onAdSuccess(List<INativeAdvanceData> list);

    void onAdFailed(int code, String msg);
}
