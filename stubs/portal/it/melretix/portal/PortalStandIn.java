/*
 * Stand-in for the bank's web portal, a sign-in service that can't be had here. It answers the
 * three calls the app makes with Apache HttpClient: session start, logout and the branch data.
 * It listens with HTTPS on 127.0.0.1:443; the JVM's hosts file (-Djdk.net.hosts.file) maps the
 * app's host names here, and its certificate comes from -Dportal.keystore / -Dportal.password.
 */
package it.melretix.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalStandIn {
	/** Version of the branch data below; the app keeps 3 after its first set-up. */
	public static final int DATA_VERSION = 5;

	public static final String BRANCH_CSV =
			"Codice;Telefono;Denominazione;CodiceImmobile;Regione;Provincia;Comune;Indirizzo;NumeroCivico;Latitudine;Longitudine;codiceSocieta;ragionesociale;WIFI;Bancomat\r\n"
			+ "001;0432000001;Filiale Udine Centro;IM001;FRIULI VENEZIA GIULIA;UDINE;UDINE;Via Roma;10;46.06300000000;13.23500000000;BC;Sample Bank;SI;SI\r\n"
			+ "002;0432000099;Filiale Cividale;IM002;FRIULI VENEZIA GIULIA;UDINE;CIVIDALE DEL FRIULI;Piazza Duomo;5;46.09300000000;13.43400000000;BC;Sample Bank;SI;SI\r\n"
			+ "004;0481000004;Filiale Gorizia;IM004;FRIULI VENEZIA GIULIA;GORIZIA;GORIZIA;Corso Italia;20;45.94100000000;13.62200000000;BC;Sample Bank;SI;SI\r\n"
			+ "005;0422000005;Filiale Treviso;IM005;VENETO;TREVISO;TREVISO;Via Garibaldi;3;45.66600000000;12.24300000000;BC;Sample Bank;SI;SI\r\n"
			+ "007;0200000007;Filiale Milano;IM007;LOMBARDIA;MILANO;MILANO;Via Dante;12;45.46600000000;9.18600000000;BC;Sample Bank;SI;NO\r\n";

	private static HttpsServer server;
	private static final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static final SecureRandom random = new SecureRandom();

	private PortalStandIn() {
	}

	/** Starts the portal once for this JVM. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		char[] password = System.getProperty("portal.password").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("portal.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/portal/Login/inizializzasessioneapp.asp", PortalStandIn::openSession);
		server.createContext("/portal/LogoutJQM.asp", PortalStandIn::logout);
		server.createContext("/sun/datiservizio/filiali.asp", PortalStandIn::branches);
		server.start();
	}

	/** "METHOD path cookies" of each request so far, oldest first. */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public static boolean isOpen(String sessionId) {
		return sessions.contains(sessionId);
	}

	private static String log(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		String line = ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + (cookies == null ? "" : cookies);
		requests.add(line);
		return cookies == null ? "" : cookies;
	}

	private static void openSession(HttpExchange ex) throws IOException {
		log(ex);
		String id = Long.toHexString(random.nextLong());
		sessions.add(id);
		ex.getResponseHeaders().add("Set-Cookie", "ASPSESSIONIDPORTAL=" + id + "; path=/");
		send(ex, 200, "text/html", "<html><body>ok</body></html>".getBytes(StandardCharsets.UTF_8));
	}

	/** Esci with a known session cookie ends that session with an empty answer; anything else is a 403 error page. */
	private static void logout(HttpExchange ex) throws IOException {
		String cookies = log(ex);
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				form.write(buffer, 0, n);
			}
		}
		boolean esci = form.toString("UTF-8").equals("cmdLoginOut=Esci");
		for (String cookie : cookies.split(";")) {
			String[] nameValue = cookie.trim().split("=", 2);
			if (esci && nameValue.length == 2 && nameValue[0].startsWith("ASPSESS") && sessions.remove(nameValue[1])) {
				send(ex, 200, "text/html", new byte[0]);
				return;
			}
		}
		send(ex, 403, "text/html", "<html><body>sessione non valida</body></html>".getBytes(StandardCharsets.UTF_8));
	}

	private static void branches(HttpExchange ex) throws IOException {
		log(ex);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("filiali.csv"));
			out.write(BRANCH_CSV.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"filiali_" + DATA_VERSION + ".zip\"");
		send(ex, 200, "application/x-zip-compressed", zip.toByteArray());
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
