// Small working replacement for the crash-report kit, whose server can't be had: after
// startHuntingCrash() an uncaught crash is written, with every param set so far, to
// crash_report.txt in the app's files folder, then handed on to the handler that was there before.
package com.netease.androidcrashhandler;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class NTCrashHunterKit {

    private static final NTCrashHunterKit KIT = new NTCrashHunterKit();

    private final Map<String, String> params = new LinkedHashMap<>();
    private Context context;

    public static NTCrashHunterKit sharedKit() {
        return KIT;
    }

    public void init(Context context) {
        this.context = context;
    }

    public synchronized void setParam(String key, String value) {
        params.put(key, value);
    }

    public void startHuntingCrash() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> {
            report(crash);
            if (previous != null) {
                previous.uncaughtException(thread, crash);
            }
        });
    }

    private synchronized void report(Throwable crash) {
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash_report.txt")))) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                out.println(param.getKey() + "=" + param.getValue());
            }
            crash.printStackTrace(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
