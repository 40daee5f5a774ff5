// Stand-in for the Facebook SDK's GameRequestDialog (a sign-in service, not rebuilt here): no dialog
// opens; show answers at once with a new request id and the recipients ("to", or the user's friends).
package com.facebook.gamingservices;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Graph;
import com.facebook.share.model.GameRequestContent;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class GameRequestDialog {
    private static final AtomicLong lastRequestId = new AtomicLong(System.currentTimeMillis());
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    /**
     * The callback manager is ignored; the SDK routes the result through it when the dialog's
     * activity returns, whereas show here calls the callback itself.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        List<String> recipients = content.getRecipients();
        if (recipients == null) {
            recipients = new ArrayList<>();
            JSONArray friends = Graph.get().optJSONArray("friends");
            for (int i = 0; i < friends.length(); i++) {
                recipients.add(friends.optJSONObject(i).optString("id"));
            }
        }
        callback.onSuccess(new Result(String.valueOf(lastRequestId.incrementAndGet()), recipients));
    }

    public static class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
