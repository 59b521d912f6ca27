/*
 * Redirects a request for the application root with a 307 to either the web UI or the rootservices
 * document, chosen from the Accept header.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.services.AllowAnonymousAccess;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;

public class LpaRootService extends AbstractLpaRestHandler {
	
	@AllowAnonymousAccess
	public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		
        response.setStatusCode(HttpStatus.SC_TEMPORARY_REDIRECT);
		String location = request.getRequestLine().getUri();
		// A trailing slash is added first, so "/lpa" becomes "/lpa/web" or "/lpa/rootservices".
		if (!location.endsWith("/")) { //$NON-NLS-1$
			location += "/"; //$NON-NLS-1$
		}			
		// HTML clients go to the web UI, RDF clients to the rootservices document
		if (HttpParseUtil.isMimeTypeAcceptable(request, "text/html", null)) { //$NON-NLS-1$
			// HTML is checked first, so a header accepting both types goes to the web UI, as does
			// one accepting neither.
			location += "web"; //$NON-NLS-1$
		} else if (HttpParseUtil.isMimeTypeAcceptable(request, "application/rdf+xml", null)) { //$NON-NLS-1$
			location += "rootservices"; //$NON-NLS-1$
		} else {
			location += "web"; //$NON-NLS-1$
		}
		// Tells caches that the Location depends on Accept; the header is only set when the
		// request sent Accept.
		if (request.containsHeader("Accept")) { //$NON-NLS-1$
			response.setHeader("Vary", "Accept"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		response.setHeader("Location", location); //$NON-NLS-1$
	}
}
