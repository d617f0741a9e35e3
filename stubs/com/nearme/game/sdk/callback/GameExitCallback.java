package com.nearme.game.sdk.callback;

/** Stand-in for the store SDK's exit callback (see GameCenterSDK): the player confirmed. */
public interface GameExitCallback {
    void exitGame();
}
