/*
 * Stores user and app settings in one private preferences file named by the constructor argument.
 * Each setter writes one key and commits at once, blocking until the value is saved. Each getter
 * returns a fixed default when its key is absent.
 */
package com.britevel.dadangjia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
	private SharedPreferences sp;
	/**
	 * One editor is created up front and reused by every setter; since each setter commits right
	 * away, each commit carries only the key just put.
	 */
	private SharedPreferences.Editor editor;
	public SharePreferenceUtil(Context context,String pkname) {
		sp=context.getSharedPreferences(pkname, Context.MODE_PRIVATE);
		editor=sp.edit();
	}
	//用户编号
	public void setUserId(String user)
	{
		editor.putString("userId", user);
		editor.commit();
	}
	public String getUserId()
	{
		return sp.getString("userId","");
	}
	//用户登录状态
	public void setLoginState(boolean isLogin)
	{
		editor.putBoolean("loginState", isLogin);
		editor.commit();
	}
	public boolean getLoginState()
	{
		return sp.getBoolean("loginState", false);
	}
	
	//用户第一次进入应用标记
	public void setIsFirst(boolean isFirst)
	{
		editor.putBoolean("isFirst", isFirst);
		editor.commit();
	}
	public boolean getisFirst()
	{
		// Defaults to true, so a fresh install counts as a first entry until setIsFirst(false) is
		// saved.
		return sp.getBoolean("isFirst", true);
	}
	
	//记住用户密码、则保存
	public void setIsSave(boolean isSave)
	{
		editor.putBoolean("isSave", isSave);
		editor.commit();
	}
	public boolean getisSave()
	{
		return sp.getBoolean("isSave", false);
	}

	//保存首页图片编号
	public void setHomeStyle(String style)
	{
		editor.putString("style", style);
		editor.commit();
	}
	public String getHomeStyle()
	{
		// "-1" is the default when no style has been saved, and the longitude and latitude getters
		// use the same default.
		return sp.getString("style","-1");
	}
	//用户的经纬度
	public void setLon(String lon)//用户经度
	{
		editor.putString("lon", lon);
		editor.commit();
	}
	public String getLon()
	{
		return sp.getString("lon","-1");
	}
	
	public void setLat(String lat)//用户纬度
	{
		editor.putString("lat", lat);
		editor.commit();
	}
	public String getLat()
	{
		return sp.getString("lat","-1");
	}

	public void setIsFristLogin(boolean isfrist){
		editor.putBoolean("isfristlogin",isfrist);
		editor.commit();
	}
	public boolean getIsFristLogin(){
		return sp.getBoolean("isfristlogin",true);
	}

	// 是否是货到付款
	public void setOnlinePay(int onlinePay){
		editor.putInt("onlinePay",onlinePay);
		editor.commit();
	}
	public int getOnlinePay(){
		// Returns -1 when no payment choice has ever been saved.
		return sp.getInt("onlinePay",-1);
	}
}
