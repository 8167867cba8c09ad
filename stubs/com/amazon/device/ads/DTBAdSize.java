// Stand-in for the APS SDK's ad size (com.amazon.device.ads.DTBAdSize and its video size
// DTBAdSize.DTBVideo): a width and height in dp and the slot UUID that a bid is asked for.
package com.amazon.device.ads;

public class DTBAdSize {
    final int width;
    final int height;
    final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUUID) {
            super(width, height, slotUUID);
        }
    }
}
