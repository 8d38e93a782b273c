/*
 * Sends short messages as sound through a remote-config-driven helper and relays its playback
 * events to the caller. A client builds the sender with callbacks and calls initSender. If no
 * config is held yet, a new SBRemoteConfig is loaded with this object as listener, and
 * onConfigLoaded finishes setup. Otherwise setup runs at once from the held config. Setup builds
 * an SBSenderHelper, gives SBLogWorker the config's init code and the device id, and then calls
 * onSendReady. Each send method logs a tagged entry, then calls the static SBSenderHelper.instance
 * with config values, a fixed type code and the current band.
 */
package com.lordevia.api.sender;

import android.content.Context;
import android.util.Log;

import com.lordevia.api.SBUtils;
import com.lordevia.wrapper.SBDeviceUuidFactory;
import com.lordevia.wrapper.SBLogWorker;
import com.lordevia.wrapper.SBRemoteConfig;
import com.lordevia.wrapper.SenderItem;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts both as the helper's callback, relaying start and stop to SenderCallback, and as the config
 * listener that completes initialisation.
 */
public class SBAPISender implements SBSenderHelper.SBAPISenderCallBack, SBRemoteConfig.ConfigListener {
    /**
     * Only the three-argument constructor assigns this, so a sender built with two arguments is
     * never published here.
     */
    public static SBAPISender instance;
    /**
     * Static, so it outlives any one sender: once loaded, later initSender calls from any instance
     * take the direct setup branch instead of loading again.
     */
    public static SBRemoteConfig sbRemoteConfig;
    SBSenderHelper sbSenderHelper;
    /**
     * Passed as the last argument of every play call; stays 1 until setBandId changes it, and
     * applies only to sends made after the change.
     */
    private int band = 1;
    SenderCallback senderCallback;
    MessageListCallback messageListCallback;
    Context context;

    public void setBandId(int bandId) {
        band = bandId;
    }


    @Override
    public void onConfigLoaded(SBRemoteConfig remoteConfig) {
        // A null config ends setup here after logging, so onSendReady is not called and no helper
        // is built.
        if (remoteConfig == null) {
            Log.e("Sonicboom Library", "FAILED TO INITIALISE LIBRARY(ERR2): Invalid Api Key. Make sure a valid Api Key is provided in the <application> tag. Sample : <application > <meta-data android:name=\"SonicboomApiKey\" android:value=\"ValidAPIKeyHere\" /> </application>");
            return;
        }

        sbRemoteConfig = remoteConfig;
        // The helper and the log's key and device id are set before onSendReady fires, so a
        // client that sends from inside the callback finds them ready.
        sbSenderHelper = new SBSenderHelper(context, this, sbRemoteConfig);
        sbSenderHelper.Init();
        SBLogWorker.setApiKey(sbRemoteConfig.getInitCode(context));
        SBLogWorker.setDeviceId(new SBDeviceUuidFactory(context).getDeviceUuid().toString());
        senderCallback.onSendReady(true);
    }

    @Override
    public void onConfigChanged(SBRemoteConfig sbRemoteConfig) {
    }


    /**
     * Init Sonicboom sender
     * To send a sound or signal without a message
     *
     * @param senderCallback SenderCallback interface
     */
    public SBAPISender(Context context, SenderCallback senderCallback) {
        // Leaves messageListCallback null, so getDataSender drops any downloaded list.
        this.senderCallback = senderCallback;
        this.context = context;
    }

    /**
     * Init Sonicboom sender
     * To send a sound or signal with a message
     *
     * @param senderCallback      SenderCallback interface
     * @param messageListCallback MessageListCallback interface
     */
    public SBAPISender(Context context, SenderCallback senderCallback, MessageListCallback messageListCallback) {
        this.senderCallback = senderCallback;
        this.messageListCallback = messageListCallback;
        this.context = context;
        instance = this;
    }

    /**
     * The direct branch builds the helper and device id from the argument c, while the loading
     * branch later uses the context stored by the constructor.
     */
    public void initSender(Context c) {
        if (sbRemoteConfig == null) {
            // Registers this sender as the listener, so setup continues in onConfigLoaded rather
            // than here.
            sbRemoteConfig = new SBRemoteConfig(this);
            sbRemoteConfig.init(c);
        } else {
            sbSenderHelper = new SBSenderHelper(c, this, sbRemoteConfig);
            sbSenderHelper.Init();
            SBLogWorker.setApiKey(sbRemoteConfig.getInitCode(c));
            SBLogWorker.setDeviceId(new SBDeviceUuidFactory(c).getDeviceUuid().toString());
            senderCallback.onSendReady(true);
        }
    }

    /**
     * Send a numeric message as a sound
     *
     * @param message integer number to send
     */
    public void sendNumericMessage(int message) {
        SBLogWorker.sendLog(1, "N#" + message);
        // Sends the int with a multiplier of 0, taking send type and partner id from the config.
        SBSenderHelper.instance.Play(sbRemoteConfig.getInitCode(context), sbRemoteConfig.getAppId(), sbRemoteConfig.getSendType(), sbRemoteConfig.getPartnerId(), 0, message, 1, 1, band);
    }

    /**
     * Send a numeric message as a sound
     *
     * @param longmessage integer number to send
     */
    public void sendNumericMessage(long longmessage) {
        SBLogWorker.sendLog(1, "N#" + longmessage);
        // multiplexMessage returns a pair: index 0 is the message part and index 1 the multiplier,
        // both passed to Play.
        int message = SBUtils.multiplexMessage(longmessage)[0];
        int multiplier = SBUtils.multiplexMessage(longmessage)[1];
        SBSenderHelper.instance.Play(sbRemoteConfig.getInitCode(context), sbRemoteConfig.getAppId(), sbRemoteConfig.getSendType(), sbRemoteConfig.getPartnerId(), multiplier, message, 1, 1, band);
    }

    private void sendPromoMessage(int message) {
        SBLogWorker.sendLog(1, "P#" + message);
        // Unlike the public numeric send, the type is fixed at 3 and the partner id at 1 rather
        // than read from the config.
        SBSenderHelper.instance.Play(sbRemoteConfig.getInitCode(context), sbRemoteConfig.getAppId(), 3, 1, 0, message, 1, 1, band);
    }

    private void sendPromoMessage(long longmessage) {
        SBLogWorker.sendLog(1, "P#" + longmessage);
        int message = SBUtils.multiplexMessage(longmessage)[0];
        int multiplier = SBUtils.multiplexMessage(longmessage)[1];
        SBSenderHelper.instance.Play(sbRemoteConfig.getInitCode(context), sbRemoteConfig.getAppId(), 3, 1, multiplier, message, 1, 1, band);
    }

    /**
     * Send a string message as a sound
     *
     * @param text string to send
     */
    public void sendTextMessage(String text) {
        SBLogWorker.sendLog(1, "T#" + text);
        if (validateText(text)) {
            // The text is lowercased before conversion, so "Ab3" and "aB3" both become [97, 98,
            // 51] with length 3; lowercasing A–T never changes the length, so text.length() still
            // matches the array.
            SBSenderHelper.instance.playText(sbRemoteConfig.getInitCode(context), sbRemoteConfig.getAppId(), 15, sbRemoteConfig.getPartnerId(), stringToInts(text.toLowerCase()), text.length(), 1, 1, band);
        } else {
            // Rejected text is only logged; the log entry above has already been sent.
            Log.e("sendTextMessage", "Invalid string, only can send A-Ta-t0-9");
        }
    }

    public void sendMixedMessage(String text, int messageNumber) {
        SBLogWorker.sendLog(1, "M#" + text + "#" + messageNumber);
        // Same check as sendTextMessage, but rejected text is dropped without any log line.
        if (validateText(text)) {
            SBSenderHelper.instance.playMixed(sbRemoteConfig.getInitCode(context), sbRemoteConfig.getAppId(), 9, sbRemoteConfig.getPartnerId(), stringToInts(text.toLowerCase()), text.length(), messageNumber, band);
        }
    }

    private void sendPromoWithExpiration(int messageNumber, int date, int month, int year) {
        SBLogWorker.sendLog(1, "E#" + messageNumber + "#" + date + "#" + month + "#" + year);
        // Type code 20 and partner id 1 are fixed; the day, month and year are forwarded unchanged
        // with no range check.
        SBSenderHelper.instance.playWithExpiration(sbRemoteConfig.getInitCode(context), sbRemoteConfig.getAppId(), 20, 1, 0, messageNumber, date, month, year, band);
    }

    private void sendPromoWithExpiration(long longmessage, int date, int month, int year) {
        SBLogWorker.sendLog(1, "E#" + longmessage + "#" + date + "#" + month + "#" + year);
        int message = SBUtils.multiplexMessage(longmessage)[0];
        int multiplier = SBUtils.multiplexMessage(longmessage)[1];
        SBSenderHelper.instance.playWithExpiration(sbRemoteConfig.getInitCode(context), sbRemoteConfig.getAppId(), 20, 1, multiplier, message, date, month, year, band);

    }


    /**
     * Each element is the char's UTF-16 code, so "a1" gives [97, 49]; a null argument throws
     * NullPointerException at text.length().
     */
    public static int[] stringToInts(String text) {
        int[] ints = new int[text.length()];
        for (int i = 0; i < text.length(); i++) {
            ints[i] = text.charAt(i);
        }
        return ints;
    }

    /**
     * Accepts a non-null string of at most 10 chars drawn from A–T, a–t and 0–9; "hello" passes,
     * "zoo" fails on 'z', and the empty string passes.
     */
    public static boolean validateText(String text) {

        if (text == null)
            return false;

        if (text.length() > 10)
            return false;

        // The negated class matches any disallowed character, so a single find is enough to reject
        // the text.
        Pattern p = Pattern.compile("[^A-Ta-t0-9]");
        Matcher m = p.matcher(text);
        if (m.find()) {
            return false;
        }
        return true;
    }

    @Override
    public void onStartPlay() {
        senderCallback.onSendStart();
    }

    @Override
    public void onStopPlay() {
        senderCallback.onSendFinish();
    }

    @Override
    public void onAuthorised(Boolean isAuthorised, String messageNumber, String otp) {
    }

    @Override
    public void getDataSender(List<SenderItem> listMessage) {
        // Needed because only the three-argument constructor sets this callback.
        if (messageListCallback != null) {
            messageListCallback.onListDownloaded(listMessage);
        }
    }

    /**
     * An id below 1 in either argument blocks the callback; for example (3, 0) logs "pid:3, tid:0"
     * and onSendReady is not called.
     */
    public void onInitSuccess(int packageId, int typeId) {
        boolean success = true;
        if (packageId < 1) success = false;
        if (typeId < 1) success = false;
        if (success) senderCallback.onSendReady(success);
        else
            Log.e("ERR", "Failed to start SB Sender service, pid:" + packageId + ", tid:" + typeId);
    }

    public void sendHarmonic(String soundSequence) {
        SBLogWorker.sendLog(1, "H#" + soundSequence);
        // The sequence is forwarded as given, without the character check used for text sends.
        SBSenderHelper.instance.playHarmonic(sbRemoteConfig.getInitCode(context), sbRemoteConfig.getAppId(), soundSequence, band);
    }


    /**
     * The sender calls onSendReady only with true; failures appear in the log instead.
     */
    public interface SenderCallback {
        /**
         * Call when messager sender service ready to use
         *
         * @param success Return status from init function {@link SBSenderHelper}
         */
        void onSendReady(boolean success);

        /**
         * Call when messager sender start play sound
         */
        void onSendStart();

        /**
         * Call when messager sender stop play sound
         */
        void onSendFinish();

    }

    /**
     * Called only from getDataSender, and only if supplied through the three-argument constructor.
     */
    @Deprecated
    public interface MessageListCallback {
        /**
         * Call when messager sender service ready to use.
         * Here we'll give you the list of messages.
         *
         * @param listMessage list of messages
         */
        void onListDownloaded(List<SenderItem> listMessage);
    }
}
