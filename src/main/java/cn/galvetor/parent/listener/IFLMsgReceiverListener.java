/*
 * Callback that MsgReceiver invokes, when one is set in the parameters proxy, for each received
 * notification.
 */
package cn.galvetor.parent.listener;

public interface IFLMsgReceiverListener {
    public void onMsgReceiver();
}
