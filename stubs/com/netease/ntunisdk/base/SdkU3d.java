// Stand-in for the channel's sign-in and billing SDK: one instance that logs (tag "SdkU3d") init
// and each life-cycle call handed to it, and does nothing else.
package com.netease.ntunisdk.base;

import android.util.Log;

import java.lang.reflect.Proxy;

public class SdkU3d {

    private static GamerInterface inst;

    public static GamerInterface getInst()
            throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, ClassNotFoundException {
        if (inst == null) {
            inst = (GamerInterface) Proxy.newProxyInstance(GamerInterface.class.getClassLoader(),
                    new Class<?>[]{GamerInterface.class}, (proxy, method, args) -> {
                        Log.i("SdkU3d", method.getName());
                        return null;
                    });
        }
        return inst;
    }

    public static void init() {
        Log.i("SdkU3d", "init");
    }

    public static void destroyInst() {
        inst = null;
    }
}
