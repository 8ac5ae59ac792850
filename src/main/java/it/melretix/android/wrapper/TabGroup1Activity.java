package it.melretix.android.wrapper;

import android.content.Intent;
import android.os.Bundle;

/**
 * Tab hosting the login flow. Its stack root is HomeLoginActivity.
 */
public class TabGroup1Activity extends TabGroupActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Start the root activity within the group
		startChildActivity("HomeLoginActivity", new Intent(this, HomeLoginActivity.class));

	}
}
