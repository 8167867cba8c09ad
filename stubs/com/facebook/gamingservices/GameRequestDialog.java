// Stand-in for the Facebook SDK's GameRequestDialog (com.facebook.gamingservices): refuses a
// request without a message; the request id is made from the content.
package com.facebook.gamingservices;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.Objects;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public GameRequestDialog(Activity activity) {
        super(activity, 0xface + 2);
    }

    @Override
    protected String refusal(GameRequestContent content) {
        String message = content.getMessage();
        return message == null || message.isEmpty() ? "Message must be specified for game request content" : null;
    }

    @Override
    protected String idOf(GameRequestContent content) {
        return Integer.toHexString(Objects.hash(content.getMessage(), content.getTitle(), content.getData()));
    }

    @Override
    protected Result result(String id) {
        return new Result(id);
    }

    /**
     * Carries no recipients here; the Facebook SDK's result also lists them, with
     * getRequestRecipients.
     */
    public static final class Result {
        private final String requestId;

        private Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
