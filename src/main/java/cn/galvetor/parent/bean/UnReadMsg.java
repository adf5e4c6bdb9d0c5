package cn.galvetor.parent.bean;

public class UnReadMsg {
	private int grow_num;//消息中心成长未读数量
	private int weekly_num;//消息中心周评未读数量
	private int notice_num;//消息中心公告未读数量
	private int self_num;//至我之间的未读数量
	private int atme_comment_num;//Atme里成长评论未读数量
	private int atme_homework_num;//Atme里周评未读数量
	public int getGrow_num() {
		return grow_num;
	}
	public void setGrow_num(int grow_num) {
		this.grow_num = grow_num;
	}
	public int getWeekly_num() {
		return weekly_num;
	}
	public void setWeekly_num(int weekly_num) {
		this.weekly_num = weekly_num;
	}
	public int getNotice_num() {
		return notice_num;
	}
	public void setNotice_num(int notice_num) {
		this.notice_num = notice_num;
	}
	public int getSelf_num() {
		return self_num;
	}
	public void setSelf_num(int self_num) {
		this.self_num = self_num;
	}
	public int getAtme_comment_num() {
		return atme_comment_num;
	}
	public void setAtme_comment_num(int atme_comment_num) {
		this.atme_comment_num = atme_comment_num;
	}
	public int getAtme_homework_num() {
		return atme_homework_num;
	}
	public void setAtme_homework_num(int atme_homework_num) {
		this.atme_homework_num = atme_homework_num;
	}
	
	
}
