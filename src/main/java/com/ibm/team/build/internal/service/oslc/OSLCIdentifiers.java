/*
 * Collects the Property constants that the build OSLC service uses for query parameters and for
 * the properties of OSLC documents. Query parameters are built from a bare name, while document
 * properties pair a namespace with a local name, drawn from four namespace strings. Some pairs
 * differ only in the case of the local name's first letter, such as QUERY_CAPABILITY and
 * QUERY_CAPABILITY_INLINE: the lower-case form is the property in the service provider document,
 * and the capitalized form is the element in the inline document. All fields are static finals
 * created once, when the class loads, and then shared.
 */
package com.ibm.team.build.internal.service.oslc;

import com.ibm.team.calm.foundation.common.Property;

/**
 * Suppresses the externalization warning for every literal in the class, since these strings are
 * protocol identifiers rather than user-facing text. The other files mark each such literal with a
 * NON-NLS comment instead.
 */
@SuppressWarnings("nls")
public class OSLCIdentifiers {
    
    /**
     * The parameter constants use the single-argument Property constructor, with no namespace,
     * because these parameters are identified by their dotted names alone.
     */
    public static final Property PARAM_PAGE_SIZE = new Property("oslc.pageSize");
    public static final Property PARAM_WHERE = new Property("oslc.where");
    /**
     * Every parameter value starts with oslc., which the constant names leave out. For example,
     * PARAM_ORDER holds oslc.orderBy.
     */
    public static final Property PARAM_ORDER = new Property("oslc.orderBy");
    public static final Property PARAM_LIMIT = new Property("oslc.limit");
    public static final Property PARAM_OFFSET = new Property("oslc.offset");
    public static final Property PARAM_OSLC_PROPERTIES = new Property("oslc.properties");
    
    /**
     * The label property
     */
    public static final Property LABEL =
        new Property("http://open-services.net/xmlns/automation/1.0/", "label");
    
    /**
     * The totalCount property
     */
    public static final Property TOTAL_COUNT =
        new Property("http://open-services.net/xmlns/automation/1.0/", "totalCount");
    /**
     * The oslc:ResponseInfo property
     */
    public static final Property RESPONSEINFO =
        new Property("http://open-services.net/ns/core#", "ResponseInfo");
    /**
     * The previous page property
     */
    public static final Property PREVIOUS_PAGE_PROPERTY = 
        	new Property("http://open-services.net/ns/core#", "previousPage ");
    
    /**
     * The next page property
     */
    public static final Property NEXT_PAGE_PROPERTY = 
        new Property("http://open-services.net/ns/core#", "nextPage ");
    
    /**
     * The score property
     */
    public static final Property SCORE_PROPERTY =
        new Property("http://open-services.net/xmlns/automation/1.0/", "score");
    
    /**
     * These three share a namespace with LABEL, TOTAL_COUNT and SCORE_PROPERTY, so all six sit in
     * one vocabulary and differ only by local name.
     */
    public static final Property ERROR_PROPERTY = new Property("http://open-services.net/xmlns/automation/1.0/", "error");
    public static final Property STATUS_PROPERTY = new Property("http://open-services.net/xmlns/automation/1.0/", "status");
    public static final Property MESSAGE_PROPERTY = new Property("http://open-services.net/xmlns/automation/1.0/", "message");
    
    /**
     * The oslc:icon property
     */
    public static final Property ICON =
        new Property("http://open-services.net/ns/core#", "icon");
    /**
     * The oslc:Contributor property
     */
    public static final Property CONTRIBUTOR =
        new Property("http://open-services.net/ns/core#", "Contributor");
    
    /**
     * The queryBase property
     */
    public static final Property QUERYBASE =
        new Property("http://open-services.net/ns/core#", "queryBase ");
    /**
     * The shape property
     */
    public static final Property SHAPE =
        new Property("http://open-services.net/ns/core#", "shape ");
    /**
     * The queryCapability property used in serviceprovider rdf document
     */
    public static final Property QUERY_CAPABILITY =
        new Property("http://open-services.net/ns/core#", "queryCapability ");
    /**
     * The QueryCapability property used in inline QueryCapability xml document
     */
    public static final Property QUERY_CAPABILITY_INLINE =
        new Property("http://open-services.net/ns/core#", "QueryCapability ");
    
    /**
     * The oslc:ServiceProviderCatalog property
     */
    public static final Property SERVICE_PROVIDER_CATALOG =
        new Property("http://open-services.net/xmlns/discovery/1.0/", "ServiceProviderCatalog");
    /**
     * The oslc:entry property
     */
    public static final Property ENTRY =
        new Property("http://open-services.net/xmlns/discovery/1.0/", "entry");
    /**
     * The oslc:ServiceProvider property
     */
    public static final Property SERVICE_PROVIDER =
        new Property("http://open-services.net/xmlns/discovery/1.0/", "ServiceProvider");
    /**
     * The oslc:services property
     */
    public static final Property  SERVICES =
        new Property("http://open-services.net/xmlns/discovery/1.0/", "services");
    /**
     * The oslc:details property
     */
    public static final Property  DETAILS =
        new Property("http://open-services.net/xmlns/discovery/1.0/", "details");
    
    /**
     * The Jazz consumerRegistry property
     */
    public static final Property  CONSUMER_REGISTRY =
        new Property("http://galbenia.net/xmlns/prod/jazz/process/1.0/", "consumerRegistry");
    
    /**
     * The namespaceDefinition property used in serviceprovider rdf document
     */
    public static final Property NAMESPACE_DEFINITION =
        new Property("http://open-services.net/ns/core#", "namespaceDefinition");
    /**
     * The NamespaceDefinition property used in inline QueryCapability xml document
     */
    public static final Property NAMESPACE_DEFINITION_INLINE =
        new Property("http://open-services.net/ns/core#", "NamespaceDefinition");
    /**
     * The namespaceURI property
     */
    public static final Property NAMESPACE_URL =
        new Property("http://open-services.net/ns/core#", "namespaceURI");
    /**
     * The prefix property
     */
    public static final Property PREFIX =
        new Property("http://open-services.net/ns/core#", "prefix");
    /**
     * The service property
     */
    public static final Property SERVICE =
        new Property("http://open-services.net/ns/core#", "service");
    /**
     * The oslc:Service property
     */
    public static final Property SERVICE_INLINE =
        new Property("http://open-services.net/ns/core#", "Service");
    
}
