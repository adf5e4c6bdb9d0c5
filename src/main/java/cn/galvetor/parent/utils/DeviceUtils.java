package cn.galvetor.parent.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

	public static boolean hasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}
}
