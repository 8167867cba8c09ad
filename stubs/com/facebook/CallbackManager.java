// Stand-in for the Facebook SDK's CallbackManager (com.facebook). The login and the dialogs start
// an activity for result and register their callback here under their request code; the activity
// that started it hands the result on through onActivityResult. A result whose data carries an
// "error" extra gives onError with that message, else RESULT_OK gives onSuccess and any other code
// gives onCancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManager {
    private final Map<Integer, BiConsumer<Integer, Intent>> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Used by the stand-in's login and dialogs: success turns the result's data into a RESULT. */
    public <RESULT> void registerCallback(
            int requestCode, FacebookCallback<RESULT> callback, Function<Intent, RESULT> success) {
        callbacks.put(requestCode, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(success.apply(data));
            } else {
                callback.onCancel();
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> callback = callbacks.get(requestCode);
        if (callback != null) {
            callback.accept(resultCode, data);
        }
        return callback != null;
    }
}
