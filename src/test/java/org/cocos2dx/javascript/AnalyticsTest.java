/*
 * Checks the analytics and crash-reporting entry points by what they leave behind. GameAnalytics
 * events are judged by the last line logged under the GameAnalytics tag. Bugsnag reports are
 * judged by the JSON files the SDK writes to the cache folder when it cannot deliver them. The
 * second test also starts a local NakamaServer, so that a failing RRNakama call adds a third
 * report carrying the RPC's payload.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nakama.NakamaServer;

public class AnalyticsTest extends AppTest {
    /**
     * Takes the newest entry for the tag and fails when the tag has no entries yet, so each use
     * must follow a call that logs.
     */
    private static String lastGameAnalyticsLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GameAnalytics");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void gameAnalyticsChecksEachEventAgainstTheConfiguration() {
        // Before gameAnalyticsInit, events are refused, not sent.
        RecipeRescue.GAAddDesignEvent("level:start", 1);
        assertTrue(lastGameAnalyticsLog().startsWith("refused design event (not initialized)"));

        // From here on, each logged event carries the build given to init, 1.2.3.
        RecipeRescue.gameAnalyticsInit("game-key", "secret-key", "1.2.3");
        RecipeRescue.GAAddDesignEvent("level:start", 1);
        assertEquals("event design: event_id=level:start value=1.0 build=1.2.3", lastGameAnalyticsLog());
        // Flow 2 is logged as Sink, and the int amount is logged as a float, 25.0.
        RecipeRescue.GAAddResourceEvent(2, "coins", 25, "boosters", "hammer");
        assertEquals("event resource: flow=Sink currency=coins amount=25.0 item_type=boosters item_id=hammer build=1.2.3",
                lastGameAnalyticsLog());
        // Flow 1 with gems, and next flow 3 with coins, are both refused as invalid; the logged
        // reason does not say which field failed.
        RecipeRescue.GAAddResourceEvent(1, "gems", 25, "boosters", "hammer");
        assertTrue(lastGameAnalyticsLog().startsWith("refused resource event (invalid)"));
        RecipeRescue.GAAddResourceEvent(3, "coins", 25, "boosters", "hammer");
        assertTrue(lastGameAnalyticsLog().startsWith("refused resource event (invalid)"));
        // Business amounts log as whole numbers, 99, while design and resource values log as
        // floats such as 1.0.
        RecipeRescue.GAAddBusinessEvent("USD", 99, "purchase", "coin_pack", "shop");
        assertEquals("event business: currency=USD amount=99 item_type=purchase item_id=coin_pack cart_type=shop build=1.2.3",
                lastGameAnalyticsLog());
    }

    /** Bugsnag's server can't be reached here, so the SDK keeps each report on disk. */
    private static List<JSONObject> keptReports(int count) throws Exception {
        // Reports are looked for under bugsnag-errors in the app's cache dir.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bugsnag-errors");
        // Polls up to 100 times, 100 ms apart (about ten seconds), since the files may appear only
        // after the notify calls have returned.
        for (int i = 0; i < 100; i++) {
            File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
            // listFiles gives null while the folder does not exist. Once at least count files are
            // there, all of them are parsed, so more than count may be returned.
            if (files != null && files.length >= count) {
                List<JSONObject> reports = new ArrayList<>();
                for (File file : files) {
                    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    reports.add(new JSONObject(text));
                }
                return reports;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Bugsnag kept fewer than " + count + " reports");
    }

    /** One test, as Bugsnag keeps the context that it was first started with. */
    @Test
    public void bugsnagReportsCarryTheirDetailsAndFailedNakamaRpcsReportToo() throws Exception {
        // Init and the user come first, since every report checked below must carry user id u1 and
        // app version 1.2.3.
        RecipeRescue.bugsnagInit("development", "1.2.3");
        RecipeRescue.bugsnagSetUser("u1", "ada@example.com", "Ada");
        // Arguments are message, metadata JSON, severity and context; the context is what tells
        // the reports apart below.
        RecipeRescue.bugsnagNotify("something odd", "{\"level\":3}", "warning", "level-3");
        RecipeRescue.bugsnagNotify("it broke", "{\"level\":4}", "error", "level-4");
        // Port 0 lets the server take a free port, which is read back with getPort.
        NakamaServer server = new NakamaServer(0, "test-key", "{}", 3600);
        try {
            RRNakama.initialize("test-key", "127.0.0.1", server.getPort(), server.getPort(), false, false, 5000);
            RRNakama.login(1, "ada", "{\"custom_id\":\"ada\"}");
            // Consumes the login's answer, so the next answer() reads the save's.
            answer();
            // Saving to an unknown user fails. Besides the error sent to JS, this makes the third
            // report, with context cc.RRNakama.OnSaveData.
            RRNakama.saveDataToNakamaUser(2, "nobody", "{}");
            assertEquals("User not found: nobody", data(answer()).getString("error"));
        } finally {
            server.stop();
        }

        // File order is not fixed, so each report is matched by its context, not its position.
        for (JSONObject report : keptReports(3)) {
            String context = report.getString("context");
            JSONObject debug = report.getJSONObject("metaData").getJSONObject("debug");
            assertEquals("u1", report.getJSONObject("user").getString("id"));
            assertEquals("1.2.3", report.getJSONObject("app").getString("version"));
            // The RPC report's payload holds the target user id and the data string as sent.
            if (context.equals("cc.RRNakama.OnSaveData")) {
                assertEquals("error", report.getString("severity"));
                assertEquals("{\"user_id\":\"nobody\",\"data\":\"{}\"}", debug.getString("payload"));
                continue;
            }
            // Any context other than level-3 is taken to be the level-4 error report.
            boolean warning = context.equals("level-3");
            assertEquals(warning ? "warning" : "error", report.getString("severity"));
            assertEquals(warning ? "something odd" : "it broke",
                    report.getJSONArray("exceptions").getJSONObject(0).getString("message"));
            assertEquals(warning ? "{\"level\":3}" : "{\"level\":4}", debug.getString("metadata"));
        }
    }
}
