/*
 * Singleton holding the listener that SwitchConfigCallback notifies, plus the Retrofit interface
 * for the switch/config GET, whose query parameters come from the caller's map.
 */
package com.zenlanor.cma.clauncher.grayswitch;

import com.google.gson.JsonObject;
import com.zenlanor.cma.clauncher.theme.ClauncherCheckCallback;

import java.util.Map;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.QueryMap;

/**
 * 灰度开关：服务器决定未安装launcher时是否展示ULauncher
 */
public class SwitchService {
    public static final int TIMEOUT_SECONDS = 10;
    private static final SwitchService INSTANCE = new SwitchService();
    /**
     * Must be set before a response arrives, because SwitchConfigCallback calls it without a null
     * check.
     */
    public ClauncherCheckCallback switchListener;

    public static SwitchService getInstance() {
        return INSTANCE;
    }

    public interface SwitchServiceApi {
        @GET("switch/config")
        Call<JsonObject> getSwitchConfig(@QueryMap Map<String, String> params);
    }
}
