package cn.galvetor.parent.bean;

/**
 * <br>功能：定义一个接口，用于实现model层,adapter层的通用性。
 */
public interface ICommonList {
	public long getCreated_at();
	public void setCreated_at(long created_at);
}
