package cn.galvetor.parent.bean;

public class VersionBean {
	private long versionCode;
	
	private String versionslog;
	
	private String updatePath;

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
