/*
 * Serves SCM resources over HTTP for OSLC-style clients. service dispatches on the HTTP method.
 * GET and HEAD resolve a path through the SCM REST service into a proxy and answer with JSON
 * properties, a compact rendering, raw file bytes, or an HTML page that forwards to the web UI.
 * REPORT either runs a collection search built from query parameters (baseline, change set,
 * component, snapshot, stream or workspace) or returns the properties or comparison of one
 * resource. The path "catalog" or "catalog.xml" instead yields an XML service-provider catalog of
 * the initialized, non-archived project areas. pathHelper and collectionKinds are set once in the
 * constructor and then only read; each request builds its own FsHelperProxy. The query-parameter
 * helpers remove the keys they consume, so the order in which they run decides what later loops
 * see.
 */
package com.ibm.team.filesystem.service.internal.oslc;

import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IOslcScmService;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.ExtensionServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IOrderedSearchCriteria;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.rest.IJazzProxy;
import com.ibm.team.scm.common.internal.rest.IScmRestService2;
import com.ibm.team.scm.common.internal.rest.IScmRestService2.ProxyPropertyHelper;
import com.ibm.team.scm.common.internal.rest.PropertyRequest;
import com.ibm.team.scm.common.internal.rest.PropertyResult;
import com.ibm.team.scm.common.internal.rest.RequestType;
import com.ibm.team.scm.common.internal.rest.ResourceProperties;
import com.ibm.team.scm.common.internal.rest.ResourceProperties.PropertyName;
import com.ibm.team.scm.common.internal.rest.ResourceProperties.PropertyValue;
import com.ibm.team.scm.common.internal.rest.ScmRestService2PathHelper;
import com.ibm.team.scm.common.location.SCMLocationUtil;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.oslc.compactrenderer.CompactRenderer;
import com.ibm.team.scm.service.internal.rest.ChangeSetProxy;
import com.ibm.team.scm.service.internal.rest.JazzProxy;
import com.ibm.team.scm.service.internal.rest.ScmParserState;
import com.ibm.team.scm.service.internal.rest.VersionableProxy;
import com.ibm.team.scm.service.internal.rest.search.GenericRestSearchOperation;
import com.ibm.team.scm.service.internal.rest.search.RestBaselineSearchOperation;
import com.ibm.team.scm.service.internal.rest.search.RestChangeSetSearchOperation;
import com.ibm.team.scm.service.internal.rest.search.RestComponentSearchOperation;
import com.ibm.team.scm.service.internal.rest.search.RestSnapshotSearchOperation;
import com.ibm.team.scm.service.internal.rest.search.RestWorkspaceSearchOperation;
import com.ibm.team.scm.service.internal.webui.IScmWebUiRedirectorService;
import com.ibm.team.scm.service.internal.webui.ScmWebUIRedirector;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.LogFactory;

/**
 * Request handler for the OSLC SCM endpoint; failures in any branch end as a serialized error
 * response rather than an escaped exception.
 */
@SuppressWarnings("unused")
public class OslcScmService extends AbstractScmService implements IOslcScmService {
	/**
	 * Separator for the comma-joined fields of an item spec value split in setItemSpec.
	 */
	public static final String COMMA = String.valueOf(',');
	
	public static final String EMPTY_STRING = new String();
	/**
	 * Trailing slashes are trimmed before the comparison, so "catalog/" and "catalog.xml/" also
	 * select the catalog.
	 */
	public static final String CATALOG = "catalog";
	public static final String CATALOG_XML = "catalog.xml";
	
	/**
	 * Tag fragments concatenated by appendProjectAreaEntry into one entry per project area: entry,
	 * ServiceProvider, title, then details, services and consumerRegistry elements whose
	 * rdf:resource value is filled in between RDF_RESOURCE_EQ_Q and Q_SPACE_END_CLOSE.
	 */
	private static final String OSLC_DISK_ENTRY_START = "<oslc_disc:entry>";
	private static final String OSLC_DISC_ENTRY_END = "</oslc_disc:entry>";
	
	private static final String OSLC_DISC_SERVICE_PROVIDER_START = "<oslc_disc:ServiceProvider>";
	private static final String OSLC_DISC_SERVICE_PROVIDER_END = "</oslc_disc:ServiceProvider>";
	
	private static final String DC_TITLE_START = "<dcterms:title>";
	private static final String DC_TITLE_END = "</dcterms:title>";
	
	private static final String OSLC_DISC_DETAILS_OPEN = "<oslc_disc:details ";
	private static final String OSLC_DISC_SERVICES_OPEN = "<oslc_disc:services ";
	private static final String RDF_RESOURCE_EQ_Q = "rdf:resource=\"";
	private static final String Q_SPACE_CLOSE = "\" >";
	private static final String Q_SPACE_END_CLOSE = "\" />";
	private static final String JP_CONSUMER_REGISTRY_OPEN = "<jp:consumerRegistry ";
	
	private static final String NL = String.valueOf('\n');

	/**
	 * Sign prefixes on an oslc.orderBy value: PLUS marks ascending, MINUS marks descending, and no
	 * prefix leaves the direction null.
	 */
	public static final String PLUS = String.valueOf('+');
	public static final String MINUS = String.valueOf('-');
	
	/**
	 * Maps items to URI paths for the REST lookup; the extra mapping gives file items an "id/"
	 * segment. It is shared by every request, passed to FsHelperProxy and used by
	 * createReportResult.
	 */
	ScmRestService2PathHelper pathHelper = null;
	
	/**
	 * Collection path names mapped to their kind; a REPORT path found here runs a collection
	 * search instead of a single-resource lookup.
	 */
	Map<String,CollectionKind> collectionKinds;
	
	/**
	 * The field initializer leaves pathHelper null, so the branch always runs at construction and
	 * the helper exists before any request arrives.
	 */
	public OslcScmService() throws Exception {
		if ( pathHelper == null ) {
			Map<IItemType,String> additionalMapping = new HashMap<IItemType, String>(1);
			additionalMapping.put(IFileItem.ITEM_TYPE, "id/");
			pathHelper = new ScmRestService2PathHelper(additionalMapping);
		}
		
		// One entry per CollectionKind keyed by its path name, e.g. "changeSet" maps to CHANGE_SET
		// and "ws" maps to WS.
		collectionKinds = new HashMap<String, CollectionKind>();
		EnumSet<CollectionKind> allKinds = EnumSet.allOf(CollectionKind.class);
		for (CollectionKind kind : allKinds) {
			collectionKinds.put(kind.name, kind);
		}
	}
	
	/**
	 * Entry point for every request. The method name is upper-cased with a fixed English locale so
	 * that, for example, "get" maps to GET whatever the server's default locale. A name that is
	 * not an HTTP_METHODS constant makes valueOf throw, and the request is answered with 400.
	 */
	public final void service(String method, String uriString, HttpServletRequest request, HttpServletResponse response) throws IOException {
		method = method.toUpperCase(Locale.ENGLISH);
		
		HTTP_METHODS methodId = null;
		try {
			methodId = HTTP_METHODS.valueOf(method);
		} catch (IllegalArgumentException e) {
			respondUnrecognizedMethod(request, response);
			return;
		}
		
		// OPTIONS, DELETE, POST, PUT and TRACE answer 501. GET and HEAD share one path, with the
		// flag deciding whether file bytes are streamed. Parser errors become 400; any other
		// exception goes to respondException, which derives the status from the exception.
		try {
			switch(methodId) {
				case OPTIONS:
				case DELETE:
				case POST:
				case PUT:
				case TRACE:
	    			respondNyiMethod(request, response);
	    			break;
				case GET:
				case HEAD:
					performGetOrHead(uriString, HTTP_METHODS.GET.equals(methodId), request, response);
					break;
				case REPORT:
					performReport(uriString, request, response);
					break;
			}
		} catch (ScmParserState.ParserException e) {
			ServerHttpUtil.serializeError(request, response, getRequestRepositoryURL(), 400, "bad request");
		} catch (Exception e) {
		    respondException(request, response, e);
		}
	}
	
	/**
	 * Logs the failure as a warning, then writes it with no explicit status or media type, so the
	 * status comes from ServerHttpUtil.toHttpStatusCode and the body is JSON.
	 */
	protected void respondException(HttpServletRequest request, HttpServletResponse response, Exception e) throws IOException {
		getLog().warn(Messages.getString("OslcScmService.UNHANDLED"), e); //$NON-NLS-1$		
		serializeError(request, response, getRequestRepositoryURL(), e);
	}
	
	/**
	 * Passing null status and null media type selects the status derived from the exception and
	 * JSON output in the full serializeError.
	 */
	private void serializeError(HttpServletRequest request, HttpServletResponse response, String repositoryURL, Exception e) throws IOException {
		serializeError(request, response, repositoryURL, e, null, null);
	}

	/**
	 * 501 with no message, used for methods that are recognized but not handled.
	 */
	private void respondNyiMethod(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ServerHttpUtil.serializeError(request, response, getRequestRepositoryURL(), 501, null);
	}
	
	private void respondNotFound(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ServerHttpUtil.serializeError(request, response, getRequestRepositoryURL(), 404, "not found");
	}

	private void respondUnrecognizedMethod(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ServerHttpUtil.serializeError(request, response, getRequestRepositoryURL(), 400, "bad request");
	}
	
	/**
	 * Checks read permission before any lookup, so callers without it get an error before the path
	 * is resolved. The order of decisions is: catalog path, unknown path (404), file content, web
	 * UI redirect for change sets, compact rendering, and finally JSON properties with 200. Any
	 * failure is logged and rethrown for service to turn into an error response.
	 */
	private void performGetOrHead(String uriString, boolean isGet, HttpServletRequest request, HttpServletResponse response) throws Exception {
		assertRepositoryPermission("com.ibm.team.scm.readaccess.general", "perform SCM queries");
		
		IScmRestService2 rest2 = getScmRestService2();
		// The configured maximum file length for web diffs is handed to the per-request
		// FsHelperProxy together with the shared pathHelper.
		Long maxDiffLengthConfigValue = getLongConfigProperty("max.file.length.for.web.diff");
		IScmRestService2.ProxyPropertyHelper pph = new FsHelperProxy(this, pathHelper, maxDiffLengthConfigValue, getLog());
		
		PropertyResult result = null;
		
		try {
			// normalize the request string
			String path = HttpUtil.trimTrailingSlash(uriString);
			// special case: the repository path - render catalog
			if (OslcScmService.CATALOG.equals(path) || OslcScmService.CATALOG_XML.equals(path)) {
				respondServiceCatalog(request, response);
			} else {			
				// A null proxy means the path names no known resource and is answered with 404.
				IJazzProxy p = rest2.lookup(path);
				if (p == null) {
					respondNotFound(request, response);
				} else {
					// Content requests bypass property serialization entirely;
					// handleContentRequest writes headers and, for GET only, the raw bytes.
					if (RequestType.CONTENT == p.getRequestType()) {
						handleContentRequest(p, isGet, request, response);
					} else {
						// Only change-set proxies can be forwarded to the web UI; other resources
						// fall through to rendering even when the client prefers a browser view.
						if (preferWebUI(request) && (p instanceof ChangeSetProxy)) {
							redirectToWebUi((ChangeSetProxy) p, request, response);
						} else {
							
							String queryString = request.getQueryString();
							IItem item = ((JazzProxy)p).getItem();
							// A proxy without an item skips compact-rendering detection and goes
							// straight to property serialization.
							if (item != null) {
								IItemType itemType = item.getItemType();
								// The query string is carried into the location so that
								// CompactRenderer.isCompactPreview can inspect it.
								Location itemLocation = Location.itemLocation(item, getRequestRepositoryURL(), queryString, null);
								CompactRenderingKind kind = getCompactRenderingKind(p, itemLocation, itemType, queryString, request);
								if ( kind != null ) {
									respondCompactRendering(kind, itemLocation, item, request, response);
									// Returning here keeps the JSON property body from being
									// written after the compact output.
									return;
								}
							}

							// reuse pph created for each request
							result = p.getOslcScmProperties(queryString, pph);
							// The status is set before serialize obtains the writer and writes the
							// body.
							response.setStatus(200);
							serialize(result, request, response);
						}
					}
				}
			}
		} catch (Exception ex) {
		    // Logs the message and rethrows, so service still chooses and writes the error
		    // response.
		    String message = ex.getMessage();
		    String reportMessage = NLS.bind(Messages.getString("OslcScmService.GET_FAILED"), message); //$NON-NLS-1$
		    getLog().error(reportMessage);
			throw ex;
		}
	}
	
	/**
	 * A request whose content type asks for compact rendering wins over preview detection;
	 * otherwise the item's location and type decide whether it is a compact preview. Null means
	 * neither applies. The proxy and query string parameters are not read.
	 */
	private CompactRenderingKind getCompactRenderingKind(IJazzProxy p/*unused*/, Location itemLocation, IItemType itemType, String queryString/*unused*/, HttpServletRequest request) throws TeamRepositoryException {
		CompactRenderingKind result = null;
		if ( CompactRenderer.isContentTypeJazzCompactRendering(request) ) {
			result = CompactRenderingKind.COMPACT_RENDERING;
		} else {
			boolean isCompactPreview = CompactRenderer.isCompactPreview(itemLocation, itemType);
			if ( isCompactPreview ) {
				result = CompactRenderingKind.COMPACT_PREVIEW;
			}
		}
		return result;
	}

	/**
	 * Dispatches to the CompactRenderer entry point for the kind; I/O failures are wrapped in
	 * TeamRepositoryException so they reach the caller's general exception handling.
	 */
	private void respondCompactRendering(CompactRenderingKind kind, Location loc, IItem item, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
		CompactRenderer cr = new CompactRenderer(getScmService());
		try {
			switch (kind) {
			case COMPACT_PREVIEW:
				cr.serializeCompactPreview(request, response, loc, item, this);
				break;
			case COMPACT_RENDERING:
				cr.serialize(request, response, loc, item);
				break;
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getMessage(), e);
		}
	}

	/**
	 * Builds the change set's web UI URL from the proxy's change set and workspace, with null as
	 * the third argument, and answers with an HTML meta-refresh page rather than an HTTP redirect
	 * status.
	 */
	private void redirectToWebUi(ChangeSetProxy changeSetProxy, HttpServletRequest request, HttpServletResponse response)	throws TeamRepositoryException {
		IScmWebUiRedirectorService redirector = getScmWebUiRedirectorService();
		IWorkspace workspace = changeSetProxy.getWs();
		String newURL = redirector.computeChangeSetWebUiUrl(changeSetProxy.getChangeSet(), workspace, null);
		metaForwardToWebUI(newURL, response);
	}

	/**
	 * Resolves the redirector through the extension service registry; registry failures are
	 * rethrown as TeamRepositoryException so callers handle a single exception type.
	 */
	private IScmWebUiRedirectorService getScmWebUiRedirectorService() throws TeamRepositoryException {
		try {
			return ExtensionServiceRegistry.INSTANCE.getExtensionService(IScmWebUiRedirectorService.class, ScmWebUIRedirector.class);
		} catch (TeamServiceRegistryException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Builds the whole catalog in memory before touching the response, so a failure in the project
	 * area query throws before the 200 status or any byte is written. rdf:about is the repository
	 * URL followed by "oslc-scm/catalog.xml".
	 */
	private void respondServiceCatalog(HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(NL);
		buf.append(" <oslc_disc:ServiceProviderCatalog").append(NL);
		
		buf.append(" xmlns:oslc_disc=\"http://open-services.net/xmlns/discovery/1.0/\"").append(NL);
		buf.append(" xmlns:dcterms=\"http://purl.org/dc/terms/\"").append(NL);
		buf.append(" xmlns:jp=\"http://galbenia.net/xmlns/prod/jazz/process/1.0/\"").append(NL);
		buf.append(" xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"").append(NL);
		
		buf.append(" rdf:about=\"").append(getRequestRepositoryURL()).append("oslc-scm").append("/").append(CATALOG_XML).append(Q_SPACE_CLOSE).append(NL);
    
	    // Entries are appended in the order the query and fetch iterators return the project
	    // areas.
	    appendProjectAreaServiceProviders(buf);
	    
	    buf.append("</oslc_disc:ServiceProviderCatalog>");
	    
	    String catalog = buf.toString();
	    
	    
		// The content type is set before the status and body; println adds a trailing newline
		// after the closing tag.
		try {
			ServerHttpUtil.setContentType(HttpUtil.MediaType.XML, HttpUtil.CharsetEncoding.UTF8, response);
			response.setStatus(200);
			response.getOutputStream().println(catalog);
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getMessage(), e);
		}
	}

	/**
	 * Runs inside a transaction from ITransactionService. The query keeps only distinct project
	 * areas that are not archived and are initialized, then fetches the full items in batches and
	 * appends one catalog entry per area. The query result is closed in the finally block even
	 * when fetching or appending fails.
	 */
	private StringBuffer appendProjectAreaServiceProviders(final StringBuffer buf) throws TeamRepositoryException {
		return getService(ITransactionService.class).runInTransaction(true, new ITransactionRunnable<StringBuffer>() {
			public StringBuffer run() throws TeamRepositoryException {
				BaseProjectAreaQueryModel.ProjectAreaQueryModel projectModel = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
				IItemQuery query = IItemQuery.FACTORY.newInstance(projectModel);
				IPredicate processAreas = projectModel.archived()._isFalse()._and(projectModel.isInitialized()._isTrue());
				query.filter(processAreas);
				query.distinct();
				IItemQueryResult r = getQueryService().queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
				
				try {
				    // The array only supplies a batch size: each nextHandles call replaces it with
				    // the returned batch, and that batch's length becomes the size requested next.
				    IItemHandle[] handles = new IItemHandle[2048];
				    while (r.hasNext()) {
				        handles = r.nextHandles(handles.length);
				        // Fetches the full items for the batch of handles; the null type argument
				        // applies no item-type restriction.
				        IItemServiceIterator projectFetchIterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(getRepositoryItemServiceForScm(), handles, (IItemType) null/*type*/);
				        while (projectFetchIterator.hasNext()) {
				            IProjectArea projectArea = (IProjectArea) projectFetchIterator.next();
				            appendProjectAreaEntry(buf, projectArea);
				        }
				    }
					return buf;
			    } finally {
			        r.close();
			    }
			}
		});
	}

	/**
	 * The project name is escaped as XML text so characters like "<" or "&" cannot break the
	 * document. The details and consumer registry resources both derive from the project area's
	 * id, and the services resource is a fixed URL that is the same for every entry.
	 */
	private StringBuffer appendProjectAreaEntry(StringBuffer buf, IProjectArea iProjectArea) {
		String title = XMLString.createFromPlainText(iProjectArea.getName()).getXMLText();
		
		String paUuidValue = SCMLocationUtil.getItemIdString(iProjectArea);
		
		buf.append(OSLC_DISK_ENTRY_START).append(NL);
		buf.append(OSLC_DISC_SERVICE_PROVIDER_START).append(NL);
		buf.append(DC_TITLE_START).append(title).append(DC_TITLE_END).append(NL);
		buf.append(OSLC_DISC_DETAILS_OPEN).append(RDF_RESOURCE_EQ_Q);
			appendDetails(buf, paUuidValue);
		buf.append(Q_SPACE_END_CLOSE).append(NL);

		buf.append(OSLC_DISC_SERVICES_OPEN).append(RDF_RESOURCE_EQ_Q);
			buf.append("http://example.com/cmm/oslc-scm2/services.xml");
		buf.append(Q_SPACE_END_CLOSE).append(NL);
		
		buf.append(JP_CONSUMER_REGISTRY_OPEN).append(RDF_RESOURCE_EQ_Q);
			appendConsumerRegistryEntry(buf, paUuidValue);
		buf.append(Q_SPACE_END_CLOSE).append(NL);
		
		buf.append(OSLC_DISC_SERVICE_PROVIDER_END).append(NL);
		buf.append(OSLC_DISC_ENTRY_END).append(NL);
		return buf;
	}
	
	/**
	 * The consumer registry resource is the details URL with "/links" appended, i.e. repository
	 * URL + "process/project-areas/" + id + "/links".
	 */
	private StringBuffer appendConsumerRegistryEntry(StringBuffer buf, String paUuidValue) {
		appendDetails(buf, paUuidValue).append("/links");
		return buf;
	}

	/**
	 * Appends the repository URL, then "process/project-areas/" and the id; the repository URL is
	 * expected to end in a slash because none is added.
	 */
	private StringBuffer appendDetails(StringBuffer buf, String paUuidValue) {
		buf.append(getRequestRepositoryURL()).append("process/project-areas/").append(paUuidValue);
		return buf;
	}

	private IScmRestService2 getScmRestService2() {
		return getService(IScmRestService2.class);
	}
	
	/**
	 * Parses the request body as JSON only when the declared length is positive; a length of 0, or
	 * -1 when unknown, leaves an empty report spec. The reader is closed in the finally block even
	 * if parsing fails. The "propertyRequest" member of the spec becomes the PropertyRequest used
	 * by every report branch.
	 */
	private void performReport(String uri,  HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject reportSpec; 
        if (request.getContentLength() > 0) {           
            BufferedReader requestInputStream = request.getReader();
            try {
                reportSpec = JSONObject.parse(requestInputStream);
            }
            finally {
                requestInputStream.close();
            }
        } else { 
            reportSpec = new JSONObject();
        }
        JSONObject jpr = (JSONObject) reportSpec.get("propertyRequest");
		PropertyRequest propertyRequest = new PropertyRequest(jpr);
		
		performReport(uri, request, reportSpec, propertyRequest, response);
	}
	
	/**
	 * Checks read permission first, then treats the trimmed path either as a collection name
	 * (search) or as a resource path (properties of one item). The result is written as JSON with
	 * 200; failures are logged and rethrown to service.
	 */
	private void performReport(String uriString, HttpServletRequest request, JSONObject reportSpec, PropertyRequest propertyRequest, HttpServletResponse response) throws Exception {
	    try { 
            assertRepositoryPermission("com.ibm.team.scm.readaccess.general", "perform SCM queries");
            
            IScmRestService2 rest2 = getScmRestService2();
            Long maxDiffLengthConfigValue = getLongConfigProperty("max.file.length.for.web.diff");
            // reuse pph created for each request
            IScmRestService2.ProxyPropertyHelper pph = new FsHelperProxy(this, pathHelper, maxDiffLengthConfigValue, getLog());
            
            PropertyResult result = null;
            
			String path = HttpUtil.trimTrailingSlash(uriString);
			// Collection names are matched exactly against the trimmed path, e.g. "changeSet" but
			// not "changeset".
			CollectionKind kind = collectionKinds.get(path);
			if ( kind != null ) {
			    result = performReportQuery(kind, request, propertyRequest, pph, response);
			} else {
				IJazzProxy p = rest2.lookup(path);
			
				if (p == null) {
					respondNotFound(request, response);
					return;
				} else {
					String reportKind = (String) reportSpec.get("reportKind");
					// A reportKind of "compare" compares this resource with the one whose URI is
					// given under "compareWith", using the same property request and helper.
					if( "compare".equals(reportKind) ) {
						String otherUri = (String) reportSpec.get("compareWith");
						IJazzProxy other = rest2.lookup(otherUri);
						result = rest2.compare(p, other, propertyRequest, pph);
						if (other == null) {
							respondNotFound(request, response);
							return;
						}
					} else {
						// Any other reportKind, or none, returns the requested properties of the
						// single resource.
						result = rest2.getProperties(p, propertyRequest, pph);
					}
				}
			}
		
			response.setStatus(200);
			serialize(result, request, response);
	    } catch (Exception ex) {
            String message = ex.getMessage();
            String reportMessage = NLS.bind(Messages.getString("OslcScmService.REPORT_FAILED"), message); //$NON-NLS-1$
            getLog().error(reportMessage);
            throw ex;
        }
	}

    /**
     * Plain substring search over every Accept header value; no q-values are parsed, so a type
     * listed with a zero quality still counts as accepted.
     */
    private static boolean detectShouldUseMediaType(HttpServletRequest request, HttpUtil.MediaType mediaType) {
        for (@SuppressWarnings("unchecked") Enumeration<String> headers = request.getHeaders("Accept"); headers.hasMoreElements();) {
            String header = headers.nextElement();
            int index = header.indexOf(mediaType.toString());
            if(index >= 0) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Chooses the body format from the Accept header, setting the JSON content type before
     * serializing the result. The writer is flushed and closed in the finally block, and errors
     * while closing are swallowed so they do not hide an earlier exception.
     */
    private void serialize(PropertyResult result, HttpServletRequest request, HttpServletResponse response) throws IOException {
        Writer outputStreamWriter = response.getWriter();
        try {
            if (detectShouldUseMediaType(request, HttpUtil.MediaType.XML)) {
                // TODO: implement serialization of property result to xml
            } else {
                response.setContentType(HttpUtil.MediaType.JSON.toString());
                
                JSONObject resultJSON = result.toJSON();
                resultJSON.serialize(outputStreamWriter, false/*preserveOrdering:false for now*/);
            }
        } finally {
            try { if (outputStreamWriter != null) {
                outputStreamWriter.flush(); outputStreamWriter.close();                    
            } } catch (IOException e) {}
        }
    }

    /**
     * The order of steps matters because each helper removes its keys from the parameter map. The
     * maximum size is taken first from the raw parsed map; the remaining values are then decoded
     * into a new map, oslc.orderBy is removed, and the per-kind criteria builders see only what is
     * left. Only component and workspace searches receive the orderBy entries.
     */
    private PropertyResult performReportQuery(CollectionKind kind, HttpServletRequest request, PropertyRequest propertyRequest, IScmRestService2.ProxyPropertyHelper proxyPropertyHelper, HttpServletResponse response) throws TeamRepositoryException {
        PropertyResult result = null;

        String query = request.getQueryString();
        Map<String, String[]> parsed = LocationUtil.parseQueryParameters(query);
        int requestMaxSize = computeRequestMaxSize(parsed);
        Map<String, String[]> params = decode(parsed);
        List<OrderByEntry> orderBy = computeOrderBy(params);
        // For example "oslc.orderBy=+name&oslc.orderBy=-date" yields two entries and is rejected
        // with IllegalArgumentException before any search runs.
        if ( orderBy.size() > 1 ) {
        	throw new IllegalArgumentException(String.format("Can only orderBy one field in the current implementation.  The request is to order by %d fields.", orderBy.size()));
        }
        
        // Adds the sort property to the property request so every result carries the value that
        // the later sort in createReportResult compares.
        ensurePropertyRequestIncludesOrderBy(propertyRequest, orderBy);
        
        switch (kind) {
        case BASELINE:
            result = performBaselineReportQuery(requestMaxSize, params, propertyRequest, proxyPropertyHelper, response);
        	break;
        case CHANGE_SET:
            result = performChangeSetReportQuery(requestMaxSize, params, propertyRequest, proxyPropertyHelper, response);
            break;
        case COMPONENT:
            result = performComponentReportQuery(requestMaxSize, orderBy, params, propertyRequest, proxyPropertyHelper, response);
        	break;
        case SNAPSHOT:
            result = performSnapshotReportQuery(requestMaxSize, params, propertyRequest, proxyPropertyHelper, response);
            break;
        // The three workspace-like kinds share one search; createWorkspaceSearchCriteria turns the
        // kind into the stream, workspace or combined filter.
        case STREAM:
        case WORKSPACE:
        case WS:
            result = performWorkspaceReportQuery(kind, orderBy, requestMaxSize, params, propertyRequest, proxyPropertyHelper, response);
            break;
        // Every current CollectionKind has a case above, so this branch is reached only if a new
        // kind is added without a case here.
        default:
            throw new IllegalArgumentException(NLS.bind("''{0}'' was tested to be a collection identifier, but it is not.", kind));
        }
        return result;
    }

	/**
	 * Removes the key so the criteria builders never see it. "+name" gives an ascending entry,
	 * "-name" a descending one, and "name" leaves descending null. No key or an empty array yields
	 * an immutable empty list.
	 */
	private List<OrderByEntry> computeOrderBy(Map<String, String[]> params) {
		String[] strings = params.remove("oslc.orderBy");
		if ( strings == null || strings.length == 0 ) {
			return Collections.<OrderByEntry>emptyList();
		}
		List<OrderByEntry> results = new ArrayList<OrderByEntry>(strings.length);
		for (String string : strings) {
			OrderByEntry entry = new OrderByEntry();
			if ( string.startsWith(PLUS) ) {
				string = string.substring(PLUS.length());
				entry.descending = false;
			} else if ( string.startsWith(MINUS) ) {
				string = string.substring(MINUS.length());
				entry.descending = true;
			} 
			entry.propertyName = PropertyName.lookup(string);
			results.add(entry);
		}
		return results;
	}
	
	/**
	 * One sort instruction: the property to sort by and its direction, where null means no sign
	 * prefix was given; both are passed unchanged to JazzProxy.sortByField.
	 */
	public static class OrderByEntry {
		ResourceProperties.PropertyName propertyName;
		Boolean descending;
	}
	
	/**
	 * Returns a new map with the same keys and each value passed through LocationUtil.decode; the
	 * input map is left untouched. An unsupported encoding is rethrown as TeamRepositoryException.
	 */
	private static Map<String, String[]> decode(Map<String, String[]> parsed) throws TeamRepositoryException {
		Map<String, String[]> result = new HashMap<String, String[]>(parsed.size());
		for ( String key : parsed.keySet() ) {
			String[] encodedValues = parsed.get(key);
			String[] decodedValues = new String[encodedValues.length];
			int decodedIndex = 0;
			for (String encodedValue : encodedValues) {
				String decodedValue;
				try {
					decodedValue = LocationUtil.decode(encodedValue);
					decodedValues[decodedIndex++] = decodedValue;
				} catch (UnsupportedEncodingException e) {
					throw new TeamRepositoryException(e.getMessage(), e);
				}
			}
			result.put(key, decodedValues);
		}
		return result;
	}

	/**
	 * Baseline searches pass no orderBy entries, so results keep search order, reversed only when
	 * a first timestamp set oldestFirst.
	 */
	private PropertyResult performBaselineReportQuery(int requestMaxSize, Map<String, String[]> params, PropertyRequest propertyRequest, IScmRestService2.ProxyPropertyHelper proxyPropertyHelper, HttpServletResponse response) throws TeamRepositoryException {
		PropertyResult result;
		IBaselineSearchCriteria criteria = createBaselineSearchCriteria(params);
		GenericRestSearchOperation op = new RestBaselineSearchOperation(this, getClientLocale(), criteria, requestMaxSize);
		
		GenericRestSearchOperation.SearchResults seachResults = op.getMatches();
        result = createReportResult(null/*lookupInstanceTemplate*/, criteria, propertyRequest, proxyPropertyHelper, null/*orderByEntries*/, seachResults);
        
		return result;
	}

	/**
	 * The name filter runs first and removes its keys. A component id is mandatory: a missing key
	 * or an empty value array throws IllegalArgumentException, and only the first value is used.
	 * The id key is removed so the loop below does not see it again. The loop then adds creator
	 * filters from every value, and the timestamp keys set modified-after (which also switches to
	 * oldest first) or modified-before from epoch milliseconds.
	 */
	private IBaselineSearchCriteria createBaselineSearchCriteria(Map<String, String[]> params) {
        IBaselineSearchCriteria criteria = IBaselineSearchCriteria.FACTORY.newInstance();
        setNameFilter(criteria, params);
        
        if ( params.containsKey((ResourceProperties.PropertyName.JAZZ_SCM_COMPONENT_ID.getName())) ) {
        	String[] values = params.remove(ResourceProperties.PropertyName.JAZZ_SCM_COMPONENT_ID.getName());
        	if ( values == null || values.length == 0 ) {
        		throw new IllegalArgumentException(NLS.bind("value of {0} must be a non-null array with one string in it", ResourceProperties.PropertyName.JAZZ_SCM_COMPONENT_ID.getName()));
        	}
        	String componentUuidValue = values[0];
            IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentUuidValue), null);
            criteria.setComponentRequired(componentHandle);
        } else {
        	throw new IllegalArgumentException("Must specify a component when searching for baselines");
        }
        Set<String> paramNames = params.keySet();
        for (String key : paramNames) {
            String[] values = params.get(key);
            // Every remaining key must have at least one value, because values[0] is read before
            // the switch even for keys that are then ignored.
            String singleValue = values[0];
        	PropertyName name = PropertyName.lookup(key);
        	switch (name) {
        	case JAZZ_SCM_CREATOR_ID:
				List<IContributorHandle> contributors = new ArrayList<IContributorHandle>(values.length);
				for (String value : values) {
				    IContributorHandle h = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(value), null);
				    contributors.add(h);
				}
				criteria.getFilterByCreatorOptional().addAll(contributors);
        		break;
        	case JAZZ_SCM_FIRST_TIMESTAMP:
                criteria.setOldestFirst(true);
                // Long.valueOf accepts only a decimal millisecond count; any other text throws
                // NumberFormatException.
                criteria.setModifiedAfterOptional(new Timestamp(Long.valueOf(singleValue)));
        		break;
        	case JAZZ_SCM_LAST_TIMESTAMP:
                criteria.setModifiedBeforeOptional(new Timestamp(Long.valueOf(singleValue)));
        		break;
    		default:
    			// other parameters are ignored
            	break;
            }
        }
        
        return criteria;
    }

	/**
	 * Turns search hits into property results: each item's URI path is computed with pathHelper,
	 * resolved back to a proxy through the REST service, and asked for the requested properties. A
	 * path that no longer resolves throws IllegalStateException. With orderBy entries only the
	 * first one is used for sorting; otherwise an oldestFirst search has its list reversed. The
	 * first/last timestamps are swapped in the oldestFirst case so they follow the list's order,
	 * and the list is added under JAZZ_SCM_RESULTS.
	 */
	private <T extends IJazzProxy> PropertyResult createReportResult(T templateInstance, IOrderedSearchCriteria criteria, PropertyRequest propertyRequest, ProxyPropertyHelper proxyPropertyHelper, List<OrderByEntry> orderByEntries, GenericRestSearchOperation.SearchResults seachResults) throws TeamRepositoryException {
            IScmRestService2 rest2 = getScmRestService2();
            PropertyResult result = new PropertyResult();
            
            List<IItem> matchingItems = seachResults.matchingItems;
            List<PropertyResult> results = new ArrayList<PropertyResult>(matchingItems.size());
            for (IItem item : matchingItems) {
                String path = pathHelper.computeUriPath(new IItemHandle[] { item });
                IJazzProxy genericProxy = rest2.lookup(path);
                if ( genericProxy == null ) {
                    throw new IllegalStateException(NLS.bind("Could not resolve {0}", path));
                }
                T proxy;
                try {
                    proxy = (T) genericProxy;
                    PropertyResult pr = proxy.getProperties(propertyRequest, proxyPropertyHelper);
                    results.add(pr);
                } catch (ClassCastException e) {
                    throw new IllegalStateException(NLS.bind("Could not resolve {0} to its intended class of object", path));
                }
            }
            
            if ( orderByEntries != null && orderByEntries.size() > 0 ) {
            	OrderByEntry orderByEntry = orderByEntries.get(0);
            	JazzProxy.sortByField(results, orderByEntry.propertyName, orderByEntry.descending, getClientLocale());
            } else if ( criteria.isOldestFirst() ) {
                Collections.reverse(results);
            }
            
            if (criteria.isOldestFirst()) {
            	result.put(PropertyName.JAZZ_SCM_FIRST_TIMESTAMP.getName(), seachResults.lastTimestamp);
            	result.put(PropertyName.JAZZ_SCM_LAST_TIMESTAMP.getName(), seachResults.firstTimestamp);
            } else {
            	result.put(PropertyName.JAZZ_SCM_FIRST_TIMESTAMP.getName(), seachResults.firstTimestamp);
            	result.put(PropertyName.JAZZ_SCM_LAST_TIMESTAMP.getName(), seachResults.lastTimestamp);
            }
                        
            JazzProxy.addResult(result, PropertyName.JAZZ_SCM_RESULTS, results);
            return result;
    }
	
	/**
	 * After the generic result is built, the first and last matches' change dates are added as
	 * timestamps only when the page is full. For example, with requestMaxSize 50 and 50 matches
	 * they come from matches 0 and 49, while 30 matches add nothing. With no maximum given,
	 * requestMaxSize is -1, so count < -1 never holds and the timestamps are added whenever there
	 * are at least two matches.
	 */
	private PropertyResult performChangeSetReportQuery(int requestMaxSize, Map<String, String[]> params, PropertyRequest propertyRequest, IScmRestService2.ProxyPropertyHelper proxyPropertyHelper, HttpServletResponse response)
			throws TeamRepositoryException {
		IChangeSetSearchCriteria criteria = createChangeSetSearchCriteria(params);
		
		GenericRestSearchOperation op = new RestChangeSetSearchOperation(this, getClientLocale(), criteria, requestMaxSize);
		GenericRestSearchOperation.SearchResults seachResults = op.getMatches();
        PropertyResult result = createReportResult(null/*lookupInstanceTemplate*/, criteria, propertyRequest, proxyPropertyHelper, null/*orderByEntries*/, seachResults);
		List<IItem> matches = seachResults.matchingItems;
		int count = matches.size();
		int lastIndex = count - 1;
		if ( count < requestMaxSize || lastIndex <= 0 ) {
			// all data returned -> no next request with from and to
		} else {
			IChangeSet cs1 = (IChangeSet) matches.get(0);
	        JazzProxy.addResult(result, PropertyName.JAZZ_SCM_FIRST_TIMESTAMP, cs1.getLastChangeDate().getTime());
			IChangeSet cs2 = (IChangeSet) matches.get(lastIndex);
	        JazzProxy.addResult(result, PropertyName.JAZZ_SCM_LAST_TIMESTAMP, cs2.getLastChangeDate().getTime());
		}
		return result;
	}
	
	/**
	 * Uses the first locale from getClientLocales, which then applies to searching and sorting.
	 */
	private Locale getClientLocale() {
        return (Locale) getClientLocales().nextElement();
    }

    /**
     * Removes the max-results key; when it is absent the result is -1. The value is read from the
     * undecoded map, and non-numeric text throws NumberFormatException.
     */
    private int computeRequestMaxSize(Map<String, String[]> params) {
		String maxSizeString = getSingleValue(params, ResourceProperties.PropertyName.JAZZ_SCM_MAX_RESULTS);
        int result = maxSizeString == null ? -1 : Integer.valueOf(maxSizeString).intValue();
		return result;
	}

	/**
	 * Unlike the other builders, no name filter is removed first; DC_NAME is handled inside the
	 * loop and has no name-kind option. Each key's first value drives one setter. If both
	 * JAZZ_SCM_CHANGE_KIND and JAZZ_SCM_CHANGE_TYPE are present, the change type set last wins,
	 * and the HashMap from decode gives no defined key order.
	 */
	private IChangeSetSearchCriteria createChangeSetSearchCriteria(Map<String, String[]> params) throws TeamRepositoryException {
        IChangeSetSearchCriteria criteria = IChangeSetSearchCriteria.FACTORY.newInstance();
        
        Set<String> paramNames = params.keySet();
        for (String key : paramNames) {
            String[] values = params.get(key);
            String singleValue = values[0];
        	PropertyName name = PropertyName.lookup(key);
        	switch (name) {
			case JAZZ_SCM_AUTHOR_ID:
				IContributorHandle contrib = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(singleValue), null);
				criteria.setAuthor(contrib);
				break;
			case JAZZ_SCM_CHANGE_KIND:
				// JAZZ_SCM_CHANGE_KIND=2 is the same as JAZZ_SCM_CHANGE_TYPE='+modify'
				criteria.setChangeType(Integer.valueOf(singleValue));
				break;
			case JAZZ_SCM_CHANGE_TYPE:
				setChangeKind(criteria, values);
				break;
			case JAZZ_SCM_COMPONENT_ID:
				IComponentHandle comp = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(singleValue), null);
				criteria.setComponent(comp);
				break;
			case JAZZ_SCM_FIRST_TIMESTAMP:
                criteria.setOldestFirst(true);
                criteria.setModifiedAfter(new Timestamp(Long.valueOf(singleValue)));
				break;
			case JAZZ_SCM_ITEM_SPEC:
				setItemSpec(criteria, singleValue);
				break;
			case JAZZ_SCM_LAST_TIMESTAMP:
				criteria.setModifiedBefore(new Timestamp(Long.valueOf(singleValue)));
				break;
			case JAZZ_SCM_SUSPENDED_BY_CONTRIBUTOR_ID:
				contrib = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(singleValue), null);
				criteria.setSuspendedBy(contrib);
				break;
			case JAZZ_SCM_WORKSPACE_ID:
				IWorkspaceHandle ws = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(singleValue), null);
				criteria.setContext(ws);
				break;
			case DC_NAME:
				criteria.setName(singleValue);
				break;
            default:
            	// other parameters are ignored
            	break;
            }
        }
        
        return criteria;
    }
	
	/**
	 * Builds the change-type bit set by summing one flag per value: add 1, modify 2, rename 4,
	 * move 8, delete 16. For example add plus delete gives 17. A repeated value is counted twice,
	 * so add given twice gives 2, the same as modify. "All" anywhere in the list, or an empty
	 * array, gives -1.
	 */
	private void setChangeKind(IChangeSetSearchCriteria criteria, String[] values) {
		int flags = 0;
		int valuesCount = values.length;
		if ( valuesCount != 0 ) {
			boolean seenAll = false;
			for (String value : values) {
				PropertyValue propertyValue = PropertyValue.lookup(value);
				switch (propertyValue) {
				case JAZZ_SCM_CHANGE_TYPE_ADD: flags = flags + 1; break;
				case JAZZ_SCM_CHANGE_TYPE_ALL: seenAll = true; break;
				case JAZZ_SCM_CHANGE_TYPE_DELETE: flags = flags + 16; break;
				case JAZZ_SCM_CHANGE_TYPE_MODIFY: flags = flags + 2; break;
				case JAZZ_SCM_CHANGE_TYPE_RENAME: flags = flags + 4; break;
				case JAZZ_SCM_CHANGE_TYPE_MOVE: flags = flags + 8; break;
				default: break;
				}
			}
			if ( seenAll ) {
				flags = -1; 
			}
		} else {
			flags = -1; // all
		}
		criteria.setChangeType(flags);
	}

	/**
	 * The value, already decoded in decode, is decoded once more and split on commas. The field at
	 * index 2 and the field at index 1 are passed to ItemUtil.itemTypeFor in that order, index 3
	 * is the item UUID, and index 0 is not read. Fewer than four fields throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void setItemSpec(IChangeSetSearchCriteria criteria, String value) throws TeamRepositoryException {
		try {
			String decodedValue = LocationUtil.decode(value);
			String[] entries = decodedValue.split(COMMA);
			IItemType itemType = ItemUtil.itemTypeFor(entries[2], entries[1]);
			IVersionableHandle h = (IVersionableHandle) itemType.createItemHandle(UUID.valueOf(entries[3]), null);
			criteria.setItem(h);
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Component searches pass the orderBy list, so an explicit sort replaces the default ordering
	 * of the results.
	 */
	private PropertyResult performComponentReportQuery(int requestMaxSize, List<OrderByEntry> orderBy, Map<String, String[]> params, PropertyRequest propertyRequest, IScmRestService2.ProxyPropertyHelper proxyPropertyHelper, HttpServletResponse response)
			throws TeamRepositoryException {
		PropertyResult result;
		IComponentSearchCriteria criteria = createComponentSearchCriteria(params);
		
		GenericRestSearchOperation op = new RestComponentSearchOperation(this, getClientLocale(), criteria, requestMaxSize);
        
		GenericRestSearchOperation.SearchResults seachResults = op.getMatches();
        
        result = createReportResult(null/*lookupInstanceTemplate*/, criteria, propertyRequest, proxyPropertyHelper, orderBy, seachResults);
        
		return result;
	}

	/**
	 * The name filter removes its keys first. Timestamps here are java.util.Date values rather
	 * than Timestamp, and owner specs accept several URIs.
	 */
	private IComponentSearchCriteria createComponentSearchCriteria(Map<String, String[]> params) throws TeamRepositoryException {
        IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance();
        setNameFilter(criteria, params);
        
        Set<String> paramNames = params.keySet();
        for (String key : paramNames) {
            String[] values = params.get(key);
            String singleValue = values[0];
        	PropertyName name = PropertyName.lookup(key);
        	switch (name) {
			case JAZZ_SCM_FIRST_TIMESTAMP:
                criteria.setOldestFirst(true);
                criteria.setModifiedAfterOptional(new Date(Long.valueOf(singleValue)));
				break;
			case JAZZ_SCM_LAST_TIMESTAMP:
				criteria.setModifiedBeforeOptional(new Date(Long.valueOf(singleValue)));
				break;
			case JAZZ_SCM_OWNER_SPEC:
				setOwnerSpec(criteria, values);
				break;
            default:
            	// other parameters are ignored
            	break;
            }
        }
        return criteria;
    }

	/**
	 * Each value is parsed as a URI, resolved against the repository URL, and its item handle
	 * added as an owner filter. A malformed URI aborts the whole request with
	 * TeamRepositoryException.
	 */
	private void setOwnerSpec(IComponentSearchCriteria criteria, String[] values) throws TeamRepositoryException {
        for (String value : values) {
            try {
                Location relativeLocation = Location.location(new URI(value));
                Location resolvedLocation = Location.location(relativeLocation, getRequestRepositoryURL(), null);
                IItemHandle itemHandle = resolvedLocation.getItemHandle();

                criteria.getFilterByOwnerOptional().add((IAuditableHandle) itemHandle);
            } catch (URISyntaxException e) {
                throw new TeamRepositoryException(e);
            }
        }
    }

    /**
     * Shares the generic search and result path with the other kinds; the orderBy list and the
     * collection kind are the only extra inputs.
     */
    private PropertyResult performWorkspaceReportQuery(CollectionKind kind, List<OrderByEntry> orderBy, int requestMaxSize, Map<String, String[]> params, PropertyRequest propertyRequest, IScmRestService2.ProxyPropertyHelper proxyPropertyHelper, HttpServletResponse response)
			throws TeamRepositoryException {
		PropertyResult result;
		IWorkspaceSearchCriteria criteria = createWorkspaceSearchCriteria(kind, params);
		
		GenericRestSearchOperation op = new RestWorkspaceSearchOperation(this, getClientLocale(), criteria, requestMaxSize);
        
		GenericRestSearchOperation.SearchResults seachResults = op.getMatches();
        
        result = createReportResult(null/*lookupInstanceTemplate*/, criteria, propertyRequest, proxyPropertyHelper, orderBy, seachResults);
        
		return result;
	}

	private IWorkspaceSearchCriteria createWorkspaceSearchCriteria(CollectionKind kind, Map<String, String[]> params) throws TeamRepositoryException {
        IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
       
        // kind: 1 = streams, 2 = workspaces, 3 = both
        switch (kind) {
        // Covers WORKSPACE, so the "workspace" collection searches both streams and workspaces,
        // while "ws" restricts to workspaces.
        default:
            criteria.setKind(3);
            break;
        case STREAM:
            criteria.setKind(1);
            break;
        case WS:
            criteria.setKind(2);
            break;
        }
        
        setNameFilter(criteria, params);
        
        Set<String> paramNames = params.keySet();
        for (String key : paramNames) {
            PropertyName name = PropertyName.lookup(key);
            String[] values = params.get(key);
            String singleValue = values[0];
        	switch (name) {
        	case JAZZ_SCM_FIRST_TIMESTAMP:
                criteria.setOldestFirst(true);
                criteria.setModifiedAfterOptional(new Date(Long.valueOf(singleValue)));
        		break;
        	case JAZZ_SCM_LAST_TIMESTAMP:
                criteria.setModifiedBeforeOptional(new Date(Long.valueOf(singleValue)));
        		break;               
        	case JAZZ_SCM_OWNER_SPEC:
                setOwnerSpec(criteria, values);
        		break;               
        	// Adds the project area itself and all of its team areas as owners, using only the
        	// first value.
        	case JAZZ_SCM_PROJECT_AREA:
				setOwnerSpecsToProjectAreaTreaMembers(criteria, singleValue);
                break;
        	case JAZZ_SCM_OWNER_NAME:
        		// read without removing, the parameter map is being iterated
        		String[] ownerNameKinds = params.get(PropertyName.JAZZ_SCM_OWNER_NAME_KIND.getName());
				PropertyValue ownerNameKind = PropertyValue.lookup(ownerNameKinds != null && ownerNameKinds.length > 0 ? ownerNameKinds[0] : null);
				switch (ownerNameKind) {
				case JAZZ_SCM_NAME_KIND_VALUE_EXACT: criteria.setExactOwnerName(singleValue); break;
				case JAZZ_SCM_NAME_KIND_VALUE_PARTIAL: criteria.setPartialOwnerName(singleValue); break;
				case JAZZ_SCM_NAME_KIND_VALUE_PARTIAL_IGNORECASE: criteria.setPartialOwnerNameIgnoreCase(singleValue); break;
				// An owner name whose kind is not one of the three name-kind values throws
				// IllegalArgumentException.
				default: throw new IllegalArgumentException(NLS.bind("owner name set ({0}), but ownerNameKind is not set", singleValue));
				}
        		break;               
        	case JAZZ_SCM_UNION_OWNER_NAME:
        		// Only the presence of the key matters; its value is never read.
        		criteria.setRequireNameFilterUnion(true);
        		break;
        	case JAZZ_SCM_WORKSPACE_KIND:
        		// A workspace-kind parameter overrides the kind derived from the collection path
        		// for the stream and workspace values; any other value keeps the earlier kind.
        		PropertyValue v = PropertyValue.lookup(singleValue);
        		switch (v) {
				case KIND_STREAM: criteria.setKind(1); break;
				case KIND_WORKSPACE: criteria.setKind(2); break;
				default: break;
        		}
        		break;
            default:
            	// other parameters are ignored
            	break;
            }
        }
        
        return criteria;
    }

	/**
	 * Resolves the URI to an item handle, adds it as an owner, then fetches the item to read its
	 * team areas. The fetched item is cast to IProjectArea, so the URI must name a project area.
	 */
	private void setOwnerSpecsToProjectAreaTreaMembers(IWorkspaceSearchCriteria criteria, String value) throws TeamRepositoryException {
		try {
            Location relativeLocation = Location.location(new URI(value));
            Location resolvedLocation = Location.location(relativeLocation, getRequestRepositoryURL(), null);
            IItemHandle itemHandle = resolvedLocation.getItemHandle();

            criteria.getFilterByOwnerOptional().add((IAuditableHandle) itemHandle);
            
            // also add the project area's team areas as owners
            IProjectArea projectArea = (IProjectArea) getRepositoryItemServiceForScm().fetchItem(itemHandle, null);	
			criteria.getFilterByOwnerOptional().addAll(projectArea.getTeamAreas());
            
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        }
    }

    /**
     * Same resolution as the component overload, but the handles go into the workspace criteria's
     * owner filter.
     */
    private void setOwnerSpec(IWorkspaceSearchCriteria criteria, String[] values) throws TeamRepositoryException {
        for (String value : values) {
            try {
                Location relativeLocation = Location.location(new URI(value));
                Location resolvedLocation = Location.location(relativeLocation, getRequestRepositoryURL(), null);
                IItemHandle itemHandle = resolvedLocation.getItemHandle();

                criteria.getFilterByOwnerOptional().add((IAuditableHandle) itemHandle);
            } catch (URISyntaxException e) {
                throw new TeamRepositoryException(e.getMessage(), e);
            }
        }
    }

    /**
     * Snapshot searches pass no orderBy entries, so only oldestFirst can change the result order.
     */
    private PropertyResult performSnapshotReportQuery(int requestMaxSize, Map<String, String[]> params, PropertyRequest propertyRequest, IScmRestService2.ProxyPropertyHelper proxyPropertyHelper, HttpServletResponse response)
			throws TeamRepositoryException {
		PropertyResult result;
		IBaselineSetSearchCriteria criteria = createBaselineSetSearchCriteria(params);
		
		GenericRestSearchOperation op = new RestSnapshotSearchOperation(this, getClientLocale(), criteria, requestMaxSize);
        
		GenericRestSearchOperation.SearchResults seachResults = op.getMatches();
        
        result = createReportResult(null/*lookupInstanceTemplate*/, criteria, propertyRequest, proxyPropertyHelper, null/*orderByEntries*/, seachResults);
	              
		return result;
	}

	/**
	 * The name filter removes its keys first. The process area handle is created with the team
	 * area item type, and a workspace id becomes the owning workspace filter.
	 */
	private IBaselineSetSearchCriteria createBaselineSetSearchCriteria(Map<String, String[]> params) {
        IBaselineSetSearchCriteria criteria = IBaselineSetSearchCriteria.FACTORY.newInstance();
        setNameFilter(criteria, params);
        
        Set<String> paramNames = params.keySet();
        for (String key : paramNames) {
            String[] values = params.get(key);
            String singleValue = values[0];
        	PropertyName name = PropertyName.lookup(key);
        	switch (name) {
        	case JAZZ_SCM_FIRST_TIMESTAMP:
                criteria.setOldestFirst(true);
                criteria.setModifiedAfterOptional(new Timestamp(Long.valueOf(singleValue)));
        		break;
        	case JAZZ_SCM_LAST_TIMESTAMP:
                criteria.setModifiedBeforeOptional(new Timestamp(Long.valueOf(singleValue)));
        		break;
        	case JAZZ_SCM_PROCESS_AREA_ID:
				IProcessAreaHandle pah = (IProcessAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(singleValue), null);
                criteria.setProcessArea(pah);
        		break;
        	case JAZZ_SCM_WORKSPACE_ID:
        		IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(singleValue), null);
                criteria.setOwnerWorkspaceOptional(workspaceHandle);
        		break;
            default:
            	// other parameters are ignored
            	break;
            }
        }
        
        return criteria;
    }
	
	/**
	 * Removes DC_NAME and, only when a name is present, the name-kind key. Without a recognized
	 * name kind the name is consumed but no name filter is set. The four overloads differ only in
	 * the criteria type and must be kept in step.
	 */
	private void setNameFilter(IBaselineSearchCriteria criteria, Map<String, String[]> params) {
        String[] values = params.remove(ResourceProperties.PropertyName.DC_NAME.getName());
        if (values != null) {
            String[] nameKinds = params.remove(ResourceProperties.PropertyName.JAZZ_SCM_NAME_KIND.getName());
            ResourceProperties.PropertyValue nameKind = null;
            if (nameKinds != null && nameKinds.length > 0) {
                nameKind = ResourceProperties.PropertyValue.lookup(nameKinds[0]);
            }
            String singleValue = values[0];
            // if no JAZZ_SCM_NAME_KIND parameter, then leave unset
            if (nameKind != null) {
                switch (nameKind) {
                case JAZZ_SCM_NAME_KIND_VALUE_EXACT: criteria.setExactName(singleValue); break;
                case JAZZ_SCM_NAME_KIND_VALUE_PARTIAL: criteria.setPartialName(singleValue); break;
                case JAZZ_SCM_NAME_KIND_VALUE_PARTIAL_IGNORECASE: criteria.setPartialNameIgnoreCase(singleValue); break;
                default: break;
                }
            }
        }
    }
	
	private void setNameFilter(IBaselineSetSearchCriteria criteria, Map<String, String[]> params) {
        String[] values = params.remove(ResourceProperties.PropertyName.DC_NAME.getName());
        if (values != null) {
            String[] nameKinds = params.remove(ResourceProperties.PropertyName.JAZZ_SCM_NAME_KIND.getName());
            ResourceProperties.PropertyValue nameKind = null;
            if (nameKinds != null && nameKinds.length > 0) {
                nameKind = ResourceProperties.PropertyValue.lookup(nameKinds[0]);
            }
            String singleValue = values[0];
            // if no JAZZ_SCM_NAME_KIND parameter, then leave unset
            if (nameKind != null) {
                switch (nameKind) {
                case JAZZ_SCM_NAME_KIND_VALUE_EXACT: criteria.setExactName(singleValue); break;
                case JAZZ_SCM_NAME_KIND_VALUE_PARTIAL: criteria.setPartialName(singleValue); break;
                case JAZZ_SCM_NAME_KIND_VALUE_PARTIAL_IGNORECASE: criteria.setPartialNameIgnoreCase(singleValue); break;
                default: break;
                }
            }
        }
    }
	
	private void setNameFilter(IComponentSearchCriteria criteria, Map<String, String[]> params) {
        String[] values = params.remove(ResourceProperties.PropertyName.DC_NAME.getName());
        if (values != null) {
            String[] nameKinds = params.remove(ResourceProperties.PropertyName.JAZZ_SCM_NAME_KIND.getName());
            ResourceProperties.PropertyValue nameKind = null;
            if (nameKinds != null && nameKinds.length > 0) {
                nameKind = ResourceProperties.PropertyValue.lookup(nameKinds[0]);
            }
            String singleValue = values[0];
            // if no JAZZ_SCM_NAME_KIND parameter, then leave unset
            if (nameKind != null) {
                switch (nameKind) {
                case JAZZ_SCM_NAME_KIND_VALUE_EXACT: criteria.setExactName(singleValue); break;
                case JAZZ_SCM_NAME_KIND_VALUE_PARTIAL: criteria.setPartialName(singleValue); break;
                case JAZZ_SCM_NAME_KIND_VALUE_PARTIAL_IGNORECASE: criteria.setPartialNameIgnoreCase(singleValue); break;
                default: break;
                }
            }
        }
    }
	
	/**
	 * Convenience overload that turns the property into its parameter key.
	 */
	private String getSingleValue(Map<String, String[]> params, ResourceProperties.PropertyName key) {
		return getSingleValue(params, key.getName());
	}
	
	/**
	 * Removes the key whether or not it has values, then returns its first value, or null when the
	 * key is absent or its array is empty.
	 */
	private String getSingleValue(Map<String, String[]> params, String key) {
		String result = null;
		String[] values = params.remove(key);
		if ( values != null && values.length > 0 ) {
			result = values[0];
		}
		return result;
	}

	private void setNameFilter(IWorkspaceSearchCriteria criteria, Map<String, String[]> params) {
        String[] values = params.remove(ResourceProperties.PropertyName.DC_NAME.getName());
        if (values != null) {
            String[] nameKinds = params.remove(ResourceProperties.PropertyName.JAZZ_SCM_NAME_KIND.getName());
            ResourceProperties.PropertyValue nameKind = null;
            if (nameKinds != null && nameKinds.length > 0) {
                nameKind = ResourceProperties.PropertyValue.lookup(nameKinds[0]);
            }
            String singleValue = values[0];
            // if no JAZZ_SCM_NAME_KIND parameter, then leave unset
            if (nameKind != null) {
                switch (nameKind) {
                case JAZZ_SCM_NAME_KIND_VALUE_EXACT: criteria.setExactName(singleValue); break;
                case JAZZ_SCM_NAME_KIND_VALUE_PARTIAL: criteria.setPartialName(singleValue); break;
                case JAZZ_SCM_NAME_KIND_VALUE_PARTIAL_IGNORECASE: criteria.setPartialNameIgnoreCase(singleValue); break;
                default: break;
                }
            }
        }
    }
	
	/**
	 * A _mediaType parameter always wins and disables the web UI, and a _webUI parameter forces
	 * it. Otherwise an Accept header that lacks the wildcard media type means a specific format
	 * was requested, so no redirect happens; a missing header or one that lists the wildcard
	 * prefers the web UI.
	 */
	private boolean preferWebUI(HttpServletRequest request) {
		if (request.getParameterValues("_mediaType") != null) {
			return false;
		}
		
		if (request.getParameterValues("_webUI") != null) {
			return true;
		}
		
		String acceptHeader = request.getHeader("Accept");
		if (acceptHeader != null && !acceptHeader.contains(HttpUtil.MediaType.ANY.toString())) {
			return false;
		}

		return true;
	}
	
	/**
	 * Both arguments must be non-null. The URL goes through encodeRedirectURL and then has "&"
	 * escaped so it can sit inside HTML attributes. The page refreshes to the target after 0
	 * seconds and offers a link as a fallback. The response status is not set here, and the writer
	 * is flushed but not closed.
	 */
	private void metaForwardToWebUI(String webUiUrlString, HttpServletResponse response) throws TeamRepositoryException {
		if (webUiUrlString == null) {
			throw new IllegalArgumentException("webUiUrlString cannot be null");
		}
		
		if (response == null) {
			throw new IllegalArgumentException("response cannot be null");
		}
		
		String targetUri = sgmlEscapeAmpersand(response.encodeRedirectURL(webUiUrlString));
		
		try {
		    ServerHttpUtil.setContentType(HttpUtil.MediaType.HTML, HttpUtil.CharsetEncoding.UTF8, response);
			Writer writer = new OutputStreamWriter(response.getOutputStream(), HttpUtil.CharsetEncoding.UTF8.toCharset());
			
			writer.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\n");
			
			writer.write("<html>\n");
			writer.write("<head>\n");
			writer.write("<title>");
			
			String redirectingOnlyTitle = "Redirecting to Jazz";
				
			writer.write(redirectingOnlyTitle);
			
			writer.write("</title>\n");
			writer.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" >\n");
			writer.write(NLS.bind("<meta http-equiv=\"refresh\" content=\"0;url={0}\">\n", targetUri));
			writer.write("</head>\n");
			writer.write("<body>\n");
			writer.write("<p>");
			
			String hereString = "here";
			
			String link = NLS.bind("<a href=\"{0}\">{1}</a>", targetUri, hereString);
						
			writer.write(NLS.bind("Click {0} if you are not automatically redirected.", link));
					
			writer.write("</p>\n");
			
			writer.write("</body>\n");
			writer.write("</html>\n");
			
			writer.flush();
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getMessage(), e);
		}
	}
	
	/**
	 * Only "&" is escaped. For example, "a=1&b=2" becomes "a=1&amp;b=2". Null is rejected.
	 */
	private String sgmlEscapeAmpersand(String string) {
		if (string == null) {
			throw new IllegalArgumentException("string cannot be null");
		}
		
		StringBuffer sb = new StringBuffer();
		
		for (char character : string.toCharArray()) {
			if (character == '&') {
				sb.append("&amp;");			
			} else {
				sb.append(character);
			}
		}
		
		return sb.toString();
	}
    
    /**
     * Adds each orderBy property as a single-segment request path, so sorting always has the value
     * to compare even when the client did not ask for it.
     */
    public static void ensurePropertyRequestIncludesOrderBy(PropertyRequest propertyRequest, List<OrderByEntry> orderBy) {
		for (OrderByEntry orderByEntry : orderBy) {
			propertyRequest.addRequest(new String[]{ orderByEntry.propertyName.getName() });
		}
	}
    
    private IServerSideVersionedContentService getContentService() {
        return (IServerSideVersionedContentService) getService(IServerSideVersionedContentService.class);
    }
    
    /**
     * Only file items are served, and anything else throws IllegalArgumentException, which service
     * answers through respondException. The length is given both through setContentLength, which
     * takes an int, and as a header carrying the full long. The file name uses the UTF-8''
     * extended parameter form of Content-Disposition. For HEAD only the headers are written. A
     * repository failure is logged and answered with 400 carrying the exception text.
     */
    private void handleContentRequest(IJazzProxy p, boolean isGet, HttpServletRequest request, HttpServletResponse response) throws IOException {  
    	JazzProxy proxy = (JazzProxy) p;
    	if ( ! (proxy instanceof VersionableProxy) ) {
    		throw new IllegalArgumentException("Can only handle content requests for versionables");
    	} 
    	
		VersionableProxy versionableProxy = (VersionableProxy) proxy;
    	IVersionable versionable = versionableProxy.getVersionable();
    	if ( !IFileItem.ITEM_TYPE.equals(versionable.getItemType())) {
    		throw new IllegalArgumentException("Can only handle content requests for versionables that are file items");
    	}
    	IFileContent content = ((IFileItem)versionable).getContent();
    	
    	response.setContentType("application/octet-stream");
    	long len = content.getRawLength();
    	response.setContentLength((int) len);
    	response.setHeader("Content-Length", Long.toString(len));
    	try {
    		StringBuilder disposition = new StringBuilder(ATTACHMENT_CONTENT_DISPOSITION);
	        disposition.append("; filename*=UTF-8''");
	        // For example "my file.txt" encodes to "my+file.txt" and then becomes "my%20file.txt";
	        // a literal "+" in the name is already encoded as %2B, so the replacement only affects
	        // spaces.
	        String name = URLEncoder.encode(versionable.getName(), "UTF-8");
	        // URLEncoder encodes spaces as +, which is not understood here; spaces must be encoded as %20
	    	name = name.replace("+", "%20");
	        disposition.append(name);
    		response.setHeader(CONTENT_DISPOSITION, disposition.toString());
    		if ( isGet ) {
    			getContentService().fetchContentTrusted(versionable, content.getHash(), response.getOutputStream());
    		}
    	} catch (TeamRepositoryException e) {
    		String exceptionString = e.toString();
    		getLog().error(Messages.getString("OslcScmService.ERROR"), e); //$NON-NLS-1$
    		response.sendError(400, exceptionString);
    	}
    }
    
    private static final String ATTACHMENT_CONTENT_DISPOSITION = "attachment"; //$NON-NLS-1$
    private static final String CONTENT_DISPOSITION = "Content-Disposition"; //$NON-NLS-1$

    /**
     * Null request is rejected. With no Accept-Charset header the answer is UTF-8, and a wildcard
     * answer is also narrowed to UTF-8, so callers always get a concrete charset.
     */
    public static HttpUtil.CharsetEncoding getCharset(HttpServletRequest request) {
        if(request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        
        Enumeration headers = request.getHeaders("Accept-Charset");
        if(!headers.hasMoreElements()) {
            return HttpUtil.CharsetEncoding.UTF8;
        }
        
        HttpUtil.CharsetEncoding encoding = getBestEncoding(headers);
        if(encoding == HttpUtil.CharsetEncoding.ANY) {
            encoding = HttpUtil.CharsetEncoding.UTF8;
        }
        
        
        return encoding;
    }

    /**
     * Checks every value from every header with a case-insensitive prefix match, so "utf-8;q=0.5"
     * counts as UTF-8. A wildcard anywhere beats UTF-8, and when neither appears the result is
     * ISO-8859.
     */
    private static HttpUtil.CharsetEncoding getBestEncoding(Enumeration<Object> headers) {
        boolean isUtf8 = false;
        boolean isAny = false;
        
        String utf8 = HttpUtil.CharsetEncoding.UTF8.toString();
        String any = HttpUtil.CharsetEncoding.ANY.toString();
        
        while(headers.hasMoreElements()) {
            String header = (String) headers.nextElement();
            List<String> values = HttpUtil.splitHashRuleHeader(header);
            for (String value : values) {
                if(value.regionMatches(true, 0, utf8, 0, utf8.length())) {
                    isUtf8 = true;
                } else if(value.regionMatches(true, 0, any, 0, any.length())) {
                    isAny = true;
                }
            }
        }
        
        if(isAny) {
            return HttpUtil.CharsetEncoding.ANY;
        }
        
        if(isUtf8) {
            return HttpUtil.CharsetEncoding.UTF8;
        }
      
        return HttpUtil.CharsetEncoding.ISO8859;
    }

    /**
     * Validates its inputs, then defaults the media type to JSON and the status to the one derived
     * from the exception, and sets that status before writing. JSON, plain text and wildcard media
     * types are all written as JSON, with the content type set explicitly only in the wildcard
     * case. If serialization fails, the cause chain is searched for a SocketException. Otherwise a
     * warning may be logged, and sendError is used when the response is not yet committed. The
     * stream is flushed and closed in every case.
     */
    private static void serializeError(HttpServletRequest request, HttpServletResponse response, String repoUri, Throwable ex, Integer status, HttpUtil.MediaType mimeType)
            throws IOException {
        if(request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        
        if(response == null) {
            throw new IllegalArgumentException("response must not be null");
        }
        
        if(repoUri == null) {
            throw new IllegalArgumentException("repoUri must not be null");
        }
        
        if(mimeType == null) {
            mimeType = HttpUtil.MediaType.JSON;
        }
        
        HttpUtil.CharsetEncoding charset = getCharset(request);
        Integer errorCode = status != null ? status : new Integer(ServerHttpUtil.toHttpStatusCode(ex));
        response.setStatus(errorCode);
        
        OutputStream oStream = new BufferedOutputStream(response.getOutputStream());
        try {
            if(mimeType == HttpUtil.MediaType.JSON || mimeType == HttpUtil.MediaType.TEXT_PLAIN || mimeType == HttpUtil.MediaType.ANY) {
                if(mimeType == HttpUtil.MediaType.ANY) {
                    ServerHttpUtil.setContentType(HttpUtil.MediaType.JSON, charset, response);
                }
                
                mimeType = HttpUtil.MediaType.JSON;
            }
            
            ISerializer2 serializer = ISerializer2.FACTORY.newInstance(mimeType, repoUri, ServerHttpUtil.prettyPrintRequested(request), null /*properties*/);
            Writer writer = HttpUtil.createWriter(oStream, charset);
            
            serializer.serializeException(ex, errorCode, writer);
            
            writer.close();
        }
        catch(Throwable e) {
            Throwable cause = e;
            boolean wasCausedBySocketException = false;
            Throwable top = cause;
            for(; cause != null; cause = cause.getCause()) {
                if(cause instanceof SocketException) {
                    wasCausedBySocketException = true;
                    break;
                }
            }
            
            if(!wasCausedBySocketException) {
                if(!(top instanceof UnsupportedOperationException)) {
                    LogFactory.getLog(OslcScmService.class).warn(Messages.getString("OslcScmService.UNSUPPORTED_OP"));
                }
                
                if(!response.isCommitted()) {
                    response.sendError(errorCode.intValue(), ex.getMessage());
                }
            }
        }
        
        oStream.flush();
        oStream.close();
        
        // some exceptions cause the code above to write no body content; flushing avoids the response
        // being left in an incomplete (chunked) state
        response.flushBuffer();
    }

	/**
	 * Constant names must equal the upper-cased request method for valueOf in service to accept
	 * it.
	 */
	public enum HTTP_METHODS {
        OPTIONS, GET, HEAD, POST, PUT, REPORT, DELETE, TRACE
    }

    /**
     * Each constant's name field is the exact path segment registered in collectionKinds.
     */
    public enum CollectionKind {
		BASELINE("baseline"), 
		CHANGE_SET("changeSet"), 
		COMPONENT("component"), 
		SNAPSHOT("snapshot"), 
		STREAM("stream"), 
		WORKSPACE("workspace"),		
		WS("ws");
		
		final String name;
		private CollectionKind(String name) {
			this.name = name;
		}
	}
    
    /**
     * Selected by getCompactRenderingKind; each constant picks a different CompactRenderer entry
     * point in respondCompactRendering.
     */
    enum CompactRenderingKind {
    	COMPACT_PREVIEW,
    	COMPACT_RENDERING
    }

}
