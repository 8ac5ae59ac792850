/*
 * In tab-group mode, the Back key on this list screen is swallowed on key-down and handed to the
 * enclosing TabGroupActivity's onBackPressed on key-up. Otherwise keys follow the normal
 * ListActivity path.
 */
package it.melretix.android.wrapper;

import android.app.ListActivity;
import android.view.KeyEvent;

import it.melretix.android.wrapper.util.AppContext;

public class ListActivityInTabGroup extends ListActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AppContext actx = AppContext.getInstance();
		if (actx.tabGroup && keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		AppContext actx = AppContext.getInstance();
		if (actx.tabGroup && keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			// Intercept "Back" key and route through the parent
			TabGroupActivity parent = (TabGroupActivity) getParent();
			// The cast relies on the parent being a TabGroupActivity whenever tabGroup is set.
			parent.onBackPressed();

			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
