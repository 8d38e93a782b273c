/*
 * Reports send and receive events to the backend through WorkManager. sendLog packs a message and
 * a type code into input data and enqueues a one-time request that waits for a connected network.
 * When the request runs, doWork reads them back, wraps them with the static apiKey and deviceId in
 * an SBEvent, and posts it through helper.api with logSend or logReceive. The HTTP call is
 * asynchronous and doWork returns success at once, so WorkManager sees success whatever the
 * request's outcome.
 */
package com.lordevia.wrapper;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logging worker that reports send/receive events to the backend once a network connection
 * is available.
 */
public class SBLogWorker extends Worker {

    private static final String KEY_MSG = "msg";
    private static final String KEY_WORK_TYPE = "type";
    /**
     * Type codes passed to sendLog; any other value, including the 0 that doWork reads when the
     * key is missing, sends nothing but still reports success.
     */
    private static final int WORK_TYPE_LOG_SEND = 1;
    private static final int WORK_TYPE_LOG_RECEIVE = 2;
    /**
     * Read when doWork builds the event, not when sendLog enqueues, so values set after enqueueing
     * still reach the backend; until set they are empty strings.
     */
    private static String apiKey = "";
    private static String deviceId = "";

    public static void setApiKey(String apiKey) {
        SBLogWorker.apiKey = apiKey;
    }

    public static void setDeviceId(String deviceId) {
        SBLogWorker.deviceId = deviceId;
    }

    /**
     * Static and replaced by every worker construction, so all workers share whichever instance
     * was created last.
     */
    private static NetworkHelper helper;

    public SBLogWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
        helper = new NetworkHelper();
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        int workType = getInputData().getInt(KEY_WORK_TYPE, 0);
        String msg = getInputData().getString(KEY_MSG);
        // msg may be null if the input data lacked the key; it is passed into the event as is.
        SBEvent event = new SBEvent(apiKey, msg, deviceId);
        if (workType == WORK_TYPE_LOG_SEND) {
            // enqueue returns immediately and the callback runs later, possibly after doWork has
            // already returned.
            helper.api.logSend(event).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A non-2xx response is routed to onFailure with a null throwable; reading
                        // body().string() consumes the body and can throw the IOException caught
                        // below.
                        if (response.isSuccessful()) Log.i("Log Worker", "message (" + msg + ") log send success, response : " + response.body().string());
                        else onFailure(call, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.i("Log Worker", "log send failed");
                }
            });
        } else if (workType == WORK_TYPE_LOG_RECEIVE) {
            // Same flow as the send branch, but against the receive endpoint.
            helper.api.logReceive(event).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) Log.i("Log Worker", "message (" + msg + ") log receive success, response : " + response.body().string());
                        else onFailure(call, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Logs the same text as the send branch, so the two failures look alike in the
                    // log.
                    Log.i("Log Worker", "log send failed");
                }
            });
        }
        // Returned without waiting for the callback, so WorkManager does not retry when the HTTP
        // request fails.
        return ListenableWorker.Result.success();

    }

    /**
     * Param type = 1 -> send
     * type = 2 -> receive
     * @param type
     * @param message
     */
    public static void sendLog(int type, String message) {
        // The request stays pending until a connected network is available, then doWork runs.
        Constraints myConstraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        Data mData = new Data.Builder().putString(KEY_MSG, message).putInt(KEY_WORK_TYPE, type).build();
        // Type is stored unchecked; values other than 1 or 2 reach doWork and produce no request.
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(SBLogWorker.class)
                .setInputData(mData)
                .setConstraints(myConstraints)
                .build();
        WorkManager.getInstance().enqueue(oneTimeWorkRequest);
    }

    /**
     * Enqueues one send-type log with a fixed message.
     */
    protected static void testWorker() {
        Constraints myConstraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        // Same request shape as sendLog, with the type fixed to WORK_TYPE_LOG_SEND.
        Data mData = new Data.Builder().putString(KEY_MSG, "http://203.0.113.10/API/v1/partner/message/1/1").putInt(KEY_WORK_TYPE, WORK_TYPE_LOG_SEND).build();
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(SBLogWorker.class)
                .setInputData(mData)
                .setConstraints(myConstraints)
                .build();
        WorkManager.getInstance().enqueue(oneTimeWorkRequest);
    }

}
