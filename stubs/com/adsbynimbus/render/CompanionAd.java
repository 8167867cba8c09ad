// Stand-in for the Nimbus ad SDK's companion ad (com.adsbynimbus.render.CompanionAd), with its
// Kotlin companion object: an end card is shown, at its size in dp, once the video has played.
package com.adsbynimbus.render;

public class CompanionAd {
    public static final Companion Companion = new Companion();

    final int width;
    final int height;

    private CompanionAd(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static final class Companion {
        public CompanionAd end(int width, int height) {
            return new CompanionAd(width, height);
        }
    }
}
