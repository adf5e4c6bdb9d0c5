package cn.galvetor.parent.bean;

import java.io.Serializable;

public class TeacherLitBean implements Serializable{

	private String lastmessage; // 最后一条消息内容
	private String teacher_id; //老师id
	private int role_id;  //1爸爸，2妈妈，3家人，4老师
	private int noreadnum; // 未读数量
	
	private String avator; //老师头像
	private String en_name; //老师艾恩名字
	
	public int getNoreadnum() {
		return noreadnum;
	}
	public void setNoreadnum(int noreadnum) {
		this.noreadnum = noreadnum;
	}
	public String getLastmessage() {
		return lastmessage;
	}
	public void setLastmessage(String lastmessage) {
		this.lastmessage = lastmessage;
	}
	public String getAvator() {
		return avator;
	}
	public void setAvator(String avator) {
		this.avator = avator;
	}
	public String getEn_name() {
		return en_name;
	}
	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}
	public String getTeacher_id() {
		return teacher_id;
	}
	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}
	public int getRole_id() {
		return role_id;
	}
	public void setRole_id(int role_id) {
		this.role_id = role_id;
	}

}
