/*
 * Forwards a GET to the URI named in the "uri" query parameter through one shared ProxyClient, and
 * returns the fetched body to the caller. The client is built lazily under _proxyClientLock from
 * the repository address of the first context seen. Because init seeds it, every instance and
 * every call reuses that same client. Before forwarding, doGet strips hop-by-hop headers and a
 * fixed set of connection and entity headers from the incoming request, then passes the rest
 * along. The proxied body is read as UTF-8 text, wrapped in a new string entity and marked
 * no-cache.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.lpa.clients.ProxyClient;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import unnamed.EntityUtils;
import unnamed.HTTP;
import unnamed.Header;
import unnamed.HttpBadRequestException;
import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.HttpResponseUtil;
import unnamed.InitializationException;
import unnamed.RemoveHopByHopHeaders;
import unnamed.StringEntity;

public class ProxyService extends AbstractLpaRestHandler {
	// Query parameter holding the URI to proxy
	protected static final String URI_PARAM = "uri";
	
	static ProxyClient _proxyClient;
	/**
	 * Guards creation and assignment of _proxyClient; both init and getClient lock on it.
	 */
	static Object _proxyClientLock = new Object();
	
	// Request headers that are not forwarded to the proxied URI
	private static Set<String> HEADERS_TO_DISCARD;
	static {
		// Names are matched with exact, case-sensitive String equality in discardHeaders, so a
		// header sent as "content-length" stays on the request.
		Set<String> headersToDiscard = new HashSet<String>();
		headersToDiscard.add("Connection");
		headersToDiscard.add("Keep-Alive");
		headersToDiscard.add("Content-Length");
		headersToDiscard.add("Content-Type");
		headersToDiscard.add("Content-Encoding");
		headersToDiscard.add("Transfer-Encoding");
		HEADERS_TO_DISCARD = headersToDiscard;
	}

	@Override
	public void init(HttpParams params, HttpContext context)
			throws InitializationException, IOException {
		synchronized (_proxyClientLock) {
			_proxyClient = getClient(context);
		}
	}

	static ProxyClient getClient(HttpContext context) {
		synchronized (_proxyClientLock) {
			if (_proxyClient == null) {
				// The repository address is read only when the client is first built; contexts
				// passed on later calls do not change it.
				_proxyClient = new ProxyClient(getRepositoryAddress(context));
			}
		}
		
		return _proxyClient;
	}
	
	@Override
	public void doGet(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {		
		// Extract the URI to query
		String uri = Helper.getParameter(request, URI_PARAM);
		
		// A request with no "uri" parameter is answered with a 400 error, and nothing is
		// forwarded.
		if (uri == null) {
			throw new HttpBadRequestException();
		}
		
		// Forward the remaining request headers to the proxied URI
		discardHeaders(request, context);
		Header[] headers = request.getAllHeaders();
		HttpResponse proxied = getClient(context).execute(uri, headers);

		// Copy the proxied content back to the caller
		String content = EntityUtils.toString(proxied.getEntity(), HTTP.UTF_8);
		response.setEntity(new StringEntity(content, HTTP.UTF_8));
		response.setHeader(HttpResponseUtil.HEADER_CACHE_CONTROL, "no-cache"); //$NON-NLS-1$
	}

	// Removes hop-by-hop headers and the headers in HEADERS_TO_DISCARD from the request
	private void discardHeaders(HttpRequest httpGet, HttpContext context) throws HttpException, IOException {
		// Standard hop-by-hop headers are removed first; the loop then drops any remaining header
		// whose name is in HEADERS_TO_DISCARD.
		new RemoveHopByHopHeaders().process(httpGet, context);
		for (Header header : httpGet.getAllHeaders()) {
			if (HEADERS_TO_DISCARD.contains(header.getName())) {
				httpGet.removeHeader(header);
			}
		}
	}

}
