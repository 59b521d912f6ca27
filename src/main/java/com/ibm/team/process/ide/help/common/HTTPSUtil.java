/*
 * Opens HTTPS connections by trying SSL protocol names in order: the comma-separated entries of
 * the "sslcontexts" preference, then TLSv1.3 and TLSv1.2. getConnection sets up one context per
 * name until a request gets an input stream, logging each failure. It then passes the socket
 * factory from the last name tried to followRedirects. That method re-requests the URL, follows
 * 301/302 Location headers and returns a newly opened connection to the final URL.
 */
package com.ibm.team.process.ide.help.common;

import com.ibm.team.process.ide.help.server.Activator;
import com.ibm.team.process.ide.help.server.prefs.Preferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HTTPSUtil {

	/**
	 * Appended after the preference entries, so the preference entries are tried first; a name
	 * given in both places appears twice.
	 */
	private static String[] defaultContexts = {"TLSv1.3", "TLSv1.2"};
	private static List<String> contexts = new ArrayList<String>();

	static {
		// Example: "TLSv1.2, ,X" splits to "TLSv1.2", " ", "X"; trimming drops the blank, giving
		// four names with the defaults.
		final String[] userContexts =
		Preferences.get("com.ibm.team.process.ide.help.common",  "sslcontexts").split(",");
		for(int u=0; u<userContexts.length; u++) {
			userContexts[u] = userContexts[u].trim();
			if (!userContexts[u].equals(""))
				contexts.add(userContexts[u]);
		}
		Collections.addAll(contexts, defaultContexts);
	}

	public static URLConnection getConnection(URL httpsURL, Proxy p)
			throws IOException {
    	SSLSocketFactory f = null;
    	InputStream in = null;
    	int c=0;
    	// c advances on every attempt, failed or not, so each name is tried at most once.
    	while(in == null && c < contexts.size()) {
    		try {
        		SSLContext sc = SSLContext.getInstance(contexts.get(c++));
        		sc.init(null, null, new SecureRandom());
        		HttpsURLConnection con = (HttpsURLConnection) httpsURL.openConnection(p);
				// f is set before the request, so it holds the last tried factory even when that
				// attempt failed.
				f = sc.getSocketFactory();
        		con.setSSLSocketFactory(f);
        		in = con.getInputStream();
    		} catch (Exception e) {
    			Activator.logWarning("SSLContext error: "+httpsURL, e);
    		}
    	}
    	return followRedirects(httpsURL, p, f);
	}

	private static URLConnection followRedirects(URL url, Proxy p, SSLSocketFactory f) throws IOException {
    	int code = 0;
    	do {
    		 // Each pass opens a new connection; responses other than 301/302, such as 303 or 307,
    		 // end the loop.
    		 HttpsURLConnection c = (HttpsURLConnection) url.openConnection(p);
    		 if (f!=null)
    			 c.setSSLSocketFactory(f);
    		 code = c.getResponseCode();
    		 if ( code==301 || code==302 ) {
    			 url = new URL(c.getHeaderField("Location"));
    		 }
    	} while ( (code==301 || code==302) && (url!=null) );
    	return url==null?null:url.openConnection(p);
	}
}
