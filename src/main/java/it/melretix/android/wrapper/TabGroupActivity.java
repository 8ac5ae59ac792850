/*
 * Keeps a tab's own back stack of child activities run through LocalActivityManager. mIdList
 * mirrors that stack and decides which child is destroyed and which is shown. Back finishes the
 * top child, whose finish reaches finishFromChild, or finishes the whole group when one child is
 * left. The static flag is shared by all groups and lets a child take a single Back press for
 * itself.
 */
package it.melretix.android.wrapper;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.ArrayList;

/**
 * Hosts a stack of child activities inside one tab. The top child is the one shown; a child that
 * finishes is dropped and the one below it is shown again.
 */
public class TabGroupActivity extends ActivityGroup {

	/**
	 * False while a child (HomeActivity) has handled Back itself, so that the next onBackPressed
	 * leaves the stack as it is; true once the group handles Back by dropping the top child.
	 */
	private static boolean defaultBackPressed = true;

	/** Ids of the children, bottom first. */
	private final ArrayList<String> mIdList = new ArrayList<String>();

	public static void setDefaultBackPressed(boolean handledByGroup) {
		defaultBackPressed = handledByGroup;
	}

	/**
	 * Starts the activity as a new child on top of this group's stack and shows it.
	 */
	public void startChildActivity(String id, Intent intent) {
		// CLEAR_TOP makes the manager create the child anew, even if one with this id already
		// exists.
		Window window = getLocalActivityManager().startActivity(id,
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (window != null) {
			// Removing before adding moves a reused id to the top, so the list never holds an id
			// twice. A null window leaves the list unchanged.
			mIdList.remove(id);
			mIdList.add(id);
			setContentView(window.getDecorView());
		}
	}

	/**
	 * A child's finish() arrives here: the top child is destroyed and the one below is shown; the
	 * last child finishes the group.
	 */
	@Override
	public void finishFromChild(Activity child) {
		int index = mIdList.size() - 1;
		// With one child, or none, the group itself closes. Example: ids [A, B, C] give index 2,
		// so C is destroyed and B is shown.
		if (index < 1) {
			finish();
			return;
		}
		getLocalActivityManager().destroyActivity(mIdList.remove(index), true);
		showChild(mIdList.get(index - 1));
	}

	/**
	 * Drops every child above the first and shows the first again.
	 */
	public void backToFirst() {
		LocalActivityManager manager = getLocalActivityManager();
		while (mIdList.size() > 1) {
			manager.destroyActivity(mIdList.remove(mIdList.size() - 1), true);
		}
		// Needs at least one child, else get(0) throws.
		showChild(mIdList.get(0));
	}

	private void showChild(String id) {
		LocalActivityManager manager = getLocalActivityManager();
		// without CLEAR_TOP the manager shows the child as it was instead of starting it anew
		Intent intent = new Intent(manager.getActivity(id).getIntent());
		intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setContentView(manager.startActivity(id, intent).getDecorView());
	}

	@Override
	public void onBackPressed() {
		if (!defaultBackPressed) {
			// the child used this Back press itself
			defaultBackPressed = true;
			return;
		}
		int length = mIdList.size();
		if (length > 1) {
			// The top child's finish leads to finishFromChild, which drops it and shows the one
			// below.
			getLocalActivityManager().getActivity(mIdList.get(length - 1)).finish();
		} else {
			finish();
		}
	}
}
