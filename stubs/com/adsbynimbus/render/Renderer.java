// Stand-in for the Nimbus ad SDK's renderer (com.adsbynimbus.render.Renderer), of which the
// mediators call loadBlockingAd(response, activity). The ad is a full-screen dialog with a
// placeholder for its creative: start shows it and reports IMPRESSION, a click reports CLICKED, a
// video reports COMPLETED once it has played for its duration and then shows its end card (or is
// destroyed, with BlockingAdRenderer's dismiss-on-complete), and a close button (or back) appears
// after BlockingAdRenderer's close-button delay. destroy closes it and reports DESTROYED.
package com.adsbynimbus.render;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adsbynimbus.request.NimbusResponse;

public interface Renderer {
    static AdController loadBlockingAd(NimbusResponse response, Activity activity) {
        return new FullScreenAdController(response, activity);
    }

    class FullScreenAdController extends AdController {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final NimbusResponse response;
        private final Dialog dialog;
        private final TextView creative;
        private final Button close;
        private boolean started;
        private boolean destroyed;

        FullScreenAdController(NimbusResponse response, Activity activity) {
            this.response = response;
            dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setCancelable(false);
            dialog.setOnCancelListener(d -> destroy());
            creative = new TextView(activity);
            creative.setText("Nimbus " + response.type() + " ad " + response.bid.crid);
            creative.setGravity(Gravity.CENTER);
            creative.setBackgroundColor(0xFF1E5AA8);
            creative.setTextColor(0xFFFFFFFF);
            creative.setOnClickListener(v -> dispatch(AdEvent.CLICKED));
            dialog.setContentView(creative);
            close = new Button(activity);
            close.setText("Close");
            close.setVisibility(View.GONE);
            close.setOnClickListener(v -> destroy());
            dialog.addContentView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        @Override
        public void start() {
            if (started || destroyed) {
                return;
            }
            started = true;
            dialog.show();
            dispatch(AdEvent.IMPRESSION);
            handler.postDelayed(() -> {
                close.setVisibility(View.VISIBLE);
                dialog.setCancelable(true);
            }, BlockingAdRenderer.closeButtonDelaySeconds * 1000L);
            if ("video".equals(response.type())) {
                handler.postDelayed(this::videoPlayed, response.bid.duration * 1000L);
            }
        }

        private void videoPlayed() {
            dispatch(AdEvent.COMPLETED);
            if (BlockingAdRenderer.dismissOnComplete) {
                destroy();
            } else if (response.companionAds != null && response.companionAds.length > 0) {
                CompanionAd endCard = response.companionAds[0];
                float density = creative.getResources().getDisplayMetrics().density;
                creative.setText("End card");
                creative.setLayoutParams(new FrameLayout.LayoutParams((int) (endCard.width * density),
                        (int) (endCard.height * density), Gravity.CENTER));
            }
        }

        @Override
        public void destroy() {
            if (destroyed) {
                return;
            }
            destroyed = true;
            handler.removeCallbacksAndMessages(null);
            dialog.dismiss();
            dispatch(AdEvent.DESTROYED);
        }
    }
}
