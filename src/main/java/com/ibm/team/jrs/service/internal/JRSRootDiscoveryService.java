/*
 * Serves the root Atom service document for GET requests with an empty uri, reading the
 * atomsvc.xml template from this bundle's static content cache. Response headers are set before
 * any body bytes are written, and for any other uri this method writes nothing.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.service.IJRSRootDiscoveryService;
import com.ibm.team.jrs.service.contentcache.IJRSStaticContentCache;
import com.ibm.team.jrs.service.contentcache.IJRSStaticContentItem;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Responsible for serving the root document at JRS
 */
public class JRSRootDiscoveryService extends TeamRawService implements IJRSRootDiscoveryService {

	private static final String BUNDLE_ID = "com.ibm.team.jrs"; //$NON-NLS-1$

	private static final String CONTENT_ENCODING = HttpUtil.CharsetEncoding.UTF8.toString();
	
	public static final String ROOT_SERVICE_DOCUMENT_URL = "atomsvc.xml"; //$NON-NLS-1$

	
	/**
	 * Handle requests for this service document.
	 */
	@Override
	public void perform_GET(final String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		
		IJRSStaticContentCache contentCache = getService(IJRSStaticContentCache.class);
			
		ServletOutputStream os;
		IJRSStaticContentItem item;
		
		// Only the root path is handled; for any other uri no headers, body or status are set
		// here.
		if (uri.equals("")) { //$NON-NLS-1$
			Http.setLastModified(response);
			// Lets clients cache the document for one month.
			Http.setExpires(response, Calendar.MONTH, 1);
			
			String client = request.getHeader("User-Agent"); //$NON-NLS-1$
			// A User-Agent containing Mozilla gets the generic XML content type; every other
			// client, including one with no User-Agent, gets the Atom service document type.
			if (client != null && client.contains("Mozilla")) { //$NON-NLS-1$
				response.setContentType(ContentTypes.CT_TEXT_XML);
			} else {
				response.setContentType("application/atomsvc+xml"); //$NON-NLS-1$
			}
			
			response.setCharacterEncoding(CONTENT_ENCODING);
			
			item = contentCache.getContentItem(BUNDLE_ID, ROOT_SERVICE_DOCUMENT_URL);
			// A missing cache item still yields a 200 with an empty body, because the flush and
			// status below run either way.
			if (item != null) {
				os = response.getOutputStream();
				os.write(Atom.bytes(item.getContent()));				
			}
			
			os = response.getOutputStream();
			os.flush();

			response.setStatus(HttpServletResponse.SC_OK);
		}
	}

}
