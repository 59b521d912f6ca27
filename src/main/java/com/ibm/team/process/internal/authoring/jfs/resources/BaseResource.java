/*
 * Serves HTTP GET, HEAD, DELETE, PUT and POST for practice-element resources by turning servlet
 * requests into calls on a JFS client against backing storage URLs. The get, head and delete entry
 * points build a client with createJfsClient, take the resource id from the last path segment and
 * dispatch to do* methods that subclasses can override, while post and put answer 405 here. The
 * storage, front-side, icon and presentation URLs come from hooks that return null in this class.
 * A stored element is a model resource plus one text-content resource per language, so HEAD
 * reports two space-separated ETags and PUT expects them back in that order. PUT has three paths
 * (lock/unlock, partial merge, complete replacement), and POST creates every generated resource
 * but deletes the ones already made if any creation fails.
 */
package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jfs.app.xml.util.IterableNodeList;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.internal.authoring.app.util.LicenseException;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.ServiceException;
import com.ibm.team.process.internal.authoring.app.util.XMLHelper;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.jfs.compactrendering.CompactRenderingRepresentation;
import com.ibm.team.process.internal.authoring.jfs.compactrendering.CompactRenderingUtil;
import com.ibm.team.process.internal.authoring.jfs.util.HttpHelper;
import com.ibm.team.process.internal.authoring.jfs.util.PracticeElement;
import com.ibm.team.process.internal.authoring.jfs.util.QueryHelper;
import com.ibm.team.process.internal.authoring.jfs.util.RDFXMLResource;
import com.ibm.team.process.internal.authoring.jfs.util.ResourceUtil;
import com.ibm.team.process.internal.authoring.jfs.util.URIString;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class BaseResource extends ResourceAdapter {
	protected static final String	CONTENT_TYPE_TEXT_HTML_UTF8	= "text/html;charset=UTF-8"; //$NON-NLS-1$

	/**
	 * Query parameter naming the text-content language; doHead falls back to "en" when it is
	 * absent, while doGet passes it to loadPracticeElement as is, possibly null.
	 */
	public static final String		LANGUAGE_QUERY_PARAM		= "lang";			//$NON-NLS-1$
	/**
	 * Query parameter whose values largePreview or smallPreview make doGet call renderPreview; any
	 * other value falls through to normal rendering.
	 */
	public static final String		PREVIEW_QUERY_PARAM			= "preview";		//$NON-NLS-1$
	/**
	 * Query parameter naming a presentation type, passed to PracticeElement.toJSON or toXML by
	 * doGet.
	 */
	public static final String		VIEW_QUERY_PARAM			= "view";			//$NON-NLS-1$

	private static final Log		log							= LogFactory.getLog(BaseResource.class);

	/**
	 * Result record for one resource created by doPost: its storage URL, the ETag and
	 * Last-Modified returned by its create call, and the map of newly assigned section and field
	 * UUIDs.
	 */
	public static class ResourceInfo {
		private String					url;
		private String					eTag;
		private boolean					isModel;
		private String					lastModified;
		/**
		 * doPost assigns the same map instance to every record of one call; it is a copy taken
		 * before the PracticeElement is disposed.
		 */
		private Map<String, List<String>>	newUuidMap;

		/**
		 * Private, so only the enclosing class creates records; doPost sets newUuidMap directly
		 * after construction.
		 */
		private ResourceInfo(String url, String eTag, String lastModified) {
			this.url = url;
			this.eTag = eTag;
			this.lastModified = lastModified;
		}

		public String getUrl() {
			return this.url;
		}

		public String getETag() {
			return this.eTag;
		}

		public boolean isModel() {
			return this.isModel;
		}

		public String getLastModified() {
			return this.lastModified;
		}

		public Map<String, List<String>> getNewUuidMap() {
			return this.newUuidMap;
		}
	}

	protected BaseResource(IJfsClientFactory jfsClientFactory) {
		super(jfsClientFactory);
	}

	/**
	 * Returns true when any media range in the Accept header has type application/json or
	 * text/json; a missing header, or one that lists neither, yields false. Parameters such as
	 * quality values are not looked at here.
	 */
	protected boolean isJSONRequest(HttpServletRequest request) {
		String acceptHeader = request.getHeader("Accept"); //$NON-NLS-1$
		if (acceptHeader != null) {
			MediaRange[] mediaRanges = MediaRange.parse(acceptHeader);
			for (MediaRange mediaRange : mediaRanges) {
				String mediaType = mediaRange.getType();
				if ("application/json".equals(mediaType) || "text/json".equals(mediaType)) { //$NON-NLS-1$ //$NON-NLS-2$
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Serializes the object and writes it as UTF-8 bytes with content type text/javascript,
	 * closing the stream in the inner finally even when the write fails. Any IOException,
	 * including one from close, becomes a ProcessAuthoringException. Because the stream is closed,
	 * status and headers must be set before calling this and nothing can be written afterwards.
	 */
	protected static void writeJSONResponse(HttpServletResponse response, JSONObject jsonObj) throws ProcessAuthoringException {
		ServletOutputStream out = null;

		try {
			try {
				response.setContentType("text/javascript;charset=UTF-8"); //$NON-NLS-1$

				out = response.getOutputStream();
				out.write(jsonObj.toString().getBytes("UTF-8")); //$NON-NLS-1$
			} finally {
				if (out != null) {
					out.close();
				}
			}
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
	}

	/**
	 * Sends a storage-side DELETE and returns the raw response without checking its status, so
	 * callers must inspect the status and release the response themselves; transport errors are
	 * wrapped in ProcessAuthoringException.
	 */
	protected HttpResponse delete(String resourceUrl, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		try {
			return jfsClient.deleteResource(resourceUrl);
		} catch (HttpException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
	}

	/**
	 * Gets the resource Id (UUID) given a path
	 * 
	 * @param relativeUri
	 *            Path
	 * @param jfsClient
	 *            Jfs client
	 * @return The UUID
	 * @throws ProcessAuthoringException
	 */
	public String getResourceId(String relativeUri, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// Takes the last path segment as the id: "practices/abc" gives "abc", and "practices/abc/"
		// also gives "abc" because String.split drops trailing empty strings. A path without a
		// slash, such as "abc", splits into one element and yields null, which the callers turn
		// into 404.
		String[] split = relativeUri.split("/"); //$NON-NLS-1$
		if (split.length > 1) {
			return split[split.length - 1];
		} else {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.process.internal.authoring.jfs.resources.ResourceAdapter#get(java.lang.String,
	 * javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
	 * java.lang.Object)
	 */
	@Override
	public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		// The client is created before the id is checked, so it is built even for requests that
		// end in 404.
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		String resourceId = getResourceId(relativeUri, jfsClient);

		if (resourceId != null) {
			doGet(resourceId, request, response, context, jfsClient);
		} else {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.process.internal.authoring.jfs.resources.ResourceAdapter#delete(java.lang.String
	 * , javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
	 * java.lang.Object)
	 */
	@Override
	public void delete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		deleteResource(relativeUri, request, response, context, jfsClient);
	}

	/**
	 * Public so that a caller that already holds a client can reuse it; a path without an id
	 * yields 404 without contacting storage.
	 */
	public void deleteResource(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String resourceId = getResourceId(relativeUri, jfsClient);

		if (resourceId != null) {
			doDelete(resourceId, request, response, context, jfsClient);
		} else {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * Lists the model resource URL first, followed by every text-content resource URL that
	 * QueryHelper finds for it, so deleteResources removes the model before its contents. When
	 * getStorageURL returns null, as the base implementation does, the result is an empty
	 * immutable list, and deleteResources then reports 200 without any storage call.
	 */
	protected List<String> getStorageResourceURLs(String resourceId, HttpServletRequest request, HttpServletResponse response, Object context,
			AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		String storageURL = getStorageURL(jfsClient);

		if (storageURL != null) {
			ArrayList<String> urls = new ArrayList<String>();
			String resourceUri = storageURL + '/' + resourceId;
			urls.add(resourceUri);

			try {
				urls.addAll(QueryHelper.getAllTextContentResourceURLs(resourceUri, jfsClient));
			} catch (ProcessAuthoringException e) {
				// Wraps again, so callers get a ProcessAuthoringException whose cause is the one
				// QueryHelper threw.
				throw new ProcessAuthoringException(e);
			}

			return urls;
		}
		return Collections.emptyList();
	}

	/**
	 * Asks the client to authorize deleting the model URL before anything is removed; a
	 * LicenseException is written to the response through handleException and its status is
	 * returned without deleting. Otherwise the model and its text contents are deleted and the
	 * final status is returned.
	 */
	public int doDelete(String resourceId, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String storageResourceUri = getStorageURL(jfsClient) + '/' + resourceId;
		try {
			jfsClient.checkDelete(storageResourceUri);
		} catch (LicenseException e) {
			handleException(e, response);
			return e.getStatusCode();
		}
		List<String> storageResourceUrls = getStorageResourceURLs(resourceId, request, response, context, jfsClient);
		return deleteResources(resourceId, storageResourceUrls, request, response, context, jfsClient);
	}

	/**
	 * Deletes each URL in order and stops at the first real failure, copying that storage status
	 * and body to the servlet response. A 404 or 410 is tolerated only for URLs that do not end in
	 * "/" plus resourceId; for the model URL itself, or when resourceId is null, any non-200
	 * status stops the loop. Example: for [.../abc, .../t1] with resourceId abc, a 404 on .../t1
	 * still ends with 200 and the Last-Modified of the first delete.
	 */
	protected int deleteResources(String resourceId, List<String> storageResourceUrls, HttpServletRequest request, HttpServletResponse response, Object context,
			AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		int status = HttpServletResponse.SC_OK;
		String msg = null;
		String lastModified = null;

		for (String storageResourceUrl : storageResourceUrls) {
			HttpResponse internalResponse = delete(storageResourceUrl, jfsClient);
			int statusCode = internalResponse.getStatusLine().getStatusCode();

			if (statusCode != HttpServletResponse.SC_OK) {
				if (resourceId != null && (statusCode == HttpServletResponse.SC_NOT_FOUND || statusCode == HttpServletResponse.SC_GONE) && !storageResourceUrl.endsWith("/" + resourceId)) { //$NON-NLS-1$
					// a missing text content resource is tolerated
					continue;
				}

				status = statusCode;
				try {
					// The storage error body is read as UTF-8 and later sent back as plain text; a
					// failure to read it is only logged, leaving msg null so the status is sent
					// without a body.
					msg = EntityUtils.toString(internalResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
				} catch (IOException e) {
					log.error(e);
				} catch (ParseException e) {
					log.error(e);
				}
				break;
			} else {
				// Only a 200 reaches here; each one overwrites lastModified, so the header finally
				// sent comes from the last resource deleted.
				status = statusCode;
				Header header = internalResponse.getFirstHeader("Last-Modified"); //$NON-NLS-1$
				lastModified = header.getValue();
			}

			// Releases the storage response; only successful deletes reach this point, since
			// failures break and tolerated misses continue before it.
			jfsClient.finalizeResponse(internalResponse);
		}

		// With an empty URL list the status stays 200 and no header or body is written.
		response.setStatus(status);
		if (lastModified != null) {
			response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
		}
		if (msg != null) {
			writePlainTextResponse(response, msg);
		}
		return status;
	}

	/**
	 * Hook returning the base URL of the storage area holding model resources; resource URLs are
	 * this value, a slash and the id. The base implementation returns null, which makes doHead do
	 * nothing and getStorageResourceURLs return no URLs.
	 */
	protected String getStorageURL(AbstractProcessAuthoringJfsClient jfsClient) {
		return null;
	}

	/**
	 * Hook for the URL prefix shown to clients; getCompactRenderingRepresentation appends "/" and
	 * the id to it to form the about URL. Returns null in the base implementation.
	 */
	protected String getFrontSideURL(AbstractProcessAuthoringJfsClient jfsClient) {
		return null;
	}

	/**
	 * Hook supplying the icon URL for compact renderings; returning null leaves the icon element
	 * without a URI.
	 */
	protected String getIconURL(HttpServletRequest request, Object context) {
		return null;
	}

	protected String getServerDomain(HttpServletRequest request) {
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Delegates the status check to the client and turns its HttpResponseException into a
	 * ServiceException with the same message and status code, so callers can relay that code to
	 * the servlet response.
	 */
	public static void checkResponse(HttpResponse response, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		try {
			jfsClient.checkResponse(response);
		} catch (HttpResponseException e) {
			throw new ServiceException(e.getMessage(), e, e.getStatusCode());
		}
	}

	/**
	 * Returns true when the client accepts the storage response; otherwise it copies the failing
	 * status, and the message when there is one, to the servlet response and returns false. After
	 * false the caller should only return, because a written message has already closed the output
	 * stream.
	 */
	public static boolean isResponseOK(HttpResponse internalResponse, AbstractProcessAuthoringJfsClient jfsClient, HttpServletResponse response) throws ProcessAuthoringException {
		try {
			checkResponse(internalResponse, jfsClient);
			return true;
		} catch (ServiceException e) {
			response.setStatus(e.getStatusCode());
			if (e.getMessage() != null) {
				writePlainTextResponse(response, e.getMessage());
			}
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.process.internal.authoring.jfs.resources.ResourceAdapter#head(java.lang.String,
	 * javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
	 * java.lang.Object)
	 */
	@Override
	public void head(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		String resourceId = getResourceId(relativeUri, jfsClient);

		if (resourceId != null) {
			doHead(resourceId, request, response, context, jfsClient);
		} else {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * Sends HEAD for the model resource and, when a text content exists for the requested language
	 * (default "en"), for that content too. The ETag header becomes the model ETag, a space and
	 * the content ETag, the two-token form doPut parses, and Last-Modified is the later of the two
	 * times. A non-200 from either HEAD is copied to the response and stops processing. When
	 * getStorageURL returns null nothing is set, so the response status is left unchanged.
	 */
	protected void doHead(String resourceId, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String storageURL = getStorageURL(jfsClient);

		if (storageURL != null) {
			String resourceUrl = storageURL + '/' + resourceId;
			HttpResponse headResp = jfsClient.headResponse(resourceUrl);
			int statusCode = headResp.getStatusLine().getStatusCode();

			if (statusCode != HttpServletResponse.SC_OK) {
				response.setStatus(statusCode);
				return;
			}

			StringBuffer etags = new StringBuffer();
			Header header = headResp.getFirstHeader("ETag"); //$NON-NLS-1$
			etags.append(header.getValue());
			String lastModified = headResp.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
			String language = request.getParameter(LANGUAGE_QUERY_PARAM);
			if (language == null) {
				language = "en"; //$NON-NLS-1$
			}

			String contentUrl;

			try {
				contentUrl = QueryHelper.getTextContentResourceURL(resourceUrl, language, jfsClient);
			} catch (ProcessAuthoringException e) {
				throw new ProcessAuthoringException(e);
			}

			if (contentUrl != null) {
				headResp = jfsClient.headResponse(contentUrl);
				statusCode = headResp.getStatusLine().getStatusCode();

				if (statusCode != HttpServletResponse.SC_OK) {
					response.setStatus(statusCode);
					return;
				}

				header = headResp.getFirstHeader("ETag"); //$NON-NLS-1$
				etags.append(' ').append(header.getValue());

				header = headResp.getFirstHeader("Last-Modified"); //$NON-NLS-1$
				// Both Last-Modified values are parsed in the RFC 2616 date format so they compare
				// as instants: a model at 10:00 and content at 10:05 yields the content header,
				// and on equal times the model value is kept.
				Timestamp modelTimestamp = DateUtil.parseTimeRFC2616(lastModified);
				Timestamp contentTimestamp = DateUtil.parseTimeRFC2616(header.getValue());

				if (contentTimestamp.after(modelTimestamp)) {
					lastModified = header.getValue();
				}
			}

			response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
			response.setHeader("ETag", etags.toString()); //$NON-NLS-1$
			response.setStatus(HttpServletResponse.SC_OK);
		}
	}

	/**
	 * Loads the element for the id in the requested language, which may be null, then renders it;
	 * a ServiceException from loading is mapped to the response status and message.
	 */
	protected void doGet(String resourceId, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String language = request.getParameter(LANGUAGE_QUERY_PARAM);

		try {
			PracticeElement practiceElement = loadPracticeElement(resourceId, jfsClient, language);
			doGet(practiceElement, request, response, context, jfsClient);
		} catch (ServiceException e) {
			handleException(e, response);
		}
	}

	protected void doGet(PracticeElement practiceElement, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String presentationType = request.getParameter(VIEW_QUERY_PARAM);

		try {
			if (CompactRenderingUtil.isCompactRenderingRequest(request)) {
				response.setStatus(HttpServletResponse.SC_OK);
				writeXmlResponse(response, getCompactRenderingRepresentation(practiceElement, context, request), "application/x-jazz-compact-rendering"); //$NON-NLS-1$
			} else {
				String preview = request.getParameter(PREVIEW_QUERY_PARAM);

				if (preview != null && (preview.equals("largePreview") || preview.equals("smallPreview"))) { //$NON-NLS-1$ //$NON-NLS-2$
					renderPreview(response, practiceElement, preview);
				} else {
					if (shouldRedirect(request)) {
						String location = getResourcePresentation(practiceElement.getResourceId(), jfsClient);
						if (location == null) {
							response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
						} else {
							response.setStatus(HttpServletResponse.SC_TEMPORARY_REDIRECT);
							response.setHeader("Location", location); //$NON-NLS-1$
						}
					} else {
						// Headers and status are set before the body because the write helpers
						// close the output stream.
						preventCache(request, response);
						response.setHeader("ETag", practiceElement.getETag()); //$NON-NLS-1$
						response.setHeader("Last-Modified", practiceElement.getLastModified()); //$NON-NLS-1$
						response.setStatus(HttpServletResponse.SC_OK);

						if (isJSONRequest(request)) {
							writeJSONResponse(response, practiceElement.toJSON(presentationType));
						} else {
							// A view parameter selects one presentation type; without it the full
							// XML of the element is produced.
							if (presentationType != null) {
								writeXmlResponse(response, practiceElement.toXML(presentationType));
							} else {
								writeXmlResponse(response, practiceElement.toXML());
							}
						}
					}
				}
			}
		} catch (ServiceException e) {
			handleException(e, response);
		}
	}

	/**
	 * Empty in the base class, so a preview request gets neither status nor body from it.
	 */
	protected void renderPreview(HttpServletResponse response, PracticeElement practiceElement, final String type) throws ProcessAuthoringException {
	}

	/**
	 * Builds the compact rendering from the front-side URL plus "/" plus the id, the dc:title
	 * content property and the icon hook. The same URL serves as the preview prefix, so the
	 * preview links lead back to doGet with the preview parameter. dc:title must map to a String
	 * or null, or the cast throws ClassCastException. The small preview is given a preferred size
	 * of 400 by 200.
	 */
	protected String getCompactRenderingRepresentation(PracticeElement practiceElement, Object context, HttpServletRequest request) throws ProcessAuthoringException {
		String resourceId = practiceElement.getResourceId();
		String about = this.getFrontSideURL(practiceElement.getJfsClient()) + '/' + resourceId;
		String title = (String) practiceElement.getContentPropertyMap().get("dc:title"); //$NON-NLS-1$
		String previewUrlPrefix = about;
		String iconUrl = getIconURL(request, context);

		CompactRenderingRepresentation representation = createCompactRenderingRepresentation(about, title, previewUrlPrefix, iconUrl);
		// small preview
		representation.smallPreview.preferred_width = "400";//$NON-NLS-1$
		representation.smallPreview.preferred_height = "200";//$NON-NLS-1$

		return representation.toXmlString();
	}

	/**
	 * Each preview URL appends preview=smallPreview or preview=largePreview, the exact values
	 * doGet checks for, joined with "&" when the base already has a query and with "?" otherwise.
	 * Example: ".../abc?x=1" gives ".../abc?x=1&preview=smallPreview", and ".../abc" gives
	 * ".../abc?preview=largePreview".
	 */
	public CompactRenderingRepresentation createCompactRenderingRepresentation(String about, String title, String previewUriBase, String iconUrl) {
		CompactRenderingRepresentation cr = new CompactRenderingRepresentation();
		cr.about = about;
		cr.title = title;

		CompactRenderingRepresentation.IconElement iconEl = new CompactRenderingRepresentation.IconElement();
		iconEl.iconUri = iconUrl;

		boolean has_param = previewUriBase.indexOf('?') != -1;
		CompactRenderingRepresentation.PreviewElement smallPreviewEl = new CompactRenderingRepresentation.PreviewElement();
		smallPreviewEl.previewUri = previewUriBase + (has_param ? "&" : "?") + "preview=" + "smallPreview"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		CompactRenderingRepresentation.PreviewElement largePreviewEl = new CompactRenderingRepresentation.PreviewElement();
		largePreviewEl.previewUri = previewUriBase + (has_param ? "&" : "?") + "preview=" + "largePreview"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		cr.icon = iconEl;
		cr.smallPreview = smallPreviewEl;
		cr.largePreview = largePreviewEl;

		return cr;
	}

	/**
	 * Sets the status and writes msg as plain text only when it is non-null; with a null msg the
	 * stream stays open, so the caller can still write a body, as the lock-conflict path does with
	 * JSON.
	 */
	public static void sendError(int error, String msg, HttpServletResponse response) throws ProcessAuthoringException {
		response.setStatus(error);
		if (msg != null) {
			writePlainTextResponse(response, msg);
		}
	}

	/**
	 * Parses the request document into an element; an HTTP error raised while doing so becomes a
	 * ServiceException with its status code, and any other ProcessAuthoringException is wrapped.
	 * The doPut callers catch every exception from here and answer 400.
	 */
	protected PracticeElement createPracticeElementForPUT(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		try {
			return new PracticeElement(doc, jfsClient);
		} catch (HttpResponseException e) {
			throw new ServiceException(e.getMessage(), e.getStatusCode());
		} catch (ProcessAuthoringException e) {
			throw new ProcessAuthoringException(e);
		}
	}

	/**
	 * HTTP errors while fetching the element become ServiceException, so doGet and
	 * getResourceElement can relay their status code.
	 */
	protected PracticeElement loadPracticeElement(String resourceId, AbstractProcessAuthoringJfsClient jfsClient, String lang) throws ProcessAuthoringException {
		try {
			return new PracticeElement(resourceId, jfsClient, lang);
		} catch (HttpResponseException e) {
			throw new ServiceException(e.getMessage(), e.getStatusCode());
		}
	}

	/**
	 * Entry point that creates a client and delegates; the overload below reads the body from the
	 * request stream.
	 */
	public void doPut(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		final AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		doPut(relativeUri, request, response, context, jfsClient);
	}

	/**
	 * Parses the request body as XML, authorizes the update against the model URL, builds the
	 * element and runs the main doPut. A malformed body, or an element that cannot be built,
	 * yields 400 with the parse message. checkUpdate runs outside the try blocks, so its
	 * exceptions propagate to the caller instead of becoming 400. The element is disposed in
	 * finally even when the update throws.
	 */
	public void doPut(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		final PracticeElement practiceElement;
		Document doc;
		try {
			doc = XmlUtil.getXmlDocument(request.getInputStream());
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			writePlainTextResponse(response, NLS.bind(Messages.getClientString("BaseResource.0"), e.getMessage())); //$NON-NLS-1$
			return;
		}
		String storageResourceUri = getStorageURL(jfsClient) + '/' + HttpHelper.getResourceId(relativeUri);
		jfsClient.checkUpdate(storageResourceUri, doc);
		try {
			practiceElement = createPracticeElementForPUT(doc, jfsClient);
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			writePlainTextResponse(response, NLS.bind(Messages.getClientString("BaseResource.0"), e.getMessage())); //$NON-NLS-1$
			return;
		}

		try {
			doPut(relativeUri, request, response, context, practiceElement, jfsClient);
		} finally {
			practiceElement.dispose();
		}
	}

	/**
	 * Variant for callers that already hold a parsed document; a null doc gives a null element,
	 * and only a non-null element is disposed afterwards.
	 */
	public void doPut(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, Document doc) throws ProcessAuthoringException {
		PracticeElement practiceElement;
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);

		String storageResourceUri = getStorageURL(jfsClient) + '/' + HttpHelper.getResourceId(relativeUri);
		jfsClient.checkUpdate(storageResourceUri, doc);

		try {
			if (doc != null) {
				practiceElement = createPracticeElementForPUT(doc, jfsClient);
			} else {
				practiceElement = null;
			}
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			writePlainTextResponse(response, NLS.bind(Messages.getClientString("BaseResource.0"), e.getMessage())); //$NON-NLS-1$
			return;
		}

		try {
			doPut(relativeUri, request, response, context, practiceElement, jfsClient);
		} finally {
			if (practiceElement != null) {
				practiceElement.dispose();
			}
		}
	}

	/**
	 * Applies the update's content properties, in place, to the stored text-content document. It
	 * first removes each jtp-namespaced root child named in textPropertiesToRemove, which
	 * mergeModelsOnPartialUpdate fills with description fields that were dropped, so that merge
	 * must run first. Each property then updates the first matching /jtp:TextContent child,
	 * prefixing names without a colon with "jtp:", or appends a new element when nothing matches
	 * and the value is textual. Finally externalized strings are written through
	 * PracticeElement.updateNLS for the updated presentation types.
	 */
	protected void mergeContentsOnPartialUpdate(Document doc, PracticeElement practiceElement, AbstractProcessAuthoringJfsClient jfsClient,
			Collection<String> textPropertiesToRemove) throws ProcessAuthoringException {
		Element root = doc.getDocumentElement();
		Map<String, Object> map = practiceElement.getContentPropertyMap();

		// remove the text properties of fields that are no longer present
		if (textPropertiesToRemove != null && !textPropertiesToRemove.isEmpty()) {
			for (String prop : textPropertiesToRemove) {
				Element e = XmlUtil.getElement(root.getChildNodes(), prop, "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$
				if (e != null) {
					root.removeChild(e);
				}
			}
		}

		if (!map.isEmpty()) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				String prop = entry.getKey();
				String xpath = "/jtp:TextContent/"; //$NON-NLS-1$
				String name;
				if (prop.indexOf(':') != -1) {
					name = prop;
				} else {
					name = "jtp:" + prop; //$NON-NLS-1$
				}
				xpath += name;
				IterableNodeList nodes = XMLHelper.query(doc, xpath, PracticeElement.namespaceContext);
				if (nodes == null || nodes.getLength() == 0) {
					// A value that is neither String nor URIString, with no existing element, is
					// skipped; a new element takes the property name as given, without the "jtp:"
					// prefix used in the query.
					if (entry.getValue() instanceof String || entry.getValue() instanceof URIString) {
						// Need to create this textual element
						Element newElement = doc.createElement(prop);
						newElement.setTextContent((String) entry.getValue());
						root.appendChild(newElement);
					}
				} else {
					// modify the value of the single textual element
					Element element = (Element) nodes.item(0);
					// Only the first match changes; further elements with the same name keep their
					// values.
					element.setTextContent((String) entry.getValue());
				}
			}
		}

		PracticeElement.updateNLS(doc, practiceElement.getExternalizedStrings(), practiceElement.getPresentationElementMap().keySet());
	}

	/**
	 * Collects the name attribute of each jtp:field element that the query returns; a field
	 * without a name contributes the empty string, as DOM getAttribute returns it for an absent
	 * attribute. When nothing matches, the result is an immutable empty set, so callers must not
	 * add to it.
	 */
	private Set<String> getFieldNames(Element descPresentation) throws ProcessAuthoringException {
		String xpath = "//jtp:field"; //$NON-NLS-1$

		IterableNodeList nodes = XMLHelper.query(descPresentation, xpath, PracticeElement.namespaceContext);
		if (nodes != null && nodes.getLength() > 0) {
			Set<String> fields = new HashSet<String>();
			for (Node node : nodes) {
				Element field = (Element) node;
				String name = field.getAttribute("name"); //$NON-NLS-1$
				fields.add(name);
			}
			return fields;
		}
		return Collections.emptySet();
	}

	/**
	 * Merges the update's model properties and presentations, in place, into the current model
	 * document. For each property it queries /jtp:<root tag>/<name>. When no element exists, a
	 * String becomes a text element, and a URIString, or each URIString of a List, becomes an
	 * element whose rdf:resource is the storage form of the URI. When elements exist, a String
	 * replaces the first one's text, and URI values are matched pairwise against the existing
	 * elements, with extras removed or appended. Presentation types sent in the update replace the
	 * stored ones, and new types are added.
	 */
	protected void mergeModelsOnPartialUpdate(Document doc, PracticeElement practiceElement, String elementURI, AbstractProcessAuthoringJfsClient jfsClient,
			Collection<String> elementURLsForDeletion, Collection<String> textPropertiesToRemove) throws ProcessAuthoringException {
		Element root = doc.getDocumentElement();

		if (!practiceElement.getModelPropertyMap().isEmpty()) {
			for (Map.Entry<String, Object> entry : practiceElement.getModelPropertyMap().entrySet()) {
				String prop = entry.getKey();
				String name;
				if (prop.indexOf(':') != -1) {
					name = prop;
				} else {
					name = "jtp:" + prop; //$NON-NLS-1$
				}
				String xpath = "/jtp:" + practiceElement.getDocumentRootTag() + '/' + name; //$NON-NLS-1$
				IterableNodeList nodes = XMLHelper.query(doc, xpath, PracticeElement.namespaceContext);
				if (nodes == null || nodes.getLength() == 0) {
					if (entry.getValue() instanceof String || entry.getValue() instanceof URIString) {
						Element newElement = doc.createElement(prop);
						if (entry.getValue() instanceof String) {
							newElement.setTextContent((String) entry.getValue());
						} else {
							String uri = PracticeElement.toStorageURL(prop, ((URIString) entry.getValue()).getUri(), jfsClient);
							newElement.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", uri); //$NON-NLS-1$ //$NON-NLS-2$
						}
						root.appendChild(newElement);
					} else if (entry.getValue() instanceof List<?>) {
						List<?> uriList = (List<?>) entry.getValue();
						for (Object o : uriList) {
							String uri = PracticeElement.toStorageURL(prop, ((URIString) o).getUri(), jfsClient);
							Element newElement = doc.createElement(prop);
							newElement.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", uri); //$NON-NLS-1$ //$NON-NLS-2$
							root.appendChild(newElement);
						}
					}
				} else {
					if (entry.getValue() instanceof String) {
						((Element) nodes.item(0)).setTextContent((String) entry.getValue());
					} else {
						// A single URIString is treated as a one-element list so single and
						// multi-valued references share the code below; any other value is cast to
						// a List of URIString without a check.
						List<URIString> uriList = entry.getValue() instanceof URIString ? Collections.singletonList((URIString) entry.getValue()) : (List<URIString>) entry.getValue();
						int len = nodes.getLength();
						int size = uriList.size();

						// A single empty URI means clearing the property: two stored elements and
						// [""] give len 2, size 0 and max 0, so both elements are removed.
						if (size == 1 && uriList.get(0).getUri().length() == 0) {
							size = 0;
						}
						// Worked numbers: len 3 and size 1 rewrite the first element and remove
						// the other two; len 1 and size 3 rewrite the first and insert two new
						// elements after it.
						int max = Math.min(len, size);

						for (int i = 0; i < max; i++) {
							Element e = (Element) nodes.item(i);
							String uri = PracticeElement.toStorageURL(prop, uriList.get(i).getUri(), jfsClient);
							e.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", uri); //$NON-NLS-1$ //$NON-NLS-2$
						}

						if (len > size) {
							// Remove the extra elements from the original list
							for (int i = max; i < len; i++) {
								// The matches are direct children of root, which the absolute
								// /jtp:<root tag>/<name> query guarantees, so root.removeChild can
								// detach them.
								root.removeChild(nodes.item(i));
							}
						} else if (size > len) {
							// Add the extra elements to the original list
							Node beforeNode = nodes.item(len - 1).getNextSibling();

							for (int i = max; i < size; i++) {
								Element e = doc.createElement(prop);
								String uri = PracticeElement.toStorageURL(prop, uriList.get(i).getUri(), jfsClient);
								e.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", uri); //$NON-NLS-1$ //$NON-NLS-2$
								root.insertBefore(e, beforeNode);
							}
						}
					}
				}
			}
		}

		if (!practiceElement.getPresentationElementMap().isEmpty()) {
			// The stored model must have a jtp:presentations element directly under the root for
			// this step, since the first match is used as is.
			IterableNodeList nodes = XMLHelper.query(doc, "/jtp:" + practiceElement.getDocumentRootTag() + "/jtp:presentations", PracticeElement.namespaceContext); //$NON-NLS-1$ //$NON-NLS-2$
			Element presentations = (Element) nodes.item(0);
			int len = presentations.getChildNodes().getLength();
			// The next sibling of the last child is always null, so refNode is null in both cases
			// and insertBefore appends new presentations at the end.
			Node refNode = len > 0 ? presentations.getChildNodes().item(len - 1).getNextSibling() : null;

			// A mutable copy tracks the types not yet placed; each replaced type is removed, so
			// whatever is left after the loop is inserted as a new presentation.
			Map<String, Element> presentationElementMap = new HashMap<String, Element>(practiceElement.getPresentationElementMap());

			// The child list is re-read on each step; replaceChild swaps one node for one, so the
			// length and positions stay valid throughout.
			for (int i = 0; i < len; i++) {
				Node node = presentations.getChildNodes().item(i);
				if (node instanceof Element && node.getNodeName().equals("presentation")) { //$NON-NLS-1$
					Element presentation = (Element) node;
					String type = presentation.getAttribute("type"); //$NON-NLS-1$
					Element newPresentation = practiceElement.getPresentationElementMap().get(type);
					if (newPresentation != null) {
						// a presentation of this type is present in the update document
						if ("description".equals(type)) { //$NON-NLS-1$
							Set<String> oldFields = getFieldNames(presentation);
							// determine the fields which would be removed due to this update
							if (!oldFields.isEmpty()) {
								Set<String> newFields = getFieldNames(newPresentation);
								for (String field : oldFields) {
									if (!newFields.contains(field)) {
										textPropertiesToRemove.add(field);
									}
								}
							}
						}
						// importNode with deep set to true copies the update's element into this
						// document, because DOM refuses to insert a node owned by another
						// document.
						Node newNode = doc.importNode(newPresentation, true);
						presentations.replaceChild(newNode, presentation);
						presentationElementMap.remove(type);
					}
					//else - no presentation of this type in the update document, retain the current copy
				}
			}

			for (Element presentation : presentationElementMap.values()) {
				// add presentations in this map which were not replaced
				Node newNode = doc.importNode(presentation, true);
				presentations.insertBefore(newNode, refNode);
			}
		}
	}

	/**
	 * Applies a PUT with optimistic concurrency based on a two-token ETag header: model ETag
	 * first, then content ETag, as doHead produces them. After fetching the current model it takes
	 * one of three paths: a request whose only change is locked-by locks or unlocks;
	 * updateType=partial merges into the stored model and content; anything else replaces both
	 * with the update's generated RDF/XML. Each successful path waits for the index, replies 200
	 * with the new combined ETag and Last-Modified, and writes the new UUIDs as JSON. Any failing
	 * storage call is relayed and ends the method.
	 */
	public void doPut(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, PracticeElement practiceElement,
			AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// get etags from request header
		String etags = request.getHeader("ETag"); //$NON-NLS-1$
		if (etags == null || etags.trim().length() == 0) {
			sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("BaseResource.1"), response); //$NON-NLS-1$
			return;
		}

		// Tokens are split on whitespace: "m1" alone fails with 400, while "m1 c1" gives modelETag
		// m1 and contentETag c1; any further tokens are ignored.
		StringTokenizer tokens = new StringTokenizer(etags);
		String modelETag = tokens.nextToken();
		if (!tokens.hasMoreTokens()) {
			sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("BaseResource.2"), response); //$NON-NLS-1$
			return;
		}
		String contentETag = tokens.nextToken();

		// get resource id
		String resourceId = getResourceId(relativeUri, jfsClient);
		// Model URL built from the storage hook and the path id; every later read and write of the
		// model goes to it.
		String practiceElementURL = getStorageURL(jfsClient) + '/' + resourceId;

		// check language, default is "en"
		String language = practiceElement.getLanguage();
		if (language == null) {
			language = "en"; //$NON-NLS-1$
		}

		// get the latest copy of the model
		HttpResponse resp = jfsClient.getResponse(practiceElementURL);
		if (!isResponseOK(resp, jfsClient, response)) {
			return;
		}
		String xml = jfsClient.getResponseString(resp);
		Header header = resp.getFirstHeader("ETag"); //$NON-NLS-1$

		// The body and ETag are read out before the response is released.
		jfsClient.finalizeResponse(resp);
		Document doc = XMLHelper.constructDocument(xml);
		Element root = doc.getDocumentElement();

		Map<String, Object> map = practiceElement.getModelPropertyMap();
		// Check for a lock/unlock operation
		if (practiceElement.getContentPropertyMap().isEmpty() && !map.isEmpty() && map.containsKey("locked-by") && map.size() == 1) { // lock/unlock operation //$NON-NLS-1$
			Object value = map.get("locked-by"); //$NON-NLS-1$
			String xpath = "/jtp:" + practiceElement.getDocumentRootTag() + '/' + "jtp:" + "locked-by"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			IterableNodeList nodes = XMLHelper.query(doc, xpath, PracticeElement.namespaceContext);
			String lastModified = null;

			// byForce=true, in any case, lets a lock replace an existing non-empty owner instead
			// of answering 423.
			String byForceValue = request.getParameter("byForce"); //$NON-NLS-1$
			boolean byForce = byForceValue != null && byForceValue.equalsIgnoreCase("true"); //$NON-NLS-1$

			Element e = null;
			String uri = null;
			// e and uri stay null when the stored model has no locked-by element; uri is read
			// through the prefixed rdf:resource attribute name.
			if (nodes != null && nodes.getLength() > 0) {
				e = (Element) nodes.item(0);
				uri = e.getAttribute("rdf:resource"); //$NON-NLS-1$
			}

			// A String value locks, an empty URIString value unlocks.
			// If already locked, return 423 (locked) and a jsonobject containing relevant info - {"locked-by":"<value of the locked-by element>"}
			if (value instanceof String) {
				boolean isNewElement = false;
				if (e == null) { // need to create this element
					e = doc.createElement("locked-by"); //$NON-NLS-1$
					isNewElement = true;
				} else {
					// check if the locked-by value is empty
					if (uri != null && uri.trim().length() > 0) {
						if (!byForce) {
							JSONObject obj = new JSONObject();
							obj.put("locked-by", uri); //$NON-NLS-1$
							// A null message keeps the stream open so the JSON body with the
							// current owner can follow; writeJSONResponse then closes it. 423 is
							// the WebDAV Locked status.
							sendError(423, null, response);
							writeJSONResponse(response, obj);
							return;
						}
					}
				}
				// The owner stored is always the requesting user, whatever String value was sent;
				// the element is appended only when it was newly created.
				e.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", takeLock(request, jfsClient)); //$NON-NLS-1$ //$NON-NLS-2$
				if (isNewElement) {
					root.appendChild(e);
				}
			} else if (value instanceof URIString) {
				// uri string must be empty
				URIString us = (URIString) value;
				if (us.getUri().trim().length() == 0) {
					// Check if it's locked by the current user. If so, proceed with unlocking.
					// Otherwise, we return the 200 success
					if (uri != null && uri.equalsIgnoreCase(takeLock(request, jfsClient))) {
						// We have to unlock
						e.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					} else {
						// An unlock from a user who does not hold the lock, or with no locked-by
						// element, changes nothing: xml is cleared so no write happens, and the
						// stored model ETag is reported. The owner comparison ignores case.
						xml = null;
						modelETag = header.getValue();
					}
				}
			}

			// A non-null xml at this point means the document is to be written, so it is
			// serialized from the edited DOM.
			if (xml != null) {
				try {
					xml = XmlUtil.toXML(doc);
				} catch (IOException ec) {
					throw new ProcessAuthoringException(ec);
				}
			}

			// The content ETag in the reply is read from storage rather than taken from the
			// request, since this path leaves the content untouched.
			String contentResourceURL = QueryHelper.getTextContentResourceURL(doc, language);

			// refresh the content etag
			if (contentResourceURL != null) {
				resp = jfsClient.getResponse(contentResourceURL);
				if (!isResponseOK(resp, jfsClient, response)) {
					return;
				}
				Header contentHeader = resp.getFirstHeader("ETag"); //$NON-NLS-1$
				contentETag = contentHeader.getValue();
			}

			if (xml != null) {
				// The update receives the ETag of the model fetched above, not the one from the
				// request header.
				resp = jfsClient.updateResource(practiceElementURL, null, xml, null, header.getValue());
				if (!isResponseOK(resp, jfsClient, response)) {
					return;
				}

				lastModified = resp.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
				modelETag = resp.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
				jfsClient.finalizeResponse(resp);
			}
			// lastModified stays null when nothing was written, and that null reaches both
			// waitForIndexUpdate and the Last-Modified header.
			try {
				QueryHelper.waitForIndexUpdate(practiceElementURL, jfsClient, lastModified);
			} catch (ProcessAuthoringException e1) {
				throw new ProcessAuthoringException(e1);
			}

			// The reply ETag joins the model and content ETags through PracticeElement.toETag, in
			// that order.
			String eTag = PracticeElement.toETag(Arrays.asList(modelETag, contentETag));
			response.setHeader("ETag", eTag); //$NON-NLS-1$
			response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
			response.setStatus(HttpServletResponse.SC_OK);
			writePutResponse(practiceElement, response);
			return;
		}

		// Before merging, first-lang values are copied from stored labels to labels in the update
		// that have the same value; a stored label without first-lang maps to the empty string,
		// which is then written as well.
		if (!practiceElement.getPresentationElementMap().isEmpty()) {
			// carry the first-lang attribute of existing labels over to the updated presentations
			IterableNodeList nodes = XMLHelper.query(doc, "//jtp:presentation//@label", PracticeElement.namespaceContext); //$NON-NLS-1$
			int size = nodes.getLength();
			if (size > 0) {
				Map<String, String> labelKeyToLanguageMap = new HashMap<String, String>();
				for (int i = 0; i < size; i++) {
					Attr attr = (Attr) nodes.item(i);
					Element owner = attr.getOwnerElement();
					String lang = owner.getAttribute("first-lang"); //$NON-NLS-1$
					// When two stored labels share a value, the language of the later one wins.
					labelKeyToLanguageMap.put(attr.getValue(), lang);
				}
				for (Element presentationElement : practiceElement.getPresentationElementMap().values()) {
					nodes = XMLHelper.query(presentationElement, "//jtp:presentation//@label", PracticeElement.namespaceContext); //$NON-NLS-1$
					size = nodes.getLength();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							Attr attr = (Attr) nodes.item(i);
							Element owner = attr.getOwnerElement();
							String labelKey = attr.getValue();
							String lang = labelKeyToLanguageMap.get(labelKey);
							if (lang != null) {
								owner.setAttribute("first-lang", lang); //$NON-NLS-1$
							}
						}
					}
				}
			}
		}

		// The stored text-content element for the language gives the content URL through
		// rdf:resource; when it is absent, newContent marks that a content resource must be
		// created for this language.
		Element textContentElement = ResourceUtil.getTextContentElement(doc, language);
		String contentResourceURL = null;
		boolean newContent = textContentElement == null;
		if (textContentElement != null) {
			contentResourceURL = textContentElement.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			practiceElement.setDefaultLanguage(null);
		}

		String updateType = request.getParameter("updateType"); //$NON-NLS-1$
		// updateType=partial selects a merge; any other value, or none, replaces the stored model
		// and content completely.
		if ("partial".equals(updateType)) { //$NON-NLS-1$
			boolean updateTextContentElementRequired = false;
			if (textContentElement != null) {
				String defaultValue = textContentElement.getAttribute("default"); //$NON-NLS-1$
				// The model must be rewritten when the update sends a default flag that differs
				// from the stored default attribute, or when a new language needs its text-content
				// element. Example: stored default="true", with "default" sent and
				// isDefaultContent false, requires a rewrite; a missing attribute parses as false.
				updateTextContentElementRequired = practiceElement.getContentPropertyMap().containsKey("default") //$NON-NLS-1$
						&& practiceElement.isDefaultContent() != Boolean.parseBoolean(defaultValue);
			} else {
				updateTextContentElementRequired = true;
			}

			// When nothing in the model changes, xml becomes null, so the model ETag is neither
			// checked nor written; otherwise a request model ETag that differs from the stored one
			// yields 412.
			if (!updateTextContentElementRequired && practiceElement.getModelPropertyMap().isEmpty() && practiceElement.getPresentationElementMap().isEmpty()) {
				// the model does not need to be updated
				xml = null;
			} else if (!modelETag.equals(header.getValue())) {
				sendError(HttpServletResponse.SC_PRECONDITION_FAILED, Messages.getClientString("BaseResource.4"), response); //$NON-NLS-1$
				return;
			}

			String contentXml = null;
			// For a new language the content XML comes from the update's own RDF/XML, with the
			// generated model URI replaced by the real model URL; the code relies on index 0 being
			// the model and index 1 the content.
			if (newContent) {
				List<RDFXMLResource> resources;
				try {
					resources = practiceElement.toRDFXMLResources();
				} catch (ProcessAuthoringException e) {
					throw new ProcessAuthoringException(e);
				}
				RDFXMLResource modelResource = resources.get(0);
				RDFXMLResource contentResource = resources.get(1);
				contentXml = contentResource.getXML().replace(modelResource.getURI(), practiceElementURL);
				contentResourceURL = contentResource.getURI();
			}

			// Existing content is fetched only when the update changes content properties or
			// externalized strings, and the request's content ETag must equal the stored one or
			// 412 is sent.
			if (!newContent && (!practiceElement.getContentPropertyMap().isEmpty() || !practiceElement.getExternalizedStrings().isEmpty())) {
				resp = jfsClient.getResponse(contentResourceURL);
				if (!isResponseOK(resp, jfsClient, response)) {
					return;
				}
				Header contentHeader = resp.getFirstHeader("ETag"); //$NON-NLS-1$
				if (!contentETag.equals(contentHeader.getValue())) {
					sendError(HttpServletResponse.SC_PRECONDITION_FAILED, Messages.getClientString("BaseResource.5"), response); //$NON-NLS-1$
					return;
				}
				contentXml = jfsClient.getResponseString(resp);
			}

			// Both collections are passed to the model merge; textPropertiesToRemove is then used
			// by the content merge, and the URLs in elementURLsForDeletion are deleted after the
			// model write.
			Collection<String> elementURLsForDeletion = new HashSet<String>();
			Collection<String> textPropertiesToRemove = new HashSet<String>();
			if (xml != null) {
				if (newContent) {
					// add a text-content element for the new language
					Element xmlElement = doc.createElement("text-content"); //$NON-NLS-1$
					xmlElement.setAttribute("xml:lang", language); //$NON-NLS-1$
					xmlElement.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", contentResourceURL); //$NON-NLS-1$ //$NON-NLS-2$
					// The new text-content element goes before the first existing one; when there
					// is none, insertBefore with null appends it.
					Element firstTextContentElement = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "text-content", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
					doc.getDocumentElement().insertBefore(xmlElement, firstTextContentElement);
					textContentElement = xmlElement;
				}
				if (updateTextContentElementRequired) {
					if (practiceElement.isDefaultContent()) {
						textContentElement.setAttribute("default", Boolean.TRUE.toString()); //$NON-NLS-1$
					} else {
						textContentElement.removeAttribute("default"); //$NON-NLS-1$
					}
				}
				mergeModelsOnPartialUpdate(doc, practiceElement, practiceElementURL, jfsClient, elementURLsForDeletion, textPropertiesToRemove);
				try {
					xml = XmlUtil.toXML(doc);
				} catch (IOException e) {
					throw new ProcessAuthoringException(e);
				}
			}

			// Only existing content is merged; new content already holds the complete XML
			// generated from the update.
			if (!newContent && contentXml != null) {
				Document contentDoc = XMLHelper.constructDocument(contentXml);
				mergeContentsOnPartialUpdate(contentDoc, practiceElement, jfsClient, textPropertiesToRemove);
				try {
					contentXml = XmlUtil.toXML(contentDoc);
				} catch (IOException e) {
					throw new ProcessAuthoringException(e);
				}
			}

			String lastModified = null;
			// lastModified ends as the value from the last write made, content after model, and
			// stays null when nothing is written.
			if (xml != null) {
				// The model write sends the request's model ETag, which the check above found
				// equal to the stored one.
				resp = jfsClient.updateResource(practiceElementURL, null, xml, null, modelETag);
				if (!isResponseOK(resp, jfsClient, response)) {
					return;
				}
				lastModified = resp.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
				modelETag = resp.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
				jfsClient.finalizeResponse(resp);

				if (elementURLsForDeletion.size() != 0) {
					for (String resourceUrl : elementURLsForDeletion) {
						try {
							jfsClient.deleteResource(resourceUrl);
						} catch (HttpException e) {
							throw new ProcessAuthoringException(e);
						} catch (IOException e) {
							throw new ProcessAuthoringException(e);
						}
					}
				}
			}

			if (contentXml != null) {
				if (newContent) {
					// The new content URI is split at its last slash into storage area and id, the
					// arguments createResource takes.
					int index = contentResourceURL.lastIndexOf('/');
					String storageAreaURL = contentResourceURL.substring(0, index);
					String contentResourceId = contentResourceURL.substring(index + 1);
					HttpResponse createResponse = jfsClient.createResource(storageAreaURL, contentResourceId, null, contentXml);
					if (!isResponseOK(createResponse, jfsClient, response)) {
						return;
					}
					contentETag = createResponse.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
					lastModified = createResponse.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
					jfsClient.finalizeResponse(createResponse);
				} else {
					resp = jfsClient.updateResource(contentResourceURL, null, contentXml, null, contentETag);
					if (!isResponseOK(resp, jfsClient, response)) {
						return;
					}
					lastModified = resp.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
					contentETag = resp.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
					jfsClient.finalizeResponse(resp);
				}
			}

			try {
				// On the partial path the index wait uses the model URL.
				QueryHelper.waitForIndexUpdate(practiceElementURL, jfsClient, lastModified);
			} catch (ProcessAuthoringException e) {
				throw new ProcessAuthoringException(e);
			}

			String eTag = PracticeElement.toETag(Arrays.asList(modelETag, contentETag));
			response.setHeader("ETag", eTag); //$NON-NLS-1$
			response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
			response.setStatus(HttpServletResponse.SC_OK);
		} else {
			// complete update
			List<RDFXMLResource> resources;
			// Complete update: both documents are rebuilt from the update. The generated model URI
			// is replaced by the stored model URL in both, and for an existing language the
			// generated content URI is replaced by the stored content URL, so the existing
			// resources are overwritten.
			try {
				resources = practiceElement.toRDFXMLResources();
			} catch (ProcessAuthoringException e) {
				throw new ProcessAuthoringException(e);
			}
			RDFXMLResource modelResource = resources.get(0);
			RDFXMLResource contentResource = resources.get(1);
			xml = modelResource.getXML();
			String contentXml = contentResource.getXML();
			xml = xml.replace(modelResource.getURI(), practiceElementURL);
			contentXml = contentXml.replace(modelResource.getURI(), practiceElementURL);

			Document newModelDoc = XMLHelper.constructDocument(xml);
			// Carries over the text-content entries of other languages and any presentation types
			// the update does not resend.
			mergeModelsOnCompleteUpdate(newModelDoc, doc, practiceElement);
			xml = XMLHelper.toXML(newModelDoc);

			if (!newContent) {
				xml = xml.replace(contentResource.getURI(), contentResourceURL);
				contentXml = contentXml.replace(contentResource.getURI(), contentResourceURL);
			}

			// Unlike the partial path, the request's model ETag is not compared with the stored
			// one first; it is sent with the update as is.
			resp = jfsClient.updateResource(practiceElementURL, null, xml, null, modelETag);
			if (!isResponseOK(resp, jfsClient, response)) {
				return;
			}
			// The Last-Modified reported to the client comes from the content write, not from this
			// model write.
			modelETag = resp.getFirstHeader("ETag").getValue(); //$NON-NLS-1$

			String lastModified;
			if (newContent) {
				contentResourceURL = contentResource.getURI();
				int index = contentResourceURL.lastIndexOf('/');
				String storageAreaURL = contentResourceURL.substring(0, index);
				String contentResourceId = contentResourceURL.substring(index + 1);
				HttpResponse createResponse = jfsClient.createResource(storageAreaURL, contentResourceId, null, contentXml);
				if (!isResponseOK(createResponse, jfsClient, response)) {
					return;
				}
				contentETag = createResponse.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
				lastModified = createResponse.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
				jfsClient.finalizeResponse(createResponse);
			} else {
				resp = jfsClient.updateResource(contentResourceURL, null, contentXml, null, contentETag);
				if (!isResponseOK(resp, jfsClient, response)) {
					return;
				}
				contentETag = resp.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
				lastModified = resp.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
				jfsClient.finalizeResponse(resp);
			}

			try {
				// On the complete path the index wait uses the content URL.
				QueryHelper.waitForIndexUpdate(contentResourceURL, jfsClient, lastModified);
			} catch (ProcessAuthoringException e) {
				throw new ProcessAuthoringException(e);
			}

			String eTag = PracticeElement.toETag(Arrays.asList(modelETag, contentETag));
			response.setHeader("ETag", eTag); //$NON-NLS-1$
			response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
			response.setStatus(HttpServletResponse.SC_OK);
		}
		// Reached by the partial and complete paths; the lock path writes its own reply before
		// returning.
		writePutResponse(practiceElement, response);
	}

	/**
	 * Edits newModelDoc so a complete update keeps what the client did not resend. For the
	 * update's own language, the default flag of the stored entry is applied to the new
	 * text-content element; every other stored language gets a fresh text-content element copied
	 * from the stored one and inserted before the new document's text-content element. Stored
	 * presentation types that the update does not contain are appended to the new presentations
	 * element.
	 */
	protected void mergeModelsOnCompleteUpdate(Document newModelDoc, Document currentModelDoc, PracticeElement practiceElement) {
		// We must preserve all the text-content items. If a particular text-content item exists in both
		// newModelDoc and currentModelDoc, the one just specified by the client in newModelDoc is used.
		// If a text-content item exists only in currentModelDoc, it must be copied into newModelDoc.
		List<? extends Node> nodes = XmlUtil.getNodes(currentModelDoc.getDocumentElement().getChildNodes(), "text-content", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
		Element textContentElement = XmlUtil.getElement(newModelDoc.getDocumentElement().getChildNodes(), "text-content", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
		String language = practiceElement.getLanguage();

		if (language == null) {
			language = "en"; //$NON-NLS-1$
		}

		// merge the textContent elements for different languages
		for (Node node : nodes) {
			if (node instanceof Element) {
				Element currentTextContentElement = (Element) node;
				// xml:lang is read by its qualified name; a stored entry without it yields the
				// empty string and is copied as a separate language.
				String currentLanguage = currentTextContentElement.getAttribute("xml:lang"); //$NON-NLS-1$
				boolean isDefaultLanguage = Boolean.parseBoolean(currentTextContentElement.getAttribute("default")); //$NON-NLS-1$
				if (language.equals(currentLanguage)) {
					if (isDefaultLanguage) {
						textContentElement.setAttribute("default", Boolean.TRUE.toString()); //$NON-NLS-1$
					} else {
						textContentElement.removeAttribute("default"); //$NON-NLS-1$
					}
				} else {
					Element xmlElement = newModelDoc.createElement("text-content"); //$NON-NLS-1$
					xmlElement.setAttribute("xml:lang", currentLanguage); //$NON-NLS-1$
					xmlElement.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", currentTextContentElement.getAttribute("rdf:resource")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if (isDefaultLanguage) {
						xmlElement.setAttribute("default", Boolean.TRUE.toString()); //$NON-NLS-1$
					}
					newModelDoc.getDocumentElement().insertBefore(xmlElement, textContentElement);
				}
			}
		}

		// merge the different presentations
		Element newPresentations = XmlUtil.getElement(newModelDoc.getDocumentElement().getChildNodes(), "presentations"); //$NON-NLS-1$
		Element presentations = XmlUtil.getElement(currentModelDoc.getDocumentElement().getChildNodes(), "presentations"); //$NON-NLS-1$
		if (presentations != null) {
			nodes = XmlUtil.getNodes(presentations.getChildNodes(), "presentation", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
			for (Node node : nodes) {
				if (node instanceof Element) {
					Element xmlElement = (Element) node;
					String type = xmlElement.getAttribute("type"); //$NON-NLS-1$
					if (!practiceElement.getPresentationElementMap().containsKey(type)) {
						// didn't replace this type's entry in newModelDoc
						Node presentation = newModelDoc.importNode(xmlElement, true);
						newPresentations.appendChild(presentation);
					}
				}
			}
		}
	}

	/**
	 * The owner value is the users service URL, a slash and the request's user id; locking stores
	 * it, and unlocking compares it ignoring case.
	 */
	private String takeLock(HttpServletRequest request, AbstractProcessAuthoringJfsClient jfsClient) {
		String userID = HttpHelper.getUserId(request);
		// the lock owner is the URL of the requesting user
		return jfsClient.getRootServicesUtil().getUsersService() + '/' + userID;
	}

	/**
	 * A PUT reply body is JSON listing the section and field UUIDs that the element's label helper
	 * generated.
	 */
	protected void writePutResponse(PracticeElement practiceElement, HttpServletResponse response) throws ProcessAuthoringException {
		writeNewUUIDsToResponse(practiceElement.getLabelHelper().getNewUuidMap(), response);
	}

	protected void writeNewUUIDsToResponse(Map<String, List<String>> newUuidMap, HttpServletResponse response) throws ProcessAuthoringException {
		JSONObject json = new JSONObject();
		writeNewUUIDs(newUuidMap, json);
		writeJSONResponse(response, json);
	}

	/**
	 * Only keys present in the map produce output: "section" ids become newSections and "field"
	 * ids become newFields, and an empty map yields an empty object.
	 */
	protected void writeNewUUIDs(Map<String, List<String>> newUuidMap, JSONObject jObj) {
		List<String> list = newUuidMap.get("section"); //$NON-NLS-1$
		if (list != null) {
			JSONArray jArr = new JSONArray();
			jArr.addAll(list);
			jObj.put("newSections", jArr); //$NON-NLS-1$
		}

		list = newUuidMap.get("field"); //$NON-NLS-1$
		if (list != null) {
			JSONArray jArr = new JSONArray();
			jArr.addAll(list);
			jObj.put("newFields", jArr); //$NON-NLS-1$
		}
	}

	/**
	 * Builds the element from a POST body with the same error mapping as
	 * createPracticeElementForPUT.
	 */
	protected PracticeElement createPracticeElementForPOST(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		try {
			return new PracticeElement(doc, jfsClient);
		} catch (HttpResponseException e) {
			throw new ServiceException(e.getMessage(), e.getStatusCode());
		} catch (ProcessAuthoringException e) {
			throw new ProcessAuthoringException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.process.internal.authoring.jfs.resources.ResourceAdapter#post(java.lang.String,
	 * javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
	 * java.lang.Object)
	 */
	@Override
	public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		// not allowed; override in subclass
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.process.internal.authoring.jfs.resources.ResourceAdapter#put(java.lang.String,
	 * javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
	 * java.lang.Object)
	 */
	@Override
	public void put(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		// not allowed; override in subclass
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	/**
	 * Parses the request body; a malformed body yields 400 and null, which callers must treat as
	 * failure.
	 */
	protected List<ResourceInfo> doPost(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		Document doc;
		try {
			doc = XmlUtil.getXmlDocument(request.getInputStream());
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			writePlainTextResponse(response, NLS.bind(Messages.getClientString("BaseResource.6"), e.getMessage())); //$NON-NLS-1$
			return null;
		}
		return doPost(relativeUri, request, response, context, jfsClient, doc);
	}

	/**
	 * No security context is passed on to resource creation.
	 */
	public List<ResourceInfo> doPost(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient, Document doc) throws ProcessAuthoringException {
		return doPost(relativeUri, request, response, context, jfsClient, doc, null);
	}

	/**
	 * checkCreate runs before the element is built, so its exceptions propagate, while any failure
	 * while building the element yields 400 and null.
	 */
	public List<ResourceInfo> doPost(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient, Document doc, String securityContext)
			throws ProcessAuthoringException {
		jfsClient.checkCreate(doc);
		final PracticeElement practiceElement;
		try {
			practiceElement = createPracticeElementForPOST(doc, jfsClient);
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			writePlainTextResponse(response, NLS.bind(Messages.getClientString("BaseResource.6"), e.getMessage())); //$NON-NLS-1$
			return null;
		}
		return doPost(relativeUri, request, response, context, jfsClient, practiceElement, securityContext);
	}

	/**
	 * Converts the element to its RDF/XML resources and creates each one in its storage area. The
	 * new-UUID map is copied and the element disposed before any storage call, so only the copy
	 * remains. The loop stops at the first failing create; resources already created are then
	 * deleted, a failed deletion only being logged, and null is returned with the failing status
	 * already on the response. On success the response gets the last Last-Modified and all ETags
	 * joined by spaces, and the method waits for the first resource to be indexed.
	 */
	protected List<ResourceInfo> doPost(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient,
			PracticeElement practiceElement, String securityContext) throws ProcessAuthoringException {
		String lastModified = null;
		List<RDFXMLResource> resources;

		try {
			resources = practiceElement.toRDFXMLResources();
		} catch (ProcessAuthoringException e) {
			throw new ProcessAuthoringException(e);
		}
		Map<String, List<String>> newUuidMap = new HashMap<String, List<String>>(practiceElement.getLabelHelper().getNewUuidMap());
		practiceElement.dispose();
		practiceElement = null;

		List<ResourceInfo> resourceInfos = new ArrayList<ResourceInfo>();
		int size = resources.size();
		StringBuilder eTags = new StringBuilder();

		// create each resource in its storage area
		for (int i = 0; i < size; i++) {
			RDFXMLResource resource = resources.get(i);
			// A URI ".../storage/abc" splits into area ".../storage" and id "abc".
			int index = resource.getURI().lastIndexOf('/');
			String storageAreaURL = resource.getURI().substring(0, index);
			String resourceId = resource.getURI().substring(index + 1);
			HttpResponse internalResponse = jfsClient.createResource(storageAreaURL, resourceId, securityContext, resource.getXML());
			if (!isResponseOK(internalResponse, jfsClient, response)) {
				break;
			}

			String eTag = internalResponse.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
			// Each ETag gets a trailing space that is trimmed when the header is set, so two
			// resources give "m1 c1", the form doPut expects.
			eTags.append(eTag).append(' ');
			lastModified = internalResponse.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
			jfsClient.finalizeResponse(internalResponse);
			ResourceInfo resourceInfo = new ResourceInfo(resource.getURI(), eTag, lastModified);
			resourceInfo.newUuidMap = newUuidMap;
			resourceInfos.add(resourceInfo);
		}

		// The sizes differ only when the loop broke, since each successful create adds exactly one
		// record.
		if (resourceInfos.size() != resources.size()) {
			// problem, need to undo what was saved just above
			for (ResourceInfo info : resourceInfos) {
				try {
					delete(info.getUrl(), jfsClient);
				} catch (ProcessAuthoringException e) {
					log.error(NLS.bind(Messages.getClientString("BaseResource.8"), info.getUrl()), e); //$NON-NLS-1$
				}
			}
			return null;
		}

		response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
		response.setHeader("ETag", eTags.toString().trim()); //$NON-NLS-1$

		try {
			// The index wait covers only the first created resource.
			QueryHelper.waitForIndexUpdate(resourceInfos.get(0).getUrl(), jfsClient, lastModified);
		} catch (ProcessAuthoringException e) {
			throw new ProcessAuthoringException(e);
		}

		return resourceInfos;
	}

	/**
	 * Writes the string as UTF-8 plain text and closes the stream, so status and headers must be
	 * set first and nothing can be written afterwards; a failure while closing is ignored, unlike
	 * in writeJSONResponse.
	 */
	protected static void writePlainTextResponse(HttpServletResponse response, String output) throws ProcessAuthoringException {
		ServletOutputStream out = null;

		try {
			response.setContentType("text/plain;charset=UTF-8"); //$NON-NLS-1$

			out = response.getOutputStream();
			out.write(output.getBytes("UTF-8")); //$NON-NLS-1$
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}

	}

	/**
	 * Uses application/xml with UTF-8 as the default content type.
	 */
	protected void writeXmlResponse(HttpServletResponse response, String output) throws ProcessAuthoringException {
		writeXmlResponse(response, output, "application/xml;charset=UTF-8"); //$NON-NLS-1$
	}

	/**
	 * The bytes are always UTF-8, so the content type passed in should declare that charset or
	 * name a format that implies it; the stream is flushed and closed after the write.
	 */
	protected void writeXmlResponse(HttpServletResponse response, String output, String contentTypeString) throws ProcessAuthoringException {
		response.setContentType(contentTypeString);

		try {
			ServletOutputStream out = response.getOutputStream();

			out.write(output.getBytes("UTF-8")); //$NON-NLS-1$
			out.flush();
			out.close();
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
	}

	/**
	 * Streams a storage entity straight to the servlet response, copying its content type when
	 * there is one and its length only when it is known (non-negative). The length is cast to int,
	 * so it must fit in an int.
	 */
	public static void writeResponse(HttpServletResponse response, HttpResponse internalResponse) throws ProcessAuthoringException {
		HttpEntity entity = internalResponse.getEntity();
		Header header = entity.getContentType();
		String contentType = header != null ? header.getValue() : null;
		if (contentType != null) {
			response.setContentType(contentType);
		}
		long contentLength = entity.getContentLength();
		if (contentLength >= 0) {
			response.setContentLength((int) contentLength);
		}
		try {
			entity.writeTo(response.getOutputStream());
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
	}

	/**
	 * Returns the element for the path with no language given, or null after copying a
	 * ServiceException's status and message to the response, so callers must check for null; other
	 * ProcessAuthoringExceptions propagate.
	 */
	public PracticeElement getResourceElement(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String resourceId = getResourceId(relativeUri, jfsClient);
		PracticeElement practiceElement = null;

		try {
			practiceElement = loadPracticeElement(resourceId, jfsClient, null);
		} catch (ServiceException e) {
			response.setStatus(e.getStatusCode());
			if (e.getMessage() != null) {
				writePlainTextResponse(response, e.getMessage());
			}
		}
		return practiceElement;
	}

	protected boolean shouldRedirect(HttpServletRequest request) {
		boolean prohibitRedirect = Boolean.parseBoolean(request.getParameter("noredirect")); //$NON-NLS-1$
		if (prohibitRedirect) {
			return false;
		}
		// redirect only when the client accepts any media type
		String acceptHeader = request.getHeader("Accept"); //$NON-NLS-1$
		if (acceptHeader != null && acceptHeader.contains("*/*")) { //$NON-NLS-1$
			return true; // yes
		}
		return false; // no
	}

	/**
	 * Hook for the URL of a presentation to redirect to; returning null, as here, makes doGet
	 * answer 406 to redirect requests.
	 */
	protected String getResourcePresentation(String resourceId, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		return null;
	}

	/**
	 * Relays a ServiceException's status and message. A LicenseException also gets a Warning
	 * header with code 199, agent ProcessAuthoringLicense and a quoted URL-encoded message in
	 * which spaces are "%20" rather than "+": a message "a b" gives 199 ProcessAuthoringLicense
	 * "a%20b". The header is set before the body because the body write closes the stream.
	 */
	public static void handleException(ServiceException e, HttpServletResponse response) throws ProcessAuthoringException {
		ServiceException svcEx = e;

		if (e instanceof LicenseException) {
			String msg = Messages.getClientString("BaseResource.3"); //$NON-NLS-1$
			try {
				msg = URLEncoder.encode(msg, "UTF-8"); //$NON-NLS-1$
				msg = msg.replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (UnsupportedEncodingException e1) {
				// UTF-8 is always supported
			}
			String warningHeader = "199 ProcessAuthoringLicense \"" + msg + '"'; //$NON-NLS-1$
			response.setHeader("Warning", warningHeader); //$NON-NLS-1$
		}
		response.setStatus(svcEx.getStatusCode());
		if (svcEx.getMessage() != null) {
			writePlainTextResponse(response, svcEx.getMessage());
		}
	}

}
