package com.ibm.team.jfs.storage.service.internal;

import com.ibm.team.jfs.app.http.HttpGoneException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.HttpUnsupportedMediaTypeException;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.resource.IResource;

import javax.servlet.http.HttpServletRequest;

public class ResourceUtil {
    
    public static void validateResource(IResource resource) throws HttpNotFoundException, HttpGoneException {
        // Null is tested first so isArchived is never called on a missing resource; missing gives
        // 404, archived gives 410.
        if (resource == null) {
            throw new HttpNotFoundException();
        } else if (resource.isArchived()) {
            throw new HttpGoneException();
        }
    }
    
    /**
     * Checks that the resource's content type matches one of the content types requested by the caller.
     *
     * @param request the current servlet request
     * @param resource the resource to check
     * @throws HttpUnsupportedMediaTypeException if the content type does not match the desired content type
     */
    public static void validateAcceptsHeader(HttpServletRequest request, IResource resource) throws HttpUnsupportedMediaTypeException {
        String requestContentTypes = request.getHeader("Accept");
        // A request with no Accept header skips the check entirely, so a resource of any content
        // type is served.
        if (requestContentTypes != null) {
            boolean foundContentType = ContentTypes.isContentTypeMatch(resource.getContentType(), requestContentTypes);
            if (!foundContentType) {
                throw new HttpUnsupportedMediaTypeException();
            }
        } 
    }
}
