/*
 * Stand-in for the app's server and its upload service, which can't be had here: one small HTTP
 * server on 127.0.0.1. Its state starts from stubs/server/data.json; every url_* path answers
 * what the app's callers parse, in the server's envelope {responseStatus, responseMsg, data},
 * computed from the request and that state. Files under stubs/server/files and uploaded files are
 * served under /files/.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every request goes through serve(), which counts it per path, then answers /files/ from memory
 * or the files folder, /notice/ with an HTML page that marks the notice read for a logged-in
 * reader, /upload/<bucket> through upload(), and any other path through the handler that routes()
 * registered for it. parse() takes the session from the JSESSIONID cookie or makes a new random
 * one, and reads only multipart/form-data bodies into form fields and files; every JSON reply sets
 * that cookie again. Handlers share the one mutable data tree loaded in the constructor; login()
 * binds a session to a parent uid, and parent() refuses any request whose session is not bound. A
 * Refusal thrown in a handler becomes status 1002 with its message, and any other runtime error
 * becomes an HTTP 500. reset() reloads the data file and clears uploads, sessions and codes.
 */
public class StubServer {

	/** A refused request: answered with status 1002 and the message. */
	static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	/** The form fields and files of one request, and the session it belongs to. */
	static class Request {
		final Map<String, String> form = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		String session;

		String get(String name) {
			String value = form.get(name);
			if (value == null) {
				throw new Refusal("缺少参数" + name);
			}
			return value;
		}
	}

	interface Handler {
		Object handle(Request request);
	}

	private final HttpServer http;
	private final File root;
	public final JSONObject data;
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	final Map<String, Long> sessions = new ConcurrentHashMap<String, Long>();
	final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
	private long lastId = 100;
	/** The last code "texted", for the start to type as the user would read it. */
	public volatile String lastCode;
	public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final java.util.Random random = new java.util.Random();
	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();

	public StubServer(File root, int port) throws IOException {
		this.root = root;
		this.data = JSON.parseObject(new String(Files.readAllBytes(new File(root, "data.json").toPath()),
				StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		routes();
	}

	public static StubServer start(int port) throws IOException {
		StubServer server = new StubServer(new File("stubs/server"), port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** Goes back to the state of the data file, as a fresh server. */
	public synchronized void reset() throws IOException {
		data.clear();
		data.putAll(JSON.parseObject(new String(Files.readAllBytes(new File(root, "data.json").toPath()),
				StandardCharsets.UTF_8)));
		files.clear();
		sessions.clear();
		codes.clear();
	}

	/** The base url, which the app puts before each path. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** How many requests the path has answered. */
	public int hits(String path) {
		return hits.getOrDefault(path, 0);
	}

	String fileUrl(String name) {
		return name == null || name.isEmpty() || name.startsWith("http") ? name : url() + "files/" + name;
	}

	private void routes() {
		routes.put("/api/loadpic", r -> fileUrl(data.getString("splash")));
		routes.put("/api/login", this::login);
		routes.put("/api/getbabyinfo", r -> child(parent(r), Long.parseLong(r.get("sid"))));
		routes.put("/api/register_checkinvite", r -> invite(r.get("invite_code")).get("class_id"));
		routes.put("/api/register_telcheck", r -> {
			if (find("parents", "username", r.get("tele")) != null) {
				throw new Refusal("该手机号已注册");
			}
			return md5("firstleapkey_" + sendCode(r.get("tele")));
		});
		routes.put("/api/register_invitereg", this::register);
		routes.put("/api/forgetpassword", r -> {
			if (find("parents", "username", r.get("tele")) == null) {
				throw new Refusal("该手机号未注册");
			}
			return md5("VERIFY_SALT_PLACEHOLDER_" + sendCode(r.get("tele")));
		});
		routes.put("/api/updatepassword", r -> {
			checkCode(r.get("tele"), r.get("code"));
			find("parents", "username", r.get("tele")).put("password", filled(r, "newpassword"));
			return 1;
		});
		routes.put("/api/changepassword", r -> {
			JSONObject parent = parent(r);
			if (!r.get("token").equals(r.session) || !parent.getString("password").equals(r.get("oldpwd"))) {
				throw new Refusal("原密码错误");
			}
			parent.put("password", filled(r, "newpwd"));
			parent.put("firstlogin", 0);
			return 1;
		});
		routes.put("/api/growlist", r -> page(r, "records", this::record));
		routes.put("/api/singlegrow", r -> {
			JSONObject record = find("records", "grow_id", r.get("grow_id"));
			if (record == null) {
				throw new Refusal("没有这条记录");
			}
			ownChild(parent(r), record.getLongValue("sid"));
			return record(record);
		});
		routes.put("/api/postgcomment", r -> {
			JSONObject record = find("records", "grow_id", r.get("grow_id"));
			JSONObject parent = parent(r);
			ownChild(parent, record.getLongValue("sid"));
			String content = r.form.getOrDefault("content", "").trim();
			String voice = r.form.getOrDefault("voice_res", "");
			if (content.isEmpty() && voice.isEmpty()) {
				throw new Refusal("内容不能为空");
			}
			JSONObject comment = new JSONObject(true);
			comment.put("grow_comment_id", String.valueOf(++lastId));
			comment.put("avator", parent.getString("avator"));
			comment.put("en_name", parent.getString("en_name"));
			comment.put("created_at", System.currentTimeMillis() / 1000);
			comment.put("content", content);
			comment.put("voice_res", voice);
			comment.put("voice_duration", Integer.parseInt(r.form.getOrDefault("voice_duration", "0")));
			comment.put("commented_p_by", parent.get("uid"));
			comment.put("role", 1);
			record.getJSONArray("comments").add(0, comment);
			return withUrls(comment, "avator", "voice_res");
		});
		routes.put("/api/delgrowcomment", r -> {
			JSONObject parent = parent(r);
			for (Object item : data.getJSONArray("records")) {
				JSONArray comments = ((JSONObject) item).getJSONArray("comments");
				for (Object comment : comments) {
					if (((JSONObject) comment).getString("grow_comment_id").equals(r.get("grow_comment_id"))) {
						if (((JSONObject) comment).getLongValue("commented_p_by") != parent.getLongValue("uid")) {
							throw new Refusal("只能删除自己的评论");
						}
						comments.remove(comment);
						return 1;
					}
				}
			}
			throw new Refusal("没有这条评论");
		});
		routes.put("/api/gcommentlist", r -> {
			JSONObject record = find("records", "grow_id", r.get("grow_id"));
			ownChild(parent(r), record.getLongValue("sid"));
			return comments(r, record.getJSONArray("comments"));
		});
		routes.put("/api/weeklylist", r -> page(r, "weeklies", w -> weekly(w, Long.parseLong(r.get("sid")))));
		routes.put("/api/messagecontract", r -> {
			JSONObject parent = parent(r);
			JSONArray contacts = new JSONArray();
			for (Object teacher : child(parent, Long.parseLong(r.get("sid"))).getJSONArray("teachers")) {
				JSONObject contact = (JSONObject) teacher;
				int unread = 0;
				for (Object item : data.getJSONArray("messages")) {
					JSONObject message = (JSONObject) item;
					if (between(message, parent.getLongValue("uid"), contact.getLongValue("uid"))) {
						contact.put("lastmessage", message.getIntValue("type") == 0 ? message.getString("content")
								: message.getJSONObject("other").getString("title"));
						contact.put("created_at", message.get("created_at"));
						unread += message.getLongValue("to_id") == parent.getLongValue("uid") ? 1 - message.getIntValue("read") : 0;
					}
				}
				contact.put("noread", unread);
				contacts.add(contact);
			}
			return contacts;
		});
		routes.put("/api/messagelist", r -> {
			long uid = parent(r).getLongValue("uid"), teacher = Long.parseLong(r.get("to_uid"));
			long before = r.form.containsKey("refreshTime") ? Long.parseLong(r.get("refreshTime")) : Long.MAX_VALUE;
			java.util.List<JSONObject> chat = new java.util.ArrayList<JSONObject>();
			for (Object item : data.getJSONArray("messages")) {
				JSONObject message = (JSONObject) item;
				if (between(message, uid, teacher) && message.getLongValue("created_at") < before) {
					chat.add(message);
				}
			}
			if (chat.isEmpty()) {
				throw new Refusal("没有更多消息");
			}
			JSONArray page = new JSONArray();
			for (JSONObject message : chat.subList(Math.max(0, chat.size() - 20), chat.size())) {
				if (message.getLongValue("to_id") == uid) {
					message.put("read", 1);
				}
				page.add(chatView(message));
			}
			return page;
		});
		routes.put("/api/sentmessage", r -> {
			JSONObject message = new JSONObject(true);
			message.put("message_id", ++lastId);
			message.put("from_id", parent(r).get("uid"));
			message.put("to_id", Long.parseLong(r.get("to_uid")));
			message.put("content", r.form.getOrDefault("content", "").trim());
			message.put("img_res", r.form.getOrDefault("img_res", ""));
			if (message.getString("content").isEmpty() && message.getString("img_res").isEmpty()) {
				throw new Refusal("内容不能为空");
			}
			message.put("type", 0);
			message.put("link_id", 0);
			message.put("created_at", System.currentTimeMillis() / 1000);
			message.put("read", 0);
			data.getJSONArray("messages").add(message);
			return chatView(message);
		});
		routes.put("/api/aboutme", r -> page(r, "atme", this::markRead));
		routes.put("/api/aboutmehomework", r -> page(r, "homeworks", h -> {
			// the list reads the homework_ fields, the feedback rows the plain ones
			JSONObject homework = withUrls(markRead(h), "homework_img_url", "homework_video_url",
					"homework_video_thumb", "homework_voice_url");
			for (String field : new String[] { "content", "img_url", "video_url", "video_thumb", "video_duration",
					"voice_url", "voice_duration" }) {
				homework.put(field.replace("_url", "_res"), homework.get("homework_" + field));
			}
			return homework;
		}));
		routes.put("/api/noticelist", r -> {
			long uid = parent(r).getLongValue("uid");
			return page(r, "notices", n -> {
				JSONObject notice = withUrls(n, "avator");
				notice.put("is_appr", n.getJSONArray("read_by").contains(uid) ? 1 : 0);
				notice.remove("read_by");
				return notice;
			});
		});
		routes.put("/api/unreadmsg", r -> {
			JSONObject parent = parent(r);
			JSONObject child = ownChild(parent, Long.parseLong(r.get("sid")));
			JSONObject counts = new JSONObject(true);
			counts.put("grow_num", newer("records", child, Long.parseLong(r.get("growtime"))));
			counts.put("weekly_num", newer("weeklies", child, Long.parseLong(r.get("weeklytime"))));
			counts.put("notice_num", newer("notices", child, Long.parseLong(r.get("noticetime"))));
			int self = 0;
			for (Object item : data.getJSONArray("messages")) {
				JSONObject message = (JSONObject) item;
				self += message.getLongValue("to_id") == parent.getLongValue("uid") ? 1 - message.getIntValue("read") : 0;
			}
			counts.put("self_num", self);
			counts.put("atme_comment_num", unread("atme", child));
			counts.put("atme_homework_num", unread("homeworks", child));
			return counts;
		});
		routes.put("/api/singleweekly", r -> weekly(weeklyOf(r), Long.parseLong(r.get("sid"))));
		routes.put("/api/weeklyappr", r -> {
			JSONArray signed = weeklyOf(r).getJSONArray("signed");
			if (!signed.contains(Long.parseLong(r.get("sid")))) {
				signed.add(Long.parseLong(r.get("sid")));
			}
			return 1;
		});
		routes.put("/api/weeklycomment", r -> comments(r, weeklyOf(r).getJSONArray("comments")));
		routes.put("/api/weeklyfeedback", r -> {
			JSONArray feedback = new JSONArray();
			for (Object item : weeklyOf(r).getJSONArray("feedback")) {
				JSONObject copy = withUrls((JSONObject) item, "img_res", "video_res", "video_thumb", "voice_res");
				copy.put("student", withUrls(((JSONObject) item).getJSONObject("student"), "avator"));
				feedback.add(copy);
			}
			return feedback;
		});
		routes.put("/api/addweeklyfeedback", r -> {
			JSONObject weekly = weeklyOf(r);
			JSONObject parent = parent(r);
			JSONObject child = ownChild(parent, Long.parseLong(r.get("sid")));
			JSONObject feedback = new JSONObject(true);
			feedback.put("id", ++lastId);
			for (String field : new String[] { "content", "img_res", "video_res", "voice_res" }) {
				feedback.put(field, r.form.getOrDefault(field, ""));
			}
			feedback.put("voice_duration", Integer.parseInt(r.form.getOrDefault("voice_duration", "0")));
			if (feedback.getString("content").isEmpty() && feedback.getString("img_res").isEmpty()
					&& feedback.getString("video_res").isEmpty() && feedback.getString("voice_res").isEmpty()) {
				throw new Refusal("内容不能为空");
			}
			feedback.put("created_type", 1);
			feedback.put("created_by", parent.get("uid"));
			JSONObject student = new JSONObject();
			student.put("sid", child.get("sid"));
			student.put("en_name", child.get("en_name"));
			student.put("avator", child.get("avator"));
			feedback.put("student", student);
			feedback.put("created_at", System.currentTimeMillis() / 1000);
			feedback.put("comments", new JSONArray());
			weekly.getJSONArray("feedback").add(0, feedback);
			return feedback.get("id");
		});
		routes.put("/api/delweekcomment", r -> {
			for (Object weekly : data.getJSONArray("weeklies")) {
				for (Object comment : ((JSONObject) weekly).getJSONArray("comments")) {
					if (((JSONObject) comment).getString("week_comment_id").equals(r.get("week_comment_id"))) {
						((JSONObject) weekly).getJSONArray("comments").remove(comment);
						return 1;
					}
				}
			}
			throw new Refusal("没有这条评论");
		});
		routes.put("/api/jewelboxnum", r -> {
			parent(r);
			JSONObject counts = new JSONObject(true);
			counts.put("voice_num", kind("song").size());
			counts.put("story_num", kind("story").size());
			counts.put("book_num", data.getJSONArray("books").size());
			counts.put("video_num", data.getJSONObject("cloud").getJSONArray("videos").size());
			return counts;
		});
		routes.put("/api/jewelboxsonglist", r -> mediaList(parent(r), kind("song")));
		routes.put("/api/jewelboxstorylist", r -> mediaList(parent(r), kind("story")));
		routes.put("/api/jewelboxbooklist", r -> mediaList(parent(r), data.getJSONArray("books")));
		routes.put("/api/jewelbox_is_collect", this::collect);
		routes.put("/api/jewelboxbook_iscollect", this::collect);
		routes.put("/api/jewelboxcollect", r -> collection(r, kind("song")));
		routes.put("/api/jewelboxstorycollect", r -> collection(r, kind("story")));
		routes.put("/api/book_jewelboxcollect", r -> collection(r, data.getJSONArray("books")));
		routes.put("/api/messageboxsongstory", r -> {
			JSONObject item = find("media", "id", r.get("id"));
			if (item == null) {
				throw new Refusal("没有这首歌");
			}
			return mediaList(parent(r), new JSONArray(java.util.Collections.singletonList(item))).get(0);
		});
		routes.put("/api/jewelboxbookdetails", r -> {
			parent(r);
			JSONArray readings = new JSONArray();
			for (Object item : data.getJSONArray("readings")) {
				JSONObject reading = (JSONObject) item;
				if (reading.getString("book_id").equals(r.get("tid"))) {
					readings.add(readingView(reading));
				}
			}
			if (readings.isEmpty()) {
				throw new Refusal("没有朗读");
			}
			return readings;
		});
		routes.put("/api/jewelboxbookreading", r -> {
			parent(r);
			JSONObject reading = find("readings", "id", r.get("id"));
			if (reading == null) {
				throw new Refusal("没有这个朗读");
			}
			JSONObject view = readingView(reading);
			JSONObject book = withUrls(find("books", "id", reading.get("book_id")), "pic", "content_imgs");
			view.put("title", book.get("title"));
			view.put("content_imgs", book.get("content_imgs"));
			return view;
		});
		routes.put("/api/jewelboxcloud", r -> {
			parent(r);
			return data.getJSONObject("cloud").getJSONArray("categories");
		});
		routes.put("/api/jewelboxcloud_recommentlist", r -> {
			parent(r);
			JSONArray videos = new JSONArray();
			for (Object item : data.getJSONObject("cloud").getJSONArray("videos")) {
				if (((JSONObject) item).getIntValue("recommend") == 1) {
					videos.add(videoView((JSONObject) item));
				}
			}
			return videos;
		});
		routes.put("/api/jewelboxcloud_list", r -> {
			parent(r);
			JSONArray videos = new JSONArray();
			for (Object item : data.getJSONObject("cloud").getJSONArray("videos")) {
				if (((JSONObject) item).getString("cat_id").equals(r.get("id"))) {
					videos.add(videoView((JSONObject) item));
				}
			}
			if (videos.isEmpty()) {
				throw new Refusal("没有视频");
			}
			return videos;
		});
		routes.put("/api/jewelboxcloud_commentlist", r -> {
			parent(r);
			JSONArray comments = new JSONArray();
			for (Object item : video(r.get("id")).getJSONArray("comments")) {
				JSONObject comment = (JSONObject) ((JSONObject) item).clone();
				comment.put("user", withUrls(comment.getJSONObject("user"), "avator"));
				comments.add(comment);
			}
			return comments;
		});
		routes.put("/api/jewelboxcloud_list_sendcomment", r -> {
			JSONObject parent = parent(r);
			JSONObject comment = new JSONObject(true);
			JSONObject user = new JSONObject();
			user.put("en_name", parent.get("en_name"));
			user.put("avator", parent.get("avator"));
			comment.put("user", user);
			comment.put("content", filled(r, "content"));
			comment.put("created_at", System.currentTimeMillis() / 1000);
			video(r.get("video_id")).getJSONArray("comments").add(0, comment);
			return 1;
		});
		routes.put("/api/editinfo", this::editInfo);
		routes.put("/api/changeavator_parent", r -> {
			parent(r).put("avator", filled(r, "avator"));
			return fileUrl(r.get("avator"));
		});
		routes.put("/api/changeavator_student", r -> {
			JSONObject child = ownChild(parent(r), Long.parseLong(r.get("sid")));
			child.put("avator", filled(r, "avator"));
			return fileUrl(r.get("avator"));
		});
		routes.put("/api/addFeedBack", r -> {
			JSONObject feedback = new JSONObject(true);
			feedback.put("uid", parent(r).get("uid"));
			feedback.put("baby_id", r.get("baby_id"));
			feedback.put("content", filled(r, "content"));
			data.getJSONArray("feedback").add(feedback);
			return data.getJSONArray("feedback").size();
		});
		routes.put("/api/checkupdate", r -> {
			parent(r);
			JSONObject version = (JSONObject) data.getJSONObject("version").clone();
			version.put("updatePath", fileUrl(version.getString("updatePath")));
			return version;
		});
	}

	/** A copy of the item with the named file fields (comma lists too) turned into urls. */
	JSONObject withUrls(JSONObject item, String... fields) {
		JSONObject copy = (JSONObject) item.clone();
		for (String field : fields) {
			String value = copy.getString(field);
			if (value != null && !value.isEmpty()) {
				StringBuilder urls = new StringBuilder();
				for (String name : value.split(",")) {
					urls.append(urls.length() == 0 ? "" : ",").append(fileUrl(name));
				}
				copy.put(field, urls.toString());
			}
		}
		return copy;
	}

	/** A growth record as the lists send it, with its comments and their count. */
	private JSONObject record(JSONObject record) {
		JSONObject copy = withUrls(record, "avator", "img_res", "video_res", "video_thumb", "voice_res");
		copy.put("id", record.get("grow_id"));
		copy.put("comment_num", record.getJSONArray("comments").size());
		JSONArray comments = new JSONArray();
		for (Object comment : record.getJSONArray("comments")) {
			comments.add(withUrls((JSONObject) comment, "avator", "voice_res"));
		}
		copy.put("comments", comments);
		return copy;
	}

	/**
	 * A page of the child's items, newest first, 20 at most: type "up" gives those newer than
	 * refreshTime (all of the newest with 0), "down" those older (the newest without one); s and
	 * e (epoch seconds) bound
	 * created_at to the days they name.
	 */
	private Object page(Request r, String array, java.util.function.Function<JSONObject, JSONObject> view) {
		JSONObject child = ownChild(parent(r), Long.parseLong(r.get("sid")));
		long sid = child.getLongValue("sid");
		boolean down = "down".equals(r.form.get("type"));
		long time = r.form.containsKey("refreshTime") ? Long.parseLong(r.get("refreshTime"))
				: down ? Long.MAX_VALUE : 0;
		long from = Long.parseLong(r.form.getOrDefault("s", "0"));
		long to = r.form.containsKey("e") ? Long.parseLong(r.get("e")) : Long.MAX_VALUE;
		java.util.List<JSONObject> items = new java.util.ArrayList<JSONObject>();
		for (Object item : data.getJSONArray(array)) {
			JSONObject object = (JSONObject) item;
			long created = object.getLongValue("created_at");
			boolean mine = object.containsKey("sid") ? object.getLongValue("sid") == sid
					: object.getLongValue("class_id") == child.getLongValue("class_id");
			if (mine && created >= from && created <= to
					&& (down ? created < time : created > time)) {
				items.add(object);
			}
		}
		items.sort((a, b) -> Long.compare(b.getLongValue("created_at"), a.getLongValue("created_at")));
		if (items.isEmpty()) {
			throw new Refusal("没有更多数据");
		}
		JSONArray page = new JSONArray();
		for (JSONObject item : items.subList(0, Math.min(20, items.size()))) {
			page.add(view.apply(item));
		}
		return page;
	}

	private static boolean between(JSONObject message, long parent, long teacher) {
		return message.getLongValue("from_id") == parent && message.getLongValue("to_id") == teacher
				|| message.getLongValue("from_id") == teacher && message.getLongValue("to_id") == parent;
	}

	/** A message as the chat reads it: a text's picture is null. */
	private JSONObject chatView(JSONObject message) {
		JSONObject view = withUrls(message, "img_res");
		if (view.getString("img_res").isEmpty()) {
			view.put("img_res", null);
		}
		if (message.containsKey("other")) {
			view.put("other", withUrls(message.getJSONObject("other"), "pic", "url"));
		}
		return view;
	}

	private JSONObject markRead(JSONObject item) {
		item.put("read", 1);
		JSONObject copy = (JSONObject) item.clone();
		copy.remove("read");
		return copy;
	}

	/** How many of the child's items are newer than the time. */
	private int newer(String array, JSONObject child, long time) {
		int count = 0;
		for (Object item : data.getJSONArray(array)) {
			JSONObject object = (JSONObject) item;
			boolean mine = object.containsKey("sid") ? object.getLongValue("sid") == child.getLongValue("sid")
					: object.getLongValue("class_id") == child.getLongValue("class_id");
			count += mine && object.getLongValue("created_at") > time ? 1 : 0;
		}
		return count;
	}

	/** How many of the child's items have not been listed yet. */
	private int unread(String array, JSONObject child) {
		int count = 0;
		for (Object item : data.getJSONArray(array)) {
			JSONObject object = (JSONObject) item;
			count += object.getLongValue("sid") == child.getLongValue("sid") && object.getIntValue("read") == 0 ? 1 : 0;
		}
		return count;
	}

	/** The weekly that the request names, of a class of the parent's children. */
	private JSONObject weeklyOf(Request r) {
		JSONObject weekly = find("weeklies", "weekly_id", r.get("weekly_id"));
		JSONObject parent = parent(r);
		for (Object baby : parent.getJSONArray("babys")) {
			JSONObject child = find("children", "sid", ((JSONObject) baby).get("sid"));
			if (weekly != null && child.getLongValue("class_id") == weekly.getLongValue("class_id")) {
				return weekly;
			}
		}
		throw new Refusal("没有这份周报");
	}

	/** A weekly as the child sees it: signed or not, its comments counted. */
	private JSONObject weekly(JSONObject weekly, long sid) {
		JSONObject copy = withUrls(weekly, "avator", "study_url");
		copy.put("id", weekly.get("weekly_id"));
		copy.put("is_appr", weekly.getJSONArray("signed").contains(sid) ? 1 : 0);
		copy.put("comment_num", weekly.getJSONArray("comments").size());
		// the grid reads the count as num
		copy.put("num", copy.get("comment_num"));
		for (String field : new String[] { "signed", "comments", "feedback", "class_id", "sid" }) {
			copy.remove(field);
		}
		return copy;
	}

	private JSONArray kind(String kind) {
		JSONArray items = new JSONArray();
		for (Object item : data.getJSONArray("media")) {
			if (kind.equals(((JSONObject) item).getString("kind"))) {
				items.add(item);
			}
		}
		return items;
	}

	/** When the parent collected the item, or null. */
	private static JSONObject collected(JSONObject parent, Object id) {
		for (Object item : parent.getJSONArray("collected")) {
			if (((JSONObject) item).getString("id").equals(String.valueOf(id))) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	/** The items as the parent sees them: their files as urls, whether collected. */
	private JSONArray mediaList(JSONObject parent, JSONArray items) {
		JSONArray list = new JSONArray();
		for (Object item : items) {
			JSONObject view = withUrls((JSONObject) item, "pic", "voice_url", "content_imgs");
			view.put("haveCollect", collected(parent, view.get("id")) == null ? 0 : 1);
			list.add(view);
		}
		return list;
	}

	/** Type 1 collects the item, 0 removes it from the collection. */
	private Object collect(Request r) {
		JSONObject parent = parent(r);
		String id = r.get("id");
		if (find("media", "id", id) == null && find("books", "id", id) == null) {
			throw new Refusal("没有这个内容");
		}
		JSONObject mark = collected(parent, id);
		if ("1".equals(r.get("type")) && mark == null) {
			mark = new JSONObject();
			mark.put("id", Long.parseLong(id));
			mark.put("at", System.currentTimeMillis() / 1000);
			parent.getJSONArray("collected").add(mark);
		} else if ("0".equals(r.get("type")) && mark != null) {
			parent.getJSONArray("collected").remove(mark);
		}
		return 1;
	}

	/** A page of the parent's collection of these items, newest first, created_at being when. */
	private Object collection(Request r, JSONArray items) {
		JSONObject parent = parent(r);
		boolean down = "down".equals(r.form.get("type"));
		long time = r.form.containsKey("refreshTime") ? Long.parseLong(r.get("refreshTime")) : down ? Long.MAX_VALUE : 0;
		boolean paged = r.form.containsKey("type");
		java.util.List<JSONObject> page = new java.util.ArrayList<JSONObject>();
		for (Object item : mediaList(parent, items)) {
			JSONObject view = (JSONObject) item;
			JSONObject mark = collected(parent, view.get("id"));
			if (mark != null) {
				view.put("created_at", mark.get("at"));
				long at = mark.getLongValue("at");
				if (!paged || (down ? at < time : at > time)) {
					page.add(view);
				}
			}
		}
		page.sort((a, b) -> Long.compare(b.getLongValue("created_at"), a.getLongValue("created_at")));
		if (page.isEmpty()) {
			throw new Refusal("没有更多收藏");
		}
		return new JSONArray(new java.util.ArrayList<Object>(page.subList(0, Math.min(20, page.size()))));
	}

	private JSONObject readingView(JSONObject reading) {
		JSONObject view = withUrls(reading, "media_res", "background_voice");
		JSONObject parent = find("parents", "uid", reading.get("uid"));
		JSONObject child = find("children", "sid", reading.get("sid"));
		JSONObject user = new JSONObject();
		user.put("en_name", child.get("en_name"));
		user.put("avator", fileUrl(child.getString("avator")));
		view.put("user", user);
		JSONObject school = new JSONObject();
		school.put("name", data.getJSONObject("school").get("school_name"));
		view.put("school", school);
		view.put("parent", parent.get("en_name"));
		return view;
	}

	private JSONObject video(String id) {
		for (Object item : data.getJSONObject("cloud").getJSONArray("videos")) {
			if (((JSONObject) item).getString("id").equals(id)) {
				return (JSONObject) item;
			}
		}
		throw new Refusal("没有这个视频");
	}

	private JSONObject videoView(JSONObject video) {
		JSONObject view = withUrls(video, "pic", "video_url");
		view.remove("comments");
		return view;
	}

	/** A page of comments (newest first), by "type" and "refreshTime" as page() reads them. */
	private Object comments(Request r, JSONArray all) {
		long time = Long.parseLong(r.form.getOrDefault("refreshTime", "0"));
		boolean down = "down".equals(r.form.get("type"));
		JSONArray page = new JSONArray();
		for (Object item : all) {
			long created = ((JSONObject) item).getLongValue("created_at");
			if (page.size() < 20 && (down ? created < time : created > time)) {
				page.add(withUrls((JSONObject) item, "avator", "voice_res"));
			}
		}
		if (page.isEmpty()) {
			throw new Refusal("没有更多评论");
		}
		return page;
	}

	/** Saves the parent's profile, or the child's where the form names a sid. */
	private Object editInfo(Request r) {
		JSONObject parent = parent(r);
		if (r.form.containsKey("sid")) {
			JSONObject child = ownChild(parent, Long.parseLong(r.get("sid")));
			child.put("en_name", filled(r, "en_name"));
			child.put("realname", filled(r, "realname"));
			child.put("sex", filled(r, "sex"));
			child.put("birthday", Long.parseLong(r.get("birthday")));
			parent.put("address", filled(r, "address"));
			return child.get("sid");
		}
		for (String field : new String[] { "tele", "en_name", "realname", "sex", "address" }) {
			parent.put(field, filled(r, field));
		}
		return parent.get("uid");
	}

	/**
	 * The upload service: the form's policy (Base64 JSON with save-key, expiration and bucket)
	 * must be signed with MD5(policy&secret) under one of the bucket's secrets and not expired;
	 * the file is kept and served back at the url answered.
	 */
	private void upload(HttpExchange exchange, String bucket) throws IOException {
		Request request = parse(exchange);
		JSONObject reply = new JSONObject(true);
		int status = 200;
		try {
			String policy = request.get("policy");
			JSONObject fields = JSON.parseObject(new String(java.util.Base64.getDecoder().decode(policy),
					StandardCharsets.UTF_8));
			boolean signed = false;
			JSONArray secrets = data.getJSONObject("buckets").getJSONArray(bucket);
			for (Object secret : secrets == null ? new JSONArray() : secrets) {
				signed |= md5(policy + "&" + secret).equals(request.get("signature"));
			}
			if (!signed || !bucket.equals(fields.getString("bucket"))) {
				throw new Refusal("signature not correct");
			}
			if (fields.getLongValue("expiration") < System.currentTimeMillis() / 1000) {
				throw new Refusal("policy expired");
			}
			byte[] file = request.files.get("file");
			if (file == null || file.length == 0) {
				throw new Refusal("file not found");
			}
			String name = bucket + "-" + UUID.randomUUID() + suffix(request.fileNames.get("file"));
			files.put(name, file);
			reply.put("code", 200);
			reply.put("message", "ok");
			reply.put("url", fileUrl(name));
		} catch (Refusal refusal) {
			status = 403;
			reply.put("code", 403);
			reply.put("message", refusal.getMessage());
		}
		send(exchange, status, reply.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static String suffix(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot);
	}

	/** A form value that must not be empty. */
	static String filled(Request request, String name) {
		String value = request.get(name).trim();
		if (value.isEmpty()) {
			throw new Refusal("内容不能为空");
		}
		return value;
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text message gateway's replacement: the code is printed here, not sent. */
	private String sendCode(String tele) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(tele, code);
		lastCode = code;
		System.out.println("[sms] " + tele + ": " + code);
		return code;
	}

	private void checkCode(String tele, String code) {
		if (!code.equals(codes.get(tele))) {
			throw new Refusal("验证码错误");
		}
	}

	private JSONObject invite(String code) {
		JSONObject invite = find("invites", "code", code);
		if (invite == null) {
			throw new Refusal("邀请码无效");
		}
		return invite;
	}

	private synchronized Object register(Request r) {
		String tele = r.get("tele");
		checkCode(tele, r.get("code"));
		JSONObject invite = invite(r.get("invite_code"));
		String[] date = filled(r, "birthday").split("-");
		long sid = 0, uid = 0;
		for (Object child : data.getJSONArray("children")) {
			sid = Math.max(sid, ((JSONObject) child).getLongValue("sid") + 1);
		}
		for (Object parent : data.getJSONArray("parents")) {
			uid = Math.max(uid, ((JSONObject) parent).getLongValue("uid") + 1);
		}
		JSONObject child = new JSONObject(true);
		child.put("sid", sid);
		child.put("en_name", filled(r, "realname"));
		child.put("realname", r.get("realname"));
		child.put("birthday", java.time.LocalDate.of(Integer.parseInt(date[0]), Integer.parseInt(date[1]),
				Integer.parseInt(date[2])).atStartOfDay(java.time.ZoneOffset.ofHours(8)).toEpochSecond());
		child.put("avator", "");
		child.put("class_id", invite.get("class_id"));
		JSONObject parent = new JSONObject(true);
		parent.put("uid", uid);
		parent.put("username", tele);
		parent.put("password", filled(r, "password"));
		parent.put("realname", filled(r, "en_name"));
		parent.put("en_name", r.get("en_name"));
		parent.put("tele", tele);
		parent.put("avator", "");
		parent.put("firstlogin", 0);
		JSONObject baby = new JSONObject();
		baby.put("sid", sid);
		baby.put("kinship", "家长");
		parent.put("babys", new JSONArray(java.util.Collections.singletonList(baby)));
		data.getJSONArray("children").add(child);
		data.getJSONArray("parents").add(parent);
		codes.remove(tele);
		return uid;
	}

	/** The element of the named array whose key has the value, or null. */
	public JSONObject find(String array, String key, Object value) {
		for (Object item : data.getJSONArray(array)) {
			JSONObject object = (JSONObject) item;
			if (String.valueOf(object.get(key)).equals(String.valueOf(value))) {
				return object;
			}
		}
		return null;
	}

	/** The parent logged in on the request's session. */
	JSONObject parent(Request request) {
		Long uid = sessions.get(request.session);
		if (uid == null) {
			throw new Refusal("请先登录");
		}
		return find("parents", "uid", uid);
	}

	/** The child of the parent, as stored. */
	JSONObject ownChild(JSONObject parent, long sid) {
		for (Object baby : parent.getJSONArray("babys")) {
			if (((JSONObject) baby).getLongValue("sid") == sid) {
				return find("children", "sid", sid);
			}
		}
		throw new Refusal("没有这个宝宝");
	}

	/** A child of the parent, with its school and teachers. */
	JSONObject child(JSONObject parent, long sid) {
		JSONObject child = (JSONObject) ownChild(parent, sid).clone();
		child.putAll(data.getJSONObject("school"));
		child.put("avator", fileUrl(child.getString("avator")));
		JSONArray teachers = new JSONArray();
		for (Object uid : find("classes", "class_id", child.get("class_id")).getJSONArray("teachers")) {
			JSONObject teacher = (JSONObject) find("teachers", "uid", uid).clone();
			teacher.put("avator", fileUrl(teacher.getString("avator")));
			teachers.add(teacher);
		}
		child.put("teachers", teachers);
		return child;
	}

	private Object login(Request request) {
		JSONObject parent = find("parents", "username", request.get("username"));
		if (parent == null || !parent.getString("password").equals(request.get("password"))) {
			throw new Refusal("用户名或密码错误");
		}
		sessions.put(request.session, parent.getLong("uid"));
		JSONObject info = (JSONObject) parent.clone();
		info.remove("password");
		info.put("avator", fileUrl(parent.getString("avator")));
		info.put("token", request.session);
		JSONArray babys = new JSONArray();
		for (Object item : parent.getJSONArray("babys")) {
			JSONObject child = find("children", "sid", ((JSONObject) item).get("sid"));
			JSONObject baby = new JSONObject();
			baby.put("sid", child.get("sid"));
			baby.put("class_id", child.get("class_id"));
			baby.put("en_name", child.get("en_name"));
			baby.put("avator", fileUrl(child.getString("avator")));
			baby.put("kinship", ((JSONObject) item).get("kinship"));
			babys.add(baby);
		}
		info.put("babys", babys);
		return info;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		hits.merge(path, 1, Integer::sum);
		try {
			if (path.startsWith("/files/")) {
				String name = path.substring("/files/".length());
				int size = name.indexOf('!');
				byte[] body = file(size < 0 ? name : name.substring(0, size));
				send(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
				return;
			}
			if (path.equals("/notice/")) {
				String query = exchange.getRequestURI().getQuery();
				JSONObject notice = find("notices", "noti_id", query == null ? "" : query.replaceAll(".*notif_id=(\\d+).*", "$1"));
				Long reader = sessions.get(parse(exchange).session);
				if (notice != null && reader != null && !notice.getJSONArray("read_by").contains(reader)) {
					// the page read by a logged-in parent marks the notice read for that parent
					notice.getJSONArray("read_by").add(reader);
				}
				byte[] page = notice == null ? new byte[0] : ("<html><head><meta charset=\"utf-8\"><title>" + notice.getString("title")
						+ "</title></head><body><h2>" + notice.getString("title") + "</h2><p>" + notice.getString("content")
						+ "</p><p>" + notice.getString("en_name") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
				send(exchange, notice == null ? 404 : 200, page);
				return;
			}
			if (path.startsWith("/upload/")) {
				upload(exchange, path.split("/")[2]);
				return;
			}
			Handler handler = routes.get(path);
			if (handler == null) {
				send(exchange, 404, new byte[0]);
				return;
			}
			Request request = parse(exchange);
			JSONObject reply = new JSONObject(true);
			try {
				Object result = handler.handle(request);
				reply.put("responseStatus", 1001);
				reply.put("responseMsg", "成功");
				reply.put("data", result);
			} catch (Refusal refusal) {
				reply.put("responseStatus", 1002);
				reply.put("responseMsg", refusal.getMessage());
			}
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + request.session + "; Path=/");
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			send(exchange, 200, JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue)
					.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private byte[] file(String name) throws IOException {
		byte[] body = files.get(name);
		File file = new File(root, "files/" + name);
		if (body == null && !name.contains("..") && file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		}
		return body;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Request parse(HttpExchange exchange) throws IOException {
		Request request = new Request();
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null && cookie.startsWith("JSESSIONID=")) {
			request.session = cookie.substring("JSESSIONID=".length()).split(";")[0].trim();
		}
		if (request.session == null || request.session.isEmpty()) {
			request.session = UUID.randomUUID().toString();
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(exchange.getRequestBody());
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(request, body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim());
		}
		return request;
	}

	private static void multipart(Request request, byte[] body, String boundary) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] text = new byte[body.length + 2];
		text[0] = '\r';
		text[1] = '\n';
		System.arraycopy(body, 0, text, 2, body.length);
		int start = indexOf(text, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int headersEnd = indexOf(text, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int next = indexOf(text, delimiter, headersStart);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(text, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			byte[] value = new byte[next - headersEnd - 4];
			System.arraycopy(text, headersEnd + 4, value, 0, value.length);
			if (fileName != null) {
				request.files.put(name, value);
				request.fileNames.put(name, fileName);
			} else if (name != null) {
				request.form.put(name, new String(value, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String name) {
		int at = headers.indexOf(" " + name + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + name + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int from = at + name.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server at " + server.url());
	}
}
