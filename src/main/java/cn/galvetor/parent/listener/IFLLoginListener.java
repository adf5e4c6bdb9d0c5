/*
 * Callbacks for login success with the user's info, login failure, and a request to open the
 * change-account activity.
 */
package cn.galvetor.parent.listener;

import cn.galvetor.parent.bean.UserInfo;

public interface IFLLoginListener {
    public void onLoginSuccess(UserInfo info);
    public void onLoginError();
    public void startChangeAccountActivity();
}
