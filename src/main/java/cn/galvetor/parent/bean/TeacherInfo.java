package cn.galvetor.parent.bean;

/**
 * One line of the teacher page: a title, and the phone number where the line calls.
 */
public class TeacherInfo {

	private String title;
	private String phone;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
