/*
 * Builds the upload form's fields: makePolicy encodes key, expiry and bucket; signature hashes the
 * text the caller joins from policy and secret.
 */
package cn.galvetor.parent.upyun;

import android.util.Base64;

import cn.galvetor.parent.utils.MD5Utils;

import org.json.JSONObject;

/**
 * The upload service's form: a Base64 policy (save-key, expiry, bucket) and its MD5 signature
 * with the form secret.
 */
public class UpYunUtils {

	public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
		if (saveKey == null || saveKey.isEmpty() || bucket == null || bucket.isEmpty()) {
			throw new UpYunException("save-key and bucket are required");
		}
		try {
			JSONObject policy = new JSONObject();
			policy.put("save-key", saveKey);
			policy.put("expiration", expiration);
			policy.put("bucket", bucket);
			// NO_WRAP keeps the Base64 on one line with no trailing newline.
			return Base64.encodeToString(policy.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			// Encoding or JSON failures surface as the same checked exception.
			throw new UpYunException(e.getMessage());
		}
	}

	/** MD5 of "policy&secret". */
	public static String signature(String source) {
		return MD5Utils.md5(source);
	}
}
