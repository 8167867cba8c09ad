// Stand-in for the Facebook SDK's FacebookDialogBase (com.facebook.internal), the base of its
// dialogs. show refuses content the SDK would refuse with onError; else it starts the dialog screen
// for result from the activity, with an "id" extra made from the content, which the screen hands
// back on success. The activity hands the result on to the CallbackManager.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** Why the SDK refuses the content, or null. */
    protected abstract String refusal(CONTENT content);

    protected abstract String idOf(CONTENT content);

    /** The result for the id that the dialog screen handed back, null if it handed back none. */
    protected abstract RESULT result(String id);

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
        callbackManager.registerCallback(requestCode, callback,
                data -> result(data == null ? null : data.getStringExtra("id")));
    }

    public void show(CONTENT content) {
        String refusal = refusal(content);
        if (refusal != null) {
            callback.onError(new FacebookException(refusal));
        } else {
            activity.startActivityForResult(new Intent(getClass().getName())
                    .putExtra("id", idOf(content)), requestCode);
        }
    }
}
