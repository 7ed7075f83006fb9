package com.britevel.dadangjia.shadows;

import org.robolectric.annotation.Implements;

/** Lets the real TabHost run in place of Robolectric's fake, so the tabs start their activities. */
@Implements(android.widget.TabHost.class)
public class PlainTabHost extends org.robolectric.shadows.ShadowViewGroup {
}
