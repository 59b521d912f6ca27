/*
 * Serves a bundled default HTML page to script-side HTTP requests whose URL starts with one fixed
 * relative path, and returns false for every other URL to tell the caller the request was not
 * handled. A GET reads the bundle entry as text and answers 200 with it. Any other method gets 405
 * with an empty body. A read failure gets 500 with the exception message as its body.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.team.rtc.common.scriptengine.environment.browser.XMLHttpRequestScriptType.HttpMethod;
import com.ibm.team.rtc.common.scriptengine.environment.browser.XMLHttpRequestScriptType.HttpResponse;
import com.ibm.team.rtc.common.scriptengine.environment.browser.XMLHttpRequestScriptType.IHttpRequestHandler;
import com.ibm.team.rtc.common.scriptengine.environment.browser.XMLHttpRequestScriptType.IHttpResponseCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

public class XMLDefaultDocumentHandler implements IHttpRequestHandler {

	@Override
	public boolean handle(HttpMethod method, String url, Map<String, String> requestHeaders, String data,
			IHttpResponseCallback responseCallback) {
		// This is a prefix test, so a URL with a query string or other suffix after the path also
		// matches.
		if (url.startsWith("./com.ibm.team.rtc.common.scriptengine/default.html")) {
			if (method == HttpMethod.GET) {
				URL documentURL = Platform.getBundle("com.ibm.team.rtc.common.scriptengine").getEntry("resources/browser/default.html");
				try {
					URLConnection connection = documentURL.openConnection();
					connection.connect();
					StringBuilder buf = new StringBuilder();
					Reader stream = new InputStreamReader(connection.getInputStream());
					BufferedReader buffer = new BufferedReader(stream);
					String line;
					while ((line = buffer.readLine()) != null) {
						// readLine drops line terminators, so each line gets a '\n' back: CRLF
						// input becomes LF, and the text ends with a newline even if the file does
						// not.
						buf.append(line).append('\n');
					}
					responseCallback.callback(new HttpResponse(200, "OK", buf.toString(), new HashMap<String, String>()));
				} catch (IOException e) {
					responseCallback.callback(new HttpResponse(500, "Problem reading document", e.getMessage(), new HashMap<String,String>()));
				}
			} else {
				responseCallback.callback(new HttpResponse(405, "Method Not Allowed", "", new HashMap<String,String>()));
			}
			// Once the path matched, the request counts as handled whatever the method or outcome.
			return true;
		}
		return false;
	}

}
