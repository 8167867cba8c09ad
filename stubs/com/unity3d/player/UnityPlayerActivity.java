// Stand-in for Unity's launcher activity (com.unity3d.player.UnityPlayerActivity), which the Unity
// engine provides at run time. It only makes itself Unity's current activity.
package com.unity3d.player;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Extends FragmentActivity, while Unity's extends plain Activity.
 */
public class UnityPlayerActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
