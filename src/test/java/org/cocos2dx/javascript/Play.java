package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The run: plays the JS layer's part under Robolectric, Android's host here. It starts the manifest's
 * launcher activity, then plays the calls file named by -Dcalls, one JSON array a line: the class's
 * simple name, the static method's name, then its arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    /** Every string that reaches evalString, in order. */
    static final BlockingQueue<String> js = new LinkedBlockingQueue<>();

    /** Starts the launcher activity as Android does, with the JS side listening. */
    static AppActivity start() throws ClassNotFoundException {
        ShadowLog.stream = System.out;
        js.clear();
        Cocos2dxJavascriptJavaBridge.jsSide = value -> {
            System.out.println("js: " + value);
            js.add(value);
        };
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends AppActivity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(AppActivity.class);
        return Robolectric.buildActivity(activity, launch).setup().get();
    }

    /** Calls the public static method of that name and argument count, as callStaticMethod does. */
    static Object call(String className, String methodName, Object... args) throws Exception {
        for (Method method : Class.forName("org.cocos2dx.javascript." + className).getMethods()) {
            if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.length) {
                Class<?>[] types = method.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof Number) {
                        Number number = (Number) args[i];
                        args[i] = types[i] == int.class ? (Object) number.intValue()
                                : types[i] == float.class ? (Object) number.floatValue() : number.doubleValue();
                    }
                }
                try {
                    return method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.length + " arguments");
    }

    /** Lets the answers arrive: waits until nothing has reached evalString for half a second. */
    static void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        int seen = js.size();
        while (System.currentTimeMillis() - quietSince < 500 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (js.size() != seen) {
                seen = js.size();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    @Test
    public void play() throws Exception {
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            JSONArray call = new JSONArray(line);
            Object[] args = new Object[call.length() - 2];
            for (int i = 0; i < args.length; i++) {
                args[i] = call.get(i + 2) == JSONObject.NULL ? null : call.get(i + 2);
            }
            try {
                Object value = call(call.getString(0), call.getString(1), args);
                if (value != null) {
                    System.out.println("=> " + value);
                }
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
            settle();
        }
    }
}
