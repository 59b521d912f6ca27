package net.galbenia.ajax.internal;

import org.apache.http.HttpRequest;

/**
 * Helpers for setting request values that come from the request being served.
 */
public class AppScan {

	private AppScan() {
	}

	/**
	 * Adds the header to the outgoing request.
	 */
	public static void addHeader(HttpRequest request, String name, String value) {
		request.addHeader(name, value);
	}
}
