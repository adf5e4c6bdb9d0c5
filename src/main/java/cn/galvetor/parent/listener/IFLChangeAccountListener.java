/*
 * No-argument callback reporting that switching accounts has succeeded.
 */
package cn.galvetor.parent.listener;

public interface IFLChangeAccountListener {
    public void onChangeAccountSuccess();
}
