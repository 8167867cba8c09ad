// Stand-in for the Nimbus ad SDK's auction response (com.adsbynimbus.request.NimbusResponse), made
// from the request: a new auction id, a bid at the request's highest floor, the stand-in's creative
// id (marked in test mode) and network ("aps" when the request carried Amazon APS parameters, else
// "nimbus"), a video of the shortest duration asked for or a static ad of the banner's size, and
// the companion ads that were asked for.
package com.adsbynimbus.request;

import com.adsbynimbus.render.CompanionAd;

import java.util.UUID;

public class NimbusResponse {
    public static class Bid {
        public final String auction_id = UUID.randomUUID().toString();
        public float bid_raw;
        public String crid;
        public int duration;
        public int w;
        public int h;
    }

    public final Bid bid = new Bid();
    public CompanionAd[] companionAds;
    private final String network;
    private final boolean video;

    public NimbusResponse(NimbusRequest request, boolean testMode) {
        NimbusRequest.Impression impression = request.impression;
        video = impression.video != null;
        bid.bid_raw = Math.max(impression.banner == null ? 0 : impression.banner.bidFloor, video ? impression.video.bidFloor : 0);
        bid.crid = (testMode ? "test-" : "") + (video ? "video-" : "static-") + request.position;
        bid.duration = video ? impression.video.minDuration : 0;
        if (request.format != null) {
            bid.w = request.format.w;
            bid.h = request.format.h;
        }
        network = impression.apsParams != null ? "aps" : "nimbus";
        companionAds = request.companionAds;
    }

    public String network() {
        return network;
    }

    /** "video" or "static". */
    public String type() {
        return video ? "video" : "static";
    }
}
