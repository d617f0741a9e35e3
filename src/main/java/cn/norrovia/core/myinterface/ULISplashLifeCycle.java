/*
 * Calls come from ULSplashActivity after each of its own super calls, to modules in creation
 * order; touch events reach the modules before the activity dispatches them.
 */
package cn.norrovia.core.myinterface;

import android.content.Intent;
import android.view.MotionEvent;

/** ULSplashActivity's lifecycle, forwarded to the modules that implement it. */
public interface ULISplashLifeCycle {
    void onSplashCreate();

    void onSplashStart();

    void onSplashResume();

    void onSplashPause();

    void onSplashStop();

    void onSplashRestart();

    void onSplashDestroy();

    void onSplashActivityResult(int requestCode, int resultCode, Intent data);

    void onSplashDispatchTouchEvent(MotionEvent event);
}
