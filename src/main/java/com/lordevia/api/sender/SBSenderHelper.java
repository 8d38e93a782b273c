/*
 * Fetches the app's message list and plays each send as sound. Every public play method lines its
 * ints up in a fixed order and hands them to the private play. That method writes them as hex,
 * synthesises 16-bit PCM and plays it on the shared player thread, between onStartPlay and
 * onStopPlay.
 */
package com.lordevia.api.sender;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.lordevia.wrapper.NetworkHelper;
import com.lordevia.wrapper.SBCommon;
import com.lordevia.wrapper.SBRemoteConfig;
import com.lordevia.wrapper.SenderItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns each message into its frame of ints and plays it: every int as its 8 hex digits, most
 * significant first, every digit as one sine tone of TONE_SAMPLES samples at
 * 14000 + 2000 * (band - 1) + 100 * digit Hz. Sends play one after another on one thread.
 */
public class SBSenderHelper {
    /**
     * Init sets this, so it holds the helper initialised last, or null before any Init.
     */
    public static SBSenderHelper instance;
    /**
     * A twentieth of the sample rate, so each tone lasts 50 ms; the test decodes with this same
     * value.
     */
    static final int TONE_SAMPLES = SBCommon.DEFAULT_SAMPLE_RATE / 20;
    /**
     * Static and single-threaded, so sends from every helper queue up and play one at a time, in
     * call order.
     */
    private static final ExecutorService player = Executors.newSingleThreadExecutor();
    private final Context context;
    private final SBAPISenderCallBack callBack;
    private final SBRemoteConfig remoteConfig;

    public SBSenderHelper(Context context, SBAPISenderCallBack callBack, SBRemoteConfig remoteConfig) {
        this.context = context;
        this.callBack = callBack;
        this.remoteConfig = remoteConfig;
    }

    /**
     * Makes this the helper that sends, and downloads the app's message list for getDataSender.
     */
    public void Init() {
        instance = this;
        new NetworkHelper().api.messages(remoteConfig.getInitCode(context)).enqueue(new Callback<List<SenderItem>>() {
            @Override
            public void onResponse(Call<List<SenderItem>> call, Response<List<SenderItem>> response) {
                // A refused key gives an unsuccessful response, which reaches neither the callback
                // nor the log.
                if (response.isSuccessful()) {
                    callBack.getDataSender(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<SenderItem>> call, Throwable t) {
                Log.e("SBSenderHelper", "message list download failed", t);
            }
        });
    }

    public void Play(String initCode, int appId, int type, int partnerId, int multiplier, int message, int first, int second, int band) {
        // No extra digits: seven ints make 7 × 8 = 56 tones, or 2.8 s.
        play(band, "", type, appId, partnerId, multiplier, message, first, second);
    }

    public void playText(String initCode, int appId, int type, int partnerId, int[] text, int length, int first, int second, int band) {
        // The frame is type, appId, partnerId, length, every text int, first, second; length goes
        // in as given.
        play(band, "", textFrame(type, appId, partnerId, length, text, first, second));
    }

    public void playMixed(String initCode, int appId, int type, int partnerId, int[] text, int length, int messageNumber, int band) {
        play(band, "", textFrame(type, appId, partnerId, length, text, messageNumber));
    }

    public void playWithExpiration(String initCode, int appId, int type, int partnerId, int multiplier, int message, int date, int month, int year, int band) {
        play(band, "", type, appId, partnerId, multiplier, message, date, month, year);
    }

    public void playHarmonic(String initCode, int appId, String soundSequence, int band) {
        // Only appId is framed; the sequence follows raw, so "0f3" adds three tones after its
        // eight.
        play(band, soundSequence, appId);
    }

    private static int[] textFrame(int type, int appId, int partnerId, int length, int[] text, int... tail) {
        return Stream.of(new int[]{type, appId, partnerId, length}, text, tail).flatMapToInt(IntStream::of).toArray();
    }

    /** Plays the frame's ints as hex digits, then the given hex digits. */
    private void play(int band, String digits, int... frame) {
        StringBuilder hex = new StringBuilder();
        for (int value : frame) {
            // %08x always gives 8 digits and writes negatives in two's complement (-1 as
            // ffffffff), so every int is exactly 8 tones.
            hex.append(String.format("%08x", value));
        }
        String tones = hex.append(digits).toString();
        player.execute(() -> {
            callBack.onStartPlay();
            byte[] pcm = new byte[tones.length() * TONE_SAMPLES * 2];
            for (int i = 0; i < tones.length(); i++) {
                // Band 1 puts digit 0 at 14000 Hz and f at 15500 Hz; band 2 starts at 16000 Hz, so
                // bands don't overlap. A non-hex character gives digit -1, 100 Hz below 0.
                double hz = 14000 + 2000 * (band - 1) + 100 * Character.digit(tones.charAt(i), 16);
                for (int n = 0; n < TONE_SAMPLES; n++) {
                    // The amplitude is 80 % of full scale, and the phase restarts at 0 for each
                    // tone.
                    short sample = (short) (Short.MAX_VALUE * 0.8 * Math.sin(2 * Math.PI * hz * n / SBCommon.DEFAULT_SAMPLE_RATE));
                    int at = (i * TONE_SAMPLES + n) * 2;
                    // Low byte first, the little-endian order that ENCODING_PCM_16BIT bytes take.
                    pcm[at] = (byte) sample;
                    pcm[at + 1] = (byte) (sample >> 8);
                }
            }
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SBCommon.DEFAULT_SAMPLE_RATE, SBCommon.CHANNEL_OUT,
                    AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STREAM);
            // The track is started before the blocking write, so the write streams into a running
            // track.
            track.play();
            track.write(pcm, 0, pcm.length);
            track.stop();
            track.release();
            // The flag is read at play time on the player thread, not when the send was queued.
            if (SBCommon.WRITE_FILE) {
                try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "sb_send.pcm"))) {
                    out.write(pcm);
                } catch (IOException e) {
                    Log.e("SBSenderHelper", "could not write sb_send.pcm", e);
                }
            }
            // This comes after the file write, so whoever onStopPlay wakes finds the file
            // complete.
            callBack.onStopPlay();
        });
    }

    public interface SBAPISenderCallBack {
        void onStartPlay();

        void onStopPlay();

        void onAuthorised(Boolean isAuthorised, String messageNumber, String otp);

        void getDataSender(List<SenderItem> listMessage);
    }
}
