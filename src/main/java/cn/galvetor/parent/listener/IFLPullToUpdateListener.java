/*
 * Single no-argument callback, start, signaling that a pull-to-update should begin.
 */
package cn.galvetor.parent.listener;

public interface IFLPullToUpdateListener {
    public void start();
}
