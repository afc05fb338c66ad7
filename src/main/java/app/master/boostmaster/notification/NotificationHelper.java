/*
 * Builds and posts the app's three custom notifications, one each for memory boost, CPU cooling
 * and cleaning, each with its own layout, action and small icon. Each method fills a RemoteViews
 * layout with the title, summary, count and suffix text. It then wraps an explicit intent to
 * MainActivity in a PendingIntent and attaches it both to the layout's top view and as the
 * notification's content intent. All three post under the same id, so showing one replaces
 * whichever of them is on screen.
 */
package app.master.boostmaster.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.widget.RemoteViews;

import app.master.boostmaster.R;
import app.master.boostmaster.ui.MainActivity;

public class NotificationHelper {

	/**
	 * The count text is sized by its length: "42" keeps the layout's own size, "128" or "1024"
	 * gets 16sp, and "10240" gets 12sp. A null number skips both branches and keeps the layout
	 * size.
	 */
	public static void showMemBoostNotification(Context context, String title, String number, String summary,
												String suffix) {
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.memboost_ntf_ui_template);
		contentView.setTextViewText(R.id.notify_icon_tips_title, title);
		contentView.setTextViewText(R.id.notify_icon_tips_summary, summary);
		// Shrink the count text when it gets longer
		if (number != null && (number.length() > 2 && number.length() < 5)) {
			contentView.setTextViewTextSize(R.id.notify_icon_txt, TypedValue.COMPLEX_UNIT_SP, 16);
		} else if (number != null && number.length() >= 5) {
			contentView.setTextViewTextSize(R.id.notify_icon_txt, TypedValue.COMPLEX_UNIT_SP, 12);
		}

		contentView.setTextViewText(R.id.notify_icon_txt, number);
		contentView.setTextViewText(R.id.last_row_txt_view, suffix);
		// explicit intent
		Intent intent = new Intent(context, MainActivity.class);

		// The package-prefixed action is what MainActivity can check to see which feature the tap
		// came from. It also keeps this PendingIntent distinct from the CPU and clean ones, which
		// share request code 0.
		String actionBoost = context.getPackageName() + ".BOOST_MEMBOOST";
		intent.setAction(actionBoost);
		intent.putExtra("from", "notification");

		// FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent instead
		// of leaving the old ones in place.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Tapping the top area of the custom layout and tapping the notification itself fire the
		// same intent.
		contentView.setOnClickPendingIntent(R.id.top_rl_view, pi);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
												   .setSmallIcon(R.mipmap.ic_notify_boost)
												   .setContentTitle(title)
												   .setAutoCancel(true).setContent(contentView)
												   .setContentIntent(pi);
		// Maximum priority ranks this notification above lower-priority ones in the shade.
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id is shared by all three methods, so each post replaces the previous
		// notification rather than adding another.
		nm.notify(10086, builder.build());

	}

	/**
	 * The parameter order differs from showMemBoostNotification: summary comes before
	 * number. No size adjustment is made here, so the count always uses the layout's size.
	 */
	public static void showCpuCoolNotification(Context context, String title, String summary, String number, String suffix) {
		// Same build and post steps as the memory boost notification; only the layout, action and
		// small icon differ.
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.cpucool_ntf_ui_template);
		contentView.setTextViewText(R.id.notify_icon_tips_title, title);
		contentView.setTextViewText(R.id.notify_icon_tips_summary, summary);
		contentView.setTextViewText(R.id.notify_icon_txt, number);
		contentView.setTextViewText(R.id.last_row_txt_view, suffix);
		// explicit intent
		Intent intent = new Intent(context, MainActivity.class);
		// Distinct action, so MainActivity can route this tap to CPU cooling and the PendingIntent
		// does not collide with the other two.
		String actionBoost = context.getPackageName() + ".BOOST_CPUCOOL";
		intent.setAction(actionBoost);
		intent.putExtra("from", "notification");

		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.top_rl_view, pi);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
												   .setSmallIcon(R.mipmap.ic_notify_cpu)
												   .setContentTitle(title)
												   .setAutoCancel(true).setContent(contentView)
												   .setContentIntent(pi);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Same id as the other notifications, replacing any of them that is showing.
		nm.notify(10086, builder.build());

	}

	/**
	 * Uses the same length-based count sizing as the memory boost notification, but takes summary
	 * before number like the CPU one.
	 */
	public static void showCleanNotification(Context context, String title, String summary, String number, String suffix) {
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.clean_ntf_ui_template);
		contentView.setTextViewText(R.id.notify_icon_tips_title, title);
		contentView.setTextViewText(R.id.notify_icon_tips_summary, summary);
		// Shrink the count text when it gets longer
		if (number != null && (number.length() > 2 && number.length() < 5)) {
			contentView.setTextViewTextSize(R.id.notify_icon_txt, TypedValue.COMPLEX_UNIT_SP, 16);
		} else if (number != null && number.length() >= 5) {
			contentView.setTextViewTextSize(R.id.notify_icon_txt, TypedValue.COMPLEX_UNIT_SP, 12);
		}

		contentView.setTextViewText(R.id.notify_icon_txt, number);
		contentView.setTextViewText(R.id.last_row_txt_view, suffix);
		// explicit intent
		Intent intent = new Intent(context, MainActivity.class);

		// Distinct action for the clean feature, so its PendingIntent stays separate from the
		// other two.
		String actionBoost = context.getPackageName() + ".BOOST_CLEAN";
		intent.setAction(actionBoost);
		intent.putExtra("from", "notification");

		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.top_rl_view, pi);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
												   .setSmallIcon(R.mipmap.ic_notify_clean)
												   .setContentTitle(title)
												   .setAutoCancel(true).setContent(contentView)
												   .setContentIntent(pi);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Same shared id, so a clean notification replaces a boost or CPU one.
		nm.notify(10086, builder.build());

	}


}
