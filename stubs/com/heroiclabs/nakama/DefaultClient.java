// Small working replacement of the Nakama Java client's DefaultClient: it speaks Nakama's HTTP API with
// OkHttp to the host and port it is given, the session's token as bearer. Each call's future fails
// with the server's message on an HTTP error.
package com.heroiclabs.nakama;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.heroiclabs.nakama.api.Rpc;
import com.heroiclabs.nakama.api.StorageObjectAcks;
import com.heroiclabs.nakama.api.StorageObjects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DefaultClient implements Client {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final String baseUrl;
    private final OkHttpClient httpClient;

    /**
     * Only the host, port, ssl flag and deadline are used; the server key, keep-alive times and
     * trace flag, which the real gRPC client uses, are ignored.
     */
    public DefaultClient(String serverKey, String host, int port, boolean ssl, int deadlineAfterMs,
                         long keepAliveTimeMs, long keepAliveTimeoutMs, boolean trace) {
        baseUrl = (ssl ? "https://" : "http://") + host + ":" + port;
        httpClient = new OkHttpClient.Builder().callTimeout(deadlineAfterMs, TimeUnit.MILLISECONDS).build();
    }

    @Override
    public ListenableFuture<Rpc> rpc(Session session, String id, String payload) {
        // The HTTP API takes the payload as a JSON string.
        return call(session, "POST", "/v2/rpc/" + id, JSONObject.quote(payload), Rpc::new);
    }

    @Override
    public ListenableFuture<StorageObjectAcks> writeStorageObjects(Session session, StorageObjectWrite... objects) {
        List<Object> list = new ArrayList<>();
        for (StorageObjectWrite object : objects) {
            list.add(object.toJson());
        }
        // The acks the server returns are dropped and an empty object comes back, where the real
        // client gives each written object's key and version.
        return call(session, "PUT", "/v2/storage", body("objects", list), json -> new StorageObjectAcks());
    }

    @Override
    public ListenableFuture<StorageObjects> readStorageObjects(Session session, StorageObjectId... objectIds) {
        List<Object> list = new ArrayList<>();
        for (StorageObjectId objectId : objectIds) {
            list.add(objectId.toJson());
        }
        return call(session, "POST", "/v2/storage", body("object_ids", list), StorageObjects::new);
    }

    private static String body(String name, List<Object> list) {
        return new JSONObject(Collections.singletonMap(name, new JSONArray(list))).toString();
    }

    private <T> ListenableFuture<T> call(Session session, String method, String path, String body, final Parser<T> parser) {
        final SettableFuture<T> future = SettableFuture.create();
        Request request = new Request.Builder()
                .url(baseUrl + path)
                .header("Authorization", "Bearer " + session.getAuthToken())
                .method(method, RequestBody.create(body, JSON))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                future.setException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (response.isSuccessful()) {
                        future.set(parser.parse(json));
                    } else {
                        future.setException(new IOException(json.optString("message", response.message())));
                    }
                } catch (JSONException e) {
                    future.setException(e);
                }
            }
        });
        return future;
    }

    private interface Parser<T> {
        T parse(JSONObject json) throws JSONException;
    }
}
