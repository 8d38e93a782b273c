/*
 * Demo of the whole sender flow that prints every callback to stdout. It sets the manifest key,
 * initialises WorkManager and creates the sender, then waits for ready and makes five sends, each
 * counted through onSendFinish.
 */
package com.lordevia.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import androidx.work.WorkManager;

import com.lordevia.api.sender.SBAPISender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The app's part, under Robolectric: README.md gives the command that runs it. */
@RunWith(RobolectricTestRunner.class)
public class SBSenderExample {
    @Test
    public void run() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("SonicboomApiKey", "demo-key"); // a key of stubs/apps.txt
        // getInitCode reads its meta-data from this shadow package info.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
        WorkManager.initialize(context);
        // One count per send below, since each send finishes once.
        CountDownLatch ready = new CountDownLatch(1), finished = new CountDownLatch(5);
        SBAPISender sender = new SBAPISender(context, new SBAPISender.SenderCallback() {
            public void onSendReady(boolean success) {
                System.out.println("onSendReady(" + success + ")");
                ready.countDown();
            }

            public void onSendStart() {
                System.out.println("onSendStart");
            }

            public void onSendFinish() {
                System.out.println("onSendFinish");
                finished.countDown();
            }
        }, messages -> messages.forEach(item -> System.out.println("message " + item.getMessage_number() + ": " + item.getMessage())));
        sender.initSender(context);
        // Sends go out only after onSendReady, or after 10 s.
        ready.await(10, TimeUnit.SECONDS);
        sender.sendNumericMessage(123456);
        // This is over the int range and splits as 2 · 2^31 + 705032704.
        sender.sendNumericMessage(5_000_000_000L);
        // Six characters, within the 10 that the test accepts.
        sender.sendTextMessage("Hello1");
        sender.sendMixedMessage("sale", 2);
        // Played as raw hex digits after the app id.
        sender.sendHarmonic("0f3a");
        finished.await(30, TimeUnit.SECONDS);
        Thread.sleep(1000); // lets the send logs reach the backend
    }
}
