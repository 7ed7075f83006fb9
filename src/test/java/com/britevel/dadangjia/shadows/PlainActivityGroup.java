package com.britevel.dadangjia.shadows;

import org.robolectric.annotation.Implements;

/** Lets the real ActivityGroup run in place of Robolectric's fake, so the tabs start their activities. */
@Implements(android.app.ActivityGroup.class)
public class PlainActivityGroup extends org.robolectric.shadows.ShadowActivity {
}
