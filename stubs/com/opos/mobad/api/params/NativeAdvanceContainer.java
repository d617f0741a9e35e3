package com.opos.mobad.api.params;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the store ad SDK's ad container (see MobAdManager). */
public class NativeAdvanceContainer extends FrameLayout {
    public NativeAdvanceContainer(Context context) {
        super(context);
    }
}
