/*
 * Sends the P_Android event through MobclickAgent with an empty parameter map, using the context
 * held by FLParametersProxyFactory's proxy.
 */
package cn.galvetor.parent.helper;

import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengHelper {

    public static void countLogin(UserInfo userInfo){
        HashMap<String, String> sendParams = new HashMap<String, String>();
        MobclickAgent.onEvent(FLParametersProxyFactory.getProxy().getContext(), "P_Android", sendParams);
    }

}
