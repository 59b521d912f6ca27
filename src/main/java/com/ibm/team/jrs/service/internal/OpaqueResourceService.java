/*
 * Serves HEAD, GET, PUT and DELETE on resources whose body is stored as is, by handing the
 * superclass an operation object for PUT and DELETE. Each operation checks the request in
 * prepareOperation, does the store work in perform, then supplies change and index events and
 * writes the response. The anonymous classes keep the looked-up and saved resources in fields, so
 * the event and response steps rely on running after those two steps. DELETE archives the
 * resource. PUT creates one when none exists or the existing one is archived, and otherwise
 * updates it.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSChangeEventRecorder;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IJRSIndexRecorder;
import com.ibm.team.jrs.service.IOpaqueResourceService;
import com.ibm.team.jrs.service.internal.util.HttpResourceUtil;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OpaqueResourceService extends AbstractResourceService implements IOpaqueResourceService {

	public OpaqueResourceService() {
		super();
	}
	
	@Override
	protected DeleteOperation getDeleteOperation(String uri, HttpServletRequest request, HttpServletResponse response) {
		return new DeleteOperation(uri, request, response) {
			// Filled in prepareOperation. Read again by the change and index events, so they see
			// the resource as it was before archiving.
			Resource resource;
			// The archived copy returned by the store. Its modified time becomes the time recorded
			// for the delete.
			Resource saved;
			
			@Override
			protected void prepareOperation() throws TeamRepositoryException {
				resource = getResource(uri,request);
				// A missing resource gives 404 before any conditional header is looked at.
				if (resource == null) throw new JRSException(404);
				Http.ValidationResponse valid = HttpResourceUtil.validateConditionalMatch(request, resource, true, getETag(resource));
				// Only 200 and 304 from the conditional check let the delete go on, so a 304
				// result still deletes. Any other status, for example a failed If-Match, is logged
				// and returned with the check's message.
				if (valid.statusCode != HttpServletResponse.SC_OK && valid.statusCode != HttpServletResponse.SC_NOT_MODIFIED) {
					getLog().error("DELETE returning " + valid.statusCode + ":" + " " + valid.message);
					throw new JRSException(valid.statusCode,valid.message);
				}
			}

			@Override
			protected void perform() throws TeamRepositoryException {
				IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);
				try {
					// The resource is archived through the resource service, not removed.
					saved = (Resource) resourceService.archiveResource(resource);
				} catch(InternalRepositoryException e) {
					// A database cause is reported as 409 Conflict. Other internal errors
					// propagate unchanged.
					if (e.getCause() instanceof SQLException)
						throw new JRSException(HttpServletResponse.SC_CONFLICT);
					else
						throw e;
				} catch (HttpConflictException e) {
					throw new JRSException(HttpServletResponse.SC_CONFLICT);
				}
			}

			@Override
			protected IJRSChangeEvent getChangeEvent() {
				return new IJRSChangeEvent() {	

					public void recordChanges(IJRSChangeEventRecorder recorder) throws TeamRepositoryException {
						// Needs perform to have set saved; otherwise saved.getModified() would
						// fail.
						recorder.recordChangeForDELETE(resource, userId, projectId, saved.getModified());
					}
				};
			}

			@Override
			protected IJRSIndexEvent getIndexEvent() {
				return new IJRSIndexEvent() {
					
					public void registerIndexingChanges(IJRSIndexRecorder recorder) {
						recorder.onDelete(resource);
					}
				};
			}

			@Override
			protected void writeResponse(HttpServletResponse response) throws IOException, JRSException {
				// No body is written for a DELETE; only the status reports success.
				response.getOutputStream().flush();
				response.setStatus(HttpServletResponse.SC_OK);
			}};
	}
	
	@Override
	public void head(Resource resource, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Only the resource and response are passed on; the uri and request don't affect the HEAD
		// reply.
		internalHead(resource, response);
	}

	@Override
	public void get(Resource resource, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
		internalGet(resource, response);
	}

	@Override
	protected PutOperation getPutOperation(String uri, HttpServletRequest request, HttpServletResponse response) {
		return new PutOperation(uri, request, response) {
			// The resource at the uri before the PUT. It may be null or archived, and each step
			// below branches on that.
			Resource original;
			Resource saved;
			
			@Override
			protected void prepareOperation() throws TeamRepositoryException {		
				String contentType = request.getContentType();
				// Concatenating with an empty string turns a missing Content-Type into the text
				// "null", so the validator never receives null. An invalid type gives 400.
				boolean validContentType = ContentTypes.validateContentType(contentType+"");
				if (!validContentType)
					throw new JRSException(HttpServletResponse.SC_BAD_REQUEST);
				try {
					original = getResource(uri,request);
					// An archived resource counts as absent for conditional matching, so
					// preconditions are checked as if nothing exists at the uri.
					Resource validationTarget = (original==null||original.isArchived())?null:original;
					
					Http.ValidationResponse valid = HttpResourceUtil.validateConditionalMatch(request,
							validationTarget, true, getETag(validationTarget));
					if (valid.statusCode != HttpServletResponse.SC_OK && valid.statusCode != HttpServletResponse.SC_NOT_MODIFIED) {
						getLog().error("PUT returning " + valid.statusCode + ":" + " " + valid.message);
						throw new JRSException(valid.statusCode, valid.message);
					}
				} catch (PermissionDeniedException e) {
					// A permission failure becomes 403. When the report holds exactly one info,
					// its summary picks the extended code: for example "Missing required license"
					// gives 10002. Any other summary or info count leaves the code empty.
					IOperationReport errorReport = (IOperationReport) e.getProcessReportData();
					if (errorReport != null){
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
					} else {
						// Without report data, the 403 carries no extended code or message.
						throw new JRSException(HttpServletResponse.SC_FORBIDDEN);
					}
				}
			}
	
			@Override
			protected void perform() throws TeamRepositoryException {
				try {
					IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);
					// Builds the working copy from the request, starting from original even when
					// it is null or archived.
					Resource working = prepareNewResource(original, uri, request, response);
					// Creation path: an archived resource is revived with a fresh created time,
					// the current user as creator, and an owner taken from the request header
					// within the containing project area.
					if (original == null || original.isArchived()) {
						working.setArchived(false);
						working.setCreated(new Timestamp(System.currentTimeMillis()));
						working.setCreator(getAuthenticatedContributor());
						String owner = getOwnerHeader(request);
						IProjectArea containingProjectArea = getContainingProjectArea(request);
						// The result is reassigned because setOwner returns the resource to save.
						working = setOwner(containingProjectArea, owner, working);
					}
					saved = (Resource) resourceService.saveResource(working);
				} catch (IOException e) {
					getLog().error("An error occurred during PUT.",e);
					throw new JRSException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				} catch (HttpConflictException e) {
					getLog().error("An error occurred during PUT.",e);
					throw new JRSException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
	
			@Override
			protected IJRSChangeEvent getChangeEvent() {
				return new IJRSChangeEvent() {	
	
					public void recordChanges(IJRSChangeEventRecorder recorder) throws TeamRepositoryException {
						// Only a null original records a create. An archived original is recorded
						// as an update of that archived resource.
						if (original==null) 
							recorder.recordChangeForPUTC(saved, userId, projectId);
						else 
							recorder.recordChangeForPUTU(original, saved, userId, projectId);
					}
				};
			}
	
			@Override
			protected IJRSIndexEvent getIndexEvent() {
				return new IJRSIndexEvent() {
					
					public void registerIndexingChanges(IJRSIndexRecorder recorder) {
						// Same split as the change event: null original means create, anything
						// else means update.
						if (original==null)
							recorder.onCreate(saved);
						else
							recorder.onUpdate(original, saved);
					}
				};
			}
	
			@Override
			protected void writeResponse(HttpServletResponse response) throws TeamRepositoryException {
				// Here an archived original counts as created, matching perform rather than the
				// events.
				boolean created = (original == null || original.isArchived());
				try {
					updatePutResponseHeaders(saved, created, response);
				} catch (IOException e) {
					getLog().error("An error occurred during PUT.",e);
					throw new JRSException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"An error occurred during PUT.", e.getMessage());
				}
			}};
	}	
	
	@Override
	protected String getETag(Resource resource) {
		return HttpResourceUtil.getETag(resource); 
	}

	@Override
	protected Http.Method[] getAllowedMethods(String uri, HttpServletRequest request) throws TeamRepositoryException {
		// Lists the same four methods that isMethodAllowed accepts.
		return new Http.Method[]{Http.Method.HEAD, Http.Method.GET, Http.Method.PUT, Http.Method.DELETE};
	}

	@Override
	protected boolean isMethodAllowed(Http.Method method, String uri, HttpServletRequest request) throws TeamRepositoryException {
		// Any method other than the four below is refused.
		switch(method) {
		case GET:
		case HEAD:
		case PUT:
		case DELETE:
			return true;
		default:
			return false;
		}
	}

	@Override
	public Resource prepareNewResource(Resource resource, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
		// Delegates to updateResource; the response isn't passed on.
		return updateResource(resource, uri, request);
	}
}
