// Stand-in for the Facebook SDK's ShareLinkContent (a sign-in service, not rebuilt here).
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

public class ShareLinkContent {
    private ShareLinkContent() {
    }

    public static class Builder {
        private Uri contentUrl;
        private String quote;
        private ShareHashtag shareHashtag;
        private String pageId;
        private String placeId;
        private String ref;
        private List<String> peopleIds;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder setPlaceId(String placeId) {
            this.placeId = placeId;
            return this;
        }

        public Builder setRef(String ref) {
            this.ref = ref;
            return this;
        }

        public Builder setPeopleIds(List<String> peopleIds) {
            this.peopleIds = peopleIds;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
