/*
 * Gives every test a fresh app state through AppHost, and loadBranches fills the branch table from
 * the bundled zip.
 */
package it.melretix.host;

import android.content.Context;

import it.melretix.android.wrapper.db.DbLayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Each test starts from a fresh app state and leaves no logout thread behind. */
public abstract class AppTestBase {

	@Before
	public void resetApp() throws Exception {
		AppHost.reset();
	}

	@After
	public void endLogoutThreads() throws Exception {
		AppHost.endLogoutThreads();
	}

	/** The branch table as the first start loads it, from the bundled zip. */
	protected static void loadBranches() {
		Context context = RuntimeEnvironment.getApplication();
		DbLayer db = new DbLayer(context);
		// The same DbLayer is both the receiver and the argument.
		db.loadCsvZippedRaw(context, db);
		db.close();
	}
}
