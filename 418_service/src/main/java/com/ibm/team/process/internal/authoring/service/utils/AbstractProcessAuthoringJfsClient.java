/*
 * Wraps the inherited JFS HTTP client with process-authoring operations: URL builders for storage
 * and front-side areas, RDF/XML create, update, GET and HEAD calls, attachment creation,
 * revision-history queries, license checks and ETag translation. Subclasses supply the front-side
 * base URL, storage area names, URI converter, license helper and current request, and the storage
 * and front-side URL helpers rebuild their results from those on every call. Transport and parse
 * failures are wrapped in ProcessAuthoringException, and responses other than 200 or 201 become
 * ServiceException through checkHttpResponse. Creating an attachment takes two requests in order:
 * the raw bytes go to content storage first, then the mapped content URL is written into an
 * attachment metadata resource. Public ETags pair the storage ETag with the mapping service ETag,
 * and an incoming public ETag is accepted only while its mappings part matches the current one.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.util.atom.AtomConstants;
import com.ibm.team.jfs.app.xml.util.IterableNodeList;
import com.ibm.team.process.internal.authoring.common.JfsClient;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.process.internal.authoring.common.views.AttachmentView;
import com.ibm.team.process.internal.authoring.service.representations.ContentRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.OwnerRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.AttachmentModelRepresentation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.serialize.IDeserializer2;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class AbstractProcessAuthoringJfsClient extends JfsClient {

	static final public String PRACTICE_LIBRARIES = "libraries";

	static final public String PRACTICE_LIBRARY_ALIAS = "practice_library";
	
	static final public String PRACTICES = "practices";

	static final public String PRACTICE_ELEMENTS = "elements";

	static final public String PROCESS_DESCRIPTIONS = "descriptions";

	static final public String URL_ALIAS = "process-authoring";
	
	static final public String ASSOCIATIONS = "associations";

	static final public String ATTACHMENTS = "attachments";

	static final public String CONTENTS = "contents";

	static final public String FILE = "file";

	static final public String RESOURCE = "resource";

	static final public String RMC = "rmc";
	
	static final public String FRIEND = "friend";
	
	static final public String LICENSE = "license";
	
	static final public String MAPPINGS = "mappings";
	
	static final public String MIGRATION_STATUS = "migration-status";
	
	static final public String TEAM_AREAS = "team-areas";
	
	static final public String PROJECT_AREA_URL_PART = "/process/project-areas/";

	static final public String TEAM_AREA_URL_PART = "/team-areas/";
	
	static final public String PROCESS_TEMPLATE_URL_PART = "/process/templates/";

	static final public String PROCESS_AUTHORING_SERVICE_ALIAS = "process-authoring";

	static final public String PL_WEB_ALIAS = "/web";
		
	/**
	 * Passes the root services helper, authenticating client service and send-as-application flag
	 * straight to JfsClient; this class keeps no state of its own.
	 */
	public AbstractProcessAuthoringJfsClient(RootServicesUtil authoringClientConfiguration, IAuthenticatingClientService fClientService, boolean isSendAsApplication) {
		super(authoringClientConfiguration, fClientService, isSendAsApplication);
	}
	
	/**
	 * Prefix for every front-side URL helper below; the segment name is appended directly with no
	 * separator, so any trailing slash must come from this value.
	 */
	abstract protected String getFrontSideBaseURL();

	abstract public String getPracticeLibraryApplicationURL();

	abstract public HttpServletRequest getRequest();
		
	public abstract IURIConverter getURIConverter();
	
	/**
	 * Called with indices 0 to 7 by the storage URL helpers: 0 libraries, 1 practices, 2 elements,
	 * 3 process descriptions, 4 text content, 5 attachments, 6 content, 7 associations.
	 */
	abstract public String getStorageAreaName(int area);

	abstract public ILicenseHelper getLicenseHelper();
	
	/**
	 * Sends the string as a UTF-8 application/rdf+xml entity to resourcePath under
	 * resourceStorageUrl with no extra headers. The status is not checked here, so callers must
	 * run checkHttpResponse and release the response themselves.
	 */
	public HttpResponse createResource(String resourceStorageUrl, String resourcePath, String securityContext, String content) throws ProcessAuthoringException {
		HttpResponse response = null;
		try {
			HttpEntity entity = new StringEntity(content, "UTF-8");
			response = createResource(resourceStorageUrl, resourcePath, "application/rdf+xml", securityContext, entity, null);
		} catch (UnsupportedEncodingException e) {
			throw new ProcessAuthoringException(e);
		} catch (JfsHttpException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
		return response;
	}
	
	/**
	 * Sends the new RDF/XML body with the caller's headers and storage ETag; like createResource
	 * it returns the raw response without checking its status.
	 */
	public HttpResponse updateResource(String resourceStorageUrl, String securityContext, String content, List<? extends Header> headers, String storageETag) throws ProcessAuthoringException {
		try {
			return updateResponse(resourceStorageUrl, "application/rdf+xml", securityContext, content, headers, storageETag);
		} catch (JfsHttpException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
	}
	
	/**
	 * Convenience read: GET as application/rdf+xml, fail unless 200 or 201, then return the body
	 * as text. The response is released by getResponseString, so the caller holds nothing open.
	 */
	public String getResource(String resourceURI) throws ProcessAuthoringException
	{
		HttpResponse response = this.getResponse(resourceURI);
		//this will throw an exception if the response code is not either 200 or 201
		this.checkHttpResponse(response);
		return getResponseString(response);
	}
	
	/**
	 * Reads the body as UTF-8 and always releases the response in the finally block, including
	 * when the entity is null and null is returned, so the response must not be used afterwards.
	 */
	public String getResponseString(HttpResponse response) throws ProcessAuthoringException
	{
		try {
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} finally {
			finalizeResponse(response);
		}
	}
	
	public HttpResponse getResponse(String resourceStorageUrl) throws ProcessAuthoringException {
		return getResponse(resourceStorageUrl, "application/rdf+xml");
	}
	
	public HttpResponse getResponse(String resourceStorageUrl, String contentType) throws ProcessAuthoringException {
		return getResponse(resourceStorageUrl, contentType, null);
	}
	
	/**
	 * Issues a GET and follows 302 redirects by hand until a different status arrives or a 302 has
	 * no Location header, in which case that 302 response is returned as is.
	 */
	public HttpResponse getResponse(String resourceStorageUrl, String contentType, List<? extends Header> requestHeaders) throws ProcessAuthoringException {
		HttpResponse response = null;
		try {
			response = getOrHeadResource(resourceStorageUrl, contentType, requestHeaders, HttpConstants.HttpMethod.GET);
		} catch (JfsHttpException e) {
			throw new ProcessAuthoringException(e);
		} catch (URISyntaxException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
		//follow temporary redirects manually
		int code = response.getStatusLine().getStatusCode();
		// Each redirect hop goes through the one-argument overload, so the follow-up asks for
		// application/rdf+xml and carries none of the caller's request headers. The previous
		// response is released before the next request so its connection is not held.
		while (code == HttpStatus.SC_MOVED_TEMPORARILY) {
			Header locationHeader = response.getFirstHeader("Location");
			if (locationHeader == null) {
				break;
			}
			String location = locationHeader.getValue();
			finalizeResponse(response);
			response = this.getResponse(location);
			code = response.getStatusLine().getStatusCode();
		}
		return response;
	}

	public HttpResponse headResponse(String resourceStorageUrl) throws ProcessAuthoringException {
		return this.headResponse(resourceStorageUrl, "application/rdf+xml", null);
	}
	
	/**
	 * HEAD counterpart of getResponse; unlike the GET path it returns a 302 unchanged and does not
	 * follow the Location header.
	 */
	public HttpResponse headResponse(String resourceStorageUrl, String contentType, List<? extends Header> requestHeaders) throws ProcessAuthoringException {
		HttpResponse response = null;
		try {
			response = getOrHeadResource(resourceStorageUrl, contentType, requestHeaders, HttpConstants.HttpMethod.HEAD);
		} catch (JfsHttpException e) {
			throw new ProcessAuthoringException(e);
		} catch (URISyntaxException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
		return response;
	}

	/**
	 * Example: with storage base "S/" and area 0 named "L", the result is "S/L"; the sibling
	 * storage helpers differ only in the area index they pass.
	 */
	public String getPracticeLibraryStorageURL() {
		StringBuilder uri = new StringBuilder();
		uri.append(getURIConverter().getStorageBaseURL()).append(getStorageAreaName(0));
		return uri.toString();
	}

	/**
	 * Front-side counterpart of the library storage URL: the front-side base followed directly by
	 * "libraries".
	 */
	public String getPracticeLibraryFrontSideURL() {
		StringBuilder uri = new StringBuilder();
		uri.append(getFrontSideBaseURL()).append(PRACTICE_LIBRARIES);
		return uri.toString();
	}
	
	public String getPracticeStorageURL() {
		StringBuilder uri = new StringBuilder();
		uri.append(getURIConverter().getStorageBaseURL()).append(getStorageAreaName(1));
		return uri.toString();
	}
	
	public String getPracticeFrontSideURL() {
		StringBuilder uri = new StringBuilder();
		uri.append(getFrontSideBaseURL()).append(PRACTICES);
		return uri.toString();
	}
	
	public String getPracticeElementStorageURL() {
		StringBuilder uri = new StringBuilder();
		uri.append(getURIConverter().getStorageBaseURL()).append(getStorageAreaName(2));
		return uri.toString();
	}
	
	public String getPracticeElementFrontSideURL() {
		StringBuilder uri = new StringBuilder();
		uri.append(getFrontSideBaseURL()).append(PRACTICE_ELEMENTS);
		return uri.toString();
	}
	
	public String getTextContentStorageURL() {
		StringBuilder uri = new StringBuilder();
		uri.append(getURIConverter().getStorageBaseURL()).append(getStorageAreaName(4));
		return uri.toString();
	}
		
	public String getProcessDescriptionStorageURL() {
		StringBuilder uri = new StringBuilder();
		uri.append(getURIConverter().getStorageBaseURL()).append(getStorageAreaName(3));
		return uri.toString();
	}
	
	public String getProcessDescriptionFrontSideURL() {
		StringBuilder uri = new StringBuilder();
		uri.append(getFrontSideBaseURL()).append(PROCESS_DESCRIPTIONS);
		return uri.toString();
	}

	public String getAttachmentStorageURL() {
		StringBuilder uri = new StringBuilder();
		uri.append(getURIConverter().getStorageBaseURL()).append(getStorageAreaName(5));
		return uri.toString();
	}

	public String getAssociationStorageURL() {
		StringBuilder uri = new StringBuilder();
		uri.append(getURIConverter().getStorageBaseURL()).append(getStorageAreaName(7));
		return uri.toString();
	}
	
	public String getAttachmentsFrontSideURL() {
		StringBuilder uri = new StringBuilder();
		uri.append(getFrontSideBaseURL()).append(ATTACHMENTS);
		return uri.toString();
	}

	public String getAssociationsFrontSideURL() {
		StringBuilder uri = new StringBuilder();
		uri.append(getFrontSideBaseURL()).append(ASSOCIATIONS);
		return uri.toString();
	}
	
	public String getContentStorageURL() {
		StringBuilder uri = new StringBuilder();
		uri.append(getURIConverter().getStorageBaseURL()).append(getStorageAreaName(6));
		return uri.toString();
	}
	
	/**
	 * Appends '/' and the user id to the users service URL from the root services helper, not to a
	 * storage or front-side base.
	 */
	public String getUserContext(String userId) {
		StringBuilder uri = new StringBuilder();
		uri.append(rootServicesUtil.getUsersService()).append('/').append(userId);
		return uri.toString();
	}

	/**
	 * Asks the history service for the resource's feed and returns the text of the first
	 * atom:entry/atom:id, or null when the feed has no entry. The resource URI is appended to the
	 * query string unchanged.
	 */
	public String getLatestRevisionURL(String resourceUri) throws ProcessAuthoringException
	{
		String latestRevisionURI = null;
		//get the first entry
		String url = getRootServicesUtil().getHistoryService() + "?url=" + resourceUri;
		// getResource throws for any status other than 200 or 201, so a missing history reaches
		// the caller as an exception rather than a null result.
		String xml = getResource(url);
		
		try {
			Document document = XmlUtil.constructDocument(xml);
			StringBuilder xpath = new StringBuilder();
			xpath.append("/atom:feed/atom:entry/atom:id");
			IterableNodeList nodes = XmlUtil.query(document, xpath.toString(), AtomNamespaceContext.INSTANCE);
			if (nodes.getLength() <= 0)
				return null;
			Element entryElement = (Element)nodes.item(0);
			latestRevisionURI = entryElement.getTextContent();
		} catch (XPathExpressionException e) {
			throw new ProcessAuthoringException(e);
		} catch (DOMException e) {
			throw new ProcessAuthoringException(e);
		} catch (ParserConfigurationException e) {
			throw new ProcessAuthoringException(e);
		} catch (SAXException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
		return latestRevisionURI;
	}

	/**
	 * Uses a freshly generated UUID as the content item's id, so each call creates a new content
	 * resource.
	 */
	public AttachmentView createAttachment(String name, String friendServiceUrl, String ownerUri, InputStream contentStream, String contentStorageContext, long contentLength,
			String attachmentStorageContext, Map<String, String> responseHeaders) throws ProcessAuthoringException {
		return createAttachment(name, friendServiceUrl, ownerUri, contentStream, contentStorageContext, contentLength, attachmentStorageContext, responseHeaders, EcoreUtil.generateUUID());
	}
	
	/**
	 * Create a content item and return the mapped JPI URL for this item
	 */
	public String createContent(InputStream contentStream, String contentStorageContext, long contentLength, String attachmentStorageContext, 
			String contentId, Map<String, String> responseHeaders) throws ProcessAuthoringException
	{
		HttpResponse response = null;
		
		// The declared length goes into the entity, so contentLength must match the number of
		// bytes the stream actually delivers.
		HttpEntity httpEntity = new InputStreamEntity(contentStream, contentLength);
	
		try {
			// Asks for a plain-text reply to the create request; the new item's address is taken
			// from the Location header, not from the body.
			Header acceptHeader = new BasicHeader("Accept", "text/plain");

			response = createResource(getContentStorageURL(), contentId, contentStorageContext, attachmentStorageContext, httpEntity, Collections.singletonList(acceptHeader));
		} catch (JfsHttpException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
		// Only 200 or 201 gets past this point; any other status throws and the steps that record
		// Last-Modified and map the URL are skipped.
		checkHttpResponse(response);
		if (responseHeaders != null) {
			// Assumes the create response carries a Last-Modified header; the entry is later
			// overwritten by createAttachmentMetaResource when called through createAttachment.
			responseHeaders.put("Last-Modified", response.getFirstHeader("Last-Modified").getValue());
		}
		// The headers are still read after this release, so finalizeResponse must leave the header
		// set of the response readable.
		finalizeResponse(response);
		//get the new content's storage URL from the response location header
		String contentStorageURI = response.getFirstHeader("Location").getValue();
		
		try {
			// Converts the storage URL from Location into its mapped public URL through the
			// mapping service; that mapped form is what callers store as the content reference.
			return this.getURIConverter().getMappingService().urlToJpi(contentStorageURI);
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
		
	}
	
	/**
	 * attach a linked resource along with its metadata resource
	 */
	public AttachmentView createAttachment(String name, String friendServiceUrl, String ownerUri, InputStream contentStream, String contentStorageContext, long contentLength,
			String attachmentStorageContext, Map<String, String> responseHeaders, String generatedUUID) throws ProcessAuthoringException {
		
		// Order matters: the content must exist first, because its mapped URL is written into the
		// metadata resource created next. If the second step fails the content item remains.
		String contentURI = createContent(contentStream, contentStorageContext, contentLength, attachmentStorageContext, generatedUUID, responseHeaders);
		
		return createAttachmentMetaResource(name, friendServiceUrl, ownerUri, contentURI, contentLength, attachmentStorageContext, responseHeaders);
		
	}

	/**
	 * Generates a separate UUID for the metadata resource and uses it both inside the model's
	 * about URI and as the create path, so the XML's self-reference matches where the resource is
	 * stored.
	 */
	public AttachmentView createAttachmentMetaResource( String name, String friendServiceUrl, String ownerUri, String contentStorageURI, long contentLength, String attachmentStorageContext,
		Map<String, String> responseHeaders) throws ProcessAuthoringException {
		
		String internalAttId = EcoreUtil.generateUUID();
		String modelURI = this.getAttachmentStorageURL() + '/' + internalAttId;

		// Example: attachment storage "A" and UUID "u" give modelURI "A/u"; the size is sent as
		// its decimal text, such as "2048".
		String resourceXML = createAttachmentXML(modelURI, name, friendServiceUrl, String.valueOf(contentLength), contentStorageURI, ownerUri);
		return createAttachmentMetaResource(name, ownerUri, contentStorageURI, attachmentStorageContext, responseHeaders, resourceXML, internalAttId);
	}

	/**
	 * Creates the metadata resource at resourcePath, records its Last-Modified, and returns a view
	 * whose URI is the Location header of the create response and whose path is the attachment
	 * name.
	 */
	public AttachmentView createAttachmentMetaResource(String name, String ownerUri, String contentStorageURI, String attachmentStorageContext, Map<String, String> responseHeaders, String resourceXML,
			String resourcePath) throws ProcessAuthoringException {
		HttpResponse attachmentResponse = createResource(this.getAttachmentStorageURL(), resourcePath, attachmentStorageContext, resourceXML);
		checkHttpResponse(attachmentResponse);
		if (responseHeaders != null) {
			// Replaces any Last-Modified stored by createContent, so after createAttachment the
			// map holds the metadata resource's timestamp.
			responseHeaders.put("Last-Modified", attachmentResponse.getFirstHeader("Last-Modified").getValue());
		}
		//get the attachment URL from the response location header
		String attachmentURI = attachmentResponse.getFirstHeader("Location").getValue();


		finalizeResponse(attachmentResponse);
		
		AttachmentView attachment = new AttachmentView();
		attachment.setContentURI(contentStorageURI);
		attachment.setOwnerURI(ownerUri);
		attachment.setPath(name);
		attachment.setUri(attachmentURI);
		return attachment;
	}
	
	/**
	 * Static so callers can build attachment metadata XML without a client; it only fills the
	 * representation's fields and serializes them, making no request.
	 */
	public static String createAttachmentXML( String modelURI, String name, String friendServiceUrl, String size, String contentStorageURI,
			String ownerUri) throws ProcessAuthoringException {
		AttachmentModelRepresentation attachmentModel = new AttachmentModelRepresentation();
		attachmentModel.about = modelURI;
		attachmentModel.content = new ContentRepresentation();
		attachmentModel.content.resource = contentStorageURI;
		attachmentModel.service = friendServiceUrl;
		attachmentModel.owner = new OwnerRepresentation();
		attachmentModel.owner.resource = ownerUri;
		attachmentModel.size = size;
		attachmentModel.path = name;
		
		try {
			return attachmentModel.toXmlString();
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
	}
	
	/**
	 * Does it exist a later revision to the entry explicitly specified
	 */
	public boolean isModified(String entryUri) throws ProcessAuthoringException
	{
		// Reads the history feed as Atom and counts entries whose atom:content has a src
		// attribute, stopping at two.
		String url = getRootServicesUtil().getHistoryService() + "?url=" + entryUri;
		HttpResponse response = getResponse(url, "application/atom+xml");
		checkHttpResponse(response);

		String xml = getResponseString(response);
		Document document;
		try {
			document = XmlUtil.constructDocument(xml);

			NodeList children = document.getDocumentElement().getChildNodes();
			int len = children.getLength();
			int numFound = 0;
			// Counting stops at the first entry whose content lacks src. Example: entries with
			// src, src give two and return true; src, no src, src give one and return false.
			for ( int i=0;  i < len && numFound < 2;  i++ )
			{
				Node child = children.item(i);
				if ( child instanceof Element ) {
					//get all entry elements we expect two max, one for the unedited entry and one for the next edit
					Element entryElem = (Element)child;
					
					if ( AtomConstants.ATOM_ENTRY.getLocalPart().equals(entryElem.getLocalName()) &&
						 AtomConstants.ATOM_ENTRY.getNamespaceURI().equals(entryElem.getNamespaceURI()) ) {
						//only entries whose content has a src attribute count as revisions
						Element contentElement = XmlUtil.getElement(entryElem.getChildNodes(), AtomConstants.ATOM_CONTENT.getLocalPart(), AtomConstants.ATOM_CONTENT.getNamespaceURI());
						if ( !contentElement.hasAttribute(AtomConstants.ATOM_ATTRIBUTE_SRC.getLocalPart()) ) {
							break;
						}
						numFound++;
					}
				}
			}
			int numEntries = numFound;
			// Two counted revision entries mean the given entry has a later edit; zero or one
			// means it does not.
			if ( numEntries > 1 )
				return true;
			else
				return false;
		} catch (ParserConfigurationException e) {
			throw new ProcessAuthoringException(e);
		} catch (SAXException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
	}
	
	public boolean isPracticeElement(String resource)
	{
		if (resource != null) {
			// The trailing '/' is required: "S/E/x" matches storage URL "S/E", but "S/E" itself
			// does not. A null resource is always false, and the sibling checks below follow the
			// same rule for their own areas.
			if (resource.startsWith(getPracticeElementStorageURL()+'/')) {
				return true;
			}
		}
		return false;
	}

	public boolean isAttachment(String resource)
	{
		if (resource != null) {
			if (resource.startsWith(getAttachmentStorageURL() + '/')) {
				return true;
			}
		}
		return false;
	}

	public boolean isPractice(String resource)
	{
		if (resource != null) {
			if (resource.startsWith(getPracticeStorageURL() + '/')) {
				return true;
			}
		}
		return false;
	}

	public boolean isContent(String resource)
	{
		if (resource != null) {
			if (resource.startsWith(getContentStorageURL() + '/')) {
				return true;
			}
		}
		return false;
	}

	public boolean isPracticeLibrary(String resource)
	{
		if (resource != null) {
			if (resource.startsWith(getPracticeLibraryStorageURL() + '/')) {
				return true;
			}
		}
		return false;
	}

	public boolean isProcessDescription(String resource)
	{
		if (resource != null) {
			if (resource.startsWith(getProcessDescriptionStorageURL() + '/')) {
				return true;
			}
		}
		return false;
	}

	public boolean isTextContentDescription(String resource)
	{
		if (resource != null) {
			if (resource.startsWith(getTextContentStorageURL() + '/')) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Performs no check and throws nothing in this class.
	 */
	public void checkReadAccess(String resource) throws ProcessAuthoringException
	{
	}

	/**
	 * Returns the same collection unchanged, ignoring the transaction flag; no URI is filtered out
	 * here.
	 */
	public Collection<String> checkReadAccess(Collection<String> resourceURIs, boolean useLocalTransactionParam) throws ProcessAuthoringException
	{
		return resourceURIs;
	}

	/**
	 * Chooses the license by owner: a library-owned element needs writeShared, any other owner,
	 * including a null owner, needs writePrivate.
	 */
	public void checkCreate(PracticeElement element) throws ProcessAuthoringException 
	{
		OwnerRepresentation ownerRep = element.getModelRepresentation().owner;
		String ownerURI = ownerRep == null ? null : ownerRep.resource;

		String writePrivate = QueryHelper.isLibraryOwned(ownerURI, this) ? 
				"com.ibm.team.processauthoring.writeShared" : "com.ibm.team.processauthoring.writePrivate";
		getLicenseHelper().assertLicense(writePrivate);
	}

	public void checkWrite(String resourceURI) throws ProcessAuthoringException 
	{
		// Same owner test as checkCreate, but applied to the resource URI itself instead of a
		// model owner.
		String writePrivate = QueryHelper.isLibraryOwned(resourceURI, this) ? "com.ibm.team.processauthoring.writeShared" : "com.ibm.team.processauthoring.writePrivate";
		getLicenseHelper().assertLicense(writePrivate);
	}

	public void checkUpdate(String resourceURI, Document content) throws ProcessAuthoringException 
	{
		String writeLicense;
		// A root child named "shared" in the process-authoring namespace whose text parses as
		// true, case-insensitively, forces the shared-write license whatever the current owner is.
		Element actionGuidElem = XmlUtil.getElement(content.getDocumentElement().getChildNodes(), "shared", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/");
		if (actionGuidElem != null && Boolean.parseBoolean(actionGuidElem.getTextContent()))
		{
			writeLicense = "com.ibm.team.processauthoring.writeShared";
		}
		else
		{
			// Without that marker the decision falls back to the owner test used by checkWrite.
			writeLicense = QueryHelper.isLibraryOwned(resourceURI, this) ? "com.ibm.team.processauthoring.writeShared" : "com.ibm.team.processauthoring.writePrivate";
		}
		getLicenseHelper().assertLicense(writeLicense);
	}

	public void checkDelete(String resourceURI) throws ProcessAuthoringException 
	{
		// Deleting needs the same license as writing.
		checkWrite(resourceURI);
	}
	
	protected String getMappingsETag() throws ProcessAuthoringException
	{
		String mappingsETag = null;
		try {
			mappingsETag = getURIConverter().getMappingService().getMappingsEtag();
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
		return mappingsETag;
	}
	
	/**
	 * Example: storage ETag "\"abc\"" and mappings ETag "\"m1\"" give "\"abc,m1\"". With no
	 * mappings ETag, the storage ETag is returned unchanged.
	 */
	public String getPublicETag(String storageETag) throws ProcessAuthoringException
	{
		String mappingsETag = getMappingsETag();
		if ( mappingsETag != null )
			return new StringBuilder("\"").append(StringUtils.trimQuotes(storageETag)).append(',').append(StringUtils.trimQuotes(mappingsETag)).append('"').toString();
		else
			return storageETag;
	}
	
	/**
	 * On a ServiceException the status and message are written to the servlet response and null is
	 * returned, so a null result means the reply has already been sent and the caller must stop.
	 */
	public String getStorageETag(String publicETag, HttpServletResponse response) throws ProcessAuthoringException
	{
		try {
			return getStorageETag(publicETag);
		} catch (ServiceException e) {
			response.setStatus(e.getStatusCode());
			HttpHelper.writePlainTextResponse(response, e.getMessage());
			return null;
		}
	}
	
	/**
	 * Reverses getPublicETag. Example: "\"abc,m1\"" with current mappings ETag "m1" yields the
	 * quoted "abc"; a different mappings ETag, or a null one, throws 412.
	 */
	public String getStorageETag(String publicETag) throws ProcessAuthoringException {
		String currentMappingsETag = getMappingsETag();
		String unquotedPublicETag = StringUtils.trimQuotes(publicETag);
		int index = unquotedPublicETag.indexOf(',');
		// With no comma the tag is accepted, unchanged, only while no mappings ETag exists; once
		// one exists an unsplit tag is stale and gets 412.
		if ( index == -1 ) {
			if ( currentMappingsETag == null ) { //no mappings file
				return publicETag;
			}
			//public etag doesn't contain the mappings etag
			throw new ServiceException(Messages.getClientString("AbstractProcessAuthoringJfsClient.0"), HttpServletResponse.SC_PRECONDITION_FAILED); //$NON-NLS-1$
		}
		// Splits at the first comma, so everything after it is compared against the current
		// mappings ETag.
		String unquotedMappingsETag = unquotedPublicETag.substring(index+1);
		String unquotedCurrentMappingsETag = currentMappingsETag != null ? StringUtils.trimQuotes(currentMappingsETag) : null;
		if (unquotedMappingsETag.equals(unquotedCurrentMappingsETag)) {
			return StringUtils.quote(unquotedPublicETag.substring(0, index));
		}
		//mappings version mismatch
		throw new ServiceException(Messages.getClientString("AbstractProcessAuthoringJfsClient.0"), HttpServletResponse.SC_PRECONDITION_FAILED); //$NON-NLS-1$
	}
	
	/**
	 * Any status other than 200 or 201 fails, including 204 and redirects. The reason phrase is
	 * the fallback message when the body does not hold a readable serialized exception.
	 */
	public void checkHttpResponse(HttpResponse response) throws ServiceException {
		int statusCode = response.getStatusLine().getStatusCode();
		if ( statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_CREATED ) {
			String msg = response.getStatusLine().getReasonPhrase();
			HttpEntity entity = response.getEntity();
			if ( entity != null ) {
				HttpUtil.MediaType mt = negotiateContentType(response);
				//only attempt to deserialize supported media types
				if ( IDeserializer2.FACTORY.isSupportedMediaType(mt) )
				try {
					IDeserializer2 deserializer = IDeserializer2.FACTORY.newInstance(mt, null);
						Throwable ex = deserializer.deserializeException(new InputStreamReader(entity.getContent()),
								AbstractProcessAuthoringJfsClient.class.getClassLoader(), /*a dummy context*/null);
						// A deserialized RuntimeException is rethrown as is; any other Throwable
						// becomes the cause of a ServiceException carrying the HTTP status.
						if ( ex instanceof RuntimeException )
							throw (RuntimeException)ex;
						throw new ServiceException(msg, ex, statusCode);
				} catch (IllegalStateException e) {
					// ignore
				} catch (SerializeException e) {
					// ignore
				} catch (IOException e) {
					// ignore
				}
			}
			// Reached when there is no body, the media type is unsupported, or deserializing
			// failed; the response is released before the fallback exception is thrown.
			finalizeResponse(response);
            throw new ServiceException(msg, statusCode);
		}
	}
	
	/**
	 * Takes the first value in the first Content-Type header that HttpUtil recognizes, after
	 * dropping parameters. Example: "application/json; charset=UTF-8" is tried as
	 * "application/json". Returns null when there is no header or no value matches.
	 */
	private HttpUtil.MediaType negotiateContentType(HttpResponse response) {
		Header ctHeader = response.getFirstHeader("Content-Type");
		HttpUtil.MediaType returnType = null;;
		if ( ctHeader != null ) {
			for (String contentType: ctHeader.getValue().split(",") ) { //$NON-NLS-1$
				HttpUtil.MediaType mt = HttpUtil.MediaType.fromString(contentType.split(";")[0]); //$NON-NLS-1$
				if ( mt != null ) {
					returnType = mt;
					break;
				}
			}
		}
		return returnType;
	}
	
}
