// Stand-in for the Facebook SDK's ShareLinkContent (a sign-in service, not rebuilt here). No dialog shows it here, so the builder keeps nothing.
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

public class ShareLinkContent {
    private ShareLinkContent() {
    }

    public static class Builder {
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public Builder setQuote(String quote) {
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            return this;
        }

        public Builder setPageId(String pageId) {
            return this;
        }

        public Builder setPlaceId(String placeId) {
            return this;
        }

        public Builder setRef(String ref) {
            return this;
        }

        public Builder setPeopleIds(List<String> peopleIds) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
