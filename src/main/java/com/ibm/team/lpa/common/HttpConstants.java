/*
 * Adds media types, header names and a few marker strings on top of the inherited HTTP constants;
 * a static field here with the same name as one in the superclass hides it when accessed through
 * this class.
 */
package com.ibm.team.lpa.common;

public class HttpConstants extends com.ibm.team.jfs.app.http.util.HttpConstants {

    public static final String CONTENT_TYPE_APPLICATION_XML = "application/xml";
    /**
     * Same value as CONTENT_TYPE_HTML below; either name compares equal.
     */
    public static final String CONTENT_TYPE_TEXT_HTML = "text/html";
    public static final String CONTENT_TYPE_APPLICATION_XML_UTF8 = "application/xml;charset=UTF-8";
    public static final String CONTENT_TYPE_TEXT_PLAIN_UTF8 = "text/plain;charset=UTF-8";
    public static final String CONTENT_TYPE_JSON_UTF8 = "application/json;charset=UTF-8";
    public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";

    public static final String CONTENT_TYPE_ATOM_XML = "application/atom+xml";
    public static final String CONTENT_TYPE_RDF_XML = "application/rdf+xml";
    public static final String CONTENT_TYPE_HTML = "text/html";
    public static final String CONTENT_TYPE_XHTML = "application/xhtml+xml";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_JAR = "application/java-archive";
    
    /**
     * Despite its prefix, this value is a header name and not a media type.
     */
    public static final String CONTENT_TYPE_ERROR = "X-Error-Content-Type";
    public static final String X_OAUTH_AUTHORIZATION_URL = "X-jazz-web-oauth-url";
    /**
     * Holds the same header names as the matching entries in Constants, so either source gives
     * equal strings.
     */
    public static final String SECURITY_CSRF_PREVENT = "X-Jazz-CSRF-Prevent";
    public static final String ACCEPT = "Accept";
    public static final String ACCEPT_CHARSET = "Accept-Charset";
    public static final String ENCODING_UTF8 = "UTF-8";
    public static final String HTTP_PROTOCOL = "http";
    public static final String JFS_EXCEPTION = "JfsHttpException";

    /**
     * Plain header names; any value sent with them is decided by callers.
     */
    public static final String RUN_DEFAULT_HEADER = "Run-Default";
    public static final String TEST_RSRC_GROUP_HEADER = "TestRSRC";
	
}
