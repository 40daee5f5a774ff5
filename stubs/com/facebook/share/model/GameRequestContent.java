// Stand-in for the Facebook SDK's GameRequestContent (a sign-in service, not rebuilt here). The dialog answers with the recipients alone, so the builder keeps no more.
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
        private List<String> recipients;

        /**
         * Unlike the SDK, whose content keeps the message, action type, title, object id, data and
         * filters for their getters, these setters drop their arguments.
         */
        public Builder setMessage(String message) {
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setObjectId(String objectId) {
            return this;
        }

        public Builder setData(String data) {
            return this;
        }

        public Builder setFilters(Filters filters) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
