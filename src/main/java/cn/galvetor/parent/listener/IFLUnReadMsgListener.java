/*
 * Callback handing an UnReadMsg object to its implementer so it can be shown.
 */
package cn.galvetor.parent.listener;

import cn.galvetor.parent.bean.UnReadMsg;

public interface IFLUnReadMsgListener {
    public void onShowUnReadMsg(UnReadMsg unReadMsg);
}
