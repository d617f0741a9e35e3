package com.opos.mobad.api.params;

import android.content.Context;
import android.view.View;

import com.opos.mobad.api.listener.INativeAdvanceInteractListener;

import java.util.List;

/** Stand-in for the store ad SDK's native ad (see MobAdManager). */
public interface INativeAdvanceData {
    boolean isAdValid();

    int getCreativeType();

    String getTitle();

    String getDesc();

    List<INativeAdFile> getImgFiles();

    List<INativeAdFile> getIconFiles();

    void setInteractListener(INativeAdvanceInteractListener listener);

    void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews);
}
