// Stand-in for Unity's player class (com.unity3d.player.UnityPlayer), which the Unity engine
// provides at run time. It holds Unity's activity and logs each message that the plug-in sends to a
// Unity game object, as "<gameObject>.<method>: <message>" under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
