package com.ibm.rational.doors.rrbridge.publish;

import com.hp.hpl.jena.tdb.base.file.Location;
import com.ibm.rational.doors.rrbridge.dataset.view.IDatasetViewer;
import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.logging.LoggerFactory;
import com.ibm.rational.doors.rrbridge.servlet.DatasetManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.wink.client.RestClient;

/**
 * Provides commonly used functionality for dealing with dataset(s). 
 */
public abstract class AbstractPublished {
	
	private final Logger	logger;
	
	/**
	 * Creates an instance of the class.
	 */
	public AbstractPublished() {
		this(LoggerFactory.getInstance().getLogger(AbstractPublished.class));
	}
	
	/**
	 * Creates an instance of the class.
	 * @param logger The logger to use.
	 */
	AbstractPublished(Logger logger) {
		this.logger = logger;
	}
	
	/**
	 * Returns the viewer to use for fetching data. 
	 * @param request The servlet request.
	 * @param servletContext The servlet context.
	 * @param resetDataset If true, the dataset will always be resynchronized with DWA.
	 * @param modifiedSince The last modification date.
	 * @param includePrimaryText  If true, primary text will be fetched too.
	 * @param linkTypesOnly If true only link type information will be fetched.
	 * @return A viewer to the dataset.
	 * @throws IOException If the dataset could not be read.
	 */
	protected synchronized IDatasetViewer getViewer(HttpServletRequest request, ServletContext servletContext, boolean resetDataset, Date modifiedSince, boolean includePrimaryText, boolean linkTypesOnly) throws IOException {
		// Synchronized on this instance, so concurrent calls through the same resource object run
		// one at a time. The session must already hold a RestClient under "dwa_rest_client". If it
		// does not, the null result makes the next line throw NullPointerException.
		try {
			logger.traceEntry();
			RestClient	restClient = (RestClient)request.getSession().getAttribute("dwa_rest_client");
			String		username = restClient.getConfig().getProperties().getProperty("j_username");
			DatasetManager			datasetMgr = (DatasetManager)servletContext.getAttribute("dwa.rrv1.dataset.manager");
			// The dataset location is looked up by the user name from the client configuration
			// together with the reset and fetch flags. The viewer is then opened on that location.
			Location	location = datasetMgr.getLocation(username, resetDataset, includePrimaryText, linkTypesOnly);
			IDatasetViewer	viewer = datasetMgr.getDatasetViewer(location, modifiedSince, restClient, includePrimaryText, linkTypesOnly);
			return viewer;
		} finally {
			logger.traceExit();
		}
	}
	
	/**
	 * Handles metadata directives. If the request is for schema information
	 * the request will be re-directed to the schema URL. 
	 * @param metadata The 'metadata' parameter of the initiating request.
	 * @param request The servlet request.
	 * @throws WebApplicationException If the request is to be re-directed to the schema.
	 * @throws MalformedURLException If an error occurs during request re-direction.
	 */
	protected void handleMetadataDirective(String metadata, HttpServletRequest request) throws WebApplicationException, MalformedURLException {
		try {
			logger.traceEntry();
			// equalsIgnoreCase returns false for null, so a missing metadata parameter does
			// nothing. "SCHEMA" matches as well as "schema".
			if("schema".equalsIgnoreCase(metadata)) {
				URI	schemaLocation = getSchemaLocation(request);
				logger.debug("metadata directive is for the schema so redirecting to " + schemaLocation);
				// The redirect is delivered by throwing. JAX-RS turns this into a 303 See Other
				// response, so callers must let the exception propagate.
				throw new WebApplicationException(Response.seeOther(schemaLocation).
												build());
			}
		} finally {
			logger.traceExit();
		}
	}
	
	/**
	 * Returns the location of the schema. 
	 * @param request The servlet request.
	 * @return A URI pointing to the location of the schema. 
	 * @throws MalformedURLException If an error occurs.
	 */
	private URI getSchemaLocation(HttpServletRequest request) throws MalformedURLException {
		try {
			logger.traceEntry();
			URL	requestUrl = new URL(request.getRequestURL().toString());
			StringBuilder	sBuilder = new StringBuilder();
			sBuilder.append(requestUrl.getProtocol());
			sBuilder.append("://");
			sBuilder.append(requestUrl.getHost());
			if(requestUrl.getPort() != -1) {
				sBuilder.append(":");
				sBuilder.append(requestUrl.getPort());
			}
			// Only the context path is kept, so the original request path and query string are
			// dropped.
			sBuilder.append(request.getContextPath());
			sBuilder.append("/publish/schema/resources.xsd");
			URI	location = URI.create(sBuilder.toString());
			return location;
		} finally {
			logger.traceExit();
		}
	}
}
