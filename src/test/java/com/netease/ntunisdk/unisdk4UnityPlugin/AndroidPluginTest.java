/*
 * Drives the plug-in activity under Robolectric and checks what it hands on by reading back the
 * log lines that the SDK, Unity player, permission, crash-report and review classes write. The
 * static SDK instance, UnityPlayer.currentActivity and the log buffer are shared state. Each test
 * therefore clears the buffer with logged before the calls it checks.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkU3d;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AndroidPluginTest {

    private static final String[] MIC = {Manifest.permission.RECORD_AUDIO};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resolves the launcher activity from the manifest by class name, so the tests also depend on
     * the manifest pointing at the plug-in; setup() runs create, start and resume before
     * returning.
     */
    private ActivityController<? extends Activity> launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup();
    }

    /** What the given stand-in logged since the last call, then forgets it. */
    private static List<String> logged(String tag) {
        // ShadowLog.clear empties the buffer for every tag, not just this one, so callers use this
        // to discard launch noise before the calls they check.
        List<String> messages = ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
        ShadowLog.clear();
        return messages;
    }

    @Test
    public void launchTakesTheSdkAndHandsOnStartAndResume() throws Exception {
        Activity activity = launch().get();
        assertTrue(activity instanceof AndroidPlugin);
        assertSame(activity, UnityPlayer.currentActivity);
        // Creation itself is not handed on; only start and resume are logged, in that order.
        assertEquals(Arrays.asList("handleOnStart", "handleOnResume"), logged("SdkU3d"));
    }

    @Test
    public void initReplaysStartAndResumeTheFirstTimeOnly() throws Exception {
        launch();
        logged("SdkU3d");
        AndroidPlugin.init();
        // The first init logs init and then replays start and resume to the SDK; the second logs
        // only init, so the replay happens once.
        assertEquals(Arrays.asList("init", "handleOnStart", "handleOnResume"), logged("SdkU3d"));
        AndroidPlugin.init();
        assertEquals(Collections.singletonList("init"), logged("SdkU3d"));
    }

    @Test
    public void lifeCycleIsHandedToTheSdk() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        AndroidPlugin activity = (AndroidPlugin) controller.get();
        logged("SdkU3d");
        // restart() on the controller triggers onRestart followed by onStart, which is why
        // handleOnStart appears again after handleOnRestart.
        controller.pause().stop().restart().resume();
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        controller.newIntent(new Intent());
        controller.saveInstanceState(new Bundle());
        activity.onWindowFocusChanged(true);
        activity.onConfigurationChanged(new Configuration());
        activity.onBackPressed();
        assertEquals(Arrays.asList("handleOnPause", "handleOnStop", "handleOnRestart", "handleOnStart",
                "handleOnResume", "handleOnActivityResult", "handleOnNewIntent", "handleOnSaveInstanceState",
                "handleOnWindowFocusChanged", "handleOnConfigurationChanged", "handleOnBackPressed"), logged("SdkU3d"));
    }

    @Test
    public void destroyThatIsNotFinishingKeepsTheSdk() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        GamerInterface sdk = SdkU3d.getInst();
        // A destroy without finish() must leave the same SDK instance, whereas SdkU3d.destroyInst
        // would make getInst build a new one.
        controller.pause().stop().destroy();
        assertFalse(controller.get().isFinishing());
        assertSame(sdk, SdkU3d.getInst());
    }

    @Test
    public void messagesGoToTheChosenGameObjectAsJson() {
        // No activity is needed here: before ntSetInitCallbackModule, messages target the
        // GameObject named Main Camera, and the map arrives as JSON text.
        AndroidPlugin.UnitySendMessage("OnSdkMsgCallback", Collections.singletonMap("code", 0));
        assertEquals(Collections.singletonList("Main Camera.OnSdkMsgCallback({\"code\":0})"), logged("Unity"));
        AndroidPlugin.ntSetInitCallbackModule("SdkObject");
        AndroidPlugin.UnitySendMessage("OnSdkMsgCallback", Collections.singletonMap("code", 1));
        assertEquals(Collections.singletonList("SdkObject.OnSdkMsgCallback({\"code\":1})"), logged("Unity"));
    }

    @Test
    public void microphonePermissionIsCheckedAndRequestedWithCode2() throws Exception {
        AndroidPlugin activity = (AndroidPlugin) launch().get();
        // Robolectric reports the permission as denied until grantPermissions is called.
        assertFalse(activity.IsMicrophonePermission());
        shadowOf(app).grantPermissions(MIC);
        assertTrue(activity.IsMicrophonePermission());
        // The request is for RECORD_AUDIO alone under code 2, the code onRequestPermissionsResult
        // later matches.
        activity.RequestMicrophonePermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(Arrays.asList(MIC), Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void microphoneAnswerReachesUnityAsToken() throws Exception {
        AndroidPlugin activity = (AndroidPlugin) launch().get();
        logged("Unity");
        // Five answers yield four messages: a grant gives token 1, an empty result gives 0, a
        // denial with no rationale to show gives 2, a denial once the rationale should be shown
        // gives 0, and an answer under code 3 sends nothing.
        activity.onRequestPermissionsResult(2, MIC, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        activity.onRequestPermissionsResult(2, MIC, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(MIC[0], true);
        activity.onRequestPermissionsResult(2, MIC, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(3, MIC, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("ICustomSdk.MicrophonePermissionOver({\"token\":\"1\"})",
                "ICustomSdk.MicrophonePermissionOver({\"token\":\"0\"})",
                "ICustomSdk.MicrophonePermissionOver({\"token\":\"2\"})",
                "ICustomSdk.MicrophonePermissionOver({\"token\":\"0\"})"), logged("Unity"));
    }

    @Test
    public void crashAfterStartIsReportedWithTheGameAndUserValues() throws Exception {
        Activity activity = launch().get();
        // The kit needs its context before startCrashHunter installs the default
        // uncaught-exception handler, and the values set before the crash are the ones written.
        AndroidPlugin.initCrashHunter();
        AndroidPlugin.setCrashHunterInfo("demo", "appkey-1", "2022.3", "res-7");
        AndroidPlugin.setCrashHunterUserInfo("server-9", "uid-5", "alice");
        AndroidPlugin.startCrashHunter();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker crashed");
        });
        worker.start();
        // The handler runs on the worker thread as it dies, so join returns only after the report
        // is written.
        worker.join();
        // The report is expected in the launched activity's files folder, holding each key=value
        // line plus the stack trace.
        String report = new String(Files.readAllBytes(new File(activity.getFilesDir(), "crash_report.txt").toPath()));
        for (String line : new String[]{"project=demo", "appkey=appkey-1", "engine_version=2022.3", "res_version=res-7",
                "server_name=server-9", "uid=uid-5", "username=alice", "IllegalStateException: worker crashed"}) {
            assertTrue(line, report.contains(line));
        }
    }

    @Test
    public void reviewsAnswerFromTheTextGiven() throws Exception {
        launch();
        // Without ntEnvInit every review fails and echoes the text, so init comes first.
        AndroidPlugin.ntEnvInit("key", "channel", "en");
        AndroidPlugin.ntEnableLog();
        assertEquals("{\"pass\":true,\"text\":\"Alice\"}", AndroidPlugin.ntReviewNickName("Alice"));
        // "gm" matches a blocked word regardless of case and becomes two asterisks, and the
        // changed text makes pass false; Alice matches none and passes unchanged.
        assertEquals("{\"pass\":false,\"text\":\"ask the ** now\"}", AndroidPlugin.ntReviewWords("ask the gm now", "p1", "c1"));
    }
}
