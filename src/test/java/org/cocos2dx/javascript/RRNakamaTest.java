/*
 * Runs RRNakama against a NakamaServer started on a loopback port in each test and stopped after
 * it. Each test checks the JS callback that an entry point sends. Every callback carries the
 * request number passed in as its first argument, so an answer can be matched to its call. Most
 * tests first log in a player under a random custom id.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.UUID;

import nakama.NakamaServer;

public class RRNakamaTest extends AppTest {
    /**
     * Configuration given to the server; getConfiguration must pass it to JS unchanged.
     */
    private static final String CONFIG = "{\"max_lives\":5}";
    /**
     * Every test must call connect, since stopServer stops this without a null check.
     */
    private NakamaServer server;

    /** Starts the server stand-in on a free loopback port and points RRNakama at it. */
    private void connect(String httpKey, long tokenLifetimeSeconds) throws Exception {
        // Port 0 picks a free port. The server's key is test-key, and tokenLifetimeSeconds sets
        // how long its sessions last.
        server = new NakamaServer(0, "test-key", CONFIG, tokenLifetimeSeconds);
        // The same port serves as both port arguments. The key given here may differ from the
        // server's, so a refusal can be tested.
        RRNakama.initialize(httpKey, "127.0.0.1", server.getPort(), server.getPort(), false, false, 5000);
    }

    /** Logs a new player in and answers the login's payload. */
    private JSONObject login() throws Exception {
        // A random custom id gives a player that no earlier login in the test has used.
        String custom = UUID.randomUUID().toString();
        RRNakama.login(1, custom, "{\"custom_id\":\"" + custom + "\"}");
        String js = answer();
        // The answer is passed as the message, so a failed check shows what arrived.
        assertTrue(js, js.startsWith("cc.RRNakama.OnLogin(1, '{\"token\":"));
        return data(js);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginKnowsTheSameBodyAgainAndRefusesAWrongKey() throws Exception {
        connect("test-key", 3600);
        JSONObject payload = login();
        // After login, the Nakama id read back is the user id from the payload.
        assertEquals(payload.getString("user_id"), RRNakama.getNakamaId());
        assertTrue(RRNakama.isLoggedIn());
        // Logging in again with the same custom id yields the same user id.
        RRNakama.login(2, RRNakama.getCustomId(), "{\"custom_id\":\"" + RRNakama.getCustomId() + "\"}");
        assertEquals(payload.getString("user_id"), data(answer()).getString("user_id"));

        server.stop();
        // After restarting with a mismatched HTTP key, login answers an error object.
        connect("wrong-key", 3600);
        RRNakama.login(3, "someone", "{\"custom_id\":\"someone\"}");
        assertTrue(data(answer()).has("error"));
    }

    @Test
    public void configurationNeedsNoLogin() throws Exception {
        connect("test-key", 3600);
        RRNakama.getConfiguration(4);
        // This answer arrives without any login first.
        assertEquals("cc.RRNakama.OnGetConfiguration(4, '" + CONFIG + "');", answer());
    }

    @Test
    public void accountCarriesTheHelpIdAndUnknownUsersAreAnError() throws Exception {
        connect("test-key", 3600);
        login();
        RRNakama.saveMetaData(5, "box-42");
        assertEquals("cc.RRNakama.OnSaveUserMetaData(5);", answer());
        RRNakama.getAccount(6);
        assertEquals("cc.RRNakama.OnGetAccount(6);", answer());
        // The help id is six digits, whatever metadata was saved just before.
        assertTrue(RRNakama.getHelpId().matches("\\d{6}"));

        // For an unknown target user, the server's message reaches JS in the error field.
        RRNakama.saveDataToNakamaUser(7, "nobody", "{}");
        assertEquals("User not found: nobody", data(answer()).getString("error"));
    }

    @Test
    public void savedDataLoadsWithEachObjectsDataParsed() throws Exception {
        connect("test-key", 3600);
        login();
        // A new player loads an empty object.
        RRNakama.loadData(8);
        assertEquals("cc.RRNakama.OnLoadData(8, '{}');", answer());

        JSONObject saved = new JSONObject();
        // Seven named objects, each holding its data as a JSON string.
        for (String name : new String[]{"analytics", "user", "gifting", "progress", "booster", "collection", "resgen"}) {
            saved.put(name + "_object", new JSONObject().put("data", "{\"" + name + "\":1}"));
        }
        RRNakama.saveData(9, saved.toString());
        assertEquals("cc.RRNakama.OnSaveData(9);", answer());
        RRNakama.loadData(10);
        // On load, each object's data comes back parsed into an object, so resgen can be read as a
        // number.
        JSONObject loaded = data(answer());
        // All seven saved objects come back.
        assertEquals(7, loaded.length());
        assertEquals(1, loaded.getJSONObject("resgen_object").getJSONObject("data").getInt("resgen"));
    }

    @Test
    public void leaderboardAnswersTheResultsMatchingTheQuery() throws Exception {
        connect("test-key", 3600);
        JSONObject payload = login();
        RRNakama.saveLeaderboardResult(11, "{\"level\":3,\"score\":1200}");
        assertEquals("cc.RRNakama.OnSaveLeaderboard(11);", answer());
        RRNakama.getLeaderboardForLevel(12, "{\"level\":3}");
        // Results sit in a payload array; the first is this player's score of 1200.
        JSONObject result = data(answer()).getJSONArray("payload").getJSONObject(0);
        assertEquals(1200, result.getInt("score"));
        assertEquals(payload.getString("user_id"), result.getString("user_id"));
        // A level with no results gives an empty payload array, not an error.
        RRNakama.getLeaderboardForLevel(13, "{\"level\":4}");
        assertEquals("cc.RRNakama.OnGetLeaderboard(13, '{\"payload\":[]}');", answer());
    }

    @Test
    public void playerInfoReadsBackWhatWasWritten() throws Exception {
        connect("test-key", 3600);
        login();
        // Before any write, the answer carries no data argument.
        RRNakama.readPlayerInfo(14);
        assertEquals("cc.RRNakama.OnReadPlayerInfo(14);", answer());
        RRNakama.writePlayerInfo(15, "{\"name\":\"Ada\"}");
        assertEquals("cc.RRNakama.OnWritePlayerInfo(15);", answer());
        RRNakama.readPlayerInfo(16);
        assertEquals("cc.RRNakama.OnReadPlayerInfo(16, '{\"name\":\"Ada\"}');", answer());
    }

    @Test
    public void anExpiredSessionLogsInAgainByItself() throws Exception {
        // Sessions last one second here, so the 2.1 second sleep outlives the token before
        // getAccount is called.
        connect("test-key", 1);
        login();
        Thread.sleep(2100);
        RRNakama.getAccount(17);
        // The call still succeeds, so the expired session was renewed without another login from
        // JS.
        assertEquals("cc.RRNakama.OnGetAccount(17);", answer());
    }
}
