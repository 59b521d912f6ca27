/*
 * Reads an OSLC Tracked Resource Set over HTTP. The constructor fetches the TRS document and keeps
 * its change log and base URL. getChangeLogEntriesSince walks change log pages backwards through
 * previous links, collecting entries until a cutoff event. getBase follows base pages and collects
 * member URIs. getChangeLogEntryModel fetches the resource that a change entry names. Every
 * request goes through performGet, which adds OSLC 2.0 and RDF/XML headers and uses one lazily
 * created client and admin context shared by all calls on the instance. Bodies of non-OK responses
 * are consumed so the connection is released.
 */
package com.ibm.rdm.fronting.server.services.suspectlinks.indexer.model.internal;

import com.hp.hpl.jena.rdf.model.Model;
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class TrackedResourceSet {

	private static final Log logger = LogFactory.getLog(TrackedResourceSet.class);

	private HttpClient httpClient;
	private HttpContext httpContext;
	private Resource trackedResourceSetResource;
	private ChangeLog changeLog;
	private String trsUrl;
	private String baseUrl;




	/**
	 * Only the first resource carrying a trs:changeLog property is used, and
	 * IllegalArgumentException is thrown if there is none. On a non-OK status the body is consumed
	 * and changeLog and baseUrl stay null.
	 */
	public TrackedResourceSet(String trsUrl)  throws IllegalArgumentException, IOException {
		this.trsUrl = trsUrl;
		HttpResponse response = performGet(trsUrl);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			Model model = RDFEntity.getModel(response);
			ResIterator ri = model.listResourcesWithProperty(TRS.changeLog);
			if (ri.hasNext()) {
				trackedResourceSetResource = ri.next();
				changeLog = new ChangeLog(trackedResourceSetResource.getPropertyResourceValue(TRS.changeLog));
				baseUrl = trackedResourceSetResource.getPropertyResourceValue(TRS.base).getURI();
			} else {
				throw new IllegalArgumentException(TRS.trackedResourceSetType.getURI() + " not found");
			}
		} else {
			EntityUtils.consume(response.getEntity()); // release the connection
		}
	}
	
	public String getURL() {
		return trsUrl;
	}

	/**
	 * Collects entries starting from the newest page, in the order each page lists them, and stops
	 * before the entry whose id equals eventId, which is excluded. For example, page entries [A,
	 * B, C] with eventId B return [A]. If order is non-null, the matching entry's order must equal
	 * it, otherwise InvalidCutoffEventException is thrown.
	 */
	public List<ChangeLogEntry> getChangeLogEntriesSince(String eventId, BigInteger order) throws InvalidCutoffEventException, IOException {
		List<ChangeLogEntry> entries = new LinkedList<ChangeLogEntry>();
		ChangeLog currentChangeLog = changeLog;
		while (currentChangeLog != null) {
			List<ChangeLogEntry> currentEntries = currentChangeLog.getChangeLogEntries();
			for (ChangeLogEntry entry : currentEntries) {
				if (entry.getId().equals(eventId)) {
					if (order != null && !entry.getOrder().equals(order)) {
						throw new InvalidCutoffEventException("The cutoff event '"
								+ eventId + "' was found, but orders do not match (Expected: "
								+ order + ", Found: " + entry.getOrder() + ")."
								+ " A reindex should be performed.");
					}
					return entries;
				}
				entries.add(entry);
			}

			// Move on to the previous change log page, if any.
			String previousUrl = currentChangeLog.getPreviousUrl();
			// Cleared first so that a failed fetch of the previous page, or the absence of a
			// previous link, ends the loop.
			currentChangeLog = null;
			if (previousUrl != null) {
				HttpResponse response = performGet(previousUrl);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Model changeLogModel = RDFEntity.getModel(response);
					currentChangeLog = new ChangeLog(changeLogModel.getResource(previousUrl));
				} else {
					EntityUtils.consume(response.getEntity()); // release the connection
				}
			} else {
				// A null or rdf:nil cutoff means the whole log is wanted, so reaching the oldest
				// page is expected. Any other id that was not found throws
				// CutoffEventNotFoundException.
				if(eventId != null && !eventId.equals(RDF.nil.getURI()))  {
					throw new CutoffEventNotFoundException("The cutoff event '" + eventId + "' was not found. A reindex should be performed.");					
				}

				break;
			}
		}
		
		return entries;
	}
	
	/**
	 * The cutoff event is read from the first base page only and defaults to rdf:nil when absent.
	 * Pages are then read one after another, adding every rdfs:member that is a resource (literals
	 * are skipped), until a page has no trs:nextPage or its value is rdf:nil.
	 */
	public Base getBase() throws IOException{
		String nextBaseUrl = baseUrl;
		Model currentBaseModel = getResourceModel(nextBaseUrl);
		
		String cutoffEvent = RDF.nil.getURI();
		ResIterator resourceIterator = currentBaseModel.listResourcesWithProperty(TRS.cutoffEvent);
		if(resourceIterator.hasNext()) {
			cutoffEvent = resourceIterator.next().getPropertyResourceValue(TRS.cutoffEvent).getURI();
		}
		
		Base base = new Base(cutoffEvent);
		
		//Process each page
		while(currentBaseModel != null) {
			logger.debug("Fetching base members page...");
			long startPage = System.currentTimeMillis();
			
			//Get the links from current page and add it to the base.
			NodeIterator memberResources = currentBaseModel.listObjectsOfProperty(RDFS.member);
			while(memberResources.hasNext()) {
				RDFNode memberResource = memberResources.next();
				if(memberResource.isResource()) {
					base.addMember(memberResource.asResource().getURI());
				}
			}
			
			//Find the next page
			NodeIterator nextPageIterator = currentBaseModel.listObjectsOfProperty(TRS.nextPage);
			
			if(nextPageIterator.hasNext()) {
				String nextPage = nextPageIterator.next().asResource().getURI();
				if(nextPage.equals(RDF.nil.getURI())) {
					currentBaseModel = null;
				} else {
					currentBaseModel = getResourceModel(nextPage);
				}
			} else {
				currentBaseModel = null;
			}
			
			logger.debug("Finished fetching page (" + (System.currentTimeMillis() - startPage) + " ms)");
		}
		
		return base;
	}

	public Model getResourceModel(String resourceUrl) throws IOException {
		return getModel(performGet(resourceUrl));
	}

	/**
	 * Fetches entry.getChanged() and returns its model only when the response is OK and carries an
	 * OSLC-Core-Version header equal to 2.0. A missing or different header gives
	 * InvalidResourceException, and a non-OK status gives an RRSException built from the response.
	 * The body is consumed before each throw.
	 */
	public Model getChangeLogEntryModel(ChangeLogEntry entry) throws InvalidResourceException, RRSException, IOException {		
		HttpResponse response = performGet(entry.getChanged());
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			Header header = response.getFirstHeader("OSLC-Core-Version");	
			if (header != null && header.getValue().equals("2.0")) {
				return getModel(response);

			} else {
				String headerValue = (header == null) ? "non-existent" : header.getValue();
				EntityUtils.consume(response.getEntity()); //release the connection
				throw new InvalidResourceException("OSLC Core Version (" + headerValue + ") for change log entry '"
						+ entry.getChanged() + "' is not supported.");

			}
		} else {
			EntityUtils.consume(response.getEntity()); //release the connection
			throw RRSException.newException(response);
		}
	}

	/**
	 * Created on first use and then reused for every request made by this instance.
	 */
	private HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = SuspectHttpFactory.createHttpClient();
		}
		return httpClient;
	}

	/**
	 * The admin context is created lazily and reused in the same way; creating it may throw
	 * IOException.
	 */
	private HttpContext getHttpContext() throws IOException {
		if (httpContext == null) {
			httpContext = SuspectHttpFactory.createAdminHttpContext();
		}
		return httpContext;
	}

	private HttpResponse performGet(String url) throws IOException, SecurityException {
        HttpGet get = new HttpGet(url);
        get.addHeader("OSLC-Core-Version", "2.0");
        get.addHeader("Accept", "application/rdf+xml");       
        return getHttpClient().execute(get, getHttpContext());
	}
	
	/**
	 * Parses the body into a Jena model. On an IOException the body is consumed to free the
	 * connection before the exception is rethrown.
	 */
	private Model getModel(HttpResponse response) throws IOException {
		Model model = null;
		try {
			model = RDFEntity.getModel(response);
		} catch (IOException e) {
			//Consumes the http response in order to close connection
			EntityUtils.consume(response.getEntity());
			throw e;
		}
		return model;
	}
	
	private void handlePossibleDirectRequestAttack(String incomingUrl) throws SecurityException {
		throw new SecurityException(RRSNLS.getNLS(ServerMessages.class).DirectRequest_Vulnerability);
	}

}
