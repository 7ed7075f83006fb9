/*
 * Collects a start hour, an end hour and a person count, checks them, and hands them back to the
 * calling screen as result extras. Checks run in a fixed order: both times present, neither above
 * 24, start not after end, span at most 2, count present, count not zero after leading zeros are
 * dropped, count at most 30. The first failed check shows a short toast and leaves the screen
 * open. Touching either outer layout closes the screen without a result.
 */
package com.britevel.dadangjia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevel.dadangjia.R;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectTimeAndPersonCount extends Activity implements OnTouchListener, OnClickListener
{
	private LinearLayout ll1 , ll2;
	
	private EditText time_begin , time_end , person_num;
	
	private Button post_info;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Android requires this before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.select_time_and_person_num);
		
		initView();
	}
	
	/**
	 * Must run after setContentView, since the views are looked up in that layout.
	 */
	private void initView()
	{
		((TextView)findViewById(R.id.common_title_tv)).setText("时间确认");
		
		ll1 = (LinearLayout)findViewById(R.id.ll1);
		ll1.setOnTouchListener(this);
		
		ll2 = (LinearLayout)findViewById(R.id.ll2);
		ll2.setOnTouchListener(this);
		
		time_begin = (EditText)findViewById(R.id.time_begin);
		time_end = (EditText)findViewById(R.id.time_end);
		person_num = (EditText)findViewById(R.id.person_num);
		
		post_info = (Button)findViewById(R.id.post_info);
		post_info.setOnClickListener(this);
	}
	
	@Override
	public boolean onTouch(View v , MotionEvent event)
	{
		// Any touch action, including the first press, finishes at once with no result set, so the
		// caller gets RESULT_CANCELED.
		switch (v.getId())
		{
			case R.id.ll1 :
				
				finish();
				
				break;
				
			case R.id.ll2 :
				
				finish();
				
				break;
				
			default :
				break;
		}
		// Returning false leaves the event unconsumed.
		return false;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.post_info :
				
				// Every check strips spaces from the field text first, so " 1 2" is read as 12.
				if(!StringUtils.isEmpty(time_begin.getText().toString().replace(" " , ""))
						&& !StringUtils.isEmpty(time_end.getText().toString().replace(" " , "")))
				{
					if(Integer.parseInt(time_begin.getText().toString().replace(" " , "")) > 24
							|| Integer.parseInt(time_end.getText().toString().replace(" " , "")) > 24)
					{
						ToastUtil.showShort(this , "开始时间或者结束时间不能大于24!");
					}
					else
					{
						// Equal times pass this check, e.g. 10 and 10.
						if(Integer.parseInt(time_begin.getText().toString().replace(" " , "")) > Integer.parseInt(time_end
								.getText().toString().replace(" " , "")))
						{
							ToastUtil.showShort(this , "开始时间不能大于结束时间!");
						}
						else
						{
							// Span example: 9 to 11 gives 2 and passes; 9 to 12 gives 3 and is
							// rejected.
							if(Integer.parseInt(time_end.getText().toString().replace(" " , ""))
									- Integer.parseInt(time_begin.getText().toString().replace(" " , "")) > 2)
							{
								ToastUtil.showShort(this , "开始时间与结束时间间距不能超过2小时!");
							}
							else
							{
								if(!StringUtils.isEmpty(person_num.getText().toString().replace(" " , "")))
								{
									// The characters are copied into a list so zeros can be
									// removed from the front in place.
									char str[] = new char[person_num.getText().toString().replace(" " , "").length()];
									
									for(int h = 0 ; h < person_num.getText().toString().replace(" " , "").length() ; h++)
									{
										str[h] = person_num.getText().toString().replace(" " , "").charAt(h);
									}
									
									List<Character> ls = new ArrayList<Character>();
									
									for(int i = 0 ; i < str.length ; i++)
									{
										ls.add(str[i]);
									}
									
									// strip all leading zeros
									for(int j = 0 ; j < ls.size() ; j++)
									{
										if(ls.get(j).toString().equals("0"))
										{
											ls.remove(j);
											// Stepping back keeps j at the slot the next character
											// just shifted into.
											j--;
										}
										else
										{
											break;
										}
									}
									
									// An all-zero entry such as "000" ends up empty here.
									if(ls.size() == 0)
									{
										ToastUtil.showShort(this , "选择的人数不能为0!");
									}
									else
									{
										StringBuffer sb = new StringBuffer();
										
										for(int k = 0 ; k < ls.size() ; k++)
										{
											sb.append(ls.get(k));
										}
										
										// The count must be 1 to 30 after stripping; "007" is read
										// as 7, and more than two digits is over 30.
										if(sb.length() > 2 || Integer.parseInt(sb.toString()) > 30)
										{
											ToastUtil.showShort(this , "选择的人数不能大于30人!");
										}
										else
										{
											Intent in = new Intent();
											in.putExtra("time_begin" , time_begin.getText().toString().replace(
													" " , ""));
											in.putExtra("time_end" , time_end.getText().toString().replace(
													" " , ""));
											// The stripped count is returned, so "007" comes back
											// as "7". The times are returned only space-stripped.
											in.putExtra("person_num" , sb.toString());
											// The result must be set before finish for the caller
											// to receive it.
											this.setResult(RESULT_OK , in);
											finish();
										}
									}
								}
								else
								{
									ToastUtil.showShort(this , "选择人数为空!");
								}
							}
						}
					}
				}
				else
				{
					ToastUtil.showShort(this , "开始时间或者结束时间为空!");
				}
				
				break;
				
			default :
				break;
		}
	}
	
}
