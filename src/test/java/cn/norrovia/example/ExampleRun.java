package cn.norrovia.example;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULSplashActivity;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One run of the example game: it starts, the splash ends, it shows a banner and clicks it, pays
 * and exits, and prints each call that it gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void playsTheGame() throws Exception {
        GameRun.reset();
        GameActivity game = GameRun.start();
        GameRun.splash(game);
        for (int i = 0; i < 16 && ULSplashActivity.splashActivity != null; i++) {
            GameRun.waitFor(500);
        }
        assertNull(ULSplashActivity.splashActivity);
        System.out.println("splash ended");
        NorroViaManager.JsonRpcCall("/c/showAdv", new JsonObject().add("advId", "1002").add("tag", "home"));
        GameRun.idle();
        NorroViaManager.JsonRpcCall("/c/clickNativeAdv", new JsonObject().add("advId", "1002"));
        GameRun.idle();
        NorroViaManager.JsonRpcCall("/c/pay", new JsonObject().add("payId", "1"));
        GameRun.idle();
        NorroViaManager.JsonRpcCall("/c/exitGame", new JsonObject());
        GameRun.idle();
        GameRun.waitFor(300);
        assertTrue(game.received.contains("/c/exitGameResult {\"state\":\"exitConfirm\"}"));
        assertTrue(game.isFinishing());
    }
}
