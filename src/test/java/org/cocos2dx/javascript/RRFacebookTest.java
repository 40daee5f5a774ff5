/*
 * Drives RRFacebook's static entry points against the Facebook SDK stub, which answers from a
 * small local graph. Each test checks the JS call sent back, read through answer(). Most tests set
 * the login state first, by logging out or in, instead of relying on what an earlier test left.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RRFacebookTest extends AppTest {
    /**
     * The error text JS receives when a Graph call is made without a login.
     */
    private static final String NO_TOKEN = "Access Token is null. Ensure you are logged in before calling this function.";

    /**
     * Consumes the login answer, so the next answer() belongs to the call under test.
     */
    private static void login() throws Exception {
        RRFacebook.login("[\"public_profile\",\"email\"]");
        assertTrue(answer().startsWith("cc.RRFacebook.LoginOnSuccess("));
    }

    @Test
    public void loginGrantsThePermissionsUntilLogout() throws Exception {
        // Logging out first puts the token state in a known place. With no token, OnAccessToken is
        // called with no argument.
        RRFacebook.logout();
        assertEquals("cc.RRFacebook.OnLogout();", answer());
        RRFacebook.getAccessToken();
        assertEquals("cc.RRFacebook.OnAccessToken();", answer());

        // Permissions must come as a JSON array string; a bare name is refused as invalid.
        RRFacebook.login("public_profile");
        assertEquals("cc.RRFacebook.LoginOnError('{\"error\":\"Invalid Permissions\"}');", answer());

        RRFacebook.login("[\"public_profile\",\"email\"]");
        // The success payload lists the permissions just granted, in the order they were asked
        // for.
        JSONObject result = data(answer());
        assertEquals(new JSONArray("[\"public_profile\",\"email\"]").toString(),
                result.getJSONArray("recentlyGrantedPermissions").toString());
        RRFacebook.getAccessToken();
        JSONObject token = data(answer());
        // getAccessToken returns the same token string that login reported, for graph user 1001.
        assertEquals(result.getJSONObject("accessToken").getString("token"), token.getString("token"));
        assertEquals("1001", token.getString("userId"));
        assertFalse(token.getBoolean("isExpired"));

        RRFacebook.logout();
        assertEquals("cc.RRFacebook.OnLogout();", answer());
        // After logout, the token is gone again.
        RRFacebook.getAccessToken();
        assertEquals("cc.RRFacebook.OnAccessToken();", answer());
    }

    @Test
    public void profileAndFriendsGiveTheFieldsAskedFor() throws Exception {
        RRFacebook.logout();
        answer();
        // Without a login, the profile call answers an error object instead of a profile.
        RRFacebook.getProfile("{}");
        assertEquals(NO_TOKEN, data(answer()).getString("error"));

        login();
        // Only the fields named come back.
        RRFacebook.getProfile("{\"fields\":[\"id\",\"name\"]}");
        assertEquals("cc.RRFacebook.OnProfile('{\"id\":\"1001\",\"name\":\"Ada Cook\"}');", answer());
        // With no fields asked for, the whole stored profile comes back, email included.
        RRFacebook.getProfile("{}");
        assertEquals("ada@example.com", data(answer()).getString("email"));
        RRFacebook.getFriends("{\"fields\":[\"name\"]}");
        assertEquals("cc.RRFacebook.OnFriends('{\"data\":[{\"name\":\"Ben Baker\"},{\"name\":\"Cleo Chef\"}]}');", answer());
    }

    @Test
    public void aDeletedAppRequestIsGone() throws Exception {
        login();
        RRFacebook.getAppRequests();
        // Takes the id of the first pending request in the graph.
        String id = data(answer()).getJSONArray("data").getJSONObject(0).getString("id");
        RRFacebook.deleteAppRequest(id);
        assertEquals("cc.RRFacebook.OnDeleteAppRequest('{\"success\":true}');", answer());
        RRFacebook.getAppRequests();
        // The deletion lasts: the id no longer appears in the list.
        assertFalse(answer().contains("\"" + id + "\""));
        // Deleting the same id a second time gives the graph's does-not-exist error.
        RRFacebook.deleteAppRequest(id);
        assertEquals("Object with ID '" + id + "' does not exist", data(answer()).getString("error"));
    }

    @Test
    public void dialogsAnswerWithTheNewRequestOrPost() throws Exception {
        // With explicit recipients, the result lists exactly those recipients.
        RRFacebook.openGameRequestDialog("{\"message\":\"Send me a life\",\"to\":[\"1002\"],\"action_type\":\"askfor\",\"filters\":\"app_users\"}");
        JSONObject request = data(answer());
        assertEquals("[\"1002\"]", request.getJSONArray("recipients").toString());
        // With no "to", the request goes to 1002 and 1003, and each dialog gets a request id of
        // its own.
        RRFacebook.openGameRequestDialog("{\"message\":\"Join me\"}");
        JSONObject toFriends = data(answer());
        assertEquals("[\"1002\",\"1003\"]", toFriends.getJSONArray("recipients").toString());
        assertFalse(request.getString("requestId").equals(toFriends.getString("requestId")));

        RRFacebook.openShareLinkDialog("{\"link\":\"https://example.com/level/3\",\"quote\":\"I did it\",\"hashtag\":\"#cooking\"}");
        // A share's post id starts with user id 1001 followed by an underscore.
        assertTrue(answer().startsWith("cc.RRFacebook.ShareDialogOnSuccess('{\"postId\":\"1001_"));
    }
}
