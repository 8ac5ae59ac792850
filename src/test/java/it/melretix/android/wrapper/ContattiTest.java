package it.melretix.android.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import it.melretix.civibankmobile.CiviBankMobileActivity;
import it.melretix.civibankmobile.R;
import it.melretix.host.AppHost;
import it.melretix.host.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ContattiTest extends AppTestBase {



	@Test
	public void tappingANumberCallsItAndTappingTheAddressWritesToIt() {
		CiviBankMobileActivity main = AppHost.start();
		main.getTabHost().setCurrentTab(1);
		AppHost.idle();
		ContattiActivity contatti = AppHost.child(AppHost.group(main, "contatti"), "ContattiActivity");
		ShadowApplication app = shadowOf(main.getApplication());
		assertEquals("© Sample Bank versione 2.4.0", ((TextView) contatti.findViewById(R.id.textViewCopyrightVersion)).getText().toString());

		contatti.findViewById(R.id.clickTelGreen).performClick();
		Intent call = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:800000000", call.getDataString());

		TextView email = (TextView) contatti.findViewById(R.id.clickEmail);
		// The field's text is split at ";" into one recipient each.
		email.setText("info@sample-bank.example;filiali@sample-bank.example");
		email.performClick();
		Intent chooser = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "info@sample-bank.example", "filiali@sample-bank.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject ends with a space after the version.
		assertEquals("Sample Bank Mobile v. 2.4.0 ", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
