/*
 * Serves HTTP GET, HEAD, PUT, POST and DELETE for practice elements, each stored as one model
 * resource plus one text-content resource per language, through a storage client created for each
 * request. Handlers take the resource ID from the relative URI's last segment, build storage URLs
 * from getStorageURL and call the client. The URL hooks return null in this class and can be
 * overridden. PUT reads the stored model, migrates it when needed, and then does one of three
 * things: handles a lock request, merges a partial update into the stored model and content, or
 * rebuilds both from the request. ETags travel as one composite value made from the model and
 * content ETags, and a PUT must send both back in its ETag header.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.http.util.LanguageRange;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jfs.app.servlet.util.ServletRequestUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.internal.authoring.common.utils.LicenseException;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.common.utils.XMLHelper;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.process.internal.authoring.service.representations.AbstractReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.CompactRenderingRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.LockedByRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.OslcCoreUiPreviewRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.AbstractAuthoringRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.DescriptionRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.DescriptionViewRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.FieldRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.IPractices;
import com.ibm.team.process.internal.authoring.service.representations.presentation.SectionRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.DescriptionViewModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.FieldModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.FieldStorageRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.GroupModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeElementModelReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeElementModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.SectionModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.StructureViewModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.TextContentReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.TextContentRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ViewModelRepresentation;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.AuthoringResourceCompactRendering;
import com.ibm.team.process.internal.authoring.service.utils.AuthoringStorageResource;
import com.ibm.team.process.internal.authoring.service.utils.Fields;
import com.ibm.team.process.internal.authoring.service.utils.HttpHelper;
import com.ibm.team.process.internal.authoring.service.utils.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.MigrationHelper;
import com.ibm.team.process.internal.authoring.service.utils.Practice;
import com.ibm.team.process.internal.authoring.service.utils.PracticeElement;
import com.ibm.team.process.internal.authoring.service.utils.PresentationMerger;
import com.ibm.team.process.internal.authoring.service.utils.PreviewUtil;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;
import com.ibm.team.process.internal.authoring.service.utils.RDFXMLResource;
import com.ibm.team.process.internal.authoring.service.utils.RepresentationUtil;
import com.ibm.team.process.internal.authoring.service.utils.ResourceUtil;
import com.ibm.team.process.internal.authoring.service.utils.ResponseData;
import com.ibm.team.process.internal.authoring.service.utils.StructureModelPresentationIterator;
import com.ibm.team.process.internal.authoring.service.utils.TextHelper;
import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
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
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;

public abstract class BaseResource extends AuthoringResource {
	private static final Log log = LogFactory.getLog(BaseResource.class);
	protected static final String CONTENT_TYPE_TEXT_HTML_UTF8 = "text/html;charset=UTF-8"; //$NON-NLS-1$
	/**
	 * Query parameter for the language. getLanguage prefers it over Accept-Language, while doHead
	 * reads only this parameter.
	 */
	public static final String LANGUAGE_QUERY_PARAM = "lang"; //$NON-NLS-1$
	/**
	 * doGet renders an HTML preview when this parameter is largePreview or smallPreview.
	 */
	public static final String PREVIEW_QUERY_PARAM = "preview"; //$NON-NLS-1$
	/**
	 * Its value is passed as the presentation type to toJSON and toXML in doGet.
	 */
	public static final String VIEW_QUERY_PARAM = "view";

	/**
	 * Writes a ServiceException to the response. The status comes from the exception. The message
	 * is written as HTML when the client accepts text/html and as plain text otherwise. A
	 * LicenseException also gets a Warning header that carries the URL-encoded localized license
	 * message.
	 */
	public static void handleException(
			ServiceException processAuthoringException,
			HttpServletRequest request, HttpServletResponse response)
			throws ProcessAuthoringException {

		if (processAuthoringException instanceof LicenseException) {

			final String warnMsg = Messages.getClientString("BaseResource.3"); //$NON-NLS-1$
			String encodedWarn = warnMsg;
			try {
				encodedWarn = URLEncoder.encode(warnMsg,"UTF-8"); //$NON-NLS-1$
				// Encode spaces as "%20" instead of "+"
				encodedWarn = encodedWarn.replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (UnsupportedEncodingException e) {
				// Without UTF-8 support the message is sent unencoded
			}
			// The header reads 199 ProcessAuthoringLicense followed by the quoted text. For a
			// message a b+c, URLEncoder gives a+b%2Bc and the replace gives a%20b%2Bc, so encoded
			// spaces become %20 while a literal plus stays %2B.
			String warningHeaderValue = new StringBuilder(
					"199").append(" ").append("ProcessAuthoringLicense").append(" ").append("\"").append(encodedWarn).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ 
			response.setHeader("Warning", warningHeaderValue); //$NON-NLS-1$ 
		}
		ServiceException svcEx = processAuthoringException;
		response.setStatus(svcEx.getStatusCode());
		// The status is set before any body, so it holds even when the message is null and no body
		// is written.
		if (svcEx.getMessage() != null) {
			if (ServletRequestUtil.isMimeTypeAcceptable(request,
					"text/html", null)) { //$NON-NLS-1$
				doWriteTextResponse(response, svcEx.getMessage(),
						"text/html"); //$NON-NLS-1$
			} else {
				doWritePlainTextResponse(response, svcEx.getMessage());
			}
		}
	}

	/**
	 * Serializes the object as UTF-8 with content type text/javascript and closes the output
	 * stream in finally, so nothing more can be written to the response afterwards. An
	 * IOException, including one thrown by close, is rethrown wrapped in
	 * ProcessAuthoringException.
	 */
	protected static void writeJSONResponse(HttpServletResponse response,
			JSONObject jsonObject) throws ProcessAuthoringException {
		ServletOutputStream outputStream = null;
		try {
			try {
				response.setContentType("text/javascript;charset=UTF-8");
				outputStream = response.getOutputStream();
				outputStream.write(jsonObject.toString().getBytes("UTF-8"));
			} finally {
				if (outputStream != null) {
					outputStream.close();
				}
			}
		} catch (IOException exception) {
			throw new ProcessAuthoringException(exception);
		}
	}

	protected BaseResource(IJfsClientFactory jfsClientFactory) {
		super(jfsClientFactory);
	}

	/**
	 * True when any media range in Accept has type application/json or text/json, whatever its q
	 * value or position. For Accept text/html, application/json;q=0.1 the result is true. A
	 * missing Accept header gives false, so doGet falls back to XML.
	 */
	protected boolean isJSONRequest(HttpServletRequest request) {
		String accept = request.getHeader("Accept");
		if (accept != null) {
			for (MediaRange media : MediaRange.parse(accept)) {
				String type = media.getType();
				if ("application/json".equals(type) || "text/json".equals(type)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Returns the raw DELETE response. The caller must check its status and pass it to
	 * finalizeResponse. An IOException is wrapped in ProcessAuthoringException.
	 */
	protected HttpResponse delete(String resourceUrl,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		try {
			return jfsClient.deleteResource(resourceUrl);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
	}

	/**
	 * Returns the last slash-separated segment, or null when the URI splits into fewer than two
	 * parts; the client argument is not used. practices/abc and practices/abc/ both give abc,
	 * since split drops trailing empty strings, and /abc also gives abc. A bare abc or an empty
	 * string gives null, which the handlers answer with 404.
	 */
	public String getResourceId(String relativeUri,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String[] segments = relativeUri.split("/");
		if (segments.length > 1) {
			return segments[segments.length - 1];
		}
		return null;
	}

	/**
	 * Describes one storage resource created by doPost: its URL, the ETag and Last-Modified
	 * returned by the create, and the map of new section and field UUIDs. Instances come only from
	 * the private constructor, and doPost assigns newUuidMap directly after construction.
	 */
	public static class ResourceInfo {
		private String url;
		private String eTag;
		private boolean isModel;
		private String lastModified;
		private Map<String, List<String>> newUuidMap;

		private ResourceInfo(String url, String eTag, String lastModified) {
			this.url = url;
			this.eTag = eTag;
			this.lastModified = lastModified;
		}

		public String getUrl() {
			return url;
		}

		public String getETag() {
			return eTag;
		}

		public boolean isModel() {
			return isModel;
		}

		public String getLastModified() {
			return lastModified;
		}

		/**
		 * All ResourceInfo objects from one doPost call return the same map instance.
		 */
		public Map<String, List<String>> getNewUuidMap() {
			return newUuidMap;
		}
	}

	/**
	 * Creates a storage client for this request and resolves the ID from the URI. When there is no
	 * ID it answers 404 with no body.
	 */
	@Override
	public void doGet(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context)
			throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request,
				response, context);
		String resourceId = getResourceId(relativeUri, jfsClient);
		if (resourceId != null) {
			doGet(resourceId, request, response, context, jfsClient);
		} else {
			response.setStatus(404);
		}
	}

	/**
	 * Delegates to performDelete, which is protected, so a subclass can change how a delete is set
	 * up.
	 */
	@Override
	public void doDelete(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context)
			throws ProcessAuthoringException {
		performDelete(relativeUri, request, response, context);
	}

	/**
	 * Creates the client that the rest of the delete chain uses.
	 */
	protected void performDelete(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context)
			throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request,
				response, context);
		deleteResource(relativeUri, request, response, context, jfsClient);
	}
	/**
	 * Deletes with a client the caller already has. It answers 404 when the URI has no ID segment;
	 * otherwise it runs the per-ID doDelete and discards the status that method returns.
	 */
	public void deleteResource(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String resourceId = getResourceId(relativeUri, jfsClient);
		if (resourceId != null) {
			doDelete(resourceId, request, response, context, jfsClient);
		} else {
			response.setStatus(404);
		}
	}

	/**
	 * Lists the model URL first, followed by every text-content URL that QueryHelper finds for it.
	 * The order matters because deleteResources stops at the first unexpected failure, so the
	 * model is deleted before its contents. With a null storage URL the result is an empty
	 * immutable list and nothing is deleted.
	 */
	protected List<String> getStorageResourceURLs(String resourceId,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String storageURL = getStorageURL(jfsClient);
		if (storageURL != null) {
			ArrayList<String> list = new ArrayList<String>();
			String url = new StringBuilder(storageURL).append('/')
					.append(resourceId).toString();
			list.add(url);
			try {
				list.addAll(QueryHelper.getAllTextContentResourceURLs(url,
						jfsClient));
			} catch (ProcessAuthoringException e) {
				throw new ProcessAuthoringException(e);
			}
			return list;
		}
		return Collections.emptyList();
	}

	/**
	 * Calls checkDelete on storage URL/ID before anything is removed. A LicenseException is
	 * written as status, Warning header and message, and its status is returned; other exceptions
	 * propagate. Otherwise every storage resource of the element is deleted, and the status
	 * written to the response is returned: 200, or the status of the failing storage call.
	 */
	public int doDelete(String resourceId, HttpServletRequest request,
			HttpServletResponse response, Object context,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		// String.valueOf keeps a null storage URL from throwing. With no storage URL and ID abc,
		// the URI checked is null/abc.
		String storageResourceUri = new StringBuilder(String.valueOf(getStorageURL(jfsClient)))
				.append('/').append(resourceId).toString();
		try {
			jfsClient.checkDelete(storageResourceUri);
		} catch (LicenseException e) {
			handleException(e, request, response);
			return e.getStatusCode();
		}
		List<String> storageResourceURLs = getStorageResourceURLs(resourceId,
				jfsClient);
		return deleteResources(resourceId, storageResourceURLs, request,
				response, context, jfsClient);
	}

	/**
	 * Performs the same check and deletions as the HTTP variant but writes no response. A
	 * LicenseException becomes a ProcessAuthoringException that carries the localized license
	 * message and the exception's status. A ServiceException from a failed deletion propagates.
	 */
	public void doDelete(String resourceId,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String storageResourceUri = new StringBuilder(String.valueOf(getStorageURL(jfsClient)))
				.append('/').append(resourceId).toString();
		try {
			jfsClient.checkDelete(storageResourceUri);
		} catch (LicenseException e) {
			String msg = Messages.getClientString("BaseResource.3"); //$NON-NLS-1$
			throw new ProcessAuthoringException(msg, e.getStatusCode());
		}
		List<String> storageResourceURLs = getStorageResourceURLs(resourceId,
				jfsClient);
		deleteResources(resourceId, storageResourceURLs, jfsClient);
	}

	/**
	 * Maps the deletion outcome onto the response. Success gives 200 and the Last-Modified of the
	 * last deleted resource. A ServiceException gives its status and storage message as plain
	 * text. The status written is also returned.
	 */
	protected int deleteResources(String resourceId,
			List<String> storageResourceURLs, HttpServletRequest request,
			HttpServletResponse response, Object context,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		int status = HttpServletResponse.SC_OK;
		String msg = null;
		String lastModified = null;
		try {
			lastModified = deleteResources(resourceId, storageResourceURLs,
					jfsClient);
		} catch (ServiceException e) {
			status = e.getStatusCode();
			msg = e.getMessage();
		}
		response.setStatus(status);
		if (lastModified != null) {
			response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
		}
		if (msg != null) {
			doWritePlainTextResponse(response, msg);
		}
		return status;
	}

	/**
	 * Deletes each URL in list order and returns the Last-Modified header of the last DELETE that
	 * counted as successful. Only 200 is success. Any other status throws a ServiceException whose
	 * message is the storage body, except for the skip rule below, and deletions made before the
	 * failure stay done.
	 */
	private String deleteResources(String resourceId,
			List<String> storageResourceURLs,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String lastModified = null;
		for (String url : storageResourceURLs) {
			HttpResponse deleted = delete(url, jfsClient);
			try {
				int code = deleted.getStatusLine().getStatusCode();
				if (code != HttpServletResponse.SC_OK) {
					// Missing text contents are skipped; only the main resource must exist
					if (resourceId != null
							&& (code == HttpServletResponse.SC_NOT_FOUND || code == HttpServletResponse.SC_GONE)
							&& !url.endsWith(new StringBuilder("/")
									.append(resourceId).toString())) {
						continue;
					}
					String msg = null;
					try {
						// A failure while reading the body is only logged and leaves the message
						// null; the ServiceException still carries the storage status.
						msg = EntityUtils.toString(deleted.getEntity(), "UTF-8"); //$NON-NLS-1$
					} catch (IOException e) {
						log.error(e);
					} catch (ParseException e) {
						log.error(e);
					}
					throw new ServiceException(msg, code);
				}
				lastModified = deleted.getFirstHeader("Last-Modified")
						.getValue();
			} finally {
				// The finally block also runs on continue and on throw, so every DELETE response
				// is finalized, including skipped ones.
				jfsClient.finalizeResponse(deleted);
			}
		}
		return lastModified;
	}

	/**
	 * Hook that returns the storage area URL to which IDs are appended. It returns null here: HEAD
	 * then does nothing, the deletion list is empty, and URIs built with String.valueOf begin with
	 * the text null.
	 */
	protected String getStorageURL(AbstractProcessAuthoringJfsClient jfsClient) {
		return null;
	}

	/**
	 * Hook for the public base URL used in previews. It returns null here, which string
	 * concatenation renders as null/<id>.
	 */
	protected String getFrontSideURL(
			AbstractProcessAuthoringJfsClient jfsClient) {
		return null;
	}

	/**
	 * Hook for the preview icon URL; null here.
	 */
	protected String getIconURL(HttpServletRequest request, Object context) {
		return null;
	}

	protected String getServerDomain(HttpServletRequest request) {
		return new StringBuilder(String.valueOf(request.getScheme())).append("://")
				.append(request.getServerName()).append(":")
				.append(request.getServerPort()).toString();
	}

	/**
	 * Delegates to the client's checkHttpResponse. isResponseOK treats a ServiceException thrown
	 * from it as a failed response.
	 */
	public static void checkResponse(HttpResponse response,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		jfsClient.checkHttpResponse(response);
	}

	/**
	 * On a ServiceException, copies its status and message into the servlet response and returns
	 * false, so callers must stop at once and write no status of their own. The internal response
	 * is not finalized here.
	 */
	public static boolean isResponseOK(HttpResponse internalResponse,
			AbstractProcessAuthoringJfsClient jfsClient,
			HttpServletResponse response) throws ProcessAuthoringException {
		try {
			checkResponse(internalResponse, jfsClient);
		} catch (ServiceException e) {
			response.setStatus(e.getStatusCode());
			if (e.getMessage() != null) {
				doWritePlainTextResponse(response, e.getMessage());
			}
			return false;
		}
		return true;
	}

	/**
	 * Resolves the ID as doGet does and answers 404 when there is none.
	 */
	@Override
	public void doHead(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context)
			throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request,
				response, context);
		String resourceId = getResourceId(relativeUri, jfsClient);
		if (resourceId != null) {
			doHead(resourceId, request, response, context, jfsClient);
		} else {
			response.setStatus(404);
		}
	}

	/**
	 * Sends HEAD to the model, then to the text content in the language from the lang parameter,
	 * which defaults to en; Accept-Language is not consulted here, unlike getLanguage. A non-200
	 * from either request is copied to the response status and nothing else is set. On success the
	 * response gets the composite ETag and the later of the two Last-Modified values. With a null
	 * storage URL the response is left untouched.
	 */
	protected void doHead(String resourceId, HttpServletRequest request,
			HttpServletResponse response, Object context,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String storageURL = getStorageURL(jfsClient);
		if (storageURL != null) {
			String resourceUrl = new StringBuilder(storageURL).append('/')
					.append(resourceId).toString();
			HttpResponse headResp = jfsClient.headResponse(resourceUrl);
			try {
				int code = headResp.getStatusLine().getStatusCode();
				if (code != HttpServletResponse.SC_OK) {
					response.setStatus(code);
					return;
				}
				List<String> etags = new ArrayList<String>();
				Header header = headResp.getFirstHeader("ETag"); //$NON-NLS-1$
				etags.add(header.getValue());
				String lastModified = headResp.getFirstHeader("Last-Modified")
						.getValue();
				jfsClient.finalizeResponse(headResp);
				String language = request.getParameter(LANGUAGE_QUERY_PARAM);
				if (language == null) {
					language = "en"; //$NON-NLS-1$
				}
				String contentUrl = null;
				try {
					contentUrl = QueryHelper.getTextContentResourceURL(
							resourceUrl, language, jfsClient);
				} catch (ProcessAuthoringException e) {
					throw new ProcessAuthoringException(e);
				}
				if (contentUrl != null) {
					headResp = jfsClient.headResponse(contentUrl);
					code = headResp.getStatusLine().getStatusCode();
					if (code != HttpServletResponse.SC_OK) {
						response.setStatus(code);
						return;
					}
					header = headResp.getFirstHeader("ETag"); //$NON-NLS-1$
					etags.add(header.getValue());
					header = headResp.getFirstHeader("Last-Modified");
					// If the content was modified after the model, its Last-Modified replaces the
					// model's; equal times keep the model's value.
					Timestamp modelTimestamp = DateUtil
							.parseTimeRFC2616(lastModified);
					Timestamp contentTimestamp = DateUtil
							.parseTimeRFC2616(header.getValue());
					if (contentTimestamp.after(modelTimestamp)) {
						lastModified = header.getValue();
					}
				}
				response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
				// The ETags are listed model first and content second, the same order doPut
				// expects when it splits the ETag header.
				String eTag = PracticeElement.toETag(etags, jfsClient);
				response.setHeader("ETag", eTag); //$NON-NLS-1$
				response.setStatus(HttpServletResponse.SC_OK);
			} finally {
				jfsClient.finalizeResponse(headResp);
			}
		}
	}

	/**
	 * Loads the element in the request language and renders it. A ServiceException from loading or
	 * rendering is written through handleException; other exceptions propagate.
	 */
	protected void doGet(String resourceId, HttpServletRequest request,
			HttpServletResponse response, Object context,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String language = getLanguage(request);
		PracticeElement element;
		try {
			element = loadPracticeElement(resourceId, jfsClient, language);
			doGet(element, request, response, context, jfsClient);
		} catch (ServiceException e) {
			handleException(e, request, response);
		}
	}

	/**
	 * Picks one rendering in a fixed order: compact XML for OSLC clients as PreviewUtil detects
	 * them, compact rendering, HTML preview, redirect to the presentation, and finally the element
	 * itself as JSON or XML. The first match returns at once, so a compact or preview request
	 * never gets the cache, ETag or Last-Modified headers.
	 */
	protected void doGet(PracticeElement element, HttpServletRequest request,
			HttpServletResponse response, Object context,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String presentationType = request.getParameter(VIEW_QUERY_PARAM);
		String language = getLanguage(request);
		try {
			if (PreviewUtil.isOslcCompactRequest(request)) {
				response.setStatus(HttpServletResponse.SC_OK);
				doWriteTextResponse(
						response,
						getPreviewRepresentation(
								new OslcCoreUiPreviewRepresentation(), element,
								context, request, language), "application/x-oslc-compact+xml"); //$NON-NLS-1$
				return;
			} else if (PreviewUtil.isCompactRenderingRequest(request)) {
				response.setStatus(HttpServletResponse.SC_OK);
				doWriteTextResponse(
						response,
						getPreviewRepresentation(
								new CompactRenderingRepresentation(), element,
								context, request, language), "application/x-jazz-compact-rendering"); //$NON-NLS-1$
				return;
			} else {
				// Any other preview value, or none, falls through to the redirect check.
				String preview = request.getParameter(PREVIEW_QUERY_PARAM);
				if (preview != null
						&& (preview.equals("largePreview") || preview //$NON-NLS-1$
								.equals("smallPreview"))) { //$NON-NLS-1$
					renderPreview(response, element,
							(IServiceContext) context);
					return;
				}
				// The redirect target comes from getResourcePresentation. A null target gives 406,
				// and the hook always returns null in this class.
				if (shouldRedirect(request)) {
					String location = getResourcePresentation(
							element.getResourceId(), jfsClient);
					if (location == null) {
						response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
						return;
					}
					response.setStatus(HttpServletResponse.SC_TEMPORARY_REDIRECT);
					response.setHeader("Location", location); //$NON-NLS-1$
					return;
				}
			}
			// Cache prevention, ETag and Last-Modified are applied only to the direct
			// representation, before the status and body are written.
			preventCache(request, response);
			response.setHeader("ETag", element.getETag());
			response.setHeader("Last-Modified", element.getLastModified());
			response.setStatus(HttpServletResponse.SC_OK);
			// JSON wins when Accept lists a JSON type, and the view parameter is passed along even
			// when null. For XML, a missing view parameter selects the element's default toXML.
			if (isJSONRequest(request)) {
				writeJSONResponse(response, element.toJSON(presentationType));
			} else {
				if (presentationType != null) {
					doWriteXmlResponse(response,
							element.toXML(presentationType));
				} else {
					doWriteXmlResponse(response, element.toXML());
				}
			}
		} catch (ServiceException e) {
			handleException(e, request, response);
		}
	}

	/**
	 * Renders the element as HTML through AuthoringResourceCompactRendering and writes it with
	 * status 200. The context must be an IServiceContext, otherwise the cast throws
	 * ClassCastException.
	 */
	protected void renderPreview(HttpServletResponse response,
			PracticeElement element, IServiceContext context)
			throws ProcessAuthoringException {
		AuthoringResourceCompactRendering compactRendering = new AuthoringResourceCompactRendering(
				context, element);
		String renderedHTML = compactRendering.renderPreview();

		response.setStatus(HttpServletResponse.SC_OK);
		doWriteTextResponse(response, renderedHTML, CONTENT_TYPE_TEXT_HTML_UTF8);
	}

	private String getPreviewRepresentation(AbstractRepresentation rep,
			PracticeElement element, Object context,
			HttpServletRequest request, String lanuage)
			throws ProcessAuthoringException {
		String resourceId = element.getResourceId();
		String about = getFrontSideURL(element.getJfsClient()) + '/'
				+ resourceId;
		String title = element.getTitle();
		String iconUrl = getIconURL(request, context);
		PreviewUtil.fillPreviewRepresentation(rep, about, title, about, iconUrl,
				lanuage);
		try {
			return rep.toXmlString();
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
	}

	/**
	 * Sets the status and writes a plain-text body only when a message is given; a null message
	 * leaves the body free for a JSON writer, as handleLockRequest uses it.
	 */
	public static void sendError(int sc, String msg,
			HttpServletResponse response) throws ProcessAuthoringException {
		response.setStatus(sc);
		if (msg != null) {
			doWritePlainTextResponse(response, msg);
		}
	}

	/**
	 * Builds the element from a PUT document. The doPut callers turn any exception thrown here
	 * into 400. The method is protected, so a subclass can return a more specific element.
	 */
	protected PracticeElement createPracticeElementForPUT(Document doc,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		PracticeElement element;
		try {
			element = new PracticeElement(doc, jfsClient);
		} catch (ProcessAuthoringException e) {
			throw new ProcessAuthoringException(e);
		}
		return element;
	}

	/**
	 * The language may be null, as getResourceElement passes it.
	 */
	protected PracticeElement loadPracticeElement(String resourceId,
			AbstractProcessAuthoringJfsClient jfsClient, String lang)
			throws ProcessAuthoringException {
		return new PracticeElement(resourceId, jfsClient, lang);
	}

	/**
	 * Creates the client and hands off to the stream-reading doPut.
	 */
	@Override
	public void doPut(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context)
			throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request,
				response, context);
		doPut(relativeUri, request, response, context, jfsClient);
	}

	/**
	 * Parses the body as XML and answers 400 with the parse message on failure. It then calls
	 * checkUpdate on <storage URL>/<ID> and builds the element, again answering 400 on failure.
	 * The element is disposed in finally once the main doPut returns or throws.
	 */
	public void doPut(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		PracticeElement element = null;
		Document doc;
		try {
			doc = XmlUtil.getXmlDocument(request.getInputStream());
		} catch (Exception exception) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			doWritePlainTextResponse(
					response,
					NLS.bind(Messages.getClientString("BaseResource.0"), //$NON-NLS-1$
							exception.getMessage()));
			return;
		}
		String storageResourceUri = new StringBuilder(String.valueOf(getStorageURL(jfsClient)))
				.append('/')
				.append(HttpHelper.getResourceId(relativeUri)).toString();
		// Nothing here catches checkUpdate, so whatever it throws reaches the caller with no
		// response written by this method.
		jfsClient.checkUpdate(storageResourceUri, doc);
		try {
			element = createPracticeElementForPUT(doc, jfsClient);
		} catch (Exception exception) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			doWritePlainTextResponse(
					response,
					NLS.bind(Messages.getClientString("BaseResource.0"), //$NON-NLS-1$
							exception.getMessage()));
			return;
		}
		try {
			doPut(relativeUri, request, response, context, element, jfsClient);
		} finally {
			element.dispose();
		}
	}

	/**
	 * Variant for a document the caller has already parsed; it creates its own client. A null
	 * document skips element creation, and the null element is passed on unchanged. An element
	 * that was built is disposed in finally.
	 */
	public void doPut(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context, Document doc)
			throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request,
				response, context);
		String storageResourceUri = new StringBuilder(String.valueOf(getStorageURL(jfsClient)))
				.append('/')
				.append(HttpHelper.getResourceId(relativeUri)).toString();
		jfsClient.checkUpdate(storageResourceUri, doc);
		PracticeElement element = null;
		try {
			if (doc != null) {
				element = createPracticeElementForPUT(doc, jfsClient);
			}
		} catch (Exception exception) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			doWritePlainTextResponse(
					response,
					NLS.bind(Messages.getClientString("BaseResource.0"), //$NON-NLS-1$
							exception.getMessage()));
			return;
		}
		try {
			doPut(relativeUri, request, response, context, element, jfsClient);
		} finally {
			if (element != null) {
				element.dispose();
			}
		}
	}

	/**
	 * Merges a partial PUT into the stored text content in three steps. First it drops stored
	 * fields whose identifier is in textPropertiesToRemove. Then it copies simple values into
	 * same-named public fields of the content. Finally it adds the text of each description-view
	 * field through the Fields helper. doPut runs the model merge first, because that merge fills
	 * textPropertiesToRemove.
	 */
	protected void mergeContentsOnPartialUpdate(
			TextContentRepresentation contentRepresentation,
			PracticeElement element,
			AbstractProcessAuthoringJfsClient jfsClient,
			Collection<String> textPropertiesToRemove)
			throws ProcessAuthoringException {

		if (contentRepresentation.fields != null) {
			if (contentRepresentation.fields.fields != null
					&& contentRepresentation.fields.fields.length > 0) {
				// Drop the stored fields of the properties being removed
				if (textPropertiesToRemove != null
						&& !textPropertiesToRemove.isEmpty()) {
					// Stored fields a, b, c with removals {b} leave a and c. The array is replaced
					// only when something was removed; an empty removal set or an empty fields
					// array leaves it as it is.
					List<FieldStorageRepresentation> remainingFields = new ArrayList<FieldStorageRepresentation>();
					for (FieldStorageRepresentation field : contentRepresentation.fields.fields) {
						if (!textPropertiesToRemove.contains(field.identifier)) {
							remainingFields.add(field);
						}
					}
					if (remainingFields.size() != contentRepresentation.fields.fields.length) {
						contentRepresentation.fields.fields = remainingFields.toArray(new FieldStorageRepresentation[remainingFields.size()]);
					}
				}

			}
		}
		AbstractAuthoringRepresentation publicRepresentation = element
				.getPublicRepresentation();
		// getFields sees public fields only. A field is copied when it is not read-only, is not
		// the rdf:about attribute, carries a supported annotation, has a non-null value, is a
		// supported primitive or wrapper type, and is assignable to a same-named public field of
		// the content. A null value leaves the stored value in place.
		Field[] fields = publicRepresentation.getClass().getFields();
		try {
			for (Field field : fields) {
				if (!RepresentationUtil.isReadOnly(field)
						&& !RepresentationUtil.isRdfAboutAttribute(field)
						&& publicRepresentation
								.isSupportedAnnotationPresent(field)) {
					Field storageField = null;
					// A missing same-named field, or one denied by a security manager, is treated
					// as absent and the value is skipped.
					try {
						storageField = contentRepresentation.getClass()
								.getField(field.getName());
					} catch (SecurityException e) {
					} catch (NoSuchFieldException e) {
					}
					if (storageField != null) {
						final Object newValue = field
								.get(publicRepresentation);
						if (newValue != null) {
							if ((publicRepresentation
									.isSupportedPrimitive(field.getType()) || publicRepresentation
									.isSupportedPrimitiveWrapperType(field
											.getType()))
									&& RepresentationUtil.isAssignable(
											storageField, field)) {
								storageField.set(contentRepresentation,
										newValue);
							}
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new ProcessAuthoringException(e);
		}

		// Only a description view contributes field text. Fields the element reports as rich text
		// have their URIs converted with TextHelper.convertUriToJpi, using the client's URI
		// converter, before being added.
		if (publicRepresentation.getPresentation() instanceof DescriptionViewRepresentation) {
			Fields fieldsMerger = new Fields(contentRepresentation);
			DescriptionViewRepresentation descriptionView = (DescriptionViewRepresentation) publicRepresentation
					.getPresentation();
			if (descriptionView.sections != null
					&& descriptionView.sections.length > 0) {
				for (SectionRepresentation section : descriptionView.sections) {
					if (section.fields != null
							&& section.fields.length > 0) {
						for (FieldRepresentation field : section.fields) {
							String textValue = field.text;
							if ((element.isRichTextField(field.name))) {
								textValue = TextHelper.convertUriToJpi(
										textValue,
										jfsClient.getURIConverter());
							}
							fieldsMerger.add(field.name, textValue);
						}
					}
				}
			}
		}
	}

	/**
	 * Merges a partial PUT into the stored model. Simple values are copied by reflection under the
	 * same rules as for content, and reference values are rewritten with storage URIs. Then, by
	 * presentation type, deleted description fields go into fieldsToRemove, or deleted structure
	 * elements go into elementURLsForDeletion, before PresentationMerger merges the new
	 * presentation in.
	 */
	protected void mergeModelsOnPartialUpdate(
			ModelRepresentation modelRepresentation,
			PracticeElement element,
			String elementURI,
			AbstractProcessAuthoringJfsClient jfsClient,
			Collection<String> elementURLsForDeletion,
			Collection<String> fieldsToRemove) throws ProcessAuthoringException {
		AbstractAuthoringRepresentation publicRepresentation = element
				.getPublicRepresentation();
		Field[] fields = publicRepresentation.getClass().getFields();
		try {
			for (Field field : fields) {
				if (!RepresentationUtil.isReadOnly(field)
						&& !RepresentationUtil.isRdfAboutAttribute(field)
						&& publicRepresentation
								.isSupportedAnnotationPresent(field)) {
					Field innerField = null;
					try {
						innerField = modelRepresentation.getClass().getField(
								field.getName());
					} catch (SecurityException e) {
					} catch (NoSuchFieldException e) {
					}
					if (innerField != null) {
						Object newValue = field.get(publicRepresentation);
						if (newValue != null) {
							// This branch receives every non-null value that is not an assignable
							// primitive or wrapper. Among these, only single references and
							// reference arrays are handled, and anything else is left unchanged.
							if ((!publicRepresentation
									.isSupportedPrimitive(field.getType()) && !publicRepresentation
									.isSupportedPrimitiveWrapperType(field
											.getType()))
									|| !RepresentationUtil.isAssignable(
											innerField, field)) {
								if (AbstractReferenceRepresentation.class
										.isInstance(newValue)
										&& AbstractReferenceRepresentation.class
												.isAssignableFrom(innerField
														.getType())) {
									// The stored reference object is reused when present;
									// otherwise a new instance of the field's type is made through
									// its no-argument constructor. A null URI stays null and is
									// not converted.
									AbstractReferenceRepresentation ref = (AbstractReferenceRepresentation) innerField
											.get(modelRepresentation);
									if (ref == null) {
										ref = (AbstractReferenceRepresentation) innerField
												.getType().newInstance();
									}
									String uri = ((AbstractReferenceRepresentation) newValue).resource;
									if (uri != null) {
										uri = jfsClient.getURIConverter()
												.toStorageURI(uri);
									}
									ref.resource = uri;
								} else
									if (RepresentationUtil
										.isArrayOfType(
												field,
												AbstractReferenceRepresentation.class)
										&& RepresentationUtil
												.isArrayOfType(
														innerField,
														AbstractReferenceRepresentation.class)) {
									AbstractReferenceRepresentation[] refs = (AbstractReferenceRepresentation[]) newValue;
									// An empty incoming array changes nothing. A lone reference
									// with an empty resource sets the field to null. Two
									// references a and b give a new two-element array of fresh
									// component instances that hold the storage URIs of a and b.
									if (refs.length > 0) {
										int size = refs.length;
										// A single empty reference clears the array
										if (size == 1) {
											final String uri = refs[0].resource;
											if (uri == null
													|| uri.length() == 0) {
												size = 0;
											}
										}
										Object arrayObject;
										if (size > 0) {
											arrayObject = Array
													.newInstance(
															innerField
																	.getType()
																	.getComponentType(),
															size);
											for (int i = 0; i < size; i++) {
												AbstractReferenceRepresentation ref = (AbstractReferenceRepresentation) innerField
														.getType()
														.getComponentType()
														.newInstance();
												String uri = refs[i].resource;
												if (uri != null) {
													uri = jfsClient
															.getURIConverter()
															.toStorageURI(uri);
												}
												ref.resource = uri;
												Array.set(arrayObject, i, ref);
											}
										} else {
											arrayObject = null;
										}
										innerField.set(modelRepresentation,
												arrayObject);
									}
								}
							} else {
								innerField.set(modelRepresentation, newValue);
							}
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new ProcessAuthoringException(e);
		} catch (InstantiationException e) {
			throw new ProcessAuthoringException(e);
		}

		String presentationType = element.getPublicRepresentation().presentationType;
		// For a description presentation, field names in the stored presentation are compared with
		// those in the new one, and a stored name missing from the new sections goes into
		// fieldsToRemove. Stored a, b, c against new a, c adds b. New sections of null add a, b
		// and c.
		if ("description".equals(presentationType)) {
			DescriptionRepresentation descriptionRepresentation = (DescriptionRepresentation) element
					.getPublicRepresentation();
			if (descriptionRepresentation.presentation != null) {
				PresentationMerger presentationMerger = new PresentationMerger(
						element, modelRepresentation);
				DescriptionViewModelRepresentation descriptionModelPresentation = (DescriptionViewModelRepresentation) presentationMerger
						.getModelPresentation();
				Set<String> oldFieldNames = new HashSet<String>();
				if (descriptionModelPresentation != null) {
					if (descriptionModelPresentation.sections != null) {
						for (SectionModelRepresentation section : descriptionModelPresentation.sections) {
							if (section.fields != null) {
								for (FieldModelRepresentation fieldRef : section.fields) {
									oldFieldNames.add(fieldRef.name);
								}
							}
						}
					}
				}
				if (!oldFieldNames.isEmpty()) {
					if (descriptionRepresentation.presentation.sections != null) {
						Set<String> newFieldNames = new HashSet<String>();
						for (SectionRepresentation section : descriptionRepresentation.presentation.sections) {
							if (section.fields != null) {
								for (FieldRepresentation field : section.fields) {
									newFieldNames.add(field.name);
								}
							}
						}
						for (String fieldName : oldFieldNames) {
							if (!newFieldNames.contains(fieldName)) {
								fieldsToRemove.add(fieldName);
							}
						}
					} else {
						fieldsToRemove.addAll(oldFieldNames);
					}
				}
				presentationMerger.merge();
			}
		} else if ("structure".equals(presentationType)) {
			// For a structure presentation, the new tree is walked first. This collects its
			// element reference URLs and every unarchived group, together with unarchived
			// descendants reached only through unarchived groups.
			StructureViewModelRepresentation newPresentation = (StructureViewModelRepresentation) element
					.getModelPresentation();

			if (newPresentation != null) {
				PresentationMerger presentationMerger = new PresentationMerger(
						element, modelRepresentation);
				Set<String> newPracticeElementURLs = new HashSet<String>();
				Map<String, GroupModelRepresentation> newGroupsToMergeMap = new HashMap<String, GroupModelRepresentation>();
				StructureModelPresentationIterator iterator = new StructureModelPresentationIterator(
						newPresentation, false);
				while (iterator.hasNext()) {
					Object node = iterator.next();
					if (node instanceof PracticeElementModelReferenceRepresentation) {
						String url = ((PracticeElementModelReferenceRepresentation) node).resource;
						if (!StringUtils.isEmpty(url)) {
							newPracticeElementURLs.add(url);
						}
					} else {
						if (node instanceof GroupModelRepresentation) {
							GroupModelRepresentation groupModelRepresentation = (GroupModelRepresentation) node;
							if (groupModelRepresentation.archived == null) {
								newGroupsToMergeMap.put(
										groupModelRepresentation.id,
										groupModelRepresentation);
								collectChildGroupsToMerge(newGroupsToMergeMap,
										groupModelRepresentation);
							}
						}
					}
				}
				StructureViewModelRepresentation modelPresentation = (StructureViewModelRepresentation) presentationMerger
						.getModelPresentation();
				// The stored tree is walked next. A reference URL absent from the new tree is
				// queued for deletion. A stored archived group that appears unarchived in the new
				// tree passes on its archived value, and so do its matching descendants. Stored g1
				// archived true with new g1 unset gives new g1 archived true.
				if (modelPresentation != null) {
					StructureModelPresentationIterator iterator1 = new StructureModelPresentationIterator(
							modelPresentation, false);
					while (iterator1.hasNext()) {
						Object node = iterator1.next();
						if (node instanceof PracticeElementModelReferenceRepresentation) {
							String url = ((PracticeElementModelReferenceRepresentation) node).resource;

							if (!StringUtils.isEmpty(url)
									&& !newPracticeElementURLs.contains(url)) {
								elementURLsForDeletion.add(url);
							}
						} else {
							if (node instanceof GroupModelRepresentation) {
								GroupModelRepresentation groupModelRepresentation = (GroupModelRepresentation) node;
								if (newGroupsToMergeMap.size() > 0 && newGroupsToMergeMap
										.keySet().contains(groupModelRepresentation.id) && groupModelRepresentation.archived != null) {
									GroupModelRepresentation newPresentationGroupModelRepresentation = newGroupsToMergeMap
											.get(groupModelRepresentation.id);
									newPresentationGroupModelRepresentation.archived = groupModelRepresentation.archived;
									mergeChildGroups(newGroupsToMergeMap,
											groupModelRepresentation);
								}
							}
						}
					}
				}
				presentationMerger.merge();

				// Take over the practices of the new model.
				ModelRepresentation newModelRepresentation = element
						.getModelRepresentation();
				if (newModelRepresentation instanceof IPractices
						&& modelRepresentation instanceof IPractices) {
					IPractices newModel = (IPractices) newModelRepresentation;
					IPractices currentModel = (IPractices) modelRepresentation;
					currentModel.setPractices(newModel.getPractices());
				}
			}

			/*
			 * Copy the children if we are re-referencing a parent to another
			 * parent during an update.
			 */

			updatePracticeRereferences(modelRepresentation, element);
		}
	}

	/**
	 * Copies the archived value of each stored child group into the new group with the same ID,
	 * when that new group is in the map and the stored child is archived, then recurses into that
	 * child. Children of a group whose value was not copied are not visited.
	 */
	private void mergeChildGroups(
			Map<String, GroupModelRepresentation> newGroupsToMergeMap,
			GroupModelRepresentation groupModelRepresentation) {
		if (groupModelRepresentation.nodes != null) {
			for (int i = 0; i < groupModelRepresentation.nodes.length; i++) {
				Object object = groupModelRepresentation.nodes[i];
				if (object instanceof GroupModelRepresentation) {
					GroupModelRepresentation childGroupModelRepresentation = (GroupModelRepresentation) object;
					if (newGroupsToMergeMap.size() > 0 && newGroupsToMergeMap
							.keySet().contains(childGroupModelRepresentation.id) && childGroupModelRepresentation.archived != null) {
						GroupModelRepresentation newPresentationGroupModelRepresentation = newGroupsToMergeMap
								.get(childGroupModelRepresentation.id);
						newPresentationGroupModelRepresentation.archived = childGroupModelRepresentation.archived;
						mergeChildGroups(newGroupsToMergeMap,
								childGroupModelRepresentation);
					}
				}
			}
		}
	}

	/**
	 * Adds unarchived child groups by ID and recurses only into those. An archived child and
	 * everything below it stay out of the map, so the new tree's values for them are kept. A
	 * repeated ID replaces the earlier map entry.
	 */
	private void collectChildGroupsToMerge(
			Map<String, GroupModelRepresentation> newGroupsToMergeMap,
			GroupModelRepresentation groupModelRepresentation) {
		if (groupModelRepresentation.nodes != null) {
			for (int i = 0; i < groupModelRepresentation.nodes.length; i++) {
				Object object = groupModelRepresentation.nodes[i];
				if (object instanceof GroupModelRepresentation) {
					GroupModelRepresentation childGroupModelRepresentation = (GroupModelRepresentation) object;
					if (childGroupModelRepresentation.archived == null) {
						newGroupsToMergeMap.put(
								childGroupModelRepresentation.id,
								childGroupModelRepresentation);
						collectChildGroupsToMerge(newGroupsToMergeMap,
								childGroupModelRepresentation);
					}
				}
			}
		}
	}

	/**
	 * Treats the PUT as a lock request only when lockedBy is set and presentationType,
	 * presentation, title, description and owner are all null. In that case it writes the whole
	 * response and returns true; any other PUT returns false with nothing written. A null lockedBy
	 * resource takes the lock and a blank one releases it.
	 */
	private boolean handleLockRequest(HttpServletRequest request,
			HttpServletResponse response, PracticeElement element,
			String practiceElementURL, String modelXml,
			ModelRepresentation modelRepresentation, String modelETag,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		AbstractAuthoringRepresentation representation = element
				.getPublicRepresentation();
		if (representation.lockedBy != null
				&& representation.presentationType == null
				&& representation.getPresentation() == null
				&& representation.title == null
				&& representation.description == null
				&& representation.owner == null) {
			String value = representation.lockedBy.resource;
			String securityContext = null;
			String lastModified = null;
			// byForce=true, in any case, takes the lock even while it is held; any other value, or
			// none, respects the current holder.
			String byForceValue = request.getParameter("byForce"); //$NON-NLS-1$
			boolean byForce = byForceValue != null
					&& byForceValue.equalsIgnoreCase("true"); //$NON-NLS-1$
			String uri = modelRepresentation.lockedBy != null ? modelRepresentation.lockedBy.resource
					: null;
			// Taking the lock: a missing lockedBy element is created. A non-blank holder without
			// byForce gives 423 and the JSON body {"locked-by": holder}, and the holder is not
			// compared with the caller here. Otherwise the caller's lock URI becomes the holder.
			if (value == null) {
				if (modelRepresentation.lockedBy == null) {
					modelRepresentation.lockedBy = new LockedByRepresentation();
				} else if (uri != null && uri.trim().length() > 0 && !byForce) {
					JSONObject obj = new JSONObject();
					obj.put("locked-by", uri); //$NON-NLS-1$
					// The status is set without a text body so that the JSON object can be written
					// as the body.
					sendError(423, null, response);
					writeJSONResponse(response, obj);
					return true; // done
				}
				modelRepresentation.lockedBy.resource = takeLock(request,
						jfsClient);
			} else if (value.trim().length() == 0) { // Unlock. If not locked,
				// nothing changes
				if (modelRepresentation.lockedBy != null
						&& uri != null
						&& uri.equalsIgnoreCase(takeLock(request, jfsClient))) {
					// The lock is released only when the caller's lock URI equals the holder,
					// compared case-insensitively, and it is cleared to an empty string.
					modelRepresentation.lockedBy.resource = ""; //$NON-NLS-1$
				} else {
					// When someone else holds the lock, or nobody does, clearing modelXml skips
					// the model write. The response then keeps the stored model ETag and a null
					// Last-Modified.
					modelXml = null;
				}
			}

			// The representation is serialized again. A non-blank lockedBy value matches neither
			// branch above, so the unchanged model is still written back.
			if (modelXml != null) {
				try {
					modelXml = modelRepresentation.toXmlString();
				} catch (TeamRepositoryException e) {
					throw new ProcessAuthoringException(e);
				}
			}
			String language = element.getLanguage();
			if (language == null) {
				language = "en"; //$NON-NLS-1$
			}
			TextContentReferenceRepresentation textContent = RepresentationUtil
					.getTextContentReference(modelRepresentation, language);
			String contentResourceURL = textContent != null ? textContent.resource
					: null;
			String contentETag = null;
			// The content ETag is read by HEAD so the response ETag covers both resources even
			// though only the model is written.
			if (contentResourceURL != null) {
				HttpResponse resp = jfsClient.headResponse(contentResourceURL);
				if (!isResponseOK(resp, jfsClient, response)) {
					return true; // done
				}
				Header header = resp.getFirstHeader("ETag"); //$NON-NLS-1$ 
				contentETag = header.getValue();
				jfsClient.finalizeResponse(resp);
			}

			// The ETag passed to updateResource is the one read from the stored model, not the one
			// the client sent.
			if (modelXml != null) {
				HttpResponse resp = jfsClient.updateResource(
						practiceElementURL,
						securityContext, modelXml, null, modelETag);
				if (!isResponseOK(resp, jfsClient, response)) {
					return true; // done
				}
				lastModified = resp.getFirstHeader("Last-Modified") //$NON-NLS-1$
						.getValue();
				modelETag = resp.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
				jfsClient.finalizeResponse(resp);
			}
			// Without a text content for the language, the composite ETag covers only the model.
			List<String> eTags;
			if (contentETag != null) {
				eTags = Arrays.asList(modelETag, contentETag);
			} else {
				eTags = Collections.singletonList(modelETag);
			}
			String eTag = PracticeElement.toETag(eTags, jfsClient);
			response.setHeader("ETag", eTag); //$NON-NLS-1$
			response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
			response.setStatus(HttpServletResponse.SC_OK);
			writePutResponse(element, response);
			return true; // done
		}
		return false;
	}

	/**
	 * Updates an element from a parsed request element. The ETag header must carry the model ETag
	 * followed by the content ETag; a missing or blank header, or a single token, gives 400. The
	 * stored model is read, migrated when MigrationHelper requires it, and turned into a
	 * representation, and lock requests end at that point. updateType=partial merges the request
	 * into the stored model and content, while any other value replaces both with resources built
	 * from the request.
	 */
	public void doPut(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context,
			PracticeElement element,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {

		final String etags = request.getHeader("ETag"); //$NON-NLS-1$
		if (etags == null || etags.trim().length() == 0) {
			sendError(HttpServletResponse.SC_BAD_REQUEST,
					Messages.getClientString("BaseResource.1"), response); //$NON-NLS-1$
			return;
		}
		// The header carries the model ETag followed by the content ETag
		StringTokenizer tokens = new StringTokenizer(etags);
		// Tokens are split on whitespace, so ETag m1 c1 gives m1 and then c1, and any third token
		// is ignored. Each token is passed through getStorageETag before being compared with
		// stored ETags.
		String modelETag = jfsClient.getStorageETag(tokens.nextToken());
		if (!tokens.hasMoreTokens()) {
			sendError(HttpServletResponse.SC_BAD_REQUEST,
					Messages.getClientString("BaseResource.2"), response); //$NON-NLS-1$
			return;
		}
		String contentETag = jfsClient.getStorageETag(tokens.nextToken());

		String resourceId = getResourceId(relativeUri, jfsClient);
		String practiceElementURL = new StringBuilder(
				String.valueOf(getStorageURL(jfsClient))).append('/')
				.append(resourceId).toString();
		String language = element.getLanguage();
		if (language == null) {
			language = "en"; //$NON-NLS-1$
		}
		// The stored model is fetched with no condition, and its ETag header is kept for the
		// precondition check and for lock updates. If the GET fails, isResponseOK has already
		// written the error.
		HttpResponse getResponse = jfsClient.getResponse(practiceElementURL);
		if (!isResponseOK(getResponse, jfsClient, response)) {
			return; // done
		}
		String modelXml = jfsClient.getResponseString(getResponse);
		Header eTagHeader = getResponse.getFirstHeader("ETag"); //$NON-NLS-1$ 
		jfsClient.finalizeResponse(getResponse);

		// Migrate the stored model if necessary.
		Document modelDoc = XMLHelper.constructDocument(modelXml);
		MigrationHelper migrationHelper = new MigrationHelper(jfsClient);
		List<AuthoringStorageResource> migratedResources;
		// When migration runs, the migrated model XML replaces the fetched XML. migratedResources
		// keeps every migrated resource, the model included, so they can be saved later or supply
		// ETags. A null value means nothing was migrated.
		if (migrationHelper.migrationRequired(modelDoc)) {
			migratedResources = migrationHelper.migrate(practiceElementURL,
					modelDoc);
			AuthoringStorageResource migratedModelResource = MigrationHelper
					.getAuthoringStorageResource(migratedResources,
							practiceElementURL);
			modelXml = migratedModelResource.getXML();
			modelDoc = XMLHelper.constructDocument(modelXml);
		} else {
			migratedResources = null;
		}

		// The representation is built from the stored or migrated XML, so later merges write into
		// the current stored state.
		ModelRepresentation modelRepresentation = element
				.createModelRepresentation(modelXml);

		if (handleLockRequest(request, response, element, practiceElementURL,
				modelXml, modelRepresentation, eTagHeader.getValue(),
				jfsClient)) {
			return; // done
		}

		TextContentReferenceRepresentation textContentRef = RepresentationUtil
				.getTextContentReference(modelRepresentation, language);
		String contentResourceURL = null;
		// newContent later decides whether the content resource is created rather than updated.
		boolean newContent = textContentRef == null;
		if (textContentRef != null) {
			contentResourceURL = textContentRef.resource;
		} else {
			// No text content exists yet for this language
			element.setDefaultLanguage(null);
		}
		String updateType = request.getParameter("updateType");

		// In a partial update, only what the request carries is merged into the stored model and
		// content.
		if ("partial".equals(updateType)) {
			// Check if need to update the text content element 
			boolean updateTextContentElementRequired = false;
			// The content reference must be rewritten when the request's isDefault is set and
			// differs from the stored one, or when no content exists yet for the language.
			if (textContentRef != null) {
				updateTextContentElementRequired = (element
						.getPublicRepresentation().isDefault != null && element
						.getPublicRepresentation().isDefault != textContentRef.isDefault);
			} else {
				updateTextContentElementRequired = true;
			}

			boolean willChangeModel = element.willChangeModel();
			boolean willChangeContent = element.willChangeContent();
			// With nothing to change, modelXml becomes null and the model is not written. The
			// client's model ETag must equal the stored one only when something changes, otherwise
			// the answer is 412. Stored m2 against client m1 therefore fails only for a request
			// that changes the model, the content or the default flag.
			if ((!updateTextContentElementRequired && !willChangeModel && !willChangeContent)) {
				modelXml = null;
			} else if (!modelETag.equals(eTagHeader.getValue())) {
				sendError(HttpServletResponse.SC_PRECONDITION_FAILED,
						Messages.getClientString("BaseResource.4"), response); //$NON-NLS-1$
				return;
			}
			String contentXml = null;
			// A new content is taken from the RDF resources built from the request: index 0 is the
			// model and index 1 the content. The generated model URI inside the content XML is
			// replaced by the real model URL, and the content keeps its generated URL.
			if (newContent) {
				List<RDFXMLResource> resources;
				try {
					resources = element.toRDFXMLResources();
				} catch (ProcessAuthoringException e) {
					throw new ProcessAuthoringException(e);
				}
				RDFXMLResource modelResource = resources.get(0);
				RDFXMLResource contentResource = resources.get(1);
				contentXml = contentResource.getXML().replace(
						modelResource.getURI(), practiceElementURL);
				contentResourceURL = contentResource.getURI();
			}
			// An existing content is loaded when the request changes it or carries externalized
			// strings. It comes from storage, or from the migrated set when migration ran. Its
			// ETag must equal the client's content ETag, otherwise the answer is 412.
			if (!newContent
					&& (willChangeContent || !element
							.getExternalizedStrings().isEmpty())) {
				if (migratedResources == null) {
					HttpResponse resp = jfsClient
							.getResponse(contentResourceURL);
					if (!isResponseOK(resp, jfsClient, response)) {
						return; // done
					}
					Header header = resp.getFirstHeader("ETag"); //$NON-NLS-1$
					if (!contentETag.equals(header.getValue())) {
						sendError(HttpServletResponse.SC_PRECONDITION_FAILED,
								Messages.getClientString("BaseResource.5"), //$NON-NLS-1$
								response);
						return;
					}
					contentXml = jfsClient.getResponseString(resp);
				} else {
					AuthoringStorageResource contentResource = MigrationHelper
							.getAuthoringStorageResource(migratedResources,
									contentResourceURL);
					if (!contentETag.equals(contentResource.getETag())) {
						sendError(HttpServletResponse.SC_PRECONDITION_FAILED,
								Messages.getClientString("BaseResource.5"), //$NON-NLS-1$
								response);
						return;
					}
					contentXml = contentResource.getXML();
				}
			}
			Collection<String> elementURLsForDeletion = new HashSet<String>();
			Collection<String> textPropertiesToRemove = new HashSet<String>();
			// When the model changes, a new content gets an extra reference appended to
			// textContents: en and de plus a new fr give three references with fr last. isDefault
			// is set when required, the partial merge runs and fills the deletion and removal
			// sets, and the model is serialized.
			if (modelXml != null) {
				if (newContent) {
					int len = modelRepresentation.textContents.length;
					modelRepresentation.textContents = Arrays.copyOf(
							modelRepresentation.textContents, len + 1);
					TextContentReferenceRepresentation newTextContentRef = new TextContentReferenceRepresentation();
					newTextContentRef.lang = language;
					newTextContentRef.resource = contentResourceURL;
					modelRepresentation.textContents[len] = newTextContentRef;
					textContentRef = newTextContentRef;
				}
				if (updateTextContentElementRequired && textContentRef != null) {
					textContentRef.isDefault = element.isDefaultContent();
				}
				mergeModelsOnPartialUpdate(modelRepresentation, element,
						practiceElementURL, jfsClient, elementURLsForDeletion,
						textPropertiesToRemove);
				try {
					modelXml = modelRepresentation.toXmlString();
				} catch (TeamRepositoryException e) {
					throw new ProcessAuthoringException(e);
				}
			}
			// An existing content gets the partial merge and updated NLS strings for the request's
			// presentation type. A new content only takes isDefault from the model reference, or
			// false when there is none.
			if (contentXml != null) {
				TextContentRepresentation contentRepresentation = element
						.createContentRepresentation(contentXml);
				if (!newContent) {
					mergeContentsOnPartialUpdate(contentRepresentation,
							element, jfsClient, textPropertiesToRemove);
					PracticeElement.updateNLS(
							contentRepresentation,
							element.getExternalizedStrings(),
							Collections.singletonList(element
									.getPublicRepresentation().presentationType));
				} else {
					contentRepresentation.isDefault = textContentRef != null ? textContentRef.isDefault
							: false;
				}

				try {
					contentXml = contentRepresentation.toXmlString();
				} catch (TeamRepositoryException e) {
					throw new ProcessAuthoringException(e);
				}
			}

			String securityContext = null;
			String lastModified = null;
			AuthoringStorageResource modelResource = null;
			AuthoringStorageResource contentResource = null;
			// Migrated resources are saved before the regular writes. When the model or the
			// content is among them, the ETag and Last-Modified of the saved resource are used
			// below in place of a separate update.
			if (migratedResources != null && !migratedResources.isEmpty()) {
				modelResource = MigrationHelper.getAuthoringStorageResource(
						migratedResources, practiceElementURL);
				if (contentResourceURL != null) {
					contentResource = MigrationHelper
							.getAuthoringStorageResource(migratedResources,
									contentResourceURL);
				}
				migrationHelper.saveResources(migratedResources);
			}
			if (modelXml != null) {
				if (modelResource != null) {
					lastModified = modelResource.getLastModified();
					modelETag = modelResource.getETag();
				} else {
					// The model update passes the client's model ETag, which the check above has
					// already found equal to the stored one.
					HttpResponse resp = jfsClient.updateResource(
							practiceElementURL, securityContext, modelXml,
							null, modelETag);
					if (!isResponseOK(resp, jfsClient, response)) {
						return; // done
					}
					lastModified = resp.getFirstHeader("Last-Modified") //$NON-NLS-1$
							.getValue();
					modelETag = resp.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
					jfsClient.finalizeResponse(resp);
				}
				// Delete the practice elements no longer referenced by the structure
				if (elementURLsForDeletion.size() != 0) {
					// Each delete response is finalized even when an IOException is thrown. The
					// delete status has no effect on the response.
					for (String resourceUrl : elementURLsForDeletion) {
						HttpResponse deleted = null;
						try {
							deleted = jfsClient.deleteResource(resourceUrl);
						} catch (IOException e) {
							throw new ProcessAuthoringException(e);
						} finally {
							jfsClient.finalizeResponse(deleted);
						}
					}

				}
				// The class is compared by name, so only an element whose class is exactly
				// Practice runs this step and subclasses skip it. A false result means the error
				// response is already written.
				if (element.getClass().getName().equals(Practice.class.getName())) {
					// Handle archive or restore scenarios for parent practices.
					boolean success = archiveOrRestoreChildren(request,
							response, context, element, jfsClient, modelETag,
							practiceElementURL, lastModified);
					if (!success) {
						return;
					}
				}
			}
			if (contentXml != null) {
				if (newContent && contentResourceURL != null) {
					int index = contentResourceURL.lastIndexOf('/');
					String storageAreaURL = contentResourceURL.substring(0,
							index);
					String contentResourceId = contentResourceURL
							.substring(index + 1);
					HttpResponse createResponse = jfsClient.createResource(
							storageAreaURL, contentResourceId, null,
							contentXml);
					if (!isResponseOK(createResponse, jfsClient, response)) {
						return; // done
					}
					contentETag = createResponse.getFirstHeader("ETag") //$NON-NLS-1$
							.getValue();
					lastModified = createResponse.getFirstHeader(
							"Last-Modified").getValue(); //$NON-NLS-1$ 
					jfsClient.finalizeResponse(createResponse);
				} else if (contentResource != null) {
					lastModified = contentResource.getLastModified();
					contentETag = contentResource.getETag();
				} else {
					HttpResponse resp = jfsClient.updateResource(
							contentResourceURL, securityContext, contentXml,
							null, contentETag);
					if (!isResponseOK(resp, jfsClient, response)) {
						return; // done
					}
					lastModified = resp.getFirstHeader("Last-Modified") //$NON-NLS-1$
							.getValue();
					contentETag = resp.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
					jfsClient.finalizeResponse(resp);
				}
			}
			// The composite ETag lists model then content. Last-Modified comes from the last write
			// made, which is the content when content was written, and it is null when nothing was
			// written.
			String eTag = PracticeElement.toETag(
					Arrays.asList(modelETag, contentETag), jfsClient);
			response.setHeader("ETag", eTag); //$NON-NLS-1$
			response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
			response.setStatus(HttpServletResponse.SC_OK);
		} else { // Update everything by default
			// A full update rebuilds model and content from the request. Their generated URIs are
			// replaced with the stored model URL and, when content exists, with the stored content
			// URL, so both XML documents point at the real resources.
			List<RDFXMLResource> resources;
			try {
				resources = element.toRDFXMLResources();
			} catch (ProcessAuthoringException e) {
				throw new ProcessAuthoringException(e);
			}
			RDFXMLResource modelResource = resources.get(0);
			RDFXMLResource contentResource = resources.get(1);
			modelXml = modelResource.getXML();
			String contentXml = contentResource.getXML();
			modelXml = modelXml.replace(modelResource.getURI(),
					practiceElementURL);
			contentXml = contentXml.replace(modelResource.getURI(),
					practiceElementURL);

			if (!newContent) {
				modelXml = modelXml.replace(contentResource.getURI(),
						contentResourceURL);
				contentXml = contentXml.replace(contentResource.getURI(),
						contentResourceURL);
			}
			// The new model is merged with the stored one. If the merge changed the first
			// reference's isDefault, the content XML is re-serialized with that same isDefault.
			ModelRepresentation newModel = element
					.createModelRepresentation(modelXml);
			TextContentReferenceRepresentation newTextContentRef = newModel.textContents != null
					&& newModel.textContents.length > 0 ? newModel.textContents[0]
					: null;
			boolean wasDefault = newTextContentRef != null ? newTextContentRef.isDefault
					: false;
			mergeModelsOnCompleteUpdate(newModel, modelRepresentation, element);
			if (newTextContentRef != null
					&& wasDefault != newTextContentRef.isDefault) { // Set the
				// default

				TextContentRepresentation textContent = new TextContentRepresentation();
				try {
					textContent.fromXml(contentXml);
					textContent.isDefault = newTextContentRef.isDefault;
					contentXml = textContent.toXmlString();
				} catch (TeamRepositoryException e) {
					throw new ProcessAuthoringException(e);
				}
			}
			try {
				modelXml = newModel.toXmlString();
			} catch (TeamRepositoryException e) {
				throw new ProcessAuthoringException(e);
			}

			// The model and content are taken out of the migrated set because this update writes
			// them; the remaining migrated resources are saved first.
			if (migratedResources != null) {
				AuthoringStorageResource storageResource = MigrationHelper
						.getAuthoringStorageResource(migratedResources,
								practiceElementURL);
				if (storageResource != null) {
					migratedResources.remove(storageResource);
				}
				if (contentResourceURL != null) {
					storageResource = MigrationHelper
							.getAuthoringStorageResource(migratedResources,
									contentResourceURL);
					if (storageResource != null) {
						migratedResources.remove(storageResource);
					}
				}
				if (!migratedResources.isEmpty()) {
					migrationHelper.saveResources(migratedResources);
				}
			}

			String securityContext = null;
			// Unlike the partial branch, this branch makes no local comparison with the stored
			// ETag; the client's model ETag goes straight to updateResource.
			HttpResponse resp = jfsClient.updateResource(practiceElementURL,
					securityContext, modelXml, null, modelETag);
			if (!isResponseOK(resp, jfsClient, response)) {
				return; // done
			}
			modelETag = resp.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
			String lastModified = resp.getFirstHeader("Last-Modified") //$NON-NLS-1$
					.getValue();
			jfsClient.finalizeResponse(resp);

			if (element.getClass().getName().equals(Practice.class.getName())) {
				boolean success = archiveOrRestoreChildren(request, response,
						context, element, jfsClient, modelETag,
						practiceElementURL, lastModified);
				if (!success) {
					return;
				}
			}
			// A new content is created at the URI generated for it; otherwise the stored content
			// is updated with the client's content ETag. Last-Modified ends up as the content's.
			if (newContent) {
				contentResourceURL = contentResource.getURI();
				int index = contentResourceURL.lastIndexOf('/');
				String storageAreaURL = contentResourceURL
						.substring(0, index);
				String contentResourceId = contentResourceURL
						.substring(index + 1);
				HttpResponse createResponse = jfsClient.createResource(
						storageAreaURL, contentResourceId,
						null, contentXml);
				if (!isResponseOK(createResponse, jfsClient, response)) {
					return; // done
				}
				contentETag = createResponse.getFirstHeader("ETag") //$NON-NLS-1$
						.getValue();
				lastModified = createResponse.getFirstHeader("Last-Modified") //$NON-NLS-1$
						.getValue();
				jfsClient.finalizeResponse(createResponse);
			} else {
				resp = jfsClient.updateResource(contentResourceURL,
						securityContext, contentXml, null, contentETag);
				if (!isResponseOK(resp, jfsClient, response)) {
					return; // done
				}
				contentETag = resp.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
				lastModified = resp.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
				jfsClient.finalizeResponse(resp);
			}
			String eTag = PracticeElement.toETag(
					Arrays.asList(modelETag, contentETag), jfsClient);
			response.setHeader("ETag", eTag); //$NON-NLS-1$
			response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
			response.setStatus(HttpServletResponse.SC_OK);
		}

		// Both branches end with the JSON body of new UUIDs, and error paths return earlier
		// without it.
		writePutResponse(element, response);
	}

	/**
	 * Runs after the practice model was written, and only when the practice carries an archive or
	 * restore value for itself or for groups. The stored model is read back, its archived flag is
	 * set, child updates are collected, and everything is written in one
	 * ResourceUtil.updateResources call. It returns false only when reading the practice back
	 * fails, with the error already written.
	 */
	private boolean archiveOrRestoreChildren(HttpServletRequest request,
			HttpServletResponse response, Object context,
			PracticeElement element, AbstractProcessAuthoringJfsClient jfsClient,
			String modelETag, String practiceUrl, String lastModified)
			throws ProcessAuthoringException {

		Practice practice = (Practice) element;
		if (practice.getArchiveOrRestorePractice() != null
				|| practice.getArchiveOrRestoreGroup() != null) {
			try {
				HttpResponse fetchResponse = jfsClient.getResponse(practiceUrl);
				if (isResponseOK(fetchResponse, jfsClient, response)) {
					String practiceModelXml = jfsClient
							.getResponseString(fetchResponse);
					PracticeModelRepresentation practiceModelRepresentation = new PracticeModelRepresentation();
					practiceModelRepresentation.fromXml(practiceModelXml);
					List<AuthoringStorageResource> storageResources = new ArrayList<AuthoringStorageResource>();
					// The second client comes from JfsClientFactory with the opposite of the
					// current client's isApplication flag, and it reads the children and writes
					// everything. jfsClient must be a ProcessAuthoringJfsClient, or the cast
					// throws.
					ProcessAuthoringJfsClient twoLeggedOAuthProcessAuthoringJfsClient = (ProcessAuthoringJfsClient) JfsClientFactory.INSTANCE
							.createJfsClient((IServiceContext) context,
									!((ProcessAuthoringJfsClient) jfsClient).isApplication());

					// archived is stored as the text true or false produced by the Boolean.
					if (practice.getArchiveOrRestorePractice() != null) {
						practiceModelRepresentation.archived = practice
								.getArchiveOrRestorePractice().toString();
					}
					updateChildrenArchiveStatus(modelETag, practiceUrl,
							lastModified, practice,
							practiceModelRepresentation, storageResources,
							twoLeggedOAuthProcessAuthoringJfsClient);
					if (storageResources.size() > 0) {
						ResourceUtil.updateResources(storageResources,
								twoLeggedOAuthProcessAuthoringJfsClient);
					}
				} else {
					return false;
				}
			} catch (TeamRepositoryException e) {
				throw new ProcessAuthoringException(e);
			}
		}
		return true;
	}

	/**
	 * Always collects the practice model, with archived values set on listed groups at any depth
	 * of each structure presentation. It then adds each child element whose stored archived value
	 * is missing, empty or different from the requested one. The practice entry carries the ETag
	 * and Last-Modified of the update just made, and each child entry carries the values returned
	 * when that child was fetched.
	 */
	private void updateChildrenArchiveStatus(String modelETag,
			String practiceURL, String lastModified, Practice practice,
			PracticeModelRepresentation practiceModelRepresentation,
			List<AuthoringStorageResource> storageResources,
			ProcessAuthoringJfsClient jfsClient) throws TeamRepositoryException,
			ProcessAuthoringException {
		// Archive or restore groups
		if (practice.getGroupsToArchiveOrRestore() != null
				&& practice.getGroupsToArchiveOrRestore().size() > 0) {
			if (practiceModelRepresentation.presentations != null
					&& practiceModelRepresentation.presentations.presentations != null) {

				for (Object presentationObject : practiceModelRepresentation.presentations.presentations) {
					if (presentationObject instanceof StructureViewModelRepresentation) {
						StructureViewModelRepresentation structureViewModelRepresentation = (StructureViewModelRepresentation) presentationObject;
						if (structureViewModelRepresentation.nodes != null) {
							for (Object object : structureViewModelRepresentation.nodes) {
								if (object instanceof GroupModelRepresentation) {
									GroupModelRepresentation groupModelRepresentation = (GroupModelRepresentation) object;
									updateGroupModelRepresentationArchivedStatus(
											practice.getGroupsToArchiveOrRestore(),
											groupModelRepresentation);
								}
							}
						}
					}

				}
			}
		}
		// update archive/restore to 'parent' page
		String updatedPracticeModelXml = practiceModelRepresentation.toXmlString();
		AuthoringStorageResource practiceStorageResource = new AuthoringStorageResource(
				practiceURL, updatedPracticeModelXml);
		practiceStorageResource.setETag(modelETag);
		practiceStorageResource.setLastModified(lastModified);
		storageResources.add(practiceStorageResource);
		// Archive or restore child practices
		if (practice.getPracticeElementsToArchiveOrRestore() != null && practice.getPracticeElementsToArchiveOrRestore().size() > 0) {
			Map<String, ResponseData> resourceUrlToContentMap = ResourceUtil
					.fetchResources(
							practice.getPracticeElementsToArchiveOrRestore().keySet(),
							"application/rdf+xml", true, jfsClient);

			for (Map.Entry<String, ResponseData> entry : resourceUrlToContentMap
					.entrySet()) {
				String resourceStorageUrl = entry.getKey();
				ResponseData responseData = entry.getValue();
				PracticeElementModelRepresentation practiceElementModelRepresentation = new PracticeElementModelRepresentation();
				practiceElementModelRepresentation.fromXml(responseData
						.getBody());
				// A requested true against a stored false, an empty value or no value gives
				// archived true and a new entry; a stored true is left out.
				Boolean isArchived = practice
						.getPracticeElementsToArchiveOrRestore().get(resourceStorageUrl);

				if (practiceElementModelRepresentation.archived == null
						|| practiceElementModelRepresentation.archived.isEmpty()
						|| Boolean.parseBoolean(practiceElementModelRepresentation.archived) != isArchived) {
					practiceElementModelRepresentation.archived = isArchived
							.toString();
					// Copy back updated archived status
					String updatedPracticeElementXML = practiceElementModelRepresentation
							.toXmlString();
					AuthoringStorageResource practiceElementStorageResource = new AuthoringStorageResource(
							resourceStorageUrl, updatedPracticeElementXML);
					practiceElementStorageResource.setETag(responseData
							.getETag());
					practiceElementStorageResource
							.setLastModified(responseData.getLastModified());
					storageResources.add(practiceElementStorageResource);
				}
			}
		}
	}

	/**
	 * Sets archived on the group when its ID is in the map, then recurses into every child group
	 * whether or not this group matched, so nested groups are found at any depth.
	 */
	private void updateGroupModelRepresentationArchivedStatus(
			Map<String, Boolean> groupsToArchiveOrRestore,
			GroupModelRepresentation groupModelRepresentation) {
		if (groupsToArchiveOrRestore.keySet().contains(
				groupModelRepresentation.id)) {
			groupModelRepresentation.archived = groupsToArchiveOrRestore.get(
					groupModelRepresentation.id).toString();
		}
		if (groupModelRepresentation.nodes != null) {
			for (Object groupObject : groupModelRepresentation.nodes) {
				if (groupObject instanceof GroupModelRepresentation) {
					updateGroupModelRepresentationArchivedStatus(
							groupsToArchiveOrRestore,
							(GroupModelRepresentation) groupObject);
				}
			}
		}
	}

	/**
	 * Replaces the current model's practices with the new model's when the new presentation's type
	 * is structure and both models implement IPractices; otherwise it does nothing.
	 */
	private void updatePracticeRereferences(
			ModelRepresentation currentModelRepresentation,
			PracticeElement element) {
		ModelRepresentation newModelRepresentation = element
				.getModelRepresentation();
		ViewModelRepresentation newPresentation = element
				.getModelPresentation();

		if (newPresentation != null
				&& "structure".equals(newPresentation.type) && newModelRepresentation instanceof IPractices
				&& currentModelRepresentation instanceof IPractices) {
			IPractices newModel = (IPractices) newModelRepresentation;
			IPractices currentModel = (IPractices) currentModelRepresentation;
			currentModel.setPractices(newModel.getPractices());
		}
	}

	/**
	 * Adapts the newly built model so that writing it keeps the stored state it does not describe.
	 * This covers text-content references for other languages, archived values of groups,
	 * presentations of other types and, for description updates, the stored practices.
	 */
	protected void mergeModelsOnCompleteUpdate(
			ModelRepresentation newModelRepresentation,
			ModelRepresentation currentModelRepresentation,
			PracticeElement element) {

		TextContentReferenceRepresentation textContentRef = newModelRepresentation.textContents != null
				&& newModelRepresentation.textContents.length > 0 ? newModelRepresentation.textContents[0]
				: null;
		if (textContentRef != null) {
			String language = element.getLanguage();
			if (language == null) {
				language = "en"; //$NON-NLS-1$
			}
			// The first new reference is matched by language, which defaults to en. A stored
			// reference in that language takes over the new resource and isDefault. When none
			// matches, the new model gets every stored reference plus the new one with isDefault
			// false, so en, de and a new fr give en, de, fr. With no stored references at all, the
			// new one becomes the default.
			if (currentModelRepresentation.textContents != null) {
				TextContentReferenceRepresentation currentTextContentRef = null;
				for (TextContentReferenceRepresentation ref : currentModelRepresentation.textContents) {
					if (language.equals(ref.lang)) {
						currentTextContentRef = ref;
						break;
					}
				}
				if (currentTextContentRef != null) {
					currentTextContentRef.resource = textContentRef.resource;
					currentTextContentRef.isDefault = textContentRef.isDefault;
				} else {
					int len = currentModelRepresentation.textContents.length;
					newModelRepresentation.textContents = Arrays.copyOf(
							currentModelRepresentation.textContents, len + 1);
					textContentRef.isDefault = false;
					newModelRepresentation.textContents[len] = textContentRef;
				}
			} else {
				textContentRef.isDefault = true;
			}
		}

		ViewModelRepresentation newPresentation;

		if (newModelRepresentation.presentations != null
				&& newModelRepresentation.presentations.presentations != null
				&& newModelRepresentation.presentations.presentations.length > 0) {
			newPresentation = (ViewModelRepresentation) newModelRepresentation.presentations.presentations[0];
		} else {
			newPresentation = null;
		}
		/**
		 * Carry the archived state of the current groups over to the
		 * matching unarchived groups of the new structure.
		 */
		String presentationType = element.getPublicRepresentation().presentationType;
		// For structure updates, archived values of stored groups carry over to matching
		// unarchived new groups, as in the partial merge. The PresentationMerger is used here only
		// to look up the stored structure, and merge() is not called.
		if ("structure".equals(presentationType)) {
			StructureViewModelRepresentation newStructurePresentation = (StructureViewModelRepresentation) newPresentation;

			if (newStructurePresentation != null) {
				PresentationMerger presentationMerger = new PresentationMerger(
						element, currentModelRepresentation);
				Map<String, GroupModelRepresentation> newGroupsToMergeMap = new HashMap<String, GroupModelRepresentation>();
				StructureModelPresentationIterator iterator = new StructureModelPresentationIterator(
						newStructurePresentation, false);
				while (iterator.hasNext()) {
					Object node = iterator.next();
					if (node instanceof GroupModelRepresentation) {
						GroupModelRepresentation groupModelRepresentation = (GroupModelRepresentation) node;
						if (groupModelRepresentation.archived == null) {
							newGroupsToMergeMap.put(
									groupModelRepresentation.id,
									groupModelRepresentation);
							collectChildGroupsToMerge(newGroupsToMergeMap,
									groupModelRepresentation);
						}
					}
				}
				StructureViewModelRepresentation currentModelPresentation = (StructureViewModelRepresentation) presentationMerger
						.getModelPresentation();
				if (currentModelPresentation != null) {
					StructureModelPresentationIterator iterator1 = new StructureModelPresentationIterator(
							currentModelPresentation, false);
					while (iterator1.hasNext()) {
						Object node = iterator1.next();
						if (node instanceof GroupModelRepresentation) {
							GroupModelRepresentation groupModelRepresentation = (GroupModelRepresentation) node;
							if (newGroupsToMergeMap.size() > 0 && newGroupsToMergeMap
									.keySet().contains(groupModelRepresentation.id) && groupModelRepresentation.archived != null) {
								GroupModelRepresentation newPresentationGroupModelRepresentation = newGroupsToMergeMap
										.get(groupModelRepresentation.id);
								newPresentationGroupModelRepresentation.archived = groupModelRepresentation.archived;
								mergeChildGroups(newGroupsToMergeMap,
										groupModelRepresentation);
							}
						}
					}
				}
			}
		}

		// A stored presentation of the same type is replaced in place, and the stored list becomes
		// the new model's. Without one, the new model gets the stored list plus the new
		// presentation. When the stored presentations are null, the new model keeps its own list.
		if (newPresentation != null) {

			// update existing presentation
			if (currentModelRepresentation.presentations != null
					&& currentModelRepresentation.presentations.presentations != null) {

				boolean hasExisting = false;
				for (int i = 0; i < currentModelRepresentation.presentations.presentations.length; i++) {
					ViewModelRepresentation presentation = (ViewModelRepresentation) currentModelRepresentation.presentations.presentations[i];
					if (presentation.type.equals(newPresentation.type)) {
						currentModelRepresentation.presentations.presentations[i] = newPresentation;
						hasExisting = true;
					}
				}

				if (hasExisting) {
					newModelRepresentation.presentations = currentModelRepresentation.presentations;
				} else {
					int len = currentModelRepresentation.presentations.presentations.length;
					newModelRepresentation.presentations.presentations = Arrays
							.copyOf(currentModelRepresentation.presentations.presentations,
									len + 1);
					newModelRepresentation.presentations.presentations[len] = newPresentation;
				}
			}

			// A description update copies the stored practices into the new model, so the
			// practices list stays as stored.
			if ("description".equals(newPresentation.type)
					&& newModelRepresentation instanceof IPractices
					&& currentModelRepresentation instanceof IPractices) {
				IPractices newModel = (IPractices) newModelRepresentation;
				IPractices currentModel = (IPractices) currentModelRepresentation;
				newModel.setPractices(currentModel.getPractices());
			}

		} else {
			// If we have no new presentation, then there is no change to any
			// existing presentation in the model,
			// so use the existing model as-is.
			newModelRepresentation.presentations = currentModelRepresentation.presentations;
		}
	}

	private String takeLock(HttpServletRequest request, AbstractProcessAuthoringJfsClient jfsClient) {
		String userID = HttpHelper.getUserId(request);
		return new StringBuilder(String.valueOf(jfsClient.getRootServicesUtil()
				.getUsersService())).append('/').append(userID).toString();
	}

	/**
	 * The PUT response body lists the new section and field UUIDs recorded by the element's label
	 * helper.
	 */
	protected void writePutResponse(PracticeElement element,
			HttpServletResponse response) throws ProcessAuthoringException {

		writeNewUUIDsToResponse(element.getLabelHelper().getNewUuidMap(),
				response);
	}

	/**
	 * Writes the UUID map as JSON and closes the stream; an empty map gives {}.
	 */
	protected void writeNewUUIDsToResponse(
			Map<String, List<String>> newUuidMap, HttpServletResponse response)
			throws ProcessAuthoringException {
		JSONObject json = new JSONObject();
		writeNewUUIDs(newUuidMap, json);
		writeJSONResponse(response, json);
	}

	/**
	 * Copies the section list to newSections and the field list to newFields. Other keys are
	 * ignored, and a missing key leaves its property out, so {section:[s1]} gives
	 * {"newSections":["s1"]}.
	 */
	protected void writeNewUUIDs(Map<String, List<String>> newUuidMap,
			JSONObject json) {
		List<String> uuidList;
		JSONArray jsonArray;
		uuidList = newUuidMap.get("section"); //$NON-NLS-1$
		if (uuidList != null) {
			jsonArray = new JSONArray();
			jsonArray.addAll(uuidList);
			json.put("newSections", jsonArray); //$NON-NLS-1$
		}
		uuidList = newUuidMap.get("field"); //$NON-NLS-1$
		if (uuidList != null) {
			jsonArray = new JSONArray();
			jsonArray.addAll(uuidList);
			json.put("newFields", jsonArray); //$NON-NLS-1$
		}

	}

	/**
	 * Builds the element from a POST document; it is protected so a subclass can return a more
	 * specific element.
	 */
	protected PracticeElement createPracticeElementForPOST(Document doc,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		return new PracticeElement(doc, jfsClient);
	}

	/**
	 * Parses the body. On failure it writes 400 with the message and returns null, the same result
	 * as any other failed POST.
	 */
	protected List<ResourceInfo> doPost(String relativeUri,
			HttpServletRequest request, HttpServletResponse response,
			Object context, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		Document doc;
		try {
			doc = XmlUtil.getXmlDocument(request.getInputStream());
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			doWritePlainTextResponse(response, NLS.bind(Messages
					.getClientString("BaseResource.6"), e.getMessage())); //$NON-NLS-1$ 
			return null;
		}
		return doPost(relativeUri, request, response, context, jfsClient, doc);
	}

	/**
	 * Posts with no security context.
	 */
	public List<ResourceInfo> doPost(String relativeUri,
			HttpServletRequest request, HttpServletResponse response,
			Object context, AbstractProcessAuthoringJfsClient jfsClient,
			Document doc) throws ProcessAuthoringException {
		return doPost(relativeUri, request, response, context, jfsClient, doc,
				null);
	}

	/**
	 * A ProcessAuthoringException while building the element gives 400 and null.
	 */
	public List<ResourceInfo> doPost(String relativeUri,
			HttpServletRequest request, HttpServletResponse response,
			Object context, AbstractProcessAuthoringJfsClient jfsClient,
			Document doc, String securityContext)
			throws ProcessAuthoringException {
		PracticeElement element = null;
		try {
			element = createPracticeElementForPOST(doc, jfsClient);
		} catch (ProcessAuthoringException e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			doWritePlainTextResponse(response, NLS.bind(Messages
					.getClientString("BaseResource.6"), e.getMessage())); //$NON-NLS-1$ 
			return null;
		}
		return doPost(relativeUri, request, response, context, jfsClient,
				element, securityContext);
	}

	/**
	 * Creates each storage resource built from the element, in order, under the given security
	 * context, and returns one ResourceInfo per resource. After any failure it deletes the ones
	 * already created and returns null; the failing status is already in the response. On success
	 * it sets the Last-Modified of the last created resource and the composite ETag of all of
	 * them, leaving status and body to the caller.
	 */
	protected List<ResourceInfo> doPost(String relativeUri,
			HttpServletRequest request, HttpServletResponse response,
			Object context, AbstractProcessAuthoringJfsClient jfsClient,
			PracticeElement element, String securityContext)
			throws ProcessAuthoringException {
		// checkCreate runs before anything is built or written, and its exceptions propagate with
		// no response written here.
		jfsClient.checkCreate(element);
		String lastModified = null;
		List<RDFXMLResource> resources;
		try {
			resources = element.toRDFXMLResources();
		} catch (ProcessAuthoringException e1) {
			throw new ProcessAuthoringException(e1);
		}
		// A shallow copy of the UUID map is taken before dispose, and that single copy is shared
		// by every ResourceInfo.
		Map<String, List<String>> newUuidMap = new HashMap<String, List<String>>(
				element.getLabelHelper().getNewUuidMap());
		element.dispose();
		element = null;
		List<ResourceInfo> resourceInfos = new ArrayList<BaseResource.ResourceInfo>();
		int size = resources.size();
		List<String> eTags = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			RDFXMLResource resource = resources.get(i);
			int index = resource.getURI().lastIndexOf('/');
			String storageAreaURL = resource.getURI().substring(0, index);
			String resourceId = resource.getURI().substring(index + 1);
			HttpResponse createResponse = jfsClient.createResource(
					storageAreaURL, resourceId, securityContext,
					resource.getXML());
			if (!isResponseOK(createResponse, jfsClient, response)) {
				break;
			}
			String eTag = createResponse.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
			eTags.add(eTag);
			lastModified = createResponse.getFirstHeader("Last-Modified") //$NON-NLS-1$
					.getValue();
			jfsClient.finalizeResponse(createResponse);
			ResourceInfo resourceInfo = new ResourceInfo(resource.getURI(),
					eTag, lastModified);
			resourceInfo.newUuidMap = newUuidMap;

			resourceInfos.add(resourceInfo);
		}
		// Roll back the resources already created if any creation failed
		if (resourceInfos.size() != resources.size()) {
			for (ResourceInfo info : resourceInfos) {
				HttpResponse deleted = null;
				try {
					// A rollback delete that throws is logged with its URL and does not stop the
					// remaining deletes; the status of each delete is not inspected.
					deleted = delete(info.getUrl(), jfsClient);
				} catch (ProcessAuthoringException e) {
					log.error(
							NLS.bind(Messages.getClientString("BaseResource.8"), //$NON-NLS-1$
									info.getUrl()), e);
				} finally {
					jfsClient.finalizeResponse(deleted);
				}
			}
			return null;
		}
		response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
		String compositeETag = PracticeElement.toETag(eTags, jfsClient);
		response.setHeader("ETag", compositeETag); //$NON-NLS-1$
		return resourceInfos;
	}

	/**
	 * All plain-text error bodies in this class go through HttpHelper.writePlainTextResponse.
	 */
	protected static void doWritePlainTextResponse(
			HttpServletResponse response, String output)
			throws ProcessAuthoringException {
		HttpHelper.writePlainTextResponse(response, output);
	}

	/**
	 * Streams an internal response entity to the servlet response, copying Content-Type when
	 * present and Content-Length when known. A negative length means unknown and is not set. The
	 * entity is not finalized here.
	 */
	public static void writeResponse(HttpServletResponse response,
			HttpResponse internalResponse) throws ProcessAuthoringException {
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
	 * Loads the element with no language. A ServiceException is written as status and plain text
	 * and null is returned, so callers must check for null before using the element.
	 */
	public PracticeElement getResourceElement(String relativeUri,
			HttpServletRequest request, HttpServletResponse response,
			Object context, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String resourceId = getResourceId(relativeUri, jfsClient);
		PracticeElement element = null;
		try {
			element = loadPracticeElement(resourceId, jfsClient, null);
		} catch (ServiceException e) {
			response.setStatus(e.getStatusCode());
			if (e.getMessage() != null) {
				doWritePlainTextResponse(response, e.getMessage());
			}
		}
		return element;
	}

	protected boolean shouldRedirect(HttpServletRequest request) {
		boolean prohibitRedirect = Boolean.parseBoolean(request
				.getParameter("noredirect"));
		if (prohibitRedirect) {
			return false;
		}
		String acceptHeader = request.getHeader("Accept");
		if (acceptHeader != null && acceptHeader.contains("*/*")) {
			return true;
		}
		return false;
	}

	/**
	 * Hook for the redirect location. It returns null here, so doGet answers 406 to redirect
	 * requests.
	 */
	protected String getResourcePresentation(String resourceId,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		return null;
	}

	/**
	 * The lang parameter wins even when it is empty. Otherwise the result is the type of the first
	 * entry in the order LanguageRange.parse returns. It is null when neither source gives a
	 * language.
	 */
	protected String getLanguage(HttpServletRequest request) {
		String language = request.getParameter(LANGUAGE_QUERY_PARAM);
		if (language != null)
			return language;
		String acceptedLanguages = request.getHeader("Accept-Language");
		if (acceptedLanguages != null && acceptedLanguages.length() > 0) {
			LanguageRange[] ranges = LanguageRange.parse(acceptedLanguages);
			if (ranges != null && ranges.length > 0) {
				return ranges[0].getType();
			}
			return null;
		}
		return null;
	}
}
