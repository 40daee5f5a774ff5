package org.cocos2dx.javascript;

import static org.junit.Assert.assertNotNull;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** Starts AppActivity as the run does; the tests then call the static entry points as JS does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppActivity activity;

    @Before
    public void startApp() throws Exception {
        activity = Play.start();
    }

    /** The next string that reaches evalString. */
    protected static String answer() throws InterruptedException {
        String js = Play.js.poll(15, TimeUnit.SECONDS);
        assertNotNull("no answer reached JS", js);
        return js;
    }

    /** The JSON in the single-quoted string literal of a JS call. */
    protected static JSONObject data(String js) throws JSONException {
        String literal = js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\''));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            text.append(c == '\\' ? literal.charAt(++i) : c);
        }
        return new JSONObject(text.toString());
    }
}
