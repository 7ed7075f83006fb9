/*
 * Finds a drawable's resource ID from its name, such as "icon", in this app's package;
 * getIdentifier returns 0 when no drawable matches.
 */
package com.britevel.dadangjia.utils;

import android.content.Context;
import android.content.res.Resources;

public class GetResIDByNameUtil {
	
	public static int getResId(Context context,String iconName){  
	    
	        Resources resources = context.getResources();  
	        int resId = resources.getIdentifier(context.getPackageName()+":drawable/"+iconName, null, null);  
	        return resId;  
	    }  
}
