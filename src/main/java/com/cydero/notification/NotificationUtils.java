/*
 * Builds and posts notifications from a title, a body and a raw payload string. The payload is
 * parsed into PayloadData, which supplies the channel, deep link, images and optional rich layout.
 * createNotification then builds either a custom-layout notification (API 24 and up, with rich
 * data) or a plain one and posts it under a time-based id. Once the cached list of shown
 * notifications reaches four entries, it also posts a group summary under id 0. Tapping a
 * notification opens a PendingIntent whose extras NotificationFragment reads back on resume, and
 * icon and sound resource ids are looked up by name once and cached in static fields.
 */
package com.cydero.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cydero.notification.channels.NotificationChannelsUtils;
import com.cydero.notification.models.PayloadData;
import com.cydero.notification.models.RichPushData;
import com.cydero.notification.utils.NotificationBitmapUtils;
import com.cydero.notification.utils.PayloadDataReader;
import com.cydero.notification.utils.RichPushNotificationUtils;
import com.cydero.unity.UnityActivityManager;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtils
{
	public static final String INTENT_LOCAL_NOTIF_KEY = "IsLocalNotif";
	public static final String INTENT_TITLE_KEY = "Title";
	public static final String INTENT_MESSAGE_KEY = "Message";
	public static final String INTENT_EXTRA_DATA_PREFIX = "APP_EXTRA:";
	public static final String LARGE_ICON_URL_KEY = "LargeIconUrl";
	private static final String DEFAULT_NOTIFICATIONS_RESOURCE_STRING = "notification_you_have_unread_messages";
	private static final String GROUP_NOTIFICATION = "GroupNotif";
	/**
	 * Both ids are null until their first lookup; a name that is not found caches 0, so it is not
	 * searched for again.
	 */
	private static Integer cyderoNotificationSoundResId;
	private static Integer cyderoNotificationIconResId;

	private static int getNotificationIconResId(Context context)
	{
		if(cyderoNotificationIconResId == null)
		{
			Resources res = context.getResources();
			cyderoNotificationIconResId = res.getIdentifier("notifications_icon", "drawable", context.getPackageName());
		}
		return cyderoNotificationIconResId;
	}

	public static Uri getNotificationSoundUri(Context context)
	{
		if (cyderoNotificationSoundResId == null)
		{
			Resources res = context.getResources();
			cyderoNotificationSoundResId = res.getIdentifier("cydero_notification", "raw", context.getPackageName());
		}
		if (cyderoNotificationSoundResId > 0)
			return Uri.parse("android.resource://" + context.getPackageName() + "/" + cyderoNotificationSoundResId);
		return null;
	}

	public static boolean canReceiveNotification(Context context, JSONObject notifData)
	{
		try
		{
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			// From Android 8.0 a notification shows only if both the app and its target channel
			// are enabled, so the channel chosen for this data is checked too. Any exception
			// counts as not receivable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				String channelId = NotificationChannelsUtils.getChannelId(notificationManager, notifData);
				return notificationManager.areNotificationsEnabled() && NotificationChannelsUtils.isChannelEnabled(notificationManager, channelId);
			}
			return notificationManager.areNotificationsEnabled();
		}
		catch (Exception ex)
		{
			Log.e(NotificationFragment.NOTIFICATION_TAG, "Error determining if the notification channel is enabled", ex);
			return false;
		}
	}

	public static void createNotification(Context context, final String title, final String message, String data, boolean inBackground, String imageUrl, boolean shouldShowBigPicture)
	{
		// Same as the full overload with no separate big picture URL, so a requested big picture
		// falls back to the large icon.
		NotificationUtils.createNotification(context, title, message, data, inBackground, imageUrl,null, shouldShowBigPicture);
	}


	public static void createNotification(Context context, final String title, final String message, String rawData, final boolean onlyInBackground, final String imageUrl, String bigPictureUrl, boolean shouldShowBigPicture)
	{
        // Returns before the payload is parsed when the notification is meant only for the
        // background and the app is in front.
        if (onlyInBackground && UnityActivityManager.getInstance().isInForeground())
			return;
		PayloadData payloadData = PayloadDataReader.getPayloadData(rawData);
		payloadData.setTitle(title);
		payloadData.setBody(message);
		payloadData.setLargeIconUrl(imageUrl);
		payloadData.setBigPictureUrl(bigPictureUrl);
		payloadData.setShowBigPicture(shouldShowBigPicture);
		createNotification(context, rawData, payloadData, onlyInBackground);
	}

	public static void createNotification(Context context, final String title, final String message, String payload, final boolean onlyInBackground)
	{
		if (onlyInBackground && UnityActivityManager.getInstance().isInForeground())
			return;

		PayloadData payloadData = PayloadDataReader.getPayloadData(payload);
		payloadData.setTitle(title);
		payloadData.setBody(message);
		createNotification(context, payload, payloadData, onlyInBackground);
	}

	public static void createNotification(Context context, String payload, PayloadData payloadData, boolean onlyInBackground)
	{
		if (onlyInBackground && UnityActivityManager.getInstance().isInForeground())
			return;
		else if (onlyInBackground)
		{
			// Background-only notifications carry no rich layout and no big picture; they keep
			// the large icon that a local notification is scheduled with.
			payloadData.setRichPushData(null);
			payloadData.setBigPictureUrl(null);
		}

		// The cached list is read before the new notification is posted, and its length alone
		// decides whether a summary is added.
		JSONArray notifs = StackingNotifications.getCachedNotifications(context);
		NotificationManagerCompat notificationManager  = NotificationManagerCompat.from(context);

		NotificationCompat.Builder builder      = null;
		RichPushData               richPushData = payloadData.getRichPushData();
		// Custom views are used only with rich data on API 24 (N) or later. Otherwise the plain
		// builder is used and richPushData is cleared, so any summary built below is plain too.
		boolean                    canBigPush   = richPushData != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
		if (canBigPush)
			builder = individualRichNotification(context, payload, payloadData, onlyInBackground);
		else
		{
			builder = individualNotification(context, payload, payloadData, onlyInBackground);
			richPushData = null;
		}

		android.app.Notification notification;
		if (builder != null)
			notification = builder.build();
		else
			notification = null;

		if (notification != null)
		{
			// Casting the millisecond clock to int gives a new id each millisecond, so each
			// notification is kept rather than replacing the previous one.
			notificationManager.notify((int) System.currentTimeMillis(), notification);

			// With 4 or more cached entries a summary is posted under the fixed id 0, so each new
			// summary replaces the last one instead of stacking.
			if ((notifs != null ? notifs.length() : 0) >= 4)
			{
				builder = collateNotifications(context, payload, payloadData, richPushData, onlyInBackground, notifs);
				if (builder != null)
				{
					notificationManager.notify(0, builder.build());
				}
			}
		}
		else
		{
			Log.w(NotificationFragment.NOTIFICATION_TAG, "Notification was not created");
		}
	}

	private static NotificationCompat.Builder collateNotifications(Context context, String payload, PayloadData payloadData, RichPushData richPushData, boolean onlyInBackground, JSONArray notifs)
	{
		try
		{
			Resources res = context.getResources();
			// The string resource may contain {quantity}, which is replaced by the number of
			// cached entries; with 5 entries it reads 5.
			String bodyString = res.getString(res.getIdentifier(DEFAULT_NOTIFICATIONS_RESOURCE_STRING, "string", context.getPackageName()));
			bodyString = bodyString.replace("{quantity}", String.valueOf(notifs.length()));
			payloadData.setBody(bodyString);

			NotificationCompat.Builder builder = (richPushData != null)
					? NotificationUtils.individualRichNotification(context, payload, payloadData, onlyInBackground)
					: NotificationUtils.individualNotification(context, payload, payloadData, onlyInBackground);

			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

			// Lines are added newest first, from the end of the list. With 12 entries shortList is
			// 4, so indexes 11 down to 4 give 8 lines; with 5 entries all 5 are shown. Each entry
			// needs a "message" string, or the JSONException makes this method return null.
			int shortList = Math.max(notifs.length() - 8, 0); // up to 8 lines
			for (int i = notifs.length() - 1; i >= shortList; --i)
				inboxStyle.addLine(notifs.getJSONObject(i).getString("message"));

			// GROUP_ALERT_CHILDREN lets the individual notifications alert and keeps the summary
			// itself quiet; the inbox title repeats the count text.
			inboxStyle.setBigContentTitle(bodyString);

			// One summary notif is needed to create a group notification
			builder.setStyle(inboxStyle).setGroupSummary(true).setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN).setDefaults(Notification.DEFAULT_ALL).setSound(null);

			return builder;
		}
		catch (JSONException e)
		{
			Log.e(NotificationFragment.NOTIFICATION_TAG, "Notification was not created", e);
		}
		return null;
	}

	private static android.app.PendingIntent getIntent(Context context, String payload, String deepLink, boolean isLocal) throws Exception
	{
		// an empty deep link is treated as no deep link
		if (TextUtils.isEmpty(deepLink))
			deepLink = null;

		Intent intent;
		// A non-empty deep link opens through ACTION_VIEW in whatever handles that URI. Otherwise
		// the intent targets the package's launcher activity, found by its class name.
		if (!TextUtils.isEmpty(deepLink))
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
		}
		else
		{
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			String className = launchIntent.getComponent().getClassName();
			intent = new Intent(context, Class.forName(className));
		}

		// The same time-based id is both the extra that NotificationFragment compares and the
		// request code. Each notification therefore gets its own PendingIntent, and
		// FLAG_UPDATE_CURRENT cannot overwrite another notification's extras.
		int id = (int) System.currentTimeMillis();
		intent.putExtra("id", id);
		intent.putExtra("NotificationLaunch", true);
		intent.putExtra("payload", payload);

		// Callers pass onlyInBackground here, so background-only notifications are the ones
		// reported to Unity as local.
		if (isLocal)
			intent.putExtra(NotificationUtils.INTENT_LOCAL_NOTIF_KEY, true);

		return PendingIntent.getActivity(context, id, intent,  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * BigTextStyle shows the full body when the notification is expanded. It gives way to
	 * BigPictureStyle only if a big picture is requested and its download succeeds. Any exception
	 * is logged and null is returned, which the caller reports as not created.
	 */
	private static NotificationCompat.Builder individualNotification(Context context, String payload, PayloadData payloadData, boolean onlyInBackground)
	{
		try
		{
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			android.app.PendingIntent intent = getIntent(context, payload, payloadData.getUriDeepLink(), onlyInBackground);
			String title = payloadData.getTitle();
			String body = payloadData.getBody();
			String largeIconUrl = payloadData.getLargeIconUrl();
			String bigPictureUrl = payloadData.getBigPictureUrl();
			boolean shouldShowBigPicture = payloadData.isShowBigPicture();
			String channelId = NotificationChannelsUtils.getChannelId(notificationManager, payloadData);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
			builder.setTicker(title + " " + body)
					.setContentTitle(title)
					.setContentText(body)
					.setContentIntent(intent)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(body))
					.setGroup(GROUP_NOTIFICATION)
					.setAutoCancel(true);

			setNotificationLargeIcon(context, builder, largeIconUrl);

			if (shouldShowBigPicture)
				setNotificationBigPicture(context, builder, bigPictureUrl, largeIconUrl);
			setNotificationSound(context, builder);
			setNotificationIcon(context, builder);

			return builder;
		}
		catch (Exception ex)
		{
			Log.e(NotificationFragment.NOTIFICATION_TAG, String.format("Error while creating the notification: %s", ex));
		}

		return null;
	}

	/**
	 * Converts a value into something JSONObject or JSONArray accepts. Null becomes
	 * JSONObject.NULL, JSON values and boxed primitives or strings pass through, collections and
	 * maps are wrapped, and arrays are converted element by element, so int[] {1, 2} becomes
	 * [1,2]. Other java.* objects become their toString, and anything else, or any conversion that
	 * throws, gives null.
	 */
	public static Object wrap(Object o) {
		if (o == null) {
			return JSONObject.NULL;
		}
		if (o instanceof JSONArray || o instanceof JSONObject) {
			return o;
		}
		if (o.equals(JSONObject.NULL)) {
			return o;
		}
		try {
			if (o instanceof Collection) {
				return new JSONArray((Collection) o);
			} else if (o.getClass().isArray()) {
				JSONArray array = new JSONArray();
				int len = Array.getLength(o);
				for (int i = 0;i < len; i += 1) {
					array.put(wrap(Array.get(o, i)));
				}
				return array;
			}
			if (o instanceof Map) {
				return new JSONObject((Map) o);
			}
			if (o instanceof Boolean ||
					o instanceof Byte ||
					o instanceof Character ||
					o instanceof Double ||
					o instanceof Float ||
					o instanceof Integer ||
					o instanceof Long ||
					o instanceof Short ||
					o instanceof String) {
				return o;
			}
			if (o.getClass().getPackage().getName().startsWith("java.")) {
				return o.toString();
			}
		} catch (Exception ignored) {
		}
		return null;
	}

	/**
	 * Uses the collapsed and expanded custom views from RichPushNotificationUtils inside the
	 * system decoration, and sets no large icon or big picture. Any failure, including one while
	 * building the layouts, falls back to the plain notification.
	 */
	private static NotificationCompat.Builder individualRichNotification(Context context, String payload, PayloadData payloadData, boolean onlyInBackground)
	{
		try
		{
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			android.app.PendingIntent intent = getIntent(context, payload, payloadData.getUriDeepLink(), onlyInBackground);
			String channelId = NotificationChannelsUtils.getChannelId(notificationManager, payloadData);
			String packageName = context.getPackageName();
			String title = payloadData.getTitle();
			String body = payloadData.getBody();

			Pair<RemoteViews, RemoteViews> layoutPair = RichPushNotificationUtils.createCustomLayoutViews(context, packageName, payloadData);
			final RemoteViews smallView = layoutPair.first;
			final RemoteViews richView = layoutPair.second;

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
			builder.setTicker(title + " " + body)
					.setContentTitle(title)
					.setContentText(body)
					.setContentIntent(intent)
					.setCustomBigContentView(richView)
					.setCustomContentView(smallView)
					.setGroup(GROUP_NOTIFICATION)
					.setAutoCancel(true)
					.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

			setNotificationSound(context, builder);
			setNotificationIcon(context, builder);

			return builder;

		}
		catch (Exception ex)
		{
			Log.e(NotificationFragment.NOTIFICATION_TAG, String.format("Error while creating the rich notification. Creating default notification instead. Error: %s", ex));
			return individualNotification(context, payload, payloadData, onlyInBackground);
		}
	}

	private static void setNotificationSound(Context context, NotificationCompat.Builder builder)
	{
		// From Android 8.0 the sound belongs to the channel, so the builder's sound is set only on
		// older releases.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			Uri soundUri = NotificationUtils.getNotificationSoundUri(context);
			if (soundUri != null)
				try
				{
					builder.setSound(soundUri);
				}
				catch (Exception e)
				{
					Log.e(NotificationFragment.NOTIFICATION_TAG, String.format("Error while setting the sound for the notification", e));
				}
		}
	}

	private static void setNotificationIcon(Context context, NotificationCompat.Builder builder)
	{
		int id = NotificationUtils.getNotificationIconResId(context);
		// 0 means the drawable notifications_icon was not found, and then no small icon is set.
		if (id != 0)
			builder.setSmallIcon(id);
	}

	private static void setNotificationLargeIcon(Context context, NotificationCompat.Builder builder, String largeIconUrl)
	{
		if (!TextUtils.isEmpty(largeIconUrl))
		{
			Bitmap largeIconBitmap = NotificationBitmapUtils.getLargeIconFromUrl(context, largeIconUrl);
			if (largeIconBitmap != null)
				builder.setLargeIcon(largeIconBitmap);
			else
				Log.w(NotificationFragment.NOTIFICATION_TAG, String.format("Large icon download failed for URL: %s", largeIconUrl));
		}
	}

	private static void setNotificationBigPicture(Context context, NotificationCompat.Builder builder, String bigPictureUrl, String largeIconUrl)
	{
		// An empty big picture URL falls back to the large icon URL, so one image can serve both
		// roles.
		String pictureUrl = TextUtils.isEmpty(bigPictureUrl) ? largeIconUrl : bigPictureUrl;
		Bitmap pictureBitmap = NotificationBitmapUtils.getBigPictureFromUrl(context, pictureUrl);
		if (pictureBitmap != null)
			builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(pictureBitmap));
		else
			Log.w(NotificationFragment.NOTIFICATION_TAG, String.format("Big image download failed for URL: %s", pictureUrl));
	}
}
