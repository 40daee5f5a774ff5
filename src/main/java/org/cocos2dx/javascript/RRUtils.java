/*
 * Returns results from Java to the Cocos JavaScript side by building a call such as
 * cc.RRNakama.OnLoadData(5, '{"a":1}') and evaluating it on the activity's GL thread. The
 * overloads differ in whether a requestId and data are passed; data is serialized and escaped so
 * that it fits inside a single-quoted literal. createJSONError builds the {"error":...} objects
 * used for failures.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class RRUtils {
    public static void returnToCocos(final AppActivity activity, final String callback) {
        // null cannot be an int, so this resolves to the JSONObject overload and evaluates
        // callback();.
        returnToCocos(activity, callback, null);
    }

    /**
     * Passes null data, which produces callback(returnValue);.
     */
    public static void returnToCocos(final AppActivity activity, final String callback, @NonNull final int returnValue) {
        returnToCocos(activity, callback, returnValue, null);
    }

    public static void returnToCocos(final AppActivity activity, final String callback, @Nullable final JSONObject data) {
        // Evaluation is posted to the GL thread instead of running on the caller's thread, which
        // here is an executor or OkHttp thread.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append(callback);
                if (data != null) {
                    builder.append("('");
                    builder.append(escapeForJSString(data.toString()));
                    builder.append("');");
                } else
                    builder.append("();");
                Cocos2dxJavascriptJavaBridge.evalString(builder.toString());
            }
        });
    }

    public static void returnToCocos(final AppActivity activity, final String callback, @NonNull final int returnValue, @Nullable final JSONObject data) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append(callback);
                if (data != null) {
                    builder.append("(");
                    builder.append(returnValue);
                    builder.append(", ");
                    builder.append("'");
                    builder.append(escapeForJSString(data.toString()));
                    builder.append("');");
                } else {
                    builder.append("(");
                    builder.append(returnValue);
                    builder.append(");");
                }
                Cocos2dxJavascriptJavaBridge.evalString(builder.toString());
            }
        });
    }

    /**
     * The string is not parsed, only escaped, so it must already be valid JSON for the script to
     * parse it.
     */
    public static void returnStringifiedJSONToCocos(final AppActivity activity, final String callback, @NonNull final int returnValue, @NonNull final String stringifiedJSON) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append(callback)
                        .append("(")
                        .append(returnValue)
                        .append(", '")
                        .append(escapeForJSString(stringifiedJSON)).append("');");
                Cocos2dxJavascriptJavaBridge.evalString(builder.toString());
            }
        });
    }

    public static JSONObject createJSONError(String data) {
        JSONObject json = new JSONObject();

        try {
            // Double quotes become backticks, so a message such as bad "x" is returned as bad `x`.
            json.put("error", data.replace("\"", "`"));
        } catch (JSONException e) {
            Log.e("RecipeRescue", "[ERROR] Failed to create JSON Error:" + e.getMessage());
        }

        return json;
    }

    // Escapes text so it can be placed inside a single-quoted JavaScript string literal.
    private static String escapeForJSString(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes must be escaped first; otherwise the backslashes added for quotes and
        // newlines would be doubled. U+2028 and U+2029 end lines in JavaScript source, so they are
        // escaped too.
        return text.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }
}
