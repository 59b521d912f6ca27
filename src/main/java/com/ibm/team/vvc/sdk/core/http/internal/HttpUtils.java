package com.ibm.team.vvc.sdk.core.http.internal;

import com.ibm.team.vvc.sdk.core.models.internal.VvcRuntimeException;
import com.ibm.team.vvc.shared.core.models.AbstractModel;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers for reading, draining and status-checking HttpClient responses.
 */
public class HttpUtils {
	/**
	 * Convenience method to read in the entity as a string and return it.
	 * It'll trim() the string if it's non-empty, return null if it's empty.
	 * Otherwise it returns the read in string.
	 */
	public static String entityToString(HttpResponse response) {
		// A missing response, a missing entity, or a body that is empty or only whitespace all
		// return null, so callers can test for null alone. An IOException is rethrown unchecked as
		// VvcRuntimeException.
		try {
			if (response == null) return null;
			HttpEntity entity = response.getEntity();
			if (entity == null) return null;
			String result = EntityUtils.toString(entity);
			if (result == null) return null;
			result = result.trim();
			if (result.length() <= 0) return null;
			return result;
		} catch (IOException e) { throw new VvcRuntimeException(e); }
	}
	
	/**
	 * Simple method to just eat the response.
	 */
	public static void finalize(HttpResponse response) {
		// Reads the body to its end and discards it, and ignores any IOException. Because it is
		// static and takes a parameter, it does not override Object.finalize.
		if (response != null) try {
			EntityUtils.consume(response.getEntity());
		} catch (IOException e1) {
			assert true; // eat the exception 
		}
	}
	
	public static void insistOk(HttpRequest request, HttpResponse response) {
		// Only 200 passes. Other success codes such as 201 or 204 also throw.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			throw new VvcRuntimeException(request, response);
	}
	
	public static void insistOkOrNotFound(HttpRequest request, HttpResponse response) {
		int result = response.getStatusLine().getStatusCode();
		// A 404 is accepted, so the caller must handle a missing resource itself.
		if (result != HttpStatus.SC_OK && result != HttpStatus.SC_NOT_FOUND)
			throw new VvcRuntimeException(request, response);
	}

	public static <T extends AbstractModel> T deserialize(T model, HttpResponse response) {
		// Fills the given model in place and returns that same instance.
		model.deserializeFromResponse(response);
		return model ;
	}
}
