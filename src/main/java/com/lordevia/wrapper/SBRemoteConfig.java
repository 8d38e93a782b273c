/*
 * Holds the app id, send type and partner id that the backend issues for the manifest's API key.
 * init fetches them in the background and copies them into this same instance before calling the
 * listener. The getters therefore give 0 until onConfigLoaded has been called with a non-null
 * config.
 */
package com.lordevia.wrapper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's config on the backend, looked up with the API key from the app's manifest.
 */
public class SBRemoteConfig {
    /**
     * These fields are named like the JSON keys, which Gson matches to fields by name.
     */
    int app_id;
    int send_type;
    int partner_id;
    /**
     * transient keeps Gson from reading or writing this field.
     */
    private transient ConfigListener listener;

    public SBRemoteConfig(ConfigListener listener) {
        this.listener = listener;
    }

    /** The listener gets this once the backend's config is loaded, or null on a refusal or failure. */
    public void init(Context context) {
        new NetworkHelper().api.config(getInitCode(context)).enqueue(new Callback<SBRemoteConfig>() {
            @Override
            public void onResponse(Call<SBRemoteConfig> call, Response<SBRemoteConfig> response) {
                SBRemoteConfig loaded = response.body();
                if (loaded == null) { // a refused key has no body
                    listener.onConfigLoaded(null);
                    return;
                }
                // The values are copied into this instance because callers already hold it; the
                // parsed copy is dropped.
                app_id = loaded.app_id;
                send_type = loaded.send_type;
                partner_id = loaded.partner_id;
                listener.onConfigLoaded(SBRemoteConfig.this);
            }

            @Override
            public void onFailure(Call<SBRemoteConfig> call, Throwable t) {
                Log.e("SBRemoteConfig", "config load failed", t);
                // This is the same null a refusal gives, so the listener cannot tell the two
                // apart; only this log can.
                listener.onConfigLoaded(null);
            }
        });
    }

    /** The API key: the SonicboomApiKey meta-data of the app's application tag, or null. */
    public String getInitCode(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the application tag has none, and Retrofit leaves a null key
            // out of the query.
            return metaData == null ? null : metaData.getString("SonicboomApiKey");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public int getAppId() {
        return app_id;
    }

    public int getSendType() {
        return send_type;
    }

    public int getPartnerId() {
        return partner_id;
    }

    public interface ConfigListener {
        void onConfigLoaded(SBRemoteConfig sbRemoteConfig);

        void onConfigChanged(SBRemoteConfig sbRemoteConfig);
    }
}
