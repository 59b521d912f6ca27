/*
 * Names the attribute keys under which shared values are stored: connection manager, HTTP client,
 * admin context and its flag, root-services helper, OAuth token map, cookie headers, and JTS
 * target and virtual hosts with their paths. As interface fields they are implicitly public,
 * static and final. The NON-NLS markers keep these key strings out of translation.
 */
package com.ibm.team.lpa.common;

/**
 * Attribute keys for values shared through an HTTP context.
 */
public interface CommonContext {

    static final String COMMON_CONN_MANAGER = "com.ibm.team.jfs.sandbox.connManager"; //$NON-NLS-1$

    static final String COMMON_HTTP_CLIENT = "com.ibm.team.jfs.sandbox.httpClient"; //$NON-NLS-1$

    static final String COMMON_ADMIN_CONTEXT = "com.ibm.team.jfs.sandbox.adminContext"; //$NON-NLS-1$

    static final String COMMON_ADMIN_FLAG = "com.ibm.team.lpa.common.adminContextFlag"; //$NON-NLS-1$

    static final String COMMON_JFS_ROOTSERVICES_UTIL = "com.ibm.team.jfs.sandbox.jfsRootServicesUtil"; //$NON-NLS-1$

    static final String COMMON_OAUTH_ACCESS_TOKEN_MAP = "com.ibm.team.lpa.common.oauthAccessTokenMap"; //$NON-NLS-1$

    static final String COMMON_COOKIE_HEADERS = "com.ibm.team.lpa.common.cookieHeaders"; //$NON-NLS-1$

    /**
     * The JTS host keys come in pairs: each host key has a matching path key.
     */
    static final String JTS_TARGET_HOST = "com.ibm.team.lpa.app.jtsTargetHost"; //$NON-NLS-1$

    static final String JTS_TARGET_HOST_PATH = "com.ibm.team.lpa.app.jtsTargetHostPath"; //$NON-NLS-1$

    static final String JTS_VIRTUAL_HOST = "com.ibm.team.lpa.app.jtsVirtualHost"; //$NON-NLS-1$

    static final String JTS_VIRTUAL_HOST_PATH = "com.ibm.team.lpa.app.jtsVirtualHostPath"; //$NON-NLS-1$

}
