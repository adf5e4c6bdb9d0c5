/*
 * Text checks and builders: emptiness, e-mail and phone patterns, upload keys for stored images
 * and voices, and clipboard copies for new and old platforms.
 */
package cn.galvetor.parent.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Pattern;

public class StringUtils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * Eleven digits starting with 1.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	public static boolean isEmpty(String str) {
		// Blank text and the literal "null" count as empty; "null " with a space does not, since
		// only the length test trims.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	public static boolean isPhoneNumber(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	/** The url of a stored image in the size that the suffix names ("!avatar", "!thumb"). */
	public static String makeToUpyunKey_thumb(String key, String suffix) {
		// Empty keys pass through unchanged, so null never becomes "null!thumb".
		return isEmpty(key) ? key : key + suffix;
	}

	/** The url of a stored image at full size. */
	public static String makeToUpyunKey_image(String key) {
		return key;
	}

	/** The upload service's save-key pattern for an image. */
	public static String makeToSAVE_KEY_IMG() {
		return "/image/{year}/{mon}/{day}/{random32}{.suffix}";
	}

	public static void copyToClipboardFromAPI11(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	@SuppressWarnings("deprecation")
	public static void copyToClipboardFromAPI8(Context context, String text) {
		android.text.ClipboardManager cm = (android.text.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(text);
	}

	/** The upload service's save-key pattern for a voice clip. */
	public static String makeToSAVE_KEY_VOICE() {
		return "/voice/{year}/{mon}/{day}/{random32}{.suffix}";
	}
}
