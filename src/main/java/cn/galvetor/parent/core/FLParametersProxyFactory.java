/*
 * Holds one process-wide IFLParametersProxy, built by reflection from the class given to
 * registerProxyClass. Only the first successful registration takes effect, and getProxy returns
 * null until then.
 */
package cn.galvetor.parent.core;

/**
 * 
 * @ClassName: FLParametersProxyFactory
 * @Description: 代理构建的时候所需要的参数控制类
 */
public class FLParametersProxyFactory {
	private static IFLParametersProxy paramsProxy;

	/**
	 * 
	 * @Title: registerProxyClass
	 * @Description: 注册需要构建代理的类
	 */
	public static void registerProxyClass(Class clazz) {
		if (paramsProxy == null) {
			try {
				// The class needs an accessible no-argument constructor; on any failure the stack
				// trace is printed and the proxy stays null.
				paramsProxy = (IFLParametersProxy) clazz.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @Title: getProxy
	 * @Description: 获得代理管理类
	 * @return IFLParametersProxy
	 */
	public static IFLParametersProxy getProxy() {
		return paramsProxy;
	}
	

}
