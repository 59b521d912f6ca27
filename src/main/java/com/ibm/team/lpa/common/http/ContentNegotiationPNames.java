package com.ibm.team.lpa.common.http;

/**
 * Holds only string keys, one per negotiation setting. Two equal strings name the same entry, so
 * each value must stay distinct from the others.
 */
public class ContentNegotiationPNames {

    /** Defines if developer has enabled Content Negotiation */
    public static final String ENABLED                            = "com.ibm.team.lpa.common.http.connegEnabled"; //$NON-NLS-1$

    /** Defines the response content types supported by the service. */
    public static final String SUPPORTED_RESPONSE_CONTENT_TYPES     = "com.ibm.team.jfs.app.http.response.content.supported.types"; //$NON-NLS-1$

    /** Defines the response charsets supported by the service. */
    public static final String SUPPORTED_RESPONSE_CONTENT_CHARSETS  = "com.ibm.team.jfs.app.http.response.content.supported.charsets"; //$NON-NLS-1$

    /** Defines the response content languages supported by the service. */
    public static final String SUPPORTED_RESPONSE_CONTENT_LANGUAGES = "com.ibm.team.jfs.app.http.response.content.supported.languages"; //$NON-NLS-1$

    /** Defines the response content encodings supported by the service. */
    public static final String SUPPORTED_RESPONSE_CONTENT_ENCODINGS = "com.ibm.team.jfs.app.http.response.content.supported.encodings"; //$NON-NLS-1$

    /** Defines the default response content type. */
    public static final String DEFAULT_RESPONSE_CONTENT_TYPE        = "com.ibm.team.jfs.app.http.response.content.default.type"; //$NON-NLS-1$

    /** Defines the default response content charset. */
    public static final String DEFAULT_RESPONSE_CONTENT_CHARSET     = "com.ibm.team.jfs.app.http.response.content.default.charset"; //$NON-NLS-1$

    /** Defines the default response content language. */
    public static final String DEFAULT_RESPONSE_CONTENT_LANGUAGE    = "com.ibm.team.jfs.app.http.response.content.default.language"; //$NON-NLS-1$
    /** Defines the default response encoding. */
    public static final String DEFAULT_RESPONSE_CONTENT_ENCODING    = "com.ibm.team.jfs.app.http.response.content.default.encoding"; //$NON-NLS-1$

    /** Defines the request content type supported by the service. */
    public static final String SUPPORTED_REQUEST_CONTENT_TYPES      = "com.ibm.team.jfs.app.http.request.content.supported.types"; //$NON-NLS-1$

    /** Defines the negotiated content type */
    public static final String NEGOTIATED_CONTENT_TYPE              = "com.ibm.team.jfs.app.http.negotiated.content.type"; //$NON-NLS-1$

    /** Defines the negotiated content charset */
    public static final String NEGOTIATED_CONTENT_CHARSET           = "com.ibm.team.jfs.app.http.negotiated.content.charset"; //$NON-NLS-1$

    /** Defines the negotiated content language */
    public static final String NEGOTIATED_CONTENT_LANGUAGE          = "com.ibm.team.jfs.app.http.negotiated.content.language"; //$NON-NLS-1$

    /** Defines the negotiated content encoding */
    public static final String NEGOTIATED_CONTENT_ENCODING          = "com.ibm.team.jfs.app.http.negotiated.content.encoding"; //$NON-NLS-1$
}
