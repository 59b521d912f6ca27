package com.ibm.team.repository.internal.service.auth.impl;

/**
 * Holds data used by authentication-related classes
 */
public class AuthConstants {

    /**
     * Header name used to carry the auth body.
     */
    public static final String AUTH_BODY_HEADER = "X-Jazz-Body";//$NON-NLS-1$

    /**
     * For example, String.format(CONTENT_TYPE_FMT, FORM_ENCODED, UTF8) gives
     * "application/x-www-form-urlencoded; charset=UTF-8".
     */
    public final static String FORM_ENCODED = "application/x-www-form-urlencoded";//$NON-NLS-1$

    public static final String TEXT_PLAIN = "text/plain";//$NON-NLS-1$

    public static final String UTF8 = "UTF-8";//$NON-NLS-1$

    public static final String ASCII = "ASCII";//$NON-NLS-1$

    /** Format string for combining content type and charset into a single header value. {@value #CONTENT_TYPE_FMT} */
    public static final String CONTENT_TYPE_FMT = "%s; charset=%s";//$NON-NLS-1$

}
