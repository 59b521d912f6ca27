/*
 * Selects the kind of configuration resource from the second segment of a resource path, which
 * holds a short code such as "config" or "comp".
 */
package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcNotFoundException;

import org.eclipse.core.runtime.IPath;

public enum ConfigResourceType {

    Configuration("config"), //$NON-NLS-1$
    Component("comp"); //$NON-NLS-1$

    public static ConfigResourceType getTypeFromPath(IPath resourcePath) throws OslcException {
        // The first segment is ignored: in "x/comp/..." the segment "comp" gives Component; with
        // fewer than two segments, or an unknown code, the method throws not found.
        if (resourcePath.segmentCount() >= 2) {
            String pathPart = resourcePath.segment(1);
            for (ConfigResourceType t : values()) {
                if (t.uriPathPart.equals(pathPart)) {
                    return t;
                }
            }
        }
        throw new OslcNotFoundException();
    }

    private final String uriPathPart;

    private ConfigResourceType(String uriPathPart) {
        this.uriPathPart = uriPathPart;
    }

    public String getUriPathPart() {
        return uriPathPart;
    }
}
