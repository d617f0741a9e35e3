/*
 * Plays the game's side in tests. The activity listens for each answer the SDK sends back and
 * hands itself to the SDK in onCreate. Each callback it overrides is forwarded to the matching
 * NorroViaManager method after the platform's own handler has run, and tests read the answers from
 * received.
 */
package cn.norrovia.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.norrovia.core.NorroViaManager;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A game that embeds the SDK: it hands itself to NorroViaManager, forwards its lifecycle, and
 * prints each call that the SDK makes back to it.
 */
public class GameActivity extends Activity {
    /**
     * Event names of the SDK's answers; each gets a listener in onCreate, so answers with other
     * names are not recorded.
     */
    static final String[] SDK_CALLS = {"/c/pauseSound", "/c/showAdvResult", "/c/showNativeAdvResult",
            "/c/clickNativeAdvResult", "/c/closeNativeAdvResult", "/c/clickCallBack", "/c/payResult",
            "/c/exitGameResult", "/c/getChannelInfoResult"};

    /** Each call the game got back, as "method data". */
    public final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are added before NorroViaManager.onCreate, so answers sent while the SDK
        // starts are already recorded.
        for (final String method : SDK_CALLS) {
            ULEventDispatcher.getInstance().addEventListener(method, 0, new ULEvent.EventCallBack() {
                @Override
                public void callEvent(ULEvent event) {
                    System.out.println("game got " + method + " " + event.data);
                    // The data is appended by string concatenation, so a JsonObject appears as its
                    // compact JSON text, which is the form the tests compare against.
                    received.add(method + " " + event.data);
                }
            });
        }
        // Hands the activity to the SDK only after the answer listeners exist and after the
        // platform's onCreate has run.
        NorroViaManager.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NorroViaManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NorroViaManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NorroViaManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NorroViaManager.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NorroViaManager.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NorroViaManager.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NorroViaManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        NorroViaManager.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NorroViaManager.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NorroViaManager.onNewIntent(intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        NorroViaManager.onAttachedToWindow();
    }
}
