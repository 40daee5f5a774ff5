// Stand-in for the Facebook SDK's GraphRequest (a sign-in service, not rebuilt here): executeAsync
// answers on another thread from the stand-in's small graph (see Graph).
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Answers each request from the in-memory graph instead of calling the Graph API. The access token
 * is never checked. Only GETs of me, me/friends and me/apprequests, and DELETEs of an app request
 * id, are served; any other path gives an error response.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject() == null ? null
                        : response.getJSONObject().optJSONArray("data"), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Thread(() -> callback.onCompleted(execute()), "GraphRequest").start();
    }

    private GraphResponse execute() {
        String path = graphPath.replaceFirst("^/+", "");
        JSONObject graph = Graph.get();
        synchronized (graph) {
            try {
                if (httpMethod == HttpMethod.GET && path.equals("me")) {
                    return new GraphResponse(pick(graph.getJSONObject("me")), null);
                }
                if (httpMethod == HttpMethod.GET && path.equals("me/friends")) {
                    JSONArray friends = graph.getJSONArray("friends");
                    JSONArray data = new JSONArray();
                    for (int i = 0; i < friends.length(); i++) {
                        data.put(pick(friends.getJSONObject(i)));
                    }
                    return new GraphResponse(new JSONObject().put("data", data), null);
                }
                if (httpMethod == HttpMethod.GET && path.equals("me/apprequests")) {
                    return new GraphResponse(new JSONObject().put("data", new JSONArray(graph.getJSONArray("apprequests").toString())), null);
                }
                if (httpMethod == HttpMethod.DELETE) {
                    JSONArray requests = graph.getJSONArray("apprequests");
                    for (int i = 0; i < requests.length(); i++) {
                        if (requests.getJSONObject(i).getString("id").equals(path)) {
                            requests.remove(i);
                            return new GraphResponse(new JSONObject().put("success", true), null);
                        }
                    }
                    return new GraphResponse(null, new FacebookRequestError("Object with ID '" + path + "' does not exist"));
                }
                return new GraphResponse(null, new FacebookRequestError("Unknown path components: /" + path));
            } catch (JSONException e) {
                return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
            }
        }
    }

    // Just the fields asked for in "fields", or all that the object holds when none are asked.
    private JSONObject pick(JSONObject object) throws JSONException {
        // Without a fields parameter, every stored field comes back, whereas the Graph API returns
        // only a default few, such as id and name.
        String fields = parameters == null ? null : parameters.getString("fields");
        if (fields == null) {
            return new JSONObject(object.toString());
        }
        List<String> wanted = Arrays.asList(fields.split(","));
        JSONObject picked = new JSONObject();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (wanted.contains(key)) {
                picked.put(key, object.get(key));
            }
        }
        return picked;
    }
}
