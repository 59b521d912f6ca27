/*
 * Imports Turtle mapping resources into storage, updating the ones that already exist and creating
 * the rest. TTL files are fed in through addTTL. doImport then turns each mapping entry into a
 * document and its storage URLs, and sends one bulk HEAD to learn which resources exist. It
 * follows with a second bulk request holding a conditional PUT for each existing resource and a
 * POST for each new one. The latest Last-Modified from the write replies is kept for
 * getLastModified.
 */
package com.ibm.rational.datacollection.service.internal.util;

import com.ibm.rational.datacollection.common.exception.GeneralException;
import com.ibm.rational.datacollection.service.exception.ServiceException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

public class Importer {
	protected static final Log logger = LogFactory.getLog(Importer.class);
	
	protected JfsClient jfsClient;
	protected MappingUtil mappingUtil = null;
	protected URIConverter uriConverter = null;
	/**
	 * Latest Last-Modified from successful writes. It is null until a write returns 200 or 201,
	 * and it is never reset, so it carries over repeated doImport calls on one instance.
	 */
	protected String lastModified = null;
	
	public String getLastModified() {
		return lastModified;
	}

	public Importer (JfsClient jfsClient) throws TeamRepositoryException {
		this.jfsClient = jfsClient;
		this.uriConverter = this.jfsClient.getURIConverter();
		// The mapping tool gets the front-side base URL in JPI form, fixed for the life of this
		// importer.
		mappingUtil = new MappingUtil(uriConverter.getMappingService().urlToJpi(uriConverter.getFrontSideBaseURL()));
	}
	
	public void addTTL(File ttl) throws GeneralException {
		mappingUtil.addTTL(ttl);
	}
	
	public MappingUtil doImport() throws JfsHttpException, UnsupportedEncodingException, HttpException, IOException, URISyntaxException, ServiceException, TeamRepositoryException {
		List<HttpRequest> headRequests = new ArrayList<HttpRequest>();
		List<HttpRequest> importRequests = new ArrayList<HttpRequest>();
		// Keyed by storage resource URL. An entry removed in the HEAD pass becomes a PUT, and any
		// entry still left afterwards becomes a POST to its storage area.
		Map<String, ImportResource> importResources = new HashMap<String, ImportResource>();
		HttpResponse response = null;
		
		for (String mappingResource : mappingUtil.getMapping().keySet()) {
			String prefixes = mappingUtil.getPrefixCollection().getContent();
			// For prefix block P and mapping text M, the body is P, two newlines, the subject <>,
			// a newline, then M.
			String content = new StringBuilder(String.valueOf(prefixes))
				.append("\n\n<>\n")
				.append((String) mappingUtil.getMapping().get(mappingResource)).toString();
			String resourceName = MappingUtil.getResourceName(mappingResource);
			IJPIMappingService mappingService = uriConverter.getMappingService();
			// Each URL maps the JPI to a URL, converts it to storage form, and maps that to a URL
			// again; the resource URL is also the key HEAD replies are matched on.
			String storageAreaUrl = mappingService.jpiToUrl(uriConverter.toStorageURI(mappingService.jpiToUrl(MappingUtil.getResourceStorageArea(mappingResource))));
			String resourceUrl = mappingService.jpiToUrl(uriConverter.toStorageURI(mappingService.jpiToUrl(mappingResource)));
			ImportResource importResource = new ImportResource(content, resourceUrl, resourceName, storageAreaUrl);
			importResources.put(resourceUrl, importResource);
			HttpHead headRequest = new HttpHead(resourceUrl);
			headRequest.setHeader("Accept","*/*");
			headRequests.add(headRequest);
		}
		
		try {
			// 404 is passed as an accepted status for the HEAD batch, since a missing resource is
			// an expected answer that leads to a POST.
			response = jfsClient.sendBulkRequest(headRequests, new int[]{HttpStatus.SC_NOT_FOUND});
			JfsClient.ResponseProcessor rp = new JfsClient.ResponseProcessor() {
				@Override
				public void processResponse(HttpResponse response) throws JfsHttpException {
					if (response.getStatusLine().getStatusCode() == 200) {
						Header[] eTagHeaders = response.getHeaders("ETag");
						
						// Only a 200 with exactly one ETag marks a resource as existing; any other
						// answer leaves it in the map for creation.
						if (eTagHeaders.length == 1) {
							String eTag = eTagHeaders[0].getValue();
							String location = response.getHeaders("Content-Location")[0].getValue();
							// The query is cut at the first '?', so a Content-Location of
							// /sa/res?x=1 is looked up as /sa/res.
							String url = location.substring(0, location.indexOf('?'));
							ImportResource resource = importResources.remove(url);

							if (resource != null) {
								try {
									// The ETag goes into If-Match, so the replace applies only if
									// the resource is unchanged since the HEAD.
									HttpPut put = resource.createPutRequest(eTag);
									importRequests.add(put);
								} catch (UnsupportedEncodingException e) {
									logger.debug("Unexpected error creating PUT request", e);
								}
							} else {
								logger.debug(new StringBuilder("Unexpected resource returned from bulk head request: ").append(url).toString());
							}
						}
					}
				}};
				
			jfsClient.processBulkReponse(response, rp);
			
			for (ImportResource resource : importResources.values()) {
				importRequests.add(resource.createPostRequest());
			}
			
			response = jfsClient.sendBulkRequest(importRequests, null);
			rp = new JfsClient.ResponseProcessor() {
				@SuppressWarnings("deprecation")
				@Override
				public void processResponse (HttpResponse response) throws JfsHttpException {
					int status = response.getStatusLine().getStatusCode();
					
					// A 409 is tolerated because the resource exists; any other non-success status
					// goes to ErrorUtils.
					if (status == HttpStatus.SC_CREATED || status == HttpStatus.SC_OK) {
				        lastModified = JfsClient.getLatestLastModified(lastModified, response.getFirstHeader("Last-Modified").getValue());
						logger.debug("Storage resource created");
					} else if (status == HttpStatus.SC_CONFLICT) {
						logger.debug("Storage resource got created potentially in another thread");
					} else {
						ErrorUtils.handleErrorResponse(response, null);
					}
				}};
				
				jfsClient.processBulkReponse(response,rp);
		} finally {
			// Only the response held last, that of the write batch once it is sent, is finalized
			// here.
			jfsClient.finalizeResponse(response);
		}
		
		return mappingUtil;
	}
	
	/**
	 * One resource to import: its Turtle body, the URL used for an update, and the storage area
	 * URL plus name used for a create.
	 */
	private static class ImportResource {
		final String content;
		final String resourceUrl;
		final String resourceName;
		final String storageAreaUrl;
		
		public ImportResource (String content, String resourceUrl, String resourceName, String storageAreaUrl) {
			this.content = content;
			this.resourceUrl = resourceUrl;
			this.resourceName = resourceName;
			this.storageAreaUrl = storageAreaUrl;
		}
		
		public HttpPut createPutRequest (String eTag) throws UnsupportedEncodingException {
			HttpPut put = new HttpPut(resourceUrl);
			put.addHeader("If-Match",eTag);
			StringEntity resourceEntity = new StringEntity(content);
			resourceEntity.setContentType("application/x-turtle");
			put.setEntity(resourceEntity);
			return put;
		}
		
		public HttpPost createPostRequest () throws UnsupportedEncodingException {
			HttpPost post = new HttpPost(storageAreaUrl);
			// A POST targets the storage area rather than the resource URL, so the resource's name
			// travels in the Name header.
			post.addHeader("Name",resourceName);
			StringEntity resourceEntity = new StringEntity(content);
			resourceEntity.setContentType("application/x-turtle");
			post.setEntity(resourceEntity);
			return post;
		}
	}
}
