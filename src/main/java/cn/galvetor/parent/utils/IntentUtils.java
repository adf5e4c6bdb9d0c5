package cn.galvetor.parent.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.galvetor.parent.application.ANIMATION_TYPE;

import java.io.File;

public class IntentUtils {

	public static void startActivity(Activity activity, Class<?> clazz, ANIMATION_TYPE type) {
		activity.startActivity(new Intent(activity, clazz));
		activity.overridePendingTransition(type.getEnterAnim(), type.getExitAnim());
	}

	public static void startActivityForResult(Activity activity, Class<?> clazz, int requestCode,
			ANIMATION_TYPE type) {
		activity.startActivityForResult(new Intent(activity, clazz), requestCode);
		activity.overridePendingTransition(type.getEnterAnim(), type.getExitAnim());
	}

	public static void installApk(Activity activity, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	public static void netIntent(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void phoneIntent(String phone, Context context) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Opens this app's page in the installed app market. */
	public static void toSoftwareRating(Context context) {
		netIntent("market://details?id=" + context.getPackageName(), context);
	}
}
