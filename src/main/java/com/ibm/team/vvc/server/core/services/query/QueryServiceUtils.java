package com.ibm.team.vvc.server.core.services.query;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jfs.app.resource.entity.RdfJsonEntity;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.query.QOption;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.Query;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * Utility methods for queries
 */
final class QueryServiceUtils {
	
	/**
	 * private constructor
	 * 
	 * @throws UnsupportedOperationException
	 */
	private QueryServiceUtils() throws UnsupportedOperationException {
		// Throwing here prevents instances even through reflection, which keeps the class
		// static-only.
		throw new UnsupportedOperationException("Do not instantiate");
	}
	
	/**
	 * Performs JFS select query with the specified query and
	 * If-Modified-Since header value
	 * 
	 * @param context RequestContext
	 * @param detailedQuery Query to perform
	 * @param ifModifiedSinceHeader HTTP If-Modified-Since header value for
	 *            query
	 * @return {@link QResults}
	 * @throws ServerRuntimeException if the query fails
	 */
	static QResults executeSelectQuery(final RequestContext context,
			final Query detailedQuery, final String ifModifiedSinceHeader)
			throws ServerRuntimeException {
		// The header value is sent as the only query option, so any conditional handling is left
		// to the query service.
		return context.getQueryService().query(detailedQuery,
				new QOption[] { QOption.IF_MODIFIED_SINCE.set(ifModifiedSinceHeader) });
	}
	
	/**
	 * Returns jena model for further use elsewhere.
	 * 
	 * @return Model jena model with vvc namespace added
	 */
	static Model getModel() {
		Model model = ModelFactory.createDefaultModel();
		// The vvc prefix lets serializations write the vvc#dimension predicate in short form.
		model.setNsPrefix("vvc", "http://galbenia.net/ns/vvc#");
		return model;
	}
	
	/**
	 * Returns {@link Model} object as a string in the media type preferred by
	 * the Accept header
	 * 
	 * @param model
	 * @param acceptHeaderValue Accept header
	 * @return serialized result string
	 * @throws ServerRuntimeException If unable to get string representation of
	 *             Model
	 */
	static String getQueryRdfAsString(final Model model, final String acceptHeaderValue) throws ServerRuntimeException {
		try {
			final RdfJsonEntity entity = new RdfJsonEntity(model, "",
					getMediaType(acceptHeaderValue), null);
			// The whole serialized entity is read into a String, and any IOException is rethrown
			// wrapped in a ServerRuntimeException.
			return EntityUtils.toString(entity);
		} catch (final IOException exception) {
			throw new ServerRuntimeException(exception);
		}
	}	
	
	/**
	 * Returns media type for Accept header value
	 * 
	 * @param acceptHeaderValue Accept header value for which media range is
	 *            wanted
	 * @return Media type associated with Accept header value
	 */
	private static String getMediaType(final String acceptHeaderValue) {
		// The request is never sent; it only carries the Accept header
		final HttpRequest request = new HttpPost("http://localhost:9445/");
		// A null Accept header adds no header, so the preferred range is computed from the
		// supported ranges alone.
		if (acceptHeaderValue != null) {
			request.addHeader("Accept", acceptHeaderValue);
		}
		return MediaRange.computePreferredMediaRange(RdfJsonEntity.SUPPORTED_MEDIA_RANGES, request).getType();
	}
}
