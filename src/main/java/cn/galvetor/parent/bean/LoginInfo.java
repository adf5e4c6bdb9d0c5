package cn.galvetor.parent.bean;

import java.util.List;

/**
 * 登陆信息的javaBean
 *
 */
public class LoginInfo {
	private String realname;
	
	private String sex;
	
	private String tele;
	
	private String address;
	
	private String avator;
	
	private long uid;
	
	private long responseStatus;
	
	private String en_name;
	
	private int type;

	private List<UserBean> babys;
	
	private String token;

	private long versionCode;
	
	private String versionslog;
	
	private String updatePath;
	
	private static int firstlogin;
	
	
	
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public long getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(long responseStatus) {
		this.responseStatus = responseStatus;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
	
	public String getTele() {
		return tele;
	}

	public void setTele(String tele) {
		this.tele = tele;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getEn_name() {
		return en_name;
	}

	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}
	
	
	public static int getFirstlogin() {
		return firstlogin;
	}

	public void setFirstlogin(int firstlogin) {
		LoginInfo.firstlogin = firstlogin;
	}

	public List<UserBean> getBabys() {
		return babys;
	}

	public void setBabys(List<UserBean> babys) {
		this.babys = babys;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionslog() {
		return versionslog;
	}

	public void setVersionslog(String versionslog) {
		this.versionslog = versionslog;
	}

	public String getUpdatePath() {
		return updatePath;
	}

	public void setUpdatePath(String updatePath) {
		this.updatePath = updatePath;
	}

	
}
