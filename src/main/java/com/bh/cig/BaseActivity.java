package com.bh.cig;

/**
 * Base screen for plain activities: GroupActivity's slide-out menu, with its state shared through
 * App (the group hosts no pages of its own here); a layout without the menu is allowed.
 */
public class BaseActivity extends GroupActivity {

	@Override
	public void initMenu() {
		// A layout without the menu leaves the menu fields null; showMenu and hideMenu then do
		// nothing.
		if (findViewById(R.id.handle) != null) {
			super.initMenu();
		}
	}
}
