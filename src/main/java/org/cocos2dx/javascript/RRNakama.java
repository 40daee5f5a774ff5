/*
 * Connects a Cocos JavaScript game to a Nakama server. Most public static methods take a requestId
 * from the script, do their work asynchronously, and report back through RRUtils by evaluating a
 * named JavaScript callback with that requestId, plus either a result or an {"error":...} object.
 * All state lives in one lazily created singleton, so getInstance and initialize must run before
 * anything else, and login must have been called before the RPC and storage methods, which reuse
 * its stored body and user id. Server work first gets a session from verifyNakamaSession on a
 * small executor, which logs in again when needed; plain HTTP calls go through OkHttp.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Report;
import com.bugsnag.android.Severity;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.heroiclabs.nakama.Client;
import com.heroiclabs.nakama.DefaultClient;
import com.heroiclabs.nakama.DefaultSession;
import com.heroiclabs.nakama.PermissionRead;
import com.heroiclabs.nakama.PermissionWrite;
import com.heroiclabs.nakama.Session;
import com.heroiclabs.nakama.StorageObjectId;
import com.heroiclabs.nakama.StorageObjectWrite;
import com.heroiclabs.nakama.api.Rpc;
import com.heroiclabs.nakama.api.StorageObject;
import com.heroiclabs.nakama.api.StorageObjectAcks;
import com.heroiclabs.nakama.api.StorageObjects;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RRNakama {
    /**
     * Names of JavaScript functions evaluated to hand results back to the script. Each is called
     * as name(requestId) on success without data, or as name(requestId, 'json') with data or an
     * error object.
     */
    private static final String LOGIN_CALLBACK = "cc.RRNakama.OnLogin";
    private static final String SAVE_USER_META_CALLBACK = "cc.RRNakama.OnSaveUserMetaData";
    private static final String LOAD_DATA_CALLBACK = "cc.RRNakama.OnLoadData";
    private static final String SAVE_DATA_CALLBACK = "cc.RRNakama.OnSaveData";
    private static final String GET_ACCOUNT_CALLBACK = "cc.RRNakama.OnGetAccount";
    private static final String GET_CONFIGURATION_CALLBACK = "cc.RRNakama.OnGetConfiguration";
    private static final String WRITE_PLAYER_INFO_CALLBACK = "cc.RRNakama.OnWritePlayerInfo";
    private static final String READ_PLAYER_INFO_CALLBACK = "cc.RRNakama.OnReadPlayerInfo";
    private static final String GET_LEADERBOARD_CALLBACK = "cc.RRNakama.OnGetLeaderboard";
    private static final String SAVE_LEADERBOARD_CALLBACK = "cc.RRNakama.OnSaveLeaderboard";
    /**
     * Size of the fixed pool that runs session checks and every Nakama future callback in this
     * class.
     */
    private static final int NUMBER_OF_THREADS = 4;

    /**
     * Current Nakama session. login replaces it, and loginInternal replaces it whenever it is null
     * or expired; isLoggedIn reads it.
     */
    private Session session;
    /**
     * Activity whose GL thread runs the returned callbacks. It must be set before any result comes
     * back, because RRUtils posts every callback to it.
     */
    private AppActivity appActivity;
    private OkHttpClient httpClient;
    private Client nakamaClient;
    private ListeningExecutorService executorService;

    private String authURL;
    private String configURL;
    /**
     * Raw JSON body of the last login call, which loginInternal sends again to get a fresh session
     * without the script's help.
     */
    private String stringifiedLoginObject;
    /**
     * Custom id passed to the last login, returned by getCustomId; it is stored even when that
     * login fails.
     */
    private String lastLoginCustom;
    /**
     * User id from the last successful login. It is sent as user_id in RPC payloads and is the
     * prefix of the playerInfo storage key.
     */
    private String nakamaUserId;
    /**
     * help_id read from account metadata by getAccount; it stays null until that call succeeds.
     */
    private String helpId;

    /**
     * Both header sets are built by initialize and stay null until it runs.
     */
    private static Headers POST_HEADERS;
    private static Headers GET_HEADERS;
    private static RRNakama _instance = null;
    /**
     * Creates the single instance on first call. Every static method dereferences _instance
     * directly, so calling one before this throws NullPointerException.
     */
    public static RRNakama getInstance(){
        if (_instance == null){
            _instance = new RRNakama();
        }
        return _instance;
    }
    private RRNakama(){}

    /**
     * Writes through _instance rather than this; the two are the same object when the instance
     * comes from getInstance.
     */
    public void setAppActivity(AppActivity appActivity) {
        _instance.appActivity = appActivity;
    }

    /**
     * Builds the Nakama client, the OkHttp client, the header sets, the executor and both RPC
     * URLs, all of which later calls depend on. port goes to the Nakama client, while httpPort is
     * used only in the hand-built URLs. Calling it again replaces every one of these fields,
     * including the executor.
     */
    public static void initialize(String httpKey, String host,
                                  int httpPort, int port,
                                  boolean ssl, boolean compression, int timeout) {
        _instance.nakamaClient = new DefaultClient(
                httpKey,
                host, port,
                compression, 0, Long.MAX_VALUE, timeout, false);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        // The same timeout also goes to the Nakama client above; here OkHttp reads it as
        // milliseconds.
        builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        _instance.httpClient = builder.build();

        Headers.Builder postHeadersBuilder = new Headers.Builder();
        postHeadersBuilder.add("Content-Type", "application/json");
        POST_HEADERS = postHeadersBuilder.build();

        Headers.Builder getHeadersBuilder = new Headers.Builder();
        getHeadersBuilder.add("Content-Type", "application/json");
        getHeadersBuilder.add("Accept", "application/json");
        getHeadersBuilder.add("Access-Control-Allow-Origin", "*");
        GET_HEADERS = getHeadersBuilder.build();

        // The pool is wrapped as listening so that its futures accept callbacks;
        // verifyNakamaSession submits to it and every Futures.addCallback below runs on it.
        ExecutorService executorService = Executors.newFixedThreadPool(NUMBER_OF_THREADS);
        _instance.executorService = MoreExecutors.listeningDecorator(executorService);

        StringBuilder urlBuilder = new StringBuilder()
                .append(ssl ? "https://" : "http://")
                .append(host).append(":").append(httpPort)
                .append("/v2/rpc/rpcAuthenticateCustom?http_key=").append(httpKey);
        _instance.authURL = urlBuilder.toString();

        StringBuilder configURLBuilder = new StringBuilder()
                .append(ssl ? "https://" : "http://")
                .append(host).append(":").append(httpPort)
                .append("/v2/rpc/rc?http_key=").append(httpKey);
        _instance.configURL = configURLBuilder.toString();
    }

    /**
     * Posts the login body to the custom-auth RPC and expects a reply whose "payload" field is
     * itself a JSON string holding "token" and "user_id". The body is stored before sending so
     * that loginInternal can resend it later. On success the session is restored from the token,
     * the user id is stored, and the raw payload string goes to the script; a network failure, a
     * missing field or malformed JSON goes to the same callback as an error object.
     */
    public static void login(final int requestId, String custom, String stringifiedLoginObject) throws JSONException, IOException {
        _instance.lastLoginCustom = custom;
        _instance.stringifiedLoginObject = stringifiedLoginObject;
        postAsync(_instance.authURL, stringifiedLoginObject, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                RRUtils.returnToCocos(_instance.appActivity, LOGIN_CALLBACK, requestId, RRUtils.createJSONError(e.getMessage()));
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                try {
                    // The body can be read only once, so the whole text is taken here before
                    // parsing.
                    String rawString = response.body().string();
                    JSONObject rootJSON = new JSONObject(rawString);

                    String payload = rootJSON.getString("payload");
                    // payload holds JSON encoded as a string, so it is parsed a second time to
                    // reach token and user_id.
                    JSONObject sessionObject = new JSONObject(rootJSON.getString("payload"));
                    _instance.session = DefaultSession.restore(
                            sessionObject.getString("token"));
                    _instance.nakamaUserId = sessionObject.getString("user_id");

                    RRUtils.returnStringifiedJSONToCocos(_instance.appActivity, LOGIN_CALLBACK, requestId, payload);
                }
                catch (JSONException | IOException e)
                {
                    RRUtils.returnToCocos(_instance.appActivity, LOGIN_CALLBACK, requestId, RRUtils.createJSONError(e.getMessage()));
                }
            }
        });
    }

    public static String getNakamaId() {
        return _instance.nakamaUserId;
    }

    public static String getHelpId() {
        return _instance.helpId;
    }

    public static String getCustomId() {
        return _instance.lastLoginCustom;
    }

    /**
     * True only after a successful login has stored both values; an expired session still counts,
     * since verifyNakamaSession renews it on the next call.
     */
    public static boolean isLoggedIn() {
        return _instance.session != null && _instance.nakamaUserId != null;
    }

    /**
     * Sends user_id and object_id to rpcSetUserMetaData. The RPC result is ignored, and success
     * returns only requestId. Before any successful login nakamaUserId is null, and org.json drops
     * a key that is put with a null value, so user_id is then absent from the payload.
     */
    public static void saveMetaData(final int requestId, final String recipeBoxId) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("user_id", _instance.nakamaUserId);
        payload.put("object_id", recipeBoxId);
        String stringifiedPayload = payload.toString();

        doRPC(SAVE_USER_META_CALLBACK, "rpcSetUserMetaData", requestId, stringifiedPayload, new RPCCallback() {
            @Override
            public void run(Rpc response) {
                RRUtils.returnToCocos(_instance.appActivity, SAVE_USER_META_CALLBACK, requestId);
            }
        });
    }

    /**
     * Asks rpcLoadData for the current user's saved data. An exact "{}" reply is returned
     * unchanged as "no data"; any other reply is reshaped by createRawUserData before being
     * returned. A reply that does not match the shape createRawUserData expects goes back as an
     * error object.
     */
    public static void loadData(final int requestId) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("user_id", _instance.nakamaUserId);
        String stringifiedPayload = payload.toString();

        doRPC(LOAD_DATA_CALLBACK, "rpcLoadData", requestId, stringifiedPayload, new RPCCallback() {
            @Override
            public void run(Rpc response) {
                try {
                    String rawData = response.getPayload();

                    // The check is an exact text match, so "{ }" with spaces skips it, fails in
                    // createRawUserData on the missing "value" key, and is returned as an error.
                    if(rawData.equalsIgnoreCase("{}"))
                    {
                        RRUtils.returnStringifiedJSONToCocos(_instance.appActivity, LOAD_DATA_CALLBACK, requestId, "{}");
                    }
                    else {
                        JSONObject jsonData = new JSONObject(rawData);
                        JSONObject processedData = createRawUserData(jsonData);

                        String dataPayload = processedData.toString();
                        RRUtils.returnStringifiedJSONToCocos(_instance.appActivity, LOAD_DATA_CALLBACK, requestId, dataPayload);
                    }
                }
                catch (JSONException e)
                {
                    RRUtils.returnToCocos(_instance.appActivity, LOAD_DATA_CALLBACK, requestId, RRUtils.createJSONError(e.getMessage()));
                }
            }
        });
    }

    /**
     * Saves under the user of the last successful login.
     */
    public static void saveData(final int requestId, final String stringifiedData) throws JSONException {
        RRNakama.saveDataToNakamaUser(requestId, _instance.nakamaUserId, stringifiedData);
    }

    /**
     * Saves data for any given user id. stringifiedData is placed as a string value, so it is
     * escaped inside the payload: for example {"a":1} is sent as "data":"{\"a\":1}". Success
     * returns only requestId.
     */
    public static void saveDataToNakamaUser(final int requestId, final String nakamaUserId, final String stringifiedData) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("user_id", nakamaUserId);
        payload.put("data", stringifiedData);
        String stringifiedPayload = payload.toString();

        doRPC(SAVE_DATA_CALLBACK, "rpcSaveData", requestId, stringifiedPayload, new RPCCallback() {
            @Override
            public void run(Rpc response) {
                RRUtils.returnToCocos(_instance.appActivity, SAVE_DATA_CALLBACK, requestId);
            }
        });
    }

    /**
     * Fetches the account through rpcGetAccount and caches metadata.help_id for getHelpId. The
     * script gets only requestId on success; when metadata or help_id is missing, the error goes
     * back and helpId keeps its old value.
     */
    public static void getAccount(final int requestId) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("user_id", _instance.nakamaUserId);
        String stringifiedPayload = payload.toString();

        doRPC(GET_ACCOUNT_CALLBACK, "rpcGetAccount", requestId, stringifiedPayload, new RPCCallback() {
            @Override
            public void run(Rpc response) {
                try {
                    JSONObject responseObject = new JSONObject(response.getPayload());
                    JSONObject responseMetaData = responseObject.getJSONObject("metadata");
                    _instance.helpId = responseMetaData.getString("help_id");
                    RRUtils.returnToCocos(_instance.appActivity, GET_ACCOUNT_CALLBACK, requestId);
                } catch (JSONException e) {
                    RRUtils.returnToCocos(_instance.appActivity, GET_ACCOUNT_CALLBACK, requestId, RRUtils.createJSONError(e.getMessage()));
                }
            }
        });
    }

    /**
     * Plain HTTP GET of the rc RPC with no Nakama session, so it works before login. The inner
     * payload string is parsed and reserialized, which means key order and spacing may differ from
     * the server's text.
     */
    public static void getConfiguration(final int requestId) {
        get(_instance.configURL, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                RRUtils.returnToCocos(_instance.appActivity, GET_CONFIGURATION_CALLBACK, requestId, RRUtils.createJSONError(e.getMessage()));
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                try {
                    String rawString = response.body().string();
                    JSONObject rootJSON = new JSONObject(rawString);
                    JSONObject configJSON = new JSONObject(rootJSON.getString("payload"));
                    RRUtils.returnStringifiedJSONToCocos(_instance.appActivity, GET_CONFIGURATION_CALLBACK, requestId, configJSON.toString());
                } catch (JSONException | IOException e) {
                    RRUtils.returnToCocos(_instance.appActivity, GET_CONFIGURATION_CALLBACK, requestId, RRUtils.createJSONError(e.getMessage()));
                }
            }
        });
    }

    /**
     * Forwards the script's payload unchanged to rpcGetLeaderboardForLevel. An empty array or
     * object reply becomes {"payload":[]}; any other reply must be a JSON array and is wrapped
     * under "payload", so the script always gets the same shape.
     */
    public static void getLeaderboardForLevel(final int requestId, String payload) {
        doRPC(GET_LEADERBOARD_CALLBACK, "rpcGetLeaderboardForLevel", requestId, payload, new RPCCallback() {
            @Override
            public void run(Rpc response) {
                try {
                    String payload = response.getPayload();

                    if(payload.equalsIgnoreCase("[]") || payload.equalsIgnoreCase("{}"))
                        RRUtils.returnStringifiedJSONToCocos(_instance.appActivity, GET_LEADERBOARD_CALLBACK, requestId, "{\"payload\":[]}");
                    else
                    {
                        JSONObject result = new JSONObject();
                        result.put("payload", new JSONArray(response.getPayload()));
                        RRUtils.returnStringifiedJSONToCocos(_instance.appActivity, GET_LEADERBOARD_CALLBACK, requestId, result.toString());
                    }
                }
                catch (JSONException e)
                {
                    Log.e("RecipeRescue", e.getMessage());
                }
            }
        });
    }

    /**
     * Forwards the payload unchanged to rpcSaveLeaderboardResult and returns only requestId on
     * success.
     */
    public static void saveLeaderboardResult(final int requestId, String payload) {
        doRPC(SAVE_LEADERBOARD_CALLBACK, "rpcSaveLeaderboardResult", requestId, payload, new RPCCallback() {
            @Override
            public void run(Rpc response) {
                RRUtils.returnToCocos(_instance.appActivity, SAVE_LEADERBOARD_CALLBACK, requestId);
            }
        });
    }

    /**
     * Writes the player info string to the "playerInfo" collection under key
     * "<userId>_playerInfo", with owner-only read and write. This happens in two stages, getting a
     * session and then writing, and a failure in either stage returns an error object under the
     * same callback.
     */
    public static void writePlayerInfo(final int requestId, final String stringifiedPlayerInfo) {
        ListenableFuture<Session> nakamaSession = verifyNakamaSession();
        Futures.addCallback(nakamaSession, new FutureCallback<Session>() {
            @Override
            public void onSuccess(@NullableDecl Session session) {
                // The key must match the one built in readPlayerInfo, or reads will not find what
                // was written.
                String objectKey = _instance.nakamaUserId + "_playerInfo";
                StorageObjectWrite storageObjectWrite = new StorageObjectWrite(
                        "playerInfo", objectKey,
                        stringifiedPlayerInfo, PermissionRead.OWNER_READ,
                        PermissionWrite.OWNER_WRITE);

                ListenableFuture<StorageObjectAcks> future = _instance.nakamaClient.writeStorageObjects(session, storageObjectWrite);
                Futures.addCallback(future, new FutureCallback<StorageObjectAcks>() {
                    @Override
                    public void onSuccess(@NullableDecl StorageObjectAcks result) {
                        RRUtils.returnToCocos(_instance.appActivity, WRITE_PLAYER_INFO_CALLBACK, requestId);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        RRUtils.returnToCocos(_instance.appActivity, WRITE_PLAYER_INFO_CALLBACK, requestId, RRUtils.createJSONError(t.getMessage()));
                    }
                }, _instance.executorService);
            }

            @Override
            public void onFailure(Throwable t) {
                RRUtils.returnToCocos(_instance.appActivity, WRITE_PLAYER_INFO_CALLBACK, requestId, RRUtils.createJSONError(t.getMessage()));
            }
        }, _instance.executorService);
    }

    /**
     * Reads the object that writePlayerInfo stores for the current user. The first object's value
     * string is returned as JSON, or requestId alone when the server has none.
     */
    public static void readPlayerInfo(final int requestId) {
        ListenableFuture<Session> nakamaSession = verifyNakamaSession();
        Futures.addCallback(nakamaSession, new FutureCallback<Session>() {
            @Override
            public void onSuccess(@NullableDecl Session session) {
                StorageObjectId objectId = new StorageObjectId("playerInfo");
                objectId.setKey(_instance.nakamaUserId + "_playerInfo");
                objectId.setUserId(_instance.nakamaUserId);

                ListenableFuture<StorageObjects> future = _instance.nakamaClient.readStorageObjects(session, objectId);
                Futures.addCallback(future, new FutureCallback<StorageObjects>() {
                    @Override
                    public void onSuccess(@NullableDecl StorageObjects result) {

                        List<StorageObject> objectsList = result.getObjectsList();
                        // An empty list means nothing has been written yet; it is not an error.
                        if(objectsList.size() > 0)
                            RRUtils.returnStringifiedJSONToCocos(_instance.appActivity, READ_PLAYER_INFO_CALLBACK, requestId, objectsList.get(0).getValue());
                        else
                            RRUtils.returnToCocos(_instance.appActivity, READ_PLAYER_INFO_CALLBACK, requestId);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        RRUtils.returnToCocos(_instance.appActivity, READ_PLAYER_INFO_CALLBACK, requestId, RRUtils.createJSONError(t.getMessage()));
                    }
                }, _instance.executorService);
            }

            @Override
            public void onFailure(Throwable t) {
                RRUtils.returnToCocos(_instance.appActivity, READ_PLAYER_INFO_CALLBACK, requestId, RRUtils.createJSONError(t.getMessage()));
            }
        }, _instance.executorService);
    }

    /**
     * Shared path for named RPCs: get a session, call RPC id with the payload, then pass the
     * result to rpcCallback on an executor thread. When the RPC fails, it is reported to Bugsnag
     * with the callback name as context and the payload in a debug tab, and then the error goes to
     * the script. When getting the session fails, the error goes to the script without a report.
     */
    private static void doRPC(final String callback, final String id, final int requestId, final String payload, final RPCCallback rpcCallback) {
        ListenableFuture<Session> nakamaSession = verifyNakamaSession();
        Futures.addCallback(nakamaSession, new FutureCallback<Session>() {
            @Override
            public void onSuccess(@NullableDecl Session session) {
                ListenableFuture<Rpc> rpcFuture = _instance.nakamaClient.rpc(session, id, payload);
                Futures.addCallback(rpcFuture, new FutureCallback<Rpc>() {
                    @Override
                    public void onSuccess(@NullableDecl Rpc result) {
                        rpcCallback.run(result);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        try {
                            Bugsnag.notify(t, new com.bugsnag.android.Callback() {
                                @Override
                                public void beforeNotify(Report report) {
                                    report.getError().setSeverity(Severity.ERROR);
                                    report.getError().setContext(callback);
                                    report.getError().getMetaData().addToTab("debug", "callback", callback);
                                    report.getError().getMetaData().addToTab("debug", "payload", payload);
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            Log.e("RecipeRescue", "RPC<" + callback + ">" + ":" + e.getMessage());
                        }

                        // This is a separate try so that an exception while reporting cannot stop
                        // the script from getting its error callback.
                        try {
                            RRUtils.returnToCocos(_instance.appActivity, callback, requestId, RRUtils.createJSONError(t.getMessage()));
                        }
                        catch (Exception e)
                        {
                            Log.e("RecipeRescue", "RPC<" + callback + ">" + ":" + e.getMessage());
                        }
                    }
                }, _instance.executorService);
            }

            @Override
            public void onFailure(Throwable t) {
                RRUtils.returnToCocos(_instance.appActivity, callback, requestId, RRUtils.createJSONError(t.getMessage()));
            }
        }, _instance.executorService);
    }

    /**
     * Runs on the executor because loginInternal blocks on the network. It returns the cached
     * session while it is valid; otherwise it logs in again, and any failure there fails the
     * returned future.
     */
    private static ListenableFuture<Session> verifyNakamaSession() {
        return _instance.executorService.submit(new Callable<Session>() {
            @Override
            public Session call() throws IOException, JSONException {
                if (_instance.session == null || _instance.session.IsExpired()) {
                    return loginInternal();
                } else return _instance.session;
            }
        });
    }

    /**
     * Needs a prior login() call, because it reuses that login body. Like login, it reads token
     * from inside payload, but it leaves nakamaUserId unchanged.
     */
    private static Session loginInternal() throws IOException, JSONException {
        // postSync blocks until the reply arrives. A body without payload or token throws
        // JSONException, which fails verifyNakamaSession's future and sends the caller down its
        // onFailure path.
        Response response = postSync(_instance.authURL, _instance.stringifiedLoginObject);

        ResponseBody responseBody = response.body();
        JSONObject jsonResponse = new JSONObject(responseBody.string());
        JSONObject sessionObject = new JSONObject(jsonResponse.getString("payload"));
        _instance.session = DefaultSession.restore(sessionObject.getString("token"));

        return _instance.session;
    }

    /**
     * Expects {"value":{...}} with seven named objects, each holding "data" as a JSON string. Each
     * string is parsed and put back in place as an object, and the seven objects are moved to the
     * top level, dropping the "value" wrapper and any other keys under it. Example:
     * {"value":{"user_object":{"data":"{\"lvl\":3}","v":1},...}} becomes
     * {"user_object":{"data":{"lvl":3},"v":1},...}. If any of the seven objects is missing, or its
     * data is not a JSON object string, JSONException is thrown.
     */
    private static JSONObject createRawUserData(JSONObject inputData) throws JSONException {
        JSONObject result = new JSONObject();

        JSONObject payload = inputData.getJSONObject("value");
        JSONObject analytics = payload.getJSONObject("analytics_object");
        JSONObject user = payload.getJSONObject("user_object");
        JSONObject gifting = payload.getJSONObject("gifting_object");
        JSONObject progress = payload.getJSONObject("progress_object");
        JSONObject booster = payload.getJSONObject("booster_object");
        JSONObject collection = payload.getJSONObject("collection_object");
        JSONObject resgen = payload.getJSONObject("resgen_object");


        JSONObject analyticsData = new JSONObject(analytics.getString("data"));
        JSONObject userData = new JSONObject(user.getString("data"));
        JSONObject giftingData = new JSONObject(gifting.getString("data"));
        JSONObject progressData = new JSONObject(progress.getString("data"));
        JSONObject boosterData = new JSONObject(booster.getString("data"));
        JSONObject collectionData = new JSONObject(collection.getString("data"));
        JSONObject resgenData = new JSONObject(resgen.getString("data"));

        // The objects are changed in place, so their other fields are kept.
        analytics.put("data", analyticsData);
        user.put("data", userData);
        gifting.put("data", giftingData);
        progress.put("data", progressData);
        booster.put("data", boosterData);
        collection.put("data", collectionData);
        resgen.put("data", resgenData);

        result.put("analytics_object", analytics);
        result.put("user_object", user);
        result.put("gifting_object", gifting);
        result.put("progress_object", progress);
        result.put("booster_object", booster);
        result.put("collection_object", collection);
        result.put("resgen_object", resgen);

        return result;
    }

    /**
     * enqueue runs the callback on an OkHttp thread, not on the executor.
     */
    private static void get(String url, Callback responseCallback) {
        Request request = Requests.GET(url, GET_HEADERS);
        _instance.httpClient.newCall(request).enqueue(responseCallback);
    }

    private static void postAsync(String url, String body, Callback responseCallback) {
        // The body is sent as UTF-8 JSON; POST_HEADERS sets the same content type.
        RequestBody requestBody = RequestBody.create(body, MediaType.get("application/json; charset=utf-8"));
        Request request = Requests.POST(url, POST_HEADERS, requestBody);
        _instance.httpClient.newCall(request).enqueue(responseCallback);
    }

    /**
     * Blocks the calling thread until the reply arrives; it is used only by loginInternal, which
     * runs on the executor.
     */
    private static Response postSync(String url, String body) throws IOException {
        RequestBody requestBody = RequestBody.create(body, MediaType.get("application/json; charset=utf-8"));
        Request request = Requests.POST(url, POST_HEADERS, requestBody);
        return _instance.httpClient.newCall(request).execute();
    }

    /**
     * Receives the RPC result on an executor thread once the RPC succeeds.
     */
    private interface RPCCallback {
        void run(Rpc response);
    }
}
