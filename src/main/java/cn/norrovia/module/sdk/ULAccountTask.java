package cn.norrovia.module.sdk;

import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBase;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

import java.util.Arrays;

/**
 * Tracking: every eventULAccountTask record is written to the log as one line (the project has no
 * tracking server).
 */
public class ULAccountTask extends ULModuleBase {
    private static final String TAG = "ULAccountTask";

    @Override
    public void onInitModule() {
        ULEventDispatcher.getInstance().addEventListener("eventULAccountTask", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                postData((String[]) event.data);
            }
        });
    }

    public static void postData(String[] data) {
        ULLog.i(TAG, Arrays.toString(data));
    }
}
