package com.ibm.team.workitem.service.internal.oslc.representations;

import java.net.URI;
import java.nio.charset.Charset;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.IResponseContent;
import com.ibm.team.calm.foundation.common.XMLHelper;
import com.ibm.team.calm.foundation.common.oslc.OSLCCoreIdentifiers;
import com.ibm.team.workitem.service.internal.oslc.IErrorResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceRepresentation;
import com.ibm.team.workitem.service.internal.oslc.IResourceRequest;

/**
 * A resource written as XML in UTF-8. Resource paths are taken below the OSLC root
 * (<code>oslc/</code>) of the repository's public URL.
 */
public abstract class AbstractXMLResourceRepresentation implements IResourceRepresentation {

	private static final String OSLC_ROOT= "oslc/"; //$NON-NLS-1$
	private static final Charset UTF_8= Charset.forName("UTF-8"); //$NON-NLS-1$

	private final IResource fResource;
	private final ContentType fContentType;
	private final URI fBaseURI;

	/**
	 * @param resource the resource to write
	 * @param request the request being served (the content type is chosen from it beforehand)
	 * @param contentType the content type written
	 * @param baseURL the public URL of the repository
	 */
	public AbstractXMLResourceRepresentation(IResource resource, IResourceRequest request, ContentType contentType, String baseURL) {
		fResource= resource;
		fContentType= contentType;
		fBaseURI= URI.create(baseURL.endsWith("/") ? baseURL : baseURL + '/'); //$NON-NLS-1$
	}

	protected IResource getResource() {
		return fResource;
	}

	protected ContentType getContentType() {
		return fContentType;
	}

	protected Charset getCharset() {
		return UTF_8;
	}

	/**
	 * @return the absolute URL of the resource's path
	 */
	protected String getResourceReference(IResource resource) {
		return getOSLCURIReference(URI.create(resource.getContext().getPath().toString()));
	}

	/**
	 * @param uri a URI below the OSLC root, or an absolute one
	 * @return the absolute URL
	 */
	protected String getOSLCURIReference(URI uri) {
		return fBaseURI.resolve(OSLC_ROOT).resolve(uri).toString();
	}

	/**
	 * @param uri a URI relative to the repository, or an absolute one
	 * @return the absolute URL
	 */
	protected String getAbsoluteURL(URI uri) {
		return fBaseURI.resolve(uri).toString();
	}

	/**
	 * @return an oslc:Error document with the status and message of the error
	 */
	protected IResponseContent renderError(IErrorResource error) {
		XMLHelper helper= new XMLHelper(fContentType, getCharset());
		helper.startDocument();
		helper.startElement(OSLCCoreIdentifiers.ERROR_RESOURCE);
		helper.textElement(OSLCCoreIdentifiers.STATUS_CODE, String.valueOf(error.getStatusCode()));
		helper.textElement(OSLCCoreIdentifiers.MESSAGE, error.getMessage());
		helper.endElement(OSLCCoreIdentifiers.ERROR_RESOURCE);
		helper.endDocument();
		return helper;
	}
}
