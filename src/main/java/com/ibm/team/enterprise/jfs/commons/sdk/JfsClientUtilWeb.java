/*
 * Implements the JFS client operations over HTTP by handing every storage call to a ResourceUtil,
 * which the OAuthInfo constructor supplies up front and the service constructor builds from
 * setupOAuth on first use. Single-resource creates and updates first find or create the storage
 * area, then call ResourceUtil. The public wrappers then pick the storage URI, last-modified value
 * or content location out of the returned Resource. The batch create-or-update sends two multipart
 * requests: HEAD probes to learn which slugs exist, then PUT or POST parts whose replies give
 * content locations. Client logging and perf counters from the superclass wrap the main calls, and
 * the overrides that throw mark operations this HTTP client does not offer.
 */
package com.ibm.team.enterprise.jfs.commons.sdk;

import com.ibm.team.enterprise.jfs.commons.IConstants;
import com.ibm.team.enterprise.jfs.commons.JFSRequestPart;
import com.ibm.team.enterprise.jfs.commons.OAuthInfo;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.storage.Resource;
import com.ibm.team.jfs.app.http.entity.multipart.HttpRequestPart;
import com.ibm.team.jfs.app.http.entity.multipart.HttpRequestPartBody;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IStorageArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;

/**
 * Wrapper class for using the jazz foundation web client
 */
@SuppressWarnings("deprecation")
public class JfsClientUtilWeb extends JfsClientUtil {
	public static Log logger = LogFactory.getLog(JfsClientUtilWeb.class);
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	/**
	 * Query marker that getResourceRevision looks for in a content location; everything after it
	 * is taken as the revision.
	 */
	private final String REVISION="?revision="; //$NON-NLS-1$
	/**
	 * Default content type for the private update path and for every PUT and POST part built for
	 * the batch operation.
	 */
	private static final String RDF_XML_CONTENT_TYPE = "application/rdf+xml";


	/**
	 * Set eagerly by the OAuthInfo constructor, otherwise created on the first call to
	 * getResourceUtil; every storage call reads it through that method.
	 */
	private ResourceUtil _resourceUtil;


	/**
	 * Leaves _resourceUtil unset, so the first storage call builds it from the service and the
	 * OAuth component id.
	 */
	public JfsClientUtilWeb(AbstractService service, String oauthComponentId, boolean history, int indexing, InputStream indexingRuleContents) {
		super(service, oauthComponentId, history, indexing, indexingRuleContents);
	}

	/**
	 * Passes no service, history on and indexing 1 to the superclass, and builds the ResourceUtil
	 * from the given OAuth data so setupOAuth is not needed later.
	 */
	public JfsClientUtilWeb(OAuthInfo oauth) {
		super(null, null, true, 1, null);
		this._resourceUtil = new ResourceUtil(oauth);
	}

	/**
	 * Creates a resource and returns its uri and last modified
	 */
	@Override
	public String[] createResourceUriTimestamp(String namespace, String slug, String content) throws Exception {
		// Index 0 holds the storage URI and index 1 the last-modified value; both stay null when
		// no resource was created.
		String result[] = new String[2];
		Resource resource = createResource(namespace, slug, content);
		if (resource != null) {
			result[0] = resource.getStorageURI();
			result[1] = resource.getLastModified();
		}
		return result;
	}

	/**
	 * Creates a resource
	 */
	@Override
	public String createResourceTimestamp(String namespace, String slug, String content) throws Exception {
		String result = null;
		Resource resource = createResource(namespace, slug, content);
		if (resource != null) {
			// Null is returned when createResource yields no resource.
			result = resource.getLastModified();
		}
		return result;
	}

	/**
	 * Creates a resource and returns it's storage URI
	 */
	@Override
	public String createResourceUri(String namespace, String slug, String content) throws Exception {
		String result = null;
		Resource resource = createResource(namespace, slug, content);
		if (resource != null) {
			result = resource.getStorageURI();
		}
		return result;
	}

	/**
	 * Creates a resource and returns it's content location
	 */
	@Override
	public String createResourceContentLocation(String namespace, String slug, String content) throws Exception {
		String result = null;
		Resource resource = createResource(namespace, slug, content);
		if (resource != null) {
			result = resource.getResourceContentLocation();
		}
		return result;
	} 
	
	@Override
	public String createResourceContentLocation(String namespace, String slug, String content, String contentType) throws Exception {
		// Throws for this content-type variant; callers must use the three-argument form instead.
		throw new UnsupportedOperationException("The HTTP Version is deprecated and no longer maintained");
	}

	/**
	 * create a section inside of a jfs namespace
	 * The namespace will be created of it doesn't exist
	 */
	public Resource createResource(String namespace, String slug, String content) throws Exception {
		// The storage area is looked up by namespace and created only when the lookup returns
		// null, so the later log line and create always have an area to use.
		ResourceUtil resourceUtil = getResourceUtil();
		Resource storageArea = resourceUtil.getStorageArea(namespace);
		if (storageArea == null) {
			storageArea = resourceUtil.createStorageArea(namespace);
		}
		if (clientLogging) clientLog(MessageFormat.format(" namespace storage URI = {0}", storageArea.getStorageURI())); //$NON-NLS-1$

		if (clientLogging) clientLog(MessageFormat.format("create [{0}]",slug)); //$NON-NLS-1$

		// The perf counter times only the create request, not the storage area lookup or creation.
		if (isPerfTracing) perfCounter.start("resource create"); //$NON-NLS-1$
		Resource resource = resourceUtil.createResource(storageArea, slug, content);
		if (isPerfTracing) perfCounter.stop("resource create"); //$NON-NLS-1$

		// A null resource is passed back unchanged, which the create wrappers turn into a null
		// result.
		if (resource != null) {
			if (clientLogging) clientLog(MessageFormat.format("created resource [{0}]",slug)); //$NON-NLS-1$
		}

		return resource;
	}

	/***
	 * Gets the resource content as a string
	 * @param slug - name of the section to get
	 * @return - the content of the section, null means the section didn't exist or the get failed
	 * @throws Exception - errors from jfs
	 */
	@Override
	public String getResourceContent(String namespace, String slug) throws Exception {
		String result = null;
		Resource resource = getResourceUtil().getResource(namespace,slug);
		if (resource != null) {
			// convertStreamToString reads the content as UTF-8 lines and closes the stream.
			result = convertStreamToString(resource.getContent());
		}
		return result;
	}

	/***
	 * Gets the resource content as a stream
	 * @param slug - name of the section to get
	 * @return - the content of the section, null means the section didn't exist or the get failed
	 * @throws Exception - errors from jfs
	 */
	@Override
	public InputStream getResourceStream(String namespace, String slug) throws Exception {
		InputStream result = null;
		Resource resource = getResourceUtil().getResource(namespace,slug);
		if (resource != null) {
			// The stream is not closed here, so the caller is responsible for closing it.
			result = resource.getContent();
		}
		return result;
	}

	/**
	 * Get the current revision
	 * @param namespace - the jfs namespace
	 * @param slug - the resource to get the revision for
	 * @return the revision from the content location, or an empty string if it has none
	 * @throws Exception - errors from jfs
	 */
	@Override
	public String getResourceRevision(String namespace,String slug) throws Exception {
		String content_location = getResourceUtil().getResourceContentLocation(namespace,slug);
		// Example: a content location ending in "?revision=3" yields "3"; the substring starts
		// after the first occurrence of the marker and runs to the end of the string.
		if (content_location.contains(REVISION)) {
			return content_location.substring(content_location.indexOf(REVISION)+REVISION.length());
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Updates the resource in jfs
	 * @param namespace  the namespace of the section
	 * @param slug      the section id ( eg. foo.rdf )
	 * @param content   the new content
	 * @return   the content location of the updated resource
	 * @throws Exception
	 */
	public String updateResource(String namespace, String slug, String content) throws Exception {
		// Unlike the private overloads, this goes straight to ResourceUtil without finding or
		// creating the namespace and without logging or perf timing.
		return getResourceUtil().updateResource(namespace,slug,content).getResourceContentLocation();
	}	
	
	/**
	 * Delete a resource
	 *
	 * @param namespace
	 * @param slug
	 * @param deleteFromHistory not used by this implementation
	 * @return the result of the delete
	 * @throws Exception
	 */
	@Override
	public String deleteResource(String namespace, String slug, boolean deleteFromHistory) throws Exception {
		String result= null;
		if (isPerfTracing) perfCounter.start("resource delete"); //$NON-NLS-1$
		// Returns whatever ResourceUtil reports for the delete; the perf counter times only this
		// call and the log line is written after it returns.
		result = getResourceUtil().deleteResource(namespace, slug);
		if (isPerfTracing) perfCounter.stop("resource delete"); //$NON-NLS-1$
		if (clientLogging) clientLog(MessageFormat.format("deleted [{0}]",slug)); //$NON-NLS-1$
		return result;
	}
	
	/**
	 * Builds the ResourceUtil lazily from the service's OAuth setup; with the OAuthInfo
	 * constructor the field is already set and this just returns it.
	 */
	private ResourceUtil getResourceUtil() {
		if (_resourceUtil == null) {
			_resourceUtil = new ResourceUtil(setupOAuth(getService(), getOAuthComponentID()));
		}
		return _resourceUtil;
	}

	private void log(String log) {
	   logger.debug(log);		
	}
	
	/**
	 * Reads the stream line by line as UTF-8 and appends a newline after each line, so line
	 * endings become "\n" and a trailing newline is added: "a\r\nb" becomes "a\nb\n", and an empty
	 * stream gives "".
	 */
	public String convertStreamToString(InputStream is) {

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n"); //$NON-NLS-1$
			}
		} catch (IOException e) {
			// On a read error the text read so far is returned rather than null.
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed on every path once the reader is built, so callers must not
				// read it again.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();

	}

	@Override
	public String deleteStorageArea(String namespace) throws Exception {
		// Throws the checked MethodNotSupportedException from HttpCore rather than
		// UnsupportedOperationException, so callers that catch only the latter will not catch
		// this.
		throw new MethodNotSupportedException("JfsClientUtilWeb.deleteStorageArea isn't implemented"); //$NON-NLS-1$
	}

	@Override
	public String updateResourceTimestamp(String namespace, String slug, String content) throws Exception {
		// Goes through the private update path, which ensures the namespace first, and returns the
		// last-modified value of the updated resource.
		Resource result = updateResource(getResourceUtil(), namespace, slug, content);
		return result.getLastModified();
	}

	@Override
	public String updateResourceContentLocation(String namespace, String slug, String content) throws Exception {
		String content_location = null;
		ResourceUtil resourceUtil = getResourceUtil();		
		updateResource(resourceUtil, namespace, slug, content);
		// The content location is fetched with a separate lookup after the update instead of being
		// read from the returned Resource.
		content_location = resourceUtil.getResourceContentLocation(namespace,slug);
		return content_location;
	}
	
	private Resource updateResource(ResourceUtil resourceUtil, String namespace,
			String slug, String content) throws Exception {
		// Supplies the RDF/XML content type for updates that do not name one.
		return updateResource(resourceUtil,namespace,slug,content,RDF_XML_CONTENT_TYPE);
	}

	private Resource updateResource(ResourceUtil resourceUtil, String namespace,
			String slug, String content, String contentType) throws Exception {
		Resource result = null;


		
		// Uses getNamespace and createNamespace here, while the create paths use getStorageArea
		// and createStorageArea.
		Resource storageArea = resourceUtil.getNamespace(namespace);
		if (storageArea == null) {
			storageArea = resourceUtil.createNamespace(namespace);
		}
		if (clientLogging) clientLog(MessageFormat.format(" namespace storage URI = {0}", storageArea.getStorageURI())); //$NON-NLS-1$

		if (clientLogging) clientLog(MessageFormat.format("update [{0}]",slug)); //$NON-NLS-1$


		// Only the update request itself is timed.
		if (isPerfTracing) perfCounter.start("resource update");
		result = resourceUtil.updateResource(namespace,slug,content,contentType);
		if (isPerfTracing) perfCounter.stop("resource update");

		if (clientLogging) clientLog(MessageFormat.format("updated [{0}]",slug)); //$NON-NLS-1$

		return result;

	}

	@Override
	public void createStorageArea(String namespace, boolean history, int indexing) throws Exception {
		if (isPerfTracing) perfCounter.start("storage area create"); //$NON-NLS-1$
		// The area is created with the given history and indexing flags before any indexing rules
		// are applied.
		getResourceUtil().createStorageArea(namespace,history,indexing);

		String indexing_rules = null;
		// The indexing rule stream from the superclass is read fully into a string; when none was
		// supplied, no rules resource is written.
		InputStream is = getIndexingRuleContents();
		indexing_rules = is==null?null:ResourceUtil.getStringFromStream(is);
		if (indexing_rules != null) {
			if (clientLogging) clientLog(MessageFormat.format("applying indexing rules for storage area: {0}", namespace)); //$NON-NLS-1$
			// The rules are stored as a resource named indexing_rules.rdf through the content-type
			// create method, which again finds or creates the storage area; the perf timer covers
			// this step too.
			createResourceTimestamp(namespace, "indexing_rules.rdf", indexing_rules, "application/net.galbenia.foundation.indexer+xml"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (isPerfTracing) perfCounter.stop("storage area create"); //$NON-NLS-1$
	}

	@Override
	public boolean existsStorageArea(String namespace) throws Exception {
		Resource storageArea = getResourceUtil().getStorageArea(namespace);
		if (storageArea != null) {
			return true;
		}
		return false;
	}

	/**
	 * Creates or updates each slug with the content at the same index, so content must have at
	 * least as many entries as slugs, and returns a map from slug to content location. Example:
	 * with slugs [a, b] where only a exists, the second request holds a PUT for a and a POST plus
	 * a HEAD for b, and the map gets a's location from the PUT and b's from the HEAD.
	 */
	@Override
	public Map<String, String> createUpdateResourcesContentLocation(String namespace, List<String> slugs,
			List<String> content) throws Exception {
		// The storage area is found or created first so the HEAD probes and later POSTs have a URI
		// to target.
		Resource storageAreaResource = getResourceUtil().getStorageArea(namespace);
		if (storageAreaResource == null) {
			storageAreaResource = getResourceUtil().createStorageArea(namespace);
		}
		
		String storageAreaURI = storageAreaResource.getStorageURI();
		ArrayList<JFSRequestPart> parts = new ArrayList<JFSRequestPart>();
		// Maps each HEAD part to its slug's index so the matching content can be found once the
		// reply comes back keyed by part.
		HashMap<JFSRequestPart, Integer> map = new HashMap<JFSRequestPart, Integer>();
		
		for (int i=0; i<slugs.size(); i++) {
			JFSRequestPart partForHead = createHeadRequestPart(storageAreaURI, slugs.get(i));
			map.put(partForHead, i);
			parts.add(partForHead);	
		}
		// The first multipart request sends only HEAD probes; the Boolean for each part tells
		// whether that slug already exists.
		HashMap<JFSRequestPart, Boolean> result = getResourceUtil().postMultipartResource(storageAreaResource, parts);

		
		ArrayList<JFSRequestPart> partsToUpdate = new ArrayList<JFSRequestPart>();
		for (JFSRequestPart jfsPart : result.keySet()){
			Boolean exists = result.get(jfsPart);
			// The index lookup depends on the reply map's keys being the parts that were sent,
			// since map was filled with those parts.
			String c = content.get(map.get(jfsPart));
			if (exists){
				logger.debug("creating a put request for " + jfsPart.getSlug());
				// Existing resources get a PUT, which carries If-Match * so it only replaces a
				// resource that is present.
				JFSRequestPart partToUpdate = createPutRequestPart(jfsPart.getStorageAreaURI(), jfsPart.getSlug(), c);
				partsToUpdate.add(partToUpdate);
			}
			else{
				logger.debug("creating a post request for " + jfsPart.getSlug());
				JFSRequestPart partToCreate = createPostRequestPart(jfsPart.getStorageAreaURI(), jfsPart.getSlug(), c);
				partsToUpdate.add(partToCreate);	
				// A HEAD is queued after the POST in the same request so the new resource's
				// content location can be read back.
				JFSRequestPart partForHead = createHeadRequestPart(jfsPart.getStorageAreaURI(), jfsPart.getSlug());
				partsToUpdate.add(partForHead);
			}
		}
		// The second request's reply replaces result; its keys are the PUT, POST and HEAD parts
		// just sent.
		result = getResourceUtil().postMultipartResource(storageAreaResource, partsToUpdate);
		
		HashMap<String,String> contentLocations = new HashMap<String,String>();
		for (JFSRequestPart jfsPart : result.keySet()){
			// POST parts are skipped because a created slug gets its content location from the
			// HEAD that follows it; PUT and HEAD parts both carry one.
			if (!jfsPart.getAction().equals(IConstants.HttpSupportedActions.POST)){
				String contentLocation = jfsPart.getContentLocation();
				// A missing content location is stored as an empty string, so every PUT or HEAD
				// slug gets an entry; a slug given twice keeps only one value, because the map is
				// keyed by slug.
				if (contentLocation == null) contentLocation = "";
				logger.debug("content location for " + jfsPart.getSlug() + " = " +  contentLocation);
				contentLocations.put(jfsPart.getSlug(), contentLocation);
			}
		}
		return contentLocations;

	}

	private JFSRequestPart createHeadRequestPart(String storageAreaURI, String slug) throws UnsupportedEncodingException {

		// HEAD targets the resource URL built as storage area URI, "/", slug, with no encoding of
		// the slug.
		String sectionStorageURL = storageAreaURI + "/" + slug;
	    logger.debug("Head URL: " + sectionStorageURL);
		
		HttpHead r = new HttpHead(sectionStorageURL);

		HttpRequestPartBody body = new HttpRequestPartBody(r);
		HttpRequestPart bp = new HttpRequestPart(body);
		
		JFSRequestPart jfsPart = new JFSRequestPart(bp, IConstants.HttpSupportedActions.HEAD, storageAreaURI, slug);
		
		return jfsPart;
	}
	
	private JFSRequestPart createPostRequestPart(String storageAreaURI,
			String slug, String content) throws UnsupportedEncodingException {
		
		logger.debug("Post URL : " + storageAreaURI);
		
		// POST goes to the storage area itself and names the new resource through the Name header.
		HttpPost r = new HttpPost(storageAreaURI);
		logger.debug("name header : " + slug);
		
		r.addHeader("Name", slug);
		// Content is sent as UTF-8 bytes, and the length -1 tells HttpClient that the entity
		// length is unknown.
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes("UTF-8"));
		InputStreamEntity e = new InputStreamEntity(in, -1);
		e.setContentType(RDF_XML_CONTENT_TYPE);
		r.setEntity(e);

		HttpRequestPartBody body = new HttpRequestPartBody(r);
		HttpRequestPart bp = new HttpRequestPart(body);
		
		JFSRequestPart jfsPart = new JFSRequestPart(bp, IConstants.HttpSupportedActions.POST, storageAreaURI, slug);
		
		return jfsPart;
	}

	private JFSRequestPart createPutRequestPart(String storageAreaURI,
			String slug, String content) throws UnsupportedEncodingException {

		String sectionStorageURL = storageAreaURI + "/" + slug;
		logger.debug("Put URL: " + sectionStorageURL);
		HttpPut r = new HttpPut(sectionStorageURL);
		
		// If-Match * makes the server apply the PUT only when the resource already exists,
		// matching the HEAD result that chose PUT.
		r.addHeader("If-Match", "*");
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes("UTF-8"));
		InputStreamEntity e = new InputStreamEntity(in, -1);
		e.setContentType(RDF_XML_CONTENT_TYPE);
		r.setEntity(e);

		HttpRequestPartBody body = new HttpRequestPartBody(r);
		HttpRequestPart bp = new HttpRequestPart(body);
		
		JFSRequestPart jfsPart = new JFSRequestPart(bp, IConstants.HttpSupportedActions.PUT, storageAreaURI, slug);
		
		return jfsPart;
	}

	@Override
	public String createResourceTimestamp(String namespace, String slug,
			String content, String contentType) throws Exception {
		
		ResourceUtil resourceUtil = getResourceUtil();
		// Same find-or-create of the storage area as createResource, but the caller's content type
		// is passed on and no perf timing is done.
		Resource storageArea = resourceUtil.getStorageArea(namespace);
		if (storageArea == null) {
			storageArea = resourceUtil.createStorageArea(namespace);
		}
		if (clientLogging) clientLog(MessageFormat.format(" namespace storage URI = {0}", storageArea.getStorageURI())); //$NON-NLS-1$

		if (clientLogging) clientLog(MessageFormat.format("create [{0}]",slug)); //$NON-NLS-1$

		Resource resource = resourceUtil.createResource(storageArea, slug, content, contentType);

		if (resource != null) {
			if (clientLogging) clientLog(MessageFormat.format("created resource [{0}]",slug)); //$NON-NLS-1$
		}

		return resource.getLastModified();

	}

	@Override
	public String getResourceContentLocation(String namespace, String slug) throws Exception {
		String result = null;
		Resource resource = getResourceUtil().getResource(namespace,slug);
		if (resource != null) {
			result = resource.getResourceContentLocation();
		}
		return result;
	}

	@Override
	public boolean existsResource(String namespace, String slug, String contentType) throws Exception {
		// Looks the resource up with the given content type; a null lookup means it does not
		// exist.
		Resource resource = getResourceUtil().getResource(namespace, slug, contentType);
		if (resource != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean existsResource(String namespace, String slug) throws Exception {
		Resource resource = getResourceUtil().getResource(namespace, slug);
		if (resource != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public String updateResourceTimestamp(String namespace, String slug,
			String content, String contentType) throws Exception {

		String content_location = null;
		ResourceUtil resourceUtil = getResourceUtil();		
		
		// Returns the content location of the updated resource, not a timestamp, or null when the
		// update returns no resource.
		Resource resource = updateResource(resourceUtil, namespace, slug, content, contentType);
		if (resource != null) {
			content_location = resource.getResourceContentLocation();
		}
		return content_location;

	}

	@Override
	public boolean isError(Exception e, int error) {
		// Matches the status code as a space-delimited token in the exception message: "HTTP 409
		// Conflict" matches 409 while "code=409" does not; codes other than 403 and 409 always
		// give false.
		if (e == null) return false;

		switch(error) {
		case 403:
			if (e.getMessage() != null && e.getMessage().contains(" 403 ")) return true; //$NON-NLS-1$
			break;
		case 409:
			if (e.getMessage() != null && e.getMessage().contains(" 409 ")) return true; //$NON-NLS-1$
			break;
		}

		return false;
	}


	@Override
	public String createResourceUri(String namespace, String slug,
			String content, String contentType) throws Exception {
		throw new UnsupportedOperationException("The HTTP Version is deprecated and no longer maintained");

	}

	@Override
	public String updateResourceUri(String namespace, String slug,
			String content, String contentType) throws Exception {
		throw new UnsupportedOperationException("The HTTP Version is deprecated and no longer maintained");
	}

	@Override
	public String[] createResourceUriTimestamp(String namespace, String slug,
			String content, String contentType) throws Exception {
		throw new UnsupportedOperationException("The HTTP Version is deprecated and no longer maintained");
	}

	@Override
	public String[] updateResourceUriTimestamp(String namespace, String slug,
			String content, String contentType) throws Exception {
		throw new UnsupportedOperationException("The HTTP Version is deprecated and no longer maintained");
	}

	@Override
	public String getStorageAreaUri(String namespace) throws Exception {
		throw new UnsupportedOperationException("The HTTP Version is deprecated and no longer maintained");
	}

	@Override
	public List<IResource> getResourceHistory(String namespace, String slug)
			throws TeamRepositoryException {
		throw new UnsupportedOperationException("The HTTP Version is deprecated and no longer maintained");
	}

	@Override
	public IResource getResource(String namespace, String slug)
			throws TeamRepositoryException {
		throw new UnsupportedOperationException("The HTTP Version is deprecated and no longer maintained");
	}

	@Override
	public String getResourceContent(IResource resource)
			throws TeamRepositoryException {
		throw new UnsupportedOperationException("The HTTP Version is deprecated and no longer maintained");
	}

	@Override
	public IStorageArea getStorageArea(String namespace) throws Exception {
		throw new UnsupportedOperationException("The HTTP Version is deprecated and no longer maintained");
	}

	@Override
	public void saveResource(IResource resource) throws Exception {
		throw new UnsupportedOperationException("The HTTP Version is deprecated and no longer maintained");
		
	}


}
