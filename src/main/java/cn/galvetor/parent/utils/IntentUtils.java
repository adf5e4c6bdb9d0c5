/*
 * Helpers that build and fire intents: screen switches with a chosen transition, APK install,
 * browser, dialer, market page, gallery pick and square crop.
 */
package cn.galvetor.parent.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import cn.galvetor.parent.application.ANIMATION_TYPE;

import java.io.File;

public class IntentUtils {

	public static void startActivity(Activity activity, Class<?> clazz, ANIMATION_TYPE type) {
		activity.startActivity(new Intent(activity, clazz));
		// Must follow startActivity directly; the transition applies to the switch just started.
		activity.overridePendingTransition(type.getEnterAnim(), type.getExitAnim());
	}

	public static void startActivityForResult(Activity activity, Class<?> clazz, int requestCode,
			ANIMATION_TYPE type) {
		activity.startActivityForResult(new Intent(activity, clazz), requestCode);
		activity.overridePendingTransition(type.getEnterAnim(), type.getExitAnim());
	}

	public static void installApk(Context context, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-activity context, such as the application, start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void netIntent(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Throws ActivityNotFoundException when no installed app handles the url.
		context.startActivity(intent);
	}

	public static void phoneIntent(String phone, Context context) {
		// ACTION_DIAL only fills in the number in the dialer; no call is placed, so no call
		// permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Opens this app's page in the installed app market. */
	public static void toSoftwareRating(Context context) {
		netIntent("market://details?id=" + context.getPackageName(), context);
	}

	public static void startActivity(Activity activity, Intent intent, ANIMATION_TYPE type) {
		activity.startActivity(intent);
		activity.overridePendingTransition(type.getEnterAnim(), type.getExitAnim());
	}

	/** Picks a picture from the gallery; the result comes back as request 213. */
	public static void photoIntent(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The caller's onActivityResult must check for request code 213 to get the picked image's
		// uri.
		activity.startActivityForResult(intent, 213);
	}

	/** Crops the picture at uri to outputX by outputY and hands back the data. */
	public static Intent cropImageIntent(Uri uri, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX and aspectY of 1 fix a square crop frame; outputX and outputY set the pixel size
		// of the result.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		// Only builds the intent; the caller starts it for a result.
		return intent;
	}
}
