package com.ibm.team.calm.foundation.common;

import org.eclipse.core.runtime.Assert;

/**
 * Value type for a media type. equals and hashCode use the full string, including parameters, plus
 * the selector. Use sameMimeType to compare the bare MIME type only.
 */
public class ContentType {

    public static final ContentType HTML = new ContentType("text/html"); //$NON-NLS-1$
    /**
     * Shares the MIME type of HTML but has a selector, so it is not equal to HTML, while
     * sameMimeType still reports true.
     */
    public static final ContentType HOVER_HTML = new ContentType("text/html", "hover"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final ContentType HOVER_HTML_SMALL = new ContentType("text/html", "smallHover"); //$NON-NLS-1$ //$NON-NLS-2$
    
    public static final ContentType JSON = new ContentType("application/json"); //$NON-NLS-1$
    // Deprecated, should use "application/json" instead
    public static final ContentType JSON_DEPRECATED = new ContentType("text/json"); //$NON-NLS-1$
    
    public static final ContentType ATOM = new ContentType("application/atom+xml"); //$NON-NLS-1$
    public static final ContentType RSS = new ContentType("application/rss+xml"); //$NON-NLS-1$
    
    public static final ContentType RDF = new ContentType("application/rdf+xml"); //$NON-NLS-1$
    public static final ContentType XHTML = new ContentType("application/xhtml+xml"); //$NON-NLS-1$
    
    public static final ContentType XML = new ContentType("text/xml"); //$NON-NLS-1$
    public static final ContentType XML_APP = new ContentType("application/xml"); //$NON-NLS-1$
    public static final ContentType TEXT_PLAIN = new ContentType("text/plain"); //$NON-NLS-1$
    public static final ContentType CSS = new ContentType("text/css"); //$NON-NLS-1$
    
    public static final ContentType FORM_URLENCODED = new ContentType("application/x-www-form-urlencoded"); //$NON-NLS-1$
    public static final ContentType MULTIPART_FORMDATA = new ContentType("multipart/form-data"); //$NON-NLS-1$
    
    public static final ContentType OSLC_CHANGE_REQUEST_XML = new ContentType("application/x-oslc-cm-change-request+xml"); //$NON-NLS-1$
    /**
     * The two spellings are separate constants and are not equal to each other.
     */
    public static final ContentType OSLC_CHANGE_REQUEST_XML2 = new ContentType("application/x-oslc-cm-changerequest+xml"); //$NON-NLS-1$
    public static final ContentType OSLC_CHANGE_REQUEST_JSON = new ContentType("application/x-oslc-cm-change-request+json"); //$NON-NLS-1$
    public static final ContentType OSLC_CHANGE_REQUEST_JSON2 = new ContentType("application/x-oslc-cm-changerequest+json"); //$NON-NLS-1$
    public static final ContentType OSLC_SERVICE_CATALOG_XML = new ContentType("application/x-oslc-disc-service-provider-catalog+xml"); //$NON-NLS-1$
    public static final ContentType OSLC_SERVICE_XML = new ContentType("application/x-oslc-cm-service-description+xml"); //$NON-NLS-1$
    
    public static final ContentType COMPACT_RENDERING = new ContentType("application/x-jazz-compact-rendering"); //$NON-NLS-1$
    public static final ContentType UI_PREVIEW = new ContentType("application/x-oslc-compact+xml"); //$NON-NLS-1$
    
    public static final ContentType TURTLE = new ContentType("text/turtle"); //$NON-NLS-1$
    public static final ContentType TURTLE_PROV = new ContentType("application/x-turtle"); //$NON-NLS-1$
    public static final ContentType N3 = new ContentType("text/rdf+n3"); //$NON-NLS-1$
    public static final ContentType SPARQL_QUERY = new ContentType("application/sparql-query");
    
    public static final ContentType PDF = new ContentType("application/pdf"); //$NON-NLS-1$
    
    public static final ContentType ANY = new ContentType("*/*"); //$NON-NLS-1$
    public static final ContentType UNKNOWN = new ContentType("application/unknown"); //$NON-NLS-1$
    public static final ContentType OCTET_STREAM = new ContentType("application/octet-stream"); //$NON-NLS-1$
    
    private final String fContentType;

    private final String fMimeType;

    private final String fSelector;
    
    /**
     * 
     * @param contentType
     *            Content type as a single string, possibly containing encoding
     *            after a ';'. The encoding parameter is not separated from the
     *            content type.
     */
    public ContentType(String contentType) {
        this(contentType, null);
    }
    
    /**
     * 
     * @param contentType
     *        Content type, possibly containing encoding after a ';'
     * @param selector
     *        Optional value that is additionally taken into account for equality/hashCode
     */
    public ContentType(final String contentType, final String selector) {
        Assert.isNotNull(contentType);
        fContentType = contentType;
        // Example: "text/html ; charset=UTF-8" gives MIME type "text/html". getValue keeps the
        // whole string unchanged. Case is not normalized.
        final int delimiter = contentType.indexOf(';');
        String mimeType = delimiter == -1 ? contentType : contentType.substring(0, delimiter);
        fMimeType = mimeType.trim();
        // null is stored as "", so a null selector and an empty selector are equal and hash alike.
        fSelector = selector == null ? "" : selector;
    }
    
    /**
     * Returns the MIME type without any attributes.
     * 
     * @return MIME type
     */
    public String getMimeType() {
        return fMimeType;
    }
    
    /**
     * Content type including any attributes like optional character encoding.
     * 
     * @return Content type
     */
    public String getValue() {
        return fContentType;
    }
    
    @Override
    public String toString() {
        return fContentType;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which keeps the two consistent.
        return fContentType.hashCode() ^ fSelector.hashCode();                
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;
        ContentType other = (ContentType) object;
        // Comparison is case-sensitive, and parameters count: "text/html" differs from
        // "text/html;charset=UTF-8".
        if (fContentType.equals(other.fContentType) && fSelector.equals(other.fSelector))
                return true;
        return false;
    }
    
    /**
     * Checks the MIME type without any attributes of the two content types.
     * 
     * @param other
     *            Content type to compare MIME type only. Must not be <code>null</code>
     * @return <code>true</code> if MIME types are the same
     */
    public boolean sameMimeType(final ContentType other) {
        // A null other throws NullPointerException.
        return fMimeType.equals(other.fMimeType);
    }
    
    /**
     * Checks the if the given MIME type is the same as the one from this
     * content type.
     * 
     * @param mimeType
     *            MIME type without encoding or other components
     * @return <code>true</code> if MIME types are the same
     */
    public boolean sameMimeType(final String mimeType) {
        // A null mimeType gives false.
        return fMimeType.equals(mimeType);
    }

	public String getSelector() {
		return fSelector;
	}
}
