// Stand-in for the Nimbus ad SDK's ad controller (com.adsbynimbus.render.AdController): a rendered
// ad, which reports its AdEvents to its listeners. A static ad has nothing to start or stop.
package com.adsbynimbus.render;

import java.util.ArrayList;
import java.util.List;

public abstract class AdController {
    public interface Listener {
        void onAdEvent(AdEvent event);
    }

    private final List<Listener> listeners = new ArrayList<>();
    protected int volume;

    public List<Listener> listeners() {
        return listeners;
    }

    public void start() {
    }

    public void stop() {
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public abstract void destroy();

    protected void dispatch(AdEvent event) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onAdEvent(event);
        }
    }
}
