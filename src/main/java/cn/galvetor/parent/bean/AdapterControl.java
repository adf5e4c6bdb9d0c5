package cn.galvetor.parent.bean;

/**
 * 控制单个listview的显示属性
 */
public class AdapterControl {
	private boolean showImg = true;
	
	public boolean isShowImg() {
		return showImg;
	}
	public void setShowImg(boolean showImg) {
		this.showImg = showImg;
	}
	
}
