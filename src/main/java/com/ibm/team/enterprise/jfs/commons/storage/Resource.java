package com.ibm.team.enterprise.jfs.commons.storage;

import com.ibm.team.enterprise.jfs.commons.Config;
import com.ibm.team.enterprise.jfs.commons.HttpResponseHelper;
import com.ibm.team.enterprise.jfs.commons.IConstants;
import com.ibm.team.enterprise.jfs.commons.JFSRequestPart;
import com.ibm.team.enterprise.jfs.commons.JFSResponseHandler;
import com.ibm.team.jfs.app.http.HttpUnauthorizedException;
import com.ibm.team.jfs.app.http.HttpUnsupportedMediaTypeException;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.entity.multipart.IResponsePartDescriptor;
import com.ibm.team.jfs.app.http.entity.multipart.MultiRequestEntity;
import com.ibm.team.jfs.app.http.entity.multipart.MultiResponseEntityParser;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;

/**
 * Client-side handle on one JFS storage resource. Each instance holds a storage URI and the OAuth
 * credentials used to sign its requests. Children keep a parent link so their front-side URI can
 * be derived.
 */
public class Resource {
	private String storageURI;
	private String frontSideURI;
	private Resource parent;
	private OAuthConsumerProperties consumer;
	private OAuthAccessToken accessToken;
	private String lastModified;
	private String contentType;

	public static Log logger = LogFactory.getLog(Resource.class);

	/**
	 * getName retrieves the last segment of the path of the given URI.
	 */

	public static String getName(String requesturi) throws URISyntaxException {
		if (requesturi == null)
			return null;

		URI uri = new URI(requesturi);
		String path = uri.getPath();
		if (path != null) {
			String[] tokens = path.split("/");
			if (tokens.length > 0)
				return tokens[tokens.length - 1];
		}
		return null;
	}

	/**
	 * getStorageResource get an instance of Resource to which all subsequent
	 * operations are applied.
	 * 
	 * @param storageURI
	 *            the base URI for a resource of a branch for instance
	 * @param frontSideURI
	 *            the fronside URI corresponding to the storage URI. This
	 *            parameter is here to avoid a resolution of the fullName of a
	 *            resource and to save a lookup operation.
	 * @param consumer
	 *            the consumer to be used for authentication
	 * @param accessToken
	 *            the accessToken to be used for authentication
	 * @return a Resource object.
	 */
	public static Resource getStorageResource(String storageURI, String frontSideURI, OAuthConsumerProperties consumer,
			OAuthAccessToken accessToken) {
		// application/rdf+xml is the default content type for the first storage
		// resource
		return new Resource(null, storageURI, frontSideURI, consumer, accessToken, null, "application/rdf+xml");
	}

	/**
	 * getStorageResource get an instance of Resource to which all subsequent
	 * operations are applied.
	 * 
	 * @param storageURI
	 *            the base URI for a resource of a branch for instance
	 * @param frontSideURI
	 *            the fronside URI corresponding to the storage URI. This
	 *            parameter is here to avoid a resolution of the fullName of a
	 *            resource and to save a lookup operation.
	 * @param consumer
	 *            the consumer to be used for authentication
	 * @param accessToken
	 *            the accessToken to be used for authentication
	 * @param contentType
	 *            the content type to be set in the HTTP Accept header. Text, XML...
	 * @return a Resource object.
	 */
	public static Resource getStorageResource(String storageURI, String frontSideURI, OAuthConsumerProperties consumer,
			OAuthAccessToken accessToken, String contentType) {
		return new Resource(null, storageURI, frontSideURI, consumer, accessToken, null, contentType);
	}

	// getJazzHttpClient returns the shared JazzHttpClient held by Config.
	public JazzHttpClient getJazzHttpClient() {
		// Every Resource uses the same client, so connection settings belong to Config.
		return Config.getJazzHttpClient();
	}

	/**
	 * The last-modified argument may be null until a response supplies a value.
	 */
	private Resource(Resource parent, String storageURI, String frontSideURI, OAuthConsumerProperties consumer,
			OAuthAccessToken accessToken, String lastModifed, String contentType) {
		this.parent = parent;
		this.storageURI = storageURI;
		this.frontSideURI = frontSideURI;
		this.consumer = consumer;
		this.accessToken = accessToken;
		this.lastModified = lastModifed;
		this.contentType = contentType;
	}

	/**
	 * delete delete the current resource. The If-Match header is set
	 * systematically to '*'. Clients SHOULD make sure that the resources they
	 * are dealing with are effectively consistent prior to performing this
	 * request.
	 * 
	 * @return The current lastModified date of the resource
	 * @throws Exception
	 *             throws an exception when the response status code is
	 *             different from 200
	 */
	public String delete() throws Exception {
		// The Last-Modified value is returned to the caller rather than stored in this object. The
		// method returns null when the header is absent.
		HttpDelete request = new HttpDelete(storageURI);
		request.addHeader("If-Match", "*");
		URI uri = request.getURI();
		// HttpHost takes port -1 when the URI has no explicit port, which HttpClient treats as the
		// scheme's default.
		HttpResponseHelper response = send(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()), request);
		int status = response.getStatusLine().getStatusCode();
		if (status != 200)
			throw new HttpException("Failed to delete resource: " + storageURI + ". Response status code is: " + status);
	
		Header[] headers = response.getHeaders("Last-Modified");
		String lastModified = null;
		if (headers != null && headers.length > 0) {
			lastModified = headers[0].getValue();

		}
		return lastModified;
	}

	/**
	 * exists test for the existence of the current resource
	 * 
	 * @return true when the response status code is 200, false otherwise
	 * @throws Exception
	 *             throws an exception when the request cannot be sent
	 */
	public boolean exists() throws Exception {
		// Any status other than 200, including server errors, is reported as false rather than
		// thrown. lastModified is refreshed only on a 200 that carries the header.
		HttpHead request = new HttpHead(storageURI);
		// JFS resources may send back different content types depending on the
		// media type provided in the Accept header
		request.addHeader("Accept", contentType);
		URI uri = request.getURI();
		HttpResponseHelper response = send(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()), request);

		int status = response.getStatusLine().getStatusCode();
		if (status == 200) {
			Header header = response.getFirstHeader("Last-Modified");
			if (header != null)
				this.lastModified = header.getValue();
			return true;
		}
		return false;
	}

	/**
	 * getContent returns the content of the current resource.
	 * 
	 * @return an InputStream that is yet to be consumed in order to free the
	 *         network connection.
	 * @throws Exception
	 *             throws an exception when the response status code is
	 *             different from 200
	 */
	public InputStream getContent() throws Exception {
		HttpGet request = new HttpGet(storageURI);
		// JFS resources may send back different content types depending on the
		// media type provided in the Accept header
		request.addHeader("Accept", contentType);

		URI uri = request.getURI();
		HttpResponseHelper response = send(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()), request);
		int status = response.getStatusLine().getStatusCode();
		// The stream must be fully read or closed by the caller to free the connection.
		if (status == 200)
			return response.getContent();
		else
			throw new HttpException("Failed to get content of resource: " + storageURI
					+ ". Response status code is: " + status);
	}

	/**
	 * getContent returns the content of the current resource. The content type
	 * needed is passed as an argument
	 * 
	 * @param contentType
	 *            the content Type to be set in the Accept header of this
	 *            request only.
	 * @return an InputStream that is yet to be consumed in order to free the
	 *         network connection.
	 * @throws Exception
	 *             throws an exception when the response status code is
	 *             different from 200
	 */
	public InputStream getContent(String contentType) throws Exception {
		// The argument overrides the Accept type for this request only. The field is left
		// unchanged.
		HttpGet request = new HttpGet(storageURI);
		// JFS resources may send back different content types depending on the
		// media type provided in the Accept header
		request.addHeader("Accept", contentType);

		URI uri = request.getURI();
		HttpResponseHelper response = send(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()), request);

		int status = response.getStatusLine().getStatusCode();

		if (status == 200)
			return response.getContent();
		else
			throw new HttpException("Failed to get content of resource: " + storageURI
					+ ". Response status code is: " + status);

	}

	/**
	 * getFrontsideURI returns the frontside URI of the current resource
	 * 
	 * @return the String representing the frontside URI of the current resource
	 * @throws URISyntaxException
	 */
	public String getFrontsideURI() throws URISyntaxException {
		// A root resource returns the front-side URI it was created with. A child appends '/' and
		// the last segment of its own storageURI to its parent's front-side URI, recursively. With
		// root "F" and child storage "S/x", the child gives "F/x". A name containing '/'
		// contributes only its last segment.
		if (parent == null)
			return this.frontSideURI;
		return parent.getFrontsideURI() + '/' + getName(storageURI);
	}

	/**
	 * getLastModified returns the last modified date.
	 * 
	 * @return the String representing the last modified date of the current
	 *         resource
	 */
	public String getLastModified() {
		return this.lastModified;
	}
	
	/**
	 * getResource allocates a new Resource that is a child of the current one represented by a name.
	 * 
	 * @param name represents the name of the resource
	 * @return the Resource initialized with parent set to the current resource
	 *         and storageURI = this.storageURI+'/'+name
	 */

	public Resource getResource(String name) {
		// The child shares credentials and Accept type with this resource. Its frontSideURI stays
		// null because getFrontsideURI derives it from the parent. No request is sent, so the
		// child may not exist.
		return new Resource(this, storageURI + '/' + name, null, consumer, accessToken, null, contentType);
	}

	/**
	 * getStorageURI returns the storage URI of the current resource
	 * 
	 * @return the String representing the storage URI of the current resource
	 */

	public String getStorageURI() {
		return this.storageURI;
	}

	/**
	 * postFile posts a file along with the corresponding slug and media type.
	 * 
	 * @param slug
	 *            the slug to be used for the given file. It may be handled as a
	 *            name. If the treatment fails, the creation may be rejected.
	 * @param file
	 *            the file to be uploaded
	 * @param contentType
	 *            the media type of the file
	 * @return the resource corresponding to the uploaded file
	 * @throws Exception
	 *             throws an exception when the response status code is
	 *             different from 201 and 202
	 */
	public Resource postFile(String slug, File file, String contentType) throws Exception {
		// The file's media type is set separately from the charset passed to the entity.
		FileEntity entity = new FileEntity(file, "UTF-8");
		entity.setContentType(contentType);
		return postEntity(slug, entity);
	}

	/**
	 * post sends a String content along with the corresponding slug and media
	 * type.
	 * 
	 * @param slug
	 *            the slug to be used for the given String. It may be handled as
	 *            a name. If the treatment fails, the creation may be rejected.
	 * @param content
	 *            the String composing the content of the Resource
	 * @param contentType
	 *            the media type of the content
	 * @return the resource corresponding to the uploaded String
	 * @throws Exception
	 *             throws an exception when the response status code is
	 *             different from 201 and 202
	 */
	public Resource post(String slug, String content, String contentType) throws Exception {
		StringEntity entity = new StringEntity(content, "UTF-8");
		entity.setContentType(contentType);
		return postEntity(slug, entity);
	}

	/**
	 * postEntity sends an HttpEntity along with the corresponding slug.
	 * 
	 * @param slug
	 *            the slug to be used for the given String. It may be handled as
	 *            a name. If the treatment fails, the creation may be rejected.
	 * @param entity
	 *            the HttpEntity to be uploaded the content of the Resource
	 * @return the resource corresponding to the HttpEntity uploaded
	 * @throws Exception
	 *             throws an exception when the response status code is
	 *             different from 201 and 202
	 */
	public Resource postEntity(String slug, HttpEntity entity) throws Exception {
		// Returns a child named after the last segment of the Location header, not after the slug,
		// so the server may pick a different name. A 401 is raised as HttpUnauthorizedException
		// before the generic failure check. Only 201 and 202 count as success.
		HttpPost request = new HttpPost(storageURI);
		if (slug != null)
			request.addHeader("Name", slug);
		request.setEntity(entity);
		URI uri = request.getURI();
		HttpHost httpHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
		HttpResponseHelper response = send(httpHost, request);
		int status = response.getStatusLine().getStatusCode();
		if(status == 401)
		{
			throw new HttpUnauthorizedException();
		}
		if (status != 201 && status != 202)
			throw new HttpException("Failed to create resource: "
					+ ((slug == null) ? storageURI : storageURI + '/' + slug) + ". Response Status Line: "
					+ response.getStatusLine());

		Header[] fields = response.getHeaders("Location");
		String name;
	
		if (fields == null)
			throw new HttpException("Failed to assign resource name: " + storageURI + '/' + slug
					+ ". Response Headers \"Location\" is null");
		
		if (fields.length == 0)
			throw new HttpException("Failed to assign resource name: " + storageURI + '/' + slug
					+ ". Response Headers \"Location\" is empty");
	
		String value = fields[0].getValue();
		name = getName(value);
	
		if (name == null || name.length() == 0)
			throw new HttpException("Failed to assign resource name: " + storageURI + '/' + slug
					+ ". Response Header value is: " + value);

		
		Header[] headers = response.getHeaders("Last-Modified");
		String lastModified = null;
		if (headers != null && headers.length > 0) {
			lastModified = headers[0].getValue();
		}

		// The child inherits this resource's Accept content type, not the media type of the
		// uploaded entity.
		String resourceURI = storageURI + '/' + name;
		return new Resource(this, resourceURI, null, consumer, accessToken, lastModified, contentType);
	}

	/**
	 * putFile replaces the content of a given Resource object by the
	 * contents of an external file
	 * 
	 * @param file
	 *            the file whose content is to be uploaded
	 * @param contentType
	 *            the media type of the file
	 * @throws Exception
	 *             throws an exception when the response status code is
	 *             different from 200
	 */
	public void putFile(File file, String contentType) throws Exception {
		FileEntity entity = new FileEntity(file, "UTF-8");
		entity.setContentType(contentType);
		putEntity(entity);
	}

	/**
	 * put replaces the content of a given Resource object by the String passed
	 * as an argument
	 * 
	 * @param content
	 *            a String from which the content of the Resource is builded
	 * @param contentType
	 *            the media type of the content
	 * @throws Exception
	 *             throws an exception when the response status code is
	 *             different from 200
	 */
	public void put(String content, String contentType) throws Exception {
		StringEntity entity = new StringEntity(content, "UTF-8");
		entity.setContentType(contentType);
		putEntity(entity);
	}

	/**
	 * putEntity replaces the content of a given Resource object by the
	 * HttpEntity passed as an argument
	 * 
	 * @param entity
	 *            the HttpEntity whose content will replace the existing one
	 * @throws Exception
	 *             throws an exception when the response status code is
	 *             different from 200
	 */
	public void putEntity(HttpEntity entity) throws Exception {
		// If-Match "*" matches any current version, so an existing resource is overwritten
		// whatever its state. Under HTTP rules, a missing resource fails the precondition instead
		// of being created. Only 200 counts as success.
		HttpPut request = new HttpPut(storageURI);
		request.addHeader("If-Match", "*");
		request.setEntity(entity);
		URI uri = request.getURI();
		HttpResponseHelper response = send(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()), request);
		int status = response.getStatusLine().getStatusCode();
		if(status == 401)
		{
			throw new HttpUnauthorizedException();
		}
		if (status != 200)
			throw new HttpException("Failed to update resource: " + storageURI + ". Response Status Line: "
					+ response.getStatusLine());
		Header[] headers = response.getHeaders("Last-Modified");

		if (headers != null && headers.length > 0) {
			// Kept only when the server sends Last-Modified; otherwise the previous value stays.
			this.lastModified = headers[0].getValue();

		}
	}

	/**
	 * Signs the request, then executes it, in that order: the OAuth header is computed over the
	 * final request and host, so any header added after signing would not be covered. Requests go
	 * unsigned unless both consumer and accessToken are set. Exceptions are logged at debug level
	 * and rethrown unchanged.
	 */
	private HttpResponseHelper send(HttpHost host, HttpRequest request) throws Exception {
		HttpResponseHelper response = null;

		if (request != null && consumer != null && accessToken != null) {
			try {
				OAuthHelper.addAuthorizationHeader(request, host, consumer, accessToken, false);
			} catch (Exception e) {
				logger.debug("Exception occured during OAuthHelper.addAuthorizationHeader. " + "request = "
						+ request.getRequestLine().getMethod() + " for: " + request.getRequestLine().getUri());
				logger.debug("Exception = " + e.toString());
				logger.debug("Exception message = " + e.getMessage());
				logger.debug(e.getStackTrace());
				throw e;
			}
		}
		try {
			// The cast relies on JFSResponseHandler producing an HttpResponseHelper.
			response = (HttpResponseHelper) getJazzHttpClient().execute(host, request, new JFSResponseHandler());
		} catch (Exception e) {
			logger.debug("Exception occured during HTTP send. " + "request = "
					+ request.getRequestLine().getMethod() + " for: " + request.getRequestLine().getUri());
			logger.debug("Exception = " + e.toString());
			logger.debug("Exception message = " + e.getMessage());
			logger.debug(e.getStackTrace());
			throw e;
		}
		logger.debug("send: request = " + request.getRequestLine().getMethod() + " for: "
				+ request.getRequestLine().getUri());
		int status = response.getStatusLine().getStatusCode();
		String reason = response.getStatusLine().getReasonPhrase();
		logger.debug("response status = " + status + " reason = " + reason);

		return response;

	}

	public String getResourceContentLocation() throws Exception {
		String contentLocation = null;
		// Returns null when the status is not 200 or no Content-Location header is present.
		HttpHead request = new HttpHead(storageURI);
		// JFS resources may send back different content types depending on the
		// media type provided in the Accept header
		request.addHeader("Accept", contentType);
		URI uri = request.getURI();
		HttpResponseHelper response = send(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()), request);

		int status = response.getStatusLine().getStatusCode();
		if (status == 200) {
			Header header = response.getFirstHeader("Content-Location");
			if (header != null) {
				contentLocation = header.getValue();
			}
		} 
		return contentLocation;
	}

	
	/**
	 * Sends all parts in one POST to the bulk service URL from Config, not to this resource's
	 * storageURI. Each part in the multipart response is matched back to its request by content
	 * ID, so IDs must be unique: with a duplicate ID the map keeps only the later part, while both
	 * are still sent. HEAD parts map to whether their status was 200. POST, PUT and DELETE parts
	 * throw on a failing status, so the first failed part aborts the whole call and discards
	 * results gathered so far. Parts with any other action get no entry.
	 */
	public HashMap<JFSRequestPart, Boolean> postMultiRequestEntity(List<JFSRequestPart> parts) throws Exception {
		
		// "--batch--" is the multipart boundary, so no part body may contain it.
		MultiRequestEntity entity = new MultiRequestEntity(Charset.forName("UTF-8"), "--batch--");
		
		HashMap<String, JFSRequestPart> jfsRequestPartFromCid = new HashMap<String, JFSRequestPart>();	
		for (JFSRequestPart jfsPart : parts) {
			entity.addPart(jfsPart.getPart());
			// Keyed by content ID because the response parts carry only that ID to identify which
			// request they answer.
			jfsRequestPartFromCid.put(jfsPart.getPart().getContentID(), jfsPart);
		}
		
		String resourceURL = Config.getInstance().getBulkServiceURL();		
		HttpPost request = new HttpPost(resourceURL);
		request.setEntity(entity);
		URI uri = request.getURI();
		HttpHost httpHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
		
		HttpResponse multiResponse = null;
		HashMap<JFSRequestPart, Boolean> result = null;
			
		try {

			// send2 is used instead of send because the raw response is needed to read each part.
			// That is why this method must release it in the finally block.
			multiResponse = send2(httpHost, request);
			int multiStatus = multiResponse.getStatusLine().getStatusCode();
			logger.debug("status for bulk operation: " + multiStatus);
			
			if (multiStatus != 200) {
				throw new HttpException("Failed to perform bulk operation post at " + resourceURL +
						". Response Status Line: " + multiResponse.getStatusLine());
			}
			
			// A 200 with a non-multipart body cannot be split into parts, so it is rejected rather
			// than read as an empty result.
			if (!MultiResponseEntityParser.isResponseMultipart(multiResponse))
			{
			    throw new HttpUnsupportedMediaTypeException("response entity contains unsupported media type. " +
			                   "Media type must be \"multipart/http;msgtype=response\"");
			}
			
			result = new HashMap<JFSRequestPart, Boolean>();
		    MultiResponseEntityParser mre = new MultiResponseEntityParser(multiResponse);
		    while (mre.hasNext()) {
		    	IResponsePartDescriptor rp = mre.next(); 
		    	HttpResponse response = rp.getResponse();
		    	JFSRequestPart jfsPart = jfsRequestPartFromCid.get(rp.getContentID());
		    	// Content-Location is copied onto the part for every action whenever the server
		    	// sends it, before the status is checked.
		    	IConstants.HttpSupportedActions action = jfsPart.getAction();
		    	
				int status = response.getStatusLine().getStatusCode();
				logger.debug("status for " + action + " on " + jfsPart.getSlug() + ": " + status);
			    
				Header ch = response.getFirstHeader("Content-Location");
				if (ch != null) {
					String contentLocation = ch.getValue();
					jfsPart.setContentLocation(contentLocation);
				}
		
				if (action.equals(IConstants.HttpSupportedActions.HEAD)) {
					result.put(jfsPart, new Boolean(status == 200));
				} else if (action.equals(IConstants.HttpSupportedActions.POST)) {
					if(status == 401)
					{
						throw new HttpUnauthorizedException();
					}
					if (status != 201 && status != 202)
						throw new HttpException("Failed to create resource: "
								+ ((jfsPart.getSlug() == null) ? jfsPart.getStorageURI() : jfsPart.getStorageURI() 
										+ '/' + jfsPart.getSlug()) + ". Response Status Line: " + response.getStatusLine());

					Header[] fields = response.getHeaders("Location");
					String name;
				
					if (fields == null)
						throw new HttpException("Failed to assign resource name: " + jfsPart.getStorageURI() + '/' + jfsPart.getSlug()
								+ ". Response Headers \"Location\" is null");
					
					if (fields.length == 0)
						throw new HttpException("Failed to assign resource name: " + jfsPart.getStorageURI() + '/' + jfsPart.getSlug()
								+ ". Response Headers \"Location\" is empty");
				
					String value = fields[0].getValue();
					name = getName(value);
				
					if (name == null || name.length() == 0)
						throw new HttpException("Failed to assign resource name: " + jfsPart.getStorageURI() + '/' + jfsPart.getSlug()
								+ ". Response Header value is: " + value);
					
					result.put(jfsPart, new Boolean(status == 200));
				} else if (action.equals(IConstants.HttpSupportedActions.PUT)) {
					if(status == 401)
					{
						throw new HttpUnauthorizedException();
					} else if (status != 200) {
						throw new HttpException("Failed to update resource: " + storageURI
								+ ". Response Status Line: " + response.getStatusLine());
					}
					
					result.put(jfsPart, new Boolean(status == 200));
				} else if (action.equals(IConstants.HttpSupportedActions.DELETE)) {
					if(status == 401)
					{
						throw new HttpUnauthorizedException();
					} else if (status != 200) {
						throw new HttpException("Failed to delete resource: " + storageURI
								+ ". Response Status Line: " + response.getStatusLine());
					}
					
					result.put(jfsPart, new Boolean(status == 200));
				}
		    }
		    
		} finally {
			// Runs on success and on every throw above, so the raw bulk response is always
			// released here and callers never see it.
			HttpResponseUtil.finalize(multiResponse);
		}
		
		return (result);		
	}
	
	// send2 returns the raw response without a response handler so that the
	// individual parts of a bulk response can be examined by the caller.
	private HttpResponse send2(HttpHost host, HttpRequest request) throws Exception {
		HttpResponse response = null;

		if (request != null && consumer != null && accessToken != null) {
			try {
				OAuthHelper.addAuthorizationHeader(request, host, consumer, accessToken, false);
			} catch (Exception e) {
				logger.debug("Exception occured during OAuthHelper.addAuthorizationHeader. " + "request = "
						+ request.getRequestLine().getMethod() + " for: " + request.getRequestLine().getUri());
				logger.debug("Exception = " + e.toString());
				logger.debug("Exception message = " + e.getMessage());
				logger.debug(e.getStackTrace());
				throw e;
			}
		}
		try {
			response = getJazzHttpClient().execute(host, request);
			OAuthHelper.checkResponseForOAuthErrors(response);
		} catch (Exception e) {
			logger.debug("Exception occured during HTTP send. " + "request = "
					+ request.getRequestLine().getMethod() + " for: " + request.getRequestLine().getUri());
			logger.debug("Exception = " + e.toString());
			logger.debug("Exception message = " + e.getMessage());
			logger.debug(e.getStackTrace());
			throw e;
		}
		logger.debug("send: request = " + request.getRequestLine().getMethod() + " for: "
				+ request.getRequestLine().getUri());
		int status = response.getStatusLine().getStatusCode();
		String reason = response.getStatusLine().getReasonPhrase();
		logger.debug("response status = " + status + " reason = " + reason);

		return response;

	}

}
