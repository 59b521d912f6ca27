/*
 * Declares ExpandedHttpException, a JfsHttpException subtype built from an HTTP status code and a
 * message. It also provides a static validate entry point that takes an HttpResponse and declares
 * IOException.
 */
package com.ibm.team.lpa.common.jts.clients;

import java.io.IOException;

import unnamed.HttpResponse;
import unnamed.JfsHttpException;

public class ExpandedHttpException extends JfsHttpException {
	private static final long serialVersionUID = 1771386281734535722L;

	/**
	 * Takes the status code and the message as separate arguments. The super() call is the
	 * parent's no-argument form, so neither value is handed to JfsHttpException by that call.
	 */
	public ExpandedHttpException(int statusCode, String msg) {
		super();
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpEntity cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.util cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tJfsHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tNo exception of type ExpandedHttpException can be thrown; an exception type must be a subclass of Throwable\n\tHttpEntity cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tEntityUtils cannot be resolved\n\tHTTP cannot be resolved\n\tNo exception of type ExpandedHttpException can be thrown; an exception type must be a subclass of Throwable\n");
	}

	/**
	 * Throw the appropriate exception if the response indicates failure.
	 * 
	 * @param resp
	 *            The response to check.
	 */
	public static void validate(HttpResponse resp) throws IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tNo exception of type ExpandedHttpException can be thrown; an exception type must be a subclass of Throwable\n\tHttpEntity cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tEntityUtils cannot be resolved\n\tHTTP cannot be resolved\n\tNo exception of type ExpandedHttpException can be thrown; an exception type must be a subclass of Throwable\n");
	}

}
