package cn.norrovia.module.sdk;

import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULConfig;
import cn.norrovia.utils.ULTool;

import com.opos.mobad.api.MobAdManager;

/** Initializes the store's ad SDK once, with the config's ad app id. */
public class ULOppoAdv {
    private static boolean isInit = false;

    public static void initOppoAdv() {
        if (isInit) {
            return;
        }
        isInit = true;
        String appId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_adv_oppo_app_id", "");
        MobAdManager.getInstance().init(NorroViaManager.getGameActivity(), appId);
    }
}
