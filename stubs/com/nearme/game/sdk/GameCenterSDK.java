package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import java.util.UUID;

/**
 * Stand-in for the app store's game SDK (sign-in, billing, exit), which no registry serves; not the
 * store's code. Sign-in: one local player, who logs in once the SDK is initialized; token and ssoid
 * are made at login. Billing answers unpaid unless a test's own call set the next answer. Exit: the
 * player confirms.
 */
public class GameCenterSDK {
    /** The answer of the next doSinglePay; only a test's own call sets it. */
    public enum PayAnswer {UNPAID, PAID, CANCELLED}

    private static final int CODE_FAILED = 1001;
    private static final int CODE_PAY_CANCELLED = 1004;
    private static final int CODE_PAY_UNPAID = 1010;
    private static final int PLAYER_AGE = 18;

    private static GameCenterSDK instance = new GameCenterSDK();
    private static PayAnswer nextPayAnswer = PayAnswer.UNPAID;

    private String appSecret;
    private String token;
    private String ssoid;

    public static void init(String appSecret, Context context) {
        instance = new GameCenterSDK();
        instance.appSecret = appSecret;
    }

    public static GameCenterSDK getInstance() {
        return instance;
    }

    public static void setNextPayAnswer(PayAnswer answer) {
        nextPayAnswer = answer;
    }

    public void doLogin(Context context, ApiCallback callback) {
        if (appSecret == null) {
            callback.onFailure("sdk not initialized", CODE_FAILED);
            return;
        }
        token = UUID.randomUUID().toString();
        ssoid = UUID.randomUUID().toString().substring(0, 8);
        callback.onSuccess("login success");
    }

    public void doGetVerifiedInfo(ApiCallback callback) {
        if (token == null) {
            callback.onFailure("not logged in", CODE_FAILED);
        } else {
            callback.onSuccess(String.valueOf(PLAYER_AGE));
        }
    }

    public void doReportUserGameInfoData(ReportUserGameInfoParam param, ApiCallback callback) {
        if (token == null) {
            callback.onFailure("not logged in", CODE_FAILED);
        } else {
            callback.onSuccess("reported");
        }
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        if (token == null) {
            callback.onFailure("not logged in", CODE_FAILED);
        } else {
            callback.onSuccess("{\"token\":\"" + token + "\",\"ssoid\":\"" + ssoid + "\"}");
        }
    }

    public void doGetUserInfo(ReqUserInfoParam param, ApiCallback callback) {
        if (token != null && token.equals(param.getToken()) && ssoid.equals(param.getSsoid())) {
            callback.onSuccess("{\"ssoid\":\"" + ssoid + "\",\"userName\":\"player\",\"age\":" + PLAYER_AGE + "}");
        } else {
            callback.onFailure("invalid token or ssoid", CODE_FAILED);
        }
    }

    /** The player's answer comes later, on the main looper, as from the store's pay screen. */
    public void doSinglePay(Context context, PayInfo payInfo, final SinglePayCallback callback) {
        final PayAnswer answer = nextPayAnswer;
        nextPayAnswer = PayAnswer.UNPAID;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == PayAnswer.PAID) {
                    callback.onSuccess("paid");
                } else if (answer == PayAnswer.CANCELLED) {
                    callback.onFailure("cancelled by the player", CODE_PAY_CANCELLED);
                } else {
                    callback.onFailure("not paid", CODE_PAY_UNPAID);
                }
            }
        });
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        callback.exitGame();
    }
}
