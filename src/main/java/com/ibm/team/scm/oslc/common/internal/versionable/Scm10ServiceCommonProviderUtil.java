/*
 * Builds the URI of a project area's SCM service provider from a repository base URI, in a class
 * that cannot be instantiated.
 */
package com.ibm.team.scm.oslc.common.internal.versionable;

import com.ibm.team.process.common.IProjectArea;

public final class Scm10ServiceCommonProviderUtil {
    private static final String URI_ALIAS = "rtcoslc/"; //$NON-NLS-1$
    private static final String PROJECT_AREA_PATH_NAME = "project-area"; //$NON-NLS-1$

    /**
     * Throws even when called reflectively, so no instance can exist.
     */
    private Scm10ServiceCommonProviderUtil() {
        // prevent instantiation
        throw new RuntimeException("Do not create instances of " //$NON-NLS-1$
                + getClass().getName());
    }

    public static String getScmServiceProviderUri(String repositoryUri, IProjectArea projectArea) {
        // Strips at most one trailing slash before joining; e.g. base "repo/" and UUID value u
        // give "repo/rtcoslc/oslc_scm/scm/serviceprovider/project-area/u". A null repositoryUri or
        // projectArea throws NullPointerException.
        if (repositoryUri.endsWith("/")) { //$NON-NLS-1$
            repositoryUri = repositoryUri.substring(0, repositoryUri.length() - 1);
        }
        
        return repositoryUri + "/" //$NON-NLS-1$
                + URI_ALIAS 
                + "oslc_scm/scm/serviceprovider/" //$NON-NLS-1$
                + PROJECT_AREA_PATH_NAME + "/" //$NON-NLS-1$
                + projectArea.getItemId().getUuidValue();
    }
}
