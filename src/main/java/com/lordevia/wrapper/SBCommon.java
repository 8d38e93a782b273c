/*
 * Holds shared wrapper settings: buffer count, backend base URL, start and stop state codes, a
 * 44100 Hz default sample rate, and mono channel masks, with WRITE_FILE, CHANNEL_OUT and
 * CHANNEL_IN left non-final so they can be changed at runtime.
 */
package com.lordevia.wrapper;

import android.media.AudioFormat;

/**
 * Reusable const value that can be changed to configure, and flow/initialization
 */
public class SBCommon {
    public static final int DEFAULT_BUFFER_COUNT = 3;
    public static final String BASE_URL = "https://api.audio-beacon.example/";
    public static final int DEFAULT_STATE_START = 1;
    public static final int DEFAULT_STATE_STOP = 2;
    public static final int DEFAULT_SAMPLE_RATE = 44100;
    public static final boolean USE_SWITCH = true;
    public static final int IS_DEV = 0;
    public static boolean WRITE_FILE = false;
    public static int CHANNEL_OUT= AudioFormat.CHANNEL_OUT_MONO;
    public static int CHANNEL_IN= AudioFormat. CHANNEL_IN_MONO;
}
