package com.britevel.dadangjia;

import android.app.Activity;

/**
 * 主界面四个标签页的基类
 */
public class BaseBackActivity extends Activity {
}
