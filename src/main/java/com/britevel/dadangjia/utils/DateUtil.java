/*
 * Formats and parses date-time text and shifts times by 72 hours. compare_date parses an order
 * time, adds 72 hours through orderNextTime, and checks whether the current minute is still inside
 * that window. getOldTime goes the other way and subtracts 72 hours. Most methods use the pattern
 * yyyy-MM-dd HH:mm:ss, but compare_date reads its input as yyyy-MM-dd HH:mm.
 */
package com.britevel.dadangjia.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * 比较当前时间与订单餐厅缺省时间
	 * @param ordertime
	 */
	public static int compare_date(String ordertime)
	{
		String nowTime=null;
		// This stays 0 on a parse failure, so bad input gives the same result as an expired
		// window.
		int i=0;
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm") ;
			Date date=df.parse(ordertime);
			nowTime=df.format(new Date());
			String nextTime=orderNextTime(Calendar.getInstance(),date);
			Date nowDate=df.parse(nowTime);
			// nextTime carries seconds, but this minute-only format stops parsing after the
			// minutes, so both sides are compared at minute precision. An order placed 71 hours
			// ago gives 1, one placed 73 hours ago gives 0, and exactly 72 hours still gives 1.
			Date nextDate=df.parse(nextTime);
			if(nowDate.getTime()<=nextDate.getTime()){
                i=1;
            }
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * 缺省时间加72个小时
	 * @param ca
	 * @param date
	 * @return
	 */
	private static String orderNextTime(Calendar ca,Date date)
	{
		// This moves the caller's Calendar to the new time and does not restore it.
		ca.setTime(date);
		ca.add(Calendar.HOUR_OF_DAY, 72);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		return df.format(ca.getTime());
	}

	/**
	 * 插入时间减去72个小时
	 * @param ca
	 * @param insertTime
	 * @return
	 */
	public static String getOldTime(Calendar ca,String insertTime)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
	    Date date = null;   
			try {  
				date = sdf.parse(insertTime);
			} catch (ParseException e) {  
				e.printStackTrace();   
			  }  
			ca.setTime(date);
			ca.add(Calendar.HOUR_OF_DAY, -72);
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			return df.format(ca.getTime());
	}
	
	/**
	 * 获取当前时间
	 *  @return
	 */
	public static  String getNowTime() 
	{
		String nowTime = null;
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			nowTime = df.format(new Date());	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowTime;
	}

	/**
	 * 获取当前系统年月日
	 * @return
	 */
	public static  String getYMD() 
	{
		String nowTime = null;
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			nowTime = df.format(new Date());	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowTime;
	}
	
	/**
	 * 将字符串转换成日期格式
	 * @param str
	 * @return
	 */
	public static  Date getFormatTime(String str) 
	{
		Date date = null;
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = df.parse(str);		
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when str is null or does not match the pattern.
		return date;
	}
}
