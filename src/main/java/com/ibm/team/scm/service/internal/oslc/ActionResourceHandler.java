/*
 * Resolves request paths under scm/action to action resources. A path must begin with the scm and
 * action segments and have exactly one more segment, which names the action. Any other path, or an
 * unknown action name, raises not found. The resource is built around the full requested URL and a
 * service getter bound to this service.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IOslcResourceHandler;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcNotFoundException;
import com.ibm.team.rtc.service.oslc.util.IServiceGetter;
import com.ibm.team.rtc.service.oslc.util.ServiceUtils;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class ActionResourceHandler extends AbstractService implements IOslcResourceHandler {
    public static final IPath PATH_PART = new Path("scm").append("action"); //$NON-NLS-1$ //$NON-NLS-2$

    public IOslcResource getResource(IPath resourcePath, HttpServletRequest request) throws OslcException {
        String requestedUrl = request.getRequestURL().toString();

        // matchingFirstSegments counts the leading segments shared with PATH_PART, so scm/other/X
        // gives 1 instead of 2 and is rejected.
        if (PATH_PART.matchingFirstSegments(resourcePath) != PATH_PART.segmentCount()) {
            throw new OslcNotFoundException(URI.create(requestedUrl));
        }

        // Only a three-segment path such as scm/action/BASELINE names an action; scm/action on its
        // own, or any deeper path, falls through to not found.
        if (resourcePath.segmentCount() == PATH_PART.segmentCount() + 1) {

            // get the action from the path
            final ActionOp action = ActionOp.getValue(resourcePath.lastSegment());

            IServiceGetter serviceGetter = ServiceUtils.getter(this);

            return ActionResource.get(URI.create(requestedUrl), action, serviceGetter);

        }

        throw new OslcNotFoundException(URI.create(requestedUrl));
    }
}
