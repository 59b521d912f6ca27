/*
 * Handles REST requests for project resources: GET returns the project list, a title-only list or
 * one project as JSON built from RDF, or sends HTML clients to the project editor page, while
 * DELETE, PUT and POST change projects through one shared ProjectClient. Single-project GET,
 * DELETE and PUT first load the stored project and pass the caller's user and roles to
 * isProjectAdmin, throwing HttpForbiddenException when that fails. getResourceName turns the last
 * path segment of a URI into a project name. getProjectModel builds the Jena model for the
 * listings, gathering the contexts of the matched projects and appending their ContextService
 * model. Each handler wraps any failure in TeamRepositoryException.
 */
package com.ibm.team.lpa.app.services;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.jfs.app.servlet.util.ServletRequestUtil;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.common.LpaConfiguration;
import com.ibm.team.lpa.common.clients.ProjectClient;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.rdf.LPASchema;
import com.ibm.team.lpa.common.rdf.Project;
import com.ibm.team.lpa.common.services.AbstractLpaResource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpException;

public class ProjectService extends AbstractLpaResource {

    /**
     * Shared by all instances and requests; it is read through getProjectClient, which creates it
     * on first use.
     */
    static ProjectClient _projectClient;
    static Object _projectClientLock = new Object();
    
    /**
     * Creates the client once, under _projectClientLock, so that concurrent first requests do not
     * each build one.
     */
    static ProjectClient getProjectClient() {
        synchronized(_projectClientLock) {
            if (_projectClient == null) {
                _projectClient = new ProjectClient();
            }
        }
        return _projectClient;
    }
    
    /**
     * Picks the representation from the last path segment: "projects" gives the full listing, "L0"
     * gives titles only, and any other value is taken as a single project name.
     */
    public void get(String relativeUri, HttpServletRequest request, 
            HttpServletResponse response) throws TeamRepositoryException {
        try {
            String projName = getResourceName(relativeUri);

            JfsUserClient jfsUserClient = new JfsUserClient();
            // The roles are fetched once and used both for listing visibility and for the admin
            // check.
            List<String> userRoles = Arrays.asList(jfsUserClient.getCurrentUserRoles(request));

            // A URI ending in a slash reaches this branch too, because getResourceName maps an
            // empty last segment to "projects".
            if (projName.equals("projects") || projName.equals("projects/")) {
                // With no context and no project filter, getProjectModel lists every project the
                // roles allow, plus all of their contexts.
                Model projectModel = getProjectModel(null, null, userRoles, false);
                writeEntityResponse(response, 
                        JSONEntity.createJSONEntity(projectModel));
            } else if (projName.equals("L0")) {
                // top-level description is really mostly the entire project list.
                Model projectModel = getProjectModel(null, null, userRoles, true);
                // With L0 set, the model holds only each project's type and title and no context
                // descriptions.
                writeEntityResponse(response, 
                        JSONEntity.createJSONEntity(projectModel));
            } else {
                // User HTML redirect to the project editor page.
                // We may assume that the HTML is preferred over the JSON 
                // representations in any case.
                if (ServletRequestUtil.isMimeTypeAcceptable(request, 
                        "text/html", null)) 
                {
                    // For example, project "alpha" redirects to the web root followed by
                    // "/projects/edit/alpha"; status 307 is a temporary redirect that keeps the
                    // request method.
                    String redirect = LpaConfiguration.getLpaWebRootUrl()
                        + "/projects/edit/" + projName;
                    response.setStatus(307);
                    response.setHeader("Location", redirect);
                } else {
                    ProjectClient projectClient = getProjectClient();
                    Project proj = new Project(projName);
                    // The stored project must be loaded before the check, because isProjectAdmin
                    // is given the project object.
                    proj = projectClient.getProject(relativeUri, proj);
                    
                    if (!projectClient.isProjectAdmin(proj, 
                            jfsUserClient.getCurrentUser(), userRoles, true))
                        throw new HttpForbiddenException(Messages.getClientString(
                                "ProjectService.PermissionDenied", request));                    
                    
                    // Filtering on this project's frontside URL makes getProjectModel fetch only
                    // this project; because no context list is passed, all of its contexts are
                    // included too.
                    List<String> projFilter = new ArrayList<String>();
                    String frontsideUrl = LpaConfiguration.getProjectFrontsideUrl(projName);
                    projFilter.add(frontsideUrl);
                    Model projectModel = getProjectModel(null, projFilter, userRoles, false);
                    response.addHeader("Content-Location", relativeUri);
                    writeEntityResponse(response, JSONEntity.createJSONEntity(projectModel));
                }

                // The same URI can answer with a redirect or with JSON depending on Accept, so
                // Vary tells caches to key on that header.
                if (request.getHeader("Accept") != null)
                    response.setHeader("Vary", "Accept");
            }
        } catch (Exception ex) {
            // HttpForbiddenException is wrapped here as well, like every other failure.
            throw new TeamRepositoryException(ex);
        }
    }
    
    public void delete(String relativeUri, HttpServletRequest request, 
            HttpServletResponse response) throws TeamRepositoryException {        
        try {
            String projName = getResourceName(relativeUri);
            ProjectClient projectClient = getProjectClient();
            Project proj = new Project(projName);
            // The stored project is loaded first, because the admin check needs it.
            proj = projectClient.getProject(relativeUri, proj);
            
            JfsUserClient jfsUserClient = new JfsUserClient();
            List<String> userRoles = Arrays.asList(jfsUserClient.getCurrentUserRoles(request));
            if (!projectClient.isProjectAdmin(proj, jfsUserClient.getCurrentUser(), userRoles, true))
                throw new HttpForbiddenException(Messages.getClientString("ProjectService.PermissionDenied", request));                    
            
            // Runs only after the admin check has passed.
            projectClient.deleteProject(proj);            
            response.setStatus(200);
            response.addHeader("Content-Location", relativeUri);
        } catch (Exception ex) {
            throw new TeamRepositoryException(ex);
        }
    }
    
    public void post(String relativeUri, HttpServletRequest request, 
            HttpServletResponse response) throws TeamRepositoryException {
        try {
            // The project is built from the request with no name; this handler makes no admin
            // check.
            Project proj = new Project(null, request);
            ProjectClient projectClient = getProjectClient();
            
            projectClient.createProject(proj);
            response.setStatus(201);
            // Location is built from the resource name of the project that was created.
            response.addHeader("Location", 
                    LpaConfiguration.getProjectFrontsideUrl(proj.getResourceName()));
        } catch (Exception ex) {
            throw new TeamRepositoryException(ex);
        }
    }
    
    public void put(String relativeUri, HttpServletRequest request, 
            HttpServletResponse response) throws TeamRepositoryException {
        try {
            String projName = getResourceName(relativeUri);
            ProjectClient projectClient = getProjectClient();
            Project oldProj = new Project(projName);
            // Admin rights are checked against the stored version, before the request is parsed
            // into the replacement project.
            oldProj = projectClient.getProject(relativeUri, oldProj);
            
            JfsUserClient jfsUserClient = new JfsUserClient();
            List<String> userRoles = Arrays.asList(jfsUserClient.getCurrentUserRoles(request));
            if (!projectClient.isProjectAdmin(oldProj, jfsUserClient.getCurrentUser(), userRoles, true))
                throw new HttpForbiddenException(Messages.getClientString("ProjectService.PermissionDenied", request)); 
            
            // The replacement is built from the request, under the name taken from the URI.
            Project proj = new Project(projName, request);
 
            projectClient.updateProject(proj);            
            response.setStatus(200);
            response.addHeader("Content-Location", relativeUri);
        } catch (Exception ex) {
            throw new TeamRepositoryException(ex);
        }
    }
    
    /**
     * Returns the text after the last "/". For "a/b/alpha", idx is 4 and the result is "alpha";
     * for "a/projects/", idx equals the length, so the result is "projects". A URI with no slash
     * gives idx 0 and is returned whole.
     */
    protected static String getResourceName(String relativeUri) {
        int idx = relativeUri.lastIndexOf("/") + 1;
        return (idx < relativeUri.length()) ? 
                relativeUri.substring(idx) : "projects";
    }

    /**
     * Find all projects that are visible to current user, optionally
     * filtering by application context or specific project.
     * <p> 
     *   If you pass context objects but not project resources, this method
     *   will find all projects with any of these application contexts.
     *   If you pass project resources but not context objects, this method
     *   will assume all of the contexts associated with these projects if
     *   you wanted to list them.  If you pass both context objects and 
     *   project resources, only the given context objects are listed.
     */
    public static Model getProjectModel(List<String> context, List<String> projectFilter, 
                                        List<String> userRoles, boolean L0) 
        throws HttpException, IOException, JfsException
    {        
        // Null arguments become empty lists. When the caller passes an empty context list, that
        // list itself is filled with the contexts found.
        if (context == null)
            context = new ArrayList<String>();
        if (projectFilter == null)
            projectFilter = new ArrayList<String>();

        // An empty context list means "all contexts": instead of filtering, the loops below
        // collect every context of the matched projects.
        boolean includeAllContexts = (context.size() == 0);
        Model proj_rdf = ModelFactory.createDefaultModel();

        /* Filter projects both using application contexts and this list. */
        List<Project> projList = new ArrayList<Project>();
        // Even with this filter, we may discover additional contexts that are
        // necessary to fully describe the matching projects.
        if (projectFilter.size() == 0) {            
            // The project client is given the caller's roles, and those roles decide which
            // projects come back.
            List<Project> allProjects = getProjectClient().getProjects(userRoles);
            for (Project proj : allProjects) {
                if (!includeAllContexts) {
                    for (String activeContext : proj.getContexts()) {
                        // A project is added once for each of its contexts that match, so it can
                        // be added more than once. Jena keeps statements as a set, so a repeated
                        // project adds no duplicate triples to the model.
                        if (context.contains(activeContext)) {
                            projList.add(proj);
                        }
                    }
                } else {
                    // In all-contexts mode every visible project is kept, and its contexts are
                    // recorded, with duplicates skipped.
                    projList.add(proj);
                    for (String activeContext : proj.getContexts()) {
                        if (!context.contains(activeContext)) {
                            context.add(activeContext);
                        }
                    }
                }
            }
        } else {
            for (String projUri : projectFilter) {
                String name = getResourceName(projUri);
                Project proj = new Project(name);
                // On this path each project is fetched directly by its URI, and userRoles play no
                // part.
                proj = getProjectClient().getProject(projUri, proj);
                projList.add(proj);        
                
                // Add the contexts that are associated with this project.
                if (includeAllContexts) {
                    for (String activeContext : proj.getContexts()) {
                        if (!context.contains(activeContext)) {
                            context.add(activeContext);
                        }
                    }
                }
            }
        }
        
        /* Build the RDF for all matching projects. */
        for (Project proj : projList) {
            // An L0 description holds only the project's frontside URL, its type and its title,
            // not the project's full model.
            if (L0) {
                // Add both the project and title for really basic info.
                String frontsideUrl = LpaConfiguration.getProjectFrontsideUrl(proj.getResourceName());
                Resource activeProj = proj_rdf.createResource(frontsideUrl, LPASchema.Project);
                activeProj.addProperty(LPASchema.title, proj.getTitle());
            } else {
                // Merges the project's full RDF into the result.
                proj_rdf.add(proj.getModel());
            }
        }
        
        // Include all of the contexts that were discovered in the interesting projects.
        if (!L0)
            proj_rdf.add(ContextService.getContextModel(context));
        
        // Holds the project statements, plus the context model when L0 is false.
        return proj_rdf;
    }    
}
