package cn.galvetor.parent.bean;

import java.io.Serializable;
import java.util.List;

/**
 * What a growth record and a weekly share: their id, comment count and comments.
 */
public class BaseComment implements Serializable {

	protected long id;
	protected int comment_num;
	protected List<CommentDetail> comments;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getComment_num() {
		return comment_num;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public List<CommentDetail> getComments() {
		return comments;
	}

	public void setComments(List<CommentDetail> comments) {
		this.comments = comments;
	}
}
