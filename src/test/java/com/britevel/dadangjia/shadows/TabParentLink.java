package com.britevel.dadangjia.shadows;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/** Starts a tab's activity for real and makes the TabActivity its parent, as the device does. */
@Implements(LocalActivityManager.class)
public class TabParentLink {

	@RealObject
	private LocalActivityManager manager;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Window window = reflector(Manager.class, manager).startActivity(id, intent);
		Activity parent = ReflectionHelpers.getField(manager, "mParent");
		Activity child = manager.getActivity(id);
		ReflectionHelpers.setField(Activity.class, child, "mParent", parent);
		Shadows.shadowOf(child).setParent(parent);
		return window;
	}

	@ForType(LocalActivityManager.class)
	interface Manager {
		@Direct
		Window startActivity(String id, Intent intent);
	}
}
