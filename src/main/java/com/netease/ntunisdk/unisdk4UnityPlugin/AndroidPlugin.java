/*
 * Serves as the Unity player activity that bridges Unity game code to the platform SDK, a crash
 * reporter and a text review service. onCreate fetches the SDK instance into sdkU3d, and each
 * Android lifecycle and result callback is then forwarded to it after the superclass runs, skipped
 * while that instance is null. Static methods, reached through UnityPlayer.currentActivity rather
 * than through an instance, let Unity start the SDK on the UI thread, configure crash reporting
 * and review text. Messages back to Unity travel as JSON strings via UnityPlayer.UnitySendMessage,
 * to the GameObject named in callbackModule or, for the microphone permission result, to a fixed
 * one.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.environment.EnvManager;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkU3d;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用来交互Android的主要Activity代码
 */

public class AndroidPlugin extends UnityPlayerActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "AndroidPlugin";

    /**
     * Set once in onCreate and null when getInst threw, which every lifecycle forwarder below
     * checks before calling into it.
     */
    private GamerInterface sdkU3d;

    private static final String CALLBACKTYPE_OnExtendFunCall = "OnExtendFuncCall";
    private static final String __code = "code";
    private static final String __data = "data";
    private static final String __callBackType = "callbackType";
    private static final String __callBackFun = "OnSdkMsgCallback";

    // 防止程序重新初始化覆盖
    private static boolean isFirstInit = true;

    // 接收unity 消息的模块名称
    private static String callbackModule = "Main Camera";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Log.i(TAG, "init SdkU3d");
            // getInst can throw reflection exceptions; each one is only printed, leaving sdkU3d
            // null so every forwarding callback becomes a no-op for the life of this activity.
            sdkU3d = SdkU3d.getInst(); // SDK外部接口实例化
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        Log.i(TAG, "before init channel SDK");

    }

    /**
     * 在UI线程上初始化SDK，首次初始化时补发 onStart / onResume
     */
    public static void init() {
        // Posting to the UI thread lets Unity call init from its own thread; the work runs later,
        // so init returns before SdkU3d.init has actually run.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkU3d.init();
                // 防止程序重新初始化覆盖
                if (isFirstInit) {
                    // Android has already delivered onStart and onResume before Unity can call
                    // init, so the first init replays them to the SDK. isFirstInit is static and
                    // cleared only after both calls succeed, so an init after an exception retries
                    // the replay while later calls after success skip it.
                    try {
                        SdkU3d.getInst().handleOnStart();
                        SdkU3d.getInst().handleOnResume();
                        isFirstInit = false;
                    } catch (IllegalArgumentException e1) {
                        e1.printStackTrace();
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                    } catch (NoSuchFieldException e1) {
                        e1.printStackTrace();
                    } catch (ClassNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * ************************************* 生命周期触发函数，务必接入之后再使用 *****************************
     */
    @Override
    protected void onPause() {
        // Every forwarding method has this shape: the superclass runs first, the SDK hook runs
        // only when sdkU3d was obtained, and only IllegalArgumentException is caught, so any other
        // runtime exception from the hook propagates out of the activity callback.
        super.onPause();
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnPause();
            }
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnResume();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnStart();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnRestart();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnStop();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // isFinishing separates a real exit from a destroy where the activity will be recreated;
        // only the real exit tears down the SDK instance and ends the process, which also discards
        // static state such as isFirstInit and callbackModule.
        if (isFinishing()) {
            Log.i(TAG, "application onDestroy");
            SdkU3d.destroyInst();
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnActivityResult(requestCode, resultCode, data);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnNewIntent(data);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnSaveInstanceState(outState);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnWindowFocusChanged(hasFocus);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnConfigurationChanged(newConfig);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnBackPressed();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * ************************************* CrashHunter接口 *****************************
     */

    /**
     * 初始化crash hunter
     */
    public static void initCrashHunter() {
        // Uses whatever activity Unity currently holds as the context; setCrashHunterInfo,
        // setCrashHunterUserInfo and startCrashHunter all act on this same sharedKit instance.
        NTCrashHunterKit.sharedKit().init(UnityPlayer.currentActivity);
        Log.i(TAG, "_____initCrashHunter");
    }

    /**
     * 设置游戏信息
     *
     * @param project   产品名
     * @param appkey    产品id
     * @param ulVersion 引擎版本号
     * @param resVersion 资源更新版本号
     */
    public static void setCrashHunterInfo(String project, String appkey, String ulVersion, String resVersion) {
        // Values are stored under the reporter's own key names, so ulVersion becomes
        // engine_version and resVersion becomes res_version.
        NTCrashHunterKit.sharedKit().setParam("project", project);
        NTCrashHunterKit.sharedKit().setParam("appkey", appkey);
        NTCrashHunterKit.sharedKit().setParam("engine_version", ulVersion);
        NTCrashHunterKit.sharedKit().setParam("res_version", resVersion);
        Log.i(TAG, "____setCrashHunterInfo");
    }

    /**
     * 设置用户信息,每次用户切换之后一定要调用
     *
     * @param serverId 服务器id
     * @param uid 游戏角色的id
     * @param username 游戏角色名称
     */
    public static void setCrashHunterUserInfo(String serverId, String uid, String username) {
        // The value passed as serverId is stored under the server_name key.
        NTCrashHunterKit.sharedKit().setParam("server_name", serverId);
        NTCrashHunterKit.sharedKit().setParam("uid", uid);
        NTCrashHunterKit.sharedKit().setParam("username", username);
    }


    /**
     * 启动crash hunter
     */
    public static void startCrashHunter() {
        NTCrashHunterKit.sharedKit().startHuntingCrash();
        Log.i(TAG, "_____startCrashHunter");
    }

    /**
     * ************************************* Environment   *****************************
     */
    /**
     * 初始化 Environment
     */
    public static void ntEnvInit(String key, String channel, String language) {
        // key, channel and language are passed through unchanged, with the current Unity activity
        // as context.
        EnvManager.initSDK(UnityPlayer.currentActivity, key, channel, language);
    }

    /**
     * 打开 EvnManager log 输出
     */
    public static void ntEnableLog() {
        EnvManager.enableLog(true);
    }

    /**
     * 审核接口 nickname 昵称审核
     */
    public static String ntReviewNickName(String nickNameOldStr) {
        // Returns the review result string as is, with no parsing here, so Unity receives exactly
        // what EnvManager produces.
        return EnvManager.reviewNicknameV2(nickNameOldStr);
    }

    /**
     * 审核接口 words 消息审核
     */
    public static String ntReviewWords(String wordsOldStr, String playerid, String playerChannelId) {

        return EnvManager.reviewWordsV2(wordsOldStr, playerid, playerChannelId);
    }

    /**
     * ************************************* Environment   *****************************
     */

    /**
     * ************************************* call unity pubilc   *****************************
     */
    /**
     * 重要接口，用来指定模块接收android传递的消息部分
     *
     * @param moduleName
     *            只能接收 Unity中的 GameObject Name 指向的对象，比如对象名为Main
     *            Camera,则moduleName字符串只能为"Main Camera" ，不支持代码中 obj.name 的用法
     */
    public static void ntSetInitCallbackModule(String moduleName) {
        Log.i(TAG, "ntSetInitCallbackModule=" + moduleName);
        // Only affects messages sent after this call; the default target is Main Camera, and the
        // microphone permission result ignores this setting.
        callbackModule = moduleName;
    }

    /**
     * 给Unity 传递消息的方法
     *
     * @param functionName
     *            method name
     * @param message
     *            data
     */
    public static void UnitySendMessage(String functionName,
                                        Map<String, Object> message) {
        // The map becomes a JSON object, so functionName OnSdkMsgCallback with a map holding code
        // 0 delivers the string {"code":0} to that method on the callbackModule GameObject.
        JSONObject jsonData = new JSONObject(message);

        Log.i(TAG, "UnitySendMessage=" + functionName + "," + jsonData.toString());
        UnityPlayer.UnitySendMessage(callbackModule, functionName,
                jsonData.toString());
    }
    /**
     * ************************************* call unity over  *****************************
     */

    /**
     * ************************************* 动态申请麦克风权限代码  *****************************
     */
    // 调用麦克风权限
    public boolean IsMicrophonePermission() {
        int micAvailable;
        // Both branches check the same RECORD_AUDIO permission; the method returns true only when
        // the result equals PERMISSION_GRANTED and false for any denied state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            micAvailable = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        } else {
            micAvailable = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        }
        if (micAvailable == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    //申请麦克风权限
    public void RequestMicrophonePermission() {
        // Request code 2 must match the check in onRequestPermissionsResult, otherwise the answer
        // never reaches Unity; the outcome arrives asynchronously there, not as a return value of
        // this method.
        ActivityCompat.requestPermissions(
            this,
            new String[]{
                Manifest.permission.RECORD_AUDIO},
            2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults) {
        // 请求麦克风权限
        if (requestCode == 2) {
            Map<String, Object> msg = new HashMap<>();
            // The token sent to Unity is "1" when the permission is granted, "2" when it is denied
            // and the system will not ask again, and "0" when it is denied but can be requested
            // again, or when the request was cancelled and the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                msg.put("token", "1");
            } else {
                // 勾选了不再询问
                if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    msg.put("token", "2");
                } else {
                    // 拒绝，但仍可再次申请
                    msg.put("token", "0");
                }
            }
            // The result goes to the fixed ICustomSdk object's MicrophonePermissionOver method as
            // JSON such as {"token":"2"}, independent of callbackModule; results for any other
            // request code send nothing.
            UnityPlayer.UnitySendMessage("ICustomSdk", "MicrophonePermissionOver",
                new JSONObject(msg).toString());
        }
    }
}
