/*
 * Calls AppHost.reset itself because it does not extend AppTestBase, so it gets no logout-thread
 * cleanup afterwards. It prints the tab labels, then the visible view tree of the top activity in
 * the current tab's group, then draws the launcher's whole decor view into an ARGB bitmap. The
 * group is found because the current tab tag is the same tag that AppHost.group looks up.
 */
package it.melretix.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import it.melretix.civibankmobile.CiviBankMobileActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app in its host: Robolectric runs the launcher CiviBankMobileActivity, with the portal
 * stand-in listening. It prints the screen's views and draws it to target/start.png.
 * Run with: mvn test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.reset();
		CiviBankMobileActivity main = AppHost.start();

		TabWidget tabs = main.getTabHost().getTabWidget();
		System.out.println("== " + main.getClass().getSimpleName() + ", tab " + main.getTabHost().getCurrentTabTag());
		for (int i = 0; i < tabs.getTabCount(); i++) {
			System.out.println("tab " + i + ": " + ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
		}
		Activity shown = AppHost.top(AppHost.group(main, main.getTabHost().getCurrentTabTag()));
		System.out.println("== " + shown.getClass().getSimpleName());
		print(shown.getWindow().getDecorView(), "");

		View root = main.getWindow().getDecorView();
		// The decor view has its size from layout after setup(); a width or height of 0 would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder has to exist there.
		try (FileOutputStream png = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("== drawn to target/start.png");
	}

	private static void print(View view, String indent) {
		// A view that is not visible is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText and Button are both TextViews, so they have to be tested before the TextView
		// branch, or they would be printed as plain text.
		if (view instanceof EditText) {
			System.out.println(indent + "EditText, hint: " + ((EditText) view).getHint());
		} else if (view instanceof Button) {
			System.out.println(indent + "Button: " + ((Button) view).getText());
		} else if (view instanceof Spinner) {
			System.out.println(indent + "Spinner: " + ((Spinner) view).getSelectedItem());
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println(indent + "Text: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// The indent is passed on unchanged, so every level prints flush with its parent.
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
