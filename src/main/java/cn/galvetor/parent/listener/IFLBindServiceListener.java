/*
 * Single-method callback whose implementer is told, through onBindService, that a service was
 * bound.
 */
package cn.galvetor.parent.listener;

public interface IFLBindServiceListener {
    public void onBindService();
}
