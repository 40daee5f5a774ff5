/*
 * Checks RecipeRescue's device and network helpers: the stored install id, GET and POST requests
 * to a local HTTP server, map fetches, connectivity, screen sizes and immersive mode. Results sent
 * to JS are read with answer(). Other results are return values, log lines under the [Recipe
 * Rescue] tag, or the activity's window flags. Network answers reach JS as JSON inside a
 * single-quoted string, so any quote in the data arrives escaped.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RecipeRescueTest extends AppTest {
    /**
     * Created by the first serve call and shared by every path the test registers; it stays null
     * in tests that serve nothing.
     */
    private HttpServer server;

    /** A loopback server that answers each path with the given body, and echoes POST bodies. */
    private String serve(String path, String body) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free loopback port, and a backlog of 0 means the
            // default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.start();
        }
        // createContext throws IllegalArgumentException on a path already registered, so each test
        // uses distinct paths.
        server.createContext(path, exchange -> {
            byte[] bytes = exchange.getRequestMethod().equals("POST")
                    ? exchange.getRequestBody().readAllBytes() : body.getBytes(StandardCharsets.UTF_8);
            // The length is sent ahead of the body, so the whole body must be written.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @After
    public void stopServer() {
        // Only tests that called serve have a server to stop.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void uuidStaysAcrossRestartsAndIsNewOnAFreshInstall() throws Exception {
        // getUUID keeps the id both in the static field uniqueID and in the PREF_UNIQUE_ID
        // preferences.
        String id = RecipeRescue.getUUID();
        assertEquals(id, RecipeRescue.getUUID());
        Field cached = RecipeRescue.class.getDeclaredField("uniqueID");
        cached.setAccessible(true);
        // Clearing the cached field by reflection acts like a restart: the id must come back from
        // preferences.
        cached.set(null, null);
        assertEquals(id, RecipeRescue.getUUID());

        // Clearing the preferences as well acts like a fresh install, so a new id is made.
        activity.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE).edit().clear().commit();
        cached.set(null, null);
        assertNotEquals(id, RecipeRescue.getUUID());
    }

    @Test
    public void getAndPostAnswerTheServersJsonObjectOrAnError() throws Exception {
        RecipeRescue.sendGetRequest(7, serve("/level.json", "{\"level\": 3}"));
        // The server's JSON is serialised again, so the space in the body is gone.
        assertEquals("cc.RRAndroid.OnGetResponse(7, '{\"level\":3}');", answer());

        RecipeRescue.sendPostRequest(8, serve("/echo", ""), "{\"name\":\"O'Brien\"}");
        // The echoed single quote is escaped with a backslash, which keeps the JS string literal
        // whole.
        assertEquals("cc.RRAndroid.OnPostResponse(8, '{\"name\":\"O\\'Brien\"}');", answer());

        RecipeRescue.sendGetRequest(9, serve("/list.json", "[1, 2]"));
        // A JSON array is refused; only an object counts as a response.
        assertTrue(answer().startsWith("cc.RRAndroid.OnGetResponse(9, '{\"error\":"));

        // Nothing listens on loopback port 1, so the connection fails, and the error says so.
        RecipeRescue.sendPostRequest(10, "http://127.0.0.1:1/refused", "{}");
        assertTrue(data(answer()).getString("error").contains("Failed to connect"));
    }

    @Test
    public void aFailedMapFetchKeepsTheLastMap() throws Exception {
        RecipeRescue.fetchMapData(1, serve("/map.json", "{\"tiles\": [1, 2]}"));
        // A successful fetch answers with only the request number; the map itself is read with
        // getStringifiedMapData.
        assertEquals("cc.RRAndroid.OnMapDataResponse(1);", answer());
        assertEquals("{\"tiles\":[1,2]}", RecipeRescue.getStringifiedMapData());

        // A body that is not JSON gives an error, and the map from the first fetch is kept.
        RecipeRescue.fetchMapData(2, serve("/broken.json", "<html>"));
        assertTrue(answer().startsWith("cc.RRAndroid.OnMapDataResponse(2, '{\"error\":"));
        assertEquals("{\"tiles\":[1,2]}", RecipeRescue.getStringifiedMapData());
    }

    @Test
    public void onlyCellularWifiOrEthernetCountAsConnected() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each case replaces the active network's capabilities with capabilities that have a
        // single transport.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        assertTrue(RecipeRescue.isConnectedToInternet());

        capabilities = ShadowNetworkCapabilities.newInstance();
        // Bluetooth does not count, even though a network is active.
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        assertFalse(RecipeRescue.isConnectedToInternet());

        // With no default network active and no network info, the result is false.
        shadowOf(manager).setDefaultNetworkActive(false);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(RecipeRescue.isConnectedToInternet());
    }

    @Test
    public void dimensionsComeFromTheDisplay() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        // The real height is set 126 px above the usable height, so the two differ and getHeight
        // can be seen to return the real one.
        shadowOf(display).setRealHeight(usable.heightPixels + 126);
        assertEquals(usable.widthPixels, RecipeRescue.getWidth());
        assertEquals(usable.heightPixels + 126, RecipeRescue.getHeight());
        // This display reports a notch size of 0.
        assertEquals(0, RecipeRescue.getNotchSize());

        // The checks below rely on the tag's log order: the NavigationBarHeight line is its second
        // entry, and the log call's text is its third.
        RecipeRescue.printDimensions();
        RecipeRescue.log("hello");
        assertEquals("NavigationBarHeight -- " + usable.widthPixels + "," + (usable.heightPixels + 126),
                ShadowLog.getLogsForTag("[Recipe Rescue]").get(1).msg);
        assertEquals("hello", ShadowLog.getLogsForTag("[Recipe Rescue]").get(2).msg);
    }

    @Test
    public void hideSystemUIGoesImmersiveFullScreen() {
        // Idling the main looper runs any work posted to the UI thread before the flags are read.
        RecipeRescue.hideSystemUI();
        shadowOf(Looper.getMainLooper()).idle();
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        int wanted = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Masking with the three wanted flags ignores the layout flags that are also set.
        assertEquals(wanted, flags & wanted);
    }
}
