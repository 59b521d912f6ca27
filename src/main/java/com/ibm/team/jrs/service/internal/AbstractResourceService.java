/*
 * Serves HTTP HEAD, GET, PUT, POST and DELETE for stored resources addressed by a URI path, as an
 * abstract base whose subclasses supply the actual reads, writes, allowed methods and ETags. Each
 * public perform method runs the same gate in order: conditional headers, query parameters, access
 * permission, allowed method, then a service-document check, stopping at the first failure once
 * the response has been written. GET and HEAD then run inside a read-only transaction that loads
 * the resource and branches to properties, a single revision, a revision feed, a redirect, a
 * script run or the plain content. PUT, POST and DELETE hand off to Operation objects created by
 * subclasses, whose resolveTarget methods repeat the conditional checks against the stored
 * resource. Helpers also build resources from request bodies and move a resource between its
 * project area and its teams after process permission checks.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.xml.util.XmlWriter;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.IIndexerHandle;
import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.internal.IndexEntry;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEventService;
import com.ibm.team.jrs.service.IJRSIndexingService;
import com.ibm.team.jrs.service.IJRSService;
import com.ibm.team.jrs.service.internal.operations.ResourceOperation;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.jrs.service.internal.util.AtomServiceDoc;
import com.ibm.team.jrs.service.internal.util.HttpResourceUtil;
import com.ibm.team.jrs.service.internal.util.JRSConstants;
import com.ibm.team.jrs.service.internal.util.Properties;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.jrs.service.scripting.IJRSScriptRunner;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.internal.common.ProcessFactory;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

/**
 * Subclasses implement the abstract hooks such as getETag, head, get, isMethodAllowed and
 * getAllowedMethods, and opt in to PUT, POST and DELETE by returning operations from the three
 * factory methods.
 */
public abstract class AbstractResourceService extends AbstractAuthenticatedService{
	
	/**
	 * Cached handle of the indexer used to find redirect targets, filled lazily by
	 * getRedirectIndexer; while it stays null, every call repeats the query.
	 */
	protected IIndexerHandle redirectIndexer = null;

	/**
	 * HEAD for a resource the caller has already loaded, so the access and method checks use the
	 * resource's own URI; unlike perform_HEAD, it skips the service-document check and goes
	 * straight to the read-only HEAD transaction.
	 */
	public void perform_internal_head(Resource resource, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Check headers for conditional request.
		Http.ValidationResponse validResponse = HttpResourceUtil.validateConditionalHeaders(request, false);
		// Malformed conditional headers fail before any repository work; GET, HEAD and POST pass
		// false here, while PUT and DELETE pass true.
		if (!validResponse.isValid()) {
			response.sendError(validResponse.statusCode, validResponse.message);
			return;
		}
		
		// Check parameters.
		boolean isValid = isValidRequest(IJRSService.operations.HEAD, request.getParameterMap());
		// The base isValidRequest accepts any parameters for HEAD, so this only rejects when a
		// subclass override narrows it.
		if (!isValid) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		// Check if the user has permission to access this resource
		try {
			// A false result returns without sending anything further from this method, and a
			// repository failure during the check is answered with 403 rather than 500.
			isValid = validateAccess(PERMISSION.READ_RESOURCE, resource, resource.getUri(), request, response);
			if (!isValid) {
				return;
			}
		} catch (TeamRepositoryException e) {
			response.sendError(403);
			return;
		}
		
		// Check if HEAD is allowed on this path.
		boolean isMethodAllowed = validateMethod(Http.Method.HEAD, resource.getUri(), request, response);
		// When validateMethod returns false it has already sent either a 405 or the error carried
		// by a JRSException.
		if (!isMethodAllowed) {
			return;
		} else {
			// doGet false makes the shared transaction path write headers only.
			perform_GET(false, resource, request, response);
		}
	}
	
	/**
	 * HEAD by URI path; the resource is looked up inside the transaction, after the same checks
	 * GET uses.
	 */
	public void perform_HEAD(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Check headers for conditional request.
		Http.ValidationResponse validResponse = HttpResourceUtil.validateConditionalHeaders(request, false);
		if (!validResponse.isValid()) {
			response.sendError(validResponse.statusCode, validResponse.message);
			return;
		}
		
		// Check parameters.
		boolean isValid = isValidRequest(IJRSService.operations.HEAD, request.getParameterMap());
		if (!isValid) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		// Check if the user has permission to access this resource
		try {
			isValid = validateAccess(PERMISSION.READ_RESOURCE, uri, request, response);
			if (!isValid) {
				return;
			}
		} catch (TeamRepositoryException e) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		// Check if HEAD is allowed on this path.
		boolean isMethodAllowed = validateMethod(Http.Method.HEAD, uri, request, response);
		if (!isMethodAllowed) {
			return;
		}
		
		// Check for service document request.
		boolean isServiceDocRequest = isServiceDocRequest(request, uri);
		// A service-document path supports only GET, so HEAD there gets a 405 listing GET.
		if (isServiceDocRequest) {
			Http.sendMethodNotAllowed(response, new Http.Method[]{ Http.Method.GET });
			return;
		}

		perform_GET(false, uri, request, response);
	}
	
	
	/**
	 * GET by URI path. After the common checks, a path that names only a container gets a
	 * generated Atom service document outside any transaction, and every other path goes to the
	 * read-only transaction.
	 */
	public void perform_GET(String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		// Check headers for conditional request.
		Http.ValidationResponse validResponse = HttpResourceUtil.validateConditionalHeaders(request, false);
		if (!validResponse.isValid()) {
			response.sendError(validResponse.statusCode, validResponse.message);
			return;
		}
		
		// Check parameters.
		boolean isValid = isValidRequest(IJRSService.operations.GET, request.getParameterMap());
		if (!isValid) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		// Check if the user has permission to access this resource
		try {
			isValid = validateAccess(PERMISSION.READ_RESOURCE, uri, request, response);
			if (!isValid) {
				return;
			}
		} catch (TeamRepositoryException e) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		// Check if GET is allowed on this path.
		boolean isMethodAllowed = validateMethod(Http.Method.GET, uri, request, response);
		if (!isMethodAllowed) {
			return;
		}
		
		// Check for service document request.
		boolean isServiceDocRequest = isServiceDocRequest(request, uri);
		if (isServiceDocRequest) {
			// Only a path with no slash, or whose first slash is its last character, gets the
			// service document: "proj" and "proj/" qualify, "proj/doc" does not. This repeats the
			// uri test in isServiceDocRequest.
			int slashIndex = uri.indexOf('/');
			if (slashIndex == -1 || slashIndex == uri.length()-1) {
			// If the GET is at /jazz/resources/<repository_id>/<projectContainer_id>/ or /jazz/resources/
			// then return the service document instead of the resource at that URI.

				Http.setLastModified(response);

				// A User-Agent containing "Mozilla" gets the text XML content type; any other
				// client, including one that sends no User-Agent, gets the Atom service document
				// type.
				String client = request.getHeader("User-Agent");
				if (client != null && client.contains("Mozilla")) {
					response.setContentType(ContentTypes.CT_TEXT_XML);
				} else {
					response.setContentType("application/atomsvc+xml");
				}
				// Create the list of service collections
				String root = "/jazz/resources/" + uri;
				AtomServiceDoc doc = new AtomServiceDoc(root);
				
				// Initialize workspace, it has the title.
				AtomServiceDoc.Workspace ws;
				// The workspace title is the path without its trailing slash, so both "proj" and
				// "proj/" give "proj".
				if (slashIndex >= 0)
					ws = doc.new Workspace(uri.substring(0,slashIndex));
				else
					ws = doc.new Workspace(uri);
				
				AtomServiceDoc.Collection commentsCollection = null;
				AtomServiceDoc.Collection tagsCollection = null;
				AtomServiceDoc.Collection privateBookmarkLists = null;
				
				// Joins without a separator when root already ends in a slash, so "proj/" and
				// "proj" both yield "/jazz/resources/proj/comments", and the same holds for tags
				// and private bookmark lists.
				if(slashIndex >= 0)
				{
					commentsCollection = doc.new Collection("Comments Collection", root + "comments");
					tagsCollection = doc.new Collection("Tags Collection", root + "tags");
					privateBookmarkLists = doc.new Collection("Private Bookmark Lists Collection", root + "privateBookmarkLists");
				}
				else
				{
					commentsCollection = doc.new Collection("Comments Collection", root + "/comments");
					tagsCollection = doc.new Collection("Tags Collection", root + "/tags");
					privateBookmarkLists = doc.new Collection("Private Bookmark Lists Collection", root + "/privateBookmarkLists");
				}
				ws.addCollection(commentsCollection);
				ws.addCollection(tagsCollection);
				ws.addCollection(privateBookmarkLists);
				doc.addWorkspace(ws);				

				String serviceDoc = doc.toXml();
				response.getOutputStream().write(Atom.bytes(serviceDoc));

				response.getOutputStream().flush();

				response.setStatus(HttpServletResponse.SC_OK);
				return;
			}
		}
			
		// Ordinary paths, and container paths whose request URI lacks a resources prefix, are
		// served as resources through the transaction.
		perform_GET(true, uri, request, response);
	}
	
	/**
	 * Wraps the GET or HEAD work in a ResourceRunnable so it runs inside a repository transaction;
	 * doGet chooses between a full body and headers only, and also names the method in the error
	 * log.
	 */
	public void perform_GET(boolean doGet, final Resource resource, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		// Perform operation.
		ResourceRunnable txRunnable = new ResourceRunnable() {
			void doRun() throws IOException, TeamRepositoryException {
				getInTransaction(doGet, resource, request, response);
			}
		};

		// Run in read-only transaction because operation should not modify anything.
		final String name = doGet ? "GET" : "HEAD"; 
		// The true flag requests a read-only transaction; a TeamRepositoryException escaping it,
		// including a wrapped IOException, is logged and answered with 500.
		performTransaction(true, name, txRunnable, response);
	}
	
	/**
	 * Same wrapper for a URI path; the resource is loaded inside the transaction by
	 * getInTransaction.
	 */
	public void perform_GET(boolean doGet, final String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		// Perform operation.
		ResourceRunnable txRunnable = new ResourceRunnable() {
			void doRun() throws IOException, TeamRepositoryException {
				getInTransaction(doGet, uri, request, response);
			}
		};

		// Run in read-only transaction because operation should not modify anything.
		final String name = doGet ? "GET" : "HEAD"; 
		performTransaction(true, name, txRunnable, response);
	}
	
	/**
	 * PUT by URI: it needs no query parameters, modify permission and a PutOperation from the
	 * subclass; with no operation, nothing happens beyond the checks.
	 */
	public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Check headers for conditional request.
		Http.ValidationResponse validResponse = HttpResourceUtil.validateConditionalHeaders(request, true);
		if (!validResponse.isValid()) {
			response.sendError(validResponse.statusCode, validResponse.message);
			return;
		}
		
		// Check parameters.
		boolean isValid = isValidRequest(IJRSService.operations.PUT, request.getParameterMap());
		if (!isValid) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		// Check if the user has permission to modify this resource.
		try {
			isValid = validateAccess(PERMISSION.MODIFY_RESOURCE, uri, request, response);
			if (!isValid) {
				return;
			}
		} catch (TeamRepositoryException e) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		// Check if PUT is allowed on this path.
		boolean isMethodAllowed = validateMethod(Http.Method.PUT, uri, request, response);
		if (!isMethodAllowed) {
			return;
		}
		
		// Check for service document request (can't PUT here).
		boolean isServiceDocRequest = isServiceDocRequest(request, uri);
		if (isServiceDocRequest) {
			Http.sendMethodNotAllowed(response, new Http.Method[]{ Http.Method.GET });
			return;
		}
		
		// Perform PUT operation.
		PutOperation putOperation = getPutOperation(uri, request, response);
		// A null operation, which is the base-class default, leaves the response untouched here.
		if (putOperation != null) {
			try {
				putOperation.run();
			} catch (JRSException e) {
				e.sendError(response);
			} catch (TeamRepositoryException e) {
				getLog().error("An error occurred during PUT.", e);
			}
		}
	}
	
	/**
	 * POST accepts any query parameters; the work is done by the operation a subclass returns, and
	 * a repository failure in it becomes 500.
	 */
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Check headers for conditional request.
		Http.ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request, false);
		if (!valid.isValid()) {
			response.sendError(valid.statusCode, valid.message);
			return;
		}
		
		// Check parameters.
		boolean isValid = isValidRequest(IJRSService.operations.POST, request.getParameterMap());
		if (!isValid) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		// Check if the user has permission to modify this resource.
		try {
			isValid = validateAccess(PERMISSION.MODIFY_RESOURCE, uri, request, response);
			if (!isValid) {
				return;
			}
		} catch (TeamRepositoryException e) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		// Check if POST is allowed on this path.
		boolean isMethodAllowed = validateMethod(Http.Method.POST, uri, request, response);
		if (!isMethodAllowed) {
			return;
		}
		
		// Check for service document request (can't POST here).
		boolean isServiceDocRequest = isServiceDocRequest(request, uri);
		if (isServiceDocRequest) {
			Http.sendMethodNotAllowed(response, new Http.Method[]{ Http.Method.GET });
			return;
		}
		
		// Perform POST operation.
		final Operation postOperation = getPostOperation(uri, request, response);
		if (postOperation != null) {
			try {
				postOperation.run();
			} catch (JRSException e) {
				e.sendError(response);
			} catch (TeamRepositoryException e) {
				getLog().error("An error occurred during POST.", e);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}
	
	/**
	 * DELETE, like PUT, needs an empty parameter map, modify permission and an operation supplied
	 * by a subclass.
	 */
	public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Check headers for conditional request.
		Http.ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request, true);
		if (!valid.isValid()) {
			response.sendError(valid.statusCode, valid.message);
			return;
		}
		
		// Check parameters.
		boolean isValid = isValidRequest(IJRSService.operations.DELETE, request.getParameterMap());
		if (!isValid) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		// Check if the user has permission to modify this resource.
		try {
			isValid = validateAccess(PERMISSION.MODIFY_RESOURCE, uri, request, response);
			if (!isValid) {
				return;
			}
		} catch (TeamRepositoryException e) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		// Check if DELETE is allowed on this path.
		boolean isMethodAllowed = validateMethod(Http.Method.DELETE, uri, request, response);
		if (!isMethodAllowed) {
			return;
		}
		
		// Check for service document request (can't DELETE here).
		boolean isServiceDocRequest = isServiceDocRequest(request, uri);
		if (isServiceDocRequest) {
			Http.sendMethodNotAllowed(response, new Http.Method[]{ Http.Method.GET });
			return;
		}
		
		// Perform DELETE operation.
		final DeleteOperation deleteOperation = getDeleteOperation(uri, request, response);
		if (deleteOperation != null) {
			try {
				deleteOperation.run();
			} catch (JRSException e) {
				e.sendError(response);
			} catch (TeamRepositoryException e) {
				getLog().error("An error occurred during DELETE.", e);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
		}
	}

	
	/**
	 * Validate all parameters for GET requests.  At present, the only 
	 * validation is to make sure that the properties and revisions
	 * parameters are not specified together.
	 * 
	 * @param request  - request
	 * 
	 * @throws JRSException  - if an error occurs during validation
	 */
	protected void validateGetParameters(HttpServletRequest request) throws JRSException {
		
		// Only the names are checked and values are ignored, so "properties=a&revisions=1" is
		// rejected with 400.
		boolean propertiesParmFound = false;
		boolean revisionsParmFound = false;
		
		// check to see if the mutually exclusive params appear in the query
		for(Enumeration<String> e = request.getParameterNames(); e.hasMoreElements(); )
		{
			String parm = e.nextElement();
			if("properties".equals(parm))
			{
				propertiesParmFound = true;
			}
			else if("revisions".equals(parm))
			{
				revisionsParmFound = true;
			}
		}

		if (propertiesParmFound && revisionsParmFound) 
		{
			throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "Cannot specify both properties and revisions parameters.");
		}
	}
	
	/**
	 * Get the etag for the given resource.
	 * 
	 * @param resource	a resource
	 * @return			the resource's etag
	 * @throws TeamRepositoryException 
	 */
	protected abstract String getETag(Resource resource) throws TeamRepositoryException;

	
	/**
	 * Transaction body for a preloaded resource. It tries each response form in a fixed order and
	 * stops at the first that applies: revision, revision feed, archived (410), redirect, Accept
	 * mismatch (415), conditional match, Range (400), script, then plain get or head. Unlike the
	 * URI variant, it has no properties branch.
	 */
	private void getInTransaction(boolean doGet, final Resource resource, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		try
		{
			if (resource == null)
			{
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		
			// Runs before the revision branches, so a request naming both properties and revisions
			// is refused first.
			validateGetParameters(request);
				
			// A single revision is served before the archived check, so stored states of an
			// archived resource stay readable.
			String revision = request.getParameter("revision");
			if (revision != null) {
				getRevision(doGet, resource, resource.getUri(), revision, request, response);
				return;
			}
				
			// is the request for a feed with all the document versions
			String revisions = request.getParameter("revisions");
			if (revisions != null)
			{
				getRevisions(doGet, resource, resource.getUri(), request, response);
				return;
			}

			// Catches a bare "revisions" token in the raw query string, such as "?revisions" or
			// "?a=1&revisions", for the case where getParameter did not report it.
			if(doesQueryStringContainParameter(request.getQueryString(),"revisions"))
			{
				// has uri?revisions
				getRevisions(doGet, resource, resource.getUri(), request, response);
				return;
			}
			
			// Archived resources answer 410 only after the revision branches, so the current state
			// is gone while its history is still served.
			if (resource.isArchived()) {
				response.sendError(HttpServletResponse.SC_GONE);
				return;
			}
				
			// shouldRedirect lets a subclass turn redirection off even when the index has a
			// target.
			if (isRedirect(resource) && shouldRedirect()) {
				performRedirect(resource, resource.getUri(), request, response);
				return;
			}
				
			// check the Accept header against the content type
			String requestContentTypes = request.getHeader("Accept");
			// A missing Accept header is allowed and only logged; a present one must match the
			// type from getContentType, which subclasses may override.
			if (requestContentTypes != null) 
			{
				String resourceContentType = getContentType(resource);
				boolean foundContentType = ContentTypes.isContentTypeMatch(resourceContentType, requestContentTypes);
				if(foundContentType == false)
				{
					response.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
					return;
				}
			}
			else
			{
				getLog().warn("request did not specify an Accept header");
			}
				
			// match on conditional get headers
			Http.ValidationResponse valid = HttpResourceUtil.validateConditionalMatch(request, resource, false, getETag(resource));
			if (valid.statusCode == HttpServletResponse.SC_NOT_MODIFIED) {
				response.setStatus(valid.statusCode);
				return;
			}
			if (valid.isValid() == false) {
				getLog().error("GET/HEAD returning "+valid.statusCode+": "+valid.message);
				response.sendError(valid.statusCode, valid.message);
				return;
			}
				
			// Range requests are not supported
			String rangeHeader = request.getHeader("Range");
			// Any Range header is refused with 400 and "Accept-Ranges: none" instead of being
			// ignored.
			if (rangeHeader != null) 
			{
				response.setHeader("Accept-Ranges", "none");
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			
			// This extends the content types/policy functionality to include the option of running
			// requested content as a script.
			boolean ranAsScript = false;
			try
			{
				// getService throwing IllegalArgumentException is taken to mean no script runner
				// is registered, and the content is then served normally. When the runner claims
				// the content type, it writes the response and the plain get or head is skipped.
				IJRSScriptRunner scriptRunner = (IJRSScriptRunner) getService(IJRSScriptRunner.class);
				if (scriptRunner != null)
				{
					if(scriptRunner.isScript(resource.getContentType()))
					{
						scriptRunner.runAsScript(request, response, resource.getContent(), resource.getContentType(), resource.getStateId().getUuidValue());
						ranAsScript = true;
					}						
				}
			}
			catch (IllegalArgumentException e)
			{
				// No script runner available, serve the content normally
			}
						
			if(!ranAsScript)
			{
				// head and get are the subclass hooks that write the actual response.
				if (doGet) {
					get(resource, resource.getUri(), request, response);
				} else {
					head(resource, resource.getUri(), request, response);
				}
			}
			return;
		} catch (PermissionDeniedException e) {
			handlePermissionDeniedException(e, response);
			return;
		} catch (IllegalArgumentException e) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			return;
		} catch (TeamRepositoryException e) {
			getLog().error("An error occurred during GET.", e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
	}

	/**
	 * Same sequence for a URI path, but the resource is loaded here through getResource, and a
	 * properties branch is tried first. "?properties" therefore wins over "?revision"; a revision
	 * value is passed on to choose the state whose properties are shown.
	 */
	private void getInTransaction(boolean doGet, final String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		try {
			Resource resource = getResource(uri, request);
			if (resource == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			
			validateGetParameters(request);

			// check to see if the query string has a properties parameter
			String properties = request.getParameter("properties");
			// The bare form "?properties" is caught by the raw query string check in the else
			// branch.
			if (properties != null) {
				String revision = request.getParameter("revision");
				getProperties(doGet, resource, uri, revision, request, response);
				return;
			}
			else if(doesQueryStringContainParameter(request.getQueryString(), "properties")) // has uri?properties
			{
				String revision = request.getParameter("revision");
				getProperties(doGet, resource, uri, revision, request, response);
				return;
			}
			
			// Without properties, a revision parameter serves that stored state directly.
			String revision = request.getParameter("revision");
			if (revision != null) {
				getRevision(doGet, resource, uri, revision, request, response);
				return;
			}
			
			// is the request for a feed with all the document versions
			String revisions = request.getParameter("revisions");
			if (revisions != null)
			{
				getRevisions(doGet, resource, uri, request, response);
				return;
			}

			if(doesQueryStringContainParameter(request.getQueryString(),"revisions"))
			{
				// has uri?revisions
				getRevisions(doGet, resource, uri, request, response);
				return;
			}
			
			if (resource.isArchived()) {
				response.sendError(HttpServletResponse.SC_GONE);
				return;
			}
			
			if (isRedirect(resource) && shouldRedirect()) {
				performRedirect(resource, uri, request, response);
				return;
			}
			
			// check the Accept header against the content type
			String requestContentTypes = request.getHeader("Accept");
			if (requestContentTypes != null) 
			{
				String resourceContentType = getContentType(resource);
				boolean foundContentType = ContentTypes.isContentTypeMatch(resourceContentType, requestContentTypes);
				if(foundContentType == false)
				{
					response.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
					return;
				}
			}
			else
			{
				getLog().warn("request did not specify an Accept header");
			}
			
			// match on conditional get headers
			Http.ValidationResponse valid = HttpResourceUtil.validateConditionalMatch(request, resource, false, getETag(resource));
			if (valid.statusCode == HttpServletResponse.SC_NOT_MODIFIED) {
				response.setStatus(valid.statusCode);
				return;
			}
			if (valid.isValid() == false) {
				getLog().error("GET/HEAD returning "+valid.statusCode+": "+valid.message);
				response.sendError(valid.statusCode, valid.message);
				return;
			}
			
			// Range requests are not supported
			String rangeHeader = request.getHeader("Range");
			if (rangeHeader != null) 
			{
				response.setHeader("Accept-Ranges", "none");
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			
			// This extends the content types/policy functionality to include the option of running
			// requested content as a script.
			boolean ranAsScript = false;
			try
			{
				IJRSScriptRunner scriptRunner = (IJRSScriptRunner) getService(IJRSScriptRunner.class);
				if (scriptRunner != null)
				{
					if(scriptRunner.isScript(resource.getContentType()))
					{
						scriptRunner.runAsScript(request, response, resource.getContent(), resource.getContentType(), resource.getStateId().getUuidValue());
						ranAsScript = true;
					}						
				}
			}
			catch (IllegalArgumentException e)
			{
				// No script runner available, serve the content normally
			}
			
			if(!ranAsScript)
			{
				if (doGet) {
					get(resource, uri, request, response);
				} else {
					head(resource, uri, request, response);
				}
			}
			return;
		} catch (PermissionDeniedException e) {
			handlePermissionDeniedException(e, response);
			return;
		} catch (IllegalArgumentException e) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			return;
		} catch (TeamRepositoryException e) {
			getLog().error("An error occurred during GET.", e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
	}
	
	protected PutOperation getPutOperation(String uri, HttpServletRequest request, HttpServletResponse response) {
		// Non-functional base class method exists so subclasses can opt-in to PUT support.
		return null;
	}
	
	protected Operation getPostOperation(String uri, HttpServletRequest request, HttpServletResponse response) {
		// Non-functional base class method exists so subclasses can opt-in to POST support.
		return null;
	}
	
	protected DeleteOperation getDeleteOperation(String uri, HttpServletRequest request, HttpServletResponse response) {
		// Non-functional base class method exists so subclasses can opt-in to DELETE support.
		return null;
	}

	/**
	 * Runs the runnable through the transaction service; every caller in this class passes
	 * readOnly true, and methodName only labels the log entry.
	 */
	private void performTransaction(boolean readOnly, String methodName, ITransactionRunnable<Object> txRunnable,
			HttpServletResponse response) throws IOException {
		ITransactionService txService = (ITransactionService) getService(ITransactionService.class);
		try {
			txService.runInTransaction(readOnly, txRunnable);
		} catch (TeamRepositoryException e) {
			getLog().error("An error occurred during "+methodName+".", e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * Hook checked after isRedirect; returning false makes resources that have a redirect target
	 * serve their own content.
	 */
	protected boolean shouldRedirect() {
		return true;
	}
	
	/**
	 * Hook for the type compared against the Accept header; by default it is the stored content
	 * type.
	 */
	protected String getContentType(Resource resource)
	{
		return resource.getContentType();
	}
	
	/**
	 * Writes HEAD headers for the current state with no body. Content-Length is the stored raw
	 * length, the same value internalGet sends, and Content-Location names the exact state as the
	 * URI plus "?revision=" and the state UUID.
	 */
	protected void internalHead(Resource resource, HttpServletResponse response) throws IOException
	{
		response.setContentType(resource.getContentType());
		HttpResourceUtil.setETag(response, resource);
		String contentLocation = resource.getUri() + "?revision=" + resource.getStateId().getUuidValue();
		Http.setAbsContentLocation(response, contentLocation);
		HttpResourceUtil.setLastModified(response, resource);
		IContent content = resource.getContent();
		
		response.setContentLength((int)content.getRawLength());
		response.setStatus(HttpServletResponse.SC_OK);
		response.getOutputStream().flush();
	}
	
	/**
	 * All headers are set before the content service copies the body straight into the output
	 * stream, after which the response is committed. An empty character encoding, which
	 * createContent stores when the request gave none, means no charset is set.
	 */
	protected void internalGet(Resource resource, HttpServletResponse response) throws IOException, TeamRepositoryException
	{
		IContent content = resource.getContent();
		response.setContentLength((int)content.getRawLength());
		response.setContentType(resource.getContentType());
		if (!"".equals(content.getCharacterEncoding())) {
			response.setCharacterEncoding(content.getCharacterEncoding());
		}
		HttpResourceUtil.setETag(response, resource);
		String contentLocation = resource.getUri() + "?revision=" + resource.getStateId().getUuidValue();
		Http.setAbsContentLocation(response, contentLocation);
		HttpResourceUtil.setLastModified(response, resource);
		IContentService contentService = (IContentService)getService(IContentService.class);
		contentService.retrieveContent(content, response.getOutputStream());
		response.setStatus(HttpServletResponse.SC_OK);
	}
	
	/**
	 * Writes the headers after a successful PUT: 201 when the resource was created, 200 when an
	 * existing one was replaced, with ETag and Content-Location for the saved state.
	 */
	protected void updatePutResponseHeaders(Resource saved, boolean created, HttpServletResponse response) throws IOException, TeamRepositoryException
	{
		response.setContentType(saved.getContentType());
		HttpResourceUtil.setETag(response, saved);
		Http.setAbsContentLocation(response, saved.getUri() + "?revision=" + saved.getStateId().getUuidValue());
		HttpResourceUtil.setLastModified(response, saved);

		if (created) {
			response.setStatus(HttpServletResponse.SC_CREATED);
		} else {
			response.setStatus(HttpServletResponse.SC_OK);
		}
		response.getOutputStream().flush();
	}
	
	/**
	 * Puts the redirect target from the index into the Location header, escaped by Atom.uriSafe.
	 * The status stays 307 unless both URIs parse and their hosts are equal, in which case it is
	 * 303; a parse failure is logged and 307 is kept.
	 */
	protected void performRedirect(Resource resource, String uri, HttpServletRequest request, HttpServletResponse response)
			throws TeamRepositoryException, IOException {
		String redirectUriString = getRedirectUri(resource);
		int redirectCode = HttpServletResponse.SC_TEMPORARY_REDIRECT; // We will return this unless redirecting to the same host.

		try {
			URI redirectUri = new URI(redirectUriString);			
			URI requestUri = new URI(request.getRequestURI());
			if (redirectUri.getHost().equals(requestUri.getHost())) {
				redirectCode = HttpServletResponse.SC_SEE_OTHER;
			}
		} catch (URISyntaxException use) {
			getLog().error(use);
		}
		response.setHeader("Location", Atom.uriSafe(redirectUriString));
		response.setStatus(redirectCode);
	}

	/**
	 * isRedirect and performRedirect each run the index lookup, so a redirected GET queries the
	 * index twice.
	 */
	protected boolean isRedirect(Resource resource) throws TeamRepositoryException {
		if(getRedirectUri(resource) != null) 
			return true;
		else
			return false;
	}

	protected IIndexerHandle getRedirectIndexer()
	{
		if(redirectIndexer == null)
		{
			// The indexer is found by the name derived from the schema namespace whose uri
			// property holds redirect targets.
			String indexerName = JRSSchemaIndexerService.getIndexerName("http://galbenia.net/xmlns/v0.6");
			redirectIndexer = Queries.queryForIndexer((IQueryService) getService(IQueryService.class), getLog(), indexerName);		
		}
		return redirectIndexer;
	}

	/**
	 * Queries the index entries for the resource under the redirect indexer and returns null when
	 * there are none. Otherwise only the first entry is fetched, and the result is the string
	 * object of the triple whose subject is the resource URI and whose predicate is the
	 * namespace's uri property.
	 */
	protected String getRedirectUri(Resource resource) throws TeamRepositoryException {

		IIndexerHandle redirectIndexer = getRedirectIndexer();

		IIndexEntryHandle[] indexEntryHandles =
				Queries.queryForIndexEntries((IQueryService)getService(IQueryService.class), getLog(), resource, redirectIndexer);

		if(indexEntryHandles == null || indexEntryHandles.length == 0) 
			return null;

		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		IndexEntry indexEntry = (IndexEntry) itemService.fetchItem(indexEntryHandles[0],
				IRepositoryItemService.COMPLETE);

		return indexEntry.getStringTripleObject(resource.getUri(), "http://galbenia.net/xmlns/v0.6#uri");
	}

	/**
	 * Returns true when the subclass allows the method on the path. On false the response is
	 * already complete: a 405 with the subclass's allowed methods, the JRSException's own error,
	 * or 500 after logging.
	 */
	protected boolean validateMethod(Http.Method method, String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try {
			if (isMethodAllowed(method, uri, request)) {
				return true;
			}
			Http.sendMethodNotAllowed(response, getAllowedMethods(uri, request));
			return false;
		} catch (JRSException e) {
			e.sendError(response);
		} catch (TeamRepositoryException e) {
			getLog().error("An error occurred during "+method.toString()+".", e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return false;
	}
	
	protected abstract void head(Resource resource, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException;
	
	protected abstract void get(Resource resource, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException;
	
	/**
	 * validateMethod asks this first and, on false, builds the 405 method list from
	 * getAllowedMethods.
	 */
	protected abstract boolean isMethodAllowed(Http.Method method, String uri, HttpServletRequest request)
			throws TeamRepositoryException;
	
	protected abstract Http.Method[] getAllowedMethods(String uri, HttpServletRequest request) throws TeamRepositoryException;
	
	protected abstract Resource prepareNewResource(Resource resource, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException;
	
	/**
	 * The default lookup ignores the request; the GET path and the PUT and DELETE operations all
	 * load through this method, so an override changes all of them.
	 */
	protected Resource getResource(String uri, HttpServletRequest request) throws TeamRepositoryException {
		return getResource(uri);
	}
	
	/**
	 * Only PUT and DELETE require an empty parameter map; HEAD, GET and POST accept any. For
	 * example, PUT with "?x=1" falls through to false, and perform_PUT answers 400.
	 */
	protected boolean isValidRequest(IJRSService.operations op, Map parameters)
	{
		switch (op)
		{
			case HEAD: {
				return true;
			}
			case GET: {
				return true;
			}
			case PUT: {
				if (parameters.size() == 0) {
					return true;
				}
				break;
			}
			case POST: {
				return true;
			}
			case DELETE: {
				if (parameters.size() == 0) {
					return true;
				}
				break;
			}
		}		
		return false;
	}

	/**
	 *  Parses the query string to determine if it contains the specified parameter
	 *  as an unvalued query parameter (?properties).
	 * 
	 * @param queryString - the query string
	 * @param parameter - the parameter name we're looking for
	 * @return true if the query string contains the parameter name 
	 */
	private boolean doesQueryStringContainParameter(String queryString, String parameter)
	{
		if(queryString == null || queryString.equals("")) return false;

		// Splits only on '&' and compares whole tokens with case, so "a=1&properties" matches
		// "properties" but "properties=x" and "Properties" do not.
		for(StringTokenizer qst = new StringTokenizer(queryString,"&");qst.hasMoreTokens();)
		{
			String queryToken = qst.nextToken();
			if(queryToken.equals(parameter))
			{ 
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Writes an RDF properties document for the resource, or for one stored state when revision is
	 * given. The current state answers 410 when archived, but a named revision is looked up
	 * whether or not the resource is archived.
	 */
	protected void getProperties(boolean doGet, Resource resource, String uri, String revision, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		if (revision == null && resource.isArchived()) {
			response.sendError(HttpServletResponse.SC_GONE);
			return;
		}
		
		List<String> properties = new ArrayList<String>();

		// Names come from the comma-separated properties value; a value with no comma becomes a
		// one-name list, and a missing or empty value leaves the list empty.
		String propertyParm = request.getParameter("properties");
		int index = -1;
		if (propertyParm != null)
		{
			index = propertyParm.indexOf(",");
			if(index == -1 && propertyParm.length() > 0)
			{
				properties.add(propertyParm);
			}
		}
		while (index >= 0)
		{
			String name = propertyParm.substring(0,index);
			properties.add(name.trim());
			int lastIndex = index;
			index = propertyParm.indexOf(",", index+1);
			if(index == -1 && lastIndex+1 < propertyParm.length())
			{
				properties.add(propertyParm.substring(lastIndex+1));
			}
		}

		try 
		{
			Resource state = resource;
			// The revision string must parse as a UUID; a malformed one answers 404, the same as
			// an unknown state.
			if (revision != null) 
			{
				IAuditableHandle handle = (IAuditableHandle) resource.getStateHandle();
				UUID stateId = null;
				try {
					stateId = UUID.valueOf(revision);
				} catch (IllegalArgumentException e) {
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
				((AuditableHandle)handle).setStateId(stateId);
				// The state handle now carries the requested state id and is resolved through the
				// resource service; both HttpNotFoundException and a null result end in 404.
				IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);
				try {
					state = (Resource) resourceService.getResourceStateByHandle(handle);
				} catch (HttpNotFoundException hnfe) {
					// Fall through
				}
				if (state == null) {
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
			}
			HttpResourceUtil.setETag(response, state);
			HttpResourceUtil.setLastModified(response, state);
			// HEAD gets the same ETag, Last-Modified and XML content type as GET, but no body.
			response.setContentType(ContentTypes.CT_APP_XML);
			if (doGet)
			{
				IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
				IQueryService queryService = (IQueryService) getService(IQueryService.class);
				Log log = getLog();
				String secondaryId = null;
				XmlWriter content = null;
				response.setCharacterEncoding(JRSConstants.DEFAULT_ENCODING);
				// Identity, not equality, picks the builder: a fetched past state gets only system
				// properties, while the current resource gets the full property set.
				if(resource != state)
				{
					content = Properties.buildRdfSystemProperties(response.getOutputStream(), itemService, log, state, properties, false, response);						
				}
				else
				{
					content = Properties.buildRdfProperties(response.getOutputStream(), itemService, queryService, 
							log, state, secondaryId,
							properties, false);
				}
				
				// A null builder result returns here, before the flush and the 200 status below.
				if (content == null)
				{
					return;
				}
			}

			response.getOutputStream().flush();
			response.setStatus(HttpServletResponse.SC_OK);
			
		} catch (PermissionDeniedException e) {
			handlePermissionDeniedException(e, response);
			return;
		}catch (TeamRepositoryException e) {
			getLog().error("An error occurred during GET.", e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
	}
	
	
	
	/**
	 * Serves one stored state named by a UUID revision. Headers come from that state,
	 * Content-Location repeats the request path with the state id, and a long Expires header is
	 * set; only GET adds Content-Length and the body. The state is loaded with
	 * getResourceByHandle, whereas getProperties and getRevisions use getResourceStateByHandle.
	 */
	protected void getRevision(boolean doGet, Resource resource, String uri, String revision, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		try {
			IAuditableHandle handle = (IAuditableHandle) resource.getStateHandle();
			UUID stateId = null;
			try {
				stateId = UUID.valueOf(revision);
			} catch (IllegalArgumentException e) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			((AuditableHandle)handle).setStateId(stateId);
			IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);
			Resource state = null;
			try {
				state = (Resource) resourceService.getResourceByHandle(handle);
			} catch (HttpNotFoundException hnfe) {
				// Fall through
			}
			if (state == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			IContent content = state.getContent();
			response.setContentType(state.getContentType());
			if (!"".equals(content.getCharacterEncoding())) {
				response.setCharacterEncoding(content.getCharacterEncoding());
			}
			HttpResourceUtil.setETag(response, state);
			String contentLocation = uri + "?revision=" + state.getStateId().getUuidValue();
			Http.setAbsContentLocation(response, contentLocation);
			HttpResourceUtil.setLastModified(response, state);
			Http.setLongExpires(response);
			if (doGet) {
				response.setContentLength((int)content.getRawLength());
				IContentService contentService = (IContentService)getService(IContentService.class);
				contentService.retrieveContent(content, response.getOutputStream());
			}
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (PermissionDeniedException e) {
			handlePermissionDeniedException(e, response);
			return;
		} catch (TeamRepositoryException e) {
			getLog().error("An error occurred during GET.", e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
	}

	/**
	 * Maps a permission failure to 403. When the process report holds exactly one info whose
	 * summary is "Permission Denied" or "Missing required license", the matching code goes into
	 * the X-Extended-Error-Code header; any other report, or none, sends a plain 403.
	 */
	protected void handlePermissionDeniedException(PermissionDeniedException e,
			HttpServletResponse response) throws IOException {
		IOperationReport errorReport = (IOperationReport)e.getProcessReportData();				
		String extendedCode = "";
		if (errorReport != null) {
			IReportInfo[] infos = errorReport.getInfos();
			if (infos.length == 1) {
				String summary = infos[0].getSummary();
				if ("Permission Denied".equals(summary)) {
					extendedCode = "10001";
				} else if ("Missing required license".equals(summary)) {
					extendedCode = "10002";
				}
			}
		}
		if (!"".equals(extendedCode)) {
			response.setHeader("X-Extended-Error-Code", extendedCode);
		}
		response.sendError(HttpServletResponse.SC_FORBIDDEN);
	}
	
	/**
	 * Builds an Atom feed of every state, newest first: the current resource, then each
	 * predecessor in turn until one has none. Each entry after the first gets the next-newer state
	 * as its second argument, and the first gets null. HEAD sends only the content type and 200.
	 */
	protected void getRevisions(boolean doGet, Resource resource, String uri, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		try 
		{
			response.setContentType(ContentTypes.CT_APP_ATOM);
			
			if (doGet) 
			{
				ServletOutputStream os = response.getOutputStream();
				// The feed title is the URI plus " revisions", its updated time is the current
				// time, and its self link is the URI with "?revisions".
				Atom.buildFeedHeader(os, uri + " revisions", Formatter.toXmlString(new Date(System.currentTimeMillis())), uri+"?"+"revisions");
				IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
				IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);

				Atom.buildEntry(os, itemService, resource, null); // first item has no previous
				while(resource.getPredecessorState() != null)
				{
					// Reassigning resource moves the walk one state back. A predecessor that is
					// not found raises HttpNotFoundException, which ends the walk and skips the
					// footer, flush and 200 without sending an error.
					Resource state = (Resource)resourceService.getResourceStateByHandle(resource.getPredecessorState());
					Atom.buildEntry(os, itemService, state, resource);
					resource = state;
				}
				Atom.buildFeedFooter(os);
			}
			response.getOutputStream().flush();
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (PermissionDeniedException e) {
			handlePermissionDeniedException(e, response);
			return;
		} catch (TeamRepositoryException e) {
			getLog().error("An error occurred during GET.", e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		} catch (HttpNotFoundException hnfe) {
			// Fall Through
		}
	}
	
	/**
	 * Create a new Resource, or update an existing one, with the contents of a request.
	 * 
	 * @param resource
	 * @param uri
	 * @param request
	 * 
	 * @return Resource - the new or updated resource
	 * @throws JRSException
	 * @throws TeamRepositoryException 
	 */
	protected Resource updateResource(Resource resource, String uri, HttpServletRequest request) throws IOException, TeamRepositoryException {
		// Request fields are read first; createContent consumes the body stream once, in either
		// branch.
		String characterEncoding = request.getCharacterEncoding();
		int contentLength = request.getContentLength();
		InputStream stream = request.getInputStream();
		String contentType = request.getContentType();
		
		if (resource == null) {
			IContent content = createContent(stream,contentType,contentLength,characterEncoding);
			resource = createNewResource(uri,content,contentType,null);
		} else {
			resource = updateExistingResource(resource, uri, stream, contentType, contentLength, characterEncoding);
		}
		// A null result from either path becomes a 403 JRSException carrying the extended code
		// "10000".
		if (resource == null) {
			throw new JRSException(403, "10000", "Insufficent Permission to Move Resource");
		}
		return resource;
	}

	/**
	 * Takes the first path segment after "resources/" as the project area name:
	 * "/jazz/resources/Proj/type/doc" leaves "Proj/type/doc" after skipping the ten characters of
	 * "resources/", so the name is "Proj". A slash must follow the name, or index is -1 and
	 * substring throws.
	 */
	protected IProjectArea getContainingProjectArea(HttpServletRequest request) throws TeamRepositoryException {
		//A URL should look like: /jazz/resources/ProjectAreaName/type/instanceName
		String uri = request.getRequestURI();
		int index = uri.indexOf("resources/");		
		String substring = uri.substring(index + 10);
		index = substring.indexOf("/");
		
		String projectName = substring.substring(0,index);
		
		return getProjectArea(projectName);
	}
	
	/**
	 * The argument is matched as a project area name despite its parameter name. The query asks
	 * for one result; an empty page gives null, otherwise the first handle is fetched in full.
	 */
	protected IProjectArea getProjectArea(String uri) throws TeamRepositoryException {
		
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		IItemQuery projectAreaByNameQuery = Queries.getProjectAreaByNameQuery();
		IItemQueryPage page = queryService.queryItems(projectAreaByNameQuery, new Object[] { uri }, 1);
		List<?> handles = page.getItemHandles();
		if(handles.size() == 0)
			return null;
		
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IItem[] fetchFastItems =
			itemService.fetchItems((IItemHandle[])handles.toArray(),IRepositoryItemService.COMPLETE);
		IProjectArea pa = null;
		pa = (IProjectArea) fetchFastItems[0];
		
		return pa;
	}
	
	/**
	 * Replaces content, type and URI on a working copy, keeping the referenced resource read from
	 * the original before the copy is taken. An archived resource is revived: it is unarchived,
	 * with the caller as creator and the current time as its created time.
	 */
	protected Resource updateExistingResource(Resource resource, String uri, InputStream stream, String contentType, int contentLength, String characterEncoding) throws IOException, TeamRepositoryException {
		IResourceHandle referencedResource = resource.getReferencedResource();
		resource = (Resource) resource.getWorkingCopy();
		IContent content = createContent(stream,contentType,contentLength,characterEncoding);
		resource.setContent(content);
		resource.setContentType(contentType);
		resource.setUri(uri);
		resource.setReferencedResource(referencedResource);
		if (resource.isArchived()) {
			resource.setArchived(false);
			resource.setCreator(getAuthenticatedContributor());
			resource.setCreated(new Timestamp(System.currentTimeMillis()));
		}
		return resource;
	}
	
	/**
	 * Builds an unsaved resource from content that is already stored, stamped with the caller as
	 * creator and the current time.
	 */
	protected Resource createNewResource(String uri, IContent content, String contentType, IResource referencedResource) {
		IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);
		Resource resource = (Resource)resourceService.createResource();
		resource.setUri(uri);
		resource.setContent(content);
		resource.setContentType(contentType);
		resource.setReferencedResource(referencedResource);
		resource.setCreated(new Timestamp(System.currentTimeMillis()));
		resource.setCreator(getAuthenticatedContributor());
		return resource;
	}
	
	/**
	 * Stores the body through the content service; a null encoding is stored as an empty string,
	 * which internalGet and getRevision read as no charset.
	 */
	private IContent createContent(InputStream stream, String contentType, int contentLength, String characterEncoding) throws TeamRepositoryException {
		IContentService contentService = (IContentService)getService(IContentService.class);
		if (characterEncoding == null) {
			characterEncoding = "";
		}
		return contentService.storeContent2(contentType, characterEncoding, stream, contentLength, null);
	}
	
	/**
	 * True only when the request URI starts with one of the two resources prefixes and uri has no
	 * slash or ends at its first slash; "proj/" is true, while "proj/doc" and "a/b/" are false.
	 */
	protected final boolean isServiceDocRequest(HttpServletRequest request, String uri)
	{
		int slashIndex = uri.indexOf('/');
		if (request.getRequestURI().startsWith("/jazz/resources/") || request.getRequestURI().startsWith("/jazz/secure/resources/")) {
			if(slashIndex == -1 || slashIndex == uri.length()-1){
			// If the GET is at /jazz/resources/<repository_id>/<projectContainer_id>/ or /jazz/resources/
			// then return the service document (for feeds) instead of the resource at that URI.
				return true;
			}
		}
		return false;
	}
	/**
	 * Sends 405 with GET and HEAD as the allowed methods.
	 */
	protected void sendMethodNotAllowed(HttpServletResponse response) throws IOException {
		Http.sendMethodNotAllowed(response, new Http.Method[]{ Http.Method.GET, Http.Method.HEAD });
	}
	
	/**
	 * Moves a working copy between its project area and a team in it, returning null when the
	 * caller lacks permission. With no new team and no current context, the copy is simply placed
	 * in the project. Otherwise the new owner defaults to the project, an unchanged owner returns
	 * at once, and permission is checked on the current owner and then on the destination before
	 * the context id and URI are rewritten.
	 */
	protected Resource setOwner(IProjectArea containingProjectArea, String newTeamName, Resource workingCopy) throws TeamRepositoryException {
		//must return null if we don't have access in the new team 
		//must return null if we don't have access in current team
		String currentOwnerName = workingCopy.getContextUri();
		// Project context URIs are "/jazz/projects/" plus the project name, for example
		// "/jazz/projects/P".
		String containingProjectUri = "/jazz/projects/" + containingProjectArea.getName(); 
		if(newTeamName == null && workingCopy.getContextUri() == null) {
			workingCopy.setContextUri(containingProjectUri);
			workingCopy.setContextId(containingProjectArea.getItemId());
			newTeamName = containingProjectUri;
			return workingCopy;
		}
		if(newTeamName == null) {
			newTeamName = containingProjectUri;
		}
		if(newTeamName.equals(currentOwnerName)) return workingCopy;
		
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		ITeamArea teamArea = null;
		
		// teamArea ends as the area whose process rules the move out; it stays null when the
		// current owner is the project itself.
		if(!containingProjectUri.equals(currentOwnerName))
		{
			if(currentOwnerName == null) {
				if(newTeamName != null && !newTeamName.equals(containingProjectUri)) {
					//need to check if the new team exists
					
					IItemQuery teamAreaQuery = Queries.getTeamAreaByNameInProjectAreaQuery();
					// Only the last path segment of the team URI is searched, so
					// "/jazz/projects/P/teams/T" looks for "T" in project P; no match is a 400 and
					// more than one match is a repository error.
					int index = newTeamName.lastIndexOf("/");
					String strippedTeamName = newTeamName.substring(index+1);
					IItemQueryPage page = queryService.queryItems(teamAreaQuery, new Object[]{strippedTeamName, containingProjectArea.getName()}, 512);
					int size = page.getResultSize();
					if(size == 0)
					{
						throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "Team does not exist.");
					}
					if(size != 1)
						throw new TeamRepositoryException("Found multiple teams with the same name");
					List<?> handles = page.getItemHandles();
					teamArea = (ITeamArea)itemService.fetchItem((IItemHandle) handles.get(0), IRepositoryItemService.COMPLETE);
				}
			} else {
				//fetch the current owning team by id
				UUID currentOwner = workingCopy.getContextId();
				ItemHandle handle = ProcessFactory.eINSTANCE.createTeamAreaHandle();
				handle.setItemId(currentOwner);
				teamArea = (ITeamArea)itemService.fetchItem((IItemHandle) handle, IRepositoryItemService.COMPLETE);
			}
		}

		//check that we have permission to move the artifact in the current team
		PERMISSION permission = verifyPermission(PERMISSION.MODIFY_RESOURCE, workingCopy.getUri(), containingProjectArea.getName());
		// Access is checked twice, first for leaving the current owner and then for entering the
		// destination, with the same permission from verifyPermission; either denial returns null.
		boolean validateAccess = false;
		if(teamArea == null)
			validateAccess = validateProjectAccess(containingProjectArea, permission);
		else
			validateAccess = validateAccess(containingProjectArea, teamArea, permission);
		if(!validateAccess) return null;

		//check that we have permission to add an artifact to the new team location
		ITeamArea destinationArea = null;
		boolean movingToProject = false;
		if(newTeamName.equals(containingProjectUri))
		{
			movingToProject = true;
		}
		else
		{
			IItemQuery teamAreaQuery = Queries.getTeamAreaByNameInProjectAreaQuery();
			int index = newTeamName.lastIndexOf("/");
			String strippedTeamName = newTeamName.substring(index+1);
			IItemQueryPage page = queryService.queryItems(teamAreaQuery, new Object[]{strippedTeamName, containingProjectArea.getName()}, 512);
			int size = page.getResultSize();
			if(size == 0)
			{
				throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "Team does not exist.");
			}
			if(size != 1)
				throw new TeamRepositoryException("Found multiple teams with the same name");
			List<?> handles = page.getItemHandles();
			destinationArea = (ITeamArea)itemService.fetchItem((IItemHandle) handles.get(0), IRepositoryItemService.COMPLETE);						
		}

		boolean validateAccess2 = false;
		if(destinationArea != null)
			validateAccess2 = validateAccess(containingProjectArea, destinationArea, permission);
		else
			validateAccess2 = validateProjectAccess(containingProjectArea, permission);
		if(!validateAccess2) return null;
		
		
		//if all this succeeded we know that permissions were in place and we can update the resource
			String newName = "";
			// The stored context URI is rebuilt from the team name, for example
			// "/jazz/projects/P/teams/T"; in both cases the context id is set to the project
			// area's id.
			if(movingToProject)
			{
				newName = containingProjectUri;
			}
			else
			{
				newName = containingProjectUri + "/" + "teams/" + destinationArea.getName();
			}
			workingCopy.setContextId(containingProjectArea.getItemId());
			workingCopy.setContextUri(newName);
			return workingCopy;
	}
	
	/**
	 * Has the team area's process advise and execute the operation for the permission. The project
	 * must have exactly one development line; any other count, a canceled operation or a
	 * repository error gives false.
	 */
	protected boolean validateAccess(IProjectArea projectArea, ITeamArea teamArea, PERMISSION permission)
	{
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
		try {
			IServerProcess serverProcess = processService.getServerProcess(teamArea);
			IDevelopmentLineHandle[] lines = projectArea.getDevelopmentLines();
			if(lines.length != 1)
				return false;
			IDevelopmentLine line = (IDevelopmentLine) itemService.fetchItem(lines[0], IRepositoryItemService.COMPLETE);
			AdvisableOperation operationToPerform = getAdvisableOperation(permission, teamArea, line);
			serverProcess.adviseAndExecute(operationToPerform);
			return true;
		} catch(TeamOperationCanceledException e) { 
			return false;
		} catch (TeamRepositoryException e) {
			return false;
		}
	}
	//for PUTing resources that are in the project not specific development teams
	protected boolean validateProjectAccess(IProjectArea projectArea, PERMISSION permission)
	{
		IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
		try {
			// Same as validateAccess, but advised by the project area's own process with no
			// development line involved.
			IServerProcess serverProcess = processService.getServerProcess(projectArea);
			AdvisableOperation operationToPerform = getAdvisableProjectOperation(permission, projectArea);
			serverProcess.adviseAndExecute(operationToPerform);
			return true;
		} catch(TeamOperationCanceledException e) { 
			return false;
		} catch (TeamRepositoryException e) {
			return false;
		}
	}

	
	
	/**
	 * Base for the write operations run by perform_PUT, perform_POST and perform_DELETE. It keeps
	 * the request data, and prepare fills userId and projectId for change events before calling
	 * the subclass's prepareOperation, so prepareOperation can read both fields.
	 */
	protected abstract class Operation extends ResourceOperation {
		
		protected String uri;
		protected HttpServletRequest request;
		protected HttpServletResponse response;
		protected String userId;
		protected String projectId;
		
		public Operation(String uri, HttpServletRequest request, HttpServletResponse response) {
			super(response);
			this.uri = uri;
			this.request = request;
			this.response = response;
		}
		
		/**
		 * userId comes from the fully fetched authenticated contributor; projectId comes from
		 * resolveProjectName for the operation's URI.
		 */
		protected void prepareChangeEventData() throws TeamRepositoryException {
			IRepositoryItemService itemService = (IRepositoryItemService) AbstractResourceService.this.getService(IRepositoryItemService.class);
			// Get the contributor of the authentication info
			IContributorHandle handle = AbstractResourceService.this.getAuthenticatedContributor();
			IContributor contributor = (IContributor) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
			userId = contributor.getUserId();
			projectId = AbstractResourceService.this.resolveProjectName(uri, request);
		}		

		/**
		 * Final so subclasses cannot reorder the two steps.
		 */
		protected final void prepare() throws TeamRepositoryException {
			prepareChangeEventData();
			prepareOperation();
		}
		
		protected abstract void prepareOperation() throws TeamRepositoryException;
		
		protected ITransactionService getTransactionService() throws TeamRepositoryException {
			return (ITransactionService) AbstractResourceService.this.getService(ITransactionService.class);
		}
		
		protected IJRSChangeEventService getChangeEventService() throws TeamRepositoryException {
			return (IJRSChangeEventService) AbstractResourceService.this.getService(IJRSChangeEventService.class);
		}
		
		protected IJRSIndexingService getIndexingService() throws TeamRepositoryException {
			return (IJRSIndexingService) AbstractResourceService.this.getService(IJRSIndexingService.class);
		}
		
	}
	
	protected abstract class PutOperation extends Operation {

		public PutOperation(String uri, HttpServletRequest request, HttpServletResponse response) {
			super(uri, request, response);
		}
		
		/**
		 * Checks the request content type, loads the target and applies the conditional headers.
		 * It returns the stored resource, which may be null or archived, for the PUT to create or
		 * replace; any failed check is thrown as a JRSException.
		 */
		protected Resource resolveTarget() throws IOException, TeamRepositoryException {
			// PreCondition: A PutOperation must have a valid content-type or request will fail with 400 BAD_REQUEST
			String contentType = request.getContentType();
			// Appending "" turns a null content type into the text "null", so the validator always
			// receives a string.
			boolean validContentType = ContentTypes.validateContentType(contentType+"");
			if (!validContentType) {
				throw new JRSException(HttpServletResponse.SC_BAD_REQUEST);
			}
			try {
				Resource resource = AbstractResourceService.this.getResource(uri, request);
				
				final Resource validationTarget;
				if (resource == null || resource.isArchived()) {
					// Treat archived resources as if they don't exist during validation so
					// conditional PUTs do the right thing.
					validationTarget = null;
				} else {
					// Use resource as validation target.
					validationTarget = resource;
				}
				
				// getETag may be called with null here, so subclass implementations must accept a
				// null resource. Both 200 and 304 let the PUT go ahead.
				Http.ValidationResponse valid = HttpResourceUtil.validateConditionalMatch(request, validationTarget, true, AbstractResourceService.this.getETag(validationTarget));
				if (valid.statusCode == HttpServletResponse.SC_OK || valid.statusCode == HttpServletResponse.SC_NOT_MODIFIED) {
					// Can continue with operation.
					return resource;
				} else {
					// Will return without performing PUT.
					AbstractResourceService.this.getLog().error("PUT returning "+valid.statusCode+": "+valid.message);
					throw new JRSException(valid.statusCode, valid.message);
				}
			} catch (PermissionDeniedException e) {
				// Same mapping as handlePermissionDeniedException, but thrown so the caller's
				// JRSException handler sends it; with no report a plain 403 is thrown.
				IOperationReport errorReport = (IOperationReport)e.getProcessReportData();				
				if (errorReport != null) {
					String extendedCode = "";
					IReportInfo[] infos = errorReport.getInfos();
					if (infos.length == 1) {
						String summary = infos[0].getSummary();
						if ("Permission Denied".equals(summary)) {
							extendedCode = "10001";
						} else if ("Missing required license".equals(summary)) {
							extendedCode = "10002";
						}
					}
					throw new JRSException(HttpServletResponse.SC_FORBIDDEN, extendedCode, e.getMessage());
				}
				throw new JRSException(HttpServletResponse.SC_FORBIDDEN);
			}
		}
	}
	
	protected abstract class DeleteOperation extends Operation {
		public DeleteOperation(String uri, HttpServletRequest request, HttpServletResponse response) {
			super(uri, request, response);
		}
		
		/**
		 * A missing resource is a 404 before any conditions are checked; unlike PUT, an archived
		 * resource is used as the validation target as it is.
		 */
		protected Resource resolveTarget() throws TeamRepositoryException {
			try {
				Resource resource = AbstractResourceService.this.getResource(uri, request);
				if (resource == null) {
					throw new JRSException(HttpServletResponse.SC_NOT_FOUND);
				}
				Http.ValidationResponse valid = HttpResourceUtil.validateConditionalMatch(request, resource, true, AbstractResourceService.this.getETag(resource));
				if (valid.statusCode == HttpServletResponse.SC_OK || valid.statusCode == HttpServletResponse.SC_NOT_MODIFIED) {
					// Can continue with operation.
					return resource;
				} else {
					// Will return without performing DELETE.
					AbstractResourceService.this.getLog().error("DELETE returning "+valid.statusCode+": "+valid.message);
					throw new JRSException(valid.statusCode, valid.message);
				}
			} catch (PermissionDeniedException e) {
				IOperationReport errorReport = (IOperationReport)e.getProcessReportData();				
				if (errorReport != null) {
					String extendedCode = "";
					IReportInfo[] infos = errorReport.getInfos();
					if (infos.length == 1) {
						String summary = infos[0].getSummary();
						if ("Permission Denied".equals(summary)) {
							extendedCode = "10001";
						} else if ("Missing required license".equals(summary)) {
							extendedCode = "10002";
						}
					}
					throw new JRSException(HttpServletResponse.SC_FORBIDDEN, extendedCode, e.getMessage());
				}
				throw new JRSException(HttpServletResponse.SC_FORBIDDEN);
			}
		}		
	}
	
	// Run-once object loaning itself to an ITransactionService.
	private abstract class ResourceRunnable implements ITransactionRunnable<Object> {
		/**
		 * Adapts doRun to the transaction service: an IOException is wrapped in
		 * TeamRepositoryException, so performTransaction logs it and sends 500; the return value
		 * is ignored.
		 */
		public Object run() throws TeamRepositoryException {
			try {
				doRun();
			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			}
			return null; // Not used
		}
		
		abstract void doRun() throws IOException, TeamRepositoryException;
	}
		
}
