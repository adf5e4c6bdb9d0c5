package cn.galvetor.parent.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The child that the parent is logged in as: the reply of url_getbabyinfo.
 */
public class UserInfo implements Serializable {

	private long sid;
	private String en_name;
	private String avator;
	private long class_id;
	private long school_id;
	private long area_id;
	private String school_name;
	private long birthday;
	private String realname;
	private String sex;
	private List<TeacherBean> teachers;

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public String getEn_name() {
		return en_name;
	}

	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public long getClass_id() {
		return class_id;
	}

	public void setClass_id(long class_id) {
		this.class_id = class_id;
	}

	public long getSchool_id() {
		return school_id;
	}

	public void setSchool_id(long school_id) {
		this.school_id = school_id;
	}

	public long getArea_id() {
		return area_id;
	}

	public void setArea_id(long area_id) {
		this.area_id = area_id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public List<TeacherBean> getTeachers() {
		return teachers;
	}

	public void setTeachers(List<TeacherBean> teachers) {
		this.teachers = teachers;
	}
}
