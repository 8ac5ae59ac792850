/*
 * A tab group rooted at ContattiActivity that turns every back press into a login check. With no
 * ASP session cookie the whole group finishes; otherwise the label_noexit dialog appears.
 */
package it.melretix.android.wrapper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import it.melretix.android.wrapper.util.http.AndroidHttpClient;
import it.melretix.android.wrapper.util.ui.CustomDialog;
import it.melretix.civibankmobile.R;

import org.apache.http.cookie.Cookie;

public class TabGroup3Activity extends TabGroupActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Start the root activity within the group
		startChildActivity("ContattiActivity", new Intent(this, ContattiActivity.class));

	}

	@Override
	public void onBackPressed() {
		// No child is popped here. Even with a screen above ContattiActivity, back either finishes
		// the group or shows the dialog.
		Cookie authCookie = AndroidHttpClient.getAuthCookie(AndroidHttpClient.PREFIX_ASPSESS);
		if (authCookie == null) {
		   		// se non e' loggato
			finish();
        }
	        else{
	        	showDialog(1);
	        }

	}
	@Override
	protected CustomDialog onCreateDialog(int id) {
	
        // The platform builds this once per id, and the id itself is ignored. Buttons 2 to 4 are
        // passed null, leaving close as the only action.
        CustomDialog cd=
         new CustomDialog.Builder(this.getWindow().getDecorView().getRootView().getContext())
            .setTitle(R.string.label_empty)
            .setMessage(R.string.label_noexit)
            .setButton(1,R.string.label_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
               	dialog.dismiss();
                }
    	    })
            .setButton(2, null, null)
            .setButton(3, null, null)
            .setButton(4, null, null)
            .create();
        
        cd.getWindow().setGravity(Gravity.CENTER);
        
        return cd;
	}
}
