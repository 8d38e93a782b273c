/*
 * Gson fills these fields from the backend's JSON keys of the same names; the getters only read
 * them.
 */
package com.lordevia.wrapper;

import java.io.Serializable;

/**
 * One message of the app's list, as the backend sends it.
 */
public class SenderItem implements Serializable {
    int message_number;
    String message;

    public int getMessage_number() {
        return message_number;
    }

    public String getMessage() {
        return message;
    }
}
