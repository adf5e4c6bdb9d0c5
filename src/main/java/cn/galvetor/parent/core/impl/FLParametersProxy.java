package cn.galvetor.parent.core.impl;

import android.content.Context;

import cn.galvetor.parent.core.IFLAccountManager;
import cn.galvetor.parent.core.IFLDatabaseManager;
import cn.galvetor.parent.core.IFLImageManager;
import cn.galvetor.parent.core.IFLParametersProxy;
import cn.galvetor.parent.listener.IFLMsgReceiverListener;

/**
 * Holds the application context and the one account, database and image manager of the app.
 */
public class FLParametersProxy implements IFLParametersProxy {

	private Context context;
	private IFLAccountManager accountManager;
	private IFLDatabaseManager databaseManager;
	private IFLImageManager imageManager;
	private IFLMsgReceiverListener msgListener;

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public synchronized IFLAccountManager getAccountManager() {
		if (accountManager == null) {
			accountManager = new FLAccountManager();
		}
		return accountManager;
	}

	@Override
	public synchronized IFLDatabaseManager getDatabaseManager() {
		if (databaseManager == null) {
			databaseManager = new FLDatabaseManager(context);
		}
		return databaseManager;
	}

	@Override
	public synchronized IFLImageManager getImageManager() {
		if (imageManager == null) {
			imageManager = new FLImageManager(context);
		}
		return imageManager;
	}

	@Override
	public void setIFLMsgReceiverListener(IFLMsgReceiverListener msgListener) {
		this.msgListener = msgListener;
	}

	@Override
	public IFLMsgReceiverListener getIFLMsgReceiverListener() {
		return msgListener;
	}
}
