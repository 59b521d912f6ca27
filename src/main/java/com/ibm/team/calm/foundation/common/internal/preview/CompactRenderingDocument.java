package com.ibm.team.calm.foundation.common.internal.preview;

import com.ibm.team.calm.foundation.common.CALMDocument;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.HttpHeaders;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.Size;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.CompactRenderingRepresentation;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.DTO_ResolutionError;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.RcpFactory;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;

/**
 * Abstract class for processing compact rendering documents
 */
public abstract class CompactRenderingDocument {

	/**
	 * The Accept value prefers the UI preview and gives compact rendering q=0.5, so a server
	 * offering both returns the UI preview. handleTeamRepositoryException compares against this
	 * exact string to decide whether to retry.
	 */
	private static final String ACCEPT_EITHER = new StringBuilder().append(ContentType.UI_PREVIEW.getValue()).append(", ") //$NON-NLS-1$
			.append(ContentType.COMPACT_RENDERING.getValue()).append("; q=0.5").toString(); //$NON-NLS-1$

	private static final String PROTOCOL_HTTP = "http"; //$NON-NLS-1$

	/**
	 * The implementation is chosen by exact match on the media type, so any parameters such as
	 * charset must be removed first. Any other type, including null, yields null.
	 */
	public static class CompactRenderingDocumentManager {
		/**
		 * Create an instance of CompactRenderingDocument
		 * 
		 * @param compactRenderingUri
		 *            absolute uri of the compact rendering document
		 * @param input
		 *            stream containing the document
		 * @param contentType
		 *            content type of the document
		 * @return compact rendering document or null if the content type is not supported
		 * @throws DocumentParseException
		 *             if any error occurred while constructing the parse tree of the document
		 */
		public static CompactRenderingDocument createCompactRenderingDocument(String compactRenderingUri, InputStream input, String contentType)
				throws CALMDocument.DocumentParseException {
			if (ContentType.COMPACT_RENDERING.getValue().equals(contentType)) {
				return new JazzCompactRenderingDocument(compactRenderingUri, input);
			} else if (ContentType.UI_PREVIEW.getValue().equals(contentType)) {
				return new OslcCompactRenderingDocument(compactRenderingUri, input);
			}
			// Unsupported content type
			return null;
		}

	};

	/**
	 * Gets the resource representation that provides compact rendering information as asset DTO.
	 * 
	 * @param resourceUri
	 *            The ID field of the asset that could contain compact rendering. Should be an absolute URI starting with a protocol such as "http://",
	 *            or "https://".
	 * @param httpClient
	 *            client used to fetch the compact rendering document
	 * @return resource representation, carrying an error if the compact rendering could not be resolved
	 */
	public static ICompactRenderingRepresentation getCompactRenderingRepresentation(String resourceUri, IHttpClient httpClient) {
		// A null or empty URI produces an error representation without any request.
		if (resourceUri == null || resourceUri.length() == 0) {
			return createRepresentationWithError(resourceUri, new ResolutionError(Messages.getString("ResourcePreviewHelper_ERROR_NO_URI_PROVIDED"))); //$NON-NLS-1$
		}
		// Only URIs that name a host can be resolved
		try {
			// The URI is parsed only to check that it names a host; the HttpHost itself is
			// discarded. A relative URI or one like "urn:x" has no host and is rejected here.
			URI base = new URI(resourceUri);
			HttpHost host = getHostForUri(base);
			if (host == null) {
				String error = NLS.bind(Messages.getString("ResourcePreviewHelper_ERROR_COMPACT_RENDERING_NOT_SUPPORTED"), resourceUri); //$NON-NLS-1$
				return createRepresentationWithError(resourceUri, new ResolutionError(error));
			}
		} catch (URISyntaxException e) {
			return createRepresentationWithError(resourceUri, new ResolutionError(e.getLocalizedMessage()));
		}

		// Anything thrown while fetching is logged and turned into an error representation, so
		// callers always get a representation back.
		try {
			return getCompactRenderingRepresentation(resourceUri, ACCEPT_EITHER, httpClient);
		} catch (Exception e) {
			LogFactory.getLog(CompactRenderingDocument.class).error(e.getLocalizedMessage(), e);
			return createRepresentationWithError(resourceUri, new ResolutionError(e.getLocalizedMessage()));
		}

	}

	private static HttpHost getHostForUri(URI base) {
		HttpHost host = null;
		String hostStr = base.getHost();
		String scheme = base.getScheme() != null ? base.getScheme() : PROTOCOL_HTTP;
		int port = base.getPort() != -1 ? base.getPort() : PROTOCOL_HTTP.equals(scheme) ? 80 : 443;
		if (hostStr != null) {
			host = new HttpHost(hostStr, port, scheme);
		}
		return host;
	}

	/**
	 * A non-200 answer to the combined Accept is retried once with compact rendering only. The
	 * retry cannot recurse further, because a failure with COMPACT_RENDERING returns the error.
	 * Authentication errors are never retried.
	 */
	private static ICompactRenderingRepresentation getCompactRenderingRepresentation(String resourceUri, String acceptableContentType,
			IHttpClient httpClient) {
		try {
			HttpHeaders headers = new HttpHeaders();
			headers.addHeader("Accept", acceptableContentType); //$NON-NLS-1$
			IHttpClient.IResponse resp = httpClient.performGet(resourceUri, headers);

			if (resp.getStatusCode() == 200) {
				return processCompactRenderingResponse(resourceUri, resp);
			} else {
				ResolutionError error = new ResolutionError(resp);
				if (error.isAuthenticationError() || ContentType.COMPACT_RENDERING.getValue().equals(acceptableContentType)) {
					return createRepresentationWithError(resourceUri, error);
				}
				acceptableContentType = ContentType.COMPACT_RENDERING.getValue();
				return getCompactRenderingRepresentation(resourceUri, acceptableContentType, httpClient);
			}
		} catch (NotLoggedInException e) {
			// Not being logged in becomes an authentication error with code 0 and no message.
			return createRepresentationWithError(resourceUri, new ResolutionError(true));
		} catch (PermissionDeniedException e) {
			// Permission denied counts as an authentication error unless the client modifies
			// responses. In that case it takes the same retry path as other repository exceptions.
			if (!httpClient.isModifyingResponse()) {
				return createRepresentationWithError(resourceUri, new ResolutionError(true));
			}
			return handleTeamRepositoryException(resourceUri, acceptableContentType, httpClient, e);
		} catch (TeamRepositoryException e) {
			return handleTeamRepositoryException(resourceUri, acceptableContentType, httpClient, e);
		}

	}

	private static ICompactRenderingRepresentation handleTeamRepositoryException(String resourceUri, String acceptableContentType,
			IHttpClient httpClient, TeamRepositoryException e) {
		// A retry happens only after the combined Accept. Otherwise the exception message becomes
		// the error.
		if (ACCEPT_EITHER.equals(acceptableContentType)) { // Retry accepting compact rendering only
			acceptableContentType = ContentType.COMPACT_RENDERING.getValue();
			return getCompactRenderingRepresentation(resourceUri, acceptableContentType, httpClient);
		} else {
			return createRepresentationWithError(resourceUri, new ResolutionError(e.getLocalizedMessage()));
		}
	}

	private static ICompactRenderingRepresentation processCompactRenderingResponse(String resourceUri, IHttpClient.IResponse resp) throws TeamRepositoryException {
		if (resp.getStatusCode() != 200) {
			ResolutionError error = new ResolutionError(resp);
			return createRepresentationWithError(resourceUri, error);
		}
		// A response with no Content-Type header gives null. The factory then returns null, which
		// is reported as unsupported content.
		String contentType = getContentType(resp);
		CompactRenderingDocument cr = CompactRenderingDocumentManager.createCompactRenderingDocument(resourceUri, resp.getResponseStream(), contentType);
		if (cr == null) {
			String error = NLS.bind(Messages.getString("ResourcePreviewHelper_ERROR_COMPACT_RENDERING_CONTENT_NOT_SUPPORTED"), resourceUri, contentType); //$NON-NLS-1$
			return createRepresentationWithError(resourceUri, new ResolutionError(error));
		}
		return cr.createRepresentation();
	}

	/**
	 * Parameters are cut at the first ';', so "application/rdf+xml; charset=UTF-8" becomes
	 * "application/rdf+xml". Whitespace is not trimmed, so "a/b ;x" leaves "a/b " and will not
	 * match a known type.
	 */
	private static String getContentType(IHttpClient.IResponse resp) {
		String contentType = resp.getResponseHeaders().getValue("Content-Type"); //$NON-NLS-1$
		if (contentType == null) {
			return null;
		}
		int index = contentType.indexOf(";"); //$NON-NLS-1$
		if (index > -1) {
			contentType = contentType.substring(0, index);
		}
		return contentType;
	}

	/**
	 * Creates a representation of the given resource that carries only the given error.
	 */
	public static CompactRenderingRepresentation createRepresentationWithError(String resourceUri, ResolutionError error) {
		// An error representation carries only the resource URI and the error; all rendering
		// fields stay unset.
		CompactRenderingRepresentation rep = RcpFactory.eINSTANCE.createCompactRenderingRepresentation();
		rep.setAbout(resourceUri);

		DTO_ResolutionError errorDTO = RcpFactory.eINSTANCE.createDTO_ResolutionError();
		errorDTO.setErrorCode(error.getErrorCode());
		errorDTO.setErrorMessage(error.getErrorMessage());
		errorDTO.setAuthenticationError(error.isAuthenticationError());
		rep.setError(errorDTO);

		return rep;
	}

	protected final String fUri;
	protected final InputStream fInputStream;
	protected String fAbout;
	protected String fTitle;
	protected String fAbbreviation;
	protected String fIconURI;
	protected String fSmallPreview;
	protected Long fSmallPreviewWidth;
	protected Long fSmallPreviewHeight;
	/**
	 * Only the OSLC format sets the initial heights; for the Jazz format they stay null.
	 */
	protected Long fSmallPreviewInitialHeight = null;
	protected String fLargePreview;
	protected Long fLargePreviewWidth;
	protected Long fLargePreviewHeight;
	protected Long fLargePreviewInitialHeight = null;
	private ICompactRenderingRepresentation fRepresentation;

	/**
	 * Create an instance of CompactRenderingDocument
	 * 
	 * @param documentUri
	 *            absolute uri of document
	 * @param input
	 *            stream containing the document
	 */
	protected CompactRenderingDocument(String documentUri, InputStream input) {
		this.fUri = documentUri;
		this.fInputStream = input;
	}

	/**
	 * Gets the resource representation that provides compact rendering information
	 * 
	 * @return resource representation read from the document
	 * @throws TeamRepositoryException
	 */
	ICompactRenderingRepresentation createRepresentation() throws TeamRepositoryException {
		// The document is read only once per instance; later calls return the same cached
		// representation.
		if (fRepresentation == null) {
			readDocument();

			CompactRenderingRepresentation rep = RcpFactory.eINSTANCE.createCompactRenderingRepresentation();
			rep.setAbout(fAbout);
			rep.setTitle(fTitle);
			rep.setShortTitle(fAbbreviation);
			rep.setIconLocation(fIconURI);

			rep.setSmallPreviewLocation(fSmallPreview);
			rep.setSmallPreviewWidth(fSmallPreviewWidth);
			rep.setSmallPreviewHeight(fSmallPreviewHeight);
			rep.setSmallPreviewInitialHeight(fSmallPreviewInitialHeight);

			rep.setLargePreviewLocation(fLargePreview);
			rep.setLargePreviewWidth(fLargePreviewWidth);
			rep.setLargePreviewHeight(fLargePreviewHeight);
			rep.setLargePreviewInitialHeight(fLargePreviewInitialHeight);
			fRepresentation = rep;
		}
		return fRepresentation;
	}

	/**
	 * Initialize and populate the member attributes that represent the compact rendering document.
	 * 
	 * @throws TeamRepositoryException
	 */
	protected abstract void readDocument() throws TeamRepositoryException;

	/**
	 * Convert a size, possibly using a measurement unit, into pixels.
	 * <p>
	 * If the size represents a 'em', factor is 12 pixels.
	 * <p>
	 * 
	 * @param size
	 *            size to convert
	 * @return size in pixels
	 */
	protected Long convertToPixels(String size) {
		// Null or empty input gives null. A two-character em or px suffix is stripped and the rest
		// must be a whole number; em is multiplied by 12. Examples: "10em" gives 120, "300px"
		// gives 300, "300" gives 300. "1.5em", "12 px" and values beyond the range of long give
		// null. A sign is accepted, so "-5px" gives -5.
		if (size != null && size.length() > 0) {
			try {
				Long result;
				String pValue = size;
				if (size.endsWith(Size.SizeUnit.em.toString())) {
					pValue = size.substring(0, size.length() - 2);
				} else if (size.endsWith(Size.SizeUnit.px.toString())) {
					pValue = size.substring(0, size.length() - 2);
				}
				result = Long.parseLong(pValue);
				if (size.endsWith(Size.SizeUnit.em.toString())) {
					result *= 12L;
				}
				return result;
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		return null;
	}
}
