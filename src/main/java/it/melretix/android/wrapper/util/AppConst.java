/*
 * Holds the app's static settings and shared display state: the bank list, the screen-size tag,
 * the codes that mean a session has ended, and the server addresses. setIngressoDensity must run
 * before the pixel, dpi and tag fields describe the real device; until then they keep their
 * defaults ("ANDROID-" and 160). Every address getter branches on isRelease, and the parametrized
 * ones append query values built through AppContext's formatTimeStamp and urlEncode.
 * getCodiceGruppoBancario reads the tabFiliali flag of the AppContext singleton, so its answer
 * follows whatever tab state that object holds.
 */
package it.melretix.android.wrapper.util;

import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

public class AppConst {
	/**
	 * Source for getStringArray; the array order is the order of the strings it returns.
	 */
	public static final Bank[] BANKS = new Bank[]{
		new Bank("D", "BC", "Sample Bank", (short) 0)
	};
	/**
	 * Shares the same Bank object as BANKS[0] rather than a separate instance, so both arrays see
	 * one bean.
	 */
	public static final Bank[] BANKSLogin = new Bank[]{
		BANKS[0]
	};

	
	/**
	 * Case label in setIngressoDensity for the extra-large size code, beside the platform's
	 * smaller size codes.
	 */
	public static final int SCREENLAYOUT_SIZE_XLARGE = 0x00000004;
	private static String ingresso = "ANDROID-";
	private static String density = "";
	private static String screenlong = "";
	
	/**
	 * Default dpi values stay at 160 until setIngressoDensity copies the real xdpi and ydpi from
	 * DisplayMetrics.
	 */
	public static double wxdpi = 160;
	public static double hydpi = 160;
	public static int heightPx;
	public static int widthPx;	
	
	/**
	 * Raw size code last passed to setIngressoDensity; it is zero until that method runs.
	 */
	public static int screenLayoutSize;
	
	/**
	 * Builds a parallel array, one entry per bank in BANKS order: with the single sample bank,
	 * true gives {"Sample Bank"} and false gives {"BC"}.
	 */
	public static String[] getStringArray(boolean ragsoc){
		int len = BANKS.length;
		String s[] = new String[len];
		for (int x=0;x < len;x++){
			s[x] = ragsoc ? BANKS[x].getRagsoc() : BANKS[x].getCodsoc();
		}
		return s;
	}	
	/**
	 * Depends on shared UI state: tabFiliali starts false in AppContext, so the result is "C"
	 * until a screen sets it true.
	 */
	public static String getCodiceGruppoBancario(){
		if (AppContext.getInstance().tabFiliali) {
			return "A";
		} else {
			return "C";
		}
	}	
	/**
	 * Maps the size code to a tag, e.g. the normal size gives "ANDROID-NORMAL" and an unknown code
	 * 7 falls to the default and gives "ANDROID-7". The tag is kept for getIngressoCSS and also
	 * returned.
	 */
	public static String setIngressoDensity(int screenSizeLayout, int screenLongLayout, DisplayMetrics dm) {
		screenLayoutSize = screenSizeLayout;
		
		switch (screenSizeLayout) { 
			case Configuration.SCREENLAYOUT_SIZE_UNDEFINED: ingresso = "ANDROID-UNDEFINED";break;
			case Configuration.SCREENLAYOUT_SIZE_SMALL: ingresso = "ANDROID-SMALL";break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL: ingresso = "ANDROID-NORMAL";break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE: ingresso = "ANDROID-LARGE";break;
			case SCREENLAYOUT_SIZE_XLARGE: ingresso = "ANDROID-XLARGE";break;
			default: ingresso = "ANDROID-"+screenSizeLayout;break;
		}
		switch (screenLongLayout) {  
			case Configuration.SCREENLAYOUT_LONG_NO: screenlong = "long-no";break;  
			case Configuration.SCREENLAYOUT_LONG_YES: screenlong = "long-yes";break;  
			// Any other screenLongLayout value clears screenlong rather than keeping the previous one.
			default: screenlong = "";
        }  		
		// No default branch here: a dpi other than low, medium or high leaves density at its
		// previous value, which is "" on the first call.
		switch (dm.densityDpi) {
	        case DisplayMetrics.DENSITY_LOW: density = "ldpi"; break;
	        case DisplayMetrics.DENSITY_MEDIUM: density = "mdpi"; break;
	        case DisplayMetrics.DENSITY_HIGH: density = "hdpi"; break;
	    }

		LogIt.i(ingresso+" "+screenlong+" screen density", density+" x="+dm.xdpi+" y="+dm.ydpi+" pixel w="+dm.widthPixels + " h=" +dm.heightPixels);
		
		// Copied into public statics so other code can read the screen metrics without a
		// DisplayMetrics of its own.
		wxdpi = dm.xdpi;
		hydpi = dm.ydpi;
		heightPx = dm.heightPixels;
		widthPx = dm.widthPixels;
		
		return ingresso;
	}
	public static String getIngressoCSS() {
		return ingresso;
	}

	
	//////////////////////////////////////////////////////////////////// - INIZIO FLAG DA IMPOSTARE
	public static boolean isRelease() {
		// Constant true, so every getter below that branches on isRelease returns its first
		// address.
		return true;
	}
	//////////////////////////////////////////////////////////////////// - FINE FLAG DA IMPOSTARE


	public static String getDefaultUser(){
		if(isRelease()) 
			return "";
		else
			return "";
	}
	public static String getDefaultPwd(){
		if(isRelease())
			return "";
		else
			return "";
	}
	
	/**
	 * Server codes that isScaduta treats as an ended or refused session.
	 */
	public static final String LOGIN_NON_INIZIATO_O_SCADUTO= "LOGIN_NON_INIZIATO_O_SCADUTO";
	public static final String UTENTE_NON_COLLEGATO= "UTENTE_NON_COLLEGATO";
	public static final String SESSIONE_NON_VALIDA= "SESSIONE_NON_VALIDA";
	public static final String SESSIONE_NON_VALIDA_1= "SESSIONE_NON_VALIDA_1";
	public static final String NOLOGIN_CAMBIO_2= "NOLOGIN_CAMBIO_2";
	public static final String SOTTOUTENTE_NON_RICONOSCIUTO= "SOTTOUTENTE_NON_RICONOSCIUTO";
	public static final String PASSWORD_ERRATA= "PASSWORD_ERRATA";

	/**
	 * Calls equals on codice, so codice must not be null; any code outside the six listed,
	 * including SOTTOUTENTE_NON_RICONOSCIUTO, gives false.
	 */
	public static boolean isScaduta(String codice){
		if( 	codice.equals(UTENTE_NON_COLLEGATO) || codice.equals(SESSIONE_NON_VALIDA) ||
				codice.equals(SESSIONE_NON_VALIDA_1) || codice.equals(NOLOGIN_CAMBIO_2) ||
				codice.equals(LOGIN_NON_INIZIATO_O_SCADUTO) || codice.equals(PASSWORD_ERRATA)) 
			return true;
		return false;
	}
	/**
	 * lastatimeDB is sent as the zipts query value; suApp and vApp go through urlEncode, which
	 * returns null for null input, so a null argument appears as the text "null".
	 */
	public static String getUrlUpdateCsvZip(boolean parametrized, int lastatimeDB, String suApp, String vApp)
	{
		Log.d("lastatimeDB", "tempo è "+ lastatimeDB);
		
		String url = "";
		if(isRelease())
			url = "https://www.sample-bank.example/sun/datiservizio/filiali.asp";
		else
			url = "https://service.test-backend.example/sun/datiservizio/filiali.asp";
		
		// formatTimeStamp is called twice: the first, unencoded, only feeds the log line; the
		// second, encoded, goes into the query.
		if(parametrized){
        	AppContext ctx = AppContext.getInstance();
        	LogIt.d("AppConst", " getUrlUpdateCsvZip " + ctx.formatTimeStamp(false));
        	String ts = ctx.formatTimeStamp(true);
        	// Each value passes through AppContext.urlEncode, which only escapes "/", ":" and
        	// spaces; other reserved characters go into the URL unchanged.
        	url += ("?ts=" + ts+ "&zipts="+ ctx.urlEncode(lastatimeDB+"") + "&app="+ ctx.urlEncode(suApp) + "&appv="+ ctx.urlEncode(vApp) + "&os="+ ctx.urlEncode("Android") + "&osrel="+ ctx.urlEncode(Build.VERSION.RELEASE) + "&ossdk="+ ctx.urlEncode(Build.VERSION.SDK_INT+""));
        	LogIt.d("AppConst", url);
        }
		return url;
	}
	
	
	public static String getUrlLogin(){
		if(isRelease())
			return "https://mobile.branch-bank.example/portal/Login/loginmgr.asp";
		else
			return "https://service.test-backend.example/portal/Login/loginmgr.asp";
	}
	public static String getUrlInizializzazione(){
		if(isRelease())
			return "https://mobile.branch-bank.example/portal/Login/inizializzasessioneapp.asp";
		else
			return "https://service.test-backend.example/portal/Login/inizializzasessioneapp.asp";
	}
	public static String getUrlWebview(){
		if(isRelease())
			return "https://mobile.branch-bank.example/portal/Login/loginmgr.asp";
		else
			return "https://service.test-backend.example/portal/Login/LoginMgr.asp";
	}
	public static String getUrlWebMenu(){
		if(isRelease())
			return "https://mobile.branch-bank.example/portal/MobileJQ/MenuPrincipale.asp";
		else
			return "https://service.test-backend.example/portal/MobileJQ/MenuPrincipale.asp";
	}
	
	/**
	 * Same pattern as getUrlUpdateCsvZip, but the parametrized form adds only the ts timestamp.
	 */
	public static String getUrlLogout(boolean parametrized){
		String url = "";
		if(isRelease())
			url = "https://mobile.branch-bank.example/portal/LogoutJQM.asp";
		else
			url = "https://service.test-backend.example/portal/LogoutJQM.asp";
		
		if(parametrized){
        	AppContext ctx = AppContext.getInstance();
        	LogIt.d("AppConst", " getUrlLogout " + ctx.formatTimeStamp(false));
        	String ts = ctx.formatTimeStamp(true);
        	url += ("?ts=" + ts);
        	LogIt.d("AppConst", url);
        }
		return url;
	}
	
	public static String getUrlAccessDenied() {
		if(isRelease())
			return "https://www2.branch-bank.example/portal/login/accessoNegato.asp";
		else
			return "https://service.test-backend.example/portal/login/accessoNegato.asp";
	}
	
	/**
	 * Key names; MODE_TITLE and MODE_QUERY are two further keys beside MODE.
	 */
	public final static String MODE = "mode";
	
	public final static String MODE_TITLE = "mode_title";
	public final static String MODE_QUERY = "mode_query";
	
}
