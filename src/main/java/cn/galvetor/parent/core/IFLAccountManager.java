package cn.galvetor.parent.core;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.helper.LoadDialogManager;
import cn.galvetor.parent.listener.IFLChangeAccountListener;
import cn.galvetor.parent.listener.IFLLoginListener;
import cn.galvetor.parent.view.niftydialog.NiftyDialogBuilder;

/**
 * 
 * @ClassName: IFLAccountManager
 * @Description: 用于帐号管理的接口类
 */
public interface IFLAccountManager {
	/**
	 * 
	 * @Title: getUsernameAndPassword
	 * @Description: 获得本地登陆的帐号和密码
	 * @return String[]
	 */
	String[] getUsernameAndPassword();

	/**
	 * 
	 * @Title: login
	 * @Description: 登陆帐号
	 * @return void
	 */
	void login(LoadDialogManager mLoadDialogManager, String username,
			String password);

	/**
	 * 
	 * @Title: login
	 * @Description: 登陆帐号
	 * @return void
	 */
	void login(LoadDialogManager mLoadDialogManager, String username,
			String password, String bid);

	/**
	 * 
	 * @Title: login
	 * @Description: 直接登陆帐号
	 * @return void
	 */
	void login(LoadDialogManager mLoadDialogManager, long pid);

	/**
	 * 
	 * @Title: logout
	 * @Description: 退出帐号
	 * @return void
	 */
	void logout();

	/**
	 * 
	 * @Title: logout
	 * @Description: 注销提示框
	 * @param niftyDialogBuilder
	 * @param activity
	 *            void
	 */
	void logout(NiftyDialogBuilder niftyDialogBuilder, Activity activity);

	/**
	 * 
	 * @Title: changeAccount
	 * @Description: 切换帐号
	 */
	void changeAccount(LoadDialogManager mLoadDialogManager);

	/**
	 * 
	 * @Title: logout
	 * @Description: 注销方法
	 * @param mLoadDialogManager
	 * @param niftyDialogBuilder
	 * @param activity
	 *            void
	 */
	public void logout(LoadDialogManager mLoadDialogManager,
			NiftyDialogBuilder niftyDialogBuilder, Activity activity);

	/**
	 * 
	 * @Title: getLoginInfo
	 * @Description: 获得登陆信息
	 * @return LoginInfo
	 */
	LoginInfo getLoginInfo();

	/**
	 * 
	 * @Title: getUserInfo
	 * @Description: 获得帐号信息
	 * @return UserInfo
	 */
	UserInfo getUserInfo();

	/**
	 * 
	 * @Title: setUserInfo
	 * @Description: 设置宝贝基本信息
	 * @param info
	 *            void
	 */
	void setUserInfo(UserInfo info);

	/**
	 * 
	 * @Title: setName
	 * @Description: 设置姓名
	 * @param context
	 * @param tv_name
	 *            void
	 */
	void setName(Context context, TextView tv_name);

	/**
	 * 
	 * @Title: setAvatar
	 * @Description: 设置图片
	 * @param iv_avatar
	 *            void
	 */
	void setAvatar(ImageView iv_avatar);

	/**
	 * 
	 * @Title: setLoginListener
	 * @Description: 设置登陆监听器
	 * @param loginListener
	 *            void
	 */
	void setLoginListener(IFLLoginListener loginListener);

	/**
	 * 
	 * @Title: setChangeAccountListener
	 * @Description: 设置切换帐号成功的监听器
	 * @param accountListener
	 *            void
	 */
	void setChangeAccountListener(IFLChangeAccountListener accountListener);

	/**
	 * 
	 * @Title: clearDiskLoginInfo
	 * @Description: 清除磁盘内的登陆信息
	 * @return void
	 */
	void clearDiskLoginInfo();

	/**
	 * 
	 * @Title: clearMemoryLoginInfo
	 * @Description: 清除内存内的登陆信息
	 * @return void
	 */
	void clearMemoryLoginInfo();

	/**
	 * 
	 * @Title: getBid
	 * @Description: 获得当前宝贝ID
	 * @return String
	 */
	String getBid();

	/**
	 * 
	 * @Title: setWeeklyList
	 * @Description: 设置学习周报
	 * @param learningWeekly
	 *            void
	 */
	void setWeeklyList(LearningWeekly learningWeekly);

	/**
	 * 
	 * @Title: getLearningWeekly
	 * @Description: 获得学习周报
	 * @return LearningWeekly
	 */
	LearningWeekly getLearningWeekly();

}
