package cn.galvetor.parent.core;

/**
 * 
 * @ClassName: ILifeCycleListener
 * @Description: 生命周期监听
 */
public interface ILifeCycleListener {

	/**
	 * 在acitvity、fragment执行onDestroy的时候，释放资源
	 */
	void onDestory();
	
}
