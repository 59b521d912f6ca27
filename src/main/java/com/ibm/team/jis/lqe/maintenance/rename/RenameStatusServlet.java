/*
 * Answers GET requests with rename status as RDF. It reads the mapping-feed URL for the servlet's
 * context path, fetches the mapping events over a shared HTTP client, and adds one resource per
 * event to a Jena model that is written as RDF/XML-ABBREV. Every event is reported with the same
 * fixed values: COMPLETED status code, 100 percent complete and state 2. An empty feed yields a
 * 500 JSON error, and any exception yields a 400 JSON error carrying the exception message.
 */
package com.ibm.team.jis.lqe.maintenance.rename;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.AbstractServlet;
import com.ibm.team.jis.lqe.http.HttpClientFactory;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;

public class RenameStatusServlet extends AbstractServlet {

	private static final long serialVersionUID = 4538841367333807329L;
	private static Log _logger = LogFactory.getLog(RenameStatusServlet.class);

	/**
	 * Each event's resource URI is this namespace with the event id appended, and the three
	 * property names below are qualified with it too.
	 */
	public final static String NAMESPACE = "http://galbenia.net/xmlns/foundation/appServerRenameStatus/1.0#"; //$NON-NLS-1$
	public final static String NS_PREFIX = "jfs"; //$NON-NLS-1$

	// Property for indicating the state of a unit of work, defined by AppSvrRenameStatus vocabulary
	public final static String PERCENT_COMPLETE_PROPERTY = "percentComplete"; //$NON-NLS-1$
	public final static String STATE_PROPERTY = "state"; //$NON-NLS-1$
	public final static String STATUS_CODE_PROPERTY = "statusCode"; //$NON-NLS-1$
	public final static String STATUS_MSG_PROPERTY = "statusMessage"; //$NON-NLS-1$
	public final static String EMPTY_MESSAGE = ""; //$NON-NLS-1$

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ServletContext sc = getServletContext();
	    String contextPath = sc.getContextPath();
	    Model model = ModelFactory.createDefaultModel(); // create an empty Model

	    try {
			Map<String, URL> urls = RenameUtils.readMappingEventUrls(contextPath);
			// If the map has no "mappingfeed" entry, url is null and url.toURI() throws; the catch
			// below turns that into a 400 response.
			URL url = urls.get("mappingfeed"); //$NON-NLS-1$
			// A new factory is built on every request; it is given null as its argument.
			HttpClient httpClient = new HttpClientFactory(null).createSharedHttpClient();
			List<IURIMappingEvent> mappingEvents = RenameUtils.readMappingFeed(url.toURI(), httpClient);

			// With no events, only the JSON error is sent and no RDF body is written.
			if(mappingEvents.size() == 0) {
	            send500Response(Messages.getServerString("rename.noStatus"), response); //$NON-NLS-1$
			} else {
				for (IURIMappingEvent mappingEvent : mappingEvents) {
					String resourceUri = NAMESPACE + mappingEvent.getMappingEventId();
		            Resource resource = model.createResource(resourceUri);
		            Property statusProperty = model.createProperty(NAMESPACE, STATUS_CODE_PROPERTY);
		            // The values written here do not come from the event; only the resource URI
		            // depends on it.
		            IURIMappingEvent.RenameStatus status = IURIMappingEvent.RenameStatus.COMPLETED;
		            Literal statusLiteral = model.createTypedLiteral(status); // tying statusValue as Literal
		            model.add(resource, statusProperty, statusLiteral);
		            Property progressProperty = model.createProperty(NAMESPACE, PERCENT_COMPLETE_PROPERTY);
		            int progress  = 100;
		            Literal progressLiteral = model.createTypedLiteral(progress);
		            model.add(resource, progressProperty, progressLiteral);

		            Property stateProperty = model.createProperty(NAMESPACE, STATE_PROPERTY);
		            int stateAsInt = 2;
		            Literal stateLiteral = model.createTypedLiteral(stateAsInt);
		            model.add(resource, stateProperty, stateLiteral);
				}
				// Status and content type are set only after every event has been added to the
				// model, just before the body is written.
				response.setStatus(HttpServletResponse.SC_OK);
				response.setHeader("Content-Type", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
				model.write(response.getOutputStream(), "RDF/XML-ABBREV"); //$NON-NLS-1$
			}

	    }
	    catch (Exception e) {
	       _logger.debug("An exception occurred when creating LQE server rename status", e); //$NON-NLS-1$
	       send400Response(e.getMessage(), response);
	    }
	}

	/**
	 * Sends {"error": message} as text/json and flushes, which commits the response;
	 * send500Response differs only in the status code.
	 */
	@SuppressWarnings("deprecation")
	private void send400Response(String message, HttpServletResponse response) throws IOException {
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		response.setContentType("text/json"); //$NON-NLS-1$
		JSONObject errObj = new JSONObject();
		errObj.put("error", message); //$NON-NLS-1$
		response.getWriter().write(errObj.toString(false));
		response.flushBuffer();
	}

	@SuppressWarnings("deprecation")
	private void send500Response(String message, HttpServletResponse response) throws IOException {
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		response.setContentType("text/json"); //$NON-NLS-1$
		JSONObject errObj = new JSONObject();
		errObj.put("error", message); //$NON-NLS-1$
		response.getWriter().write(errObj.toString(false));
		response.flushBuffer();
	}

	@Override
	protected String[] getAllowedMethods() {
		// Returns a new array on each call, naming GET as the only method.
		return new String[] { "GET" }; //$NON-NLS-1$
	}

}
