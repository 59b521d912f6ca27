/*
 * Serves a small JSON object naming the navbar script, the stylesheet and the home location. init
 * works these out once from servlet context parameters. When the script or stylesheet parameter is
 * missing and an override script URL is configured, init downloads that script over HTTPS and
 * pulls both locations out of its assignment lines. Missing values fall back to defaults. The
 * result is stored in a static string that every doGet writes unchanged.
 */
package com.ibm.team.qp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JazzhubNavbarInfoServlet extends HttpServlet {
	
	private static final long serialVersionUID = 5323984532236656872L;
	private static final String JAZZHUB_NAVBAR_JS_DEFAULT = "/embed/js/navbar?e=navbar"; //$NON-NLS-1$
	private static final String JAZZHUB_NAVBAR_CSS_DEFAULT = "/embed/css/navbar?e=navbar"; //$NON-NLS-1$
	
	private static final String PARSE_OUT_JS_ELEMENT_FROM_DOJO_NAVBAR = "scriptMainNavbar.src = \""; //$NON-NLS-1$
	private static final String PARSE_OUT_CSS_ELEMENT_FROM_DOJO_NAVBAR = "linkGlobalNavbar.href = \""; //$NON-NLS-1$
	
	/**
	 * Default answer used until init replaces it.
	 */
	private static String JAZZHUB_NAVBAR_INFO_CACHED = "{\"js\":\""+JAZZHUB_NAVBAR_JS_DEFAULT+"\",\"css\":\""+JAZZHUB_NAVBAR_CSS_DEFAULT+"\",\"jazzhub\":\""+"/"+"\"}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		String jsLocation = config.getServletContext().getInitParameter("jazzhub.navbar.js"); //$NON-NLS-1$
		String cssLocation = config.getServletContext().getInitParameter("jazzhub.navbar.css"); //$NON-NLS-1$
		String jazzhubHome = config.getServletContext().getInitParameter("jazzhub.home"); //$NON-NLS-1$
		
		// Becomes true only if the download and read finish without an exception; otherwise the
		// JSON gains a manageAppNotFound flag.
		boolean manageAppFound = false;
		
		// The download happens only when either value is missing, yet a matching line overwrites
		// even a value that was given as a parameter.
		if (jsLocation == null || cssLocation == null) {
			String dojoNavbarLocation = config.getServletContext().getInitParameter("net.galbenia.ajax.theming._overrideJS"); //$NON-NLS-1$
			if (dojoNavbarLocation != null) {
				BufferedReader in = null;
				
				try {
					// Null key managers mean no client certificate, and null trust managers mean
					// the platform default ones are used.
					SSLContext sslContext = SSLContext.getInstance("SSL"); //$NON-NLS-1$
					sslContext.init(null, // key manager
							null, // default trust managers
							new java.security.SecureRandom()); // random number generator

					SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

					// If the URL does not give an HTTPS connection, the cast throws, and the catch
					// below leaves manageAppFound false.
					URLConnection urlCon = new URL(dojoNavbarLocation).openConnection();
					((HttpsURLConnection) urlCon).setSSLSocketFactory(sslSocketFactory);
					InputStream is = urlCon.getInputStream();
					in = new BufferedReader(new InputStreamReader(is));
					String line = null;
					
					// For a trimmed line scriptMainNavbar.src = "/x/nav-global.js"; the prefix and
					// the closing quote with semicolon are removed, and nav-global becomes navbar,
					// giving /x/navbar.js.
					while ((line = in.readLine()) != null) {
						line = line.trim();
						if (line.startsWith(PARSE_OUT_JS_ELEMENT_FROM_DOJO_NAVBAR)) {
							jsLocation = line.replace(PARSE_OUT_JS_ELEMENT_FROM_DOJO_NAVBAR, "").replace("\";", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							jsLocation = jsLocation.replaceAll("nav-global", "navbar"); //convert nav-global to navbar for jazzhub //$NON-NLS-1$ //$NON-NLS-2$
						} else if (line.startsWith(PARSE_OUT_CSS_ELEMENT_FROM_DOJO_NAVBAR)) {
							cssLocation = line.replace(PARSE_OUT_CSS_ELEMENT_FROM_DOJO_NAVBAR, "").replace("\";", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
					// Reached only after the whole stream was read.
					manageAppFound = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							//eat
						}
					}
				}
			}
		} 
		
		if (jsLocation == null) {
			jsLocation = JAZZHUB_NAVBAR_JS_DEFAULT;
		} else {
			 // The home is guessed only when a script location is known, for example
			 // "/hub/embed/js/navbar?e=navbar" becomes "/hub/".
			 if (jazzhubHome == null) {
				 //if no home is specified try and guess it from the manageapp name
				 //this may not work at all, so need a more robust solution sometime
				jazzhubHome = jsLocation.replace(JAZZHUB_NAVBAR_JS_DEFAULT, "/"); //$NON-NLS-1$				
			 }
		}
		if (cssLocation == null) {
			cssLocation = JAZZHUB_NAVBAR_CSS_DEFAULT;
		}
		
		if (jazzhubHome == null) {
			jazzhubHome = "/"; //$NON-NLS-1$
		}
		
		// Values are put into the JSON text exactly as found, and the static string is replaced
		// for all later requests.
		if (manageAppFound)
			JAZZHUB_NAVBAR_INFO_CACHED = "{\"js\":\""+jsLocation+"\",\"css\":\""+cssLocation+"\",\"jazzhub\":\""+jazzhubHome +"\"}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		else
			JAZZHUB_NAVBAR_INFO_CACHED = "{\"js\":\""+jsLocation+"\",\"css\":\""+cssLocation+"\",\"jazzhub\":\""+jazzhubHome + "\", \"manageAppNotFound\":\"true\"}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}
	

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		
		// Every request gets the same cached JSON; nothing from the request is read.
		resp.setContentType("text/json"); //$NON-NLS-1$
		resp.setContentLength(JAZZHUB_NAVBAR_INFO_CACHED.length());
		resp.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
		resp.setStatus(HttpServletResponse.SC_OK);
		resp.getOutputStream().write(JAZZHUB_NAVBAR_INFO_CACHED.getBytes("UTF-8")); //$NON-NLS-1$
		resp.getOutputStream().close();
	}
}
