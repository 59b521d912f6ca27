/*
 * Serves the project REST resource. GET returns all projects, only project titles under "L0", or
 * one project, and sends browsers that accept HTML to the web editor instead. DELETE, POST and PUT
 * pass deletes, creates and updates to one shared ProjectClient and relay the headers it returns.
 * getResourceName takes the last path segment of the request URI as the project name.
 * getProjectModel builds the RDF model that is returned as JSON from the chosen projects and,
 * unless only titles are wanted, merges in ContextService's model for the contexts those projects
 * reference.
 */
package com.ibm.team.lpa.services;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.lpa.clients.ProjectClient;
import com.ibm.team.lpa.common.LpaParams;
import com.ibm.team.lpa.common.http.ContentNegotiationParams;
import com.ibm.team.lpa.common.http.params.JfsAppParams;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.services.RequireProjectAdminAuthority;
import com.ibm.team.lpa.internal.nls.Messages;
import com.ibm.team.lpa.rdf.LPASchema;
import com.ibm.team.lpa.rdf.Project;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class ProjectService extends AbstractLpaRestHandler {

    /**
     * Shared by every instance and by the static getProjectModel; only getProjectClient assigns
     * it, and it does so while holding _projectClientLock.
     */
    static ProjectClient _projectClient;
    static Object _projectClientLock = new Object();
    /**
     * Creates the shared client at startup with these params, and limits accepted request bodies
     * to the JSON entity's supported content types.
     */
    public void init(HttpParams params, HttpContext context) throws InitializationException, IOException {
        getProjectClient(params, context);
        ContentNegotiationParams.setSupportedRequestContentTypes(params, JSONEntity.SUPPORTED_CONTENT_TYPES);
    }
    
    /**
     * The null check and the assignment share one lock, so two concurrent first calls can't build
     * two clients; after the first call, later callers' params and context have no effect.
     */
    static ProjectClient getProjectClient(HttpParams params, HttpContext context) {
        synchronized (_projectClientLock) {
            if (_projectClient == null) {
                _projectClient = new ProjectClient(params, context);
            }
        }
        return _projectClient;
    }
    
    @Override
    public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        // For example "/lpa/projects/abc" gives "abc", while "/lpa/projects" and "/lpa/projects/"
        // both give "projects" and so list all projects.
        String resourceName = getResourceName(request);
        JfsUserClient jfsUserClient = new JfsUserClient();
	    // The caller's roles are passed to every model build and permission check below.
	    List<String> userRoles = Arrays.asList(jfsUserClient.getCurrentUserRoles(context));
        
        if (resourceName.equals("projects") || resourceName.equals("projects/")) {
            /*
             * Get all projects
             */
            Model model = getProjectModel(request.getParams(), context, null, null, userRoles, false);
            response.setEntity(JSONEntity.createJSONEntity(model));
        } else if (resourceName.equals("L0")) {
            // Builds a title-only model of all projects, leaving out context data.
            Model model = getProjectModel(request.getParams(), context, null, null, userRoles, true);
            response.setEntity(JSONEntity.createJSONEntity(model));
        } else {
			HttpParams params = request.getParams();
			// Only requests that don't accept text/html reach the JSON branch below.
			if (HttpParseUtil.isMimeTypeAcceptable(request, "text/html", null)) {
				String location = new StringBuilder(String.valueOf(JfsAppParams.getAppFrontsideUrlForHeader(params)))
									.append("/web/projects/edit/")
									.append(resourceName).toString();
				/*
				 * Redirect unclear accept '*' and clear accept 'text/html' to the client side page
				 */
				response.setStatusCode(HttpStatus.SC_TEMPORARY_REDIRECT);
				response.setHeader("Location", location);
			} else {
	            /*
	             * Get single project
	             */
				ProjectClient projectClient = getProjectClient(request.getParams(), context);
	
	            // Loads the project for the admin check only; the model returned later is built
	            // again through getProjectModel.
	            Project project = projectClient.getProject(request.getRequestLine().getUri(), new Project(resourceName), request.getParams(), context);
	            // Only a project admin may read a single project; anyone else gets 403 before any
	            // model is built.
	            if (!projectClient.isProjectAdmin(project, jfsUserClient.getCurrentUser(context), userRoles, context, true)) {
	        		throw new HttpForbiddenException(Messages.getClientString("ProjectService.PermissionDenied", request)); //$NON-NLS-1$
	            }
	            List<String> projectFilter = new ArrayList<String>();
	            // A filter holding just this project's frontside URL makes getProjectModel load
	            // only this project and add only its contexts.
	            String frontsideUrl = projectClient.getFrontsideUrl(request.getParams(), context, resourceName);
	            projectFilter.add(frontsideUrl);
	            
	            Model model = getProjectModel(request.getParams(), context, null, projectFilter, userRoles, false);
	            response.setEntity(JSONEntity.createJSONEntity(model));
	            response.addHeader("Content-Location", request.getRequestLine().getUri());
			}
            // Applies to both branches, since whether the reply is a redirect or JSON depends on
            // Accept.
            if (request.containsHeader("Accept")) {
                response.setHeader("Vary", "Accept");
            }
        }
    }

    @Override
    public void doDelete(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        String resourceName = getResourceName(request);
        ProjectClient projectClient = getProjectClient(request.getParams(), context);

        // Delete is guarded the same way as a single-project GET: load the project, then require
        // project admin.
        Project project = projectClient.getProject(request.getRequestLine().getUri(), new Project(resourceName), request.getParams(), context);

        JfsUserClient jfsUserClient = new JfsUserClient();
	    List<String> userRoles = Arrays.asList(jfsUserClient.getCurrentUserRoles(context));
        
        if (!projectClient.isProjectAdmin(project, jfsUserClient.getCurrentUser(context), userRoles, context, true)) {
    		throw new HttpForbiddenException(Messages.getClientString("ProjectService.PermissionDenied", request)); //$NON-NLS-1$
        }
        
        // Only 200 counts as success; any other backend status is passed to
        // ErrorUtils.handleErrorResponse.
        HttpResponse jfsResponse = projectClient.deleteProject(project, request.getParams(), context);
        if (jfsResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            ErrorUtils.handleErrorResponse(jfsResponse, null);
        }
        
        response.addHeader("Content-Location", request.getRequestLine().getUri());
    }
    
    /**
     * There is no explicit isProjectAdmin call here, because no project exists yet; the only
     * authority check present is the annotation.
     */
    @Override
    @RequireProjectAdminAuthority
    public void doPost(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        /*
         * Create new project
         */
        ProjectClient projectClient = getProjectClient(request.getParams(), context);
        // The Project is built from the request body with no name; only a 201 from the backend
        // counts as success.
        HttpResponse jfsResponse = projectClient.createProject(new Project(null, request), request.getParams(), context);
        if (jfsResponse.getStatusLine().getStatusCode() != HttpStatus.SC_CREATED) {
            ErrorUtils.handleErrorResponse(jfsResponse, null);
        }

        response.setStatusCode(HttpStatus.SC_CREATED);

        // For example, a backend Location ending in ".../abc123" gives the project frontside URL
        // plus "/abc123", because lastIndexOf keeps the slash.
        String location = jfsResponse.getFirstHeader("Location").getValue();
        response.addHeader("Location",
                           new StringBuilder(String.valueOf(LpaParams.getProjectFrontsideUrlForHeader(request.getParams()))).append(location.substring(location.lastIndexOf("/"))).toString());
        // Relays the backend's version and modification headers unchanged.
        response.addHeader(jfsResponse.getFirstHeader("ETag"));
        response.addHeader(jfsResponse.getFirstHeader("Last-Modified"));
        response.addHeader(jfsResponse.getFirstHeader("X-Last-Modified-XSD"));
        response.addHeader(jfsResponse.getFirstHeader("X-Last-Modified-User"));
    }

    @Override
    public void doPut(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        String resourceName = getResourceName(request);
        ProjectClient projectClient = getProjectClient(request.getParams(), context);

        // The stored project is loaded only for the admin check; the update sends a new Project
        // built from the request body under the same name.
        Project project = projectClient.getProject(request.getRequestLine().getUri(), new Project(resourceName), request.getParams(), context);
        JfsUserClient jfsUserClient = new JfsUserClient();
	    List<String> userRoles = Arrays.asList(jfsUserClient.getCurrentUserRoles(context));
        if (!projectClient.isProjectAdmin(project, jfsUserClient.getCurrentUser(context), userRoles, context, true)) {
    		throw new HttpForbiddenException(Messages.getClientString("ProjectService.PermissionDenied", request)); //$NON-NLS-1$
        }
        /*
         * Update project
         */
        HttpResponse jfsResponse = projectClient.updateProject(new Project(resourceName, request), request.getParams(), context);
        // Only 200 counts as success, as with delete.
        if (jfsResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            ErrorUtils.handleErrorResponse(jfsResponse, null);
        }

        response.addHeader("Content-Location", request.getRequestLine().getUri());
        response.addHeader(jfsResponse.getFirstHeader("ETag"));
        response.addHeader(jfsResponse.getFirstHeader("Last-Modified"));
        response.addHeader(jfsResponse.getFirstHeader("X-Last-Modified-XSD"));
        response.addHeader(jfsResponse.getFirstHeader("X-Last-Modified-User"));
    }

    protected static String getResourceName(HttpRequest request) {
        return getResourceName(request.getRequestLine().getUri());
    }

    /**
     * Only the path is used, so the query is ignored: "/p/abc?x=1" gives "abc". A path ending in
     * "/", or an empty one (lastIndexOf returns -1, so idx is 0), falls back to "projects".
     */
    protected static String getResourceName(String projectUri) {
        URI uri = URI.create(projectUri);
        String path = uri.getPath();
        int idx = path.lastIndexOf("/") + 1;
        return idx < path.length() ? path.substring(idx) : "projects";
    }
    
    /**
     * @param contextFilter  may be null; indicates the context resources that should be included in the model
     * 	If <tt>null</tt> then all contexts are included.
     * @param L0 if true, only the title of each project is included
     */
    public static Model getProjectModel(HttpParams params, HttpContext context, List<String> contextFilter, List<String> projectFilter, List<String> userRoles, boolean L0) throws HttpException, IOException {
    	// Null filters become empty lists; an empty contextFilter means the contexts are taken
    	// from the selected projects.
    	if (contextFilter == null) {
    	    contextFilter = new ArrayList<String>();
        }
        if (projectFilter == null) {
            projectFilter = new ArrayList<String>();
        } 
    	// When true, the contextFilter list, including an empty one passed in by the caller, is
    	// filled with the chosen projects' contexts and later given to ContextService.
    	boolean projectContextFilter = contextFilter.size() == 0;
    	
        Model model = ModelFactory.createDefaultModel();
        
        List<Project> projects = new ArrayList<Project>();
        
        // construct a list of all projects "allowed" by contextFilter or use project filter
    	if (projectFilter.size() == 0) {
    		// With no project filter, every project from the client is considered; if a context
    		// filter was given, a project is kept when one of its contexts is listed.
    		List<Project> allProjects = getProjectClient(params, context).getProjects(context, userRoles);
    		for (Project project: allProjects) {
    			if (!projectContextFilter) {
    				// if any of the project's contexts is allowed, then project is allowed
    				for (String contextUri : project.getContexts()) {
    					if (contextFilter.contains(contextUri)) {
    						projects.add(project);
    					}
            		}
    			} else {
    				// projects are allowed and their contexts are allowed
    				projects.add(project);
    				for (String contextUri : project.getContexts()) {
    					if (!contextFilter.contains(contextUri)) {
    						// Already-listed contexts are skipped, so each context appears once in
    						// the filter.
    						contextFilter.add(contextUri);
    					}
            		}
    			}
    		}
    	} else {
        	// add referenced project properties
    		for (String projectUri : projectFilter) {
    			// Each filter entry is a full project URI, and its last path segment names the
    			// Project to load.
    			String projectName = getResourceName(projectUri);
    			Project project = new Project(projectName);
    			project = getProjectClient(params, context).getProject(projectUri,
            				project,
            				params, 
            				context);
    			projects.add(project);
	            
	            // A context filter supplied by the caller is left as it is; the loaded projects'
	            // contexts are not added to it.
	            if (projectContextFilter) {
					// the given project's contexts are allowed
					for (String contextUri : project.getContexts()) {
						if (!contextFilter.contains(contextUri)) {
							contextFilter.add(contextUri);
						}
		    		}
	            }
    		}
    	}

    	for (Project project: projects) {
			if (L0) {
				// Include only the title of the projects to respect access.
				String frontsideUrl = getProjectClient(params, context).getFrontsideUrl(params, context, project.getResourceName());
                // The title-only resource is keyed by the project's frontside URL and typed as a
                // Project.
                Resource projectResource = model.createResource(frontsideUrl, LPASchema.Project);
                projectResource.addProperty(LPASchema.title, project.getTitle());
			} else {
				// include all the project's attributes
				model.add(project.getModel());
			}
		}
    	
        if (!L0) {
            // Context data, scoped by the filter built above, is merged only into the full model.
            model.add(ContextService.getContextModel(params, context, contextFilter));
        }
    	return model;
    }
}
