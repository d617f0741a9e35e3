/*
 * Drives the native splash ad that the SDK opens over the game at start. It checks the image and
 * text layouts, skip and click, the three-second timeout, and load failure or a missing splash ad
 * id. It also checks that the countdown removes the splash only once the splash is in front again.
 * Each case resets the SDK and config first.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.core.ULSplashActivity;
import cn.norrovia.example.GameActivity;
import cn.norrovia.example.GameRun;
import cn.norrovia.utils.CPResourceUtil;

import com.eclipsesource.json.JsonObject;
import com.opos.mobad.api.ad.NativeAdvanceAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ULOppoNativeAdvSplashTest {

    /**
     * Finds a splash view by its id name through CPResourceUtil.
     */
    private static View view(ULSplashActivity splash, String name) {
        return splash.findViewById(CPResourceUtil.getId(splash, name));
    }

    /**
     * The answer the game gets when the splash ad with id 1001 fails.
     */
    private static String splashFailed() {
        return "/c/showAdvResult {\"advId\":\"1001\",\"state\":\"failed\",\"type\":\"splash\"}";
    }

    @Test
    public void imageSplashShowsOnTheSplashActivity() throws Exception {
        GameRun.reset();
        ULSplashActivity splash = GameRun.splash(GameRun.start()).get();
        // An image ad shows the image and hides the title-and-text layout; the countdown text
        // starts at 5s.
        assertEquals(View.VISIBLE, view(splash, "ul_native_image").getVisibility());
        assertEquals(View.GONE, view(splash, "ul_native_content_layout").getVisibility());
        assertEquals("5s", ((TextView) view(splash, "ul_native_time_text")).getText().toString());
        assertEquals("[3, ULOppoNativeAdv, splash, success, , oppo_splash, 1001, , Plain , 100001]", GameRun.tracking().get(1));
    }

    @Test
    public void textSplashInLandscapeFillsDefaults() throws Exception {
        GameRun.reset().set("screen_orientation", "landscape");
        // Queues an ad with an empty title and no description, so the views show the default title
        // and description; in landscape the title is laid out to the right of another view.
        NativeAdvanceAd.setNextAd("", null, 1, true);
        ULSplashActivity splash = GameRun.splash(GameRun.start()).get();
        assertEquals(View.GONE, view(splash, "ul_native_image").getVisibility());
        assertEquals(View.VISIBLE, view(splash, "ul_native_content_layout").getVisibility());
        TextView title = (TextView) view(splash, "ul_native_title");
        assertEquals("广告", title.getText().toString());
        assertEquals("哇!这个实在太棒啦!", ((TextView) view(splash, "ul_native_desc")).getText().toString());
        assertTrue(((RelativeLayout.LayoutParams) title.getLayoutParams()).getRules()[RelativeLayout.RIGHT_OF] != 0);
    }

    @Test
    public void countdownEndRemovesTheSplashOnceInFront() throws Exception {
        GameRun.reset();
        ActivityController<ULSplashActivity> controller = GameRun.splash(GameRun.start());
        TextView time = (TextView) view(controller.get(), "ul_native_time_text");
        // After 1.1 s the text has gone from 5s to 4s, one step per second.
        GameRun.waitFor(1100);
        assertEquals("4s", time.getText().toString());
        // While paused the splash keeps counting. The loop waits at most 50 × 100 ms for 0s, then
        // checks that reaching zero alone does not finish the splash, and that resume does.
        controller.pause();
        for (int i = 0; i < 50 && !"0s".contentEquals(time.getText()); i++) {
            GameRun.waitFor(100);
        }
        assertEquals("0s", time.getText().toString());
        assertFalse(controller.get().isFinishing());
        controller.resume();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void skipOrClickRemovesTheSplash() throws Exception {
        GameRun.reset();
        ULSplashActivity splash = GameRun.splash(GameRun.start()).get();
        view(splash, "ul_native_skip_text").performClick();
        GameRun.waitFor(300);
        assertTrue(splash.isFinishing());

        GameRun.reset();
        splash = GameRun.splash(GameRun.start()).get();
        // A click on the ad reaches the ad item and is tracked as clicked, but the splash stays
        // until about 300 ms of timers have run.
        view(splash, "ul_native_parent_layout").performClick();
        assertEquals("onClick", ShadowLog.getLogsForTag("ULOppoNativeAdvItem").get(1).msg);
        assertEquals("[3, ULOppoNativeAdv, splash, clicked, , oppo_splash, 1001, , Plain , 100001]", GameRun.tracking().get(2));
        assertFalse(splash.isFinishing());
        GameRun.waitFor(300);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noAnswerWithinThreeSecondsFails() throws Exception {
        GameRun.reset();
        GameActivity game = GameRun.start();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // With the splash only created and a single looper task run, the ad does not answer. After
        // 3.3 s, past the three-second limit, the splash fails, tracks the timeout and finishes.
        ULSplashActivity splash = Robolectric.buildActivity(ULSplashActivity.class, intent).create().get();
        shadowOf(Looper.getMainLooper()).runOneTask();
        Thread.sleep(3300);
        GameRun.idle();
        assertEquals(List.of(splashFailed()), game.received);
        assertTrue(GameRun.tracking().get(1).contains("failed, request time is too lang"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loadFailureOrNoSplashAdvRemovesTheSplash() throws Exception {
        GameRun.reset();
        // The next load fails with code 40, which the tracking record carries as code=40;msg=no
        // fill.
        NativeAdvanceAd.setNextError(40, "no fill");
        GameActivity game = GameRun.start();
        ULSplashActivity splash = GameRun.splash(game).get();
        assertEquals(List.of(splashFailed()), game.received);
        assertTrue(GameRun.tracking().get(1).contains("splash, failed, code=40;msg=no fill"));
        assertTrue(splash.isFinishing());

        JsonObject config = GameRun.reset();
        // Without a config entry for ad id 1001, the splash finishes at once and clears the static
        // splashActivity.
        config.get("s_sdk_common_base_adv_info").asObject().remove("1001");
        splash = GameRun.splash(GameRun.start()).get();
        assertTrue(splash.isFinishing());
        assertNull(ULSplashActivity.splashActivity);
    }
}
