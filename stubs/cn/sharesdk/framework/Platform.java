/*
 * Stand-in for ShareSDK's Platform (sign-in and share service, not rebuilt). A platform has an
 * account only when one is stored in its db; without one, showing the user and sharing report an
 * error, with one they complete with that account. The listener hears it on the calling thread.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		db = new PlatformDb(context, getName());
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getUserId() != null;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void SSOSetting(boolean disabled) {
	}

	/** user null means the account's own user. */
	public void showUser(String user) {
		act(ACTION_USER_INFOR, new HashMap<String, Object>());
	}

	public void share(HashMap<String, Object> params) {
		act(ACTION_SHARE, params);
	}

	public void removeAccount() {
		db.removeAccount();
	}

	private void act(int action, HashMap<String, Object> res) {
		if (listener == null) {
			return;
		}
		if (isValid()) {
			res.put("id", db.getUserId());
			res.put("nickname", db.getUserName());
			listener.onComplete(this, action, res);
		} else {
			listener.onError(this, action, new Throwable(getName() + ": no account"));
		}
	}
}
