/*
 * Drives the native banner, interstitial and embedded ads through the game's calls. It covers
 * showing each type, the events that start a show, load failures, and the show and click caps. It
 * also covers the wait and cool-down between loads of one ad id, weighted choice among position
 * ids, click and close answers, and loading before the ad SDK is set up. The helpers build call
 * data with tag home, idle the main looper after each call and collect event data.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.myinterface.ULINativeAdvItemCallback;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.GameActivity;
import cn.norrovia.example.GameRun;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.opos.mobad.api.ad.NativeAdvanceAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ULOppoNativeAdvTest {

    /**
     * Call data for an ad id; the tag comes back in tracking records and in the click callback.
     */
    private static JsonObject adv(String advId) {
        return new JsonObject().add("advId", advId).add("tag", "home");
    }

    private static void call(String method, String advId) {
        NorroViaManager.JsonRpcCall(method, adv(advId));
        GameRun.idle();
    }

    /**
     * The showAdvResult answer text for an ad id, state and type, matched as an exact string.
     */
    private static String result(String advId, String state, String type) {
        return "/c/showAdvResult {\"advId\":\"" + advId + "\",\"state\":\"" + state + "\",\"type\":\"" + type + "\"}";
    }

    /**
     * Records the data of each dispatch of the event, at priority 0 like the game's own listeners.
     */
    private static List<Object> listen(String event) {
        List<Object> data = new ArrayList<>();
        ULEventDispatcher.getInstance().addEventListener(event, 0, e -> data.add(e.data));
        return data;
    }

    @Test
    public void showsBannerInterstitialAndEmbedded() throws Exception {
        GameRun.reset();
        GameActivity game = GameRun.start();
        // Each row is ad id, ad type and the position id that the tracking record ends with. A
        // show answers first with showNativeAdvResult carrying the ad's content, then with
        // showAdvResult.
        String[][] advs = {{"1002", "banner", "100002"}, {"1003", "interstitial", "100003"}, {"1004", "embedded", "100004"}};
        for (String[] adv : advs) {
            call("/c/showAdv", adv[0]);
            assertEquals(List.of("/c/showNativeAdvResult {\"advId\":\"" + adv[0] + "\",\"state\":\"success\",\"data\":{\"fileMode\":\"img\","
                            + "\"url\":\"file:///android_asset/ads/" + adv[2] + "_img.png\",\"title\":\"Plain ad " + adv[2] + "\","
                            + "\"desc\":\"A stand-in ad\",\"targetTitle\":\"查看详情\"}}", result(adv[0], "success", adv[1])),
                    game.received.subList(game.received.size() - 2, game.received.size()));
            // The position name is oppo_ plus the type, shortened to inter for interstitial, for
            // example oppo_inter for 1003.
            assertTrue(GameRun.tracking().contains("[3, ULOppoNativeAdv, " + adv[1] + ", success, , oppo_" + adv[1].replace("interstitial", "inter")
                    + ", " + adv[0] + ", home, Plain , " + adv[2] + "]"));
        }
    }

    @Test
    public void showEventsReachTheirShow() throws Exception {
        GameRun.reset();
        GameActivity game = GameRun.start();
        // Dispatching the per-type show events directly gets the same success answers as
        // /c/showAdv.
        ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoNativeBannerAdv", adv("1002"));
        ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoNativeInterAdv", adv("1003"));
        ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoNativeEmbeddedAdv", adv("1004"));
        GameRun.idle();
        assertTrue(game.received.containsAll(List.of(result("1002", "success", "banner"),
                result("1003", "success", "interstitial"), result("1004", "success", "embedded"))));
    }

    @Test
    public void adWithoutFilesOrLoadErrorFails() throws Exception {
        GameRun.reset();
        GameActivity game = GameRun.start();
        List<Object> callBacks = listen("eventShowOppoNativeAdvCallBack");
        // An ad with no files fails the banner with callback data no ad, and no
        // showNativeAdvResult is sent. A load error instead sends a showNativeAdvResult with empty
        // fields before the failure.
        NativeAdvanceAd.setNextAd("t", "d", 2, false);
        call("/c/showAdv", "1002");
        assertEquals(List.of(result("1002", "failed", "banner")), game.received);
        NativeAdvanceAd.setNextError(40, "no fill");
        call("/c/showAdv", "1003");
        assertEquals(List.of("/c/showNativeAdvResult {\"advId\":\"1003\",\"state\":\"failed\",\"data\":{\"url\":\"\",\"title\":\"\","
                + "\"desc\":\"\",\"targetTitle\":\"\"}}", result("1003", "failed", "interstitial")), game.received.subList(1, 3));
        assertEquals(List.of("no ad", "code=40;msg=no fill"), callBacks);
    }

    @Test
    public void showCapStopsBeforeTheAdSdk() throws Exception {
        // With a banner show cap of 1, the second show fails before any load. Only three answers
        // arrive, two from the first show and this failure, and the callback data is the cap
        // message.
        GameRun.reset().set("s_sdk_adv_oppo_banner_show_num", "1");
        GameActivity game = GameRun.start();
        List<Object> callBacks = listen("eventShowOppoAdvCallBack");
        call("/c/showAdv", "1002");
        call("/c/showAdv", "1002");
        assertEquals(result("1002", "failed", "banner"), game.received.get(2));
        assertEquals(3, game.received.size());
        assertEquals(List.of("已达到广告限制上限,不再展示广告"), callBacks);
    }

    @Test
    public void loadsWaitingBehindOneThenFailInCoolDown() throws Exception {
        GameRun.reset();
        GameActivity game = GameRun.start();
        // Three calls are made before idling, and each gets two answers, so the results sit at 1,
        // 3 and 5. The first succeeds, and the two that waited behind it fail in cool-down,
        // tracked as in cd.
        NorroViaManager.JsonRpcCall("/c/showAdv", adv("1002"));
        NorroViaManager.JsonRpcCall("/c/showAdv", adv("1002"));
        NorroViaManager.JsonRpcCall("/c/showAdv", adv("1002"));
        GameRun.idle();
        assertEquals(List.of(result("1002", "success", "banner"), result("1002", "failed", "banner"), result("1002", "failed", "banner")),
                List.of(game.received.get(1), game.received.get(3), game.received.get(5)));
        assertTrue(GameRun.tracking().contains("[3, ULOppoNativeAdv, banner, failed, in cd, oppo_banner, 1002, home, , 100002]"));
    }

    @Test
    public void positionIsPickedByWeight() throws Exception {
        JsonObject config = GameRun.reset();
        // Position ids 100002 and 100005 get weights 0 and 100, so the pick is 100005, as the
        // tracking record shows.
        config.get("o_sdk_adv_oppo_native_parameter_list").asObject().set("oppo_banner", "100002,100005");
        config.get("o_sdk_adv_oppo_native_parameter_probability_list").asObject().set("oppo_banner", "0,100");
        GameRun.start();
        call("/c/showAdv", "1002");
        assertTrue(GameRun.tracking().get(1).endsWith("Plain , 100005]"));
    }

    @Test
    public void clickReachesTheAdAndIsCounted() throws Exception {
        // With click cap 1, the shown banner is the single child of the content view. A click
        // removes it, answers success and sends clickCallBack with code 1 and the call data.
        GameRun.reset().set("s_sdk_adv_oppo_banner_click_num", "1");
        GameActivity game = GameRun.start();
        call("/c/showAdv", "1002");
        ViewGroup content = game.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        call("/c/clickNativeAdv", "1002");
        assertEquals(0, content.getChildCount());
        assertEquals(List.of("/c/clickNativeAdvResult {\"advId\":\"1002\",\"state\":\"success\"}",
                "/c/clickCallBack {\"code\":1,\"msg\":\"show adv clicked\",\"data\":{\"advId\":\"1002\",\"tag\":\"home\"}}"),
                game.received.subList(2, 4));
        assertEquals("onClick", ShadowLog.getLogsForTag("ULOppoNativeAdvItem").get(1).msg);
        assertTrue(GameRun.tracking().contains("[3, ULOppoNativeAdv, banner, clicked, , oppo_banner, 1002, home, Plain , 100002]"));

        // A second click goes past the cap and fails with a clickfailed record, and a later show
        // of the same ad also fails.
        call("/c/clickNativeAdv", "1002");
        assertEquals("/c/clickNativeAdvResult {\"advId\":\"1002\",\"state\":\"failed\"}", game.received.get(4));
        assertTrue(GameRun.tracking().get(GameRun.tracking().size() - 1).contains("clickfailed"));
        call("/c/showAdv", "1002");
        assertEquals(result("1002", "failed", "banner"), game.received.get(5));
    }

    @Test
    public void closeAnswersTheGame() throws Exception {
        GameRun.reset();
        GameActivity game = GameRun.start();
        // Closing an embedded ad answers closeNativeAdvResult, then showAdvResult with state
        // close.
        call("/c/showAdv", "1004");
        call("/c/closeNativeAdv", "1004");
        assertEquals(List.of("/c/closeNativeAdvResult {\"advId\":\"1004\",\"state\":\"success\"}", result("1004", "close", "embedded")),
                game.received.subList(2, 4));
    }

    @Test
    public void loadFailsBeforeTheAdSdkIsInitialized() throws Exception {
        JsonObject config = GameRun.reset();
        // With ULOppo as the only module, the ad SDK is not initialized at start. The first load
        // fails with code 10001, and a load after initOppoAdv succeeds.
        config.set("s_sdk_module_list", new JsonArray().add("cn.norrovia.module.sdk.ULOppo"));
        GameActivity game = GameRun.start();
        final List<String> answers = new ArrayList<>();
        ULINativeAdvItemCallback callback = new ULINativeAdvItemCallback() {
            @Override
            public void onGetItemSuccessed(JsonObject gameJson, Object item, String advParam) {
                answers.add("success");
            }

            @Override
            public void onGetItemFailed(JsonObject gameJson, Object item, String advParam, String errMsg) {
                answers.add(errMsg);
            }
        };
        new ULOppoNativeAdvItem(game, "100002", callback).load(adv("1002"));
        GameRun.idle();
        ULOppoAdv.initOppoAdv();
        new ULOppoNativeAdvItem(game, "100002", callback).load(adv("1002"));
        GameRun.idle();
        assertEquals(List.of("code=10001;msg=ad sdk not initialized", "success"), answers);
    }
}
