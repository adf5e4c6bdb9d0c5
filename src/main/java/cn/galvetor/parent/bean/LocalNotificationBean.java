package cn.galvetor.parent.bean;

/**
 * A notification to post on the device at a given time.
 */
public class LocalNotificationBean {

	private String title;
	private String content;
	private long notificationId;
	private long broadCastTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public long getBroadCastTime() {
		return broadCastTime;
	}

	public void setBroadCastTime(long broadCastTime) {
		this.broadCastTime = broadCastTime;
	}
}
