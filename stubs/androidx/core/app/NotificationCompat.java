/*
 * Stand-in for androidx.core.app.NotificationCompat (AndroidX core library, not served by Maven
 * Central): its Builder and styles fill the framework's Notification.Builder.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat
{
	public static class Builder
	{
		private final Notification.Builder mBuilder;

		public Builder(Context context)
		{
			mBuilder = new Notification.Builder(context);
		}

		public Builder setTicker(CharSequence text) { mBuilder.setTicker(text); return this; }
		public Builder setContentTitle(CharSequence title) { mBuilder.setContentTitle(title); return this; }
		public Builder setContentText(CharSequence text) { mBuilder.setContentText(text); return this; }
		public Builder setSmallIcon(int icon) { mBuilder.setSmallIcon(icon); return this; }
		public Builder setLargeIcon(Bitmap icon) { mBuilder.setLargeIcon(icon); return this; }
		public Builder setContentIntent(PendingIntent intent) { mBuilder.setContentIntent(intent); return this; }
		public Builder setAutoCancel(boolean autoCancel) { mBuilder.setAutoCancel(autoCancel); return this; }
		public Builder setCategory(String category) { mBuilder.setCategory(category); return this; }
		public Builder setPriority(int priority) { mBuilder.setPriority(priority); return this; }
		public Builder setVisibility(int visibility) { mBuilder.setVisibility(visibility); return this; }
		public Builder setChannelId(String channelId) { mBuilder.setChannelId(channelId); return this; }
		public Builder setNumber(int number) { mBuilder.setNumber(number); return this; }
		public Builder setStyle(Style style) { mBuilder.setStyle(style.mStyle); return this; }
		public Notification build() { return mBuilder.build(); }
	}

	public abstract static class Style
	{
		final Notification.Style mStyle;

		Style(Notification.Style style) { mStyle = style; }
	}

	public static class InboxStyle extends Style
	{
		public InboxStyle() { super(new Notification.InboxStyle()); }
		public InboxStyle addLine(CharSequence line) { ((Notification.InboxStyle) mStyle).addLine(line); return this; }
		public InboxStyle setBigContentTitle(CharSequence title) { ((Notification.InboxStyle) mStyle).setBigContentTitle(title); return this; }
		public InboxStyle setSummaryText(CharSequence text) { ((Notification.InboxStyle) mStyle).setSummaryText(text); return this; }
	}

	public static class BigPictureStyle extends Style
	{
		public BigPictureStyle() { super(new Notification.BigPictureStyle()); }
		public BigPictureStyle bigPicture(Bitmap bitmap) { ((Notification.BigPictureStyle) mStyle).bigPicture(bitmap); return this; }
		public BigPictureStyle setBigContentTitle(CharSequence title) { ((Notification.BigPictureStyle) mStyle).setBigContentTitle(title); return this; }
		public BigPictureStyle setSummaryText(CharSequence text) { ((Notification.BigPictureStyle) mStyle).setSummaryText(text); return this; }
	}

	public static class BigTextStyle extends Style
	{
		public BigTextStyle() { super(new Notification.BigTextStyle()); }
		public BigTextStyle bigText(CharSequence text) { ((Notification.BigTextStyle) mStyle).bigText(text); return this; }
		public BigTextStyle setBigContentTitle(CharSequence title) { ((Notification.BigTextStyle) mStyle).setBigContentTitle(title); return this; }
		public BigTextStyle setSummaryText(CharSequence text) { ((Notification.BigTextStyle) mStyle).setSummaryText(text); return this; }
	}
}
