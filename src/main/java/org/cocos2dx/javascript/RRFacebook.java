/*
 * Connects the Facebook SDK's login, Graph API queries, share dialog and game-request dialog to
 * the Cocos script side. Each public static entry point reads JSON text, drives the SDK, and
 * reports the outcome by calling RRUtils.returnToCocos with a fixed callback name and, usually, a
 * JSONObject payload. One instance comes from getInstance and holds the activity, a single
 * CallbackManager and the two dialogs. initialize must run on that instance before any entry point
 * or onActivityResult, because they read its fields. The hosting activity must forward
 * onActivityResult here, or the login and dialog callbacks registered in initialize never fire.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RRFacebook {

    /**
     * Callback names passed as the first argument to RRUtils.returnToCocos; each SDK outcome has
     * its own name, and LOGIN_ERROR_CALLBACK is also used by login when the permissions string
     * cannot be parsed.
     */
    private static final String LOGIN_SUCCESS_CALLBACK = "cc.RRFacebook.LoginOnSuccess";
    private static final String LOGIN_CANCELLED_CALLBACK = "cc.RRFacebook.LoginOnCancelled";
    private static final String LOGIN_ERROR_CALLBACK = "cc.RRFacebook.LoginOnError";

    private static final String LOGOUT_CALLBACK = "cc.RRFacebook.OnLogout";
    private static final String PROFILE_CALLBACK = "cc.RRFacebook.OnProfile";
    private static final String FRIENDS_CALLBACK = "cc.RRFacebook.OnFriends";
    private static final String GET_APP_REQUESTS_CALLBACK = "cc.RRFacebook.OnGetAppRequests";
    private static final String DELETE_APP_REQUEST_CALLBACK = "cc.RRFacebook.OnDeleteAppRequest";
    private static final String ACCESS_TOKEN_SUCCESS_CALLBACK = "cc.RRFacebook.OnAccessToken";

    private static final String SHARE_DIALOG_SUCCESS_CALLBACK = "cc.RRFacebook.ShareDialogOnSuccess";
    private static final String SHARE_DIALOG_CANCEL_CALLBACK = "cc.RRFacebook.ShareDialogOnCancel";
    private static final String SHARE_DIALOG_ERROR_CALLBACK = "cc.RRFacebook.ShareDialogOnError";

    private static final String GAME_REQUEST_DIALOG_SUCCESS_CALLBACK = "cc.RRFacebook.GameRequestDialogOnSuccess";
    private static final String GAME_REQUEST_DIALOG_CANCEL_CALLBACK = "cc.RRFacebook.GameRequestDialogOnCancel";
    private static final String GAME_REQUEST_DIALOG_ERROR_CALLBACK = "cc.RRFacebook.GameRequestDialogOnError";

    /**
     * Stays null until getInstance is first called; every static entry point dereferences it
     * directly, so calling one earlier throws NullPointerException.
     */
    private static RRFacebook _instance = null;
    /**
     * These four fields are assigned only in initialize and are null before it runs.
     */
    private AppActivity appActivity;
    private CallbackManager callbackManager;
    private GameRequestDialog gameRequestDialog;
    private ShareDialog shareDialog;

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static RRFacebook getInstance() {

        if (_instance == null) {
            _instance = new RRFacebook();
        }
        return _instance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private RRFacebook() {

    }

    /**
     * Builds the CallbackManager and both dialogs against the given activity, then registers the
     * game-request, share and login callbacks on that one manager, so all three are driven by
     * results passed to onActivityResult.
     */
    public void initialize(AppActivity appActivity) {

        this.appActivity = appActivity;
        this.callbackManager = CallbackManager.Factory.create();
        this.gameRequestDialog = new GameRequestDialog(appActivity);
        this.shareDialog = new ShareDialog(appActivity);

        // The anonymous callbacks reach state through _instance, which is this same object because
        // the constructor is private and getInstance is the only source of instances.
        this.gameRequestDialog.registerCallback(this.callbackManager,
           new FacebookCallback<GameRequestDialog.Result>() {
               @Override
               public void onSuccess(GameRequestDialog.Result result) {
                   JSONObject jsonObject = new JSONObject();
                   try {
                       jsonObject.put("requestId", result.getRequestId());
                       // The recipient ids from the dialog result are sent as a JSON array next to
                       // the request id.
                       jsonObject.put("recipients", _instance.collectionToJson(result.getRequestRecipients()));
                       RRUtils.returnToCocos(_instance.appActivity, GAME_REQUEST_DIALOG_SUCCESS_CALLBACK, jsonObject);
                   } catch (JSONException e) {
                       // If building the payload throws, only the stack trace is printed and the
                       // script side receives no callback for this outcome.
                       e.printStackTrace();
                   }
               }

               @Override
               public void onCancel() {
                   // A cancel sends the callback name with no payload.
                   RRUtils.returnToCocos(_instance.appActivity, GAME_REQUEST_DIALOG_CANCEL_CALLBACK);
               }

               @Override
               public void onError(FacebookException error) {
                   JSONObject jsonObject = new JSONObject();
                   try {
                       // The error is sent as Throwable.toString(), which is the exception class
                       // name followed by its message.
                       jsonObject.put("error", error.toString());
                       RRUtils.returnToCocos(_instance.appActivity, GAME_REQUEST_DIALOG_ERROR_CALLBACK, jsonObject);
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
           });

        // Share outcomes follow the same pattern as the game-request dialog: a post id on success,
        // no payload on cancel, and an error string on failure.
        this.shareDialog.registerCallback(this.callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("postId", result.getPostId());
                    RRUtils.returnToCocos(_instance.appActivity, SHARE_DIALOG_SUCCESS_CALLBACK, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                RRUtils.returnToCocos(_instance.appActivity, SHARE_DIALOG_CANCEL_CALLBACK);
            }

            @Override
            public void onError(FacebookException error) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("error", error.toString());
                    RRUtils.returnToCocos(_instance.appActivity, SHARE_DIALOG_ERROR_CALLBACK, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // LoginManager is the SDK-wide singleton, and the callback is tied to this class's
        // CallbackManager, so login results arrive here only through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Unqualified helper calls here resolve to the enclosing instance,
                            // which is the same object as _instance.
                            jsonObject.put("accessToken", convertAccessTokenToJSON(loginResult.getAccessToken()));
                            // Both permission sets are turned into JSON string arrays, so an empty
                            // set is sent as [].
                            jsonObject.put("recentlyGrantedPermissions", collectionToJson(loginResult.getRecentlyGrantedPermissions()));
                            jsonObject.put("recentlyDeniedPermissions", collectionToJson(loginResult.getRecentlyDeniedPermissions()));
                            RRUtils.returnToCocos(_instance.appActivity, LOGIN_SUCCESS_CALLBACK, jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        JSONObject jsonObject = new JSONObject();

                        try {
                            // In org.json, putting a null value removes the key, so the cancel
                            // payload that is actually sent is an empty object.
                            jsonObject.put("accessToken", null);
                            RRUtils.returnToCocos(_instance.appActivity, LOGIN_CANCELLED_CALLBACK, jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(FacebookException error) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("error", error.toString());
                            // The null put removes the key, so the error payload carries only
                            // "error".
                            jsonObject.put("accessToken", null);
                            RRUtils.returnToCocos(_instance.appActivity, LOGIN_ERROR_CALLBACK, jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Expects a JSON array string such as ["public_profile","email"], which becomes a two-element
     * collection passed to logInWithReadPermissions. The result arrives later through the login
     * callback registered in initialize. The throws clause only covers the put in the catch block.
     */
    public static void login(@Nullable String permissions) throws JSONException {

        try {
            JSONArray permissionsStrArray = new JSONArray(permissions);
            Collection<String> permissionsCollection = _instance.jsonToCollection(permissionsStrArray);
            LoginManager.getInstance().logInWithReadPermissions(_instance.appActivity, permissionsCollection);
        } catch (Exception e) {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error", "Invalid Permissions");
            RRUtils.returnToCocos(_instance.appActivity, LOGIN_ERROR_CALLBACK, jsonObject);
        }

    }

    /**
     * The logout callback is sent right after logOut returns, with no payload.
     */
    public static void logout() {

        LoginManager.getInstance().logOut();
        RRUtils.returnToCocos(_instance.appActivity, LOGOUT_CALLBACK);
    }

    /**
     * Reports on the success callback in both cases. With no current token there is no payload,
     * and a token is sent whether or not it has expired, with isExpired telling the two apart.
     */
    public static void getAccessToken() throws JSONException {

        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            RRUtils.returnToCocos(_instance.appActivity, ACCESS_TOKEN_SUCCESS_CALLBACK);
        } else {
            RRUtils.returnToCocos(_instance.appActivity, ACCESS_TOKEN_SUCCESS_CALLBACK, _instance.convertAccessTokenToJSON(token));
        }
    }

    /**
     * params is a JSON object with an optional "fields" array. For example,
     * {"fields":["id","name"]} makes the /me request ask for "id,name". The result or error
     * arrives asynchronously on PROFILE_CALLBACK.
     */
    public static void getProfile(String params) throws JSONException {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        JSONObject result = new JSONObject();

        //If Invalid Access Token
        if (accessToken == null) {
            result.put("error", "Access Token is null. Ensure you are logged in before calling this function.");
            RRUtils.returnToCocos(_instance.appActivity, PROFILE_CALLBACK, result);
            return;
        }
        if (accessToken.isExpired()) {
            result.put("error", "Access Token is expired. Please re-authenticate and ensure the access token is valid.");
            RRUtils.returnToCocos(_instance.appActivity, PROFILE_CALLBACK, result);
            return;
        }

        // Proceed with GraphRequest if access token is valid
        Bundle bundle = new Bundle();
        // This parse sits outside the try, so malformed params throw JSONException to the caller
        // and no callback is sent.
        JSONObject jsonObject = new JSONObject(params);

        try {
            // getJSONArray throws when "fields" is absent or not an array. That exception, and one
            // from reading a non-string element, falls into the empty catch. An empty array also
            // leaves the bundle without "fields".
            JSONArray fieldsArray = jsonObject.getJSONArray("fields");
            if (fieldsArray.length() > 0) {
                bundle.putString("fields", _instance.joinFieldsForBundle(fieldsArray));
            }
        } catch (JSONException e) {
            // "fields" is optional; request default fields if missing or invalid
        }
        // The lambda runs once the response arrives. On error, the still-empty result object
        // captured above receives the SDK's error message as its only key.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
            FacebookRequestError error = response.getError();
            if (error != null) {
                try {
                    result.put("error", error.getErrorMessage());
                    RRUtils.returnToCocos(_instance.appActivity, PROFILE_CALLBACK, result);
                } catch (JSONException e) {
                    // Nothing is reported if the error can't be added
                }
            } else {
                // Successful response, send back the graph JSON object
                RRUtils.returnToCocos(_instance.appActivity, PROFILE_CALLBACK, response.getJSONObject());
            }
        });

        // Sets the bundle as the request's parameters; with no "fields" entry, the Graph API
        // decides which fields to return.
        request.setParameters(bundle);
        // executeAsync returns at once, so this method finishes before any PROFILE_CALLBACK is
        // sent.
        request.executeAsync();
    }

    /**
     * Follows the same steps as getProfile, but queries the friends list and reports on
     * FRIENDS_CALLBACK.
     */
    public static void getFriends(String params) throws JSONException {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        JSONObject result = new JSONObject();

        //If Invalid Access Token
        if (accessToken == null) {
            result.put("error", "Access Token is null. Ensure you are logged in before calling this function.");
            RRUtils.returnToCocos(_instance.appActivity, FRIENDS_CALLBACK, result);
            return;
        }
        if (accessToken.isExpired()) {
            result.put("error", "Access Token is expired. Please re-authenticate and ensure the access token is valid.");
            RRUtils.returnToCocos(_instance.appActivity, FRIENDS_CALLBACK, result);
            return;
        }

        // Proceed with GraphRequest if access token is valid
        Bundle bundle = new Bundle();
        JSONObject jsonObject = new JSONObject(params);

        try {
            JSONArray fieldsArray = jsonObject.getJSONArray("fields");
            if (fieldsArray.length() > 0) {
                bundle.putString("fields", _instance.joinFieldsForBundle(fieldsArray));
            }
        } catch (JSONException e) {
            // "fields" is optional; request default fields if missing or invalid
        }
        // On success, the whole response JSON object is sent rather than the array the lambda
        // receives.
        GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, (array, response) -> {
            FacebookRequestError error = response.getError();
            if (error != null) {
                try {
                    result.put("error", error.getErrorMessage());
                    RRUtils.returnToCocos(_instance.appActivity, FRIENDS_CALLBACK, result);
                } catch (JSONException e) {
                    // Nothing is reported if the error can't be added
                }
            } else {
                // Successful response, send back the graph JSON object
                RRUtils.returnToCocos(_instance.appActivity, FRIENDS_CALLBACK, response.getJSONObject());
            }
        });

        // Same as getProfile: the bundle holds "fields" only when a non-empty array was given.
        request.setParameters(bundle);
        request.executeAsync();
    }

    /**
     * Issues a GET to the fixed /me/apprequests path with no parameters after the same token
     * checks, reporting on GET_APP_REQUESTS_CALLBACK.
     */
    public static void getAppRequests() throws JSONException {

        String urlEndpoint = "/me/apprequests";
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        JSONObject result = new JSONObject();

        //If Invalid Access Token
        if (accessToken == null) {
            result.put("error", "Access Token is null. Ensure you are logged in before calling this function.");
            RRUtils.returnToCocos(_instance.appActivity, GET_APP_REQUESTS_CALLBACK, result);
            return;
        }
        if (accessToken.isExpired()) {
            result.put("error", "Access Token is expired. Please re-authenticate and ensure the access token is valid.");
            RRUtils.returnToCocos(_instance.appActivity, GET_APP_REQUESTS_CALLBACK, result);
            return;
        }

        // The null argument passes no parameters, so the endpoint's default fields are returned.
        GraphRequest request = new GraphRequest(accessToken, urlEndpoint, null, HttpMethod.GET, response -> {
            FacebookRequestError error = response.getError();
            if (error != null) {
                try {
                    result.put("error", error.getErrorMessage());
                    RRUtils.returnToCocos(_instance.appActivity, GET_APP_REQUESTS_CALLBACK, result);

                } catch (JSONException e) {
                    // Nothing is reported if the error can't be added
                }
            } else {
                // Successful response, send back the graph JSON object
                RRUtils.returnToCocos(_instance.appActivity, GET_APP_REQUESTS_CALLBACK, response.getJSONObject());
            }
        });
        // Runs asynchronously, and the outcome is reported only from the lambda above.
        request.executeAsync();
    }

    /**
     * path is used unchanged as the Graph path of the DELETE, typically the id of a request
     * returned by getAppRequests, and the outcome goes to DELETE_APP_REQUEST_CALLBACK.
     */
    public static void deleteAppRequest(String path) throws JSONException {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        JSONObject result = new JSONObject();

        //If Invalid Access Token
        if (accessToken == null) {
            result.put("error", "Access Token is null. Ensure you are logged in before calling this function.");
            RRUtils.returnToCocos(_instance.appActivity, DELETE_APP_REQUEST_CALLBACK, result);
            return;
        }
        if (accessToken.isExpired()) {
            result.put("error", "Access Token is expired. Please re-authenticate and ensure the access token is valid.");
            RRUtils.returnToCocos(_instance.appActivity, DELETE_APP_REQUEST_CALLBACK, result);
            return;
        }

        // The success payload is whatever JSON object the Graph API returns for the delete.
        GraphRequest request = new GraphRequest(accessToken, path, null, HttpMethod.DELETE, response -> {
            FacebookRequestError error = response.getError();
            if (error != null) {
                try {
                    result.put("error", error.getErrorMessage());
                    RRUtils.returnToCocos(_instance.appActivity, DELETE_APP_REQUEST_CALLBACK, result);
                } catch (JSONException e) {
                    // Nothing is reported if the error can't be added
                }
            } else {
                // Successful response, send back the graph JSON object
                RRUtils.returnToCocos(_instance.appActivity, DELETE_APP_REQUEST_CALLBACK, response.getJSONObject());
            }
        });

        request.executeAsync();
    }

    /**
     * content is a JSON object in which "message" is required and every other key is optional. For
     * example, {"message":"Help me","action_type":"askfor","to":["1","2"]} yields an ASKFOR
     * request to two recipients.
     */
    public static void openGameRequestDialog(String content) throws JSONException {

        JSONObject jsonObject = new JSONObject(content);
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        // getString throws JSONException when "message" is missing, which ends the method before
        // any dialog is shown and without a callback.
        builder.setMessage(jsonObject.getString("message"));

        if (jsonObject.has("action_type")) {
            // An unrecognised action_type string is converted to null and passed to the builder as
            // such.
            builder.setActionType(_instance.convertStringToActionType(jsonObject.getString("action_type")));
        }

        if (jsonObject.has("title")) {
            builder.setTitle(jsonObject.getString("title"));
        }

        if (jsonObject.has("to")) {
            JSONArray jsonArray = jsonObject.getJSONArray("to");
            // This cast works only because jsonToCollection builds an ArrayList. Changing that
            // return type would make this throw ClassCastException.
            builder.setRecipients((ArrayList<String>) _instance.jsonToCollection(jsonArray));
        }

        if (jsonObject.has("object_id")) {
            builder.setObjectId(jsonObject.getString("object_id"));
        }

        if (jsonObject.has("data")) {
            builder.setData(jsonObject.getString("data"));
        }
        if (jsonObject.has("filters")) {
            // Likewise, a filters string other than the two supported values is passed to
            // setFilters as null.
            builder.setFilters(_instance.convertStringToFilters(jsonObject.getString("filters")));
        }

        GameRequestContent gameRequestContent = builder.build();

        // The dialog is the one created in initialize, so its success, cancel or error is reported
        // through the callbacks registered there.
        _instance.gameRequestDialog.show(gameRequestContent);
    }

    /**
     * content must contain "link", which getString requires; the other keys are copied into the
     * builder only when present, and the outcome goes through the share callbacks from initialize.
     */
    public static void openShareLinkDialog(String content) throws JSONException {

        JSONObject jsonObject = new JSONObject(content);

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        // The link text is parsed as a URI without checks, and a missing "link" key throws
        // JSONException before anything is shown.
        builder.setContentUrl(Uri.parse(jsonObject.getString("link")));

        if (jsonObject.has("quote")) {
            builder.setQuote(jsonObject.getString("quote"));
        }

        if (jsonObject.has("hashtag")) {
            ShareHashtag.Builder shareHashtagBuilder = new ShareHashtag.Builder();
            // The hashtag string is wrapped in a ShareHashtag object, because the builder accepts
            // only that type.
            shareHashtagBuilder.setHashtag(jsonObject.getString("hashtag"));
            builder.setShareHashtag(shareHashtagBuilder.build());
        }

        if (jsonObject.has("pageId")) {
            builder.setPageId(jsonObject.getString("pageId"));
        }

        if (jsonObject.has("placeId")) {
            builder.setPlaceId(jsonObject.getString("placeId"));
        }

        if (jsonObject.has("ref")) {
            builder.setRef(jsonObject.getString("ref"));
        }

        if (jsonObject.has("peopleIds")) {
            JSONArray jsonArray = jsonObject.getJSONArray("peopleIds");
            // The cast again depends on jsonToCollection returning an ArrayList.
            builder.setPeopleIds((ArrayList<String>) _instance.jsonToCollection(jsonArray));
        }

        ShareLinkContent shareLinkContent = builder.build();
        _instance.shareDialog.show(shareLinkContent);
    }

    /**
     * Flattens a token into JSON: permission sets become string arrays and both dates become
     * formatted strings from dateToJson. A null token would throw NullPointerException, so callers
     * pass only non-null tokens.
     */
    private JSONObject convertAccessTokenToJSON(AccessToken accessToken) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("applicationId", accessToken.getApplicationId());
        jsonObject.put("declinedPermissions", collectionToJson(accessToken.getDeclinedPermissions()));
        jsonObject.put("expires", dateToJson(accessToken.getExpires()));
        jsonObject.put("lastRefresh", dateToJson(accessToken.getLastRefresh()));
        jsonObject.put("permissions", collectionToJson(accessToken.getPermissions()));
        jsonObject.put("token", accessToken.getToken());
        jsonObject.put("userId", accessToken.getUserId());
        jsonObject.put("isExpired", accessToken.isExpired());

        return jsonObject;
    }

    /**
     * Formats in the device's default time zone, giving date, 'T', 24-hour time with milliseconds,
     * and a zone offset. A new formatter is built on each call.
     */
    private String dateToJson(Date date) {
        SimpleDateFormat sdf;
        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        } catch (Exception e) {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
        }
        return sdf.format(date);
    }

    /**
     * Copies elements in the collection's iteration order, so an empty collection gives [] and a
     * null one throws NullPointerException.
     */
    private JSONArray collectionToJson(Collection<String> collection) {
        JSONArray jsonArray = new JSONArray();
        for (String element : collection) {
            jsonArray.put(element);
        }
        return jsonArray;
    }

    /**
     * Reads elements by index with getString into an ArrayList presized to the array length. The
     * ArrayList type is what the casts in openGameRequestDialog and openShareLinkDialog depend on.
     */
    private Collection<String> jsonToCollection(JSONArray jsonArray) throws JSONException {
        Collection<String> collection = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            collection.add(jsonArray.getString(i));
        }
        return collection;
    }

    private GameRequestContent.ActionType convertStringToActionType(String actionType) {
        // Matching is case-insensitive through toUpperCase, so "askFor" maps to ASKFOR, and any
        // other text returns null.
        switch (actionType.toUpperCase()) {
            case "SEND":
                return GameRequestContent.ActionType.SEND;
            case "ASKFOR":
                return GameRequestContent.ActionType.ASKFOR;
            case "TURN":
                return GameRequestContent.ActionType.TURN;
            default:
                return null;
        }
    }

    private GameRequestContent.Filters convertStringToFilters(String filters) {
        // "app_non_users" maps to APP_NON_USERS, and any value besides the two listed returns
        // null.
        switch (filters.toUpperCase()) {
            case "APP_USERS":
                return GameRequestContent.Filters.APP_USERS;
            case "APP_NON_USERS":
                return GameRequestContent.Filters.APP_NON_USERS;
            default:
                return null;
        }
    }

    /**
     * Joins the field names with commas, so ["id","name","email"] becomes "id,name,email". Both
     * callers check for a non-empty array first, so they never reach the empty-string branch.
     */
    private String joinFieldsForBundle(JSONArray fieldsArray) throws JSONException {
        if (fieldsArray.length() > 0) {
            String[] fields = new String[fieldsArray.length()];
            for (int i = 0; i < fieldsArray.length(); i++) {
                fields[i] = fieldsArray.getString(i);
            }
            return TextUtils.join(",", fields);
        }
        return "";  // Return empty string if no fields are available
    }

    /**
     * Must be called from the activity's own onActivityResult so the login, share and game-request
     * callbacks receive their results. Calling it before initialize throws NullPointerException,
     * because callbackManager is still null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
