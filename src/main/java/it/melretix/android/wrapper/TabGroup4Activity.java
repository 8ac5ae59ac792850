package it.melretix.android.wrapper;

import android.content.Intent;
import android.os.Bundle;

/**
 * Tab whose stack root is LogoutActivity, so selecting it starts a logout attempt.
 */
public class TabGroup4Activity extends TabGroupActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Start the root activity within the group
		startChildActivity("LogoutActivity", new Intent(this, LogoutActivity.class));

	}
}
