/*
 * Wraps the Apache HTTP client for GET and form POST requests, building a new client on every call
 * with timeouts read through ConfigFile. The static authCookies list carries a server session
 * between calls: downloadCookie, or executeHttpPost in reset mode, stores the cookies a response
 * left in the client, and later posts copy back the first cookie matching each of three name
 * prefixes. Text responses are read line by line into one string. executeHttpGetFileStream instead
 * returns the open response stream with a file name in an HttpGetFileBean, and parsingHTML turns a
 * marker comment in a page into a Message bundle.
 */
package it.melretix.android.wrapper.util.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;

import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.ConfigFile;
import it.melretix.android.wrapper.util.IniKey;
import it.melretix.android.wrapper.util.LogIt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class AndroidHttpClient
{
  private static final String TAG = "AndroidHttpClient";
	public static final int HTTP_TIMEOUT = 30 * 1000;

	public static final String PREFIX_ASPSESS = "ASPSESS";
	public static final String PREFIX_Mobile = "Mobile";
	public static final String PREFIX_ISAWPLB = "ISAWPLB";
	/**
	 * Shared session state for every method here; null means no session. It is replaced as a whole
	 * list, never merged, and only resetAuthCookie, downloadCookie and executeHttpPost in reset
	 * mode write it.
	 */
	public static List<Cookie> authCookies = null;

	/**
	 * Returns the first stored cookie whose name begins with the prefix (case-sensitive), so a
	 * cookie named "ASPSESSxyz" matches PREFIX_ASPSESS; null when nothing is stored or nothing
	 * matches.
	 */
	public static Cookie getAuthCookie(String prefixCookie)
	{
		Cookie authCookie = null;
		if (authCookies != null)
		{
			for (int i=0;i<authCookies.size();i++)
			{
				Cookie curCookie = authCookies.get(i);
				if (curCookie.getName().startsWith(prefixCookie))
				{
					authCookie = curCookie;
					break;
				}
			}
		}
		return authCookie;
	}

	public static void resetAuthCookie()
	{
		authCookies = null;
	}

	/**
	 * Reports false only when there is no active network or it is not connected; a roaming
	 * connection still counts as online.
	 */
	public static boolean haveInternet(Context ctx)
	{
		boolean result = true;
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info==null)
		{
		  LogIt.d(TAG,"NetworkInfo CONNECTIVITY_SERVICE null");
			result = false;
		}
		else if (!info.isConnected())
		{
      LogIt.d(TAG,"NetworkInfo not connected");
			result = false;
		}
		else if (info.isRoaming())
		{
			//roaming: considerato comunque connesso
		}
		return result;
	}

	/**
	 * A new client starts with an empty cookie store, which is why the POST methods copy the
	 * stored auth cookies into each client they get from here.
	 */
	public static DefaultHttpClient getHttpClient()
	{
		DefaultHttpClient client = null;
		try
		{
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			// The browser-compatible verifier lets a wildcard certificate name match subdomains at
			// any depth, as browsers do.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
	
			HttpConnectionParams.setConnectionTimeout(params,ConfigFile.cfgProps.getIntProperty(IniKey.HttpGetTimeoutConnection,IniKey.HttpGetTimeoutConnection_DefVal));// Timeout connessione
	    HttpConnectionParams.setSoTimeout(params,ConfigFile.cfgProps.getIntProperty(IniKey.HttpGetTimeoutSocket,IniKey.HttpGetTimeoutSocket_DefVal));// Timeout lettura dati
		
	    SchemeRegistry registry = new SchemeRegistry();
	    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    registry.register(new Scheme("https", sf, 443));
	
	    // The thread-safe manager pools connections for both registered schemes, plain on port 80
	    // and SSL on port 443.
	    ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
	    client = new DefaultHttpClient(ccm, params);
		}
		catch (Exception e)
		{
	    // If building the configured client throws, a default client is returned instead, without
	    // these timeouts or this scheme setup.
	    client = new DefaultHttpClient();
		}
    return client;
  }

  /**
   * Used for its side effect: it replaces authCookies with every cookie the client holds after the
   * GET, including those set on redirects it followed. The returned value is null in every path,
   * and on an exception the stored cookies are left as they were.
   */
  public static String downloadCookie(String url)
	{
    String result = null;

    try
    {
      DefaultHttpClient client = AndroidHttpClient.getHttpClient();
      HttpGet request = new HttpGet();
      request.setURI(new URI(url));
      client.execute(request);
      List<Cookie> cookies = client.getCookieStore().getCookies();
      //auth
      authCookies = cookies;
      if (cookies.isEmpty())
      {
        Log.d("downloadCookie", "None");
      }
      else
      {
        for (int i=0;i<cookies.size();i++)
        {
          Log.d("downloadcookie", "- " + cookies.get(i).getName() );
        }
      }
    }
    catch (Exception e)
    {
      result = null;
    }
    return result;
	}

  /**
   * Sends the stored session cookies but never updates them. Each line of the body is followed by
   * the line separator, so a body with lines "a" and "b" comes back as "a", NL, "b", NL; any
   * exception returns null.
   */
  public static String doPost(String url, List<NameValuePair> postParameters)
  {
    String result = null;

    try
    {
      DefaultHttpClient client = AndroidHttpClient.getHttpClient();
      // Lets a redirect chain that revisits a URL be followed instead of failing with a
      // circular-redirect error.
      client.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
      //auth
      Cookie authCookie = null;
      // Each of the three prefixes contributes at most one cookie, the first match in the stored
      // list.
      authCookie = getAuthCookie(PREFIX_ASPSESS);
      if (authCookie!=null)
        client.getCookieStore().addCookie(authCookie);
      authCookie = getAuthCookie(PREFIX_Mobile);
      if (authCookie!=null)
        client.getCookieStore().addCookie(authCookie);
      authCookie = getAuthCookie(PREFIX_ISAWPLB);
      if (authCookie!=null)
        client.getCookieStore().addCookie(authCookie);
      //*auth
      Log.d("doPost", "login a " + url);
      HttpPost request = new HttpPost(url);
      UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
      // Imposto i dati per il post
      request.setEntity(formEntity);
      // Eseguo
      HttpResponse response = client.execute(request);
      // E leggo la risposta
      HttpEntity resEntity = response.getEntity();
      // No charset is given, so the body is decoded with the platform default charset.
      BufferedReader in = new BufferedReader(new InputStreamReader(resEntity.getContent()));
      StringBuffer sb = new StringBuffer("");
      String line = "";
      String NL = System.getProperty("line.separator");
      while ((line = in.readLine()) != null)
      {
        sb.append(line + NL);
      }
      in.close();
      result = sb.toString();
      LogIt.d("RESPONSE",result);
    }
    catch (Exception e)
    {
      return null;
    }
    Log.d("doPost", "sto tornando senza errore" );
    return result;
  }

	/**
	 * With resetAuthCookies true, the stored session is dropped, the post goes out without
	 * cookies, and the cookies it receives become the new session; the body is returned whatever
	 * the status. With false, the stored cookies are sent, and a 200 returns null while any other
	 * status returns the body. Exceptions reach the caller.
	 */
	public static String executeHttpPost(String url, List<NameValuePair> postParameters, boolean resetAuthCookies) throws Exception
	{
		BufferedReader in = null;
		String result = null;
    if (resetAuthCookies)
      resetAuthCookie();
		try
		{
			DefaultHttpClient client = getHttpClient();
			//auth
			client.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
			Cookie authCookie = null;
			// Skipped in reset mode because resetAuthCookie has just cleared the list, so there is
			// nothing to copy.
			if (!resetAuthCookies)
      {
        authCookie = AndroidHttpClient.getAuthCookie(PREFIX_ASPSESS);
        if (authCookie!=null)
          client.getCookieStore().addCookie(authCookie);
        authCookie = AndroidHttpClient.getAuthCookie(PREFIX_Mobile);
        if (authCookie!=null)
          client.getCookieStore().addCookie(authCookie);
        authCookie = AndroidHttpClient.getAuthCookie(PREFIX_ISAWPLB);
        if (authCookie!=null)
          client.getCookieStore().addCookie(authCookie);
      }
			//auth*
			HttpPost request = new HttpPost(url);
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
			// Imposto i dati per il post
			request.setEntity(formEntity);
			// Eseguo
			HttpResponse response = client.execute(request);
			//e controlliamo il codice di uscita
			StatusLine sl = response.getStatusLine();
			int httpStatusCode = sl.getStatusCode();
			// E leggo la risposta
			HttpEntity resEntity = response.getEntity();
			// A response without an entity leaves result null and stores no cookies, even in reset
			// mode.
			if (resEntity != null)
			{
				in = new BufferedReader(new InputStreamReader(resEntity.getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null)
				{
					sb.append(line + NL);
				}
				in.close();
				result = sb.toString();
				LogIt.d("RESPONSE",result);
	
	            //auth
				List<Cookie> cookies = client.getCookieStore().getCookies();
				if (!cookies.isEmpty())
				{
				  for (int i=0;i<cookies.size();i++)
				  {
				    LogIt.d(TAG, cookies.get(i).getName() );
				  }
				  // The session is replaced only when the response set cookies; a reset post that
				  // got none leaves authCookies null.
				  if (resetAuthCookies)
					//auth
				    authCookies = cookies;
				}
			}
			//con sessione gia' acquisita, su esito OK il contenuto viene scartato
			if (!resetAuthCookies)
			{
				// So in this mode a non-null result comes only from a non-200 status with a body:
				// status 500 with body "err" returns "err" plus the separator.
				if (httpStatusCode==200)
				{
					LogIt.d(TAG,"OK");
					result = null;
				}
				else
				{
					LogIt.w(TAG,"KO code="+httpStatusCode);
				}
			}
		}
		finally
		{
			// Covers an exception thrown while reading; on the normal path the reader is already
			// closed, and closing it again does nothing.
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * On a 200 with an entity, returns a bean holding the still-open content stream, which the
	 * caller reads and closes. A non-200 status, a missing entity or any exception is logged and
	 * gives null. The file name is resolved only when setFilename is true and is null otherwise.
	 */
	public static HttpGetFileBean executeHttpGetFileStream(String url, boolean setFilename)
	{
		HttpGetFileBean result = null;
		try
		{
			HttpClient client = getHttpClient();
			HttpGet request = new HttpGet();
			request.setURI(new URI(url));
			HttpResponse response = client.execute(request);
			//e controlliamo il codice di uscita
			StatusLine sl = response.getStatusLine();
			int httpStatusCode = sl.getStatusCode();
			if (httpStatusCode==200)
			{
			  String fileName = null;
			  if (setFilename)
			  {
          // All headers are logged to show what the server sent before the name is taken from
          // them.
          Header[] hdrs = response.getAllHeaders();
			    for (int i=0;i<hdrs.length;i++)
				{
			    	LogIt.d(TAG, i + ") header " + hdrs[i].getName()+"="+hdrs[i].getValue());
				}
			    //leggo il nome del file
          fileName = getHeaderContentDisposition(response,url);
			  }
				// E leggo la risposta
				HttpEntity resEntityGet = response.getEntity();
				if (resEntityGet != null)
				{
				  result = new HttpGetFileBean(fileName, resEntityGet.getContent());
				  // trattasi di lettura file - e pertanto NON devo leggere il contenuto!!!
				}
				if (result==null)
				{
				  LogIt.e(TAG, "HTTPNoAnswerException Expected a file in HTTP answer" );
				}
			}
			else
			{
        LogIt.e(TAG, "HTTPNoPageException" + response.getStatusLine().toString() );
			}
		}
		catch (SocketTimeoutException e2)
		{
		  LogIt.exc(TAG,"HTTP_GET_File:SocketTimeoutException", e2 );
		}
		catch (Exception e)
		{
		  LogIt.exc(TAG, "HTTP_GET_File:", e );
		}
		return result;
	}

	/**
	 * Reads the body whatever the status. With checkCode true, a 200 is treated as success and
	 * returns null, while a 404 with body "nf" returns "nf" plus the separator. With checkCode
	 * false the body is always returned. Exceptions reach the caller.
	 */
	public static String executeHttpGet(String url, boolean checkCode) throws Exception
	{
		BufferedReader in = null;
		String result = null;
		try
		{
			HttpClient client = getHttpClient();
			HttpGet request = new HttpGet();
			request.setURI(new URI(url));
			HttpResponse response = client.execute(request);
			//e controlliamo il codice di uscita
			StatusLine sl = response.getStatusLine();
			int httpStatusCode = sl.getStatusCode();

			LogIt.d("status code uscita", " " + httpStatusCode);
			// E leggo la risposta
			HttpEntity resEntityGet = response.getEntity();
				in = new BufferedReader(new InputStreamReader(resEntityGet.getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null)
				{
					Log.d("stampo codice?", line);
					sb.append(line + NL);
				}
				in.close();
				result = sb.toString();
				if (checkCode)
				{
					if (httpStatusCode==200)
					{
						LogIt.d(TAG,"OK discarded "+result);
						result = null;
					}
				}
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					
					e.printStackTrace();
				}
			}
		}
		return result;
	}

  private static final String HDRNAME_CONTENT_DISPOSITION = "Content-Disposition";

  /**
   * When the header is missing or empty, or no part contains "filename=", the name is guessed from
   * the URL with the zip MIME type. guessIt is never cleared, so that fallback always runs in
   * those cases.
   */
  private static String getHeaderContentDisposition(HttpResponse response, String url)
	{
		Header h;
		String s = null;

    boolean guessIt=true;
		h = response.getFirstHeader(HDRNAME_CONTENT_DISPOSITION);
		if ((h!=null)&&(!AppContext.isNullOrEmpty(h.getValue())))
		{
      // The text after "filename=" is returned trimmed and without quotes, so attachment;
      // filename="a.zip" yields a.zip.
      String cds[] = h.getValue().split(";");
      for (int i = 0; i<cds.length; i++)
      {
        // Each ";" part is checked in order, and the first one containing "filename=" wins.
        int idx = cds[i].indexOf("filename=");
        if (idx>=0)
          return cds[i].substring(idx+"filename=".length()).trim().replace("\"", "");
      }
		}

		if (guessIt)
    {
      //nota assumo sia sempre application/x-zip-compressed
      String mimeType = "application/x-zip-compressed";
      s = URLUtil.guessFileName(url, null, mimeType);
      LogIt.d(TAG, "GUESS from url " + s);
    }
    return s;
	}

	//parsing html per le segnalazioni
	public static Message parsingHTML(String result) {

		Log.d("stampo result", "mi mandano la stringa: "+result);

		try{

			Message msg = new Message();
			Bundle b = new Bundle();

			// The lazy group stops at the first "-->", and because "." does not match line breaks,
			// the marker must sit on one line.
			Pattern p = Pattern.compile("<!--<SEGNALAZIONE (.*?)-->");
			Matcher m = p.matcher(result);

			if (m.find()) {
				b.putString("segnalazione", "si");
	        	
	        	// The pattern has one group, so the loop runs once, over the attribute text.
	        	for(int i=1; i<=m.groupCount(); i++) {
	        		
	        		Pattern p2;
	        		Matcher m2;
	        		
	        		String tag = m.group(i);
	        		Log.d("fdfds", m.group(i));
	        		
	        		//trovo il valore del livello
	        		p2 = Pattern.compile("livello=\"(.*?)\"");
	        		m2 = p2.matcher(tag);
	        		if(m2.find()) {
	        			Log.d("fdfds", m2.group(1));
	        			b.putString("livello", m2.group(1));
	        		} else
	        			b.putString("livello", "0");
	        		
	        		//trovo il valore del codice
	        		p2 = Pattern.compile("codice=\"(.*?)\"");
	        		m2 = p2.matcher(tag);
	        		if(m2.find()) {
	        			Log.d("fdfds", m2.group(1));
	        			b.putString("codice", m2.group(1));
	        		} else
	        			b.putString("codice", "null");
	        		
	        		//trovo il valore del descrizione
	        		p2 = Pattern.compile("descrizione=\"(.*?)\"");
	        		m2 = p2.matcher(tag);
	        		if(m2.find()) {
	        			Log.d("fdfds", m2.group(1));
	        			b.putString("descrizione", m2.group(1));
	        		} else
	        			b.putString("descrizione", "messaggio non disponibile");
	        		
	        	}
	        	
	        }

			//se non ho trovato il messaggio
			if(b.getString("segnalazione") == null) {
				b.putString("segnalazione", "no");
			}

			msg.setData(b);
			return msg;

		} catch(Exception e) {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("segnalazione", "no");
			msg.setData(b);
			return msg;
		}

	}


}
