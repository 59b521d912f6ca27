/*
 * Reads a Tracked Resource Set over HTTP. The constructor fetches the TRS document, locates the
 * resource carrying trs:changeLog, and keeps its ChangeLog and base URL. getChangeLogEntriesSince
 * walks the change log chain back through previous pages until a cutoff event, and getBase pages
 * through the base members starting from the stored base URL. Every fetch goes through performGet,
 * which validates the URL with DirectRequestCheck, asks for OSLC 2.0 RDF/XML, and reuses one
 * lazily created HttpClient and admin HttpContext, so session state carries across this instance's
 * requests.
 */
package com.ibm.rdm.fronting.server.services.suspectlinks.indexer.model.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.TRS;
import com.ibm.rdm.fronting.server.common.util.SecurityException;
import com.ibm.rdm.fronting.server.core.internal.DirectRequestCheck;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.suspectlinks.http.client.SuspectHttpFactory;
import com.ibm.rdm.fronting.server.services.suspectlinks.indexer.exceptions.internal.CutoffEventNotFoundException;
import com.ibm.rdm.fronting.server.services.suspectlinks.indexer.exceptions.internal.InvalidCutoffEventException;
import com.ibm.rdm.fronting.server.services.suspectlinks.indexer.exceptions.internal.InvalidResourceException;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;

import java.io.IOException;
import java.math.BigInteger;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class TrackedResourceSet {

	private static final Log logger = LogFactory.getLog(TrackedResourceSet.class);
	/**
	 * Created on first use by getHttpClient and reused for every request of this instance.
	 */
	private HttpClient httpClient;
	/**
	 * Holds session information between requests; created on first use by getHttpContext.
	 */
	private HttpContext httpContext;
	private Resource trackedResourceSetResource;
	private ChangeLog changeLog;
	private String trsUrl;
	private String baseUrl;
	
	/**
	 * On a non-200 response the body is consumed and changeLog, trackedResourceSetResource and
	 * baseUrl all stay null; only trsUrl is set.
	 */
	public TrackedResourceSet(String aTrsUrl)
			throws IllegalArgumentException, IOException {
		trsUrl = aTrsUrl;
		HttpResponse trsResponse = performGet(aTrsUrl);
		if (trsResponse.getStatusLine().getStatusCode() == 200) {
			Model trackedResourceSetModel = RDFEntity.getModel(trsResponse);
			// Locate the resource that has a trs:changeLog
			ResIterator ri = trackedResourceSetModel
					.listResourcesWithProperty(TRS.changeLog);
			// Only the first resource with a trs:changeLog is used. If there is none, the response
			// is not treated as a tracked resource set.
			if (ri.hasNext()) {
				trackedResourceSetResource = ri.next();
			}
			else {
				throw new IllegalArgumentException(TRS.trackedResourceSetType.getURI() + " not found");
			}
			changeLog = new ChangeLog(trackedResourceSetResource.getPropertyResourceValue(TRS.changeLog));
			// trs:base is expected to be present, and its URI is where getBase starts paging.
			baseUrl = trackedResourceSetResource.getPropertyResourceValue(TRS.base).getURI();
		}
		else {
			EntityUtils.consume(trsResponse.getEntity());
		}
	}
	
	public String getURL() {
		return trsUrl;
	}
	
	/**
	 * Entries are collected in the order each ChangeLog lists them, stopping before the entry
	 * whose id equals eventId. Example: entries e3, e2, e1 with eventId e2 return [e3], and a null
	 * eventId collects every entry of every page reachable through previous links. A non-null
	 * order must equal the found entry's order, or InvalidCutoffEventException signals that a
	 * reindex is needed.
	 */
	public List<ChangeLogEntry> getChangeLogEntriesSince(String eventId, BigInteger order) throws InvalidCutoffEventException, IOException {
		List<ChangeLogEntry> changeLogEntries = new LinkedList<ChangeLogEntry>();
		ChangeLog currentChangeLog = changeLog;
		
		// For each ChangeLog, process all ChangeLog entries.  Only fetch a previous ChangeLog
		// if we reach the end and haven't yet finished processing.
		while (currentChangeLog != null) {
			List<ChangeLogEntry> currentChangeLogEntries = currentChangeLog.getChangeLogEntries();
			for (ChangeLogEntry entry : currentChangeLogEntries) {
				 if (entry.getId().equals(eventId) ) {
					 // Check that ordering of eventID matches order of event in change
					 // log. If not, throw so that a reindex is done.
					 if (order != null && !entry.getOrder().equals(order)) {
						 throw new InvalidCutoffEventException("The cutoff event '" + eventId + "' was found, but orders do not match (Expected: " +
								 order + ", Found: " + entry.getOrder() + "). A reindex should be performed.");
					 }
					 return changeLogEntries;
				 }
				 changeLogEntries.add(entry);
			}
			// currentChangeLog is cleared before the previous page is fetched. A non-200 response
			// therefore ends the loop and returns the entries gathered so far without an error.
			String previousChangeLogUrl = currentChangeLog.getPreviousUrl();
			currentChangeLog = null;
			if (previousChangeLogUrl != null) {
				HttpResponse changeLogResponse = performGet(previousChangeLogUrl);
				// Get the model
				if (changeLogResponse.getStatusLine().getStatusCode() == 200) {
					Model changeLogModel = RDFEntity.getModel(changeLogResponse);
					currentChangeLog = new ChangeLog(changeLogModel.getResource(previousChangeLogUrl));
				}
				else {
					EntityUtils.consume(changeLogResponse.getEntity());
				}
			}
			// We've reached the end of the chain and our cutoff event hasn't been found.
			else if (eventId != null && !eventId.equals(RDF.nil.getURI())) {
				throw new CutoffEventNotFoundException("The cutoff event '" + eventId + "' was not found. A reindex should be performed.");
			}
		}
		return changeLogEntries;
	}
	
	/**
	 * Builds the Base from the page at baseUrl and every following page. The cutoff event defaults
	 * to rdf:nil when no resource on the first page has trs:cutoffEvent.
	 */
	public Base getBase() throws IOException {
		Model currentBaseModel = getResourceModel(baseUrl);
		String cutoffEvent = RDF.nil.getURI();
		ResIterator i = currentBaseModel.listResourcesWithProperty(TRS.cutoffEvent);
		if (i.hasNext()) {
			Resource baseResource = i.next();
			cutoffEvent = baseResource.getPropertyResourceValue(TRS.cutoffEvent).getURI();
		}
		Base base = new Base(cutoffEvent);
		while (currentBaseModel != null) {
			logger.debug("Fetching base members page...");
			long startPage = System.currentTimeMillis();
			// Only resource-valued rdfs:member objects are added; literal values are skipped.
			NodeIterator n = currentBaseModel.listObjectsOfProperty(RDFS.member);
			while (n.hasNext()) {
				RDFNode resource = n.next();
				if (resource.isResource()) {
					base.addMember(resource.asResource().getURI());
				}
			}
			NodeIterator nextPageIterator = currentBaseModel.listObjectsOfProperty(TRS.nextPage);
			// Paging stops when trs:nextPage is absent or is rdf:nil. A page that fails to load
			// comes back as an empty model, which has no nextPage and so also ends the loop.
			if (nextPageIterator.hasNext()) {
				RDFNode nextPageNode = nextPageIterator.next();
				String nextPage = nextPageNode.asResource().getURI();
				if (nextPage.equals(RDF.nil.getURI())) {
					currentBaseModel = null;
				} else {
					currentBaseModel = getResourceModel(nextPage);
				}
			}
			else {
				currentBaseModel = null;
			}
			logger.debug("Finished fetching page (" + (System.currentTimeMillis() - startPage) + " ms)");
		}
		return base;
	}
	
	/**
	 * Returns an empty model instead of throwing when the status is not 200, after consuming the
	 * body so the connection can be reused.
	 */
	public Model getResourceModel(String url) throws IOException {
		HttpResponse response = performGet(url);
		if (response.getStatusLine().getStatusCode() == 200) {
			return getModel(response);
		}
		else {
			logger.debug("Invalid response received for resource '" + url + "'");
			EntityUtils.consume(response.getEntity());
		}
		return ModelFactory.createDefaultModel();
	}
	
	/**
	 * Fetches an entry's changed resource. A 200 response must carry OSLC-Core-Version exactly
	 * 2.0, or InvalidResourceException names the header value or 'non-existent'; any other status
	 * becomes an RRSException built from the response.
	 */
	public Model getChangeLogEntryModel(ChangeLogEntry changeLogEntry) throws InvalidResourceException, RRSException, IOException {
		HttpResponse response = performGet(changeLogEntry.getChanged());
		if (response.getStatusLine().getStatusCode() == 200) {
			Header osclCoreVersionHeader = response.getFirstHeader("OSLC-Core-Version");
			if (osclCoreVersionHeader != null && osclCoreVersionHeader.getValue().equals("2.0")) {
				return getModel(response);
			}
			else {
				String headerValue = osclCoreVersionHeader == null ? "non-existent" : osclCoreVersionHeader.getValue();
				EntityUtils.consume(response.getEntity());
				throw new InvalidResourceException("OSLC Core Version (" + headerValue + ") for change log entry '" + changeLogEntry.getChanged() + "' is not supported.");
			}
		}
		else {
			EntityUtils.consume(response.getEntity());
			throw RRSException.newException(response);
		}
	}
	
	private HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = SuspectHttpFactory.createHttpClient();
		}
		return httpClient;
	}

	private HttpContext getHttpContext() throws IOException {
		// Get or create the HttpContext which will be used to pass session
		// information between requests
		if (httpContext == null) {
			httpContext = SuspectHttpFactory.createAdminHttpContext();
		}
		return httpContext;
	}

	private HttpResponse performGet(String url) throws IOException, SecurityException {
		// A null URL skips the DirectRequestCheck. Any URL the check rejects makes the helper
		// below throw SecurityException before a request is sent.
		if(url != null && !DirectRequestCheck.isFriendsRequestSafe(url)){		
			handlePossibleDirectRequestAttack(url);
		}		
		HttpGet get = new HttpGet(url);
		// Every request asks for OSLC 2.0 RDF/XML; getChangeLogEntryModel then checks the version
		// header on the response.
		get.addHeader("OSLC-Core-Version", "2.0");
		get.addHeader("Accept", "application/rdf+xml");

		return getHttpClient().execute(get, getHttpContext());
	}

	/**
	 * Consumes the body when parsing fails so the connection is released, then rethrows the same
	 * IOException.
	 */
	private Model getModel(HttpResponse response) throws IOException {
		Model aModel = null;
		try {
			aModel = RDFEntity.getModel(response);
		} catch (IOException e) {
			EntityUtils.consume(response.getEntity());
			throw e;
		}
		return aModel;
	}
	
	/**
	 * Always throws, with a localized message from ServerMessages.
	 */
	private void  handlePossibleDirectRequestAttack(String url) throws SecurityException {		
		throw new SecurityException(RRSNLS.getNLS(ServerMessages.class).DirectRequest_Vulnerability);

	}	
}
