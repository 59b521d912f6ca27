/*
 * Answers GET requests with a widget catalog in RDF/XML, written straight to the response stream.
 * It resolves the server's public root URI and takes the first client locale, if any. Then it
 * writes the built-in catalog, built with the client's version header, and a user extension
 * catalog when a URL for one is configured. Both catalogs go through one CatalogWriter between
 * start and end. Any failure other than ThreadDeath becomes a 500 response and a logged warning.
 */
package com.ibm.rdm.widgetcatalog.internal;

import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.galbenia.ensemble.catalog.CatalogWriter;
import net.galbenia.ensemble.catalog.internal.EnsembleCatalog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WidgetCatalog extends TeamRawService {
 
	private static Log LOG = LogFactory.getLog(WidgetCatalog.class);
	private static final String CONTENT_TYPE = "application/rdf+xml";
	/**
	 * Its value, or null when the client does not send the header, is handed to EnsembleCatalog.
	 */
	private static final String HEADER_CLIENT_VERSION = "X-Dashboard-Client-Version"; 
	/**
	 * Configuration property naming the extension catalog; when unset or blank, only the built-in
	 * catalog is written.
	 */
	private static final String PROPERTY_NAME = "com.ibm.rdm.fronting.server.UserExtensionCatalogUrl";

	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		LOG.debug("perform_GET");
		try {
			// obtain root url
			IServerDescriptionService svc = (IServerDescriptionService)getService(IServerDescriptionService.class);
			final String rootUrl = svc.getPublicUriRoot();

			// get the client locale if any
			Locale locale = null;
			// Only the first client locale is used. With none, the response locale is left
			// untouched and null is passed to each write.
			Enumeration<Locale> locales = getClientLocales();
			if (locales.hasMoreElements()) {
				locale = locales.nextElement();
			}
			if (locale != null) response.setLocale(locale);

			// Content type and status are set before the output stream is obtained for the body.
			response.setContentType(CONTENT_TYPE);
			response.setStatus(HttpServletResponse.SC_OK);

			// write out the catalog
			CatalogWriter catalog = new CatalogWriter(response.getOutputStream(), rootUrl);
			// start must come before the writes and end after them, so both catalogs land in one
			// document.
			catalog.start();
			
			
			String clientVersion = request.getHeader(HEADER_CLIENT_VERSION);
			catalog.write(new EnsembleCatalog(rootUrl, clientVersion), locale);
			//process the user extension catalog, if configured
			
			String extensionCatalog = getStringConfigProperty(PROPERTY_NAME);
			// Whitespace-only values count as unset.
			if (extensionCatalog != null && !extensionCatalog.trim().isEmpty()){
				catalog.write(new UserExtensionCatalog(extensionCatalog), locale);
			}
			
			catalog.end();

		} catch (ThreadDeath td) {
			throw td;
		} catch (Throwable t) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, " Internal error:" + (t==null?"unknown":t.getLocalizedMessage()));
			LOG.warn("Exception in catalog service: ", t);
		}
	}

}
