/*
 * Handles one request per intent on IntentService's worker thread. The detail action calls
 * theme/detail and any other action calls launcher/version. The JSON body is flattened into the
 * extras of a local broadcast, which is also sent when the call throws an IOException.
 */
package com.zenlanor.cma.clauncher.theme;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenlanor.cma.clauncher.theme.app.R;

import java.io.IOException;
import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * 主题接口：主题详情与launcher最新版本，结果以本地广播返回
 */
public class ThemeApiService extends IntentService {

    interface ThemeApi {
        @GET("theme/detail")
        Call<JsonObject> getDetail(@Query("objectId") String objectId);

        @GET("launcher/version")
        Call<JsonObject> checkVersion(@Query("version") int version, @Query("apkType") String apkType,
                @Query("channel") String channel, @Query("sdkVersion") int sdkVersion);
    }

    public ThemeApiService() {
        super("ThemeApiService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A new Retrofit client is built for each intent from the theme_api_base_url string.
        ThemeApi api = new Retrofit.Builder().baseUrl(getString(R.string.theme_api_base_url))
                .addConverterFactory(GsonConverterFactory.create()).build().create(ThemeApi.class);
        Call<JsonObject> call;
        Intent result;
        if ("cyou.cma.clauncher.theme.get.detail".equals(intent.getAction())) {
            call = api.getDetail(intent.getStringExtra("objectId"));
            result = new Intent("cyou.cma.clauncher.theme.detail.callback");
        } else {
            // Missing extras fall back to a version of -1 and an sdkVersion of 0.
            call = api.checkVersion(intent.getIntExtra("version", -1), intent.getStringExtra("apkType"),
                    intent.getStringExtra("channel"), intent.getIntExtra("sdkVersion", 0));
            result = new Intent("cyou.cma.clauncher.theme.version.callback");
        }
        try {
            // execute is synchronous, which fits here because onHandleIntent already runs on a
            // worker thread.
            Response<JsonObject> response = call.execute();
            result.putExtra("http_status_code", response.code());
            if (response.body() != null) {
                // code → server_code；数字字段以int、其余以字符串放入结果
                for (Map.Entry<String, JsonElement> field : response.body().entrySet()) {
                    String key = "code".equals(field.getKey()) ? "server_code" : field.getKey();
                    JsonElement value = field.getValue();
                    // For example, {"code":100,"name":"X"} becomes server_code=100 as an int and
                    // name="X" as a string.
                    if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                        result.putExtra(key, value.getAsInt());
                    } else {
                        result.putExtra(key, value.getAsString());
                    }
                }
            }
        } catch (IOException e) {
            // A network error still broadcasts, with http_status_code 0, so receivers such as
            // DetailCallbackReceiver treat it as a failure.
            result.putExtra("http_status_code", 0);
        }
        // Only receivers registered with LocalBroadcastManager in this app's process get the
        // result.
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
