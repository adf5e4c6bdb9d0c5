package cn.galvetor.parent.bean;

public class UnReadMsgParams {

	private String growtime;
	private String weeklytime;
	private String noticetime;
	
	public UnReadMsgParams() {

	}
	
	public UnReadMsgParams(String growtime, String weeklytime, String noticetime) {
		super();
		this.growtime = growtime;
		this.weeklytime = weeklytime;
		this.noticetime = noticetime;
	}
	public String getGrowtime() {
		return growtime;
	}
	public void setGrowtime(String growtime) {
		this.growtime = growtime;
	}
	public String getWeeklytime() {
		return weeklytime;
	}
	public void setWeeklytime(String weeklytime) {
		this.weeklytime = weeklytime;
	}
	public String getNoticetime() {
		return noticetime;
	}
	public void setNoticetime(String noticetime) {
		this.noticetime = noticetime;
	}
	
	
	
	
}
