/*
 * Turns the gray-switch response into one boolean for SwitchService's listener. The result is true
 * only when a successful response's body has a "ulauncher" field that reads as true.
 */
package com.zenlanor.cma.clauncher.grayswitch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SwitchConfigCallback implements Callback<JsonObject> {
    private final SwitchService service;

    public SwitchConfigCallback(SwitchService service) {
        this.service = service;
    }

    @Override
    public void onResponse(Response<JsonObject> response, Retrofit retrofit) {
        JsonElement ulauncher = response.isSuccess() && response.body() != null ? response.body().get("ulauncher") : null;
        service.switchListener.onCheckResult(ulauncher != null && ulauncher.getAsBoolean());
    }

    @Override
    public void onFailure(Throwable t) {
        // A network failure reports false, the same as a switch that is off.
        service.switchListener.onCheckResult(false);
    }
}
