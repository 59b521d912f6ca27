/*
 * Serves a read-only view of a repository resource named by the request's "resource" parameter
 * rather than by the request path. Only GET and HEAD are allowed, and they pass the resolved
 * resource to the inherited internalGet and internalHead. DELETE, POST and PUT answer
 * method-not-allowed. Both resource lookup and project-name resolution go through getTargetUri, so
 * the uri argument they receive is ignored and the parameter decides what is inspected.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSInspectSpecialService;
import com.ibm.team.jrs.service.internal.util.HttpResourceUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JRSInspectSpecialService extends AbstractResourceService implements IJRSInspectSpecialService {
    @Override
    public void perform_DELETE(String versionIdString, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Inspection never changes a resource, so each write method is refused in the same way.
        sendMethodNotAllowed(resp);
    }

    @Override
    public void perform_POST(String uuidString, HttpServletRequest req, HttpServletResponse resp) throws IOException {
       sendMethodNotAllowed(resp);
    }

    @Override
    public void perform_PUT(String uuidString, HttpServletRequest req, HttpServletResponse resp) throws IOException {
       sendMethodNotAllowed(resp);
    }
    
    @Override
    public void get(Resource repositoryLock, String contentTypeString,
                    HttpServletRequest req, HttpServletResponse resp)
                    throws IOException, TeamRepositoryException {
        internalGet(repositoryLock, resp);
    }

    @Override
    protected boolean shouldRedirect() {
        return false;
    }

    @Override
    protected Resource getResource(String uri, HttpServletRequest req) throws TeamRepositoryException {
        // The uri argument is ignored, and a null from getTargetUri is passed straight to the
        // superclass.
        return super.getResource(getTargetUri(req));
    }
    

    @Override
    protected String getETag(Resource resource) {
        return HttpResourceUtil.getETag(resource);
    }


    @Override
    public void head(Resource repositoryAction, String contentType,
                    HttpServletRequest req, HttpServletResponse resp) throws IOException {
        internalHead(repositoryAction, resp);
    }


    @Override
    public Resource prepareNewResource(Resource parent, String collectionUri,
                    HttpServletRequest req, HttpServletResponse resp) throws IOException, TeamRepositoryException {
        // This service never creates a resource, so there is nothing to prepare.
        return null;
    }
    
    @Override
    protected String resolveProjectName(String uri, HttpServletRequest req) {
        // As with getResource, the project is worked out from the parameter's target and not from
        // the request path.
        return super.resolveProjectName(getTargetUri(req), req);
    }
    
    
    protected String getTargetUri(HttpServletRequest req) {
        String target = req.getParameter("resource");
        if (target == null) return null;
        if (target.startsWith("http://")) {
            int index = target.indexOf("/jazz/resources/");
            if (index < 0) return null;
            index += "/jazz/resources/".length();
            target = target.substring(index);
        } 
        else if (target.startsWith("../../")) {
            target = target.substring(6);
        }
        else if (!target.startsWith("/")) {
            return null;
        }
        return target;
    }
    
    @Override
    protected Http.Method[] getAllowedMethods(String uri, HttpServletRequest req) throws TeamRepositoryException {
        // Matches isMethodAllowed, which accepts the same two methods.
        return new Http.Method[] { Http.Method.GET, Http.Method.HEAD };
    }

    @Override
    protected boolean isMethodAllowed(Http.Method method, String uri, HttpServletRequest req) throws TeamRepositoryException {
        if (method != Http.Method.HEAD && method != Http.Method.GET) {
            return false;
        }
        return true;
    }    
}
