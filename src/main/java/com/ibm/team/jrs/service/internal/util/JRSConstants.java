/*
 * Holds string and number constants shared across the service: HTTP header names, URL path
 * prefixes, segments and suffixes, query parameter names, punctuation tokens, link relation and
 * element names, error code strings and fragments of XML markup. Several values are composed from
 * others when the class is initialised, so changing a base value such as JAZZ_LOCATION_PREFIX
 * shifts every prefix built from it. There are no methods.
 */
package com.ibm.team.jrs.service.internal.util;

import com.ibm.team.repository.common.transport.HttpUtil;

/**
 * A central location to house JRS constants
 * 
 */
public class JRSConstants {

    public static final int MAX_RETRY_TX = 3;
    /**
     * This comes from a method call, so it is not a compile-time constant. Other classes read it
     * when they run instead of inlining it, and XML_PREAMBLE embeds it during class
     * initialisation.
     */
    public static final String DEFAULT_ENCODING = HttpUtil.CharsetEncoding.UTF8.toString();

    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_ACCEPT_RANGES = "Accept-Ranges";
    public static final String HEADER_ALLOW = "Allow";
    public static final String HEADER_CONTENT_LOCATION = "Content-Location";
    /**
     * setETag writes the ETag response header under this name.
     */
    public static final String HEADER_ETAG = "ETag";
    /**
     * HttpResourceUtil's validators read these four request headers by name.
     */
    public static final String HEADER_IF_MATCH = "If-Match";
    public static final String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String HEADER_IF_NONE_MATCH = "If-None-Match";
    public static final String HEADER_IF_UNMODIFIED_SINCE = "If-Unmodified-Since";
    public static final String HEADER_LAST_MODIFIED = "Last-Modified";
    public static final String HEADER_LOCATION = "Location";
    public static final String HEADER_RANGE = "Range";
    public static final String HEADER_EXPIRES = "Expires";
    public static final String HEADER_EXTENDED_ERROR_CODE = "X-Extended-Error-Code";
    public static final String HEADER_MEDIA_ETAG = "X-Media-ETag";
    public static final String HEADER_SLUG = "Slug";
    public static final String HEADER_NAME = "Name";

    /**
     * splitETagHeader recognises only a header exactly equal to this text. It has the same text as
     * STAR but is a separate constant.
     */
    public static final String ETAG_WILDCARD = "*";
    
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    public static final String JAZZ_ID_IRI_PREFIX = "urn:jazzid:";
    public static final String JAZZ_NAMESPACE_ROOT = "http://galbenia.net/xmlns/v0.6";

    public static final String JAZZ_LOCATION_PREFIX = "/jazz/";
    public static final String CONTENT_LOCATION_SEGMENT = "resources/";
    /**
     * This evaluates to "/jazz/resources/". The prefixes below likewise begin with
     * JAZZ_LOCATION_PREFIX and end with a slash.
     */
    public static final String CONTENT_LOCATION_PREFIX = JAZZ_LOCATION_PREFIX + CONTENT_LOCATION_SEGMENT;
    public static final String PROJECT_LOCATION_PREFIX = JAZZ_LOCATION_PREFIX + "projects/";
    public static final String SCHEMA_LOCATION_PREFIX = JAZZ_LOCATION_PREFIX + "indexing-rules/";
    public static final String TEXT_SCHEMA_LOCATION_PREFIX = JAZZ_LOCATION_PREFIX + "text-indexing-rules/";
    /**
     * Unlike its neighbours, this value has no leading slash and is not rooted at
     * JAZZ_LOCATION_PREFIX, so it reads as a relative segment; PROGRESS_LOCATION_PREFIX is built
     * the same way.
     */
    public static final String TEAM_LOCATION_PREFIX = "teams/";
    public static final String USER_LOCATION_SEGMENT = "users/";
    public static final String USER_LOCATION_PREFIX = JAZZ_LOCATION_PREFIX + USER_LOCATION_SEGMENT;
    public static final String PROCESS_LOCATION_PREFIX = JAZZ_LOCATION_PREFIX + "processdefinition/";
    public static final String PROGRESS_LOCATION_PREFIX = "progress/";
    
    //FIXME this really should have it's own URL prefix, like "resource-management/"
    public static final String TOOLS_LOCATION_PREFIX = JAZZ_LOCATION_PREFIX + "tools/";
    /**
     * This aliases TOOLS_LOCATION_PREFIX, so both equal "/jazz/tools/".
     */
    public static final String INSPECT_SPECIAL_LOCATION_PREFIX = TOOLS_LOCATION_PREFIX;
    
    /**
     * The suffixes begin and end with a slash, whereas the segment constants end with one only.
     */
    public static final String ROLE_ASSIGNMENTS_SUFFIX = "/role-assignments/";
    public static final String ROLES_SUFFIX = "/roles/";
    public static final String MEMBERS_SUFFIX = "/members/";
    public static final String CHANGE_EVENTS_SUFFIX = "/change-events/";
    public static final String SUBSCRIPTIONS_SUFFIX = "/subscriptions/";
    public static final String TEAMS_SUFFIX = "/teams/";
    public static final String STORAGE_LOCATION_SEGMENT = "storage/";

    public static final String REINDEX = "reindex";
    public static final String REVISION = "revision";
    /**
     * This evaluates to "?revision=", a query string start ready for a revision value to be
     * appended.
     */
    public static final String REVISION_EQUALS = "?" + REVISION + "=";
    public static final String REVISIONS = "revisions";
    public static final String PROPERTIES = "properties";
    public static final String RESOURCE_MODIFIED_SINCE = "resource-modified-since";
    public static final String INCLUDE_ARCHIVED = "include-archived";
    public static final String QUERY_TOKEN = "queryToken";
    public static final String QUERY_PAGE = "queryPage";
    public static final String TOKEN = "token";
    public static final String PAGE = "page";
    public static final String PAGE_SIZE = "pageSize";

    /**
     * These values are computed when the class is initialised, by calls into Properties, so
     * initialising this class also initialises Properties.
     */
    public static final String PROP_ABOUT = Properties.NAMESPACE_RDF.namespacedName("about");
    public static final String PROP_RESOURCE_COLLECTION = Properties.NAMESPACE_JRS.namespacedName("resource-collection");
    public static final String TIMESTAMP = "timestamp";

    public static final int DEFAULT_PAGE_SIZE = 100;
    /**
     * This is a compile-time constant equal to DEFAULT_PAGE_SIZE, which is 100. Classes compiled
     * against it inline the number and keep the old value until they are recompiled.
     */
    public static final int DEFAULT_SEARCH_PAGE_SIZE = JRSConstants.DEFAULT_PAGE_SIZE;
    
    /**
     * These error codes are strings, not numbers, and each value is distinct.
     */
    public static final String NOT_A_MEMBER_CODE = "10000";
    public static final String MISSING_PERMISSION_CODE = "10001";
    public static final String MISSING_LICENSE_CODE = "10002";
    public static final String UNKNOWN_USER_CODE = "10003";
    public static final String NOT_AN_ADMIN_CODE = "10004";
    
    public static final String SLASH = "/";
    public static final String HASH = "#";
    public static final String SPACE = " ";
    public static final String EMPTY = "";
    public static final String PLUS = "+";
    public static final String EQUALS = "=";
    public static final String STAR = "*";
    public static final String QUESTION = "?";
    public static final String COLON = ":";
    public static final String UNDERSCORE = "_";
    public static final String AMPERSAND = "&";
    public static final String PERIOD = ".";
    public static final String PERCENT = "%";
    public static final String MINUS = "-";
    public static final String COMMA = ",";
    public static final String AT = "@";
    public static final String ESCAPED_AMP = "&amp;";
    public static final String URL_ENCODED_HASH = "%23";
    public static final String URL_ENCODED_SPACE = "%20";
    public static final String URL_ENCODED_PLUS = "%2B";
    
    public static final String SELF = "self";
    public static final String ALTERNATE = "alternate";
    public static final String EDIT = "edit";
    public static final String EDIT_MEDIA = "edit-media";
    public static final String AUTHOR = "author";
    public static final String NAME = "name";
    public static final String LINK = "link";
    public static final String REL = "rel";
    public static final String TITLE = "title";
    public static final String ID = "id";
    public static final String UPDATED = "updated";
    public static final String HREF = "href";
    
    /**
     * The preamble ends with a newline, and its encoding attribute takes DEFAULT_ENCODING.
     */
    public static final String XML_PREAMBLE = "<?xml version=\"1.0\" encoding=\"" + DEFAULT_ENCODING + "\"?>\n";
    /**
     * Each start tag carries a two-space indent and each end tag a trailing newline, so
     * concatenated pieces form indented lines.
     */
    public static final String TAG_TITLE_START = "  <title>";
    public static final String TAG_TITLE_END = "</title>\n";
    public static final String TAG_UPDATED_START = "  <updated>";
    public static final String TAG_UPDATED_END = "</updated>\n";
    public static final String TAG_ENTRY_END = "</entry>\n";

    public static final String RETRY_SUCCEEDED = "Retry succeeded.";

}
