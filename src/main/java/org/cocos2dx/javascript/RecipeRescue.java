/*
 * Bridges the Cocos JavaScript layer to Android services through static methods on a lazily
 * created singleton: HTTP GET and POST via OkHttp, a cached map JSON document, a persistent device
 * id, connectivity and screen geometry, and GameAnalytics and Bugsnag setup. Network calls run
 * asynchronously and report back through RRUtils with a script-side callback name and the caller's
 * requestId, so the script can match each reply to its request. Many methods read the AppActivity
 * stored by init, and the request methods read mInstance directly, so getInstance and init must
 * run before them. The singleton owns the one OkHttpClient and the shared header sets.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Configuration;
import com.bugsnag.android.Report;
import com.bugsnag.android.Severity;
import com.gameanalytics.sdk.GameAnalytics;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeRescue
{
    /**
     * Script-side function names passed to RRUtils, one per reply kind, so each kind of reply
     * reaches its own handler.
     */
    private static final String HTTP_GET_CALLBACK = "cc.RRAndroid.OnGetResponse";
    private static final String HTTP_POST_CALLBACK = "cc.RRAndroid.OnPostResponse";
    private static final String MAP_DATA_CALLBACK = "cc.RRAndroid.OnMapDataResponse";

    /**
     * Used both as the SharedPreferences file name and as the key inside that file.
     */
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    /**
     * In-memory copy of the persisted id; null until getUUID first runs.
     */
    private static String uniqueID = null;

    /**
     * Static, but assigned in the constructor, so they stay null until getInstance has run once.
     */
    private static Headers POST_HEADERS;
    private static Headers GET_HEADERS;

    private static RecipeRescue mInstance;

    private OkHttpClient httpClient;

    private AppActivity context;

    /**
     * Last successfully parsed map document; null until a fetchMapData response parses, and a
     * failed fetch leaves the previous value in place.
     */
    private JSONObject mapData;

    /**
     * The first call builds the instance, which also builds the shared headers and the HTTP
     * client.
     */
    public static RecipeRescue getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new RecipeRescue();
        }

        return mInstance;
    }

    private RecipeRescue()
    {
        Headers.Builder postHeadersBuilder = new Headers.Builder();
        postHeadersBuilder.add("Content-Type","application/json");

        POST_HEADERS = postHeadersBuilder.build();

        Headers.Builder getHeadersBuilder = new Headers.Builder();
        getHeadersBuilder.add("Content-Type", "application/json");
        getHeadersBuilder.add("Accept", "application/json");
        getHeadersBuilder.add("Access-Control-Allow-Origin", "*");
        GET_HEADERS = getHeadersBuilder.build();

        // Redirects are followed, including between http and https; only the connect timeout is
        // set, at 30000 ms, so read and write timeouts keep OkHttp's defaults.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.followRedirects(true);
        clientBuilder.followSslRedirects(true);
        clientBuilder.connectTimeout(30000, TimeUnit.MILLISECONDS);

        httpClient = clientBuilder.build();
    }

    /**
     * Must run before any method that reads context; the activity is held for the life of the
     * singleton.
     */
    public void init(AppActivity context)
    {
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls create and store a single id. The first call reads
     * the stored id; if none exists it generates a random UUID and saves it with commit, which
     * writes before returning, so the same id is returned after restarts.
     */
    public static synchronized String getUUID()
    {
        if (uniqueID == null)
        {
            SharedPreferences sharedPrefs = getInstance().context.getSharedPreferences(
                    PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.commit();
            }
        }
        return uniqueID;
    }

    public static synchronized void log(String message)
    {
        Log.i("[Recipe Rescue]", message);
    }

    /**
     * Fetches JSON with the empty default headers; the callbacks run on OkHttp's background
     * thread. On success the parsed object replaces mapData and only the request id is sent back,
     * and the script then pulls the data through getStringifiedMapData. Transport, read and parse
     * failures are all sent back as a JSON error built from the exception message.
     */
    public static void fetchMapData(final int requestId, final String url)
    {
        Request request = Requests.GET(url);

        mInstance.httpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e)
            {
                RRUtils.returnToCocos(getInstance().context, MAP_DATA_CALLBACK, requestId,RRUtils.createJSONError(e.getMessage()));
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException
            {
                JSONObject mapData;

                try
                {
                    mapData = new JSONObject(response.body().string());
                    // Stored before notifying so that getStringifiedMapData already sees the new
                    // data when the script reacts to the callback.
                    RecipeRescue.getInstance().mapData  = mapData;

                    RRUtils.returnToCocos(getInstance().context, MAP_DATA_CALLBACK, requestId );
                }
                catch (JSONException | IOException e)
                {
                    RRUtils.returnToCocos(getInstance().context, MAP_DATA_CALLBACK, requestId,RRUtils.createJSONError(e.getMessage()));
                }
            }
        });

    }

    /**
     * Serializes mapData; mapData starts null, so this needs a completed successful fetchMapData
     * first.
     */
    public static String getStringifiedMapData()
    {
        return RecipeRescue.getInstance().mapData.toString();
    }

    /**
     * Unlike fetchMapData, the parsed body is re-serialized and sent straight back with the
     * callback. Parsing first means a body that is not a JSON object, for example an array or an
     * HTML page, is reported as an error instead.
     */
    public static void sendGetRequest(final int requestId, String url)
    {
        Request request = Requests.GET(url, GET_HEADERS);

        mInstance.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                RRUtils.returnToCocos(getInstance().context, HTTP_GET_CALLBACK, requestId,RRUtils.createJSONError(e.getMessage()));
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                JSONObject data;

                try {
                    data = new JSONObject(response.body().string());
                    RRUtils.returnStringifiedJSONToCocos(getInstance().context, HTTP_GET_CALLBACK, requestId,data.toString());
                }
                catch (JSONException | IOException e)
                {
                    RRUtils.returnToCocos(getInstance().context, HTTP_GET_CALLBACK, requestId,RRUtils.createJSONError(e.getMessage()));
                }
            }
        });
    }

    /**
     * postData is sent unchanged as a UTF-8 JSON body; the reply follows the same
     * parse-then-return path as sendGetRequest, under HTTP_POST_CALLBACK.
     */
    public static void sendPostRequest(final int requestId, String url, String postData)
    {
        RequestBody body = RequestBody.create(postData, MediaType.get("application/json; charset=utf-8"));
        Request request = Requests.POST(url, POST_HEADERS, body);

        mInstance.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                RRUtils.returnToCocos(getInstance().context, HTTP_POST_CALLBACK, requestId,RRUtils.createJSONError(e.getMessage()));
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                JSONObject data;

                try {
                    data = new JSONObject(response.body().string());
                    RRUtils.returnStringifiedJSONToCocos(getInstance().context, HTTP_POST_CALLBACK, requestId, data.toString());
                }
                catch (JSONException | IOException e)
                {
                    RRUtils.returnToCocos(getInstance().context, HTTP_POST_CALLBACK, requestId,RRUtils.createJSONError(e.getMessage()));
                }
            }
        });
    }

    /**
     * On Android M and later, only the active network is checked, and it counts only with a
     * cellular, Wi-Fi or Ethernet transport. On older versions, any connected entry from
     * getAllNetworkInfo is enough. Returns false when the service is missing or no network
     * qualifies.
     */
    public static boolean isConnectedToInternet()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                Network active = connectivityManager.getActiveNetwork();

                if(active != null)
                {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(active);
                    return networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
                }
            }
            else
            {
                NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();

                for (NetworkInfo networkInfo : networkInfos)
                {
                    if (networkInfo.isConnected())
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Logs the usable size, then the size with the navigation bar height added back, which matches
     * what getWidth and getHeight return.
     */
    public static synchronized void printDimensions()
    {
        final DisplayMetrics displayMetrics =new DisplayMetrics();
        getInstance().context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d("[Recipe Rescue]", "DisplayMetrics -- " + displayMetrics.widthPixels + "," + displayMetrics.heightPixels);

        int navbarHeight = getNavigationBarHeight();

        Log.d("[Recipe Rescue]", "NavigationBarHeight -- " + displayMetrics.widthPixels  + "," + (displayMetrics.heightPixels + navbarHeight));
    }

    // Difference between the real display height and the usable height.
    private static int getNavigationBarHeight()
    {
        // getRealMetrics needs API 17, so older devices report 0. Example: real height 2340 and
        // usable height 2210 give 130; if the usable height is not smaller, the result is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            final DisplayMetrics fakeMetrics = new DisplayMetrics();
            getInstance().context.getWindowManager().getDefaultDisplay().getMetrics(fakeMetrics);

            final int fakeHeight = fakeMetrics.heightPixels;

            final DisplayMetrics realMetrics = new DisplayMetrics();
            getInstance().context.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);

            final int realHeight = realMetrics.heightPixels;

            return (realHeight > fakeHeight) ? realHeight - fakeHeight : 0;
        }
        else
            return 0;
    }

    public static synchronized int getWidth()
    {
        final DisplayMetrics displayMetrics =new DisplayMetrics();
        getInstance().context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }

    /**
     * Returns the full screen height: usable height plus the navigation bar difference, for
     * example 2210 + 130 = 2340 px.
     */
    public static synchronized int getHeight()
    {
        final DisplayMetrics displayMetrics =new DisplayMetrics();
        getInstance().context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int navbarHeight = getNavigationBarHeight();

        return displayMetrics.heightPixels + navbarHeight;
    }

    public static synchronized void hideSystemUI()
    {
        getInstance().context.hideSystemUI();
    }

    /**
     * Returns the top safe inset in pixels from the display cutout on Android P and later; earlier
     * versions report 0.
     */
    public static synchronized int getNotchSize()
    {
        int notchSize = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            try
            {
                View view = getInstance().context.getWindow().getDecorView();
                WindowInsets windowInsets = view.getRootWindowInsets();
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                notchSize = displayCutout.getSafeInsetTop();
            }
            catch (NullPointerException nullPointerException)
            {
                // No insets or no cutout: notch size stays 0.
            }
        }
        return notchSize;
    }

    /**
     * The resource currencies, item types, both custom dimension lists and the build version are
     * configured before initialize, the order the GameAnalytics SDK expects. Events added later
     * should use values from these lists.
     */
    public static void gameAnalyticsInit(String gameKey, String secretKey, String version)
    {
        String[] arrayRC = new String[]{"coins", "resourceOne", "resourceTwo", "regularCoins", "premiumCoins"};
        String[] arrayIT = new String[]{"boosters", "lives", "restaurant", "resourceGenerator", "secondaryObjective", "purchase", "gameplay", "giftBox", "bonusGame", "recharge", "gift", "resourcePurchase"};
        String[] dimensions01 = new String[]{"A", "B"};
        String[] dimensions02 = new String[]{"limited", "unlimitedNew","unlimitedReturn","unlimitedPurchase"};
        GameAnalytics.configureAvailableResourceCurrencies(arrayRC);
        GameAnalytics.configureAvailableResourceItemTypes(arrayIT);
        GameAnalytics.configureAvailableCustomDimensions01(dimensions01);
        GameAnalytics.configureAvailableCustomDimensions02(dimensions02);
        GameAnalytics.configureBuild(version);

        GameAnalytics.initialize(getInstance().context,gameKey,secretKey);
    }

    /**
     * Thin pass-throughs so script code can record events; no values are checked here.
     */
    public static void GAAddDesignEvent(String eventID,float value)
    {
        GameAnalytics.addDesignEvent(eventID,value);
    }

    public static void GAAddResourceEvent(int flow,String currency,float amount,String itemType,String itemID)
    {
        GameAnalytics.addResourceEvent(flow,currency,amount,itemType,itemID);
    }

    public static void GAAddBusinessEvent(String currency,int amount,String itemType,String itemID,String cartType)
    {
        GameAnalytics.addBusinessEvent(currency,amount,itemType,itemID,cartType);
    }

    /**
     * Starts Bugsnag with the given release stage and app version, bound to the activity from
     * init.
     */
    public static synchronized void bugsnagInit(String releaseStage, String appVersion)
    {
        String apiKey = "YOUR_BUGSNAG_API_KEY";
        Configuration configuration = new Configuration(apiKey);
        configuration.setReleaseStage(releaseStage);
        configuration.setAppVersion(appVersion );
        Bugsnag.init(getInstance().context,configuration);
    }

    public static synchronized void bugsnagSetUser(String id, String email,String username)
    {
        Bugsnag.setUser(id,email,username);
    }

    /**
     * msg is wrapped in a new Exception, so the reported stack trace starts at this call. The
     * callback then sets severity and context and stores metadata in the debug tab under the key
     * metadata.
     */
    public static synchronized void bugsnagNotify(String msg,final String metadata,final String severity,final String context)
    {
        Bugsnag.notify(new Exception(msg), new com.bugsnag.android.Callback() {
            @Override
            public void beforeNotify(Report report) {
                Severity rrSeverity = getSeverity(severity);
                report.getError().setSeverity(rrSeverity);
                report.getError().setContext(context);
                report.getError().getMetaData().addToTab("debug", "metadata", metadata);
            }
        });
    }

    /**
     * Maps the script's severity names; any other string, including a misspelling, falls back to
     * INFO.
     */
    private static Severity getSeverity(String s)
    {
        Severity severity;

        switch (s)
        {
            case "warning": severity = Severity.WARNING; break;
            case "error": severity = Severity.ERROR; break;
            case "info": severity = Severity.INFO; break;
            default: severity = Severity.INFO; break;
        }

        return severity;
    }


}
