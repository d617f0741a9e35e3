package com.opos.mobad.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.opos.mobad.api.MobAdManager;
import com.opos.mobad.api.listener.INativeAdvanceInteractListener;
import com.opos.mobad.api.listener.INativeAdvanceLoadListener;
import com.opos.mobad.api.params.INativeAdFile;
import com.opos.mobad.api.params.INativeAdvanceData;
import com.opos.mobad.api.params.NativeAdvanceContainer;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the store ad SDK's native ad loader (see MobAdManager). A load before init fails;
 * after it, the answer comes on the main looper: one plain ad for the position, unless a test's
 * own call set the next answer.
 */
public class NativeAdvanceAd {
    private static final int CODE_NOT_INIT = 10001;
    private static final int CREATIVE_TYPE_IMAGE = 2;

    private static PlainAd nextAd;
    private static String nextErrorMsg;
    private static int nextErrorCode;

    private final String posId;
    private final INativeAdvanceLoadListener loadListener;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener loadListener) {
        this.posId = posId;
        this.loadListener = loadListener;
    }

    /** For a test's own call: the next load answers with this ad, with or without files. */
    public static void setNextAd(String title, String desc, int creativeType, boolean withFiles) {
        nextAd = new PlainAd(title, desc, creativeType, withFiles ? "next" : null);
    }

    /** For a test's own call: the next load fails with this code and message. */
    public static void setNextError(int code, String msg) {
        nextErrorCode = code;
        nextErrorMsg = msg;
    }

    public void loadAd() {
        final boolean inited = MobAdManager.getInstance().isInited();
        final PlainAd ad = nextAd != null ? nextAd
                : new PlainAd("Plain ad " + posId, "A stand-in ad", CREATIVE_TYPE_IMAGE, posId);
        final String errorMsg = nextErrorMsg;
        final int errorCode = nextErrorCode;
        nextAd = null;
        nextErrorMsg = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!inited) {
                    loadListener.onAdFailed(CODE_NOT_INIT, "ad sdk not initialized");
                } else if (errorMsg != null) {
                    loadListener.onAdFailed(errorCode, errorMsg);
                } else {
                    loadListener.onAdSuccess(Collections.<INativeAdvanceData>singletonList(ad));
                }
            }
        });
    }

    private static class PlainAd implements INativeAdvanceData {
        private final String title;
        private final String desc;
        private final int creativeType;
        private final List<INativeAdFile> imgFiles;
        private final List<INativeAdFile> iconFiles;
        private INativeAdvanceInteractListener interactListener;

        /** With a null fileName the ad has neither image nor icon. */
        PlainAd(String title, String desc, int creativeType, String fileName) {
            this.title = title;
            this.desc = desc;
            this.creativeType = creativeType;
            imgFiles = fileName == null ? null : Collections.singletonList(file(fileName + "_img.png"));
            iconFiles = fileName == null ? null : Collections.singletonList(file(fileName + "_icon.png"));
        }

        private static INativeAdFile file(final String name) {
            return new INativeAdFile() {
                @Override
                public String getUrl() {
                    return "file:///android_asset/ads/" + name;
                }
            };
        }

        @Override
        public boolean isAdValid() {
            return true;
        }

        @Override
        public int getCreativeType() {
            return creativeType;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDesc() {
            return desc;
        }

        @Override
        public List<INativeAdFile> getImgFiles() {
            return imgFiles;
        }

        @Override
        public List<INativeAdFile> getIconFiles() {
            return iconFiles;
        }

        @Override
        public void setInteractListener(INativeAdvanceInteractListener listener) {
            interactListener = listener;
        }

        /** The ad shows in the container; a click on a click view reaches the interact listener. */
        @Override
        public void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews) {
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        interactListener.onClick();
                    }
                });
            }
            interactListener.onShow();
        }
    }
}
