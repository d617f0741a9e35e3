/*
 * Checks the SDK through its manager in a simulated Android runtime. It tests that starting the
 * game creates the modules and answers an ad call, and that event listeners run in priority order
 * until one stops propagation. It also tests that an ad type no module handles is answered as
 * failed.
 */
package cn.norrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.GameActivity;
import cn.norrovia.example.GameRun;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NorroViaManagerTest {

    @Test
    public void startCreatesAndJoinsTheModules() throws Exception {
        GameRun.reset();
        GameActivity game = GameRun.start();
        assertTrue(ShadowLog.getLogsForTag("ULOppo").stream().anyMatch(log -> log.msg.startsWith("getUserInfo----onSuccess")));
        NorroViaManager.JsonRpcCall("/c/showAdv", new JsonObject().add("advId", "1002"));
        // Idling runs what the call queued on the main looper before the result is checked.
        GameRun.idle();
        assertTrue(game.received.contains("/c/showAdvResult {\"advId\":\"1002\",\"state\":\"success\",\"type\":\"banner\"}"));
    }

    @Test
    public void listenersRunByPriorityUntilOneStops() throws Exception {
        GameRun.reset();
        final List<String> calls = new ArrayList<>();
        ULEventDispatcher dispatcher = ULEventDispatcher.getInstance();
        dispatcher.addEventListener("e", 0, event -> calls.add("a"));
        dispatcher.addEventListener("e", -1, event -> calls.add("b"));
        dispatcher.addEventListener("e", 0, ULEvent::stopImmediatePropagation);
        dispatcher.addEventListener("e", 1, event -> calls.add("c"));
        dispatcher.dispatchEventWith("e", null);
        // Lower priority runs first, and equal priorities keep the order they were added: b at -1,
        // then a at 0, then the stopper at 0, which keeps c at 1 from running.
        assertEquals(List.of("b", "a"), calls);
    }

    @Test
    public void advTypeThatNoModuleTakesFails() throws Exception {
        // Adds ad id 2001 with type video, which no started module takes.
        GameRun.reset().get("s_sdk_common_base_adv_info").asObject()
                .add("2001", new JsonObject().add("type", "video").add("groupId", "video"));
        GameActivity game = GameRun.start();
        // With isStopDispatch the call gets no answer, so only the second call's failed result
        // appears.
        NorroViaManager.JsonRpcCall("/c/showAdv", new JsonObject().add("advId", "2001").add("isStopDispatch", true));
        NorroViaManager.JsonRpcCall("/c/showAdv", new JsonObject().add("advId", "2001"));
        assertEquals(List.of("/c/showAdvResult {\"advId\":\"2001\",\"state\":\"failed\",\"type\":\"video\"}"), game.received);
    }
}
