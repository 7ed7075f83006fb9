package com.britevel.dadangjia.shadows;

import org.robolectric.annotation.Implements;

/** Lets the real TabActivity run in place of Robolectric's fake, so the tabs start their activities. */
@Implements(android.app.TabActivity.class)
public class PlainTabActivity extends org.robolectric.shadows.ShadowActivity {
}
