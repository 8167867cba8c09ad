// Stand-in for the Facebook SDK's GameRequestContent (com.facebook.share.model) and its builder.
package com.facebook.share.model;

public final class GameRequestContent {
    private final String message;
    private final String title;
    private final String data;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        title = builder.title;
        data = builder.data;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    /**
     * Only message, title and data are kept; the SDK's builder also sets recipients, action type,
     * object id, filters and suggestions.
     */
    public static class Builder {
        private String message;
        private String title;
        private String data;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
