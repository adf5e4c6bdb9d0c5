/*
 * Unwraps the data field of server replies and maps it to beans or lists with fastjson.
 */
package cn.galvetor.parent.utils;

import cn.galvetor.parent.bean.LearningWeekly;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses server replies. A reply is the envelope {responseStatus, responseMsg, data}: the bean is
 * read from "data" where the envelope has it, else from the whole text.
 */
public class JsonUtils {

	private static String data(String json) {
		Object obj = JSON.parse(json);
		if (obj instanceof JSONObject && ((JSONObject) obj).containsKey("data")) {
			Object data = ((JSONObject) obj).get("data");
			// A data key holding null yields null: a null bean, or an empty list.
			return data == null ? null : JSON.toJSONString(data);
		}
		// Replies without a data key, including top-level arrays, are parsed whole.
		return json;
	}

	public static <T> T parseDataToObject(String json, Class<T> clazz) {
		String data = data(json);
		return data == null ? null : JSON.parseObject(data, clazz);
	}

	public static <T> List<T> parseDataToList(String json, Class<T> clazz) {
		String data = data(json);
		// A data value that is not an array, such as an object, gives an empty list instead of
		// failing.
		if (data == null || !data.trim().startsWith("[")) {
			return new ArrayList<T>();
		}
		return JSON.parseArray(data, clazz);
	}

	/** The weekly in the reply's "data". */
	public static LearningWeekly parseDataToMyObject(String json) {
		return parseDataToObject(json, LearningWeekly.class);
	}
}
