package cn.galvetor.parent.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A family's feedback on a weekly's homework, with the teachers' replies.
 */
public class WeeklyFeedback implements Serializable {

	private long id;
	private String content;
	private int is_private;
	private int created_type;
	private long created_by;
	private UserBean student;
	private long created_at;
	private String img_res;
	private String video_res;
	private String video_thumb;
	private int video_duration;
	private String voice_res;
	private int voice_duration;
	private List<Comments> comments;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIs_private() {
		return is_private;
	}

	public void setIs_private(int is_private) {
		this.is_private = is_private;
	}

	public int getCreated_type() {
		return created_type;
	}

	public void setCreated_type(int created_type) {
		this.created_type = created_type;
	}

	public long getCreated_by() {
		return created_by;
	}

	public void setCreated_by(long created_by) {
		this.created_by = created_by;
	}

	public UserBean getStudent() {
		return student;
	}

	public void setStudent(UserBean student) {
		this.student = student;
	}

	public long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public String getImg_res() {
		return img_res;
	}

	public void setImg_res(String img_res) {
		this.img_res = img_res;
	}

	public String getVideo_res() {
		return video_res;
	}

	public void setVideo_res(String video_res) {
		this.video_res = video_res;
	}

	public String getVideo_thumb() {
		return video_thumb;
	}

	public void setVideo_thumb(String video_thumb) {
		this.video_thumb = video_thumb;
	}

	public int getVideo_duration() {
		return video_duration;
	}

	public void setVideo_duration(int video_duration) {
		this.video_duration = video_duration;
	}

	public String getVoice_res() {
		return voice_res;
	}

	public void setVoice_res(String voice_res) {
		this.voice_res = voice_res;
	}

	public int getVoice_duration() {
		return voice_duration;
	}

	public void setVoice_duration(int voice_duration) {
		this.voice_duration = voice_duration;
	}

	public List<Comments> getComments() {
		return comments;
	}

	public void setComments(List<Comments> comments) {
		this.comments = comments;
	}
}
