/*
 * Wraps JfsClient HTTP calls for process-authoring resources. Failures from the inherited calls
 * (HTTP, URI and IO) are rethrown as ProcessAuthoringException, and statuses rejected by
 * checkResponse become ServiceException carrying the HTTP code. Locations come from two families
 * of URL builders. Storage URLs join the root services storage service to an area name supplied by
 * the subclass, and front-side URLs join a base supplied by the subclass to a fixed suffix. An
 * attachment is created in two requests: first the raw content, then an RDF metadata resource
 * pointing at it. Write checks choose a shared or private license component and pass it to the
 * subclass's license helper.
 */
package com.ibm.team.process.internal.authoring.jfs;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.util.atom.AtomConstants;
import com.ibm.team.jfs.app.xml.util.IterableNodeList;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.ServiceException;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.util.AtomNamespaceContext;
import com.ibm.team.process.internal.authoring.jfs.util.ILicenseHelper;
import com.ibm.team.process.internal.authoring.jfs.util.QueryHelper;
import com.ibm.team.process.internal.authoring.jfs.views.AttachmentView;
import com.ibm.team.process.internal.jfs.IHttpClient;
import com.ibm.team.process.internal.jfs.JfsClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Subclasses supply the front-side base, the request, the URI converter, the storage area names
 * and the license helper, and the URL, predicate and access-check methods here build on those.
 */
public abstract class AbstractProcessAuthoringJfsClient extends JfsClient {
	/**
	 * Several of these segments are appended to getFrontSideBaseURL by the front-side getters
	 * below with no separator, so PRACTICES gives base + "practices".
	 */
	public static final String PROCESS_DESCRIPTION = "description";
	public static final String PRACTICE_LIBRARIES = "libraries";
	public static final String PRACTICE_LIBRARY_ALIAS = "practice_library";
	public static final String PRACTICES = "practices";
	public static final String PRACTICE_ELEMENTS = "elements";
	public static final String PROCESS_DESCRIPTIONS = "descriptions";
	public static final String URL_ALIAS = "process-authoring";
	public static final String PROJECT_AREA = "project-area";
	public static final String TEAM_AREA = "team-area";
	public static final String ASSOCIATIONS = "associations";
	public static final String ATTACHMENTS = "attachments";
	public static final String CONTENTS = "contents";
	public static final String FILE = "file";
	public static final String RESOURCE = "resource";
	public static final String RMC = "rmc";
	public static final String FRIEND = "friend";
	public static final String LICENSE = "license";
	
	public static final String PROJECT_AREA_URL_PART = "/process/project-areas/"; //$NON-NLS-1$
	public static final String TEAM_AREA_URL_PART = "/team-areas/"; //$NON-NLS-1$
	
	public static final String PROCESS_AUTHORING_SERVICE_ALIAS = "process-authoring"; //$NON-NLS-1$
	
	/**
	 * RDF/XML skeleton filled by the six-argument createAttachmentXML, which replaces each ${...}
	 * placeholder by literal string substitution, so the placeholders must stay spelled exactly as
	 * here.
	 */
	public static final String ATTACHMENT_TEMPLATE = "<Attachment\n" + "    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + "    xmlns:dc=\"http://purl.org/dc/terms/\"\n" + "    xmlns=\"http://galbenia.net/xmlns/prod/jazz/jtp/0.6/\"\n" + "    rdf:about=\"${resource-uri}\">\n" + "    <path>${path}</path>\n" + "    <size>${size}</size>\n" + "    <service>${service}</service>\n" + "    <content rdf:resource=\"${content-uri}\"/>\n" + "    <owner rdf:resource=\"${owner-uri}\"/>\n" + "</Attachment>";
	/**
	 * Same shape as ATTACHMENT_TEMPLATE plus a dc:created date and a dc:creator reference; filled
	 * by the eight-argument createAttachmentXML.
	 */
	public static final String ATTACHMENT_RESULT_TEMPLATE = "<Attachment\n" + "    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + "    xmlns:dc=\"http://purl.org/dc/terms/\"\n" + "    xmlns=\"http://galbenia.net/xmlns/prod/jazz/jtp/0.6/\"\n" + "    rdf:about=\"${resource-uri}\">\n" + "    <path>${path}</path>\n" + "    <dc:created >${date}</dc:created>\n" + "    <size>${size}</size>\n" + "    <dc:creator rdf:resource=\"${creator}\"/>\n" + "    <service>${service}</service>\n" + "    <content rdf:resource=\"${content-uri}\"/>\n" + "    <owner rdf:resource=\"${owner-uri}\"/>\n" + "</Attachment>";
	/**
	 * Association counterparts of the two attachment templates, with the same placeholders in the
	 * same positions.
	 */
	public static final String ASSOCIATION_TEMPLATE = "<Association\n" + "    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + "    xmlns:dc=\"http://purl.org/dc/terms/\"\n" + "    xmlns=\"http://galbenia.net/xmlns/prod/jazz/jtp/0.6/\"\n" + "    rdf:about=\"${resource-uri}\">\n" + "    <path>${path}</path>\n" + "    <size>${size}</size>\n" + "    <service>${service}</service>\n" + "    <content rdf:resource=\"${content-uri}\"/>\n" + "    <owner rdf:resource=\"${owner-uri}\"/>\n" + "</Association>";
	public static final String ASSOCIATION_RESULT_TEMPLATE = "<Association\n" + "    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + "    xmlns:dc=\"http://purl.org/dc/terms/\"\n" + "    xmlns=\"http://galbenia.net/xmlns/prod/jazz/jtp/0.6/\"\n" + "    rdf:about=\"${resource-uri}\">\n" + "    <path>${path}</path>\n" + "    <dc:created >${date}</dc:created>\n" + "    <size>${size}</size>\n" + "    <dc:creator rdf:resource=\"${creator}\"/>\n" + "    <service>${service}</service>\n" + "    <content rdf:resource=\"${content-uri}\"/>\n" + "    <owner rdf:resource=\"${owner-uri}\"/>\n" + "</Association>";
	
	public AbstractProcessAuthoringJfsClient(RootServicesUtil rootServicesUtil, IHttpClient httpClient) {
		super(rootServicesUtil, httpClient);
	}
	
	protected abstract String getFrontSideBaseURL();
	
	public abstract String getFrontingApplicationBaseURL();
	
	public abstract HttpServletRequest getRequest();
	
	public abstract IURIConverter getURIConverter();
	
	public abstract String getStorageAreaName(int which);
	
	public abstract ILicenseHelper getLicenseHelper();
	
	/**
	 * Sends the XML as a UTF-8 body of type application/rdf+xml under the given slug. The status
	 * is not checked here, so callers such as createAttachmentMetaResource run checkResponse
	 * themselves.
	 */
	public HttpResponse createResource(String parentUrl, String slug, String securityContext, String xml) throws ProcessAuthoringException {
		try {
			StringEntity entity = new StringEntity(xml, "UTF-8"); //$NON-NLS-1$
			return createResource(parentUrl, slug, "application/rdf+xml", securityContext, entity, null); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new ProcessAuthoringException(e);
		} catch (JfsHttpException e) {
			throw new ProcessAuthoringException(e);
		} catch (HttpException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
	}
	
	/**
	 * Passes the XML, extra headers and eTag straight to the inherited updateResponse; like
	 * createResource it returns the response without checking its status.
	 */
	public HttpResponse updateResource(String url, String securityContext, String xml, List<Header> headers, String eTag) throws ProcessAuthoringException {
		try {
			return updateResponse(url, "application/rdf+xml", securityContext, xml, headers, eTag); //$NON-NLS-1$
		} catch (JfsHttpException e) {
			throw new ProcessAuthoringException(e);
		} catch (HttpException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
	}
	
	/**
	 * Fetches as RDF/XML following 302 redirects, turns a rejected status into ServiceException
	 * that keeps the HTTP code, then reads the body and releases the response.
	 */
	public String getResource(String targetFileUrl) throws ProcessAuthoringException {
		HttpResponse resp = getResponse(targetFileUrl);
		try {
			checkResponse(resp);
		} catch (HttpResponseException e) {
			throw new ServiceException(e.getMessage(), e, e.getStatusCode());
		}
		return getResponseString(resp);
	}
	
	/**
	 * Decodes the whole entity as UTF-8. The finally block releases the response whether decoding
	 * succeeds or throws, so the body can be read only once and the response must not be used
	 * afterwards.
	 */
	public String getResponseString(HttpResponse response) throws ProcessAuthoringException {
		try {
			return EntityUtils.toString(response.getEntity(), "UTF-8"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} finally {
			finalizeResponse(response);
		}
	}
	
	public HttpResponse getResponse(String targetFileUrl) throws ProcessAuthoringException {
		return getResponse(targetFileUrl, "application/rdf+xml"); //$NON-NLS-1$
	}
	
	public HttpResponse getResponse(String targetFileUrl, String mimetype) throws ProcessAuthoringException {
		return getResponse(targetFileUrl, mimetype, null);
	}
	
	/**
	 * Issues a GET, then follows 302 redirects by their Location header until another status
	 * arrives. A 302 that has no Location is returned to the caller as is.
	 */
	public HttpResponse getResponse(String targetFileUrl, String mimetype, List<? extends Header> headers) throws ProcessAuthoringException {
		HttpResponse resp;
		try {
			resp = getOrHeadResource(targetFileUrl, mimetype, headers, HttpConstants.HttpMethod.GET);
		} catch (JfsHttpException e) {
			throw new ProcessAuthoringException(e);
		} catch (URISyntaxException e) {
			throw new ProcessAuthoringException(e);
		} catch (HttpException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
		int status = resp.getStatusLine().getStatusCode();
		// Each hop releases the previous response before fetching the next. The hop uses the
		// one-argument overload, so later requests ask for application/rdf+xml and carry none of
		// the caller's headers.
		while (status == 302) {
			Header header = resp.getFirstHeader("Location"); //$NON-NLS-1$
			if (header == null) {
				break;
			}
			String target2 = header.getValue();
			finalizeResponse(resp);
			resp = getResponse(target2);
			status = resp.getStatusLine().getStatusCode();
		}
		return resp;
	}

	public HttpResponse headResponse(String targetFileUrl) throws ProcessAuthoringException {
		return headResponse(targetFileUrl, "application/rdf+xml", null); //$NON-NLS-1$
	}
	
	/**
	 * Like the GET overload but with HEAD, and without redirect following, so a 302 reaches the
	 * caller unchanged.
	 */
	public HttpResponse headResponse(String targetFileUrl, String mimetype, List<? extends Header> headers) throws ProcessAuthoringException {
		try {
			return getOrHeadResource(targetFileUrl, mimetype, headers, HttpConstants.HttpMethod.HEAD);
		} catch (JfsHttpException e) {
			throw new ProcessAuthoringException(e);
		} catch (URISyntaxException e) {
			throw new ProcessAuthoringException(e);
		} catch (HttpException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
	}
	
	/**
	 * A storage URL is the storage service root, a slash and the area name the subclass returns
	 * for a fixed index. Each storage getter passes a different index, and the is... predicates
	 * below test against these same URLs.
	 */
	public String getPracticeLibraryStorageURL() {
		return new StringBuilder().append(rootServicesUtil.getStorageService()).append('/').append(getStorageAreaName(0)).toString();
	}
	
	/**
	 * No separator is added here, so a base of "/pa/" gives "/pa/libraries", while a base without
	 * a trailing slash would run the two together.
	 */
	public String getPracticeLibraryFrontSideURL() {
		return getFrontSideBaseURL() + PRACTICE_LIBRARIES;
	}
	
	public String getPracticeStorageURL() {
		return new StringBuilder().append(rootServicesUtil.getStorageService()).append('/').append(getStorageAreaName(1)).toString();
	}
	
	/**
	 * Looks up the shared practices service in root services. A null, empty or whitespace-only
	 * entry all come back as null, so callers need only a null check.
	 */
	public String getSharedPracticesURLFromRootServices() {
		String sharedPracticesURL = rootServicesUtil.getService("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", "processAuthoringSharedPractices"); //$NON-NLS-1$ //$NON-NLS-2$
		if (sharedPracticesURL == null || sharedPracticesURL.trim().length() == 0) {
			sharedPracticesURL = null;
		}
		return sharedPracticesURL;
	}
	
	/**
	 * Applies the same blank-to-null normalization as the shared practices lookup, for the shared
	 * process descriptions service.
	 */
	public String getSharedProcessDescriptionsURLRootServices() {
		String sharedPracticesURL = rootServicesUtil.getService("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", "processAuthoringSharedDescriptions"); //$NON-NLS-1$ //$NON-NLS-2$
		if (sharedPracticesURL == null || sharedPracticesURL.trim().length() == 0) {
			sharedPracticesURL = null;
		}
		return sharedPracticesURL;
	}	
	
	public String getPracticeFrontSideURL() {
		return getFrontSideBaseURL() + PRACTICES;
	}
	
	public String getPracticeElementStorageURL() {
		return new StringBuilder().append(rootServicesUtil.getStorageService()).append('/').append(getStorageAreaName(2)).toString();
	}
	
	public String getPracticeElementFrontSideURL() {
		return getFrontSideBaseURL() + PRACTICE_ELEMENTS;
	}
	
	public String getTextContentStorageURL() {
		return new StringBuilder().append(rootServicesUtil.getStorageService()).append('/').append(getStorageAreaName(4)).toString();
	}
	
	public String getProcessDescriptionStorageURL() {
		return new StringBuilder().append(rootServicesUtil.getStorageService()).append('/').append(getStorageAreaName(3)).toString();
	}
	
	public String getProcessDescriptionFrontSideURL() {
		return getFrontSideBaseURL() + PROCESS_DESCRIPTIONS;
	}
	
	public String getAttachmentStorageURL() {
		return new StringBuilder().append(rootServicesUtil.getStorageService()).append('/').append(getStorageAreaName(5)).toString();
	}
	
	public String getAssociationStorageURL() {
		return new StringBuilder().append(rootServicesUtil.getStorageService()).append('/').append(getStorageAreaName(7)).toString();
	}
	
	public String getAttachmentsFrontSideURL() {
		return getFrontSideBaseURL() + ATTACHMENTS;
	}
	
	public String getAssociationsFrontSideURL() {
		return getFrontSideBaseURL() + ASSOCIATIONS;
	}
	
	public String getContentStorageURL() {
		return new StringBuilder().append(rootServicesUtil.getStorageService()).append('/').append(getStorageAreaName(6)).toString();
	}
	
	/**
	 * The user id is appended to the users service root after a slash, without any encoding.
	 */
	public String getUserContext(String userId) {
		return new StringBuilder().append(rootServicesUtil.getUsersService()).append('/').append(userId).toString();
	}
	
	/**
	 * Queries the history service with the target URL appended unencoded, and returns the text of
	 * the first atom:entry's atom:id, or null when the feed has no entries. A rejected status
	 * surfaces from getResource as ServiceException, and parse or XPath failures are wrapped in
	 * ProcessAuthoringException.
	 */
	public String getLatestRevisionURL(String url) throws ProcessAuthoringException {
		String revQueryURL = getRootServicesUtil().getHistoryService() + "?url=" + url; //$NON-NLS-1$
		String responseXml = getResource(revQueryURL);
		try {
			Document respDoc = XmlUtil.constructDocument(responseXml);
			IterableNodeList revList = XmlUtil.query(respDoc, "/atom:feed/atom:entry/atom:id", AtomNamespaceContext.INSTANCE); //$NON-NLS-1$
			if (revList.getLength() > 0) {
				return ((Element) revList.item(0)).getTextContent();
			} else {
				return null;
			}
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
	}

	/**
	 * Convenience overload that uses a freshly generated UUID as the slug of the content resource.
	 */
	public AttachmentView createAttachment(String path, String service, String owner, InputStream io, String contentType, long length, String userId, Map<String,String> headers) throws ProcessAuthoringException {
		return createAttachment(path, service, owner, io, contentType, length, userId, headers, EcoreUtil.generateUUID());
	}

	/**
	 * Posts the raw stream of the given length to the content storage area, with id as slug and
	 * the user id as security context. It checks the status and returns the new resource's
	 * Location header. A non-null headers map receives the response's Last-Modified value,
	 * replacing any earlier entry.
	 */
	public String createContent(InputStream io, String contentType, long length, String userId, String id, Map<String,String> headers) throws ProcessAuthoringException {
		HttpEntity entity = new InputStreamEntity(io, length);
		HttpResponse resp;
		try {
			resp = createResource(getContentStorageURL(), id, contentType, userId, entity, null);
		} catch (JfsHttpException e) {
			throw new ProcessAuthoringException(e);
		} catch (HttpException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
		try {
			checkResponse(resp);
		} catch (HttpResponseException e) {
			throw new ServiceException(e.getMessage(), e, e.getStatusCode());
		}
		if (headers != null) {
			headers.put("Last-Modified", resp.getFirstHeader("Last-Modified").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		finalizeResponse(resp);
		return resp.getFirstHeader("Location").getValue(); //$NON-NLS-1$
	}
	
	/**
	 * Content is created first because its Location is the URL the metadata resource points to. If
	 * the metadata step throws, the content resource has already been created. Both steps share
	 * the headers map, so it ends up holding the metadata response's Last-Modified.
	 */
	public AttachmentView createAttachment(String path, String service, String owner, InputStream io, String contentType, long length, String userId, Map<String,String> headers, String forcedId) throws ProcessAuthoringException {
		String contentUrl = createContent(io, contentType, length, userId, forcedId, headers);
		
		return createAttachmentMetaResource(path, service, owner, contentUrl, length, userId, headers);
	}

	/**
	 * Builds the metadata for a second, independent UUID, with storage URL + "/" + id as rdf:about
	 * and the length written as decimal text (2048 becomes "2048").
	 */
	public AttachmentView createAttachmentMetaResource(String path, String service, String owner, String contentUrl, long length, String userId, Map<String,String> headers) throws ProcessAuthoringException {
		String resourceId = EcoreUtil.generateUUID();
		String xml = createAttachmentXML(new StringBuilder().append(getAttachmentStorageURL()).append('/').append(resourceId).toString(), path, service, String.valueOf(length), contentUrl, owner);
		return createAttachmentMetaResource(path, owner, contentUrl, userId, headers, xml, resourceId);
	}

	/**
	 * Posts the prepared XML under resourceId into the attachment storage area. The returned view
	 * combines the arguments with the server's Location header, so its uri is what the server
	 * reports, not a URL rebuilt from resourceId.
	 */
	public AttachmentView createAttachmentMetaResource(String path, String owner, String contentUrl, String userId, Map<String, String> headers, String xml, String resourceId) throws ProcessAuthoringException {
		HttpResponse resp = createResource(getAttachmentStorageURL(), resourceId, userId, xml);
		try {
			checkResponse(resp);
		} catch (HttpResponseException e) {
			throw new ServiceException(e.getMessage(), e, e.getStatusCode());
		}
		if (headers != null) {
			headers.put("Last-Modified", resp.getFirstHeader("Last-Modified").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String attachmentUrl = resp.getFirstHeader("Location").getValue(); //$NON-NLS-1$
		finalizeResponse(resp);
		
		AttachmentView result = new AttachmentView();
		result.setContentURI(contentUrl);
		result.setOwnerURI(owner);
		result.setPath(path);
		result.setUri(attachmentUrl);
		
		return result;
	}

	/**
	 * Fills ATTACHMENT_TEMPLATE by replacing each placeholder with the value after it passes
	 * through xmlSafe; the result is the body that createAttachmentMetaResource posts.
	 */
	public static String createAttachmentXML(String resourceUrl, String path, String service, String size, String contentUrl, String owner) {
		String xml = ATTACHMENT_TEMPLATE;
		xml = xml.replace("${resource-uri}", com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe(resourceUrl)); //$NON-NLS-1$
		xml = xml.replace("${path}", com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe(path)); //$NON-NLS-1$
		xml = xml.replace("${content-uri}", com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe(contentUrl)); //$NON-NLS-1$
		xml = xml.replace("${owner-uri}", com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe(owner)); //$NON-NLS-1$
		xml = xml.replace("${size}", com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe(size)); //$NON-NLS-1$
		xml = xml.replace("${service}", com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe(service)); //$NON-NLS-1$
		return xml;
	}
	
	/**
	 * Fills ATTACHMENT_RESULT_TEMPLATE, adding date and creator. Note the argument order differs
	 * from the six-argument form: date follows path and creator follows service.
	 */
	public static String createAttachmentXML(String resourceUrl, String path, String date, String service, String creator, String size, String contentUrl, String owner) {
		String xml = ATTACHMENT_RESULT_TEMPLATE;
		xml = xml.replace("${resource-uri}", com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe(resourceUrl)); //$NON-NLS-1$
		xml = xml.replace("${path}", com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe(path)); //$NON-NLS-1$
		xml = xml.replace("${content-uri}", com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe(contentUrl)); //$NON-NLS-1$
		xml = xml.replace("${owner-uri}", com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe(owner)); //$NON-NLS-1$
		xml = xml.replace("${date}", com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe(date)); //$NON-NLS-1$
		xml = xml.replace("${size}", com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe(size)); //$NON-NLS-1$
		xml = xml.replace("${creator}", com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe(creator)); //$NON-NLS-1$
		xml = xml.replace("${service}", com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe(service)); //$NON-NLS-1$
		return xml;
	}
	
	/**
	 * Reports whether the history feed for url lists at least two revisions. Entries with src, src
	 * give true; a single counted entry, or an entry without src coming first, gives false.
	 */
	public boolean isModified(String url) throws ProcessAuthoringException {
		String eventUrl = getRootServicesUtil().getHistoryService() + "?url=" + url; //$NON-NLS-1$
		HttpResponse resp = getResponse(eventUrl, "application/atom+xml"); //$NON-NLS-1$
		try { 
			checkResponse(resp);
		} catch (HttpResponseException e) {
			throw new ServiceException(e.getMessage(), e, e.getStatusCode());
		}
		String xml = getResponseString(resp);
		Document respDoc;
		try {
			respDoc = XmlUtil.constructDocument(xml);
		} catch (ParserConfigurationException e) {
			throw new ProcessAuthoringException(e);
		} catch (SAXException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
		// Only direct children of the feed's root element are examined; nested elements are never
		// scanned for entries.
		NodeList children = respDoc.getDocumentElement().getChildNodes();
		int n = children.getLength();
		int revCount = 0;
		// The revCount < 2 bound ends the scan as soon as two entries are counted, because the
		// answer is already true.
		for (int i=0;i<n && revCount < 2;++i) {
			Node child = children.item(i);
			// Process atom:entry's
			if (child instanceof Element) {
			    Element elt = (Element) child;
			    if (AtomConstants.ATOM_ENTRY.getLocalPart().equals(elt.getLocalName()) && AtomConstants.ATOM_ENTRY.getNamespaceURI().equals(elt.getNamespaceURI())) {
			        // only entries whose content carries a src attribute are counted; stop at the first one without
			        elt = XmlUtil.getElement(elt.getChildNodes(), AtomConstants.ATOM_CONTENT.getLocalPart(), AtomConstants.ATOM_CONTENT.getNamespaceURI());
			        if (!elt.hasAttribute(AtomConstants.ATOM_ATTRIBUTE_SRC.getLocalPart())) {
			            break;
			        }
			        ++revCount;
			    }
			}
		}
		if (revCount > 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Each is... predicate is a prefix test against the matching storage URL plus a slash. Null
	 * and the bare area root both return false, and anything below the root returns true.
	 */
	public boolean isPracticeElement(String url) {
		if (url != null && url.startsWith(new StringBuilder().append(getPracticeElementStorageURL()).append('/').toString())) {
			return true;
		}
		return false;
	}
	
	public boolean isAttachment(String url) {
		if (url != null && url.startsWith(new StringBuilder().append(getAttachmentStorageURL()).append('/').toString())) {
			return true;
		}
		return false;
	}
	
	public boolean isPractice(String url) {
		if (url != null && url.startsWith(new StringBuilder().append(getPracticeStorageURL()).append('/').toString())) {
			return true;
		}
		return false;
	}
	
	public boolean isContent(String url) {
		if (url != null && url.startsWith(new StringBuilder().append(getContentStorageURL()).append('/').toString())) {
			return true;
		}
		return false;
	}
	
	public boolean isPracticeLibrary(String url) {
		if (url != null && url.startsWith(new StringBuilder().append(getPracticeLibraryStorageURL()).append('/').toString())) {
			return true;
		}
		return false;
	}
	
	public boolean isProcessDescription(String url) {
		if (url != null && url.startsWith(new StringBuilder().append(getProcessDescriptionStorageURL()).append('/').toString())) {
			return true;
		}
		return false;
	}
	
	public boolean isTextContentDescription(String url) {
		if (url != null && url.startsWith(new StringBuilder().append(getTextContentStorageURL()).append('/').toString())) {
			return true;
		}
		return false;
	}

	/**
	 * The base read check accepts every URL; being public and non-final, it can be overridden to
	 * refuse access by throwing.
	 */
	public void checkReadAccess(String url) throws ProcessAuthoringException {
	}
	
	/**
	 * The base filter returns the given collection itself, letting every URL through, and does not
	 * consult includeNoLocalAuthCreds.
	 */
	public Collection<String> checkReadAccess(Collection<String> urls, boolean includeNoLocalAuthCreds) throws ProcessAuthoringException {
		return urls;
	}

	/**
	 * Takes the rdf:resource of the first child element named owner, found by name alone. An owner
	 * that QueryHelper reports as library-owned needs writeShared, and anything else needs
	 * writePrivate. The license helper's assertLicense decides the outcome.
	 */
	public void checkCreate(Document xml) throws ProcessAuthoringException {
		Element ownerElt = XmlUtil.getElement(xml.getDocumentElement().getChildNodes(), "owner"); //$NON-NLS-1$
		String ownerUrl = ownerElt.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"); //$NON-NLS-1$ //$NON-NLS-2$
		String component;
		if (QueryHelper.isLibraryOwned(ownerUrl, this)) {
			component = "com.ibm.team.processauthoring.writeShared"; //$NON-NLS-1$
		} else {
			component = "com.ibm.team.processauthoring.writePrivate"; //$NON-NLS-1$
		}
		getLicenseHelper().assertLicense(component);
	}
	
	/**
	 * Makes the same license choice as checkCreate, but decided by the resource URL itself rather
	 * than by an owner element in a document.
	 */
	public void checkWrite(String url) throws ProcessAuthoringException {
		String component;
		if (QueryHelper.isLibraryOwned(url, this)) {
			component = "com.ibm.team.processauthoring.writeShared"; //$NON-NLS-1$
		} else {
			component = "com.ibm.team.processauthoring.writePrivate"; //$NON-NLS-1$
		}
		getLicenseHelper().assertLicense(component);
	}
	
	/**
	 * A shared child element, in the namespace the templates use, whose text parses as true forces
	 * writeShared before ownership is tested. Text "TRUE" counts, because parseBoolean ignores
	 * case, while "yes" or a missing element falls through to the library-owned test.
	 */
	public void checkUpdate(String url, Document xml) throws ProcessAuthoringException {
		Element shared = XmlUtil.getElement(xml.getDocumentElement().getChildNodes(), "shared", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
		String component;
		if (shared != null && Boolean.parseBoolean(shared.getTextContent())) {
			component = "com.ibm.team.processauthoring.writeShared"; //$NON-NLS-1$
		} else if (QueryHelper.isLibraryOwned(url, this)) {
			component = "com.ibm.team.processauthoring.writeShared"; //$NON-NLS-1$
		} else {
			component = "com.ibm.team.processauthoring.writePrivate"; //$NON-NLS-1$
		}
		getLicenseHelper().assertLicense(component);
	}
	
	/**
	 * Deleting requires exactly the license that writing to the same URL requires.
	 */
	public void checkDelete(String url) throws ProcessAuthoringException {
		checkWrite(url);
	}
}
