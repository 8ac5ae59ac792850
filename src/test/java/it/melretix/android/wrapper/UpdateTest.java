/*
 * Tests the branch data update that a start can offer. An ini file in Download/crevalapp sets
 * num.days.update.db to 0, and the bundled table is loaded, so the launcher's start asks whether
 * to take the newer file that PortalStandIn serves. Accepting has to replace the table and store
 * the data version. A later return to tab 0 fetches the list again but shows no new question.
 * fetches counts the requests PortalStandIn has logged for the filiali.asp path.
 */
package it.melretix.android.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;

import it.melretix.android.wrapper.db.DbLayer;
import it.melretix.android.wrapper.db.beans.Filiali;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.http.HttpGetFileBean;
import it.melretix.civibankmobile.CiviBankMobileActivity;
import it.melretix.civibankmobile.R;
import it.melretix.host.AppHost;
import it.melretix.host.AppTestBase;
import it.melretix.portal.PortalStandIn;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestBase {



	private static long fetches() {
		return PortalStandIn.requests().stream().filter(r -> r.startsWith("GET /sun/datiservizio/filiali.asp")).count();
	}

	@Test
	public void aNewerBranchFileIsOfferedAndReplacesTheTable() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "Download/crevalapp");
		dir.mkdirs();
		// The file has to exist before the launcher starts, because the start reads it through
		// AppContext.
		try (FileWriter ini = new FileWriter(new File(dir, "crevalapp.ini"))) {
			ini.write("num.days.update.db=0\n");
		}
		AppContext.getInstance().tabFiliali = true;
		loadBranches();

		CiviBankMobileActivity main = AppHost.start();
		Dialog question = AppHost.dialog();
		assertEquals(main.getString(R.string.label_filiali_update_message), AppHost.message(question));
		HttpGetFileBean file = AppContext.getInstance().lastUpdateFileStream;
		// The name carries PortalStandIn.DATA_VERSION, which ties the offered file to the data the
		// portal serves; isPresentAsByte false means it is not held in memory as bytes.
		assertEquals("filiali_" + PortalStandIn.DATA_VERSION + ".zip", file.getFileName());
		assertFalse(file.isPresentAsByte());
		// Button1 accepts the update, and press runs the looper so that the table is replaced
		// before it is read below.
		AppHost.press(question, R.id.Button1);

		DbLayer db = new DbLayer(context);
		List<String> codes = new ArrayList<String>();
		for (Filiali f : Filiali.search(db, "", true)) {
			codes.add(f.getFieldValue(Filiali.fldcodimmob) + " " + f.getFieldValue(Filiali.fldtel));
		}
		// The whole table is compared as one string, so a missing, extra or reordered row, or a
		// changed phone number, fails the test.
		assertEquals("[IM001 0432000001, IM002 0432000099, IM004 0481000004, IM005 0422000005, IM007 0200000007]", codes.toString());
		// The version is stored under the app_version string as its key.
		assertEquals(PortalStandIn.DATA_VERSION, db.getLastTimestamp(main.getString(R.string.app_version)));
		db.close();

		long fetched = fetches();
		Dialog last = AppHost.dialog();
		main.getTabHost().setCurrentTab(1);
		AppHost.idle();
		main.getTabHost().setCurrentTab(0);
		AppHost.idle();
		// Coming back to tab 0 asks the portal once more, but assertSame shows that no new dialog
		// appeared, because the data is already at DATA_VERSION.
		assertEquals(fetched + 1, fetches());
		assertSame(last, AppHost.dialog());
	}
}
