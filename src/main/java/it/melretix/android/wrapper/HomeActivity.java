/*
 * Shows the signed-in area of the app: a WebView that loads the server pages, with the
 * authentication cookies copied into it from the app's own HTTP client. On start, onCreate runs
 * WebViewTask, which clears the WebView session cookies, waits one second, copies the stored
 * cookies, and then POSTs the login data to the start page. Page events flow back through
 * MyWebViewClient and MyWebChromeClient, which track whether the logout or access-denied page was
 * visited, switch the header icon, and turn the page's alert, confirm and prompt calls into native
 * dialogs. Pages call back into the activity through the "android" JavaScript object, which reads
 * notices from a page, opens a native single-choice list, and returns the chosen code to the page.
 * The static isLogin flag and the urlLogoutCalled field carry the session state between these
 * callbacks and the back-key handling.
 */
package it.melretix.android.wrapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import it.melretix.android.wrapper.util.AppConst;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.LogIt;
import it.melretix.android.wrapper.util.http.AndroidHttpClient;
import it.melretix.android.wrapper.util.ui.CustomDialog;
import it.melretix.android.wrapper.util.ui.DialogManager;
import it.melretix.civibankmobile.CiviBankMobileActivity;
import it.melretix.civibankmobile.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.util.EncodingUtils;

/**
 * Classe HomeActivity, corrisponde alla schermata
 * istanziata quando ho effettuato correttamente il login
 */
public class HomeActivity extends Activity implements LocationListener  {

	 	 
	 private static final String TAG = "HomeActivity";
	   
	 /**
	  * The activity itself, used as the Context and window for dialogs and toasts built inside the
	  * inner classes.
	  */
	 final Activity activityP = this; 	   
	 private static final String MY_PREFERENCES = "MyPref" ;
	 WebView mWebView;
	 Location mostRecentLocation;
	 LocationManager locationManager;
	 /**
	  * Set by onPageFinished: true on the menu page, where tapping the header icon cycles the font
	  * size, and false elsewhere, where the same tap goes back to the menu.
	  */
	 private boolean changeFont=true;
	 boolean geolocationPermissionsPrompted = false;
	 boolean geolocationPermissionsEnabled = false;
	 
	 /**
	  * Becomes true once the history reaches the logout or access-denied URL; after that the back
	  * key stops walking the WebView history.
	  */
	 private boolean urlLogoutCalled = false;
	 
	 /**
	  * Static, so it is shared by every instance: true means the next page parsed by parseHTML is
	  * the first one after login, and false means the session is already running.
	  */
	 public static boolean isLogin = true;
	 
	 /**
	  * Ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	  */
	 private static final int DIALOG_ERR_KO_VALUES_SESSIONE_SCADUTA    = 0;
	 private static final int DIALOG_SEGNALAZIONE_GENERALE = 1;
	 private static final int DIALOG_DROPDOWN_LIST = 2;
	 private static final int DIALOG_ERRORE_INATTESO = 3;
	 
	 ImageView logoFont;
	 ImageView logoBank;
	 ProgressBar progressBar;
	 
	 /**
	  * Parallel lists filled by setItems: the code and the label of each row share the same index,
	  * and the dialog shows only the labels.
	  */
	 private List<CharSequence> spinnerItemsCode = new ArrayList<CharSequence>(); 
	 private List<CharSequence> spinnerItemsDesc = new ArrayList<CharSequence>();
	 private int spinnerItemSelected = -1; // valore di indice scelto quando seleziono nel dialog una voce da list
	 private String spinnerHtml = "";
	 
	 final Context myApp = this;
	 private String dialogMsgErrcs = ""; // messaggio d'errore da visualizzare nel dialog

	 /**
	  * Text for the general notice dialog, written by showSegnalazione just before that dialog is
	  * rebuilt.
	  */
	 private String signalMessage = "";
	 
    /** onCreate when the lifecycle starts     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {     	 
    	Log.d("HOME ACTIVITY", "Entro in ocreate");    	   
    	
    	super.onCreate(savedInstanceState);  
   	 	    	
    	// A window feature must be requested before setContentView, or Android throws; that is why
    	// this call comes first.
    	this.getWindow().requestFeature(Window.FEATURE_PROGRESS);   	
    	
    	setContentView(R.layout.home);    	
        mWebView = (WebView) findViewById(R.id.webview);
        progressBar= (ProgressBar) findViewById(android.R.attr.theme);
        logoBank = (ImageView) findViewById(R.id.imageViewLogo);
        logoFont = (ImageView) findViewById(R.id.imageViewAAA);
        // The bank picked on the login screen chooses the header logo: code "H" gets its own
        // drawable, while "D" and any other code share the default one.
        int index = AppContext.getInstance().lastBankLoginSelectedRowPos;                 
        String codB = AppConst.BANKSLogin[index].getCodiceInternoBanca(); 	
        if("D".equalsIgnoreCase(codB))
        	logoBank.setImageResource(R.drawable.logo_banca_cividale);
        else if("H".equalsIgnoreCase(codB))
        	logoBank.setImageResource(R.drawable.logo_neb);
        else
        	logoBank.setImageResource(R.drawable.logo_banca_cividale);        	
        
        urlLogoutCalled = false;        			  
 	
        // execute() runs onPreExecute right away on this thread, so CookieSyncManager exists
        // before onResume calls getInstance; the task is also captured by the click listener below
        // so that it can reload pages later.
        WebViewTask webViewTask = (WebViewTask)new WebViewTask().execute();
        
    	    	  
        // The header icon has two roles, chosen by changeFont. On the menu page it cycles the
        // stored font size and reloads the menu. On any other page it reloads the menu at the
        // current size.
        logoFont.setOnClickListener(new View.OnClickListener() 
        {
                  @Override
                  public void onClick(View arg0) 
                  {
                	  if (changeFont)
                	  {
	                			  	
	                		SharedPreferences mySharedPreferences = getSharedPreferences(MY_PREFERENCES, Activity.MODE_PRIVATE);
	                		 // The stored size defaults to 2 when nothing has been saved yet.
	                		 int fontSize = mySharedPreferences.getInt("FONTSIZE",2);
	                		Log.d("stampo fontSize: ", fontSize+"");
	                		 
	                		// The size cycles from 1 to 4: a stored 2 becomes 3 and then 4, and a
	                		// stored 4 becomes 5, which is over the limit and wraps to 1.
	                		fontSize ++;
	                		if (fontSize > 4)
	                		{
	                			fontSize = 1;
	                		}
	                		
	                		 SharedPreferences.Editor editor = mySharedPreferences.edit();
	                		 editor.putInt("FONTSIZE", fontSize);
	                		 editor.commit();
	                		 Log.d("logoFont", "ho pigiato il logo per il font");
	                		 
	                		 String url = AppConst.getUrlWebMenu();
	 	    				 // The tmp parameter is the current time in seconds, so each reload
	 	    				 // asks for a distinct URL; a size of 3 gives
	 	    				 // menuUrl?size=3&tmp=<seconds>.
	 	    				 long keyTmp = System.currentTimeMillis() / 1000;
	 	    				 webViewTask.setupWebViewTask(url+"?size="+fontSize+"&tmp="+keyTmp);
                	  } 
                	  else 
                	  {
                		  
                		  // This branch keeps the stored size unchanged and only returns to the
                		  // menu.
                		  SharedPreferences mySharedPreferences = getSharedPreferences(MY_PREFERENCES, Activity.MODE_PRIVATE);                		 
                		  int fontSize = mySharedPreferences.getInt("FONTSIZE",2);                		 
                		  long keyTmp = System.currentTimeMillis() / 1000;
                		  
                		  Log.d("logoBank", "ho pigiato il logobank devo tornare al menu principale");
                		  String url = AppConst.getUrlWebMenu();
                		  webViewTask.setupWebViewTask(url+"?size="+fontSize+"&tmp="+keyTmp);
                		  
                	  }
                               
                           }
         });
        
        
    }//fine di on create
    
    /**
     * Readies the WebView in three steps: cookie cleanup on the UI thread, a one-second wait off
     * it, then cookie copying and the first load back on the UI thread.
     */
    private class WebViewTask extends AsyncTask<Void, Void, Boolean> {
    	
    	CookieManager cookieManager;
    
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// Builds the sync manager that onResume, onPause and onPageFinished later reach
    		// through getInstance.
    		CookieSyncManager.createInstance(HomeActivity.this);
    		cookieManager = CookieManager.getInstance();
    		
    		LogIt.d("prima di execute", "prima di execute");
   			// se esiste gia' un cookie di autenticazione si rimuovono i cookie di sessione della webview
   			Cookie authCookie = AndroidHttpClient.getAuthCookie(AndroidHttpClient.PREFIX_ASPSESS);
   			// Session cookies are removed only when the HTTP client holds an authentication
   			// cookie, since onPostExecute will then set new ones in their place.
   			if(authCookie!=null){    				
   				cookieManager.removeSessionCookie();
   			} 			         
    	}
    	
    	@Override
    	protected Boolean doInBackground(Void... params) {
    		// The background step only sleeps for one second and always returns false;
    		// onPostExecute ignores the value.
    		boolean exitstatus = false;
        		
        		SystemClock.sleep(1000);
        		
    		return exitstatus;
    	 }
    	
    	@Override
    	protected void onPostExecute(Boolean result) {
    		
    		Cookie store = AndroidHttpClient.getAuthCookie(AndroidHttpClient.PREFIX_ASPSESS);
    		
    		if(store==null){
    			Log.d("autcookie", "authcookie è null");
    		}
    		else
    		{
    			Log.d("authcookie", "authocooki è diverso da null");
    		}
		
    		// aggiungiamo i cookie di autenticazione al CookieManager della webview
    		if(store!=null){
    			// Each cookie is rebuilt as "name=value; domain=host" and stored under its own
    			// domain in the WebView cookie jar.
    			String cookieString = store.getName() + "=" + store.getValue() + "; domain=" + store.getDomain();
    			  LogIt.d(TAG,"ASP setAuthCookie:" + store.getName());
				cookieManager.setCookie(store.getDomain(), cookieString);
			
				LogIt.d(TAG,"cookiemgr="+ cookieManager.toString());
			
				// The second and third cookies are copied only when the first authentication
				// cookie exists, because they sit inside the same null check.
				store = AndroidHttpClient.getAuthCookie(AndroidHttpClient.PREFIX_Mobile);
				if(store!=null)
				{
					cookieString = store.getName() + "=" + store.getValue() + "; domain=" + store.getDomain();
					LogIt.d(TAG,"Mobile setAuthCookie:" + store.getName());
				  cookieManager.setCookie(store.getDomain(), cookieString);
					LogIt.d(TAG,"cookiemgr="+ cookieManager.toString());
				}	
					store = AndroidHttpClient.getAuthCookie(AndroidHttpClient.PREFIX_ISAWPLB);
					if(store!=null)
					{
						cookieString = store.getName() + "=" + store.getValue() + "; domain=" + store.getDomain();
						LogIt.d(TAG,"ISA setAuthCookie:" + store.getName());
					  cookieManager.setCookie(store.getDomain(), cookieString);
						LogIt.d(TAG,"cookiemgr="+ cookieManager.toString());
					}	
				
				// Pushes the copied cookies to persistent storage so the first load below already
				// sends them.
				CookieSyncManager.getInstance().sync();
    		}
    		
    		WebSettings webSettings = mWebView.getSettings();  
	        webSettings.setJavaScriptEnabled(true);  
	        webSettings.setBuiltInZoomControls(true);
        
	        
	        // The first load goes to the start page; the font reloads started from onCreate go
	        // through the same method.
	        String url = AppConst.getUrlWebview();
             setupWebViewTask(url);

    	}
    	/**
    	 * Each call installs fresh client objects and storage settings before loading. It also
    	 * re-exposes the JavaScript bridge, so any URL given here is loaded the same way.
    	 */
    	private void setupWebViewTask(String urlLogin) {
        	mWebView.setWebChromeClient(new MyWebChromeClient());
    		mWebView.setWebViewClient(new MyWebViewClient());
    		mWebView.getSettings().setJavaScriptEnabled(true);
    		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    		mWebView.getSettings().setGeolocationEnabled(false);
    		mWebView.getSettings().setBuiltInZoomControls(true);
    		mWebView.requestFocusFromTouch();
    		mWebView.getSettings().setDomStorageEnabled(true);
    		mWebView.getSettings().setDatabaseEnabled(true);
    		mWebView.getSettings().setDatabasePath(getDir("db", Context.MODE_PRIVATE).getPath());
    		// The login data saved by HomeLoginActivity is sent as a UTF-8 POST body on every
    		// call, the menu reloads included.
    		mWebView.postUrl(urlLogin, EncodingUtils.getBytes(HomeLoginActivity.postDataLogin, "UTF-8"));  
    		// Closes the wait dialog left open by the login screen.
    		HomeLoginActivity.progressDialog.dismiss();  
    		// Pages reach the bridge as window.android; only its methods marked with
    		// @JavascriptInterface can be called from script.
    		mWebView.addJavascriptInterface(new JavaScriptInterface(activityP.getWindow().getDecorView().getRootView().getContext()), "android");
    	}
    }
    
  @Override
  public void onConfigurationChanged(Configuration config) 
  {
      super.onConfigurationChanged(config);
  }
  
  
  
  
  /**
   * Decides where each link opens, records when the logout page is reached, reacts to SSL and load
   * errors, and switches the header icon when a page finishes.
   */
  private class MyWebViewClient extends WebViewClient 
  { 
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
    	  // mailto and tel links go to whatever app handles them. If no app can, the failure is
    	  // only logged. The method still returns true below, so the WebView does not try to load
    	  // these links itself.
    	  if( url.startsWith("mailto:") || url.startsWith("tel:") )
    	  {
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              try {
                  startActivity(intent);
              } catch (ActivityNotFoundException e) {
                  LogIt.w(TAG, "nessuna activity per " + url);
              }
          }
    	  else if( isExternalWebUrl(url) )
    	  {
    		  // le pagine di altri siti vengono aperte dal browser
    		  try {
    			  // Returning true means the WebView does not load the page itself, whether or not
    			  // a browser was found.
    			  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    		  } catch (ActivityNotFoundException e) {
    			  LogIt.w(TAG, "nessuna activity per " + url);
    		  }
    		  return true;
    	  }
    	  else
    	  {
    	     Log.d("load url", "sto facendo load dell'url di "+url);
    	    // Pages on the app's own hosts are loaded in this WebView, so they keep its cookies
    	    // and its JavaScript bridge.
    	    view.loadUrl(url);
             return true;
    	  }
    	  	return true; // gli url vengono aperti dalla webView e non dal browser
      }

      /**
       * Treats a URL as external only when it uses http or https, has a host, and that host
       * matches none of the four app URLs. A case-insensitive host match returns false. So does
       * any other scheme, which means javascript:, file: and links without a host stay inside the
       * WebView.
       */
      private boolean isExternalWebUrl(String url) {
    	  Uri uri = Uri.parse(url);
    	  String scheme = uri.getScheme();
    	  if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
    		  return false;
    	  }
    	  String host = uri.getHost();
    	  if (host == null) {
    		  return false;
    	  }
    	  String[] appUrls = { AppConst.getUrlWebview(), AppConst.getUrlWebMenu(), AppConst.getUrlLogout(false), AppConst.getUrlAccessDenied() };
    	  for (String appUrl : appUrls) {
    		  // An app URL that is null, or one that parses without a host, takes part in no
    		  // match.
    		  String appHost = appUrl != null ? Uri.parse(appUrl).getHost() : null;
    		  if (appHost != null && appHost.equalsIgnoreCase(host)) {
    			  return false;
    		  }
    	  }
    	  return true;
      }
      
	/**
	 * Fires for each history entry; a URL that starts with the logout or access-denied address
	 * marks the session as over for the back key.
	 */
	@Override
	public void doUpdateVisitedHistory(WebView view, String url,	boolean isReload) {
		LogIt.d(TAG, "visitedHistory url=" + url);
		if(url.startsWith(AppConst.getUrlLogout(false))){  
			urlLogoutCalled = true;			
		}
		if(url.startsWith(AppConst.getUrlAccessDenied())){  
			Log.d("ulr logout", "PASSO DA ACCESSO NEGATO");
			urlLogoutCalled = true;
		}
	
	}
	  
	/**
	 * The not-yet-valid error is loaded silently while every other error is logged, but the
	 * request is always cancelled, so any SSL error stops that load.
	 */
	@SuppressLint({ "NewApi", "Override" })
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		if(error!=null && error.getPrimaryError()!=SslError.SSL_NOTYETVALID) LogIt.w(TAG, "onReceivedSslError: " + error.toString());
		handler.cancel();
	}
	
	
	/**
	 * Syncs cookies once each page has finished. The icon check accepts either the lower-cased
	 * menu URL or the menu URL as it is written.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		LogIt.d("Home activity", "onpagefinished");
        CookieSyncManager.getInstance().sync();    	
        if ( (url.startsWith(AppConst.getUrlWebMenu().toLowerCase())) || (url.startsWith(AppConst.getUrlWebMenu())) )
        {
        	logoFont.setImageResource(R.drawable.aaaicon);            	
        	changeFont = true;
        }
        else {            	
            logoFont.setImageResource(R.drawable.homeicon); 
            changeFont = false;
        }      
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);        	         
	}
	  
	/**
	 * Load errors only raise a long toast with the WebView's description of the error.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
			Toast.makeText(activityP, "Oh no! " + description, Toast.LENGTH_LONG).show();
		}
      
  	}
  
  /**
   * Location updates are removed only when a manager is present; the WebView is destroyed after
   * super.onDestroy.
   */
  @Override
    public void onDestroy()
    {            
		super.onDestroy(); 
		  
		if (locationManager!=null)
		{
			locationManager.removeUpdates(this);
		}
		
		
		mWebView.destroy();
    } 	
  
   @Override
 public void onStop()
    {    	
	   	super.onStop();
    } 
   
  @Override
    public void onPause()
    {
      super.onPause();
      // Pauses cookie syncing while the activity is in the background; onResume starts it again.
      CookieSyncManager.getInstance().stopSync();
      
      if (locationManager!=null)
   	  {
   		locationManager.removeUpdates(this);
   	  } 
      
    }    
   
   @Override
   protected void onResume() {
    super.onResume();
    LogIt.d(TAG, " onResume");
    CookieSyncManager.getInstance().startSync();
   }
  
   @Override
   public void onLocationChanged(Location location) {
      
   }

   @Override
   public void onStatusChanged(String provider, int status, Bundle extras) {}

   @Override
   public void onProviderEnabled(String provider) {}

   @Override
   public void onProviderDisabled(String provider) {}  
   
   /***** GESTIONE BACK *******/
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside a tab group, onKeyUp hands the back key to the parent activity; this branch does
		// nothing.
		if (AppContext.getInstance().tabGroup) {
			// per il tabGroup il back si gestisce nell'onKeyUp
		}
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Resets the tab group's default-back flag for every back press; it is set to true
			// again below only after logout.
			TabGroupActivity.setDefaultBackPressed(false);

				// Before logout, back walks the WebView history and consumes the key; with no
				// history left, it falls through to the default handling.
				if (!urlLogoutCalled) {
					if(mWebView.canGoBack()){
					mWebView.goBack();
					return true;
					}
					else
						LogIt.d(TAG, "webview cannotGoBack: empty history");
				} else {
					// After the logout or access-denied page, back is not sent to the WebView, and
					// the tab group's default back handling is turned on instead.
					TabGroupActivity.setDefaultBackPressed(true);
					LogIt.d(TAG, "onKeyDown and urlLogoutCalled");
				}
	
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		/*** specificamente per tab group **/
		if (AppContext.getInstance().tabGroup && keyCode == KeyEvent.KEYCODE_BACK) {
			// Assumes the parent activity is a TabGroupActivity whenever the tabGroup flag is set.
			TabGroupActivity parentActivity = (TabGroupActivity) this.getParent();
			parentActivity.onBackPressed();
			return true;
		} else
			return super.onKeyUp(keyCode, event);

	}
	
	/*
	 * Riempie le liste del dialog di scelta a partire dalla stringa s,
	 * con righe separate da "#;#" e codice/descrizione separati da "#_#"
	 */
	private void setItems(String s, String selected, String selName) {
		// With "A#_#Alpha#;#B#_#Beta" and selected "b", the codes become [A, B], the labels
		// [Alpha, Beta], and the selection 1, since the codes are compared without regard to case.
		String rowSeparator = "#;#";
		String columnSeparator = "#_#";
		spinnerHtml = selName;
		// Stays 0 when no code matches, so the first row is checked by default.
		spinnerItemSelected = 0;
		spinnerItemsCode = new ArrayList<CharSequence>();
		spinnerItemsDesc = new ArrayList<CharSequence>();
		// An empty input splits into one empty row, which has fewer than two parts and is skipped,
		// leaving both lists empty.
		String[] values = s.split(rowSeparator);
		for (int i = 0; i < values.length; i++) {
			String[] codeDescr = values[i].split(columnSeparator);
			// Rows without a separator are skipped; any text after the second part of a row is
			// ignored.
			if (codeDescr.length >= 2) {
				spinnerItemsCode.add(codeDescr[0]);
				spinnerItemsDesc.add(codeDescr[1]);
				if (codeDescr[0].equalsIgnoreCase(selected)) {
					spinnerItemSelected = i;
				}
			}
		}
	}
	
	/**
	 * A dialog from showDialog is built only once and then reused, so this step gives the list a
	 * new adapter and checked row each time it is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_DROPDOWN_LIST:
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(activityP.getWindow().getDecorView().getRootView().getContext(), android.R.layout.select_dialog_singlechoice, android.R.id.text1, spinnerItemsDesc);
			AlertDialog ad = (AlertDialog) dialog;
			ad.getListView().setAdapter(adapter);
			ad.getListView().setItemChecked(spinnerItemSelected, true);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}
	
	/**
	 * Builds each dialog the first time its id is shown; an unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		final Context ctx = activityP.getWindow().getDecorView().getRootView().getContext();
		switch (id) {
		// The session-expired dialog shows dialogMsgErrcs, which must be set before showDialog is
		// called.
		case DIALOG_ERR_KO_VALUES_SESSIONE_SCADUTA:
			CustomDialog sessioneScaduta = new CustomDialog.Builder(getWindow().getDecorView().getRootView().getContext())
				.setTitle(R.string.label_empty)
				.setMessage(dialogMsgErrcs)
				.setButton(1, R.string.label_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						// Closing the dialog signs the user out: the next page will count as the
						// first after login, the stored authentication cookie is cleared, and the
						// first screen opens again.
						isLogin = true;
						AndroidHttpClient.resetAuthCookie();
						// si torna alla schermata di login
						Intent i = new Intent();
						i.setClass(HomeActivity.this, CiviBankMobileActivity.class);
						// CLEAR_TOP finishes the activities above the target one if it is already
						// in the task.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				})
				.setButton(2, null, null)
				.setButton(3, null, null)
				.setButton(4, null, null)
				.create();
			dialog = sessioneScaduta;
			sessioneScaduta.getWindow().setGravity(Gravity.CENTER);
			break;
		case DIALOG_SEGNALAZIONE_GENERALE:
			CustomDialog segnalazione = new CustomDialog.Builder(getWindow().getDecorView().getRootView().getContext())
				.setTitle(R.string.label_empty)
				.setMessage(signalMessage)
				.setButton(1, R.string.label_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				})
				.setButton(2, null, null)
				.setButton(3, null, null)
				.setButton(4, null, null)
				.create();
			segnalazione.getWindow().setGravity(Gravity.CENTER);
			dialog = segnalazione;
			break;
		case DIALOG_DROPDOWN_LIST:
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(activityP.getWindow().getDecorView().getRootView().getContext(), android.R.layout.select_dialog_singlechoice, android.R.id.text1, spinnerItemsDesc);
			// Tapping a row only records its index; the value goes to the page when the confirm
			// button is pressed.
			dialog = new AlertDialog.Builder(ctx)
				.setTitle(ctx.getText(R.string.spinner_prompt_javascript))
				.setSingleChoiceItems(adapter, spinnerItemSelected, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						spinnerItemSelected = which;
						LogIt.w(TAG, "clicked here selected=" + spinnerItemSelected);
					}
				})
				.setPositiveButton(R.string.spinner_confirm_javascript, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int whichButton) {
						// Gives the page the code, not the label, of the chosen row, together with
						// the name of the page field, through setDropDownListValue.
						String valSel = spinnerItemsCode.get(spinnerItemSelected).toString();
						LogIt.d(TAG, "clicked here confirm selected=" + spinnerItemSelected + " val=" + valSel);
						// si passa il valore scelto alla pagina
						mWebView.loadUrl("javascript:setDropDownListValue('" + valSel + "', '" + spinnerHtml + "');");
					}
				})
				.setNegativeButton(R.string.spinner_cancel_javascript, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int whichButton) {
						// Cancel sends nothing to the page and marks no row as selected.
						spinnerItemSelected = -1;
						LogIt.d(TAG, "clicked here cancel selected=" + spinnerItemSelected);
					}
				})
				.create();
			break;
		// Shows a fixed message from resources, so unlike the other dialogs it needs no field set
		// first.
		case DIALOG_ERRORE_INATTESO:
			CustomDialog erroreInatteso = new CustomDialog.Builder(getWindow().getDecorView().getRootView().getContext())
				.setTitle(R.string.label_empty)
				.setMessage(R.string.label_homelogin_exitstatusfatal_error)
				.setButton(1, R.string.label_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				})
				.setButton(2, null, null)
				.setButton(3, null, null)
				.setButton(4, null, null)
				.create();
			erroreInatteso.getWindow().setGravity(Gravity.CENTER);
			dialog = erroreInatteso;
			break;
		default:
			break;
		}
		return dialog;
	}
	
	/**
	 * Shows the progress bar and turns the page's alert, confirm and prompt calls into native
	 * dialogs.
	 */
	private class MyWebChromeClient extends WebChromeClient {
	    

	    /**
	     * Any value below 100 keeps the bar on screen, so it shows again each time a new load
	     * starts.
	     */
	    public void onProgressChanged(WebView view, int progress) {
	        // la progress bar sparisce a caricamento completato
	    	if( progress == 100 )
	    	{
	    		progressBar.setVisibility(View.GONE);
	    	}
	    	else
	    	{
	    		progressBar.setVisibility(View.VISIBLE);
	      } 
	    }
	    
	    /**
	     * Returning true tells the WebView that the app shows the alert; the page stays blocked
	     * until confirm() runs from the button.
	     */
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

	    	
	    	DialogManager dm = new DialogManager(activityP.getWindow().getDecorView().getRootView().getContext());
			dm.showJSAlertDialog(message, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					  result.confirm();
				}
			});

	       

	        return true;
	      };
	    /**
	     * Every way out resolves the JsResult: OK confirms, and the negative button or back-key
	     * cancel cancels, so the page never stays blocked.
	     */
	    @Override
	      public boolean onJsConfirm(WebView view, String url, String message, final JsResult result){
	    	  
	    		new AlertDialog.Builder(activityP.getWindow().getDecorView().getRootView().getContext())
				.setTitle(activityP.getWindow().getDecorView().getRootView().getContext().getText(R.string.label_homelogin_jsconfirm_title))
				.setMessage(message)													
				.setPositiveButton(activityP.getWindow().getDecorView().getRootView().getContext().getText(R.string.label_homelogin_jsconfirm_ok), new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {            	                
						result.confirm();
				}
				})												
					.setNegativeButton(activityP.getWindow().getDecorView().getRootView().getContext().getText(R.string.label_homelogin_jsconfirm_cancel), new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {                	
            		result.cancel();
				}
					})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// The back key closes the dialog without a button; this listener still reports
					// it to the page as a cancel.
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				})
				.create()
				.show();
	          
	          return true;
	      };
	      
	      /**
	       * The prompt has no text field, so the page gets back only the OK or cancel choice, not
	       * typed text.
	       */
	      @Override
	        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result){
	            new AlertDialog.Builder(activityP.getWindow().getDecorView().getRootView().getContext())
				.setTitle(activityP.getWindow().getDecorView().getRootView().getContext().getText(R.string.label_homelogin_jsprompt_title))
				.setMessage(message)													
				.setPositiveButton(activityP.getWindow().getDecorView().getRootView().getContext().getText(R.string.label_homelogin_jsprompt_ok), new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {            	                
						result.confirm();
				}
				})												
					.setNegativeButton(activityP.getWindow().getDecorView().getRootView().getContext().getText(R.string.label_homelogin_jsprompt_cancel), new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {                	
            		result.cancel();
				}
					})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				})
				.create()
				.show();
	            return true;
	        } ;
	      
	      /**
	       * Any request for more database space is answered with a fixed quota of 100000 bytes.
	       */
	      @Override
	      public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
	          quotaUpdater.updateQuota(100000);
	      }

	}
	
	
	/**
	 * Object exposed to page scripts as "android". Its methods run on a WebView thread, so each
	 * one moves its work to the UI thread before touching dialogs or fields.
	 */
	private class JavaScriptInterface {
	      Context mContext;

	      /** Instantiate the interface and set the context */
	      JavaScriptInterface(Context c) {
	          mContext = c;
	      }
	      
	      /*
	       * Permette di fare il parsing del docuemnt.html di un'activity e avere le segnalazioni sottoforma
	       * di stringa da inserire poi all'interno del campo message del dialog
	       */
	      @JavascriptInterface
	      public void parseHTML(final String stringa){
	    	  // the dialog and the fields below belong to the UI thread
	    	  runOnUiThread(new Runnable() {
	    		  public void run() {
	    	  Log.d("PARSE STRINGA", "Sto parsando l'html scaricato: "+stringa);
	    	  Log.d("valore di isLogin", "il valore di isLogin è "+isLogin);
	    			// The parsed Message carries the strings segnalazione, livello, codice and
	    			// descrizione in its data Bundle.
	    			Message m = AndroidHttpClient.parsingHTML(stringa);
	    			
	    			// Once logged in, a notice ends the session only when its level is above 0 and
	    			// its code is one that isScaduta accepts.
	    			if(!isLogin)
	    			{
	    				
			    			if (m.getData().getString("segnalazione").equals("si")) 
				    		{
			    				// The level arrives as text and is turned into an int here.
			    				int livello = Integer.parseInt(m.getData().getString("livello"));
			    				Log.d("livello", "il livello espresso come intero "+livello);
				    			if ( (livello > 0 ) && AppConst.isScaduta( m.getData().getString("codice")  )  ){
				    				LogIt.d("PARSE STRINGA", "la sessione è scaduta");
				    				dialogMsgErrcs = m.getData().getString("descrizione");
				    				showDialog(DIALOG_ERR_KO_VALUES_SESSIONE_SCADUTA);
				    			}
				    			else
				    				Log.d("No error", "Il livello è 0 oppure non è stato specificato, non faccio niente");		
				    		}
			    			else
			    			{			    			
			    				Log.d("No error", "non ho trovato errore vado avanti");			    			
			    			}
			    	}// fine del ramo in cui se ho gia fatto login vado avanti a controllare
	    			else // ramo del primo caricamento dopo il login
	    			{
	    					// On the first page after login, any notice at all opens the
	    					// session-expired dialog with its description; a page without one ends
	    					// the first-load phase.
	    					if (m.getData().getString("segnalazione").equals("si")) 
	    		    		{
	    		    			//devo mostrare il dialog
	    		    			dialogMsgErrcs = m.getData().getString("descrizione");
	    		    			showDialog(DIALOG_ERR_KO_VALUES_SESSIONE_SCADUTA);	    		    																										
	    		    		}
	    		    		else
	    		    		{
	    		    			// From now on the page checks use the stricter level and code rule
	    		    			// above.
	    		    			isLogin = false;
	    		    			Log.d("valore isLogin",	"isLogin è falso");
	    		    		}
	    			}
	    		  }
	    	  });
	      }

	      /** The page's drop-down: rows as setItems reads them; OK hands the code back to the page. */
	      @JavascriptInterface
	      public void showDropDownList(final String items, final String selected, final String selName) {
	    	  // items uses the row and column separators that setItems splits on; selected is the
	    	  // code to check first, and selName names the page field that receives the answer.
	    	  runOnUiThread(new Runnable() {
	    		  public void run() {
	    			  setItems(items, selected, selName);
	    			  showDialog(DIALOG_DROPDOWN_LIST);
	    		  }
	    	  });
	      }

	      /** A notice from the page, shown in the general notice dialog. */
	      @JavascriptInterface
	      public void showSegnalazione(final String message) {
	    	  runOnUiThread(new Runnable() {
	    		  public void run() {
	    			  signalMessage = message;
	    			  // created anew, so that it shows this message and not the first one
	    			  removeDialog(DIALOG_SEGNALAZIONE_GENERALE);
	    			  showDialog(DIALOG_SEGNALAZIONE_GENERALE);
	    		  }
	    	  });
	      }
	      }


}
