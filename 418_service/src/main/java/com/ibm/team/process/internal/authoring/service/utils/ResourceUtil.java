/*
 * Static helpers for process-authoring services. They read classpath text files, find language or
 * default text-content elements in a DOM, parse RDF into an in-memory Jena model, and drive
 * storage resources over HTTP through the client passed in. The read-modify-write methods fetch a
 * process description's XML and parse it into a representation. They change its practice list or
 * owner, serialize it, and write it back with the ETag read at the start. The bulk methods pack
 * many GET, HEAD or PUT requests into one multipart post to the client's bulk service, then match
 * each part's response to its request by content ID. updateResources places its PUTs between a
 * change-set creation and a COMMIT. The filter methods prune structure-view trees and practice
 * element lists down to a given set of model URIs.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFReader;
import com.ibm.team.jfs.app.http.entity.multipart.HttpRequestPart;
import com.ibm.team.jfs.app.http.entity.multipart.HttpRequestPartBody;
import com.ibm.team.jfs.app.http.entity.multipart.IResponsePartDescriptor;
import com.ibm.team.jfs.app.http.entity.multipart.MultiRequestEntity;
import com.ibm.team.jfs.app.http.entity.multipart.MultiResponseEntityParser;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.service.representations.storage.GroupModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeElementModelReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeModelReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ProcessDescriptionModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.StructureViewModelRepresentation;
import com.ibm.team.process.internal.authoring.service.resources.BaseResource;
import com.ibm.team.process.internal.common.InternalProcessCommon;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless holder of static methods; every piece of state comes in through parameters, chiefly
 * the client, which does all HTTP work and response release.
 */
public class ResourceUtil {
	
	/**
	 * Loads a classpath resource resolved against this class, decoding it with the platform
	 * default charset, and returns the whole text.
	 */
	public static String readFile(String resourcePath) throws IOException {
		InputStream in = ResourceUtil.class.getResourceAsStream(resourcePath);
		
		try {
			// The reader has no charset argument, so the result depends on the JVM default; use
			// the two-argument overload when the encoding is fixed.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuffer result = new StringBuffer();
			char[] buffer = new char[1024];
			
			int size;
			// read returns -1 at end of stream, which ends the loop; each chunk is appended only
			// up to the count actually read, so a last partial chunk of, say, 300 chars adds just
			// those 300.
			while ((size = reader.read(buffer, 0, 1024)) > 0) {
				result.append(buffer, 0, size);
			}
			
			return result.toString();
		} finally {
			// Closing the underlying stream is enough to release the resource; the wrapping
			// readers hold no other handle.
			if (in != null) {
				in.close();
			}
		}
	}
	
	/**
	 * Same chunked read as the one-argument version, but decodes with the named charset; an
	 * unknown name makes the InputStreamReader constructor throw UnsupportedEncodingException, an
	 * IOException.
	 */
	public static String readFile(String resourcePath, String charsetName) throws IOException {
		InputStream in = ResourceUtil.class.getResourceAsStream(resourcePath);
		
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, charsetName));
			StringBuffer result = new StringBuffer();
			char[] buffer = new char[1024];
			
			int size;
			while ((size = reader.read(buffer, 0, 1024)) > 0) {
				result.append(buffer, 0, size);
			}
			
			return result.toString();
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Adds practiceURL to the process description's practice references unless it is already
	 * there, and returns the new ETag and Last-Modified. When nothing is written, it returns only
	 * the current ETag.
	 */
	public static Map<String, String> savePracticeReference(String processDescriptionURL, String practiceURL, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		HttpResponse httpResponse = jfsClient.getResponse(processDescriptionURL);
		// This stored ETag serves twice: it is checked against the caller's ETag, and it is passed
		// to updateResource when the new XML is written back.
		String eTag = httpResponse.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
		
		// The caller's ETag header may hold several space-separated tokens; only the first is
		// used, mapped to its storage form by getStorageETag before comparison.
		String eTagStr = jfsClient.getRequest().getHeader("ETag"); //$NON-NLS-1$
		String[] eTags = eTagStr.split(" ");
		// The length check covers a header made only of spaces, for which split returns an empty
		// array.
		String providedETag = eTags.length > 0 ? eTags[0] : null;
		if (providedETag != null) {
			providedETag = jfsClient.getStorageETag(providedETag);
		}
		// A mismatch means the description changed since the caller read it, so the response is
		// released and the call fails with status 412.
		if (!eTag.equals(providedETag)) {
			jfsClient.finalizeResponse(httpResponse);
			throw new ServiceException(com.ibm.team.process.internal.authoring.service.resources.Messages.getClientString("BaseResource.5"), 412);//$NON-NLS-1$
		}
		BaseResource.checkResponse(httpResponse, jfsClient);
		
		String xml = jfsClient.getResponseString(httpResponse);
		
		ProcessDescriptionModelRepresentation processDescriptionModelRepresentation = new ProcessDescriptionModelRepresentation();
		try {
			processDescriptionModelRepresentation.fromXml(xml);
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
		
		PracticeModelReferenceRepresentation[] practiceRefs;
		int len;
		// Adding is idempotent: if any existing reference already names practiceURL, nothing is
		// written and the current ETag is returned.
		if (processDescriptionModelRepresentation.practices != null) {
			for (PracticeModelReferenceRepresentation practiceModelReferenceRepresentation : processDescriptionModelRepresentation.practices) {
				if (practiceURL.equals(practiceModelReferenceRepresentation.resource)) {
					return Collections.singletonMap("ETag", eTag); //$NON-NLS-1$
				}
			}
			len = processDescriptionModelRepresentation.practices.length;
			// copyOf grows the array by one slot, left null until filled below; with 3 existing
			// references the new array has length 4 and the new reference goes to index 3.
			practiceRefs = Arrays.copyOf(processDescriptionModelRepresentation.practices, len + 1);
		} else {
			len = 0;
			practiceRefs = new PracticeModelReferenceRepresentation[1];
		}
		PracticeModelReferenceRepresentation practiceReference = new PracticeModelReferenceRepresentation();
		practiceReference.resource = practiceURL;
		practiceRefs[len] = practiceReference;
		processDescriptionModelRepresentation.practices = practiceRefs;
		
		try {
			xml = processDescriptionModelRepresentation.toXmlString();
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
		
		// Serialized XML is written back with the ETag read at the start, tying the write to the
		// version that was checked.
		httpResponse = jfsClient.updateResource(processDescriptionURL, null, xml, null, eTag);
		// The ETag returned here is the raw one from storage, while deletePracticeReference
		// returns a value converted with PracticeElement.toETag.
		eTag = httpResponse.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
		String lastModified = httpResponse.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
		BaseResource.checkResponse(httpResponse, jfsClient);
		jfsClient.finalizeResponse(httpResponse);

		Map<String,String> headers = new HashMap<String,String>();
		headers.put("ETag", eTag); //$NON-NLS-1$
		headers.put("Last-Modified", lastModified); //$NON-NLS-1$
		return headers;
	}

	/**
	 * Removes every reference equal to practiceURL, duplicates included, using the same ETag
	 * precondition as savePracticeReference; returns the new composite ETag and Last-Modified, or
	 * the current ETag when nothing changed.
	 */
	public static Map<String, String> deletePracticeReference(String processDescriptionURL, String practiceURL, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		HttpResponse httpResponse = jfsClient.getResponse(processDescriptionURL);
		String eTag = httpResponse.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
		
		String eTagStr = jfsClient.getRequest().getHeader("ETag"); //$NON-NLS-1$
		String[] eTags = eTagStr.split(" ");
		String providedETag = eTags.length > 0 ? eTags[0] : null;
		if (providedETag != null) {
			providedETag = jfsClient.getStorageETag(providedETag);
		}
		if (!eTag.equals(providedETag)) {
			jfsClient.finalizeResponse(httpResponse);
			throw new ServiceException(com.ibm.team.process.internal.authoring.service.resources.Messages.getClientString("BaseResource.5"), 412);//$NON-NLS-1$
		}
		BaseResource.checkResponse(httpResponse, jfsClient);
		
		String xml = jfsClient.getResponseString(httpResponse);
		
		ProcessDescriptionModelRepresentation processDescriptionModelRepresentation = new ProcessDescriptionModelRepresentation();
		try {
			processDescriptionModelRepresentation.fromXml(xml);
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
		
		List<PracticeModelReferenceRepresentation> practiceRefs = null;
		if (processDescriptionModelRepresentation.practices != null) {
			// The array is copied into a mutable list so that the iterator can remove matches
			// while walking it.
			practiceRefs = new ArrayList<PracticeModelReferenceRepresentation>(Arrays.asList(processDescriptionModelRepresentation.practices));
			for (Iterator<PracticeModelReferenceRepresentation> iterator = practiceRefs.iterator(); iterator.hasNext(); ) {
				PracticeModelReferenceRepresentation ref = iterator.next();
				if (practiceURL.equals(ref.resource)) {
					iterator.remove();
				}
			}
		}
		
		// A size change is the only sign that a match was removed; with 4 references and one match
		// the list has 3, so the description is rewritten, otherwise no write happens.
		if (practiceRefs != null && practiceRefs.size() != processDescriptionModelRepresentation.practices.length) {
			processDescriptionModelRepresentation.practices = practiceRefs.toArray(new PracticeModelReferenceRepresentation[practiceRefs.size()]);
		} else {
			return Collections.singletonMap("ETag", eTag); //$NON-NLS-1$
		}
		
		try {
			xml = processDescriptionModelRepresentation.toXmlString();
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
		
		httpResponse = jfsClient.updateResource(processDescriptionURL, null, xml, null, eTag);
		
		try {
			eTag = httpResponse.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
			// The new storage ETag is converted through PracticeElement.toETag as a one-element
			// list before it is returned.
			String compositeETag = PracticeElement.toETag(Collections.singletonList(eTag), jfsClient);
			String lastModified = httpResponse.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
			BaseResource.checkResponse(httpResponse, jfsClient);
	
			Map<String,String> headers = new HashMap<String,String>();
			headers.put("ETag", compositeETag); //$NON-NLS-1$
			headers.put("Last-Modified", lastModified); //$NON-NLS-1$
			return headers;
		} finally {
			// Releasing in finally frees the update response even when checkResponse throws.
			jfsClient.finalizeResponse(httpResponse);
		}
	}
	
	/**
	 * Scans only the direct children of the root element for text-content elements in the fixed
	 * namespace and returns the first whose xml:lang attribute equals language exactly, or null if
	 * none does.
	 */
	public static Element getTextContentElement(Document model, String language) {
		NodeList nodes = model.getDocumentElement().getChildNodes();
		int len = nodes.getLength();
		for (int i = 0; i < len; i++) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
				if (node.getLocalName().equals("text-content") && node.getNamespaceURI().equals("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")) { //$NON-NLS-1$ //$NON-NLS-2$
					Element element = (Element) node;
					// getAttribute looks up the qualified name xml:lang as written, so the match
					// is on the literal attribute text, compared case-sensitively.
					String lang = element.getAttribute("xml:lang"); //$NON-NLS-1$
					if (lang.equals(language)) {
						return element;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first text-content child of the root whose default attribute parses as true, or
	 * null; any other value, or a missing attribute, counts as false.
	 */
	public static Element getDefaultTextContentElement(Document model) {
		NodeList nodes = model.getDocumentElement().getChildNodes();
		int len = nodes.getLength();
		for (int i = 0; i < len; i++) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
				if (node.getLocalName().equals("text-content") && node.getNamespaceURI().equals("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")) { //$NON-NLS-1$ //$NON-NLS-2$
					Element element = (Element) node;
					String value = element.getAttribute("default"); //$NON-NLS-1$
					// Boolean.parseBoolean accepts "true" in any letter case, so "TRUE" also marks
					// the default element.
					if (value != null && Boolean.parseBoolean(value)) {
						return element;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Parses the stream into a fresh in-memory Jena model with the model's default reader and a
	 * null base URI. The caller keeps ownership of the stream, which is not closed here.
	 */
	public static Model readRDF(InputStream input, String encoding) throws UnsupportedEncodingException {
		Model model = ModelFactory.createMemModelMaker().createFreshModel();
		RDFReader reader = model.getReader();
		// With an encoding, the bytes are decoded through a reader; without one, the RDF reader
		// receives raw bytes and works out the encoding itself.
		if (encoding != null) {
			reader.read(model, new InputStreamReader(input, encoding), null);
		} else {
			reader.read(model, input, null);
		}
		return model;
	}
	
	/**
	 * Updates the resources (using a single transactional call), with the new XML content.
	 * 
	 * @return the last modified value of the updated resources
	 * @throws TeamRepositoryException
	 * @throws ProcessAuthoringException 
	 */
	public static String updateResources(List<AuthoringStorageResource> resources, ProcessAuthoringJfsClient jfsClient) throws TeamRepositoryException, ProcessAuthoringException {
		// A null list returns null without any request; an empty list still posts a change set and
		// its commit.
		if (resources == null) {
			return null;
		}
		try {
			/* Create the multi-entity request to do the change set post and then individual
			 * resources PUT, and finally the commit post.
			 */
			MultiRequestEntity entity = new MultiRequestEntity(Charset.forName("UTF-8"), "batch"); //$NON-NLS-1$ //$NON-NLS-2$
			
			/* Create the change set post request */
			HttpPost createChangeSetPost = new HttpPost(jfsClient.getChangesService());
			// The change-set creation is the first part, so it runs before the PUTs and the commit
			// that refer to it.
			HttpRequestPartBody partBody = new HttpRequestPartBody(createChangeSetPost);
			HttpRequestPart requestPart = new HttpRequestPart(partBody);
			entity.addPart(requestPart);
			
			/* need to map content IDs to storage URLs at the end, for errors */
			String changeContentId = requestPart.getContentID();
			
			// The change set's address is written as a path inside the bulk request: for a bulk
			// service path /storage/bulk and content ID abc it becomes /storage/bulk/abc/Location,
			// naming the Location of the part created earlier in the same batch.
			String changeLocation;
			try {
				// use the path as the relative url of the change set entity within the bulk request
				changeLocation = new URI(jfsClient.getBulkService()+"/"+changeContentId+"/"+"Location").getPath(); //$NON-NLS-1$
			} catch (URISyntaxException e) {
				// A malformed bulk service address surfaces as a repository exception before
				// anything is sent.
				throw new TeamRepositoryException(e);
			}

			// Part responses only carry content IDs, so this map lets a failed PUT be reported by
			// its resource URL.
			Map<String, String> contentIdToProcessDescriptionStorageUrlMap = new HashMap<String,String>();
			/* Create a request part for each PUT request for the resources to be updated */
			for (AuthoringStorageResource storageResource : resources) {
				String processDescriptionStorageUrl = storageResource.getURI();
				/* the change query parameter associates this PUT request with the change set */
				HttpPut put = new HttpPut(processDescriptionStorageUrl+"?change="+changeLocation); //$NON-NLS-1$
				// Each PUT carries its own resource's ETag, so a resource changed since it was
				// read fails that part.
				put.setHeader("If-Match", storageResource.getETag()); //$NON-NLS-1$
				put.setHeader("Content-Type", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
				// Content is sent as UTF-8, matching the charset given to the multipart entity.
				StringEntity putEntity = new StringEntity(storageResource.getXML(), "UTF-8"); //$NON-NLS-1$
				put.setEntity(putEntity);
				HttpRequestPartBody body = new HttpRequestPartBody(put);
				HttpRequestPart part = new HttpRequestPart(body);
				entity.addPart(part);
				contentIdToProcessDescriptionStorageUrlMap.put(part.getContentID(), processDescriptionStorageUrl);
			}

			/* now add the commit request on the change set */
			HttpPost post = new HttpPost(changeLocation);
			// The COMMIT part is added last, so the server processes it after every PUT in the
			// change set.
			post.setHeader("Content-Type", "text/plain");
			StringEntity putEntity = new StringEntity("COMMIT");
			post.setEntity(putEntity);
			HttpRequestPartBody body = new HttpRequestPartBody(post);
			HttpRequestPart part = new HttpRequestPart(body);
			entity.addPart(part);
			// Its content ID identifies the commit response, which decides whether the change set
			// was committed.
			String commitContentId = part.getContentID();

			/* Do the bulk update request and retrieve the results */
			HttpResponse jfsResponse = jfsClient.post(jfsClient.getBulkService(), entity, Collections.singletonMap("Content-Type", "multipart/http;version=1.1;msgtype=request;boundary=batch"));
			
			// This checks only the outer bulk response; each part's own status is examined in the
			// loop below.
			jfsClient.doCheckResponse(jfsResponse);
	
			// successful turns false if any part answers anything but 200 or 201; committed turns
			// true only if the commit part answers 200.
			boolean successful = true;
			boolean committed = false;
			StringBuilder errTxt = new StringBuilder();
			// Each successful part overwrites lastModified, so it ends up holding the value from
			// the last successful part in response order.
			String lastModified = null;
			String changeUrl = null;
			try {
				HttpHelper.setContentTypeForEntity(jfsResponse);
				MultiResponseEntityParser mre = new MultiResponseEntityParser(jfsResponse);
				while (mre.hasNext()) {
					IResponsePartDescriptor rp = mre.next();
					HttpResponse res = rp.getResponse();
					// The change-set part's Location header gives the absolute URL needed later
					// for deleting or rolling back the change set.
					if (changeContentId.equals(rp.getContentID())) {
						// keep the change set URL for the later delete or rollback
						Header header = res.getFirstHeader("Location"); //$NON-NLS-1$
						if (header != null) {
							changeUrl = header.getValue();
						}
					}
					int status = res.getStatusLine().getStatusCode();
					if (status == 200 || status == 201) {
						lastModified = res.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
					} else {
						successful = false;
						// The failing part's body and status go into the message; storage URLs are
						// converted to front-side URIs first.
						String str = jfsClient.doGetResponseString(res);
						// The message template depends on which kind of part failed: a resource
						// PUT, the change-set creation, or the commit.
						String storageUrl = contentIdToProcessDescriptionStorageUrlMap.get(rp.getContentID());
						if (storageUrl != null) {
							String url = jfsClient.getURIConverter().toFrontSideURI(storageUrl);
							errTxt.append(NLS.bind(Messages.getClientString("ResourceUtil.0"), new Object[] {url, res.getStatusLine(), str})); //$NON-NLS-1$
						} else if (changeContentId.equals(rp.getContentID())) {
							errTxt.append(NLS.bind(Messages.getClientString("ResourceUtil.1"), res.getStatusLine(), str)); //$NON-NLS-1$
						} else if (commitContentId.equals(rp.getContentID())) {
							errTxt.append(NLS.bind(Messages.getClientString("ResourceUtil.2"), res.getStatusLine(), str)); //$NON-NLS-1$
						}
					}
					// committed is set whatever happened to the other parts, and it selects
					// between deletion and rollback below.
					if (commitContentId.equals(rp.getContentID())) {
						committed = res.getStatusLine().getStatusCode() == 200;
					}
					// Each part response is released inside the loop; the outer response is
					// released in the finally block.
					jfsClient.finalizeResponse(res);
				}
			} finally {
				jfsClient.finalizeResponse(jfsResponse);
			}
			// A committed change set is no longer needed, so it is deleted through the URL taken
			// from its Location header.
			if (committed) {
				/* delete the change set if committed */
				HttpResponse deleted = jfsClient.deleteResource(changeUrl);
				jfsClient.finalizeResponse(deleted);
			}
			
			if (successful) {
				// After success the method waits for the index to reach lastModified, using the
				// first resource's URL, so later queries see the new content.
				if (resources.size() > 0) {
					String url = resources.get(0).getURI();
					try {
						QueryHelper.doWaitForIndexUpdate(url, jfsClient, lastModified);
					} catch (ProcessAuthoringException e) {
						throw new TeamRepositoryException(e);
					}
				}
				return lastModified;
			} else if (changeUrl != null && !committed) {
				// rollback the change set
				Map<String, String> headers = new HashMap<String,String>();
				// Rollback happens only when the change set was created and not committed, by
				// posting the text ROLLBACK to its URL.
				headers.put("Content-Type", "text/plain");
				jfsResponse = jfsClient.post(changeUrl, new StringEntity("ROLLBACK"), headers); //$NON-NLS-1$
				// A failed rollback adds its own message to the error text instead of throwing a
				// separate error.
				if (jfsResponse.getStatusLine().getStatusCode() != 200) {
					String msg = jfsClient.doGetResponseString(jfsResponse);
					errTxt.append(NLS.bind(Messages.getClientString("ResourceUtil.3"), jfsResponse.getStatusLine(), msg)); //$NON-NLS-1$
				} else {
					jfsClient.finalizeResponse(jfsResponse);
				}
			}
			// Reached on every failure path, with all collected messages joined into one
			// exception.
			throw new TeamRepositoryException(errTxt.toString());
		} catch (UnsupportedEncodingException e) {
			// Encoding, I/O and HTTP failures are all rethrown as TeamRepositoryException, the
			// checked type callers already handle.
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} catch (HttpException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * Fetches the XML content of a bunch of resource URLs.
	 * 
	 * @return a map which for each resource URL has its contents, as a String or as a byte array if not text
	 * @throws TeamRepositoryException
	 * @throws ProcessAuthoringException 
	 */
	public static Map<String, ResponseData> fetchResources(Collection<String> resourceURLs, String accept, boolean isText, ProcessAuthoringJfsClient jfsClient) throws TeamRepositoryException, ProcessAuthoringException {
		// Fetches all URLs with one bulk GET and maps each URL to its ETag and content, plus the
		// last modified user when that header is present. A single failing part aborts the whole
		// call.
		try {
			if (accept == null) {
				// A null accept value means any media type.
				accept = "*/*"; //$NON-NLS-1$
			}
			// use the bulk request to get several resources at once
			MultiRequestEntity entity = new MultiRequestEntity(Charset.forName("UTF-8"), "batch"); //$NON-NLS-1$ //$NON-NLS-2$

			Map<String, String> contentIdToResourceUrlMap = new HashMap<String,String>();
			/* Create a request part for each GET request for the resources to be fetched */
			for (String url : resourceURLs) {
				HttpGet get = new HttpGet(url);
				get.setHeader("Accept", accept);
				HttpRequestPartBody body = new HttpRequestPartBody(get);
				HttpRequestPart part = new HttpRequestPart(body);
				// Responses are matched to URLs through content IDs; if a URL appears twice, the
				// later response replaces the earlier one in the result.
				contentIdToResourceUrlMap.put(part.getContentID(), url);
				entity.addPart(part);
			}

			/* Do the bulk fetch request and retrieve the results */
			HttpResponse response = jfsClient.post(jfsClient.getBulkService(), entity, Collections.singletonMap("Content-Type", "multipart/http;version=1.1;msgtype=request;boundary=batch"));
			jfsClient.doCheckResponse(response);
	
			HttpHelper.setContentTypeForEntity(response);
			try {
				Map<String, ResponseData> resourceUrlToContentMap = new HashMap<String,ResponseData>();
				MultiResponseEntityParser mre = null;
				try {
					// Failure to parse the multipart response is logged here and rethrown, then
					// wrapped by the outer catch.
					mre = new MultiResponseEntityParser(response);
				} catch (IOException e) {
					InternalProcessCommon.log(e);
					throw e;
				}
				while (mre.hasNext()) {
					IResponsePartDescriptor rp = mre.next();
					HttpResponse res = rp.getResponse();
					// Each part is checked on its own, so one failed GET throws and the remaining
					// parts are not read.
					jfsClient.doCheckResponse(res);
					ResponseData responseData;
					
					// The ETag is read before the body, so it is available even after the response
					// has been released in the binary branch.
					String eTag = res.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
					if (isText) {
						String xml = jfsClient.doGetResponseString(res);
						responseData = new ResponseData(eTag, xml);
					} else {
						byte[] bytes;
						try {
							// For binary content the raw bytes are taken, and the part is released
							// in finally even if reading fails.
							bytes = EntityUtils.toByteArray(res.getEntity());
						} finally {
							jfsClient.finalizeResponse(res);
						}
						responseData = new ResponseData(eTag, bytes);
					}
					Header header = res.getFirstHeader("X-Last-Modified-User"); //$NON-NLS-1$
					if (header != null) {
						responseData.setLastModifiedUser(header.getValue());
					}
					String url = contentIdToResourceUrlMap.get(rp.getContentID());
					resourceUrlToContentMap.put(url, responseData);
				}
				return resourceUrlToContentMap;
			} finally {
				jfsClient.finalizeResponse(response);
			}
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} catch (HttpException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/** Checks if any of the given resources exists */
	public static boolean checkResourcesExist(Collection<String> resourceURLs, String accept,
			AbstractProcessAuthoringJfsClient abstractJfsClient) throws TeamRepositoryException, ProcessAuthoringException {
		// The cast requires the caller to pass a ProcessAuthoringJfsClient; any other subclass
		// raises ClassCastException.
		ProcessAuthoringJfsClient jfsClient = (ProcessAuthoringJfsClient)abstractJfsClient;
		try {
			if (accept == null) {
				accept = "*/*"; //$NON-NLS-1$
			}
			// use the bulk request to check several resources at once
			MultiRequestEntity entity = new MultiRequestEntity(Charset.forName("UTF-8"), "batch"); //$NON-NLS-1$ //$NON-NLS-2$

			/* Create a request part for each HEAD request for the resources to be checked */
			for (String url : resourceURLs) {
				// HEAD asks only for status, so no bodies travel in the bulk response.
				HttpHead head = new HttpHead(url);
				head.setHeader("Accept", accept);
				HttpRequestPartBody body = new HttpRequestPartBody(head);
				HttpRequestPart part = new HttpRequestPart(body);
				entity.addPart(part);
			}

			/* Do the bulk fetch request and retrieve the results */
			HttpResponse response = jfsClient.post(jfsClient.getBulkService(), entity, Collections.singletonMap("Content-Type", "multipart/http;version=1.1;msgtype=request;boundary=batch"));
			jfsClient.doCheckResponse(response);
	
			HttpHelper.setContentTypeForEntity(response);
			try {
				MultiResponseEntityParser mre = null;
				try {
					mre = new MultiResponseEntityParser(response);
				} catch (IOException e) {
					InternalProcessCommon.log(e);
					throw e;
				}
				while (mre.hasNext()) {
					IResponsePartDescriptor rp = mre.next();
					HttpResponse res = rp.getResponse();
					int status = res.getStatusLine().getStatusCode();
					// The first part answering 200 returns true at once and the remaining parts go
					// unread; any other status, such as 404, counts as absent. An empty collection
					// yields false.
					if (status == 200) {
						return true;
					}
				}
				return false;
			} finally {
				jfsClient.finalizeResponse(response);
			}
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} catch (HttpException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	/** 
	 * Removes the owner of a Practice/Process Outline resource.
	 * @param url The URL of the resource being modified.
	 * @param jfsClient The JFS client to use for the updating of the resource.
	 * @return The last modified time of the resource.
	 */
	public static String removeOwner(String url, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// Reads a description, clears its owner if one is set, and writes it back with the ETag
		// just read; returns the Last-Modified of the new version, or of the unchanged one when
		// there was no owner.
		HttpResponse httpResponse = jfsClient.getResponse(url);
		jfsClient.checkHttpResponse(httpResponse);
		String modelXml = jfsClient.getResponseString(httpResponse);
		String eTag = httpResponse.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
		String lastModified = httpResponse.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
		ProcessDescriptionModelRepresentation representation = new ProcessDescriptionModelRepresentation();
		try {
			representation.fromXml(modelXml);
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
		// A null owner or an empty owner resource means there is nothing to clear, so no write
		// happens.
		if (representation.owner == null || StringUtils.isEmpty(representation.owner.resource)) {
			// nothing to do
		} else {
			representation.owner = null;
			try {
				modelXml = representation.toXmlString();
			} catch (TeamRepositoryException e) {
				throw new ProcessAuthoringException(e);
			}
			httpResponse = jfsClient.updateResource(url, null, modelXml, null, eTag);
			jfsClient.checkHttpResponse(httpResponse);
			// The returned time comes from the update response, replacing the value read before
			// the write.
			lastModified = httpResponse.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
			jfsClient.finalizeResponse(httpResponse);
		}
		return lastModified;
	}
	
	/**
	 * Parses a practice model and keeps only archived-free groups and element references whose
	 * resolved URI is in modelURIs, both in structure views and in the top-level practice element
	 * list, then returns the re-serialized XML.
	 */
	public static String filterArchivedGroupsAndPracticeElementsFromPractice(List<String> modelURIs, String modelXml, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		PracticeModelRepresentation practiceModelRepresentation = new PracticeModelRepresentation();
		try {
			// The ${storage-service-url} placeholder in stored references is resolved to this
			// value before lookup: with a value J, the reference ${storage-service-url}/x must
			// appear in modelURIs as J/x.
			String storageServiceJPI = jfsClient.getURIConverter().getMappingService().urlToJpi(jfsClient.getRootServicesUtil().getStorageService());
			practiceModelRepresentation.fromXml(modelXml);
			if (practiceModelRepresentation.presentations != null 
					&& practiceModelRepresentation.presentations.presentations != null) {
				for (Object presentationObject: practiceModelRepresentation.presentations.presentations) {
					if (presentationObject instanceof StructureViewModelRepresentation) {
						StructureViewModelRepresentation structureViewModelRepresentation = (StructureViewModelRepresentation)presentationObject;
						if (structureViewModelRepresentation.nodes != null) {
							List<Object> newNodeList = new ArrayList<Object>();
							for (int i=0; i<structureViewModelRepresentation.nodes.length; i++) {
								Object object = structureViewModelRepresentation.nodes[i];
								// Only groups and element references are copied into the new list,
								// so nodes of any other type are dropped.
								if (object instanceof GroupModelRepresentation) {
									GroupModelRepresentation groupModelRepresentation = (GroupModelRepresentation) object;
									// A group is kept only when archived is null or exactly
									// "false"; any other text, including "FALSE", counts as
									// archived and removes the whole subtree.
									if (groupModelRepresentation.archived == null || 
											groupModelRepresentation.archived.equals(Boolean.FALSE.toString())) {
										GroupModelRepresentation newGroupModelRepresentation = filterArchivedGroupAndPracticeElementRecursively(groupModelRepresentation, modelURIs, storageServiceJPI);
										if (newGroupModelRepresentation != null) {
											newNodeList.add(newGroupModelRepresentation);
										}
									}
								} else if (object instanceof PracticeElementModelReferenceRepresentation) {
									PracticeElementModelReferenceRepresentation practiceElementModelReferenceRepresentation = (PracticeElementModelReferenceRepresentation)object;
									if (modelURIs.contains(practiceElementModelReferenceRepresentation.resource.replace("${storage-service-url}", storageServiceJPI))) { //$NON-NLS-1$
										newNodeList.add(practiceElementModelReferenceRepresentation);
									}
								}
							}
							// An emptied node list is stored as null rather than an empty array.
							if (newNodeList.size() > 0) {
								structureViewModelRepresentation.nodes = newNodeList.toArray(new Object[newNodeList.size()]);
							} else {
								structureViewModelRepresentation.nodes = null;
							}
						}
					}
				}
			}
			if (practiceModelRepresentation.practiceElements != null) {
				filterPracticeElementReferences(modelURIs, practiceModelRepresentation, storageServiceJPI);
			}
			modelXml = practiceModelRepresentation.toXmlString();
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
		return modelXml;
	}

	/**
	 * Applies the same pruning to a group's children, recursing into non-archived child groups. It
	 * changes the group in place and returns the same instance, so a group whose children are all
	 * removed stays with null nodes.
	 */
	private static GroupModelRepresentation filterArchivedGroupAndPracticeElementRecursively(
			GroupModelRepresentation groupModelRepresentation,
			List<String> modelURIs, String storageServiceJPI) {
		if (groupModelRepresentation.nodes != null) {
			List<Object> newNodeList = new ArrayList<Object>();
			for (int i=0; i<groupModelRepresentation.nodes.length; i++) {
				Object object = groupModelRepresentation.nodes[i];
				if (object instanceof GroupModelRepresentation) {
					GroupModelRepresentation childGroupModelRepresentation = (GroupModelRepresentation) object;
					if (childGroupModelRepresentation.archived == null || 
							childGroupModelRepresentation.archived.equals(Boolean.FALSE.toString())) {
						GroupModelRepresentation newChildGroupModelRepresentation = filterArchivedGroupAndPracticeElementRecursively(childGroupModelRepresentation, modelURIs, storageServiceJPI);
						if (newChildGroupModelRepresentation != null) {
							newNodeList.add(newChildGroupModelRepresentation);
						}
					}
				} else if (object instanceof PracticeElementModelReferenceRepresentation) {
					PracticeElementModelReferenceRepresentation practiceElementModelReferenceRepresentation = (PracticeElementModelReferenceRepresentation)object;
					if (modelURIs.contains(practiceElementModelReferenceRepresentation.resource.replace("${storage-service-url}", storageServiceJPI))) { //$NON-NLS-1$
						newNodeList.add(practiceElementModelReferenceRepresentation);
					}
				}
			}
			if (newNodeList.size() > 0) {
				groupModelRepresentation.nodes = newNodeList.toArray(new Object[newNodeList.size()]);
			} else {
				groupModelRepresentation.nodes = null;
			}
		}
		return groupModelRepresentation;
	}

	/**
	 * Keeps only the top-level practice element references whose resolved URI is in modelURIs and
	 * sets the array to null when none remain; the caller ensures practiceElements is not null.
	 */
	private static void filterPracticeElementReferences(List<String> modelURIs, 
			PracticeModelRepresentation practiceModelRepresentation, String storageServiceJPI) {
		List<PracticeElementModelReferenceRepresentation> newPracticeElementList = new ArrayList<PracticeElementModelReferenceRepresentation>();
		for (int i=0; i<practiceModelRepresentation.practiceElements.length; i++) {
			PracticeElementModelReferenceRepresentation practiceElementModelReferenceRepresentation = practiceModelRepresentation.practiceElements[i];
			if (modelURIs.contains(practiceElementModelReferenceRepresentation.resource.replace("${storage-service-url}", storageServiceJPI))) { //$NON-NLS-1$
				newPracticeElementList.add(practiceElementModelReferenceRepresentation);
			}
		}
		if (newPracticeElementList.size() > 0) {
			practiceModelRepresentation.practiceElements = newPracticeElementList.toArray(new PracticeElementModelReferenceRepresentation[newPracticeElementList.size()]);
		} else {
			practiceModelRepresentation.practiceElements = null;
		}
	}
}
