/*
 * Extracts the message from an upload error reply.
 */
package cn.galvetor.parent.upyun;

import org.json.JSONObject;

/**
 * Turns the upload service's error reply into the message shown to the user.
 */
public class UpYunExceptionChange {

	public static String parseException(String responseBody) {
		// Falls back to the raw body when it is not JSON or lacks a "message" field.
		try {
			JSONObject json = new JSONObject(responseBody);
			return json.optString("message", responseBody);
		} catch (Exception e) {
			return responseBody;
		}
	}
}
