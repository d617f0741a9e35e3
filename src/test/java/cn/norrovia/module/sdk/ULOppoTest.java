/*
 * Robolectric tests that drive the game through JSON-RPC calls and dispatched events, then check
 * what reaches it: the messages in game.received, toasts, the "ULOppo" log tags and the tracking
 * records. Each test first calls GameRun.reset, which returns a config that can be edited before
 * GameRun.start, so every test starts from a fresh setup. GameRun.idle comes after each request
 * and before the checks, because the stub SDK posts its pay answer to the main looper.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.norrovia.core.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.GameActivity;
import cn.norrovia.example.GameRun;

import com.eclipsesource.json.JsonObject;
import com.nearme.game.sdk.GameCenterSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ULOppoTest {

    /**
     * Builds a pay request body that holds only payId; callers may add fields such as
     * isStopDispatch.
     */
    private static JsonObject pay(String payId) {
        return new JsonObject().add("payId", payId);
    }

    /**
     * The newest entry; an empty list throws, which fails the test.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void loginAtStartReachesUserInfo() throws Exception {
        GameRun.reset();
        GameRun.start();
        List<String> logs = new ArrayList<>();
        // Keeps each message up to its first ':' or ','; for example, "login----onSuccess,abc"
        // becomes "login----onSuccess".
        ShadowLog.getLogsForTag("ULOppo").forEach(log -> logs.add(log.msg.split("[:,]")[0]));
        // The stub SDK refuses every call before login, and user info needs the token and ssoid
        // from the step before, so this order is also the only one that succeeds.
        assertEquals(List.of("onInitModule", "login----onSuccess", "getVerifiedInfo----age",
                "onPostGameUserInfo----onSuccess", "getUserTokenAndSsoid----onSuccess", "getUserInfo----onSuccess"), logs);
    }

    @Test
    public void payAnswersReachTheGame() throws Exception {
        GameRun.reset();
        GameActivity game = GameRun.start();
        List<Object> callBacks = new ArrayList<>();
        // Collects the data of every pay callback event, so the test can count how often it fires.
        ULEventDispatcher.getInstance().addEventListener("eventOpenOppoPayCallBack", 0, event -> callBacks.add(event.data));

        // No answer has been set, so the stub answers unpaid with the message "not paid".
        NorroViaManager.JsonRpcCall("/c/pay", pay("1"));
        GameRun.idle();
        assertEquals("/c/payResult {\"payId\":\"1\",\"state\":\"payFailed\"}", last(game.received));
        assertEquals(List.of("not paid"), callBacks);
        // A tracking record reads as "[2, ULOppo, , price, result]"; payId 1 is tracked at 6.0.
        assertEquals("[2, ULOppo, , 6.0, failed]", last(GameRun.tracking()));

        // This answer covers only the next doSinglePay; the stub then falls back to unpaid.
        GameCenterSDK.setNextPayAnswer(GameCenterSDK.PayAnswer.PAID);
        ULEventDispatcher.getInstance().dispatchEventWith("eventOpenOppoPay", pay("2"));
        GameRun.idle();
        assertEquals("/c/payResult {\"payId\":\"2\",\"state\":\"paySuccess\"}", last(game.received));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[2, ULOppo, , 30.0, success]", last(GameRun.tracking()));

        GameCenterSDK.setNextPayAnswer(GameCenterSDK.PayAnswer.CANCELLED);
        ULEventDispatcher.getInstance().dispatchEventWith("eventShowChannelPay", pay("1"));
        GameRun.idle();
        assertEquals("/c/payResult {\"payId\":\"1\",\"state\":\"payCancel\"}", last(game.received));
        // Still 1: neither the paid nor the cancelled answer fired the callback event.
        assertEquals(1, callBacks.size());
    }

    @Test
    public void openPayBlocksASecondOneAndStopDispatchKeepsTheResult() throws Exception {
        GameRun.reset();
        GameActivity game = GameRun.start();
        NorroViaManager.JsonRpcCall("/c/pay", pay("1"));
        // The second request comes before idle, while the first is still pending, so it is turned
        // away with a toast and never sends a result.
        NorroViaManager.JsonRpcCall("/c/pay", pay("2"));
        GameRun.idle();
        assertEquals("已有支付请求进行中", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("/c/payResult {\"payId\":\"1\",\"state\":\"payFailed\"}"), game.received);

        // With isStopDispatch the game gets no payResult, yet the failure is still tracked.
        NorroViaManager.JsonRpcCall("/c/pay", pay("1").add("isStopDispatch", true));
        GameRun.idle();
        assertEquals(1, game.received.size());
        assertTrue(last(GameRun.tracking()).endsWith("failed]"));
    }

    @Test
    public void payInfoIsTheChannelsOrTheBaseLessPolicyTwo() throws Exception {
        JsonObject config = GameRun.reset();
        // Base entry 2 is set to payPolicy "2", and the channel info holds only key "0", which
        // matches no payId.
        config.get("s_sdk_common_base_pay_info").asObject().get("2").asObject().set("payPolicy", "2");
        config.set("s_sdk_pay_oppo_pay_info", new JsonObject().add("0", new JsonObject()));
        GameRun.start();
        for (String payId : new String[]{"1", "1", "2"}) {
            NorroViaManager.JsonRpcCall("/c/pay", pay(payId));
            GameRun.idle();
        }
        List<String> tracking = GameRun.tracking();
        // Records 1, 3 and 5 are read as the results of the three pays: payId 1 falls back to the
        // base price of 6.0, and payId 2 with policy "2" is tracked at 0.0.
        assertEquals(List.of("[2, ULOppo, , 6.0, failed]", "[2, ULOppo, , 6.0, failed]", "[2, ULOppo, , 0.0, failed]"),
                List.of(tracking.get(1), tracking.get(3), tracking.get(5)));

        GameRun.reset().set("s_sdk_pay_oppo_pay_info", new JsonObject().add("9", new JsonObject().add("price", 100)));
        GameRun.start();
        NorroViaManager.JsonRpcCall("/c/pay", pay("9"));
        GameRun.idle();
        // The channel price of 100 is tracked as 1.0, so channel prices are divided by 100.
        assertEquals("[2, ULOppo, , 1.0, failed]", last(GameRun.tracking()));
    }

    @Test
    public void channelInfoHasThirdExitAndPayInfo() throws Exception {
        GameRun.reset();
        GameActivity game = GameRun.start();
        NorroViaManager.JsonRpcCall("/c/getChannelInfo", new JsonObject());
        // Strips the result prefix so that only the JSON body is parsed.
        JsonObject info = JsonObject.readFrom(last(game.received).substring("/c/getChannelInfoResult ".length()));
        assertTrue(info.get("isThirdExit").asBoolean());
        assertEquals(List.of("1", "2"), info.get("payInfo").asObject().names());
    }

    @Test
    public void exitConfirmedFinishesTheGame() throws Exception {
        GameRun.reset();
        GameActivity game = GameRun.start();
        NorroViaManager.JsonRpcCall("/c/exitGame", new JsonObject());
        GameRun.idle();
        // The first step only pauses sound, and the game is not finishing yet.
        assertEquals(List.of("/c/pauseSound {}"), game.received);
        assertFalse(game.isFinishing());
        // The stub's onExit confirms at once, but the confirm result only shows up after this
        // wait.
        GameRun.waitFor(300);
        assertEquals("/c/exitGameResult {\"state\":\"exitConfirm\"}", last(game.received));
        assertTrue(game.isFinishing());
    }
}
