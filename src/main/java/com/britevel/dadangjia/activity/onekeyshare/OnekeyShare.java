/*
 * Collects share content into one parameter map through setters, then shares it to Sina Weibo or
 * QZone via ShareSDK. show either uses a preset platform name or asks the user in a two-item
 * dialog; both paths end in share, which attaches the callback and hands over the map. Setters and
 * setCallback should be called before show, because the map and listener are read when sharing
 * starts.
 */
package com.britevel.dadangjia.activity.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

/**
 * 一键分享：选择新浪微博或QQ空间后分享，结果交给回调
 */
public class OnekeyShare {

	/**
	 * Keys are the ShareSDK field names; a setter called twice replaces the earlier value, and
	 * unset fields are simply absent.
	 */
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private String platform;
	private PlatformActionListener callback;

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void setAddress(String address) {
		params.put("address", address);
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * A preset platform skips the dialog entirely.
	 */
	public void show(final Context context) {
		if (platform != null) {
			// Only an exact QZone.NAME picks QZone; any other non-null name, including an unknown
			// one, falls back to Sina Weibo.
			share(QZone.NAME.equals(platform) ? new QZone(context) : new SinaWeibo(context));
			return;
		}
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(new String[] { "新浪微博", "QQ空间" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is Sina Weibo and item 1 is QZone, matching the order of the
						// labels above.
						share(which == 0 ? new SinaWeibo(context) : new QZone(context));
					}
				}).show();
	}

	private void share(Platform plat) {
		// If setCallback was never called the listener is null and the share result is not
		// reported.
		plat.setPlatformActionListener(callback);
		plat.share(params);
	}
}
