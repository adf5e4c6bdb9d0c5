package cn.galvetor.parent.bean;

public class ChatBean {

	private String content;// 内容
	private long created_at;
	private long from_id;
	private String img_res;
	private long link_id;// 可能为成长ID 或者作业ID
	private long message_id;// 消息的ID
	private int notice_id;// 公告ID 启用时用到，可能是公告ID
	private Other other;
	private long to_id;
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getLink_id() {
		return link_id;
	}

	public void setLink_id(long link_id) {
		this.link_id = link_id;
	}

	public Other getOther() {
		return other;
	}

	public void setOther(Other other) {
		this.other = other;
	}

	public int getNotice_id() {
		return notice_id;
	}

	public void setNotice_id(int notice_id) {
		this.notice_id = notice_id;
	}

	public long getMessage_id() {
		return message_id;
	}

	public void setMessage_id(long message_id) {
		this.message_id = message_id;
	}

	public long getTo_id() {
		return to_id;
	}

	public void setTo_id(long to_id) {
		this.to_id = to_id;
	}

	public int getnotice_id() {
		return notice_id;
	}

	public void setnotice_id(int notice_id) {
		this.notice_id = notice_id;
	}

	public long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public long getFrom_id() {
		return from_id;
	}

	public void setFrom_id(long from_id) {
		this.from_id = from_id;
	}

	public String getImg_res() {
		return img_res;
	}

	public void setImg_res(String img_res) {
		this.img_res = img_res;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
