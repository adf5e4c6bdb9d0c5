package cn.galvetor.parent.core;

import android.content.Context;

import cn.galvetor.parent.listener.IFLMsgReceiverListener;

/**
 * 
 * @ClassName: IFLParametersProxy
 * @Description: 代理方法参数获取类
 */
public interface IFLParametersProxy {
	/**
	 * 
	 * @Title: setContext
	 * @Description: 设置上下文引用
	 * @return void
	 */
	public void setContext(Context context);

	/**
	 * 
	 * @Title: getContext
	 * @Description: 获得上下文
	 * @return Context
	 */
	public Context getContext();
	
	/**
	 * 
	 * @Title: getAccountManager
	 * @Description: 获得帐号管理类
	 */
	public IFLAccountManager getAccountManager();
	
	/**
	 * 
	 * @Title: getDatabaseManager
	 * @Description: 获得数据库管理类
	 * @return IFLDatabaseManager
	 */
	public IFLDatabaseManager getDatabaseManager();
	
	/**
	 * 
	 * @Title: getImageManager
	 * @Description: 获得图片管理类
	 * @return IFLImageManager
	 */
	public IFLImageManager getImageManager();
	
	/**
	 * 设置消息监听器
	 * 
	 * @param msgListener
	 */
	public void setIFLMsgReceiverListener(IFLMsgReceiverListener msgListener);

	/**
	 * 
	 * @Title: getIFLMsgReceiverListener
	 * @Description: 获得IFLMsgReceiverListener消息监听器
	 * @return IFLMsgReceiverListener
	 */
	public IFLMsgReceiverListener getIFLMsgReceiverListener();


}
