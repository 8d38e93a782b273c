/*
 * Gson posts these fields under their own names, so renaming one changes the JSON the backend
 * receives.
 */
package com.lordevia.wrapper;

/**
 * A send or receive log line, posted to the backend as JSON.
 */
public class SBEvent {
    String api_key;
    String message;
    String device_id;

    public SBEvent(String api_key, String message, String device_id) {
        this.api_key = api_key;
        this.message = message;
        this.device_id = device_id;
    }
}
