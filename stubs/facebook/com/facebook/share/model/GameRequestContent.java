// Stand-in for the Facebook SDK: only the members this project calls.
package com.facebook.share.model;

public final class GameRequestContent {
    public enum Filters { APP_USERS }

    public String title;
    public String message;
    public Filters filters;

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        /** Sets the title. */
        public Builder b(String title) {
            content.title = title;
            return this;
        }

        /** Sets the message. */
        public Builder a(String message) {
            content.message = message;
            return this;
        }

        public Builder setFilters(Filters filters) {
            content.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return content;
        }
    }
}
