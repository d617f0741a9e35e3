/*
 * A splash screen activity that covers the game while the first splash ad is shown. Its onCreate
 * records itself in a static field and scans the config's ad entries in order. It sends the first
 * entry typed "splash" to NorroViaManager.showAdv, or finishes at once when no entry has that
 * type. An ad module ends the splash with removeULSplash, and showFailed does the same for a
 * failed splash. Each of its lifecycle calls goes, after the super call, to the modules that
 * implement ULISplashLifeCycle, in creation order.
 */
package cn.norrovia.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import cn.norrovia.core.myinterface.ULISplashLifeCycle;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.function.Consumer;

/**
 * The splash screen that NorroViaManager starts over the game. It asks for the config's first
 * splash adv, forwards its lifecycle to the modules, and stays until removeULSplash.
 */
public class ULSplashActivity extends Activity {
    /**
     * Non-null only while a splash is open; removeULSplash clears it.
     */
    public static Activity splashActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the ad is requested, so that a failure reported during showAdv can already
        // remove this activity.
        splashActivity = this;
        forEachSplashLifeCycle(ULISplashLifeCycle::onSplashCreate);
        JsonObject advInfo = ULTool.GetJsonValObject(ULConfig.getConfigJsonObject(), "s_sdk_common_base_adv_info", new JsonObject());
        // Only the first entry whose type is "splash" is shown, and every entry's value must be a
        // JSON object.
        for (JsonObject.Member member : advInfo) {
            if ("splash".equals(ULTool.GetJsonVal(member.getValue().asObject(), "type", ""))) {
                NorroViaManager.showAdv(new JsonObject().add("advId", member.getName()));
                return;
            }
        }
        removeULSplash();
    }

    /** Finishes the splash, so that the game shows. */
    public static void removeULSplash() {
        final Activity activity = splashActivity;
        // The field is cleared first, so a second call finds null and does nothing.
        splashActivity = null;
        if (activity != null) {
            // finish is posted to the UI thread, so ad callbacks on other threads may call this.
            activity.runOnUiThread(activity::finish);
        }
    }

    private static void forEachSplashLifeCycle(Consumer<ULISplashLifeCycle> call) {
        // Uses creation order, unlike the sorted order that NorroViaManager uses for the game's
        // lifecycle.
        for (ULModuleBase module : NorroViaManager.modules) {
            if (module instanceof ULISplashLifeCycle) {
                call.accept((ULISplashLifeCycle) module);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        forEachSplashLifeCycle(ULISplashLifeCycle::onSplashStart);
    }

    @Override
    protected void onResume() {
        super.onResume();
        forEachSplashLifeCycle(ULISplashLifeCycle::onSplashResume);
    }

    @Override
    protected void onPause() {
        super.onPause();
        forEachSplashLifeCycle(ULISplashLifeCycle::onSplashPause);
    }

    @Override
    protected void onStop() {
        super.onStop();
        forEachSplashLifeCycle(ULISplashLifeCycle::onSplashStop);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        forEachSplashLifeCycle(ULISplashLifeCycle::onSplashRestart);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        forEachSplashLifeCycle(ULISplashLifeCycle::onSplashDestroy);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        forEachSplashLifeCycle(module -> module.onSplashActivityResult(requestCode, resultCode, data));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Modules see every touch before the activity handles it; nothing they do changes the
        // value returned.
        forEachSplashLifeCycle(module -> module.onSplashDispatchTouchEvent(event));
        return super.dispatchTouchEvent(event);
    }
}
