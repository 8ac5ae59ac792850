/*
 * Tests how AppContext.init reads crevalapp.ini from Download/crevalapp on external storage and
 * sets up logging in crevalapp.log next to it. setUp mounts the storage so that Environment hands
 * out the directory. The tests cover an ini that turns on DEBUG, one that sets WARN, and no ini at
 * all.
 */
package it.melretix.android.wrapper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import it.melretix.host.AppHost;
import it.melretix.host.AppTestBase;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {
	private File dir;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(Environment.getExternalStorageDirectory(), "Download/crevalapp");
	}

	@Test
	public void theSettingsFileTurnsTheLogOn() throws Exception {
		// mkdirs returns false if the directory already exists, so this also checks that each test
		// starts without it.
		assertTrue(dir.mkdirs());
		try (FileWriter ini = new FileWriter(new File(dir, "crevalapp.ini"))) {
			ini.write("log.level=DEBUG\nnum.days.update.db=2\n");
		}

		assertEquals(AppContext.SETUP_ENV_ALL_DONE, AppContext.getInstance().init(RuntimeEnvironment.getApplication()));
		LogIt.d("SettingsTest", "hello");

		// The key is present, so the default of 7 is ignored and 2 comes back.
		assertEquals(2, ConfigFile.cfgProps.getIntProperty(IniKey.NumDaysForUpdateDb, 7));
		String log = new String(Files.readAllBytes(new File(dir, "crevalapp.log").toPath()), StandardCharsets.UTF_8);
		// The log text is also the assertion's message, so a failure prints what was written; the
		// level and tag are separated by two spaces.
		assertTrue(log, log.contains("DEBUG  SettingsTest hello"));
	}

	@Test
	public void atLevelWarnErrorsAreStillWritten() throws Exception {
		assertTrue(dir.mkdirs());
		try (FileWriter ini = new FileWriter(new File(dir, "crevalapp.ini"))) {
			ini.write("log.level=WARN\n");
		}

		AppContext.getInstance().init(RuntimeEnvironment.getApplication());
		LogIt.e("SettingsTest", "broken");
		// At WARN an ERROR entry is written and an INFO entry is dropped.
		LogIt.i("SettingsTest", "chatter");

		String log = new String(Files.readAllBytes(new File(dir, "crevalapp.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("ERROR  SettingsTest broken"));
		assertFalse(log, log.contains("chatter"));
	}

	@Test
	public void withoutTheFileItRunsOnTheDefaultsAndWritesNoLog() {
		assertEquals(AppContext.SETUP_ENV_ALL_DONE, AppContext.getInstance().init(RuntimeEnvironment.getApplication()));

		// init creates the directory even when it holds no ini file.
		assertTrue(dir.isDirectory());
		assertEquals(7, ConfigFile.cfgProps.getIntProperty(IniKey.NumDaysForUpdateDb, 7));
		// AppHost.reset sets logging to OFF, and without an ini nothing changes that, so no log
		// file is created.
		assertFalse(new File(dir, "crevalapp.log").exists());
	}
}
