// Stand-in for the Nimbus ad SDK's ad request (com.adsbynimbus.request.NimbusRequest): the
// placement (position), an impression with a banner and/or a video part (bid floors, video duration
// range) and the Amazon APS parameters, and the companion ads asked for.
package com.adsbynimbus.request;

import com.adsbynimbus.openrtb.request.Format;
import com.adsbynimbus.render.CompanionAd;

import java.util.List;
import java.util.Map;

public class NimbusRequest {
    public final String position;
    final Format format;
    final Impression impression = new Impression();
    CompanionAd[] companionAds;

    private NimbusRequest(String position, Format format, boolean banner, boolean video) {
        this.position = position;
        this.format = format;
        impression.banner = banner ? new Banner() : null;
        impression.video = video ? new Video() : null;
    }

    /**
     * The adPosition argument is ignored in this stub, unlike the Nimbus SDK, which puts it on the
     * request's banner as its ad position.
     */
    public static NimbusRequest forBannerAd(String position, Format format, byte adPosition) {
        return new NimbusRequest(position, format, true, false);
    }

    public static NimbusRequest forInterstitialAd(String position) {
        return new NimbusRequest(position, null, true, true);
    }

    public static NimbusRequest forRewardedVideo(String position) {
        return new NimbusRequest(position, null, false, true);
    }

    public void setCompanionAds(CompanionAd[] companionAds) {
        this.companionAds = companionAds;
    }

    /** The placement and the Amazon APS parameters it carries. */
    @Override
    public String toString() {
        return position + " (aps " + impression.apsParams + ")";
    }

    public Builder builder() {
        return new Builder();
    }

    public class Builder {
        public Impression impression() {
            return impression;
        }
    }

    public static class Impression {
        Banner banner;
        Video video;
        List<Map<String, List<String>>> apsParams;

        public Impression apsParams(List<Map<String, List<String>>> params) {
            apsParams = params;
            return this;
        }

        public Banner banner() {
            return banner;
        }

        public Video video() {
            return video;
        }
    }

    public static class Banner {
        float bidFloor;

        public Banner bidFloor(float floor) {
            bidFloor = floor;
            return this;
        }
    }

    public static class Video {
        float bidFloor;
        int minDuration;
        int maxDuration;

        public Video bidFloor(float floor) {
            bidFloor = floor;
            return this;
        }

        public Video duration(int minSeconds, int maxSeconds) {
            minDuration = minSeconds;
            maxDuration = maxSeconds;
            return this;
        }
    }
}
