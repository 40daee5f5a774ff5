// Stand-in for the Facebook SDK's ShareDialog (a sign-in service, not rebuilt here): no dialog opens;
// show answers at once with a new post id.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Graph;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.concurrent.atomic.AtomicLong;

public class ShareDialog {
    private static final AtomicLong lastPostId = new AtomicLong(System.currentTimeMillis());
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        String userId = Graph.get().optJSONObject("me").optString("id");
        callback.onSuccess(new Sharer.Result(userId + "_" + lastPostId.incrementAndGet()));
    }
}
