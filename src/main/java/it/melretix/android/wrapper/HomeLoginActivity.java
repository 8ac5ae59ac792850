/*
 * Drives a login screen: it reads a username, a password and a bank chosen from a spinner, builds
 * the login form data, fetches a session cookie and then opens HomeActivity, either as a child of
 * the hosting TabGroupActivity or as a normal activity. On resume it may also look for a newer
 * Filiali data package, download it with DownloadTask, ask the user through a dialog, and load it
 * with DbUpdateTask. Outcomes travel as Message objects whose what field is an ExitStatus code;
 * showResults turns them into navigation or into an error dialog whose text is stored in
 * dialogMsgErrcs. Both tasks are cancelled by releaseTask on login and on pause, stop and destroy,
 * and btnLoginClicked tells them a login has started so they stop prompting or loading.
 */
package it.melretix.android.wrapper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.melretix.android.wrapper.db.DbLayer;
import it.melretix.android.wrapper.db.beans.Filiali;
import it.melretix.android.wrapper.util.AppConst;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.Bank;
import it.melretix.android.wrapper.util.LogIt;
import it.melretix.android.wrapper.util.http.AndroidHttpClient;
import it.melretix.android.wrapper.util.http.HttpGetFileBean;
import it.melretix.android.wrapper.util.ui.CustomDialog;
import it.melretix.civibankmobile.R;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;

public class HomeLoginActivity extends ActivityInTabGroup {

	private static final String TAG ="HomeLoginActivity";
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ERR_KO_VALUES_INDEX = 1;
	private static final int DIALOG_UPDATE_DB_QUESTION = 2;
	protected static final int DIALOG_ERR_KO_VALUES_SEGNALAZIONE = 3;
	private static final int DIALOG_ERR_KO_VALUES_PASSWORD = 4;

	/**
	 * Result codes carried in Message.what and switched on by showResults; any value other than
	 * OK, NO_ANSWER, Timeout and ANSWER_ERROR_MESSAGE, including FATAL_ERROR, falls to its default
	 * branch.
	 */
	private static final int ExitStatusOK = 0;
	private static final int ExitStatus_NO_ANSWER = 1;
	private static final int ExitStatusTimeout = 2;
	private static final int ExitStatus_ANSWER_ERROR_MESSAGE = 3;
	
	private static final int ExitStatusFATAL_ERROR = 4;
	/**
	 * Text for the next error dialog; it must be set before showDialog, because onCreateDialog and
	 * onPrepareDialog read it.
	 */
	private String dialogMsgErrcs = "";

	/**
	 * Filled by testHttp on each login attempt; being static, they outlive this activity instance
	 * and hold the last submitted bank code, credentials and encoded form body.
	 */
	public static String codiceInternoBanca = null;
	public static String idUser = null;
	public static String idPsw = null;
	public static String postDataLogin = null;
	private static String ragioneSocBanca = null;
	
	/**
	 * Handles to the background tasks, kept so releaseTask can cancel them; null when none was
	 * started or after release.
	 */
	private DownloadTask taskDownload = null;
	private DbUpdateTask taskDbUpdate = null;

	final Activity activity = this;
	final Context myApp = this;
    
	/**
	 * Static, so shared by all instances; testHttp clears it before refilling so repeated logins
	 * do not pile up pairs.
	 */
	static ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	Button btnLogin;
	EditText etUser, etPwd;
	
	/**
	 * Shared by the login wait dialog and the database update wait dialog; the code that dismisses
	 * it expects one of those to have been shown first.
	 */
	static ProgressDialog progressDialog = null;
	
	/**
	 * Created on the main thread, so its messages are handled there and may touch views; it first
	 * dismisses the login wait dialog, then either opens HomeActivity or sets dialogMsgErrcs and
	 * shows an error dialog. Only ANSWER_ERROR_MESSAGE uses the server text from the errmsg bundle
	 * entry; the other failures show fixed strings.
	 */
	private Handler showResults = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			progressDialog.dismiss();
			
			switch (msg.what) {
			case ExitStatusOK:
				
				Intent i = new Intent();
				
				// Inside tabs, HomeActivity is started as a child of the parent TabGroupActivity
				// so it stays in the same tab; otherwise it is started as a separate activity.
				if (AppContext.getInstance().tabGroup) {
					i = new Intent(getParent(), HomeActivity.class);
					// dico al TabGroupActivity di 'caricare' la
					// activity HomeActivity
					// come figlio
					((TabGroupActivity) getParent()).startChildActivity(
							"HomeActivity", i);
				} else {
					i.setClass(HomeLoginActivity.this, HomeActivity.class);
					startActivity(i);
				}
				break;
			case ExitStatus_NO_ANSWER:

				dialogMsgErrcs = 
				getText(
						R.string.label_homelogin_exitstatus_no_answer)
						.toString();
				showDialog(DIALOG_ERR_KO_VALUES_INDEX);
			
					
				break;
			case ExitStatusTimeout:

				dialogMsgErrcs = getText(
						R.string.label_homelogin_exitstatustimeout)
						.toString();
				
				showDialog(DIALOG_ERR_KO_VALUES_INDEX);
				break;
			case ExitStatus_ANSWER_ERROR_MESSAGE:

				dialogMsgErrcs = msg.getData().getString(
						"errmsg");
				Log.d("messaggio dal server ", dialogMsgErrcs);
				// This dialog id is refreshed by onPrepareDialog, so each new server text appears
				// even after the dialog was created once.
				showDialog(DIALOG_ERR_KO_VALUES_SEGNALAZIONE);
				break;
			// FATAL_ERROR lands here; the errmsg the sender put in the bundle is not shown, only
			// the generic text.
			default:

				dialogMsgErrcs = getText(
						R.string.label_homelogin_exitstatusfatal_error)
						.toString();
				
				showDialog(DIALOG_ERR_KO_VALUES_INDEX);
				break;

			} // switch

		} // handleMessage
	}; // showResults

	 /**
	  * Set when a login starts and reset on create and resume; the update tasks test it so no
	  * update prompt or load runs once the user is logging in.
	  */
	 boolean btnLoginClicked = false; 
	 private Spinner spinnerBank;
	/**
	 * Preferences file holding the last chosen bank text under TEXT_DATA_KEY and the font size
	 * that testHttp reads.
	 */
	private static final String MY_PREFERENCES = "MyPref";
	private static final String TEXT_DATA_KEY = "textData";
	/**
	 * Opened in onResume and closed in onPause, so it is only non-null between a resume and the
	 * next pause.
	 */
	private DbLayer db;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflated through the parent's inflater, so this screen expects to be hosted inside a
		// parent activity such as the tab group.
		final View viewToLoad = LayoutInflater.from(getParent()).inflate(
				R.layout.home_login, null);
		setContentView(viewToLoad);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		//added user / et
		etUser = (EditText) findViewById(R.id.edt_username);
		etUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(final View v, final boolean hasFocus) {
				if (hasFocus) {
					showKeyboard(etUser);
				}
			}
		});
		// Enter on the username field only moves focus to the password field; go2 with a null
		// button leaves the keyboard up.
		etUser.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(final View v, final int keyCode,
					final KeyEvent event) {
				boolean ret = false;

				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					go2(etPwd, null);
					ret = true;
				} else {
					ret = false;
				}
				return ret;
			}
		});
		etUser.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(final TextView v,
					final int actionId, final KeyEvent event) {
				boolean ret = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					ret = true;
					go2(etPwd, null);
				} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
					ret = true;
					go2(etPwd, null);
				}
				return ret;
			}
		});
		
		//added psw / et
		etPwd = (EditText) findViewById(R.id.edt_pwd);
		etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(final View v, final boolean hasFocus) {
				if (hasFocus) {
					showKeyboard(etPwd);
				}
			}
		});
		// Enter, or the keyboard's Done or Next action, on the password field hides the keyboard
		// and moves focus to the login button; it does not press it.
		etPwd.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(final View v, final int keyCode,
					final KeyEvent event) {
				boolean ret = false;

				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					go2(etPwd, btnLogin);
					ret = true;
				} else {
					ret = false;
				}
				return ret;
			}
		});
		etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(final TextView v,
					final int actionId, final KeyEvent event) {
				boolean ret = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					ret = true;
					go2(etPwd, btnLogin);
				} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
					ret = true;
					go2(etPwd, btnLogin);
				}
				return ret;
			}
		});
		
						
		// Both fields start from the AppConst defaults, and the click handler puts the same
		// defaults back when either field is empty.
		etUser.setText(AppConst.getDefaultUser());
		etPwd.setText(AppConst.getDefaultPwd());
		
		btnLoginClicked = false;
		
		//added button
		 btnLogin = (Button) findViewById(R.id.btn_login);
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v) {
					// A login needs both fields non-empty; otherwise the fields are reset and an
					// error dialog is shown without contacting the server.
					if (etPwd.getText().length() == 0 || etUser.getText().length() == 0) {

						etUser.setText(AppConst.getDefaultUser());
						etPwd.setText(AppConst.getDefaultPwd());
						dialogMsgErrcs = 
								getText(R.string.label_homelogin_noaccesso_empty)
										.toString();
								showDialog(DIALOG_ERR_KO_VALUES_INDEX);

					} else {
						// Setting the flag first means a DbUpdateTask still doing its background
						// work sees it and stops before or after the load; the tasks are then
						// cancelled and the login runs.
						btnLoginClicked = true;
						releaseTask(true, true, "onLogin");
						testHttp();
						
					}
									
				}
			
			});
		// Spinner
				spinnerBank = (Spinner) findViewById(R.id.spinner_login);
				// Spinner entries come from a resource array, while testHttp uses the selected
				// position as an index into AppConst.BANKSLogin, so both lists must be in the same
				// order.
				ArrayAdapter<CharSequence> adapter = ArrayAdapter
						.createFromResource(this,
								R.array.bank_spinner_filter_values,
								android.R.layout.simple_spinner_item);

				// Specify the layout to use when the list of choices appears
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Apply the adapter to the spinner
				spinnerBank.setAdapter(adapter);

				// recupero l'eventuale ultima banca selezionata
				// dall'utente
				SharedPreferences settings = getSharedPreferences(MY_PREFERENCES,
						MODE_PRIVATE);
				// The last bank is stored by its display text, not by position, and matched back
				// against the spinner items; when nothing matches, the spinner keeps its first
				// item.
				String textData = settings.getString(TEXT_DATA_KEY,
						"Banca Popolare di Cividale");

				// controllo se prima aveva selezionato una cosa dallo spinner e
				// quindi me la recupero
				for (int i = 0; i < AppConst.BANKSLogin.length; i++) {
					String bankSelected = spinnerBank.getItemAtPosition(i)
							.toString();
					if (textData.equals(bankSelected)) {
						spinnerBank.setSelection(i);
						break;
					}
				}

				// Every selection, including the initial one the spinner reports, saves the item
				// text for the next launch and records the position in AppContext for testHttp.
				spinnerBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(
							AdapterView<?> parent,
							View view,
							int position,
							long id)
					{
						// seleziono la posizione dell'item sullo spinner e la
						// salvo
						SharedPreferences settings = getSharedPreferences(
								MY_PREFERENCES,
								MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						CharSequence textData = spinnerBank
								.getItemAtPosition(position).toString();
						if (textData != null) {
							editor.putString(TEXT_DATA_KEY, textData.toString());
							editor.commit();
						}
						AppContext.getInstance().lastBankLoginSelectedRowPos = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tasks are cancelled on pause, stop and destroy; repeated calls do nothing more because
		// releaseTask nulls each field it cancels.
		releaseTask(true, true, "onDestroy");
	}

	@Override
	public void onStop() {
		super.onStop();
		releaseTask(true, true, "onStop");
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseTask(true, true, "onPause");
		if (db != null) {
			db.close();
			db = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		LogIt.d(TAG, " onResume");

		if (db == null)
			db = new DbLayer(this);
		// Returning to this screen clears the login flag, so an update prompt may appear again.
		btnLoginClicked = false;
		
		// An update check runs only when AppContext.tabFiliali is set, the online Filiali table
		// already has rows and checkUpdate reports one is due for this app version; the download
		// URL carries the last stored timestamp.
		if (AppContext.getInstance().tabFiliali) {
			if (!db.isEmptyTable(Filiali.TABLE_NAME_ONLINE)) {
				final String v = getText(R.string.app_version).toString();
				if (db.checkUpdate(v)) {
					taskDownload = new DownloadTask();
					taskDownload.execute(AppConst.getUrlUpdateCsvZip(true,
							db.getLastTimestamp(v),
							getText(R.string.app_name).toString(), getText(R.string.app_version).toString()));
				}
			}
		} // tabFiliali
		// Hiding the keyboard for both fields on resume keeps it down whichever field held focus.
		hideKeyboard(etUser);
		hideKeyboard(etPwd);
		
	}
	
	
	/**
	 * Runs the login attempt on the calling thread while a cancellable wait dialog is up: it
	 * resolves the bank, builds postDataLogin and params, fetches the session cookie from the
	 * initialisation URL, then opens HomeActivity. Any exception, including an unsupported
	 * encoding from URLEncoder, becomes a FATAL_ERROR message for showResults, which dismisses the
	 * dialog and shows the generic error.
	 */
	private void testHttp() {

		
		progressDialog = ProgressDialog
				.show(getWindow().getDecorView().getRootView().getContext(),
						getText(
						R.string.label_homelogin_wait_title).toString(),
								getText(
								R.string.label_homelogin_wait_message).toString(),
						true,
						true);//l'ultimo rende il dialogo cancellabile

				
		try {
			//recupero la banca selezionata
			 
			if (AppContext.getInstance().lastBankLoginSelectedRowPos < 0) {
				AppContext.getInstance().lastBankLoginSelectedRowPos = spinnerBank
						.getSelectedItemPosition();
			}
		Bank bankSelected = AppConst.BANKSLogin[AppContext
					.getInstance().lastBankLoginSelectedRowPos];
		codiceInternoBanca = bankSelected.getCodiceInternoBanca();//<- questo è il valore che mi passa per sapere dove mi sono connesso
			
			
		ragioneSocBanca = bankSelected.getRagsoc();//ragioneSoc

		idUser = etUser.getText().toString();
		idPsw = etPwd.getText().toString();
		// Font size defaults to 2 when never saved; it is sent as the size field.
		int fontSize = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE).getInt("FONTSIZE",2);

		
		// Only username and password are URL-encoded; the other values go in as given, so they
		// must already be valid in a form body. For example a password a&b is sent as a%26b.
		postDataLogin = "codiceGruppoBancario="+AppConst.getCodiceGruppoBancario()
				+"&DEVICE="+AppConst.getIngressoCSS()
				+"&codiceInternoBanca="+codiceInternoBanca//<---spinner 
				+"&username="+URLEncoder.encode(idUser, "UTF-8")
				+"&password="+URLEncoder.encode(idPsw, "UTF-8")
				+"&VERSIONE=2.4.0"
				+"&INGRESSO=CREVALAPP"//<--DA NON CAMBIARE
				+"&CANALE=CREVALAPP"//<-- DA NON CAMBIARE
				+"&TEMA=0"
				+"&size="+fontSize;
		
			// params repeats most of postDataLogin as unencoded pairs, but takes VERSIONE from the
			// app_version resource and has no size entry.
			params.clear();
			params.add(new BasicNameValuePair("codiceGruppoBancario",
					AppConst.getCodiceGruppoBancario()));
			params.add(new BasicNameValuePair("DEVICE",
					AppConst.getIngressoCSS()));
			params.add(new BasicNameValuePair("codiceInternoBanca",
					codiceInternoBanca));
			params.add(new BasicNameValuePair("username",
					idUser));
			params.add(new BasicNameValuePair("password", etPwd
					.getText().toString()));
	
			params.add(new BasicNameValuePair("VERSIONE",
					this.getText(R.string.app_version).toString()));
			Log.d("versione: ", this.getText(R.string.app_version).toString());
			
			params.add(new BasicNameValuePair("INGRESSO",
					"CREVALAPP"));
			params.add(new BasicNameValuePair("CANALE",
					"CREVALAPP"));
			params.add(new BasicNameValuePair("TEMA", "0"));

		/**
		 * chiamata di inizializzazione per recuperare il cookie di sessione
		 * */
		Log.d("prima della chiamata", "prima della chiamata");
		Log.d(TAG, AppConst.getUrlInizializzazione());
	
		// This call blocks the thread that ran the click until it returns or throws; a throw skips
		// the navigation below and goes to the catch.
		AndroidHttpClient.downloadCookie(AppConst.getUrlInizializzazione());
			Log.d("sopo la chiamata", "dopo la chiamata");
			
			Intent i = new Intent();
			if (AppContext.getInstance().tabGroup) {
				Log.d("fsfsd", "vado a far partire una nuova activity");
				i = new Intent(getParent(), HomeActivity.class);
				// dico al TabGroupActivity di 'caricare' la
				// activity HomeActivity
				// come figlio
				((TabGroupActivity) getParent()).startChildActivity(
						"HomeActivity", i);
			} else {
				i.setClass(HomeLoginActivity.this, HomeActivity.class);
				startActivity(i);
			}

		} catch (Exception e) {
			LogIt.exc(TAG, getClass().toString(), e);

			// sendMessage only queues the message, so showResults handles it after this click
			// handler has returned.
			Message msg = new Message();
			msg.what = ExitStatusFATAL_ERROR;
			Bundle bundle = new Bundle();
			bundle
					.putString(
							"errmsg",
							new StringBuilder().append("Login error ").append(e.getMessage())
									.toString());
			msg.setData(bundle);
			showResults.sendMessage(msg);
		
		}

	}

	/**
	 * Shows the text as a long toast and also logs it as a warning.
	 */
	protected void showToast(String s) {

		Toast.makeText(HomeLoginActivity.this, s, Toast.LENGTH_LONG).show();

		LogIt.w(TAG, s);
	}
	
	/**
	 * Posts params to remoteURL through AndroidHttpClient and turns the outcome into a showResults
	 * message: a response goes through findErrorInAnswer, connect and socket timeouts both become
	 * ExitStatusTimeout, and any other exception becomes ANSWER_ERROR_MESSAGE with a localised
	 * prefix plus the exception text in errmsg.
	 */
	private Message GUI_HTTP_POST(Context context, final String keyAction,
			String remoteURL, List<NameValuePair> params) {
		Message msg;
		try {
			LogIt.d(TAG,
					new StringBuilder().append("connectingTo ")
							.append(remoteURL).toString());
			String result = AndroidHttpClient.executeHttpPost(remoteURL, params,
					true);

			msg = findErrorInAnswer(result);
		} catch (ConnectTimeoutException ste) {
			LogIt.exc(TAG, "ConnectTimeoutException",
					ste);
			msg = new Message();
			msg.what = ExitStatusTimeout; //connect
		} catch (SocketTimeoutException ste) {
			LogIt.exc(TAG, "SocketTimeoutException",
					ste);

			msg = new Message();
			msg.what = ExitStatusTimeout; //socket
		} catch (Exception e) {
			LogIt.exc(TAG, "GUI_HTTP_POST", e);

			String errmsg = new StringBuilder().append(
					getText(
					R.string.label_homelogin_exitstatus_answer_error_message)
							.toString()).append(e.getMessage()).toString();

			msg = new Message();
			msg.what = ExitStatus_ANSWER_ERROR_MESSAGE;//msg
			Bundle bundle = new Bundle();
			bundle.putString("errmsg", errmsg);

			msg.setData(bundle);

		}

		return msg;

	}

	/**
	 * Reads the outcome from an HTML comment that starts with the SEGNALAZIONE marker and carries
	 * livello, codice and descrizione attributes. A null or empty answer is NO_ANSWER, an answer
	 * without the marker is OK, livello 0 is OK, and any other livello yields ANSWER_ERROR_MESSAGE
	 * with codice and the cleaned descrizione, after which the auth cookie is reset.
	 */
	private Message findErrorInAnswer(String result) {

		Message msg = new Message();

		Log.d("RESULT", "il result è: "+result);
		if (result == null) {
			msg.what = ExitStatus_NO_ANSWER;
		} else {
			if (AppContext.isNullOrEmpty(result)) {
				msg.what = ExitStatus_NO_ANSWER;
			} else {
				//recupero lo stato di ritorno all'interno del risultato
				String codice = "";
				int idx1;
				int idxend;
				int idxLivello, idxendLivello;
				int idxCodice, idxendCodice;
				int idxDescrizione, idxendDescrizione;

				String tag = "<!--<SEGNALAZIONE";
				idx1 = result.indexOf(tag);

				if (idx1 >= 0) {

					idx1 += tag.length();
					idxend = result.indexOf("-->", idx1);
					String errmsg;

					if (idxend >= 0) {

						//cerco il valore tra le virgolette
						//LIVELLO
						tag = result.substring(idx1, idxend);

						// Each value is found by skipping the attribute name plus one more
						// character, the opening quote, and scanning to the next double quote. For
						// example, with livello="2" the start lands on 2 and the scan stops one
						// character later, giving "2".
						idxLivello = tag.indexOf("livello=");
						idxLivello += "livello=".length() + 1;
						String livello;
						idxendLivello = idxLivello;
						while (tag.charAt(idxendLivello) != '\"') {
							idxendLivello++;
						}

						livello = (String) tag.subSequence(idxLivello, idxendLivello);

						Log.d("livello", "stampo livello: " + livello);
						//recupero il livello e controllo se ha livello 0

						if (Integer.parseInt(livello) == 0) {
							msg.what = ExitStatusOK;
							return msg;
						}

						//controllo il codice
						idxCodice = tag.indexOf("codice=");
						idxCodice += "codice=".length() + 1;
						idxendCodice = idxCodice;
						while (tag.charAt(idxendCodice) != '\"') {
							idxendCodice++;
						}

						codice = (String) tag.subSequence(idxCodice, idxendCodice);

						Log.d("codice", "stampo codice: " + codice);

						//descrizione
						idxDescrizione = tag.indexOf("descrizione=");
						idxDescrizione += "descrizione=".length() + 1;
						idxendDescrizione = idxDescrizione;
						while (tag.charAt(idxendDescrizione) != '\"') {
							idxendDescrizione++;
						}
						String descrizione;
						descrizione = (String) tag.subSequence(idxDescrizione, idxendDescrizione);
						Log.d("descrizione", "stampo descrizione: " + descrizione);

						errmsg = descrizione;

						LogIt.d(TAG, descrizione);

					} else {
						// With no closing -->, everything after the marker becomes the message and
						// codice stays empty.
						errmsg = result.substring(idx1);

						LogIt.w(TAG, new StringBuilder().append("error without end:").append(
								errmsg).toString());

					}

					errmsg = cleanErr(errmsg);

					msg.what = ExitStatus_ANSWER_ERROR_MESSAGE;
					Bundle bundle = new Bundle();
					bundle.putString("codice", codice);
					bundle.putString("errmsg",
							errmsg);

					msg.setData(bundle);

					// The session cookie is dropped on any reported error, so the next attempt has
					// to fetch a new one.
					AndroidHttpClient.resetAuthCookie();
					return msg;
				} else {
					msg.what = ExitStatusOK;
				}
			}
		}

		return msg;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Android creates a dialog once per id and reuses it, so a message passed at creation
		// would not change; for the server-error dialog the text view is refreshed here from
		// dialogMsgErrcs each time it is shown.
		switch(id){//aggiorno il messaggio preparato prima di mostrare il dialogo
		case DIALOG_ERR_KO_VALUES_SEGNALAZIONE:
			TextView tv = (TextView) dialog.findViewById(R.id.message);
			tv.setText(dialogMsgErrcs);
			break;
		default:
			break;
		}
		
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Removes every <br/>, then, if the text starts with the last-session prefix string and
	 * contains its suffix string, replaces it with one fixed message; for example Wrong<br/>user
	 * becomes Wronguser. Null or empty input is returned unchanged.
	 */
	private String cleanErr(String errmsg) {
		String ret;
		if (AppContext.isNullOrEmpty(errmsg)) {
			ret = errmsg;
		} else {
			ret = errmsg.replace("<br/>", "");
			if (ret
					.startsWith(getText(
													R.string.label_homelogin_exitstatus_prefix_last_session)
													.toString())
					&& ret
							.contains(getText(
													R.string.label_homelogin_exitstatus_suffix_last_session)
											.toString())) {
				ret = getText(
												R.string.label_homelogin_exitstatus_last_session)
												.toString();
			}
		}
		return ret;
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds each dialog by id with CustomDialog, filling button slot 1 (and slot 2 for the
		// update question) and passing null for the other slots; an unknown id returns null.
		CustomDialog cd = null;
		Log.d("dialogo", dialogMsgErrcs);
		switch (id) {//gestisco il  mio dialogo

		case DIALOG_ERR_KO_VALUES_INDEX:

			cd = new CustomDialog.Builder(
							getWindow().getDecorView().getRootView()
									.getContext())
							.setTitle(
									R.string.label_empty)
							.setMessage(
									dialogMsgErrcs)
							.setButton(
									1,
									R.string.label_close,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											dialog.dismiss();
										}
									}).setButton(2, null,null)
							.setButton(3, null,null)
							.setButton(4, null,null)
							.create();
			cd.getWindow().setGravity(Gravity.CENTER);
			break;
			
		case DIALOG_ERR_KO_VALUES_SEGNALAZIONE:
			cd = new CustomDialog.Builder(
					getWindow().getDecorView().getRootView()
							.getContext())
					.setTitle(
							R.string.label_empty)
					.setMessage(dialogMsgErrcs)
					.setButton(
							1,
							R.string.label_close,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							}).setButton(2, null,null)
					.setButton(3, null,null)
					.setButton(4, null,null)
					.create();
	cd.getWindow().setGravity(Gravity.CENTER);

			break;
		case DIALOG_ERR_KO_VALUES_PASSWORD:
			cd = new CustomDialog.Builder(
					getWindow().getDecorView().getRootView()
							.getContext())
					.setTitle(
							R.string.label_empty)
					.setMessage(dialogMsgErrcs)
					.setButton(
							1,
							R.string.label_close,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							}).setButton(2, null,null)
					.setButton(3, null,null)
					.setButton(4, null,null)
					.create();
			cd.getWindow().setGravity(Gravity.CENTER);
			
			break;
			
		case DIALOG_UPDATE_DB_QUESTION:

			// Choosing OK starts DbUpdateTask, which consumes the file DownloadTask left in
			// AppContext.lastUpdateFileStream.
			cd = new CustomDialog.Builder(
							getWindow().getDecorView().getRootView()
									.getContext())
							.setTitle(
									R.string.label_filiali_update_title)
							.setMessage(
									R.string.label_filiali_update_message)
							.setButton(
									1,
									R.string.label_filiali_update_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											dialog.dismiss();
											doUpdateDB();
										}
									})
							.setButton(
									2,
									R.string.label_filiali_update_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											dialog.dismiss();
										}
									}).setButton(3, null,
											null)
							.setButton(4, null, null)
							.create();
			cd.getWindow().setGravity(Gravity.CENTER);

			break;

		default:

			break;

		}

		return cd;

	}

	private void doUpdateDB() {
		taskDbUpdate = new DbUpdateTask();
		taskDbUpdate.execute();
	}

	/**
	 * Downloads the update archive named by the single URL argument on a worker thread; download
	 * errors are logged and give a null result instead of throwing.
	 */
	private class DownloadTask extends AsyncTask<String, Void, HttpGetFileBean> {

		protected void onCancelled() {
			// Cancelling clears the shared file slot, so DbUpdateTask finds nothing to load.
			AppContext.getInstance().lastUpdateFileStream = null;
			LogIt.d(TAG, "DownloadTask onCancelled");
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected HttpGetFileBean doInBackground(final String... params) {
			HttpGetFileBean dFile = null;
			
			try {
				dFile = AndroidHttpClient.executeHttpGetFileStream(params[0], true);
				
			} catch (Exception e) {
				LogIt.e(TAG, new StringBuilder().append("doInBackground: ")
						.append(e.getMessage()).toString());
			}
			return dFile;
		}

		@Override
		protected void onPostExecute(HttpGetFileBean result) {

			final String v = getText(R.string.app_version).toString();
			// The update record is saved with an unknown timestamp before anything else, whether
			// or not the download worked.
			db.saveUpdate(v, false, DbLayer.TIMESTAMP_VALUE_UNKNOWN);
			if ((!btnLoginClicked) && (!isCancelled())) {
				if (result != null) {
					// A file is kept only if the timestamp taken from its name is newer than the
					// stored one; for example next 5 against curr 5 drops it.
					final int next = result.getTimestampVersionFromFileName();
					final int curr = db.getLastTimestamp(v);
					if (next <= curr) {
						result = null;
						LogIt.d(TAG, new StringBuilder().append(curr).append(
								" >= ").append(next).append(". Reset")
								.toString());
					}
				}
				AppContext actx = AppContext.getInstance();
				// Stored in AppContext even when null, which clears any earlier file; the question
				// dialog appears only for a kept file.
				actx.lastUpdateFileStream = result;
				if ((!btnLoginClicked) && (!isCancelled())
						&& (result != null)) {
					if ((!btnLoginClicked) && (!isCancelled())) {

						showDialog(DIALOG_UPDATE_DB_QUESTION);

					}
				}
			}
		}
	}//end downloadTask

	/**
	 * Loads the downloaded file into the database while a wait dialog is up, then reports success
	 * or failure by toast; the login flag and cancellation are checked before and after the load
	 * so a starting login stops it.
	 */
	private class DbUpdateTask extends AsyncTask<Void, Void, Boolean> {

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPreExecute() {
			progressDialog = ProgressDialog
					.show(
					getWindow().getDecorView().getRootView().getContext(),
							getText(
									R.string.label_filiali_updatedb_wait_title)
									.toString(),
							getText(
									R.string.label_filiali_updatedb_wait_message)
									.toString(), true, true);

		}

		protected Boolean doInBackground(Void... params) {

			AppContext actx = AppContext.getInstance();
			boolean result = false;

			try {
				if (btnLoginClicked || isCancelled()) {
					return result;
				}
				if (actx.lastUpdateFileStream == null) {
					return result;
				}

				// Reads the zipped CSV from the stored stream, then runs dumpFiliali; only when
				// both succeed is the update saved as applied with the file's timestamp.
				result = db.loadCsvZippedFromStream(
						HomeLoginActivity.this.getWindow().getDecorView()
								.getRootView().getContext(), db,
						actx.lastUpdateFileStream.getContentAsStream());//carico il db da uno stream
				if (result) {
					if (btnLoginClicked || isCancelled()) {
						return false;
					}
					result = db.dumpFiliali();
					if (result) {
						db.saveUpdate(getText(R.string.app_version)
								.toString(), true,
								actx.lastUpdateFileStream.getTimestampVersionFromFileName());
					}
				}
				return result;
			} catch (Exception e) {
				LogIt.e(TAG, "DbUpdateTask.doInBackground"+e.getMessage());
			} finally {
				// The finally clears the stored file on every exit path, so each download is
				// loaded at most once.
				actx.lastUpdateFileStream = null;
			}

			return false;
		}

		protected void onPostExecute(Boolean result) {

			// Dismisses the shared wait dialog that onPreExecute showed, then a toast reports the
			// outcome.
			progressDialog.dismiss();
			if (result) {
				showToast(getText(
						R.string.label_filiali_updatedb_completed_message)
						.toString());
			} else {
				showToast(getText(
						R.string.label_filiali_unavailable_message)
						.toString());
			}

		}

	}//end DbUpdate

	/**
	 * Cancels the chosen tasks with interruption and drops their references; where only labels the
	 * log line.
	 */
	private void releaseTask(boolean aDownloadTask, boolean aDbUpdateTask,
			String where) {
		if (aDownloadTask && (taskDownload != null)) {
			taskDownload.cancel(true);
			taskDownload = null;
			LogIt.d(TAG, new StringBuilder("releaseTask download ").append(
					where).toString());
		}
		if (aDbUpdateTask && (taskDbUpdate != null)) {
			// a running update's wait dialog goes with it
			if (taskDbUpdate.getStatus() == AsyncTask.Status.RUNNING)
				progressDialog.dismiss();
			taskDbUpdate.cancel(true);
			taskDbUpdate = null;
			LogIt.d(TAG, new StringBuilder("releaseTask db ").append(where)
					.toString());
		}
	}

	private void hideKeyboard(EditText editText) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void showKeyboard(EditText editText) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.showSoftInput(editText, 0);
	}

	/**
	 * With a button, hides the keyboard for et and focuses the button; without one, focuses et,
	 * whose focus listener then shows the keyboard.
	 */
	private void go2(EditText et, Button btn) {
		if (btn != null) {
			hideKeyboard(et);
			btn.requestFocus();
		} else {
			et.requestFocus();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
