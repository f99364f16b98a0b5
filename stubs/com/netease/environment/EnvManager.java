// Small working replacement for the text-review SDK, whose server can't be had: a review checks
// the text, ignoring case, against the blocked words below and answers {"pass": ..., "text": ...},
// each blocked word masked by as many '*'. Before initSDK every review fails with the text as given.
package com.netease.environment;

import android.content.Context;
import android.util.Log;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvManager {

    private static final Pattern BLOCKED = Pattern.compile("gm|admin|system|official|cheat", Pattern.CASE_INSENSITIVE);

    private static String key;
    private static String channel;
    private static String language;
    private static boolean log;

    public static void initSDK(Context context, String key, String channel, String language) {
        EnvManager.key = key;
        EnvManager.channel = channel;
        EnvManager.language = language;
    }

    public static void enableLog(boolean enable) {
        log = enable;
    }

    public static String reviewNicknameV2(String nickname) {
        return review("nickname", nickname);
    }

    public static String reviewWordsV2(String words, String playerId, String channelId) {
        return review("words of " + playerId + "@" + channelId, words);
    }

    private static String review(String what, String text) {
        String masked = key == null ? text : BLOCKED.matcher(text).replaceAll(m -> "*".repeat(m.group().length()));
        JSONObject answer = new JSONObject();
        try {
            answer.put("pass", key != null && masked.equals(text)).put("text", masked);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (log) {
            Log.i("EnvManager", "review " + what + " (" + channel + ", " + language + "): " + text + " -> " + answer);
        }
        return answer.toString();
    }
}
