package cn.norrovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.norrovia.core.ULSplashActivity;

import com.eclipsesource.json.JsonObject;
import com.opos.mobad.api.MobAdManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;

/**
 * Runs the example game in a test. The SDK lives once in a process, as in a game; reset() gives
 * each test a fresh one.
 */
public class GameRun {

    /** Fresh SDK state and a fresh copy of the shipped config, which the test may change before start(). */
    public static JsonObject reset() throws Exception {
        Object scheduler = get("cn.norrovia.utils.timer.schedule.ScheduledManager", "instance");
        if (scheduler != null) {
            ((Timer) field(scheduler.getClass(), "timer").get(scheduler)).cancel();
        }
        for (String name : new String[]{"cn.norrovia.utils.timer.schedule.ScheduledManager#instance",
                "cn.norrovia.events.ULEventDispatcher#instance", "cn.norrovia.core.ULCountManager#instance",
                "cn.norrovia.core.ULSplashActivity#splashActivity", "cn.norrovia.module.sdk.ULOppo#oppoPayInfoObj",
                "cn.norrovia.core.NorroViaManager#modules", "cn.norrovia.core.NorroViaManager#sdkModules",
                "cn.norrovia.core.NorroViaManager#advModules", "cn.norrovia.core.NorroViaManager#lifeCycleModules"}) {
            String[] parts = name.split("#");
            Field field = field(Class.forName(parts[0]), parts[1]);
            if (field.get(null) instanceof Collection) {
                ((Collection<?>) field.get(null)).clear();
            } else {
                field.set(null, null);
            }
        }
        field(Class.forName("cn.norrovia.module.sdk.ULOppoAdv"), "isInit").set(null, false);
        field(Class.forName("cn.norrovia.module.sdk.ULOppo"), "isPaying").set(null, false);
        field(MobAdManager.class, "appId").set(MobAdManager.getInstance(), null);
        JsonObject config;
        try (FileReader reader = new FileReader("src/main/assets/ul_config.json")) {
            config = JsonObject.readFrom(reader);
        }
        field(Class.forName("cn.norrovia.core.ULConfig"), "configJsonObject").set(null, config);
        ShadowLog.clear();
        return config;
    }

    /** Launches the game, which starts the SDK. */
    public static GameActivity start() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        return game;
    }

    /** Launches the splash that the SDK started over the game, and lets its ad answer. */
    public static ActivityController<ULSplashActivity> splash(GameActivity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<ULSplashActivity> splash = Robolectric.buildActivity(ULSplashActivity.class, intent).setup();
        idle();
        return splash;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the SDK's timers run for a while, then runs what they posted to the main looper. */
    public static void waitFor(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    /** The tracking records written by ULAccountTask. */
    public static List<String> tracking() {
        List<String> records = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ULAccountTask")) {
            records.add(item.msg);
        }
        return records;
    }

    private static Object get(String className, String name) throws Exception {
        return field(Class.forName(className), name).get(null);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
