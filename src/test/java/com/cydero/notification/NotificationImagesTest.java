/*
 * Checks how notifications load and lay out their images, using a local HTTP server that is
 * started before each test and stopped after it. Tests post through
 * NotificationUtils.createNotification or HelpshiftFirebaseMessagingService, then either inflate
 * the rich RemoteViews with apply() or read the large icon. The last test calls
 * NotificationBitmapUtils directly to check scaling. Image URLs point either at a real 200 by 100
 * PNG or at a path that answers 404.
 */
package com.cydero.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.cydero.helpshift.push.HelpshiftFirebaseMessagingService;
import com.cydero.notification.utils.NotificationBitmapUtils;
import com.cydero.sdk.notification.R;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import javax.imageio.ImageIO;

/** Notification images, fetched from a local HTTP server that serves /wide.png (200 x 100). */
@RunWith(RobolectricTestRunner.class)
public class NotificationImagesTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String wide;
    private String missing;

    @Before
    public void serveImages() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real all-black 200 by 100 PNG encoded in memory, so the code under test decodes actual
        // bytes. The scaled sizes asserted at the end follow from these dimensions.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back below to build the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /wide.png returns the image; every other path gets a plain text body.
            byte[] body = exchange.getRequestURI().getPath().equals("/wide.png") ? png.toByteArray() : "not an image".getBytes();
            // Only /missing answers 404; any other unknown path still answers 200, with a body
            // that is not an image.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        wide = "http://127.0.0.1:" + server.getAddress().getPort() + "/wide.png";
        // Same host and port as wide, so a failure here comes from the 404 alone.
        missing = wide.replace("wide.png", "missing");
        // No current activity, as in the other tests where a push is expected to be posted.
        UnityPlayer.currentActivity = null;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Notification push(String payload) {
        NotificationUtils.createNotification(context, "Daily bonus", "Collect your coins", payload, false);
        // Each test posts one notification, so the first one found is the one just posted.
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    private static View apply(RemoteViews views) {
        // Inflates the RemoteViews under a throwaway parent, so that real views can be found by id
        // and inspected.
        return views.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void richPushShowsItsCustomViews() {
        // Every image URL is the working one. The rich data sets white text, a title image placed
        // at the bottom, a background image and a blue background color.
        Notification notification = push("{\"LargeIconUrl\":\"" + wide + "\",\"BigPictureUrl\":\"" + wide + "\",\"RichPushData\":{\"TextColor\":\"#FFFFFF\","
                + "\"TitleUrl\":\"" + wide + "\",\"TitleImageBottom\":true,\"BackgroundUrl\":\"" + wide + "\",\"BackgroundColor\":\"#0000FF\"}}");

        View collapsed = apply(notification.contentView);
        View expanded = apply(notification.bigContentView);
        // The collapsed and the expanded layout must both carry the full rich content.
        for (View view : new View[]{collapsed, expanded}) {
            TextView body = view.findViewById(R.id.bodyText);
            assertEquals("Collect your coins", body.getText().toString());
            assertEquals(Color.WHITE, body.getCurrentTextColor()); // white parses to -1
            // A loaded title image hides the title text. TitleImageBottom puts that image in the
            // bottom slot and leaves the top slot hidden.
            assertEquals(View.GONE, view.findViewById(R.id.titleText).getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.titleImageTop).getVisibility());
            assertNotNull(((ImageView) view.findViewById(R.id.titleImageBot)).getDrawable());
            assertNotNull(((ImageView) view.findViewById(R.id.notificationBackground)).getDrawable());
            assertNotNull(((ImageView) view.findViewById(R.id.largeIcon)).getDrawable());
            assertEquals(Color.BLUE, ((ColorDrawable) view.findViewById(R.id.rootLayout).getBackground()).getColor());
        }
        // The big picture is checked only in the expanded layout.
        assertNotNull(((ImageView) expanded.findViewById(R.id.bigPicture)).getDrawable());
    }

    @Test
    public void richPushWithoutItsImagesShowsTheTitleText() {
        // Both image URLs answer 404 and the text color cannot be parsed; no background and no big
        // picture are given at all.
        Notification notification = push("{\"LargeIconUrl\":\"" + missing + "\",\"RichPushData\":{\"TextColor\":\"red-ish\",\"TitleUrl\":\"" + missing + "\"}}");

        View expanded = apply(notification.bigContentView);
        // Because the title image failed, the plain title text is shown instead.
        assertEquals("Daily bonus", ((TextView) expanded.findViewById(R.id.titleText)).getText().toString());
        for (int id : new int[]{R.id.titleImageTop, R.id.titleImageBot, R.id.notificationBackground, R.id.largeIcon, R.id.bigPicture})
            assertEquals(View.GONE, expanded.findViewById(id).getVisibility());
    }

    @Test
    public void helpshiftMessageShowsWithItsLargeIcon() {
        // app_name becomes the title, the text is a fixed support line, and the large icon is
        // loaded from LargeIconUrl.
        HelpshiftFirebaseMessagingService.onMessageReceived(Map.of("app_name", "Bingo", "LargeIconUrl", wide), "{}", null, context);
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Bingo", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New message from Support", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());
    }

    @Test
    public void backgroundOnlyLocalNotificationKeepsItsLargeIcon() {
        // The longer overload, with its fourth argument true and the working URL as the large
        // icon; the icon must still be attached.
        NotificationUtils.createNotification(context, "Daily bonus", "Collect your coins", "{}", true, wide, null, false);
        assertNotNull(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0).getLargeIcon());
    }

    @Test
    public void bitmapsAreScaledDownToTheirBoxAndNullOnFailure() {
        // Worked case: 200 by 100 inside a 50 by 50 box scales by a quarter to 50 by 25, which
        // keeps the aspect ratio.
        Bitmap fitted = NotificationBitmapUtils.getBitmapFromUrlWithMaxDp(context, wide, 50, 50, false);
        assertEquals(50, fitted.getWidth());
        assertEquals(25, fitted.getHeight());
        // With the last flag true only the height is asserted, and it reaches the full box height
        // of 50.
        Bitmap boxed = NotificationBitmapUtils.getBitmapFromUrlWithMaxDp(context, wide, 50, 50, true);
        assertEquals(50, boxed.getHeight());
        // A box larger than the image leaves it at 200 wide, so the image is not enlarged.
        assertEquals(200, NotificationBitmapUtils.getBitmapFromUrlWithMaxDp(context, wide, 400, 400, false).getWidth());

        // A 404 response yields null rather than an exception.
        assertNull(NotificationBitmapUtils.getBitmapFromUrlWithMaxDp(context, missing, 50, 50, false));
    }
}
