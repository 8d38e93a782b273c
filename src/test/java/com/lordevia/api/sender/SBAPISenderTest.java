/*
 * Runs SBAPISender end to end under Robolectric against a local SBBackend started once per class.
 * The backend's address goes into the property that NetworkHelper reads. Callbacks land in
 * blocking queues and AudioTrack bytes are captured, so the tests poll with timeouts. playedFrame
 * turns the captured tones back into ints by counting zero crossings.
 */
package com.lordevia.api.sender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import androidx.work.WorkManager;

import com.lordevia.backend.SBBackend;
import com.lordevia.wrapper.SBCommon;
import com.lordevia.wrapper.SBDeviceUuidFactory;
import com.lordevia.wrapper.SBLogWorker;
import com.lordevia.wrapper.SenderItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SBAPISenderTest {
    private static SBBackend backend;
    private final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();
    private final BlockingQueue<List<SenderItem>> messageLists = new LinkedBlockingQueue<>();
    /**
     * Collects the PCM of every AudioTrack write; playedFrame empties it after each send.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private Context context;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = SBBackend.start(0, Path.of("stubs/apps.txt"));
        // This is set before any NetworkHelper is built; the trailing "/" is one that Retrofit
        // needs.
        System.setProperty("sonicboom.base_url", "http://127.0.0.1:" + backend.port() + "/");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        WorkManager.initialize(context);
        // Cleared so that no test starts with a config loaded by an earlier test.
        SBAPISender.sbRemoteConfig = null;
        SBCommon.WRITE_FILE = false;
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> played.write(bytes, 0, bytes.length));
    }

    private SBAPISender sender(String apiKey) {
        Bundle metaData = new Bundle();
        metaData.putString("SonicboomApiKey", apiKey);
        // getInitCode reads its meta-data from this package info; a null key stores null, which
        // reads the same as a missing key.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
        return new SBAPISender(context, new SBAPISender.SenderCallback() {
            public void onSendReady(boolean success) {
                callbacks.add("ready " + success);
            }

            public void onSendStart() {
                callbacks.add("start");
            }

            public void onSendFinish() {
                callbacks.add("finish");
            }
        }, messageLists::add);
    }

    private SBAPISender readySender() throws InterruptedException {
        SBAPISender sender = sender("demo-key");
        sender.initSender(context);
        // poll returns null after 10 s, so a missing callback fails here instead of hanging.
        assertEquals("ready true", callbacks.poll(10, TimeUnit.SECONDS));
        return sender;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for one send and reads its tones back as ints of 8 hex digits. */
    private int[] playedFrame(int band) throws InterruptedException {
        assertEquals("start", callbacks.poll(10, TimeUnit.SECONDS));
        assertEquals("finish", callbacks.poll(10, TimeUnit.SECONDS));
        byte[] pcm = played.toByteArray();
        played.reset();
        int size = SBSenderHelper.TONE_SAMPLES, tones = pcm.length / 2 / size;
        // Rounds up so that a partial group still gets an int: 8 + 3 harmonic tones make 2 ints.
        int[] frame = new int[(tones + 7) / 8];
        for (int t = 0; t < tones; t++) {
            int crossings = 0;
            for (int n = t * size + 1; n < (t + 1) * size; n++) {
                // play stores samples low byte first, so pcm[2n + 1] is sample n's high byte and
                // carries its sign. Starting at t * size + 1 keeps every pair inside one tone.
                if ((pcm[2 * n + 1] < 0) != (pcm[2 * n - 1] < 0)) crossings++;
            }
            // A sine crosses zero twice per cycle, and a tone lasts size / rate = 1/20 s, so hz =
            // 10 × crossings; for example, 1550 crossings give 15500 Hz.
            double hz = crossings / 2.0 * SBCommon.DEFAULT_SAMPLE_RATE / size;
            // (15500 − 14000) / 100 = 15, which is digit f in band 1. The shift and OR rebuild 8
            // digits per int, and a partial last group keeps only its own digits, as 0f3 becomes
            // 0x0f3.
            frame[t / 8] = frame[t / 8] << 4 | (int) Math.round((hz - 14000 - 2000 * (band - 1)) / 100);
        }
        return frame;
    }

    @Test
    public void initSenderWithKnownKeyIsReadyAndReadyAgainAtOnce() throws Exception {
        readySender().initSender(context);
        // A second init on a sender that is already ready answers at once, so no timeout is
        // needed.
        assertEquals("ready true", callbacks.poll());
    }

    @Test
    public void initSenderWithUnknownOrMissingKeyLogsErr2() throws Exception {
        for (String key : new String[]{"no-such-key", null}) {
            SBAPISender.sbRemoteConfig = null;
            ShadowLog.clear();
            sender(key).initSender(context);
            await(() -> !ShadowLog.getLogsForTag("Sonicboom Library").isEmpty());
            assertTrue(ShadowLog.getLogsForTag("Sonicboom Library").get(0).msg.contains("ERR2"));
            // A refused or missing key logs ERR2 and sends no onSendReady at all, not even false.
            assertNull(callbacks.poll(300, TimeUnit.MILLISECONDS));
        }
    }

    @Test
    public void messageListIsDownloaded() throws Exception {
        readySender();
        List<SenderItem> messages = messageLists.poll(10, TimeUnit.SECONDS);
        // Index 1 is the second item of the list the backend serves for demo-key.
        assertEquals(2, messages.get(1).getMessage_number());
        assertEquals("Happy hour", messages.get(1).getMessage());
    }

    @Test
    public void sendLogReachesTheBackendWithKeyAndDeviceId() throws Exception {
        readySender();
        String device = new SBDeviceUuidFactory(context).getDeviceUuid().toString();
        SBLogWorker.sendLog(1, "sent");
        SBLogWorker.sendLog(2, "heard");
        String tail = "\"api_key\":\"demo-key\",\"message\":\"%s\",\"device_id\":\"" + device + "\"}";
        await(() -> backend.events.contains("log/send {" + String.format(tail, "sent")));
        await(() -> backend.events.contains("log/receive {" + String.format(tail, "heard")));
        // Later logs carry a key the backend refuses with 401, so the worker logs each one as
        // failed.
        SBLogWorker.setApiKey("no-such-key");
        SBLogWorker.sendLog(1, "refused");
        SBLogWorker.sendLog(2, "refused");
        await(() -> ShadowLog.getLogsForTag("Log Worker").stream().filter(l -> l.msg.endsWith("failed")).count() == 2);
    }

    @Test
    public void eachSendPlaysItsFrame() throws Exception {
        SBAPISender sender = readySender();
        sender.sendNumericMessage(123456);
        // 123456 fits in an int, so multiplier 0 comes before it.
        assertArrayEquals(new int[]{2, 7, 3, 0, 123456, 1, 1}, playedFrame(1));
        // 3 · 2^31 + 5 splits into multiplier 3 and message 5.
        sender.sendNumericMessage(3L * (1L << 31) + 5);
        assertArrayEquals(new int[]{2, 7, 3, 3, 5, 1, 1}, playedFrame(1));
        sender.sendTextMessage("xyz");
        // An invalid text is logged and not played, so the next playedFrame reads the next send.
        assertFalse(ShadowLog.getLogsForTag("sendTextMessage").isEmpty());
        sender.sendTextMessage("Ab1");
        // The text is played lower-cased, with its length 3 in the fourth slot.
        assertArrayEquals(new int[]{15, 7, 3, 3, 'a', 'b', '1', 1, 1}, playedFrame(1));
        sender.sendMixedMessage("t9", 42);
        assertArrayEquals(new int[]{9, 7, 3, 2, 't', '9', 42}, playedFrame(1));
        sender.sendHarmonic("0f3");
        // A harmonic frames the app id, then the raw digits 0f3.
        assertArrayEquals(new int[]{7, 0x0f3}, playedFrame(1));
        String log = "log/send {\"api_key\":\"demo-key\",\"message\":\"H#0f3\",\"device_id\":\""
                + new SBDeviceUuidFactory(context).getDeviceUuid() + "\"}";
        await(() -> backend.events.contains(log));
    }

    @Test
    public void setBandIdMovesTheTones() throws Exception {
        SBAPISender sender = readySender();
        // Band 2 raises every tone by 2000 Hz, and playedFrame(2) takes that back off.
        sender.setBandId(2);
        sender.sendNumericMessage(9);
        assertArrayEquals(new int[]{2, 7, 3, 0, 9, 1, 1}, playedFrame(2));
    }

    @Test
    public void writeFileKeepsThePlayedBytes() throws Exception {
        SBAPISender sender = readySender();
        // Set after init, and still applied, because play reads the flag at play time.
        SBCommon.WRITE_FILE = true;
        sender.sendNumericMessage(1);
        assertEquals("start", callbacks.poll(10, TimeUnit.SECONDS));
        assertEquals("finish", callbacks.poll(10, TimeUnit.SECONDS));
        assertArrayEquals(played.toByteArray(), Files.readAllBytes(context.getFilesDir().toPath().resolve("sb_send.pcm")));
    }

    @Test
    public void validateTextAndStringToInts() {
        assertFalse(SBAPISender.validateText(null));
        assertFalse(SBAPISender.validateText("abcdefghijk"));
        // Per these asserts, null, more than 10 characters and this string fail, while empty text
        // and upper case pass.
        assertFalse(SBAPISender.validateText("abu"));
        assertTrue(SBAPISender.validateText(""));
        assertTrue(SBAPISender.validateText("ABCDEFGHIt"));
        assertArrayEquals(new int[]{97, 49}, SBAPISender.stringToInts("a1"));
    }

    @Test
    public void onInitSuccessNeedsBothIds() {
        SBAPISender sender = sender("demo-key");
        sender.onInitSuccess(0, 1);
        sender.onInitSuccess(1, 0);
        // A zero app id or a zero partner id each logs one ERR and adds no ready callback; only
        // both nonzero gives ready true at once.
        assertEquals(2, ShadowLog.getLogsForTag("ERR").size());
        sender.onInitSuccess(1, 1);
        assertEquals("ready true", callbacks.poll());
    }
}
