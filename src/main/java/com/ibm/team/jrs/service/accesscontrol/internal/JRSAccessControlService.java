/*
 * Decides XACML-style access requests for resource and project URIs and serves them over HTTP.
 * POST reads an XML request with a subject, a resource URI and an action, then passes them to
 * requestAccess. requestAccess works out who the subject is, impersonating them when they are not
 * the caller, and runs a PermissionCheckRunnable. The runnable maps the URI to a project or team
 * area, checks that the subject is a member, and may turn a resource permission into a comment
 * permission. It then has the process service advise and execute the matching operation. The
 * runnable's response starts as deny and becomes permit only when the operation report says it
 * ran. GET returns a static XML description, and HEAD, PUT and DELETE answer that only POST is
 * allowed.
 */
package com.ibm.team.jrs.service.accesscontrol.internal;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.service.accesscontrol.IAccessResponse;
import com.ibm.team.jrs.service.accesscontrol.IJRSAccessControl;
import com.ibm.team.jrs.service.contentcache.IJRSStaticContentCache;
import com.ibm.team.jrs.service.contentcache.IJRSStaticContentItem;
import com.ibm.team.jrs.service.internal.AbstractAuthenticatedService;
import com.ibm.team.jrs.service.internal.JRSException;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.internal.common.ProcessFactory;
import com.ibm.team.process.internal.common.TeamAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JRSAccessControlService extends AbstractAuthenticatedService implements IJRSAccessControl {
	/**
	 * Carries one access check from start to end. run changes uri and permission in place, so an
	 * instance is meant for a single run, and getXacmlResponse is read after run returns.
	 */
	private class PermissionCheckRunnable implements IImpersonationService.ImpersonationRunnable {
		private AbstractAuthenticatedService.PERMISSION permission = null;
		private IContributor subject = null;
		/**
		 * Stays this deny instance on every failure path, which only adds a status to it; the last
		 * step of a successful run replaces it with a permit.
		 */
		private AccessResponse response = AccessResponse.deny();
		private String uri = null;
		
		public PermissionCheckRunnable(IContributor subject, String uri, AbstractAuthenticatedService.PERMISSION operation){
			this.subject = subject;
			this.uri = uri;
			this.permission = operation;
		}
		
		public AccessResponse getXacmlResponse(){
			return response;
		}

		/**
		 * Any uri not starting with "/jazz/resources/" is treated as a project URI and loses as
		 * many characters as "/jazz/projects/" has. For example, "/jazz/resources/Proj/comments/1"
		 * becomes "Proj/comments/1". A uri shorter than that prefix makes substring throw, and the
		 * exception leaves run uncaught.
		 */
		public void run() throws Exception {
			boolean resourceRequest = true;

			if (uri.startsWith("/jazz/resources/")){
				uri = uri.substring("/jazz/resources/".length());
			} else {
				resourceRequest = false;
				uri = uri.substring("/jazz/projects/".length());
			}
			
			try {
				// "Proj/comments/1" gives "Proj", the segment before the first slash.
				String projectName = resolveProjectName(uri); // projectName is the prefix of the uri
				IProjectArea projectArea = null;
				try {
					projectArea = getProjectArea(projectName);

					// This IllegalArgumentException is not caught in run; requestAccess turns it
					// into a deny with the message as status.
					if (projectArea == null) {
						throw new IllegalArgumentException("Project "+projectName+" is not know.");
					}
				} catch (TeamRepositoryException e) {
					throw new HttpForbiddenException();
				}

				IProcessArea processArea = null;
				ITeamArea teamArea = null;
				if (resourceRequest){
					IJRSResourceService resourceService = (IJRSResourceService)getService(IJRSResourceService.class);
					IResource resource = null;
					try {
						// An unknown resource is not an error here: a null resource falls through
						// to the project area as its context.
						resource = resourceService.getResourceByUri(uri);
					} catch (HttpNotFoundException e){
						resource = null;
					}
					
					// A resource whose context URI is anything other than
					// "/jazz/projects/<project>" is treated as belonging to a team area, and its
					// context id is used as that team area's item id. Setting teamArea here is
					// what later picks the team-level operation.
					if (null != resource && null != resource.getContextUri() && !resource.getContextUri().equals("/jazz/projects/"+projectName) ) {
						// context is a team area, check team permission
						TeamAreaHandle handle = ProcessFactory.eINSTANCE.createTeamAreaHandle();
						handle.setItemId(resource.getContextId());

						IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
						teamArea = (ITeamArea)itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
						processArea = teamArea;
					} else {
						processArea = projectArea;
					}
				} else {
					// if factory request is for a team then get the team area
					int teamIndex = uri.indexOf("/teams/");

					// A factory URI with "/teams/" after its first character names a team by its
					// last path segment. For example, "Proj/teams/Alpha" gives teamIndex 4 and
					// team name "Alpha". Only processArea is set in this branch and teamArea stays
					// null, so membership is checked against the team while the advisory step
					// below takes the project-level path.
					if (teamIndex > 0){
						IQueryService queryService = (IQueryService)getService(IQueryService.class);
						IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);

						IItemQuery query = Queries.getTeamAreaByNameInProjectAreaQuery();

						int index = uri.lastIndexOf("/");
						String strippedTeamName = uri.substring(index+1);

						// The query matches the team name within the project's name, with a page
						// size of 512. No match gives a JRSException with 400. More than one match
						// gives a TeamRepositoryException, which the outer catch turns into a
						// processing-error status.
						IItemQueryPage page = queryService.queryItems(query, new Object[] {strippedTeamName, projectArea.getName()}, 512);
						int size = page.getResultSize();

						if (size == 0) {
							throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "Team does not exist.");
						}

						if (size != 1) {
							throw new TeamRepositoryException("Found multiple teams with the same name");
						}

						List handles = page.getItemHandles();
						processArea = (ITeamArea)itemService.fetchItem((IItemHandle)handles.get(0), IRepositoryItemService.COMPLETE);
					} else {
						// context is ProjectArea
						processArea = projectArea;
					}
				}
				
				// Check if the contributor is a member of this area
				if(!validateAccessToProcessArea(subject, processArea)) {
					response.setStatus(new AccessResponseStatus("urn:oasis:names:tc:xacml:1.0:status:processing-error", Integer.valueOf("10000").intValue(), "NOT_A_MEMBER_CODE"));
					return;
				}

				// translate the special resource permission to a comment permission
				if (resourceRequest){
					// These rewrites apply only to resource requests, using the uri with its
					// prefix already stripped. MODIFY_RESOURCE on the project's comments, tags or
					// privateBookmarkLists becomes COMMENT_ON_RESOURCE, and READ_RESOURCE there
					// becomes READ_COMMENT_ON_RESOURCE. For example, READ_RESOURCE on
					// "Proj/tags/t1" becomes READ_COMMENT_ON_RESOURCE. The tests are plain
					// startsWith checks, so "Proj/tagsX" also matches.
					if (permission == AbstractAuthenticatedService.PERMISSION.MODIFY_RESOURCE
							&& uri.startsWith(projectArea.getName()+"/comments")){
						permission = AbstractAuthenticatedService.PERMISSION.COMMENT_ON_RESOURCE;
					}
					if (permission == AbstractAuthenticatedService.PERMISSION.READ_RESOURCE
							&& uri.startsWith(projectArea.getName()+"/comments")){
						permission = AbstractAuthenticatedService.PERMISSION.READ_COMMENT_ON_RESOURCE;
					}
					
					if (permission == AbstractAuthenticatedService.PERMISSION.MODIFY_RESOURCE
							&& uri.startsWith(projectArea.getName()+"/tags")){
						permission = AbstractAuthenticatedService.PERMISSION.COMMENT_ON_RESOURCE;
					}
					if (permission == AbstractAuthenticatedService.PERMISSION.READ_RESOURCE
							&& uri.startsWith(projectArea.getName()+"/tags")){
						permission = AbstractAuthenticatedService.PERMISSION.READ_COMMENT_ON_RESOURCE;
					}

					if (permission == AbstractAuthenticatedService.PERMISSION.MODIFY_RESOURCE
							&& uri.startsWith(projectArea.getName()+"/privateBookmarkLists")){
						permission = AbstractAuthenticatedService.PERMISSION.COMMENT_ON_RESOURCE;
					}
					if (permission == AbstractAuthenticatedService.PERMISSION.READ_RESOURCE
							&& uri.startsWith(projectArea.getName()+"/privateBookmarkLists")){
						permission = AbstractAuthenticatedService.PERMISSION.READ_COMMENT_ON_RESOURCE;
					}
				}
			
				IProcessServerService processService = (IProcessServerService)getService(IProcessServerService.class);
				IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
				
				AdvisableOperation operation = null;
				IServerProcess process = null;
				
				// teamArea is non-null only when the resource branch found a team context, so all
				// factory requests take the project path.
				if (teamArea == null){
					// project level action
					process = processService.getServerProcess(projectArea);
					permission = verifyPermission(permission, uri, projectArea.getName());
					operation = getAdvisableProjectOperation(permission, projectArea);
				} else {
					// team level action
					process = processService.getServerProcess(teamArea);
					permission = verifyPermission(permission, uri, projectArea.getName());
					
					IDevelopmentLineHandle[] lines = projectArea.getDevelopmentLines();
					// The team-level operation needs the project's development line, and it is
					// only resolved when there is exactly one. Zero or several lines are logged
					// and refused.
					if (lines.length != 1){
						getLog().error("Project Areas should have one development line.");
						throw new HttpForbiddenException();
					}
					
					IDevelopmentLine line = (IDevelopmentLine)itemService.fetchItem(lines[0], IRepositoryItemService.COMPLETE);
					operation = getAdvisableOperation(permission, teamArea, line);
				}
				
				IOperationReport report = null;
				try {
					// A cancelled operation is broken down by its report. If the report has
					// exactly one info whose summary is "Permission Denied" or "Missing required
					// license", run returns early with extended code 10001 or 10002 on the deny
					// response. Any other cancellation is refused as forbidden.
					report = process.adviseAndExecute(operation);
				} catch (TeamOperationCanceledException e){
					// Need to differentiate between a failure run due 
					// to the permissions or license.
					IOperationReport errorReport = e.getReport();
					IReportInfo[] infos = errorReport.getInfos();
					if (infos.length == 1){
						String summary = infos[0].getSummary();
						if ("Permission Denied".equals(summary)){
							response.setStatus(new AccessResponseStatus("urn:oasis:names:tc:xacml:1.0:status:processing-error", Integer.valueOf("10001").intValue(), "MISSING_PERMISSION_CODE"));
							return;							
						}
						
						if ("Missing required license".equals(summary)){
							response.setStatus(new AccessResponseStatus("urn:oasis:names:tc:xacml:1.0:status:processing-error", Integer.valueOf("10002").intValue(), "MISSING_LICENSE_CODE"));
							return;
						}
					}

					throw new HttpForbiddenException();
				} catch (TeamRepositoryException e){
					getLog().error("An unexpected exception occurred.", e);
					throw new HttpForbiddenException();
				}
						
				// Even without an exception, the operation counts as granted only if the report
				// says it actually ran.
				boolean permissionGranted = report.wasRun();
				
				if (!permissionGranted){
					throw new HttpForbiddenException();
				}
				
				response = AccessResponse.permit();
			} catch (HttpForbiddenException e){
				response.setStatus(new AccessResponseStatus("urn:oasis:names:tc:xacml:1.0:status:processing-error", e.getMessage()));
			} catch (TeamRepositoryException e){
				response.setStatus(new AccessResponseStatus("urn:oasis:names:tc:xacml:1.0:status:processing-error", e.getMessage()));
			}
		}
	}
	
	/**
	 * BUNDLE_ID and CONTENT_GET_PAGE name the static content item that GET serves.
	 */
	private static final String BUNDLE_ID = "com.ibm.team.jrs";
	private static final String CONTENT_GET_PAGE = "access-control-description.xml";
	
	/**
	 * Used both as the only content type POST accepts and as the type of every XML reply.
	 */
	private static final String CONTENT_TYPE = "application/xml";
	private static final String CONTENT_ENCODING = HttpUtil.CharsetEncoding.UTF8.toString();

	/**
	 * A null subject means the caller: the authenticated contributor is fetched and checked
	 * directly. A subject with a different item id is checked through runAs, so the process
	 * service judges the operation on that subject's behalf. Any exception from run or runAs
	 * becomes a fresh deny carrying the exception message.
	 */
	public IAccessResponse requestAccess(IContributor subject, String uri, AbstractAuthenticatedService.PERMISSION operation)
			throws TeamRepositoryException {

		boolean needToImpersonate = false;

		if (subject == null) {
			IContributorHandle handle = this.getAuthenticatedContributor();
			IRepositoryItemService itemService = (IRepositoryItemService)this.getService(IRepositoryItemService.class);
			subject = (IContributor)itemService.fetchItem(handle, null);
		} else {
			// Impersonate the user to verify their permission
			if (!subject.getItemId().equals(this.getAuthenticatedContributor().getItemId())) {
				needToImpersonate = true;
			}
		}
		
		// A impersonation runnable is created to do the work. It will 
		// impersonate the subject and ask the process service if the
		// operation is allowed on behalf of the subject.
		PermissionCheckRunnable permissionChecker = new PermissionCheckRunnable(subject, uri, operation);		
		
		// Run impersonated if necessary
		try {
			if (needToImpersonate) {
				IImpersonationService impersonationService = (IImpersonationService)this.getService(IImpersonationService.class);
				impersonationService.runAs(subject, permissionChecker);
			} else {
				permissionChecker.run();
			}
		} catch (Exception e){
			AccessResponse response = AccessResponse.deny();
			response.setStatus(new AccessResponseStatus("urn:oasis:names:tc:xacml:1.0:status:processing-error", e.getMessage()));
			return response;
		}

		return permissionChecker.getXacmlResponse();
	}

	/**
	 * A missing content item is not an error: the reply is still 200 with an XML content type and
	 * an empty body.
	 */
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		IJRSStaticContentCache contentCache = (IJRSStaticContentCache)getService(IJRSStaticContentCache.class);
		IJRSStaticContentItem item = contentCache.getContentItem(BUNDLE_ID, CONTENT_GET_PAGE);
		response.setContentType(CONTENT_TYPE);
		response.setCharacterEncoding(CONTENT_ENCODING);
		if (item != null) {
			response.getOutputStream().write(Atom.bytes(item.getContent()));
		}

		response.setStatus(HttpServletResponse.SC_OK);
		response.getOutputStream().flush();
	}

	/**
	 * The Allow header is built from the array with a trailing comma trimmed, so {POST} gives
	 * "POST,", sent as "POST". The else branch is reached only for an empty array, and the reply
	 * is always 405.
	 */
	public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Http.Method[] allowedMethods = {Http.Method.POST};
		StringBuffer allowed = new StringBuffer();
		for (int i=0; i<allowedMethods.length; i++) {
			allowed.append(allowedMethods[i].name()).append(",");
		}
		
		if(allowed.length() > 0) {
			response.setHeader("Allow", allowed.substring(0,allowed.length()-1));
		} else {
			response.setHeader("Allow", "");
		}
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		response.getOutputStream().flush();
	}

	/**
	 * PUT and DELETE are rejected the same way as HEAD, naming POST as the only allowed method.
	 */
	public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Http.sendMethodNotAllowed(response, new Http.Method[] {Http.Method.POST});
	}

	public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Http.sendMethodNotAllowed(response, new Http.Method[] {Http.Method.POST});
	}

	/**
	 * Only the service root is accepted: any non-empty path gives 400. The content type must equal
	 * "application/xml" exactly, so a value with parameters, such as "application/xml;
	 * charset=UTF-8", gets 415.
	 */
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		AccessResponse xacmlResponse = AccessResponse.deny();
		
		// Limit path to empty string
		if(!"".equals(uri)) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		// Must only support XML
		if(!CONTENT_TYPE.equals(request.getContentType())) {
			response.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
			return;
		}
		
		// Parse the XML data
		StringWriter writer = new StringWriter();
		// The whole body is read in chunks of up to 1024 bytes until end of stream, skipping
		// zero-length reads.
		byte[] bytes = new byte[1024];
		int len = request.getInputStream().read(bytes);
		while(len != -1) {
			if(len > 0) {
				writer.write(new String(bytes, 0, len));
			}
			len = request.getInputStream().read(bytes);
		}
		String sRequest = writer.toString();
		
		try {
			AccessRequest xRequest = AccessRequest.parse(sRequest);
			xRequest.validate();

			// The subject is optional, and an empty subject list leaves it null so the caller is
			// checked. Only the first resource and the first action are used. The action text must
			// match a PERMISSION constant name, or valueOf throws and the request ends as a deny
			// with status 200.
			String subjectUri = xRequest.getSubjects().size() == 0 ? null : xRequest.getSubjects().get(0).getValue();
			String resourceUri = xRequest.getResources().get(0).getValue();
			AbstractAuthenticatedService.PERMISSION op = AbstractAuthenticatedService.PERMISSION.valueOf(xRequest.getActions().get(0).getValue());

			IContributor subjectObj = null;

			if (subjectUri != null) {
				// The user id follows the "/jazz/users/" prefix, so "/jazz/users/u1" gives "u1".
				// An unknown id ends as a deny with the message as status.
				String strippedSubject = subjectUri.substring("/jazz/users/".length());
				subjectObj = getContributor(strippedSubject);
				if (subjectObj == null) {
					throw new IllegalArgumentException("User "+subjectUri+" is not know.");
				}
			}

			IAccessResponse rsp = this.requestAccess(subjectObj, resourceUri, op);
			xacmlResponse = (AccessResponse)rsp;
		} catch (HttpBadRequestException e) {
			// We have a bad request, send SC_BAD_REQUEST
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		} catch (Exception e) {
			// There was some type of error, send an deny response however send SC_OK since
			// we can send a response code with the deny.
			xacmlResponse.setStatus(new AccessResponseStatus("urn:oasis:names:tc:xacml:1.0:status:processing-error", e.getMessage()));
		}
		
		response.setContentType(CONTENT_TYPE);
		try {
			// A nonzero extended status code is also exposed as a header; for example, a missing
			// license gives "X-Extended-Error-Code: 10002". A failure while writing the document
			// turns the reply into 500.
			if ( (xacmlResponse.getStatus() != null) &&
				(xacmlResponse.getStatus().getStatusCodeCode() != 0)) {
				
				response.addHeader("X-Extended-Error-Code", Integer.toString(xacmlResponse.getStatus().getStatusCodeCode()));
			}
			xacmlResponse.write(response.getOutputStream());
			response.setStatus(HttpServletResponse.SC_OK);
			response.getOutputStream().flush();
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * A linear scan compares each member handle's item id with the contributor's. The method
	 * returns true on the first match and throws HttpForbiddenException when nothing matches, so
	 * it never returns false.
	 */
	@SuppressWarnings({ "unchecked" })
	private boolean validateAccessToProcessArea(IContributor contributor, IProcessArea processArea) throws HttpForbiddenException {
		IContributorHandle[] members = processArea.getMembers();
		boolean foundMember = false;
		
		for(IContributorHandle member : members){
			if (member.getItemId().equals(contributor.getItemId())){
				foundMember = true;
				break;
			}
		}
		
		if (!foundMember){
			throw new HttpForbiddenException();
		}
		
		return true;
	}
	
	/**
	 * The uri parameter holds a contributor id, queried with a page size of 1. No match returns
	 * null, which POST reports as an unknown user. Otherwise the found handles are fetched
	 * completely and the first item is returned.
	 */
	@SuppressWarnings("unchecked")
	private IContributor getContributor(String uri) throws TeamRepositoryException {
		IQueryService queryService = (IQueryService)getService(IQueryService.class);
		IItemQuery contributorById = Queries.getContributorByIdQuery();
		IItemQueryPage page = queryService.queryItems(contributorById, new Object[] {uri}, 1);
		List handles = page.getItemHandles();
		if (0 == handles.size()){
			return null;
		}

		IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		IItem[] items = itemService.fetchItems((IItemHandle[])handles.toArray(), IRepositoryItemService.COMPLETE);

		return (IContributor)items[0];
	}
	
	/**
	 * No slash returns the whole string, and a leading slash returns "". Being protected,
	 * subclasses can replace how the project segment is picked.
	 */
	protected String resolveProjectName(String uri) {
		int firstSlash = uri.indexOf("/");
		if (firstSlash == -1) {
			return uri;
		} else {
			return uri.substring(0, firstSlash);
		}
	}
}
