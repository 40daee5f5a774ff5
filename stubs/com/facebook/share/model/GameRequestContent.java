// Stand-in for the Facebook SDK's GameRequestContent (a sign-in service, not rebuilt here).
package com.facebook.share.model;

import java.util.List;

public class GameRequestContent {
    private final List<String> recipients;

    private GameRequestContent(Builder builder) {
        recipients = builder.recipients;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public enum ActionType { SEND, ASKFOR, TURN }

    public enum Filters { APP_USERS, APP_NON_USERS }

    public static class Builder {
        private String message;
        private ActionType actionType;
        private String title;
        private List<String> recipients;
        private String objectId;
        private String data;
        private Filters filters;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
