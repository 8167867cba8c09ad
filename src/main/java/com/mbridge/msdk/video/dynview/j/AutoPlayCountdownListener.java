/*
 * Turns tick and finish callbacks into UI updates. Each tick converts the remaining milliseconds
 * to whole seconds, stores them on the outer object, writes a language-specific auto-play label
 * into the TextView and increments a counter. The finish callback hands the captured map back to
 * the outer object.
 */
package com.mbridge.msdk.video.dynview.j;

import android.widget.TextView;

import com.mbridge.msdk.foundation.tools.t;

import java.util.Map;

final class AutoPlayCountdownListener implements com.mbridge.msdk.video.dynview.i.c.a {
    final a outer;
    final TextView textView;
    final Map params;

    AutoPlayCountdownListener(a outer, TextView textView, Map params) {
        this.outer = outer;
        this.textView = textView;
        this.params = params;
    }

    @Override
    public final void a(long millisLeft) {
        // Integer division truncates, so 2999 ms gives 2 and anything under 1000 ms gives 0.
        this.outer.m = (int) (millisLeft / 1000L);
        long seconds = this.outer.m;
        String language = t.d(textView.getContext());

        // Countdown label in the device language
        String text;
        if (language.startsWith("zh")) {
            // Only a TW or HK marker picks the traditional-script label; for example, zh_CN gets
            // the simplified one.
            boolean traditional = language.contains("TW") || language.contains("HK");
            if (traditional) {
                text = seconds + " 秒後自動播放";
            } else {
                text = seconds + " 秒后自动播放";
            }
        } else if (language.startsWith("ja")) {
            text = seconds + " 秒後自動的に再生 ";
        } else if (language.startsWith("de")) {
            text = "Automatische Wiedergabe nach " + seconds + " Sekunden";
        } else {
            if (language.startsWith("ko")) {
                text = seconds + " 초 후 자동 재생 ";
            } else if (language.startsWith("fr")) {
                text = "Lecture de vidéo dans " + seconds + " secondes";
            } else if (language.startsWith("ar")) {
                text = " ثوان" + seconds + "لعب تلقائيا بعد ";
            } else if (language.startsWith("ru")) {
                text = "Автовоспроизведение через " + seconds + " секунд";
            } else {
                // Any prefix not matched above falls back to the English label.
                text = "Auto play after " + seconds + " s";
            }
        }

        textView.setText(text);
        // Incremented once per tick, after the label has been set.
        this.outer.i = this.outer.i + 1L;
    }

    @Override
    public final void a() {
        a.access$31800(this.outer, this.params);
    }
}
