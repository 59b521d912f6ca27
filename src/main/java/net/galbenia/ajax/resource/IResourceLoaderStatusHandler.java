package net.galbenia.ajax.resource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Looks at a request for a web resource before it is served, and may answer it itself (a
 * redirect, an error status).
 */
public interface IResourceLoaderStatusHandler {

	/**
	 * @return true when this handler has answered the request through the response, so it is
	 *         not served further; false to let it go on
	 */
	boolean checkStatus(HttpServletRequest request, HttpServletResponse response);
}
