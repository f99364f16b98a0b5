/*
 * Runs the plug-in end to end as a game's scripts would, printing each step's results and matching
 * log lines instead of asserting. All steps share the one launched activity and the static SDK,
 * message target, crash kit and review settings. They keep the order launch, init and messaging,
 * permissions, crash report, reviews, since crash reporting needs the activity's files folder and
 * reviews need ntEnvInit.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part. Launches the manifest's launcher activity, then makes the calls
 * that a game's C# scripts make, printing what each returns and what the stand-ins log.
 * Inputs: -Dmodule= (GameObject), -Dnickname=, -Dwords=.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Prints only lines under the plug-in, SDK, Unity and review tags, then clears the buffer so
     * the next step shows only its own lines.
     */
    private static void print(String what) {
        System.out.println("> " + what);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.matches("AndroidPlugin|SdkU3d|Unity|EnvManager")) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
        ShadowLog.clear();
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AndroidPlugin activity = (AndroidPlugin) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print("launch " + launch.getComponent().getClassName());

        // With no -Dmodule given, messages go to Main Camera.
        AndroidPlugin.ntSetInitCallbackModule(System.getProperty("module", "Main Camera"));
        AndroidPlugin.init();
        print("ntSetInitCallbackModule, init");
        AndroidPlugin.UnitySendMessage("OnSdkMsgCallback", Collections.singletonMap("code", 0));
        print("UnitySendMessage");

        System.out.println("> IsMicrophonePermission: " + activity.IsMicrophonePermission());
        activity.RequestMicrophonePermission();
        System.out.println("> RequestMicrophonePermission, request code "
                + shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric answers no permission request, so the grant is delivered by hand under code
        // 2; the printed Unity line should carry token 1.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        print("permission granted");

        AndroidPlugin.initCrashHunter();
        AndroidPlugin.setCrashHunterInfo("demo", "demo-appkey", "2022.3", "1.0.0");
        AndroidPlugin.setCrashHunterUserInfo("server-1", "10001", "player");
        AndroidPlugin.startCrashHunter();
        print("crash hunter set up and started");
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("crash on a worker thread");
        });
        worker.start();
        // join returns only after the crash handler has written the report on the dying worker
        // thread.
        worker.join();
        System.out.println("> crash report:\n" + new String(Files.readAllBytes(
                new File(activity.getFilesDir(), "crash_report.txt").toPath())));

        AndroidPlugin.ntEnvInit("demo-key", "app_store", "en");
        AndroidPlugin.ntEnableLog();
        System.out.println("> ntReviewNickName: " + AndroidPlugin.ntReviewNickName(System.getProperty("nickname", "Traveller")));
        // With the default text, GM is masked case-insensitively to give hello from the **, with
        // pass false; the default nickname Traveller passes unchanged.
        System.out.println("> ntReviewWords: " + AndroidPlugin.ntReviewWords(
                System.getProperty("words", "hello from the GM"), "10001", "app_store"));
        print("reviews");
    }
}
