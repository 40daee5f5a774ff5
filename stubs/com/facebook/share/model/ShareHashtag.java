// Stand-in for the Facebook SDK's ShareHashtag (a sign-in service, not rebuilt here). No dialog shows it here, so the builder keeps nothing.
package com.facebook.share.model;

public class ShareHashtag {
    private ShareHashtag() {
    }

    public static class Builder {
        public Builder setHashtag(String hashtag) {
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag();
        }
    }
}
