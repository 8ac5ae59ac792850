/*
 * Logs the user out on a background thread each time the screen resumes, unless a worker is still
 * alive. The worker waits on two static flags and then takes one of three paths: it quits
 * silently, it reports "not logged in" after a delay, or it posts the logout form and reports the
 * outcome. Results reach the UI only through the showResults Handler. That handler either shows an
 * error toast or brings CiviBankMobileActivity back to the top.
 */
package it.melretix.android.wrapper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import it.melretix.android.wrapper.util.AppConst;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.LogIt;
import it.melretix.android.wrapper.util.http.AndroidHttpClient;
import it.melretix.civibankmobile.CiviBankMobileActivity;
import it.melretix.civibankmobile.R;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;

public class LogoutActivity extends ActivityInTabGroup {
	private static final String TAG = "LogoutActivity";
	Button btnBye;
	ProgressBar progressBar;
	private Thread logoutThread;
	/**
	 * The worker polls this flag every 3000 ms. onResume sets it to true, and nothing in this
	 * class ever sets it to false, so the logout waits until other code clears it.
	 */
	public static volatile boolean waitingDialogAnswer = true;
	/**
	 * Read once the wait ends: true makes the worker return without contacting the server or
	 * notifying the UI. This class never changes it.
	 */
	public static volatile boolean exitDialogAnswerNo = true;
	/**
	 * These are the what codes sent to showResults. Both reach the restart branch; 0 gets there
	 * through default.
	 */
	public static final int ExitStatusOKLogout = 0;
	public static final int ExitStatusOKSleep = 4;

	/**
	 * Runs on the thread that created the handler. An error message (what 2) shows its errmsg and
	 * keeps the session; every other message restarts CiviBankMobileActivity with CLEAR_TOP.
	 */
	private Handler showResults = new Handler() {
        public void handleMessage(Message msg) {
        	// The bar is hidden first for every message, so every outcome ends the busy state.
        	progressBar.setVisibility(View.GONE);
        	switch (msg.what) {
	        	case 2:
	        		showToast(msg.getData().getString("errmsg"));
	        		break;
	        	// The "not logged in" case comes 2000 ms late from the worker, then falls through
	        	// into default with no break.
	        	case ExitStatusOKSleep:
	        	default:
	                // The shared row position returns to 0 before the restart. CLEAR_TOP closes
	                // any activities above an existing CiviBankMobileActivity in the task.
	                AppContext.getInstance().lastTabGroupSelectedRowPos = 0;
	                Intent i = new Intent();
	
	                i.setClass(LogoutActivity.this, CiviBankMobileActivity.class);
	                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(i);
        	}
        }
    };
/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.logout);
        btnBye = (Button) findViewById(R.id.btn_logout);
        btnBye.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}

        });
        btnBye.setEnabled(false);
        progressBar=(ProgressBar)findViewById(android.R.attr.theme);
        LogIt.d(TAG, " onCreate");
		
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// The bar is hidden here, but logoutHttp shows it again at once, so it stays visible while
		// a new or still-running worker waits.
		progressBar.setVisibility(View.GONE);
		// Every resume re-arms the wait, so a flag cleared while the screen was away is set again
		// and the worker keeps polling.
		waitingDialogAnswer = true;
		logoutHttp();
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Shows a long toast and also writes the same text to the log as a warning.
	 */
	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		LogIt.w(TAG, msg);
	}
	private void logoutHttp() {
		progressBar.setVisibility(View.VISIBLE);
		// one worker waits for the answer, however often the screen resumes
		if (logoutThread != null && logoutThread.isAlive()) {
			return;
		}

		// Start lengthy operation in a background thread
		logoutThread = new Thread() {
			public void run() {
				try {
					
					
					// The worker sleeps in 3000 ms steps, so it can notice a cleared flag up to
					// three seconds late. An interrupt lands in the catch below and is reported as
					// a logout error.
					while(waitingDialogAnswer){
						Thread.sleep(3000);
					};
					if(exitDialogAnswerNo){
						return;
					}
					
					// Without the ASP session cookie there is nothing to log out of. The 2000 ms
					// pause only delays the restart message.
					Cookie authCookie = AndroidHttpClient.getAuthCookie(AndroidHttpClient.PREFIX_ASPSESS);
					if (authCookie == null) {
						LogIt.d(TAG, "no cookie ASP -> not logged");
						Thread.sleep(2000);
						showResults.sendEmptyMessage(ExitStatusOKSleep);
						return;
					}
					List<NameValuePair> params = new java.util.ArrayList<NameValuePair>();
					params.clear();
					params.add(new BasicNameValuePair("cmdLoginOut", "Esci"));

					String postURL = AppConst.getUrlLogout(false);
					LogIt.d(TAG, "connectingTo " + postURL);
					String result = AndroidHttpClient.executeHttpPost(postURL, params, false);
					// An answer accepted by isNullOrEmpty counts as success, and the auth cookie
					// is reset before message 0 is sent. Any other body becomes a what-2 error
					// that carries the text the server returned.
					if (AppContext.isNullOrEmpty(result)) {
						LogIt.d("resetto cookie", "resotto cookie");
						AndroidHttpClient.resetAuthCookie();
						showResults.sendEmptyMessage(ExitStatusOKLogout);

						return;
					} else {
						// invio messaggio di logout in errore
						Message msg = new Message();
						msg.what = 2;
						Bundle b = new Bundle();
						b.putString("errmsg", "logout answer " + result);
						msg.setData(b);
						showResults.sendMessage(msg);

					}

				} catch (Exception e) {
					// Any exception, such as a network failure or an interrupted sleep, is logged
					// and sent as a what-2 error with its message, so the UI hides the bar instead
					// of waiting forever.
					LogIt.exc(TAG, getClass().toString(), e);
					// invio messaggio di logout in errore
					Message msg = new Message();
					msg.what = 2;
					Bundle b = new Bundle();
					b.putString("errmsg", "logout answer :" + e.getMessage());
					msg.setData(b);
					showResults.sendMessage(msg);
				}

			}
		};

		// start thread
		logoutThread.start();
	}
}
