// Stand-in for the Nimbus ad SDK's ad manager (com.adsbynimbus.NimbusAdManager), which the ad SDK
// provides at run time. There is no network and no refresh: the auction runs on the main thread and
// fails with NOT_INITIALIZED before Nimbus.initialize and with NO_BID for a blank placement, else
// logs what the request sends (tag "Nimbus") and answers with a response made from the request
// (NimbusResponse). showAd then renders an inline ad view into the given container: its controller
// reports IMPRESSION once the view is shown and CLICKED when it is clicked.
package com.adsbynimbus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adsbynimbus.openrtb.request.User;
import com.adsbynimbus.render.AdController;
import com.adsbynimbus.render.AdEvent;
import com.adsbynimbus.request.NimbusRequest;
import com.adsbynimbus.request.NimbusResponse;

public class NimbusAdManager {
    public interface Listener {
        void onAdResponse(NimbusResponse response);

        void onAdRendered(AdController controller);

        void onError(NimbusError error);
    }

    private static User user;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    /** The user sent with every later request. */
    public static void setUser(User newUser) {
        user = newUser;
    }

    public void makeRequest(Context context, NimbusRequest request, Listener listener) {
        mainThread.post(() -> {
            NimbusResponse response = auction(request, listener);
            if (response != null) {
                listener.onAdResponse(response);
            }
        });
    }

    public void showAd(NimbusRequest request, int refreshSeconds, ViewGroup container, Listener listener) {
        mainThread.post(() -> {
            NimbusResponse response = auction(request, listener);
            if (response == null) {
                return;
            }
            listener.onAdResponse(response);
            if (container == null) {
                listener.onError(new NimbusError(NimbusError.ErrorType.RENDERER_ERROR, "No view to render into"));
            } else {
                listener.onAdRendered(new InlineAdController(response, container));
            }
        });
    }

    private static NimbusResponse auction(NimbusRequest request, Listener listener) {
        if (!Nimbus.initialized) {
            listener.onError(new NimbusError(NimbusError.ErrorType.NOT_INITIALIZED, "Nimbus is not initialized"));
            return null;
        }
        if (Nimbus.isBlank(request.position)) {
            listener.onError(new NimbusError(NimbusError.ErrorType.NO_BID, "No bid for a blank placement"));
            return null;
        }
        // What the request sends with the placement: the user's GDPR consent, the US privacy string
        // and Amazon's bid.
        Log.i("Nimbus", "Request " + request + ": gdpr consent " + (user == null ? null : user.did_consent)
                + ", us_privacy " + Nimbus.usPrivacyString);
        return new NimbusResponse(request, Nimbus.testMode);
    }

    /** An inline ad: a placeholder view of the bid's size, in the container. */
    static class InlineAdController extends AdController {
        private final ViewGroup container;
        private final TextView view;
        private boolean impressed;

        InlineAdController(NimbusResponse response, ViewGroup container) {
            this.container = container;
            view = new TextView(container.getContext()) {
                @Override
                protected void onVisibilityChanged(View changedView, int visibility) {
                    super.onVisibilityChanged(changedView, visibility);
                    if (!impressed && isShown()) {
                        impressed = true;
                        post(() -> dispatch(AdEvent.IMPRESSION));
                    }
                }
            };
            view.setText("Nimbus ad " + response.bid.crid);
            view.setBackgroundColor(0xFF1E5AA8);
            view.setTextColor(0xFFFFFFFF);
            view.setOnClickListener(v -> dispatch(AdEvent.CLICKED));
            float density = container.getResources().getDisplayMetrics().density;
            container.addView(view, new ViewGroup.LayoutParams((int) (response.bid.w * density), (int) (response.bid.h * density)));
        }

        @Override
        public void destroy() {
            container.removeView(view);
            dispatch(AdEvent.DESTROYED);
        }
    }
}
