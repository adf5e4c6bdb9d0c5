/*
 * No-argument callback signaling that some information has changed.
 */
package cn.galvetor.parent.listener;

public interface IFLInfoChangeListener {
    public void onInfoChange();
}
