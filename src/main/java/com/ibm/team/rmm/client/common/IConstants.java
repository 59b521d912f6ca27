/*
 * Gathers the shared constants of the client into one interface: XML namespace URIs with their
 * usual prefixes, REST front-service path segments, storage area and store names, media types,
 * header and parameter names, RDF and OSLC vocabulary terms, QNames, and the value sets used by
 * status, import, review and validation data. Many values are built from earlier ones, either as a
 * namespace string followed directly by a local name or as a QName made of namespace, local part
 * and prefix. Interface fields are implicitly public static final. String and int fields set from
 * constant expressions are compile-time constants whose values are copied into the classes that
 * read them, so those classes must be rebuilt when a value changes. QName, set and array fields
 * are instead created when the interface is first initialized, in textual order, and
 * INFO_PROPERTY_TYPES depends on that order.
 */
package com.ibm.team.rmm.client.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * RMModel Persistence Service contants
 */
public interface IConstants
{
    /**
     * Holds only the bare scheme name, with no colon or slashes, so code that builds a URL or
     * compares against URI.getScheme() must add or strip the separator itself.
     */
    public static final String HTTP                     = "http"; //$NON-NLS-1$
    /**
     * The secure scheme name, in the same bare form as HTTP; a comparison that must accept both
     * schemes has to test both constants.
     */
    public static final String HTTPS                    = "https"; //$NON-NLS-1$
    /**
     * A URN rather than an http namespace, and it ends in a letter instead of a slash or hash, so
     * appending a local name directly would run the two words together instead of forming a term
     * URI.
     */
    public static final String RMPS_URN                 = "urn:inet:ibm.com:rmps";	
    /**
     * A dotted type identifier that begins with the whole of DASHBOARD_TYPE followed by a dot, so
     * a startsWith test on DASHBOARD_TYPE matches this value too.
     */
    public static final String VIEWLET_TYPE 			= "com.ibm.team.dashboard.viewlet"; //$NON-NLS-1$
    public static final String IMAGE_GIF_TYPE 			= "image/gif"; //$NON-NLS-1$
    /**
     * Because VIEWLET_TYPE starts with this value, a prefix test matches both; telling them apart
     * needs an exact equals check.
     */
    public static final String DASHBOARD_TYPE			= "com.ibm.team.dashboard"; //$NON-NLS-1$
    /**
     * An HTTP header name; HTTP treats header names case-insensitively, but a plain String.equals
     * against this mixed-case value does not, so lookups should go through a case-insensitive
     * header API.
     */
    public static final String X_IBM_RMPS_INTERNAL 			= "X-ibm-rmps-internal"; //$NON-NLS-1$
    /**
     * Ends with a colon and a space, and any equals or startsWith test against a reply must
     * include both characters, so trimming the reply first would make a startsWith test fail.
     */
    public static final String IMPORT_ENGINE_CONNECTION_TEST = "SERVER OK: "; //$NON-NLS-1$
    
	/**
	 * The base namespace ends in a slash, so concatenating a local name yields a full term URI, as
	 * RMPS_PROVIDER_PREDICATE does; it is also the first entry of RMPS_INTERNAL_NAMESPACES.
	 */
	public static final String RMPS_XML_NAMESPACE  		= "http://galbenia.net/xmlns/rmps/1.0/"; //$NON-NLS-1$
	/**
	 * Only labels the namespace in serialized XML; javax.xml.namespace.QName.equals compares
	 * namespace URI and local part and ignores the prefix.
	 */
	public static final String RMPS_PREFIX                   = "rmps"; //$NON-NLS-1$
	
	// RMPS Alias
	public static final String      OSLC                              = "oslc"; //$NON-NLS-1$
	
	/**
	 * Cookie name for the OAuth realm mapping
	 */
	public static final String COOKIE_REALM_MAPPING = "jfs-oauth-realm-mapping"; //$NON-NLS-1$

	//application constants
	public static final String RMPS_APPLICATIONS_XML_NAMESPACE = "http://galbenia.net/xmlns/rmps/applications/1.0/"; //$NON-NLS-1$
	/**
	 * Prefix paired with the applications namespace above; no QName in this interface is built
	 * from it.
	 */
	public static final String RMPS_APPLICATIONS_PREFIX        = "rmpsApps"; //$NON-NLS-1$
	//comments constants
	public static final String RMPS_COMMENTS_XML_NAMESPACE  = "http://galbenia.net/xmlns/rmps/comments/1.0/"; //$NON-NLS-1$
	/**
	 * Prefix paired with the comments namespace, which is listed in RMPS_INTERNAL_NAMESPACES.
	 */
	public static final String RMPS_COMMENTS_PREFIX             = "rmpsComments"; //$NON-NLS-1$
	/**
	 * A full term URI ending in a hash fragment, not a namespace, so nothing should be appended to
	 * it.
	 */
	public static final String JTS_APPLICATION_LNIKS_SERVICE = "http://galbenia.net/ns/ui/entry#JTSApplicationAdminLinksService";
	/**
	 * A complete service URI with no trailing separator, so it is compared or used whole, not
	 * extended with local names.
	 */
	public static final String JTS_DISCOVERY_SERVICE = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service";
	
	//8. RMPS_FOLDERS_*: these folders should not be used anymore
	@Deprecated
	public static final String RMPS_FOLDERS_XML_NAMESPACE 	= "http://galbenia.net/xmlns/rmps/folders/1.0/"; //$NON-NLS-1$
	/**
	 * The folders namespace is left out of RMPS_INTERNAL_NAMESPACES, yet the deprecated
	 * FOLDERS_*_PROPERTY values further down are still built from it.
	 */
	@Deprecated
	public static final String RMPS_FOLDERS_PREFIX            = "rmpsFolders"; //$NON-NLS-1$
	//9. RMPS_INDEX_*
	//index constants
	public static final String RMPS_INDEX_XML_NAMESPACE      = "http://galbenia.net/xmlns/rmps/index/1.0/"; //$NON-NLS-1$
	/**
	 * The index namespace also carries GROUPS_GROUP_PROPERTY and EXTERNAL_META_DATA_PROPERTY,
	 * which therefore do not live in the groups or explorer namespaces their names suggest.
	 */
	public static final String RMPS_INDEX_PREFIX            = "rmpsIndex"; //$NON-NLS-1$
	//10. RMPS_QUICK_INDEX_* - deprecated
	//quick index constants
	@Deprecated
	public static final String RMPS_QUICK_INDEX_XML_NAMESPACE            = "http://galbenia.net/xmlns/rmps/index/quicksearch/1.0/"; //$NON-NLS-1$
	/**
	 * Although marked deprecated, the quick index namespace is still an entry of
	 * RMPS_INTERNAL_NAMESPACES, so it still counts as internal in membership tests.
	 */
	@Deprecated
	public static final String RMPS_QUICK_INDEX_PREFIX            = "rmpsQIndex"; //$NON-NLS-1$
	//11. RMPS_IMPORTER_*:
	//importer scheduling constants
	public static final String RMPS_IMPORTER_XML_NAMESPACE  	= "http://galbenia.net/xmlns/rmps/importer/1.0/"; //$NON-NLS-1$
	/**
	 * Every QN_IMPORT_MANIFEST_* QName pairs the importer namespace with this prefix, and every
	 * IMPORT_DEF_*_PROPERTY string prepends that namespace to its local name.
	 */
	public static final String RMPS_IMPORTER_PREFIX    		= "rmpsImport"; //$NON-NLS-1$
	//12. RMPS_GROUPS_*:
	//groups constants
	public static final String RMPS_GROUPS_XML_NAMESPACE    = "http://galbenia.net/xmlns/rmps/groups/1.0/"; //$NON-NLS-1$
	/**
	 * Used by the QN_GROUPS_* QNames; the GROUPS_*_PROPERTY strings use the namespace only, since
	 * a full property URI carries no prefix.
	 */
	public static final String RMPS_GROUPS_PREFIX  			= "rmpsGroups"; //$NON-NLS-1$
	//13. RMPS_INFO_*:
	//info constants
	public static final String RMPS_INFO_XML_NAMESPACE      = "http://galbenia.net/xmlns/rmps/info/1.0/"; //$NON-NLS-1$
	/**
	 * Prefix for all QN_INFO_* QNames; the info namespace ends in a slash like the other internal
	 * ones.
	 */
	public static final String RMPS_INFO_PREFIX            = "rmpsInfo"; //$NON-NLS-1$
	//14. RMPS_STATUS_*:
	//status constants
	public static final String RMPS_STATUS_XML_NAMESPACE      = "http://galbenia.net/xmlns/rmps/status/1.0/"; //$NON-NLS-1$
	/**
	 * The status namespace is the base of every STATUS_*_PROPERTY string, which appends a local
	 * name such as state or requestId directly.
	 */
	public static final String RMPS_STATUS_PREFIX            = "rmpsStatus"; //$NON-NLS-1$
	
	//15. RMPS_LOG_*:
	//log constants
	public static final String RMPS_LOG_XML_NAMESPACE      = "http://galbenia.net/xmlns/rmps/log/1.0/"; //$NON-NLS-1$
	/**
	 * Prefix for the log namespace, which is part of RMPS_INTERNAL_NAMESPACES.
	 */
	public static final String RMPS_LOG_PREFIX            = "rmpsLog"; //$NON-NLS-1$	
	//16. RMPS_IA_*
	//Impact Analysis Constants
	public static final String RMPS_IA_XML_NAMESPACE      = "http://galbenia.net/xmlns/rmps/ia/1.0/"; //$NON-NLS-1$
	/**
	 * Prefix for the QN_IA_* QNames built near the end of the interface.
	 */
	public static final String RMPS_IA_PREFIX            = "rmpsIa"; //$NON-NLS-1$	
	//17. RMPS_SUBSCRIPTIN_*
	//Subscription Constants
	public static final String RMPS_SUBSCRIPTION_XML_NAMESPACE      = "http://galbenia.net/xmlns/rmps/subscriptions/1.0/"; //$NON-NLS-1$
	/**
	 * Prefix for the QN_SUBSCRIPTION* QNames; the subscriptions namespace is plural while
	 * SUBSCRIPTION is singular.
	 */
	public static final String RMPS_SUBSCRIPTION_PREFIX            = "rmpsSubscriptions"; //$NON-NLS-1$
	//18. RMPS_REVIEW_*
	//Review Constants
	public static final String RMPS_REVIEW_XML_NAMESPACE      = "http://galbenia.net/xmlns/rmps/reviews/1.0/"; //$NON-NLS-1$
	/**
	 * Prefix for QN_REVIEW_DUEDATE and QN_REVIEW_STATUS; the REVIEW_*_PROPERTY strings use the
	 * namespace alone.
	 */
	public static final String RMPS_REVIEW_PREFIX            = "rmpsReviews"; //$NON-NLS-1$
	
	//19. RMPS_EXPLORER_*
	//Explorer Constants
	public static final String RMPS_EXPLORER_XML_NAMESPACE      = "http://galbenia.net/xmlns/rmps/explorer/1.0/"; //$NON-NLS-1$
	/**
	 * Prefix for the explorer namespace, which is the base of the EXPLORER_*_PROPERTY strings.
	 */
	public static final String RMPS_EXPLORER_PREFIX            = "rmpsExplorer"; //$NON-NLS-1$
	//20. RMPS_QUERIES_*
	//Saved and Reve Queries Constants
	public static final String RMPS_QUERIES_XML_NAMESPACE      = "https://galbenia.net/xmlns/rmps/queries/1.0/"; //$NON-NLS-1$
	/**
	 * This namespace and the ones after it use the https scheme; matching is by exact string, so
	 * the same path with http would not be found in RMPS_INTERNAL_NAMESPACES_SET.
	 */
	public static final String RMPS_QUERIES_PREFIX            = "rmpsQueries"; //$NON-NLS-1$
	//20. RMPS_BASELINES_*
	//Configurations Constants
	public static final String RMPS_BASELINE_XML_NAMESPACE      = "https://galbenia.net/xmlns/rmps/baselines/1.0/"; //$NON-NLS-1$
	/**
	 * The baselines namespace is the base of the BASELINE_STATUS_* strings but is not listed in
	 * RMPS_INTERNAL_NAMESPACES.
	 */
	public static final String RMPS_BASELINE_PREFIX            = "rmpsBaselines"; //$NON-NLS-1$
	//20. RMPS_STREAMS_*
	//Configurations Constants
	public static final String RMPS_STREAMS_XML_NAMESPACE      = "https://galbenia.net/xmlns/rmps/streams/1.0/"; //$NON-NLS-1$
	/**
	 * Like baselines, the streams namespace is absent from RMPS_INTERNAL_NAMESPACES, so a
	 * membership test treats it as external.
	 */
	public static final String RMPS_STREAMS_PREFIX            = "rmpsStreams"; //$NON-NLS-1$
	//Domain registry Constants
	public static final String RMPS_DOMAIN_REGISTRY_XML_NAMESPACE      = "https://galbenia.net/xmlns/rmps/design/1.0/"; //$NON-NLS-1$
	//20. RMPS_PROJECTS_*
	//Projects Constants
	public static final String RMPS_PROJECTS_XML_NAMESPACE      = "http://galbenia.net/xmlns/rmps/projects"; //$NON-NLS-1$
	
	//20. RMPS_EXPORT_STATUS_*
	//Export status Constants
	public static final String RMPS_EXPORT_STATUS_XML_NAMESPACE      = "https://galbenia.net/xmlns/rmps/export-status/1.0/"; //$NON-NLS-1$
	
	//namespaces internal to rmps
	public static final String RMPS_INTERNAL_NAMESPACES[] = {RMPS_XML_NAMESPACE, RMPS_APPLICATIONS_XML_NAMESPACE, RMPS_COMMENTS_XML_NAMESPACE, 
			RMPS_INDEX_XML_NAMESPACE, RMPS_QUICK_INDEX_XML_NAMESPACE,RMPS_IMPORTER_XML_NAMESPACE, RMPS_GROUPS_XML_NAMESPACE, RMPS_INFO_XML_NAMESPACE, RMPS_STATUS_XML_NAMESPACE, RMPS_LOG_XML_NAMESPACE, RMPS_IA_XML_NAMESPACE, 
			RMPS_SUBSCRIPTION_XML_NAMESPACE, RMPS_REVIEW_XML_NAMESPACE, RMPS_EXPORT_STATUS_XML_NAMESPACE, RMPS_EXPLORER_XML_NAMESPACE,RMPS_QUERIES_XML_NAMESPACE, RMPS_DOMAIN_REGISTRY_XML_NAMESPACE};
	/**
	 * Copies the 17 entries of RMPS_INTERNAL_NAMESPACES into a new HashSet at initialization,
	 * giving constant-time contains checks; later writes to the array's elements do not reach the
	 * set. The folders, baselines, streams and projects namespaces are not in it. Matching is
	 * exact, so scheme and trailing slash must agree. Unlike INFO_PROPERTY_URI_TYPES, the set has
	 * no unmodifiable wrapper, so an add anywhere changes it for every reader.
	 */
	public static Set<String> RMPS_INTERNAL_NAMESPACES_SET = new HashSet<String>(Arrays.asList(RMPS_INTERNAL_NAMESPACES));
	/**
	 * A bare local name; on its own it is not a property URI until joined to a namespace.
	 */
	public static final String RMPS_PROVIDER = "provides"; //$NON-NLS-1$
	/**
	 * Joins the base namespace, which ends in a slash, with provides, giving the full predicate
	 * URI as one string; both parts are constants, so the result is a compile-time constant too.
	 */
	public static final String RMPS_PROVIDER_PREDICATE =  IConstants.RMPS_XML_NAMESPACE + IConstants.RMPS_PROVIDER;
	
	/**
	 * Jazz Foundation Service  name space
	 */
	public static final String JFS_XML_NAMESPACE  		= "http://galbenia.net/xmlns/foundation/1.0/"; //$NON-NLS-1$
	/**
	 * Jazz Foundation alias
	 */
	public static final String      JFS_PREFIX                  = "jfs"; //$NON-NLS-1$
    /**
     * Jazz UI Toolkit name space
     */
    public static final String JU_XML_NAMESPACE         = "http://galbenia.net/ns/ui#"; //$NON-NLS-1$              

    /**
     * Jazz UI Toolkit alias
     */
    public static final String JU_PREFIX                   = "ju"; //$NON-NLS-1$      
	/**
	 * Jazz Dashbloard  name space... contains ids
	 */
	public static final String JDB_XML_NAMESPACE  		= "http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/"; //$NON-NLS-1$
	/**
	 * Prefix for the dashboard namespace; QN_RDF_DASHBOARD uses this namespace and prefix, not the
	 * RDF ones its name suggests.
	 */
	public static final String JDB_PREFIX                    = "jdb"; //$NON-NLS-1$
	/**
	 * Jazz Test Platform name space
	 */
	 public static final String JTP_XML_NAMESPACE  		= "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"; //$NON-NLS-1$
	/**
	 * Prefix paired with the test platform namespace; no QName or derived string in this interface
	 * uses it.
	 */
	public static final String JTP_PREFIX                    = "jtp"; //$NON-NLS-1$
	/**
	 * RMPS problem with prefixed @see{JFS_PREFIX} for prod jfs
	 */
	 public static final String JFS_PROD_XML_NAMESPACE  		= "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/"; //$NON-NLS-1$
	 /**
	  * A distinct prefix so this namespace can be declared next to JFS_XML_NAMESPACE, which
	  * already uses jfs.
	  */
	 public static final String JFS_PROD_PREFIX                    = "jfsProd"; //$NON-NLS-1$
	 
	/**
	 * Holds the same string as FRONTING_APP_NAMESPACE, so namespace comparisons cannot tell which
	 * constant produced a value.
	 */
	public static final String JFA_XML_NAMESPACE  		= "http://galbenia.net/xmlns/prod/jazz/frontingapp/process/1.0/"; //$NON-NLS-1$
	/**
	 * Differs from FRONTING_APP_prefix although both pair with the same namespace; QName.equals
	 * ignores the prefix, so QNames built with either are equal for the same local part.
	 */
	public static final String JFA_PREFIX                    = "jfa"; //$NON-NLS-1$
	 
	/**
	 * Jazz Project Area Alias
	 */
	 public static final String JP_06_XML_NAMESPACE   =  "http://galbenia.net/xmlns/prod/jazz/process/0.6/";
	 /**
	  * The namespace of every QN_PROCESS_* QName, all of which are built without a prefix, so a
	  * writer must supply one.
	  */
	 public static final String JP_06_PREFIX = "jp06";
	
	/**
	 * Project Area Alias
	 */
	public static final String JP_XML_NAMESPACE = "http://galbenia.net/xmlns/prod/jazz/process/1.0/";
	/**
	 * The QN_JP_PRESENTATION_* QNames pair this namespace with JP_PREFIX, the same prefix QN_JP_*
	 * pairs with JP_XML_NAMESPACE; one XML scope cannot bind jp to both, so a writer emitting both
	 * must rebind or rename one.
	 */
	public static final String JP_XML_PRESENTATION_NAMESPACE = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/";
	
	/**
	 * Shared by the process and presentation QName groups; equality between them still fails
	 * because their namespaces differ.
	 */
	public static final String JP_PREFIX        =  "jp";
	/**
	 * Discovery  Alias space
	 */
	public static final String      JD_XML_NAMESPACE            = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/"; //$NON-NLS-1$
	/**
	 * Prefix paired with the discovery namespace, whose URI is also the start of
	 * JTS_DISCOVERY_SERVICE.
	 */
	public static final String	    JD_PREFIX                   = "jd"; //$NON-NLS-1$
	
	/**
	 * Function space
	 */
	public final static String FN_XML_NAMESPACE              = "http://www.w3.org/2005/xpath-functions#";
	/**
	 * Prefix for the XPath functions namespace, which ends in a hash.
	 */
	public final static String FN_PREFIX                     = "fn"; //$NON-NLS-1$
	/**
	 * Namespace declaration attribute prefix
	 */
	public final static String XMLNS                  		= "xmlns"; //$NON-NLS-1$
    /**
     * RDF name space
     */
	 public static final String RDF_XML_NAMESPACE          = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$
	 /**
	  * Prefix paired with RDF_XML_NAMESPACE in most QN_RDF_* QNames; the RDF namespace ends in a
	  * hash, so RDF_LIST_NAMESPACE appends List directly.
	  */
	 public static final String RDF_PREFIX                   = "rdf"; //$NON-NLS-1$
	
	 public final static String SCR                            =    "scr";
	 /**
	  * The widget namespace used by every QN_JW_* QName and by QN_RDF_JAZZ_WIDGET.
	  */
	 public final static String JW_XML_NAMESPACE    =    "http://galbenia.net/xmlns/prod/jazz/widget/1.0/";
	/**
	 * Same value as JW declared further down; the two names are interchangeable in comparisons.
	 */
	public final static String JW_PREFIX          =     "jw";
	 
    /**
     * Same string as RDF_SCHEMA_XML_NAMESPACE; QN_RDFS_LABLE is still built from this deprecated
     * constant.
     */
    @Deprecated
    public final static String RDFS_XML_NAMESPACE = "http://www.w3.org/2000/01/rdf-schema#"; //$NON-NLS-1$
    /**
     * Same value as RDF_SCHEMA_PREFIX, so either can be used in namespace declarations with
     * identical output.
     */
    @Deprecated
   	public final static String RDFS_PREFIX 		=    "rdfs";
    
     /**
     * SPARQL Results
     */
	public final static String SPARQL_XML_NAMESPACE    =        "http://www.w3.org/2005/sparql-results#"; //$NON-NLS-1$
	/**
	 * Prefix for the SPARQL results QNames that carry a namespace; QN_SPARQL_DATATYPE and
	 * QN_SPARQL_NAME carry none.
	 */
	public final static String SPARQL_PREFIX 				    = "sparql";
    
    /**
     * Purl Terms
     */
	public final static String PURL_TERMS_XML_NAMESPACE = "http://purl.org/dc/terms/"; //$NON-NLS-1$
	/**
	 * Prefix for the QN_PURL_TERMS_* QNames; the namespace ends in a slash, so BASELINE_RDF_*
	 * strings append local names directly.
	 */
	public final static String PURL_TERMS_PREFIX = "dcterms";
	
	/**
	 * Friend of a Friend Namespace
	 */
	public final static String FOAF_XML_NAMESPACE = "http://xmlns.com/foaf/0.1/";
	/**
	 * Prefix for the QN_FOAF_* QNames; the FOAF namespace ends in a slash.
	 */
	public final static String FOAF_PREFIX = "foaf";
    
    /**
     * Xml Data Type Namespace
     */
    public final static String XSD_XML_NAMESPACE = "http://www.w3.org/2001/XMLSchema#";
    /**
     * The XSD namespace ends in a hash, so RDF_DATATYPE_*_VALUE strings append a type name
     * straight after it.
     */
    public final static String XSD_PREFIX = "xsd";
    
    /**
     * Open Search Namespace
     */
    public final static String OPEN_SEARCH_XML_NAMESPACE = "http://a9.com/-/spec/opensearch/1.1/";
    /**
     * Prefix for the three QN_SEARCH_* QNames built from the OpenSearch namespace.
     */
    public final static String OPEN_SEARCH_PREFIX = "opensearch";

    // OSLC Core Namespace
	public static final String     OSLC_CORE_XML_NAMESPACE = "http://open-services.net/ns/core#";	         
	//OSLC Core Prefix
	public static final String     OSLC_CORE_PREFIX		= "oslc"; 
	
	
	
	/**
	 * Same value as JFA_XML_NAMESPACE; this constant is paired with the prefix fp while that one
	 * is paired with jfa.
	 */
	public static final String FRONTING_APP_NAMESPACE = "http://galbenia.net/xmlns/prod/jazz/frontingapp/process/1.0/";
	/**
	 * Prefix for FRONTING_APP_NAMESPACE; a document that declares both this and JFA_PREFIX binds
	 * two prefixes to one namespace, which XML allows.
	 */
	public static final String FRONTING_APP_prefix = "fp";
	/**
	 * Holds a lowercase local name; Initialization_Service on the next line holds a different,
	 * camel-case string.
	 */
	public static final String FRONTING_APP_Initialization_Service = "initializationservice";
	public static final String Initialization_Service = "projectAreaInitService";
	/**
	 * A bare query parameter name; callers still need to URL-encode the value they attach to it.
	 */
	public static final String URI_PARAM = "uri";
	 
	// OSLC AM Namespace
	public static final String 	OSLC_AM2_XML_NAMESPACE 			= "http://open-services.net/ns/am#";
	/**
	 * The OSLC 2 namespaces end in a hash, so OSLC_AM_LINKTYPE and the other derived AM terms
	 * append their local name directly.
	 */
	public static final String	OSLC_AM2_PREFIX					= "oslc_am";
	
	/**
	 * The OSLC RM 2 namespace; OSLC_RM2_REQUIREMENT and OSLC_RM2_COLLECTION are built from it.
	 */
	public static final String	OSLC_RM2_XML_NAMESPACE			= "http://open-services.net/ns/rm#";
	/**
	 * Carries a 2 so it does not clash with OSLC_RM_PREFIX, which already binds oslc_rm to the 1.0
	 * namespace.
	 */
	public static final String	OSLC_RM2_PREFIX					= "oslc_rm2";

	/**
	 * Base of CM_TRACKS_CHANGE_SET, CM_APPROVED and OSLC_CM_DEFAULT.
	 */
	public static final String	OSLC_CM2_XML_NAMESPACE			= "http://open-services.net/ns/cm#";
	/**
	 * Carries a 2 so it can be declared next to OSLC_CM_PREFIX for the 1.0 namespace.
	 */
	public static final String	OSLC_CM2_PREFIX					= "oslc_cm2";

	/**
	 * The QM 2 namespace; QM_VALIDATES_REQUIREMENT holds a term in it written out literally, not
	 * derived from this constant.
	 */
	public static final String	OSLC_QM2_XML_NAMESPACE			= "http://open-services.net/ns/qm#";
	/**
	 * Carries a 2 so it can be declared next to OSLC_QM_PREFIX for the 1.0 namespace.
	 */
	public static final String	OSLC_QM2_PREFIX					= "oslc_qm2";


	// OSLC Common Namespace
	public static final String 	OSLC_COMMON_XML_NAMESPACE 		= "http://open-services.net/ns/core#";
	/**
	 * Same namespace and prefix strings as OSLC_CORE_XML_NAMESPACE and OSLC_CORE_PREFIX, and the
	 * prefix also equals OSLC, so all three prefix constants are interchangeable.
	 */
	public static final String	OSLC_COMMON_PREFIX				= "oslc";

	/**
	 * The 1.0 namespaces end in a slash, not a hash like the 2 namespaces, so terms built from one
	 * form never equal terms built from the other.
	 */
	public static final String 	OSLC_RM_XML_NAMESPACE 			= "http://open-services.net/xmlns/rm/1.0/";
	/**
	 * Takes the unsuffixed prefix, which is why the RM 2 prefix needs its 2.
	 */
	public static final String	OSLC_RM_PREFIX					= "oslc_rm";

	/**
	 * The CM 1.0 namespace, paired with the unsuffixed oslc_cm prefix.
	 */
	public static final String 	OSLC_CM_XML_NAMESPACE 			= "http://open-services.net/xmlns/cm/1.0/";
	/**
	 * Unsuffixed prefix for the 1.0 namespace; OSLC_CM2_PREFIX differs by the trailing 2.
	 */
	public static final String	OSLC_CM_PREFIX					= "oslc_cm";

	
	/**
	 * The QM 1.0 namespace, paired with the unsuffixed oslc_qm prefix.
	 */
	public static final String 	OSLC_QM_XML_NAMESPACE 			= "http://open-services.net/xmlns/qm/1.0/";
	/**
	 * Unsuffixed prefix for the 1.0 namespace; OSLC_QM2_PREFIX differs by the trailing 2.
	 */
	public static final String	OSLC_QM_PREFIX					= "oslc_qm";
	
	/**
	 * The 1.0 discovery namespace, ending in a slash like the other 1.0 namespaces.
	 */
	public static final String	OSLC_DISCOVERY_XML_NAMESPACE	= "http://open-services.net/xmlns/discovery/1.0/";
	/**
	 * Shortened prefix for the discovery namespace; it does not follow the namespace's full name.
	 */
	public static final String	OSLC_DISCOVERY_PREFIX			= "oslc_disc";

	/**
	 * The Atom namespace has no trailing separator, so it is used whole in QN_ATOM_CONTENT rather
	 * than as the start of concatenated term URIs.
	 */
	public static final String ATOM_XML_NAMESPACE		="http://www.w3.org/2005/Atom";
	/**
	 * Prefix paired with the Atom namespace in QN_ATOM_CONTENT.
	 */
	public static final String ATOM_PREFIX				="atom";
    
    //UML Eclipse Specific Namespace
    public static final String UML_ECLIPSE_NAMESPACE = "http://www.eclipse.org/uml2/3.0.0/UML#";
    /**
     * Prefix for the UML namespace above, which ends in a hash.
     */
    public static final String UML_PREFIX = "uml";
    
	/**
	 * Local name kept separately so code can match it against a parsed element's local part as
	 * well as against the full URI below.
	 */
	public static final String CM_TRACKS_CHANGE_SET_NAME      			=   "tracksChangeSet";
	/**
	 * Namespace ending in a hash plus the local name gives the full property URI.
	 */
	public static final String CM_TRACKS_CHANGE_SET      			=  OSLC_CM2_XML_NAMESPACE  + CM_TRACKS_CHANGE_SET_NAME;
	/**
	 * Bare local name for the approval property; the full URI is on the next line.
	 */
	public static final String CM_APPROVED_NAME 	= "approved";
	/**
	 * Built like CM_TRACKS_CHANGE_SET, so both stay in the CM 2 namespace if that constant
	 * changes.
	 */
	public static final String CM_APPROVED         =OSLC_CM2_XML_NAMESPACE + CM_APPROVED_NAME;
    //OWL
	public static String OWL_XML_NAMESPACE = "http://www.w3.org/2002/07/owl#";
	/**
	 * Although declared without final, interface fields are always final; the value is a full term
	 * URI written out, equal to OWL_XML_NAMESPACE plus Restriction but not derived from it.
	 */
	public static String OWL_RESTRICTION_NAMESPACE = "http://www.w3.org/2002/07/owl#Restriction";
	/**
	 * Also a full term URI written out literally, equal to the OWL namespace plus oneOf, so
	 * editing OWL_XML_NAMESPACE does not update it.
	 */
	public static String OWL_ONE_OF_NAMESPACE =  "http://www.w3.org/2002/07/owl#oneOf" ;
	/**
	 * A bare local name with no namespace, unlike the two OWL strings above it.
	 */
	public static String OWL_CAN_DEFINE = "canDefine";

    /**
     * Prefix for OWL_XML_NAMESPACE; no QName here is built from it.
     */
    public final static String OWL_PREFIX  = "owl";
    
    // OLD Content Types
    @Deprecated
	public static final String RDF_XML_CONTENT_TYPE     = "application/rdf+xml";
    /**
     * The JSON form of RDF exists under two media types here, this one and RDF_JSON_CONTENT_TYPE2;
     * a content check that must accept both has to test each.
     */
    @Deprecated
	public static final String RDF_JSON_CONTENT_TYPE    = "application/rdf+json"; //$NON-NLS-1$
    /**
     * The text variant of RDF_JSON_CONTENT_TYPE; media type matching by equals treats the two as
     * unrelated strings.
     */
    @Deprecated
	public static final String RDF_JSON_CONTENT_TYPE2   = "text/rdf+json"; //$NON-NLS-1$
    /**
     * JSON also has two media types, this one and JSON_CONTENT_TYPE2, which follow the same
     * application versus text split.
     */
    @Deprecated
	public static final String JSON_CONTENT_TYPE        = "application/json"; //$NON-NLS-1$
    /**
     * Text variant of JSON_CONTENT_TYPE, kept so both forms can be recognized.
     */
    @Deprecated
	public static final String JSON_CONTENT_TYPE2       = "text/json"; //$NON-NLS-1$
    /**
     * Generic XML media type; RDF_XML_CONTENT_TYPE and ATOM_XML_CONTENT_TYPE are more specific
     * types that a plain equals check will not treat as this one.
     */
    @Deprecated
	public static final String XML_CONTENT_TYPE         = "application/xml"; //$NON-NLS-1$
    /**
     * Zip archive media type, declared among the deprecated content types.
     */
    @Deprecated
	public static final String ZIP_CONTENT_TYPE         = "application/zip"; //$NON-NLS-1$
    /**
     * Plain text media type; a received Content-Type with a charset parameter would not equal this
     * string.
     */
    @Deprecated
	public static final String TEXT_CONTENT_TYPE         = "text/plain"; //$NON-NLS-1$
    /**
     * HTML media type; XHTML has its own constant below.
     */
    @Deprecated
	public static final String HTML_CONTENT_TYPE         = "text/html"; //$NON-NLS-1$
    /**
     * XHTML media type, distinct from HTML_CONTENT_TYPE in any equals comparison.
     */
    @Deprecated
	public static final String XHTML_CONTENT_TYPE      =    "application/xhtml+xml";
    /**
     * A wildcard meant for an Accept header; it never equals a concrete Content-Type, so matching
     * against it needs wildcard logic, not equals.
     */
    @Deprecated
	public static final String ANY_CONTENT_TYPE        =    "*/*";
    /**
     * A subtype wildcard for the application top-level type, likewise only usable in Accept
     * headers or wildcard matching.
     */
    @Deprecated
	public static final String ANY_APPLICATION_CONTENT_TYPE        =    "application/*";
    /**
     * Includes a type parameter, so an equals check against a received header only succeeds when
     * the parameter and its spacing match exactly.
     */
    @Deprecated
	public static final String ENTRY_XML_CONTENT_TYPE  =     "application/atom+xml;type=entry";
    /**
     * The Atom media type without the entry parameter; ENTRY_XML_CONTENT_TYPE extends this string.
     */
    @Deprecated
	public static final String ATOM_XML_CONTENT_TYPE = "application/atom+xml";
    /**
     * JSON form of Atom, declared next to the XML form.
     */
    @Deprecated
	public static final String ATOM_JSON_CONTENT_TYPE = "application/atom+json";
    /**
     * A vendor media type with an x- subtype.
     */
    @Deprecated
	public static final String RMPS_CONTENT_TYPE        = "application/x-com.ibm.xtools.rmps"; //$NON-NLS-1$
    /**
     * Media type for raw bytes.
     */
    @Deprecated
   	public static final String APPLICATION_OCTET = "application/octet-stream";
    /**
     * Media type for a SPARQL query sent as a request body.
     */
    @Deprecated
	public static final String SPARQL_QUERY_CONTENT_TYPE     = "application/sparql-query";
	/**
	 * PNG image media type; DIAGRAM_FORMAT_PNG holds the bare format name, not this media type.
	 */
	@Deprecated
	public static final String IMAGE_PNG_CONTENT_TYPE     = "image/png";
	 /**
	  * SVG image media type, declared with the other image types.
	  */
	 @Deprecated
		public static final String IMAGE_SVG_CONTENT_TYPE   =  "image/svg+xml";
	/**
	 * Image wildcard for Accept headers, not a concrete type.
	 */
	@Deprecated
	public static final String IMAGE_ANY_CONTENT_TYPE     = "image/*";
	/**
	 * OSLC AM resource media type with an x- subtype.
	 */
	@Deprecated
	public static final String OSLC_AM_XML_RESOURCE_CONTENT_TYPE    = "application/x-oslc-am-resource+xml";
	/**
	 * OSLC RM requirement media type; the version is part of the subtype, not a parameter.
	 */
	@Deprecated
	public static final String OSLC_RM_XML_REQUIREMENT_CONTENT_TYPE = "application/x-oslc-rm-requirement-1.0+xml";
	/**
	 * Ends with boundary= and no value; a caller must append a boundary token, and the same token
	 * must then separate the request parts in the body.
	 */
	@Deprecated
	public static final String JFS_BULK_CONTENT_TYPE = "multipart/http;version=1.1;msgtype=request;boundary=";
	/**
	 * Java archive media type, the last of the deprecated content type block.
	 */
	@Deprecated
	public static final String JAR_CONTENT_TYPE         = "application/java-archive"; //$NON-NLS-1$

	/**
	 * Header name sent with OSLC_CORE_VERSION_2 as its value; OSCL_VERSION_HEADER holds the same
	 * string.
	 */
	public static final String OSLC_CORE_VERSION_HEADER = "OSLC-Core-Version"; //$NON-NLS-1$
	/**
	 * Standard request header name; marked deprecated.
	 */
	@Deprecated
    public static final String ACCEPT_HEADER = "Accept";

	/**
	 * The value for OSLC_CORE_VERSION_HEADER; it is a string, so it is sent as written, not as a
	 * parsed number.
	 */
	public static final String OSLC_CORE_VERSION_2 = "2.0"; //$NON-NLS-1$
	/**
	 * The standard Link response header name.
	 */
	public static final String LINK_HEADER = "Link"; //$NON-NLS-1$

	//AM Specific Constants
	@Deprecated
	public static final String OSLC_AM_LINK_TYPE_CONTENT_TYPE = "application/x-oslc-am-linktype+xml";
	/**
	 * Content type for the common OSLC link format.
	 */
	@Deprecated
	public static final String OSLC_COMMON_LINK_CONTENT_TYPE = "application/x-oslc-common-link+xml";
	/**
	 * Not marked deprecated, unlike the AM link type content type above it.
	 */
	public static final String OSLC_AM_SERVICE_DESCRIPTION_CONTENT_TYPE = "application/x-oslc-am-service-description+xml";
	/**
	 * Service provider catalog media type for the 1.0 discovery format.
	 */
	public static final String OSLC_DISCOVERY_SERVICE_PROVIDER_CATLALOG_CONTENT_TYPE = "application/x-oslc-disc-service-provider-catalog+xml";

	/**
	 * Older compact rendering type; COMPACT_RENDERING_CONTENT_OSLC_TYPE is the undeprecated one.
	 */
	@Deprecated
	public static final String COMPACT_RENDERING_CONTENT_TYPE = "application/x-jazz-compact-rendering";
	/**
	 * Compact rendering media type under an OSLC subtype.
	 */
	public static final String COMPACT_RENDERING_CONTENT_OSLC_TYPE = "application/x-oslc-compact+xml";

	// REST Parameters
	public static final String     PARAMETER_RESOURCE_URI     = "resourceUri"; //$NON-NLS-1$

	// For indexing
	@Deprecated
	public static final String NTRIPLE_CONTENT_TYPE = "application/ntriples"; //$NON-NLS-1$
	/**
	 * Same string as JFS_INDEXER_CONTENT_TYPE further down, so either name yields the same media
	 * type.
	 */
	public static final String JFS_INDEXING_RULES_XML_CONTENT_TYPE = "application/net.galbenia.foundation.indexer+xml";
	/**
	 * N-Triples counterpart of the indexing rules media type; the two differ only in the +xml
	 * versus +ntriples suffix.
	 */
	public static final String JFS_INDEXING_RULES_NTRIPLES_CONTENT_TYPE = "application/net.galbenia.foundation.indexer+ntriples";
	
	//Link types
	@Deprecated
	public static final String LINKTYPE_EXTERNAL_WEB = "http://galbenia.net/ns/dm/linktypes#external";
	/**
	 * Response header name; its presence with the value in JAZZ_AUTH_REQUIRED is what a client
	 * compares against.
	 */
	public static final String JAZZ_AUTH_HEADER = "X-com-ibm-team-repository-web-auth-msg";
	/**
	 * The header value compared against JAZZ_AUTH_HEADER; the comparison is on the exact lowercase
	 * string.
	 */
	public static final String JAZZ_AUTH_REQUIRED = "authrequired";

    //Setup Wizard
    public static final String SetupWizardDescriptor = "setupWizardDescriptor";
    
    /**
     * A charset name accepted by String.getBytes and Charset.forName; it is also written into
     * TEXT_XML_PREAMBLE.
     */
    public static final String TEXT_ENCODING = "UTF-8";
    
    /**
     * Evaluates to <?xml version="1.0" encoding="UTF-8"?> followed by a newline; because
     * TEXT_ENCODING is spliced in, bytes written after this preamble must use that same charset or
     * the declaration misstates them.
     */
    public static final String TEXT_XML_PREAMBLE = "<?xml version=\"1.0\" encoding=\""+TEXT_ENCODING+"\"?>\n";
	/*
	 * RMPS Front Services Path
	 */
	
	// choose a name without a slash, a dot, a dot-dot, or a space, and with only ASCII characters
	// available:  -_0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz
	public final static String RMPS_WEB_FRONT_SERVICE        = "web"; //$NON-NLS-1$
	/**
	 * Path segments like this one are joined to a base URL; several, such as admin, debug,
	 * configure, oslcquery and the viewlet service, are not listed in RMPS_SERVICES.
	 */
	public final static String RMPS_ADMIN_FRONT_SERVICE      = "admin"; //$NON-NLS-1$
	/**
	 * Also a member of RMPS_SERVICES, and it matches the last segment of
	 * RMPS_COMMENTS_STORAGE_AREA.
	 */
	public final static String RMPS_COMMENTS_FRONT_SERVICE   = "comments"; //$NON-NLS-1$
	/**
	 * Matches the tail of RMPS_LINKS_STORAGE_AREA and is listed in RMPS_SERVICES.
	 */
	public final static String RMPS_LINKS_FRONT_SERVICE      = "links";  //$NON-NLS-1$
	/**
	 * Listed in RMPS_SERVICES; its storage area ends with the same word.
	 */
	public final static String RMPS_LINK_TYPES_FRONT_SERVICE = "linktypes"; //$NON-NLS-1$
	/**
	 * Camel-case segment; URL paths are case-sensitive, so it must be requested exactly as
	 * written.
	 */
	public final static String	     RMPS_LINK_SERVICE_PROVIDERS_FRONT_SERVICE = "linkServiceProviders";  //$NON-NLS-1$
	/**
	 * Listed in RMPS_SERVICES and shared as the tail of RMPS_GROUPS_STORAGE_AREA.
	 */
	public final static String RMPS_GROUPS_FRONT_SERVICE     = "groups"; //$NON-NLS-1$
	/**
	 * Listed in RMPS_SERVICES.
	 */
	public final static String     RMPS_PROJECTS_FRONT_SERVICE      = "projects"; //$NON-NLS-1$
	/**
	 * Listed in RMPS_SERVICES; the DIAGRAM_* names below are path segments and parameters used
	 * under it.
	 */
	public final static String RMPS_DIAGRAMS_FRONT_SERVICE   = "diagrams"; //$NON-NLS-1$
	/**
	 * Not listed in RMPS_SERVICES.
	 */
	public final static String RMPS_CONFIGURE_FRONT_SERVICE  = "configure"; //$NON-NLS-1$
	/**
	 * Listed in RMPS_SERVICES; RMPS_MODELS_BULK_FRONT_SERVICE extends it with a second segment.
	 */
	public final static String RMPS_MODELS_FRONT_SERVICE     = "models"; //$NON-NLS-1$
	/**
	 * Spans two path segments, so joining it to a base adds both models and bulk.
	 */
	public final static String RMPS_MODELS_BULK_FRONT_SERVICE     = "models/bulk"; //$NON-NLS-1$
	/**
	 * Not among the RMPS_SERVICES entries.
	 */
	public final static String RMPS_OSLC_QUERY_FRONT_SERVICE = "oslcquery"; //$NON-NLS-1$
	public final static String RMPS_DEBUG_FRONT_SERVICE      = "debug"; //$NON-NLS-1$
	public final static String RMPS_SUPPORT_FRONT_SERVICE    = "support"; //$NON-NLS-1$
	/**
	 * Listed in RMPS_SERVICES; RMPS_RENDERING_SERVERS_FRONT_SERVICE is a separate segment, not a
	 * sub-path.
	 */
	public final static String RMPS_RENDERING_FRONT_SERVICE  = "rendering";  //$NON-NLS-1$
	/**
	 * The only capitalized segment in this block; paths are case-sensitive, so lowercase requests
	 * will not reach it.
	 */
	public final static String RMPS_VIEWLET_FRONT_SERVICE  = "ViewletService";  //$NON-NLS-1$
	public final static String RMPS_ADMIN_HOME_FRONT_SERVICE  = "admin-home";  //$NON-NLS-1$
	public final static String RMPS_ADMIN_MANAGEMENT_SERVICE  = "admin-management";  //$NON-NLS-1$
	/**
	 * Starts with dm-, as do several other service segments here.
	 */
	public final static String RMPS_USERS_FRONT_SERVICE  = "dm-users";  //$NON-NLS-1$
	/**
	 * Listed in RMPS_SERVICES.
	 */
	public final static String RMPS_SEARCH_FRONT_SERVICE  = "dm-search";  //$NON-NLS-1$
	/**
	 * RMPS_COMPARE_WITH_PREVIOUS_FRONT_SERVICE starts with this word but is a separate segment,
	 * not a sub-path.
	 */
	public final static String RMPS_COMPARE_FRONT_SERVICE = "compare";
	/**
	 * Separate camel-case segment listed in RMPS_SERVICES.
	 */
	public final static String     RMPS_COMPARE_WITH_PREVIOUS_FRONT_SERVICE = "compareWithPrevious";
	/**
	 * Listed in RMPS_SERVICES.
	 */
	public final static String RMPS_MODEL_VALIDATION_FRONT_SERVICE = "modelvalidation";
	/**
	 * The same word is used by RMPS_STATUS_STORE_NAME, BASELINE_STATUS and VALID_STATUS, so a bare
	 * status string alone does not show which of them is meant.
	 */
	public final static String RMPS_STATUS_FRONT_SERVICE = "status";
	/**
	 * Listed in RMPS_SERVICES.
	 */
	public final static String RMPS_PROPERTIES_FRONT_SERVICE = "properties";

	/**
	 * A segment that differs from RMPS_INFO_PREFIX and from the info namespace path.
	 */
	public final static String RMPS_INFO_FRONT_SERVICE = "dmInfo";
	/**
	 * All lowercase, unlike RMPS_INFO_FRONT_SERVICE just above it.
	 */
	public final static String RMPS_INSTALL_FRONT_SERVICE = "dminstall";
	/**
	 * Listed in RMPS_SERVICES.
	 */
	public final static String RMPS_AUTH_FRONT_SERVICE = "auth";

	/**
	 * Same string as OSLC_AM2_PREFIX, though this one is a path segment and that one an XML
	 * prefix.
	 */
	public final static String     OSLC_AM_SERVICE_PROVIDER_CATALOG_FRONT_SERVICE= "oslc_am";
	/**
	 * Not listed in RMPS_SERVICES.
	 */
	public final static String     OSLC_AM_SERVICE_PROVIDER_RESOURCE_PICKER_SERVICE= "resourcePicker";
	/**
	 * Same string as OSLC_RM_PREFIX; the two are used in different roles.
	 */
	public final static String     OSLC_RM_SERVICE_PROVIDER_CATALOG_FRONT_SERVICE= "oslc_rm";
	/**
	 * Listed in RMPS_SERVICES and matching the tail of RMPS_SUBSCRIPTIONS_STORAGE_AREA.
	 */
	public final static String RMPS_SUBSCRIPTIONS_FRONT_SERVICE  = "subscriptions";  //$NON-NLS-1$
	/**
	 * RMPS_EXPLORER_VIEWPOINT_SERVICE is this segment plus one more.
	 */
	public final static String RMPS_EXPLORER_FRONT_SERVICE = "explorer";
	/**
	 * Two segments, explorer then viewpoint; only the first is listed in RMPS_SERVICES.
	 */
	public final static String RMPS_EXPLORER_VIEWPOINT_SERVICE = "explorer/viewpoint";
	/**
	 * Not listed in RMPS_SERVICES.
	 */
	public final static String RMPS_PROVISION_FRONT_SERVICE = "provision";
	/**
	 * Listed in RMPS_SERVICES even though the folders namespace and its properties are deprecated.
	 */
	public final static String RMPS_FOLDERS_FRONT_SERVICE  = "folders";  //$NON-NLS-1$
	/**
	 * Listed in RMPS_SERVICES; matches the tail of RMPS_REVIEW_STORAGE_AREA.
	 */
	public final static String RMPS_REVIEW_FRONT_SERVICE  = "reviews";  //$NON-NLS-1$
	/**
	 * The dm- prefixed segment differs from the baselines namespace path segment.
	 */
	public final static String RMPS_BASELINE_FRONT_SERVICE = "dm-baselines";
	/**
	 * Listed in RMPS_SERVICES.
	 */
	public final static String RMPS_CONVERTER_FRONT_SERVICE  = "metamodelconverter";  //$NON-NLS-1$
	/**
	 * Matches the tail of RMPS_EDITING_SESSION_STORAGE_AREA; not listed in RMPS_SERVICES.
	 */
	public final static String RMPS_EDITING_SESSION_FRONT_SERVICE = "editingsessions";
	/**
	 * Matches the tail of RMPS_CHANGE_SET_STORAGE_AREA; not listed in RMPS_SERVICES.
	 */
	public final static String RMPS_CHANGE_SET_FRONT_SERVICE = "dm-changesets";
	/**
	 * Matches the tail of RMPS_STREAM_STORAGE_AREA and is listed in RMPS_SERVICES.
	 */
	public final static String RMPS_STREAM_FRONT_SERVICE = "streams";
	/**
	 * Listed in RMPS_SERVICES.
	 */
	public final static String RMPS_DESIGN_FRONT_SERVICE = "design";
	/**
	 * Camel-case segment matching the tail of RMPS_DOMAIN_REGISTRATION_STORAGE_AREA.
	 */
	public final static String     RMPS_DOMAIN_REGISTRATION_FRONT_SERVICE = "domainRegistry";  //$NON-NLS-1$
	/**
	 * Matches the tail of RMPS_FILE_UPLOAD_STORAGE_AREA and is listed in RMPS_SERVICES.
	 */
	public final static String RMPS_FILE_UPLOAD_FRONT_SERVICE = "fileUpload";
	/**
	 * Holds the same string as SetupWizardDescriptor.
	 */
	public final static String RMPS_SETUP_WIZARD_DESCRIPTOR = "setupWizardDescriptor";

	//Setup Module
    public static final String RMPS_SETUP_DESCRIPTOR = "setup-descriptor";
    /**
     * A bare local part; it gets a namespace only when combined with one elsewhere.
     */
    public static final String REGISTRATION_LOCAL_PART = "registration";
    /**
     * Camel-case name used alongside the setup descriptor above.
     */
    public static final String RMPS_HANDLE_SETUP = "handleSetup";
		//RMPS Validation
		public final static String RMPS_PROCESS_OPERATIONS = "process/operations";
		/**
		 * Like RMPS_PROCESS_OPERATIONS, spans two path segments under process.
		 */
		public final static String RMPS_OPERATION_CATEGORIES = "process/categories";
	
	//Saved Queries
	public final static String RMPS_QUERIES_FRONT_SERVICE  = "queries"; 
	

	/**
	 * Declared without final but, as an interface field, still final and constant.
	 */
	public static String OUATH_DOMAIN = "oauthDomain";
	
	//RDF Directory
	public static final String RMPS_RDFDIRECTORY_SERVICE = "rdfdirectory";
	//VVC Query
	public static final String RMPS_VVC_QUERY_SERVICE = "queryvvc";
	/**
	 * Not listed in RMPS_SERVICES; RMPS_HISTORY_FRONT_SERVICE is.
	 */
	public static final String  RMPS_VERSIONS_FRONT_SERVICE = "versions";
	/**
	 * Listed in RMPS_SERVICES, as its last entry.
	 */
	public static final String RMPS_HISTORY_FRONT_SERVICE = "dm-history";
	
	//New Modules for Rhapsody
	public static final String RMPS_ECORE_EXPORTER_FRONT_SERVICE = "ecore-exporter";
	/**
	 * Also the value of RMPS_ATTACHMENTS_STORE_NAME; this one is the path segment.
	 */
	public static final String RMPS_ATTACHMENTS_FRONT_SERVICE = "attachments";
	/**
	 * A separate segment from RMPS_RENDERING_FRONT_SERVICE.
	 */
	public static final String RMPS_RENDERING_SERVERS_FRONT_SERVICE = "renderingservers";
	/**
	 * A camel-case name declared with the service segments.
	 */
	public static final String FILTERED_MODEL = "filteredModel";
	
	// Logical Models
	public static final String RMPS_LOGICAL_FRONT_SERVICE = "logical";
		
	/**
	 * Query parameter name; its value must be URL-encoded by the caller.
	 */
	public static final String RESOURCE_PARAM = "resource";
	/**
	 * A two-letter segment; it is not listed in RMPS_SERVICES.
	 */
	public static final String OSLC_CONFIG_SERVICE = "cm";
	/**
	 * Parameter name whose value is appended by callers.
	 */
	public static final String PARAM_FRAGMENT = "fragment";
	/**
	 * Has a slash at both ends, so base + VVC_CHANGESET + id gives base/changesets/id when the
	 * base has no trailing slash; a base ending in a slash yields a doubled slash.
	 */
	public static final String VVC_CHANGESET = "/changesets/";
	

	/** Do not use*/
	@Deprecated
	public final static String RMPS_BACKLINK = "backlink";  //$NON-NLS-1$
	/** Do not use*/
	@Deprecated
	public final static String RMPS_SYSTEM_DEFINED = "systemDefined";  //$NON-NLS-1$

	/*
	 * Model Persistence Service storage area name keys
	 * List as: <IConstants.*_STORAGE_AREA>
	 */
	public final static String RMPS_STORAGE_AREA_PREFIX       = "com.ibm.xtools.rmps."; //$NON-NLS-1$

	/**
	 * Each store name here matches the text after RMPS_STORAGE_AREA_PREFIX in its storage area
	 * constant, for example prefix plus index gives RMPS_INDEX_STORAGE_AREA; the areas are written
	 * out literally, so both must be edited together.
	 */
	public final static String RMPS_INDEX_STORE_NAME         = "index"; //$NON-NLS-1$
	/**
	 * Paired with the deprecated RMPS_TEXTINDEX_STORAGE_AREA; the camel case must match that
	 * area's tail exactly.
	 */
	public final static String RMPS_TEXTINDEX_STORE_NAME       = "textIndex"; //$NON-NLS-1$
	/**
	 * Paired with RMPS_TRACKER_STORAGE_AREA.
	 */
	public final static String RMPS_TRACKER_STORE_NAME 		= "tracker"; //$NON-NLS-1$

	/**
	 * Paired with RMPS_SERVICE_STORAGE_AREA.
	 */
	public final static String RMPS_SERVICE_STORE_NAME       = "service"; //$NON-NLS-1$

	/**
	 * Same word as RMPS_STATUS_FRONT_SERVICE; this one names the store, that one the URL segment.
	 */
	public final static String RMPS_STATUS_STORE_NAME       = "status"; //$NON-NLS-1$

	/**
	 * Paired with RMPS_EXPLORER_FILTERS_STORAGE_AREA; the name is one lowercase word.
	 */
	public final static String RMPS_EXPLORER_FILTERS_STORE_NAME       = "explorerfilters"; //$NON-NLS-1$
	/**
	 * Paired with RMPS_EXPLORER_SETTINGS_STORAGE_AREA.
	 */
	public final static String RMPS_EXPLORER_SETTINGS_STORE_NAME       = "explorersettings"; //$NON-NLS-1$

	/**
	 * Paired with RMPS_EXPLORER_STATE_STORAGE_AREA.
	 */
	public final static String RMPS_EXPLORER_STATE_STORE_NAME       = "explorerstate"; //$NON-NLS-1$
	/**
	 * Paired with RMPS_EXPLORER_VIEWPOINT_STORAGE_AREA.
	 */
	public final static String RMPS_EXPLORER_VIEWPOINT_STORE_NAME = "explorerviewpoint"; //$NON-NLS-1$
	/**
	 * Paired with RMPS_CONSTRAINTS_STORAGE_AREA.
	 */
	public final static String RMPS_CONSTRAINTS_STORE_NAME       = "constraints"; //$NON-NLS-1$

	/**
	 * Written out in full rather than built from RMPS_STORAGE_AREA_PREFIX, so a prefix change does
	 * not reach it; GROUP_COUNTER_ID, which is built from the prefix, would then diverge.
	 */
	public final static String RMPS_GROUPS_STORAGE_AREA       = "com.ibm.xtools.rmps.groups";                          //$NON-NLS-1$
	/**
	 * RMPS_FOLDERS_STORAGE_AREA holds this same string, so both names refer to one storage area.
	 */
	public final static String RMPS_MODELS_STORAGE_AREA       = "com.ibm.xtools.rmps.models";                          //$NON-NLS-1$
	/**
	 * Ends with the word in RMPS_CONSTRAINTS_STORE_NAME.
	 */
	public final static String RMPS_CONSTRAINTS_STORAGE_AREA       = "com.ibm.xtools.rmps.constraints";                          //$NON-NLS-1$
	/**
	 * Ends with the same word as RMPS_STREAM_FRONT_SERVICE.
	 */
	public final static String RMPS_STREAM_STORAGE_AREA = "com.ibm.xtools.rmps.streams";
	/**
	 * Ends with the same word as RMPS_EDITING_SESSION_FRONT_SERVICE.
	 */
	public final static String RMPS_EDITING_SESSION_STORAGE_AREA = "com.ibm.xtools.rmps.editingsessions";
	/**
	 * Ends with the same dm- word as RMPS_CHANGE_SET_FRONT_SERVICE, hyphen included.
	 */
	public final static String RMPS_CHANGE_SET_STORAGE_AREA = "com.ibm.xtools.rmps.dm-changesets";
	/**
	 * Has no matching store name or front service constant in this interface.
	 */
	public final static String RMPS_SNAPSHOT_STORAGE_AREA= "com.ibm.xtools.rmps.snapshots";
	/**
	 * The prefix followed by RMPS_INDEX_STORE_NAME.
	 */
	public final static String RMPS_INDEX_STORAGE_AREA = "com.ibm.xtools.rmps.index";
	/**
	 * Deprecated area; the textIndex store name above is not marked deprecated.
	 */
	@Deprecated
	public final static String RMPS_TEXTINDEX_STORAGE_AREA     = "com.ibm.xtools.rmps.textIndex";//$NON-NLS-1$
	/**
	 * The prefix followed by RMPS_TRACKER_STORE_NAME.
	 */
	public final static String RMPS_TRACKER_STORAGE_AREA     = "com.ibm.xtools.rmps.tracker";      //$NON-NLS-1$

	/**
	 * The prefix followed by RMPS_SERVICE_STORE_NAME.
	 */
	public final static String RMPS_SERVICE_STORAGE_AREA     = "com.ibm.xtools.rmps.service";      //$NON-NLS-1$

	/**
	 * The prefix followed by RMPS_STATUS_STORE_NAME.
	 */
	public final static String RMPS_STATUS_STORAGE_AREA     = "com.ibm.xtools.rmps.status";      //$NON-NLS-1$

	/**
	 * Ends with the same word as RMPS_COMMENTS_FRONT_SERVICE.
	 */
	public final static String RMPS_COMMENTS_STORAGE_AREA     = "com.ibm.xtools.rmps.comments";      //$NON-NLS-1$

	/**
	 * Ends with the same word as RMPS_LINKS_FRONT_SERVICE.
	 */
	public final static String     RMPS_LINKS_STORAGE_AREA        = "com.ibm.xtools.rmps.links";   //$NON-NLS-1$

	/**
	 * Ends with the same word as RMPS_LINK_TYPES_FRONT_SERVICE.
	 */
	public final static String     RMPS_LINK_TYPES_STORAGE_AREA   = "com.ibm.xtools.rmps.linktypes";   //$NON-NLS-1$
	/**
	 * Ends with the same word as RMPS_SUBSCRIPTIONS_FRONT_SERVICE.
	 */
	public final static String RMPS_SUBSCRIPTIONS_STORAGE_AREA  = "com.ibm.xtools.rmps.subscriptions";   //$NON-NLS-1$

	/**
	 * Equal to RMPS_MODELS_STORAGE_AREA, so anything stored through this name lands in the models
	 * area and lookups through either name see the same data.
	 */
	public final static String RMPS_FOLDERS_STORAGE_AREA   = "com.ibm.xtools.rmps.models";     //$NON-NLS-1$

	/**
	 * Ends with the same word as RMPS_REVIEW_FRONT_SERVICE.
	 */
	public final static String RMPS_REVIEW_STORAGE_AREA   = "com.ibm.xtools.rmps.reviews";     //$NON-NLS-1$
	
	/**
	 * The prefix followed by RMPS_EXPLORER_FILTERS_STORE_NAME.
	 */
	public final static String RMPS_EXPLORER_FILTERS_STORAGE_AREA       = "com.ibm.xtools.rmps.explorerfilters";   //$NON-NLS-1$
	/**
	 * The prefix followed by RMPS_EXPLORER_SETTINGS_STORE_NAME.
	 */
	public final static String RMPS_EXPLORER_SETTINGS_STORAGE_AREA       = "com.ibm.xtools.rmps.explorersettings";   //$NON-NLS-1$

	/**
	 * The prefix followed by RMPS_EXPLORER_STATE_STORE_NAME.
	 */
	public final static String RMPS_EXPLORER_STATE_STORAGE_AREA       = "com.ibm.xtools.rmps.explorerstate";   //$NON-NLS-1$
	/**
	 * The prefix followed by RMPS_EXPLORER_VIEWPOINT_STORE_NAME.
	 */
	public final static String RMPS_EXPLORER_VIEWPOINT_STORAGE_AREA = "com.ibm.xtools.rmps.explorerviewpoint";   //$NON-NLS-1$
	
	/**
	 * Ends with the same word as RMPS_QUERIES_FRONT_SERVICE.
	 */
	public final static String     RMPS_QUERIES_STORAGE_AREA     = "com.ibm.xtools.rmps.queries";     //$NON-NLS-1$
	/**
	 * Ends with the same camel-case word as RMPS_DOMAIN_REGISTRATION_FRONT_SERVICE.
	 */
	public final static String     RMPS_DOMAIN_REGISTRATION_STORAGE_AREA      = "com.ibm.xtools.rmps.domainRegistry";      //$NON-NLS-1$
	/**
	 * Ends with the same word as RMPS_FILE_UPLOAD_FRONT_SERVICE.
	 */
	public final static String     RMPS_FILE_UPLOAD_STORAGE_AREA 		= "com.ibm.xtools.rmps.fileUpload"; 
	/**
	 * Has no matching store name or front service constant.
	 */
	public final static String     RMPS_PROJECT_PROPERTIES_STORAGE_AREA  = "com.ibm.xtools.rmps.projectProperties";
	
	/**
	 * From here on each store name sits directly above its storage area, and the area is the
	 * prefix plus that name.
	 */
	public static final String RMPS_QUERY_SCOPE_STORE_NAME      = "queryScopes"; //$NON-NLS-1$
	/**
	 * The prefix followed by RMPS_QUERY_SCOPE_STORE_NAME, camel case included.
	 */
	public static final String RMPS_QUERY_SCOPE_STORAGE_AREA     = "com.ibm.xtools.rmps.queryScopes";      //$NON-NLS-1$
	
	/**
	 * Store name paired with RMPS_IMPORTER_STORAGE_AREA.
	 */
	public static final String RMPS_IMPORTER_STORE_NAME      = "importer"; //$NON-NLS-1$
	/**
	 * The prefix followed by RMPS_IMPORTER_STORE_NAME.
	 */
	public static final String RMPS_IMPORTER_STORAGE_AREA    = "com.ibm.xtools.rmps.importer";      //$NON-NLS-1$

	/**
	 * Store name paired with RMPS_IMPORT_SCHEDULES_STORAGE_AREA.
	 */
	public static final String RMPS_IMPORT_SCHEDULES_STORE_NAME      = "importschedules"; //$NON-NLS-1$
	/**
	 * The prefix followed by RMPS_IMPORT_SCHEDULES_STORE_NAME.
	 */
	public static final String RMPS_IMPORT_SCHEDULES_STORAGE_AREA    = "com.ibm.xtools.rmps.importschedules";      //$NON-NLS-1$

	/**
	 * Store name paired with RMPS_IMPORT_DEFS_STORAGE_AREA.
	 */
	public static final String RMPS_IMPORT_DEFS_STORE_NAME      = "importdefs"; //$NON-NLS-1$
	/**
	 * The prefix followed by RMPS_IMPORT_DEFS_STORE_NAME.
	 */
	public static final String RMPS_IMPORT_DEFS_STORAGE_AREA    = "com.ibm.xtools.rmps.importdefs";      //$NON-NLS-1$
	
	/**
	 * Same word as RMPS_ATTACHMENTS_FRONT_SERVICE, used here as a store name.
	 */
	public static final String RMPS_ATTACHMENTS_STORE_NAME      = "attachments"; //$NON-NLS-1$
	/**
	 * The prefix followed by RMPS_ATTACHMENTS_STORE_NAME.
	 */
	public static final String RMPS_ATTACHMENTS_STORAGE_AREA    = "com.ibm.xtools.rmps.attachments";      //$NON-NLS-1$
	
	/**
	 * Store name paired with RMPS_VVC_MIGRATION_DATA_STORAGE_AREA.
	 */
	public static final String RMPS_VVC_MIGRATION_DATA_STORE_NAME = "vvcmigration"; //$NON-NLS-1$
	/**
	 * The prefix followed by RMPS_VVC_MIGRATION_DATA_STORE_NAME.
	 */
	public static final String RMPS_VVC_MIGRATION_DATA_STORAGE_AREA = "com.ibm.xtools.rmps.vvcmigration"; //$NON-NLS-1$
    
	// All the services exposed from the REST RMPS
	public static final String ROOT_SERVICES                 = "rootservices"; //$NON-NLS-1$

	/**
	 * Lists 35 path segments in declaration order, starting with web and ending with dm-history;
	 * segments such as admin, debug, models/bulk, oslcquery, editingsessions, versions and logical
	 * are not included. The array reference is fixed, but its elements can still be assigned, so
	 * callers should treat it as read-only.
	 */
	public static final String RMPS_SERVICES[] = {
		RMPS_WEB_FRONT_SERVICE, RMPS_COMMENTS_FRONT_SERVICE,
		RMPS_DIAGRAMS_FRONT_SERVICE, 
		RMPS_MODELS_FRONT_SERVICE, RMPS_USERS_FRONT_SERVICE, RMPS_SEARCH_FRONT_SERVICE, 
		RMPS_STATUS_FRONT_SERVICE,RMPS_PROPERTIES_FRONT_SERVICE,RMPS_INFO_FRONT_SERVICE,
		RMPS_GROUPS_FRONT_SERVICE, RMPS_PROJECTS_FRONT_SERVICE,
		RMPS_INSTALL_FRONT_SERVICE, RMPS_AUTH_FRONT_SERVICE,
    RMPS_LINKS_FRONT_SERVICE, RMPS_LINK_TYPES_FRONT_SERVICE,
    RMPS_SUBSCRIPTIONS_FRONT_SERVICE, RMPS_SUPPORT_FRONT_SERVICE, 
    RMPS_EXPLORER_FRONT_SERVICE, RMPS_FOLDERS_FRONT_SERVICE, RMPS_RENDERING_FRONT_SERVICE,
    RMPS_REVIEW_FRONT_SERVICE,RMPS_BASELINE_FRONT_SERVICE, RMPS_DESIGN_FRONT_SERVICE,
    RMPS_STREAM_FRONT_SERVICE, RMPS_QUERIES_FRONT_SERVICE, RMPS_CONVERTER_FRONT_SERVICE,
    RMPS_DOMAIN_REGISTRATION_FRONT_SERVICE, RMPS_COMPARE_FRONT_SERVICE, 
    RMPS_COMPARE_WITH_PREVIOUS_FRONT_SERVICE, RMPS_RDFDIRECTORY_SERVICE, RMPS_MODEL_VALIDATION_FRONT_SERVICE,
    RMPS_FILE_UPLOAD_FRONT_SERVICE,RMPS_ATTACHMENTS_FRONT_SERVICE, RMPS_VVC_QUERY_SERVICE,
    RMPS_HISTORY_FRONT_SERVICE};

	/**
	 * Format names passed as a language string to RDF readers and writers; input and output
	 * constants share the same text, so N-TRIPLE and RDF/XML each appear twice.
	 */
	public static final String JENA_NTRIPLE_OUTPUT_LANGUAGE = "N-TRIPLE"; //$NON-NLS-1$
	/**
	 * Identical to JENA_RDFXML_INPUT_LANGUAGE; the pair only separates reading from writing at the
	 * call site.
	 */
	public static final String JENA_RDFXML_OUTPUT_LANGUAGE = "RDF/XML"; //$NON-NLS-1$
	/**
	 * Has no input counterpart here; it selects an abbreviated RDF/XML writer output.
	 */
	public static final String JENA_RDFXML_ABBREV_OUTPUT_LANGUAGE = "RDF/XML-ABBREV"; //$NON-NLS-1$
	/**
	 * Same string as JENA_RDFXML_OUTPUT_LANGUAGE.
	 */
	public static final String JENA_RDFXML_INPUT_LANGUAGE = "RDF/XML"; //$NON-NLS-1$
	/**
	 * Same string as JENA_NTRIPLE_OUTPUT_LANGUAGE.
	 */
	public static final String JENA_NTRIPLE_INPUT_LANGUAGE = "N-TRIPLE"; //$NON-NLS-1$
	/**
	 * Output only; no TURTLE input constant is declared.
	 */
	public static final String JENA_TURTLE_OUTPUT_LANGUAGE = "TURTLE"; //$NON-NLS-1$

	// JFS System Properties
	public static final String JFS_SYSTEM_ETAG = JFS_XML_NAMESPACE+"etag";
	/**
	 * The JFS namespace ends in a slash, so each of these is that namespace immediately followed
	 * by the property name.
	 */
	public static final String JFS_SYSTEM_RESOURCE_LOCATION = JFS_XML_NAMESPACE+"resourceLocation";
	/**
	 * Built the same way, ending in appId.
	 */
	public static final String JFS_SYSTEM_APP_ID = JFS_XML_NAMESPACE+"appId";
	/**
	 * Built the same way, ending in resourceContextId.
	 */
	public static final String JFS_SYSTEM_RESOURCE_CONTEXT_ID = JFS_XML_NAMESPACE+"resourceContextId";
	/**
	 * Built the same way, ending in resourceContext.
	 */
	public static final String JFS_SYSTEM_RESOURCE_CONTEXT = JFS_XML_NAMESPACE+"resourceContext";
	
	// PURL Terms System properties
	public final static String JFS_SYSTEM_FORMAT = "http://purl.org/dc/terms/format";
	/**
	 * Written out literally; each equals PURL_TERMS_XML_NAMESPACE plus a term, but only format,
	 * creator, contributor, created and modified have PURL_TERMS_* local name constants, isPartOf
	 * has none.
	 */
	public final static String JFS_SYSTEM_IS_PART_OF = "http://purl.org/dc/terms/isPartOf";
	/**
	 * Equals PURL_TERMS_XML_NAMESPACE + PURL_TERMS_CREATOR, though not built from them.
	 */
	public final static String JFS_SYSTEM_CREATOR = "http://purl.org/dc/terms/creator";
	/**
	 * Equals PURL_TERMS_XML_NAMESPACE + PURL_TERMS_CONTRIBUTOR.
	 */
	public final static String JFS_SYSTEM_CONTRIBUTOR = "http://purl.org/dc/terms/contributor";
	/**
	 * Equals PURL_TERMS_XML_NAMESPACE + PURL_TERMS_CREATED.
	 */
	public final static String JFS_SYSTEM_CREATED = "http://purl.org/dc/terms/created";
	/**
	 * Equals PURL_TERMS_XML_NAMESPACE + PURL_TERMS_MODIFIED.
	 */
	public final static String JFS_SYSTEM_MODIFIED = "http://purl.org/dc/terms/modified";

	/**
	 * Collects all 11 JFS_SYSTEM_* values, five in the JFS namespace and six in the dcterms
	 * namespace; it is a plain array, so a membership test means a linear scan with equals.
	 */
	public static final String[] JFS_SYSTEM_PROPERTIES = {JFS_SYSTEM_ETAG, JFS_SYSTEM_RESOURCE_LOCATION, JFS_SYSTEM_APP_ID, JFS_SYSTEM_RESOURCE_CONTEXT_ID, JFS_SYSTEM_RESOURCE_CONTEXT, JFS_SYSTEM_FORMAT, JFS_SYSTEM_IS_PART_OF, JFS_SYSTEM_CREATOR, JFS_SYSTEM_CONTRIBUTOR, JFS_SYSTEM_CREATED, JFS_SYSTEM_MODIFIED};

	// RDFS Schema namespace
	public static final String RDF_SCHEMA_XML_NAMESPACE  		= "http://www.w3.org/2000/01/rdf-schema#"; //$NON-NLS-1$
	/**
	 * Same value as the deprecated RDFS_PREFIX, with the same namespace pairing.
	 */
	public static final String RDF_SCHEMA_PREFIX                   = "rdfs"; //$NON-NLS-1$

	// RDF Schema Names
	public final static String RDF_LIST_NAMESPACE = RDF_XML_NAMESPACE+"List";
	/**
	 * The same string as RDFS_COMMENT; a check on the bare local name cannot tell which vocabulary
	 * was meant without the namespace.
	 */
	public final static String RDF_COMMENT = "comment"; //$NON-NLS-1$
	/**
	 * Local name of the attribute that holds an object URI on a property element.
	 */
	public final static String RDF_RESOURCE = "resource";
	/**
	 * Local name of the blank node identifier attribute.
	 */
	public final static String RDF_NODE_ID = "nodeID";
	/**
	 * Local name of the subject URI attribute on a description element; QN_RDF_ABOUT qualifies it.
	 */
	public final static String RDF_ABOUT = "about";
	/**
	 * Same value as JW_PREFIX; QN_RDF_JAZZ_WIDGET uses it as a local part, not as a prefix.
	 */
	public final static String JW = "jw";
	/**
	 * Attribute local name; RDF_PARSE_TYPE_RESOURCE is the value this attribute takes for nested
	 * resources.
	 */
	public final static String RDF_PARSE_TYPE = "parseType";
	/**
	 * Same string as SPARQL_DATATYPE, in a different vocabulary.
	 */
	public final static String RDF_DATATYPE = "datatype";
	/**
	 * Capitalized class name, distinct from RDF_PROPERTY-like lowercase property names since XML
	 * names are case-sensitive.
	 */
	public final static String RDF_PROPERTY = "Property";
	/**
	 * Local name of the type property; QN_RDF_TYPE qualifies it.
	 */
	public final static String RDF_TYPE = "type";
	/**
	 * XSD namespace ending in a hash plus dateTime gives the full datatype URI.
	 */
	public final static String RDF_DATATYPE_DATE_TIME_VALUE = XSD_XML_NAMESPACE+"dateTime";
	/**
	 * Built the same way, ending in boolean.
	 */
	public final static String RDF_DATATYPE_BOOLEAN_VALUE = XSD_XML_NAMESPACE+"boolean";
	/**
	 * Built the same way, ending in string.
	 */
	public final static String RDF_DATATYPE_STRING_VALUE = XSD_XML_NAMESPACE+"string";
	/**
	 * Appends int, naming xsd:int, a 32-bit type that XSD keeps distinct from xsd:integer; a
	 * literal typed with the other URI will not equal this one.
	 */
	public final static String RDF_DATATYPE_INTEGER_VALUE = XSD_XML_NAMESPACE+"int";
	/**
	 * Capitalized element name; QN_RDF_DESCRIPTION qualifies it with the RDF namespace.
	 */
	public final static String RDF_DESCRIPTION = "Description";
	/**
	 * QN_RDF_DASHBOARD puts this local name in the dashboard namespace, not the RDF one.
	 */
	public final static String RDF_DASHBOARD = "Dashboard";
	/**
	 * Capitalized class name for reified statements; RDF_SUBJECT, RDF_PREDICATE and RDF_OBJECT are
	 * its property names.
	 */
	public final static String RDF_STATEMENT = "Statement";
	/**
	 * Property local name of a reified statement.
	 */
	public final static String RDF_SUBJECT = "subject";
	/**
	 * Property local name of a reified statement.
	 */
	public final static String RDF_PREDICATE = "predicate";
	/**
	 * Property local name of a reified statement.
	 */
	public final static String RDF_OBJECT = "object";
	/**
	 * Bare local name; PURL_TERMS_CREATOR holds the same string.
	 */
	public final static String RDF_CREATOR = "creator";
	/**
	 * Bare local name; PURL_TERMS_CREATED holds the same string.
	 */
	public final static String RDF_CREATED = "created";
	/**
	 * Bare local name; PURL_TERMS_MODIFIED holds the same string.
	 */
	public final static String RDF_MODIFIED = "modified";
	public final static String RDF_FIRST = "rdf_first";
	public final static String RDF_CONTRIBUTER = "contributer";
	/**
	 * Local name of the root element; QN_RDF qualifies it.
	 */
	public final static String RDF = "RDF";
	/**
	 * Local name of the attribute that gives a resource a fragment identifier relative to the
	 * base.
	 */
	public final static String RDF_ID = "ID";
	/**
	 * Capitalized value for the parseType attribute, not an element name.
	 */
	public final static String RDF_PARSE_TYPE_RESOURCE = "Resource";
	/**
	 * Local name in the RDF Schema vocabulary despite sitting with the RDF names.
	 */
	public final static String RDFS_MEMBER = "member";
	/**
	 * Local name of the empty-list terminator.
	 */
	public final static String RDF_NIL = "nil";
	/**
	 * Local name used by QN_RDFS_LABLE and QN_IA_LABEL's counterpart in another namespace.
	 */
	public final static String RDFS_LABEL = "label";
	/**
	 * Identical to RDF_COMMENT.
	 */
	public final static String RDFS_COMMENT = "comment";
	
	// Commonly Used Qualified Names
	public final static QName QN_RDF_ABOUT = new QName(IConstants.RDF_XML_NAMESPACE, IConstants.RDF_ABOUT, IConstants.RDF_PREFIX);
	/**
	 * Pairs JW_XML_NAMESPACE with local part jw and prefix XMLNS, so its prefix:local form reads
	 * xmlns:jw, the shape of a declaration that binds jw to the widget namespace.
	 */
	public final static QName QN_RDF_JAZZ_WIDGET = new QName(IConstants.JW_XML_NAMESPACE, IConstants.JW, IConstants.XMLNS);
	/**
	 * QName for the parseType attribute; callers compare its value to RDF_PARSE_TYPE_RESOURCE.
	 */
	public final static QName QN_RDF_PARSE_TYPE = new QName(IConstants.RDF_XML_NAMESPACE, IConstants.RDF_PARSE_TYPE, IConstants.RDF_PREFIX);
	/**
	 * QName of the root element; a document whose root does not equal this by namespace and local
	 * part is not this RDF/XML form.
	 */
	public final static QName QN_RDF = new QName(IConstants.RDF_XML_NAMESPACE, IConstants.RDF, IConstants.RDF_PREFIX);
	/**
	 * QName of the description element, in the RDF namespace with the rdf prefix.
	 */
	public final static QName QN_RDF_DESCRIPTION = new QName(IConstants.RDF_XML_NAMESPACE, IConstants.RDF_DESCRIPTION, IConstants.RDF_PREFIX);
	/**
	 * Despite the RDF in its name, the namespace is JDB_XML_NAMESPACE with prefix jdb.
	 */
	public final static QName QN_RDF_DASHBOARD = new QName(IConstants.JDB_XML_NAMESPACE, IConstants.RDF_DASHBOARD, IConstants.JDB_PREFIX);
	/**
	 * QName of the resource attribute.
	 */
	public final static QName QN_RDF_RESOURCE = new QName(IConstants.RDF_XML_NAMESPACE, IConstants.RDF_RESOURCE, IConstants.RDF_PREFIX); 
	/**
	 * QName of the nodeID attribute.
	 */
	public final static QName QN_RDF_NODE_ID = new QName(IConstants.RDF_XML_NAMESPACE, IConstants.RDF_NODE_ID, IConstants.RDF_PREFIX);
	/**
	 * QName of the ID attribute.
	 */
	public final static QName QN_RDF_ID = new QName(IConstants.RDF_XML_NAMESPACE, IConstants.RDF_ID, IConstants.RDF_PREFIX);
	/**
	 * QName of the datatype attribute; the values it takes include the RDF_DATATYPE_*_VALUE
	 * strings.
	 */
	public final static QName QN_RDF_DATATYPE = new QName(IConstants.RDF_XML_NAMESPACE, IConstants.RDF_DATATYPE, IConstants.RDF_PREFIX);
	/**
	 * QName of the type property.
	 */
	public final static QName QN_RDF_TYPE = new QName(IConstants.RDF_XML_NAMESPACE, IConstants.RDF_TYPE, IConstants.RDF_PREFIX);
	/**
	 * QName of the Property class.
	 */
	public final static QName QN_RDF_PROPERTY = new QName(IConstants.RDF_XML_NAMESPACE, IConstants.RDF_PROPERTY, IConstants.RDF_PREFIX);
	
	/**
	 * Built from the deprecated RDFS constants, but since they equal the RDF_SCHEMA_* ones the
	 * result equals a QName built from those.
	 */
	public final static QName QN_RDFS_LABLE = new QName(IConstants.RDFS_XML_NAMESPACE, IConstants.RDFS_LABEL, IConstants.RDFS_PREFIX);
	
	/*
	 * RDF Compact Rendering Names
	 * 
	 * http://galbenia.net/xmlns/prod/jazz/process/1.0/CompactRendering
	 */

	public static final String JP_COMPACT_RENDERING = "CompactRendering";
	/**
	 * Local name of the compact rendering element; QN_JP and QN_JP_PRESENTATION use it in two
	 * namespaces.
	 */
	public static final String JP_ICON = "icon";
	/**
	 * Same string as OSLC_CORE_SMALL_PREVIEW.
	 */
	public static final String JP_SMALL_PREVIEW = "smallPreview";
	/**
	 * Same string as OSLC_CORE_LARGE_PREVIEW.
	 */
	public static final String JP_LARGE_PREVIEW = "largePreview";
	/**
	 * Uses an underscore, while the OSLC core hint names are camel case, so the two forms never
	 * match each other.
	 */
	public static final String JP_PREFERRED_WIDTH = "preferred_width";
	/**
	 * Underscore form like JP_PREFERRED_WIDTH.
	 */
	public static final String JP_PREFERRED_HEIGHT = "preferred_height";
	/**
	 * Same string as OSLC_CORE_INITIAL_HEIGHT.
	 */
	public static final String JP_INITIAL_HEIGHT = "initialHeight";

	/**
	 * The QN_JP_* group lives in JP_XML_NAMESPACE and the QN_JP_PRESENTATION_* group in the
	 * presentation namespace; both use prefix jp, yet QN_JP_ICON.equals(QN_JP_PRESENTATION_ICON)
	 * is false because the namespaces differ.
	 */
	public final static QName QN_JP_ICON = new QName(IConstants.JP_XML_NAMESPACE, IConstants.JP_ICON, IConstants.JP_PREFIX); 
	/**
	 * Process-namespace QName for smallPreview.
	 */
	public final static QName QN_JP_SMALL_PREVIEW = new QName(IConstants.JP_XML_NAMESPACE, IConstants.JP_SMALL_PREVIEW, IConstants.JP_PREFIX); 
	/**
	 * Process-namespace QName for largePreview.
	 */
	public final static QName QN_JP_LARGE_PREVIEW = new QName(IConstants.JP_XML_NAMESPACE, IConstants.JP_LARGE_PREVIEW, IConstants.JP_PREFIX); 
	/**
	 * Process-namespace QName for preferred_width.
	 */
	public final static QName QN_JP_PREFERRED_WIDTH = new QName(IConstants.JP_XML_NAMESPACE, IConstants.JP_PREFERRED_WIDTH, IConstants.JP_PREFIX); 
	/**
	 * Process-namespace QName for preferred_height.
	 */
	public final static QName QN_JP_PREFERRED_HEIGHT = new QName(IConstants.JP_XML_NAMESPACE, IConstants.JP_PREFERRED_HEIGHT, IConstants.JP_PREFIX);
	/**
	 * Process-namespace QName for initialHeight.
	 */
	public final static QName QN_JP_INITIAL_HEIGHT = new QName(IConstants.JP_XML_NAMESPACE, IConstants.JP_INITIAL_HEIGHT, IConstants.JP_PREFIX);
	
	/**
	 * Presentation-namespace counterpart of QN_JP_ICON with the same local part and prefix.
	 */
	public final static QName QN_JP_PRESENTATION_ICON = new QName(IConstants.JP_XML_PRESENTATION_NAMESPACE, IConstants.JP_ICON, IConstants.JP_PREFIX); 
	/**
	 * Presentation counterpart of QN_JP_SMALL_PREVIEW.
	 */
	public final static QName QN_JP_PRESENTATION_SMALL_PREVIEW = new QName(IConstants.JP_XML_PRESENTATION_NAMESPACE, IConstants.JP_SMALL_PREVIEW, IConstants.JP_PREFIX); 
	/**
	 * Presentation counterpart of QN_JP_LARGE_PREVIEW.
	 */
	public final static QName QN_JP_PRESENTATION_LARGE_PREVIEW = new QName(IConstants.JP_XML_PRESENTATION_NAMESPACE, IConstants.JP_LARGE_PREVIEW, IConstants.JP_PREFIX); 
	/**
	 * Presentation counterpart of QN_JP_PREFERRED_WIDTH.
	 */
	public final static QName QN_JP_PRESENTATION_PREFERRED_WIDTH = new QName(IConstants.JP_XML_PRESENTATION_NAMESPACE, IConstants.JP_PREFERRED_WIDTH, IConstants.JP_PREFIX); 
	/**
	 * Presentation counterpart of QN_JP_PREFERRED_HEIGHT.
	 */
	public final static QName QN_JP_PRESENTATION_PREFERRED_HEIGHT = new QName(IConstants.JP_XML_PRESENTATION_NAMESPACE, IConstants.JP_PREFERRED_HEIGHT, IConstants.JP_PREFIX);
	/**
	 * Presentation counterpart of QN_JP_INITIAL_HEIGHT.
	 */
	public final static QName QN_JP_PRESENTATION_INITIAL_HEIGHT = new QName(IConstants.JP_XML_PRESENTATION_NAMESPACE, IConstants.JP_INITIAL_HEIGHT, IConstants.JP_PREFIX);
	/**
	 * Presentation-namespace QName of the CompactRendering element.
	 */
	public final static QName QN_JP_PRESENTATION = new QName(IConstants.JP_XML_PRESENTATION_NAMESPACE, IConstants.JP_COMPACT_RENDERING, IConstants.JP_PREFIX);
	
	/**
	 * Process-namespace QName of the CompactRendering element.
	 */
	public final static QName QN_JP = new QName(IConstants.JP_XML_NAMESPACE, IConstants.JP_COMPACT_RENDERING, IConstants.JP_PREFIX);
	
	/*
	 * 	PURL Terms 
	 * 
	 * http://purl.org/dc/terms/
	 */
	public final static String PURL_TERMS_CONTRIBUTOR =  "contributor";
	/**
	 * Bare dcterms local names; only publisher, contributor, title, relation, type, modified,
	 * creator and created get QNames below.
	 */
	public final static String PURL_TERMS_MODIFIED =  "modified";
	public final static String PURL_TERMS_CREATOR =   "creator";
	public final static String PURL_TERMS_CREATED =  "created";
	/**
	 * Has no QName constant in this interface.
	 */
	public final static String PURL_TERMS_SOURCE =  "source";
	/**
	 * Has a QName constant further down.
	 */
	public final static String PURL_TERMS_PUBLISHER =  "publisher";
	/**
	 * Appended to the dcterms namespace by BASELINE_RDF_NAME_PROPERTY.
	 */
	public final static String PURL_TERMS_TITLE =  "title";
	/**
	 * Has a QName constant further down.
	 */
	public final static String PURL_TERMS_RELATION =  "relation";
	/**
	 * Same word as the end of JFS_SYSTEM_FORMAT, which is written out in full.
	 */
	public final static String PURL_TERMS_FORMAT =  "format";
	/**
	 * Same string as RDF_TYPE and INFO_TYPE; only the namespace separates them.
	 */
	public final static String PURL_TERMS_TYPE =  "type";
	/**
	 * Appended to the dcterms namespace by BASELINE_RDF_DESCRIPTION_PROPERTY.
	 */
	public final static String PURL_TERMS_DESCRIPTION =  "description";
	/**
	 * Has no QName constant in this interface.
	 */
	public final static String PURL_TERMS_REQUIRES =  "requires";
	
	
	/**
	 * dcterms QNames pair the namespace with PURL_TERMS_PREFIX.
	 */
	public final static QName QN_PURL_TERMS_PUBLISHER = new QName(PURL_TERMS_XML_NAMESPACE, PURL_TERMS_PUBLISHER, PURL_TERMS_PREFIX); 
	/**
	 * dcterms QName for contributor.
	 */
	public final static QName QN_PURL_TERMS_CONTRIBUTOR = new QName(PURL_TERMS_XML_NAMESPACE, PURL_TERMS_CONTRIBUTOR, PURL_TERMS_PREFIX); 
	/**
	 * dcterms QName for title.
	 */
	public final static QName QN_PURL_TERMS_TITLE = new QName(PURL_TERMS_XML_NAMESPACE, PURL_TERMS_TITLE, PURL_TERMS_PREFIX);
	
	/**
	 * dcterms QName for relation.
	 */
	public final static QName QN_PURL_TERMS_RELATION = new QName(PURL_TERMS_XML_NAMESPACE, PURL_TERMS_RELATION, PURL_TERMS_PREFIX);
	/**
	 * dcterms QName for type.
	 */
	public final static QName QN_PURL_TERMS_TYPE = new QName(PURL_TERMS_XML_NAMESPACE, PURL_TERMS_TYPE, PURL_TERMS_PREFIX);
	
	/**
	 * dcterms QName for modified.
	 */
	public final static QName QN_PURL_TERMS_MODIFIED = new QName(PURL_TERMS_XML_NAMESPACE, PURL_TERMS_MODIFIED, PURL_TERMS_PREFIX);
	/**
	 * dcterms QName for creator.
	 */
	public final static QName QN_PURL_TERMS_CREATOR = new QName(PURL_TERMS_XML_NAMESPACE, PURL_TERMS_CREATOR, PURL_TERMS_PREFIX);	
	/**
	 * dcterms QName for created.
	 */
	public final static QName QN_PURL_TERMS_CREATED =new QName(PURL_TERMS_XML_NAMESPACE, PURL_TERMS_CREATED, PURL_TERMS_PREFIX);	
	
	/*
	 * JAZZ Widget Styles
	 * 
	 * jw => http://galbenia.net/xmlns/prod/jazz/widget/1.0/;
	 */
	// Pages
	public static final String JW_PAGES = "pages";
	/**
	 * XML names are case-sensitive, so the capitalized names in this group are different names
	 * from their lowercase neighbours, for example JW_PAGE versus JW_PAGES.
	 */
	public static final String JW_PAGE = "Page";
	/**
	 * Lowercase plural, distinct from JW_PAGE_WIDGET.
	 */
	public static final String JW_PAGE_WIDGETS = "widgets";
	/**
	 * Capitalized singular, distinct from JW_PAGE_WIDGETS.
	 */
	public static final String JW_PAGE_WIDGET = "Widget";
	/**
	 * Widget definition local name.
	 */
	public static final String JW_DEFINITION = "definition";
	/**
	 * Same string as JP_ICON and OSLC_CORE_ICON.
	 */
	public static final String JW_ICON = "icon";
	
	// Layout data
	public static final String JW_LAYOUT = "layout";
	/**
	 * Differs from JW_LAYOUT only by capitalization, which makes it a different XML name.
	 */
	public static final String JW_LAYOUT_CONTAINER = "Layout";
	/**
	 * Capitalized name distinct from JW_DATA.
	 */
	public static final String JW_LAYOUT_DATA = "LayoutData";
	/**
	 * Lowercase name distinct from JW_LAYOUT_DATA.
	 */
	public static final String JW_DATA = "data";
	/**
	 * Plural lowercase, distinct from JW_COLUMN.
	 */
	public static final String JW_COLUMNS = "columns";
	/**
	 * Capitalized singular, distinct from JW_COLUMNS.
	 */
	public static final String JW_COLUMN = "Column";
	/**
	 * Same string as DIAGRAM_WIDTH, in a different vocabulary.
	 */
	public static final String JW_COLUMN_WIDTH = "width";
	
	// Jazz Widget QNames
	public final static QName QN_JW_PAGES = new QName(IConstants.JW_XML_NAMESPACE, IConstants.JW_PAGES, IConstants.JW_PREFIX); 
	/**
	 * Each QN_JW_* QName pairs the widget namespace and prefix with one local name from the group
	 * above.
	 */
	public final static QName QN_JW_PAGE = new QName(IConstants.JW_XML_NAMESPACE, IConstants.JW_PAGE, IConstants.JW_PREFIX); 
	/**
	 * Widget-namespace QName for widgets.
	 */
	public final static QName QN_JW_PAGE_WIDGETS = new QName(IConstants.JW_XML_NAMESPACE, IConstants.JW_PAGE_WIDGETS, IConstants.JW_PREFIX); 
	/**
	 * Widget-namespace QName for Widget.
	 */
	public final static QName QN_JW_PAGE_WIDGET = new QName(IConstants.JW_XML_NAMESPACE, IConstants.JW_PAGE_WIDGET, IConstants.JW_PREFIX); 
	/**
	 * Widget-namespace QName for definition.
	 */
	public final static QName QN_JW_DEFINITION = new QName(IConstants.JW_XML_NAMESPACE, IConstants.JW_DEFINITION, IConstants.JW_PREFIX); 
	/**
	 * Widget-namespace QName for icon.
	 */
	public final static QName QN_JW_ICON = new QName(IConstants.JW_XML_NAMESPACE, IConstants.JW_ICON, IConstants.JW_PREFIX); 
	/**
	 * Widget-namespace QName for Layout.
	 */
	public final static QName QN_JW_LAYOUT_CONTAINER = new QName(IConstants.JW_XML_NAMESPACE, IConstants.JW_LAYOUT_CONTAINER, IConstants.JW_PREFIX); 
	/**
	 * Widget-namespace QName for layout.
	 */
	public final static QName QN_JW_LAYOUT = new QName(IConstants.JW_XML_NAMESPACE, IConstants.JW_LAYOUT, IConstants.JW_PREFIX); 
	/**
	 * Widget-namespace QName for LayoutData.
	 */
	public final static QName QN_JW_LAYOUT_DATA = new QName(IConstants.JW_XML_NAMESPACE, IConstants.JW_LAYOUT_DATA, IConstants.JW_PREFIX); 
	/**
	 * Widget-namespace QName for data.
	 */
	public final static QName QN_JW_DATA = new QName(IConstants.JW_XML_NAMESPACE, IConstants.JW_DATA, IConstants.JW_PREFIX); 
	/**
	 * Widget-namespace QName for columns.
	 */
	public final static QName QN_JW_COLUMNS = new QName(IConstants.JW_XML_NAMESPACE, IConstants.JW_COLUMNS, IConstants.JW_PREFIX); 
	/**
	 * Widget-namespace QName for Column.
	 */
	public final static QName QN_JW_COLUMN = new QName(IConstants.JW_XML_NAMESPACE, IConstants.JW_COLUMN, IConstants.JW_PREFIX); 
	/**
	 * Widget-namespace QName for width.
	 */
	public final static QName QN_JW_COLUMN_WIDTH = new QName(IConstants.JW_XML_NAMESPACE, IConstants.JW_COLUMN_WIDTH, IConstants.JW_PREFIX); 
	
	// End - Jazz Widget
	
	/*
	 * OSLC Discovery names
	 */

	public static final String OSLC_DISCOVERY_SERVICE_PROVIDER_CATALOG = "ServiceProviderCatalog";
	/**
	 * Capitalized class names; this one is a prefix of OSLC_DISCOVERY_SERVICE_PROVIDER_CATALOG, so
	 * startsWith would match both.
	 */
	public static final String OSLC_DISCOVERY_SERVICE_PROVIDER = "ServiceProvider";
	/**
	 * Same string as ATOM_ENTRY.
	 */
	public static final String OSLC_DISCOVERY_ENTRY = "entry";
	/**
	 * Discovery property local name.
	 */
	public static final String OSLC_DISCOVERY_DETAILS= "details";
	/**
	 * Discovery property local name.
	 */
	public static final String OSLC_DISCOVERY_SERVICES = "services";

	
	/*
	 * OSLC Encoding
	 * 
	 * http://open-services.net/ns/am#s
	 */
	 public static final String  OSLC_AM_SERVICE_PROVIDER_CATALOG_TITLE  = "OSLC AM Service Provider Catalog";
	 /**
	  * Same string as OSLC_RM_SERVICE_DESCRIPTOR.
	  */
	 public static final String  OSLC_AM_SERVICE_DESCRIPTOR  = "ServiceDescriptor";
	 /**
	  * Same string as OSLC_RM_RESOURCE_FACTORY.
	  */
	 public static final String  OSLC_AM_RESOURCE_FACTORY    = "ResourceFactory";
	 /**
	  * AM link factory local name.
	  */
	 public static final String  OSLC_AM_LINK_FACTORY    = "LinkFactory";
	 /**
	  * AM resource picker descriptor local name.
	  */
	 public static final String OSLC_AM_RESOURCE_PICKER_DESCRIPTOR = "ResourcePickerDescriptor";
	 /**
	  * Capitalized, so distinct from OSLC_CORE_SELECTION_DIALOG.
	  */
	 public static final String  OSLC_AM_SELECTION_DIALOG    = "SelectionDialog";
	 /**
	  * Same string as OSLC_CORE_HINT_WIDTH and OSLC_CORE_SELECTION_DIALOG_WIDTH.
	  */
	 public static final String OSLC_AM_SELECTION_DIALOG_WIDTH = "hintWidth";
	 /**
	  * Same string as OSLC_CORE_HINT_HEIGHT and OSLC_CORE_SELECTION_DIALOG_HEIGHT.
	  */
	 public static final String OSLC_AM_SELECTION_DIALOG_HEIGHT = "hintHeight";
	 /**
	  * Selection dialog widget local name.
	  */
	 public static final String OSLC_AM_SELECTION_DIALOG_WIDGET = "widget";
	
	 /**
	  * Lowercase property form of OSLC_AM_RESOURCE_FACTORY.
	  */
	 public static final String	  OSLC_AM_RESOURCE_FACTORY_URL = "resourceFactory";
	 /**
	  * Local name appended to the AM 2 namespace on the next line.
	  */
	 public static final String	  OSLC_AM_LINKTYPE_ELM    = "LinkType";
	 /**
	  * AM 2 namespace ending in a hash plus LinkType gives the full class URI.
	  */
	 public static final String  OSLC_AM_LINKTYPE = OSLC_AM2_XML_NAMESPACE + OSLC_AM_LINKTYPE_ELM;
	 /**
	  * Full AM 2 class URI ending in Resource.
	  */
	 public static final String  OSLC_AM_RESOURCE = OSLC_AM2_XML_NAMESPACE + "Resource";
	 /**
	  * Full AM 2 class URI ending in Diagram.
	  */
	 public static final String  OSLC_AM_DIAGRAM = OSLC_AM2_XML_NAMESPACE + "Diagram";
	 /**
	  * Full AM 2 term ending in default.
	  */
	 public static final String  OSLC_AM_DEFAULT = OSLC_AM2_XML_NAMESPACE + "default";
		
    /**
     * Built like OSLC_AM_DEFAULT but in the CM 2 namespace.
     */
    public static final String  OSLC_CM_DEFAULT = OSLC_CM2_XML_NAMESPACE + "default";
     /*
     * RM OSLC Encoding
     * 
     * http://open-services.net/ns/rm#s
     */
     public static final String  OSLC_RM_SERVICE_PROVIDER_CATALOG_TITLE  = "OSLC RM Service Provider Catalog";
     /**
      * Same string as OSLC_AM_SERVICE_DESCRIPTOR.
      */
     public static final String  OSLC_RM_SERVICE_DESCRIPTOR  = "ServiceDescriptor";
     /**
      * Same string as OSLC_AM_RESOURCE_FACTORY.
      */
     public static final String  OSLC_RM_RESOURCE_FACTORY    = "ResourceFactory";
     /**
      * Same string as OSLC_AM_RESOURCE_FACTORY_URL.
      */
     public static final String	  OSLC_RM_RESOURCE_FACTORY_URL = "resourceFactory";
     /**
      * Appended to the RM 2 namespace by OSLC_RM2_REQUIREMENT.
      */
     public static final String	  OSLC_RM_REQUIREMENT_ELM    = "Requirement";
     /**
      * Appended to the RM 2 namespace by OSLC_RM2_COLLECTION.
      */
     public static final String	  OSLC_RM_COLLECTION_ELM    = "RequirementCollection";
     /**
      * RM 2 namespace ending in a hash plus Requirement gives the full class URI.
      */
     public static final String  OSLC_RM2_REQUIREMENT = OSLC_RM2_XML_NAMESPACE + OSLC_RM_REQUIREMENT_ELM;
     /**
      * RM 2 namespace plus RequirementCollection.
      */
     public static final String  OSLC_RM2_COLLECTION = OSLC_RM2_XML_NAMESPACE + OSLC_RM_COLLECTION_ELM;

     /*
      * Compact
      * 
      * http://open-services.net/ns/core#s
      */
      public static final String OSLC_CORE_COMPACT = "Compact";
      /**
       * Capitalized class names for compact rendering in the OSLC core vocabulary.
       */
      public static final String OSLC_CORE_PREVIEW = "Preview";
      /**
       * Lowercase property local name.
       */
      public static final String     OSLC_CORE_DOCUMENT        =         "document";
      /**
       * Same string as OSLC_AM_SELECTION_DIALOG_WIDTH.
       */
      public static final String OSLC_CORE_HINT_WIDTH        = "hintWidth";
  	/**
  	 * Same string as OSLC_AM_SELECTION_DIALOG_HEIGHT.
  	 */
  	public static final String OSLC_CORE_HINT_HEIGHT       = "hintHeight";
  	/**
  	 * Same string as JP_ICON.
  	 */
  	public static final String OSLC_CORE_ICON              = "icon";
  	/**
  	 * Same string as JP_SMALL_PREVIEW.
  	 */
  	public static final String OSLC_CORE_SMALL_PREVIEW     = "smallPreview";
  	/**
  	 * Same string as JP_LARGE_PREVIEW.
  	 */
  	public static final String OSLC_CORE_LARGE_PREVIEW     = "largePreview";
  	/**
  	 * Same string as JP_INITIAL_HEIGHT.
  	 */
  	public static final String OSLC_CORE_INITIAL_HEIGHT    = "initialHeight";

	/**
	 * Lowercase, so distinct from OSLC_AM_SELECTION_DIALOG.
	 */
	public final static String OSLC_CORE_SELECTION_DIALOG        ="selectionDialog";
	/**
	 * Lowercase property name; OSLC_CORE_DIALOG on the next line is the capitalized class name.
	 */
	public final static String   OSLC_CORE_DIALOG_TYPE = "dialog";
  	/**
  	 * Capitalized class name, distinct from OSLC_CORE_DIALOG_TYPE.
  	 */
  	public final static String OSLC_CORE_DIALOG     = "Dialog";
   	/**
   	 * Same string as OSLC_CORE_HINT_WIDTH.
   	 */
   	public final static String OSLC_CORE_SELECTION_DIALOG_WIDTH = "hintWidth";
   	/**
   	 * Same string as OSLC_CORE_HINT_HEIGHT.
   	 */
   	public final static String OSLC_CORE_SELECTION_DIALOG_HEIGHT = "hintHeight";
  	/**
  	 * Capitalized class name for query response metadata.
  	 */
  	public final static String OSLC_CORE_RESPONSE_INFO    ="ResponseInfo";
   	  
  	/**
  	 * Capitalized, same as the Link header name only in spelling; one is an element and the other
  	 * a header.
  	 */
  	public final static String OSLC_COMMON_LINK_ELM    = "Link";
	/**
	 * Capitalized class name of an OSLC error.
	 */
	public final static String OSLC_ERROR_ERROR    = "Error";
	/**
	 * Property holding the error's status code.
	 */
	public final static String OSLC_ERROR_STATUS_CODE    = "statusCode";
	/**
	 * Property holding the error message.
	 */
	public final static String OSLC_ERROR_MESSAGE   = "message";
	/**
	 * Camel-case property name.
	 */
	public final static String OSLC_CORE_READONLY = "readOnly";
	/**
	 * Property name for a query result count.
	 */
	public final static String OSLC_QUERY_TOTALCOUNT = "totalCount";
	/**
	 * These OSLC query parameter names contain a dot, which is an unreserved URI character, so the
	 * name needs no percent-encoding; the value still does.
	 */
	public final static String OSLC_QUERY_WHERE = "oslc.where";
	/**
	 * Query parameter name for property selection.
	 */
	public final static String OSLC_QUERY_SELECT = "oslc.select";
	/**
	 * Query parameter name for search terms.
	 */
	public final static String OSLC_QUERY_SEARCH_TERM = "oslc.searchTerms";
	/**
	 * Query parameter name for ordering.
	 */
	public final static String OSLC_QUERY_ORDER_BY = "oslc.orderBy";
	/**
	 * Not an XML prefix but the query parameter that declares prefixes; OSLC_CORE_PREFIX is the
	 * prefix itself.
	 */
	public final static String OSLC_PREFIX = "oslc.prefix";
	/**
	 * Query parameter name for property selection on a single resource.
	 */
	public final static String OSLC_QUERY_PROPERTIES = "oslc.properties";
	
	 /**
	  * OSLC core property local name.
	  */
	 public final static String OSLC_CORE_USAGE = "usage";
	/**
	 * Camel-case local name.
	 */
	public final static String JP_CONSUMER_REGISTRY = "consumerRegistry";
	 
	 /*
      * Open Search
      * 
      * http://a9.com/-/spec/opensearch/1.1/
      */
  	public final static String SEARCH_TOTAL_RESULTS="totalResults";
  	/**
  	 * OpenSearch local names; each has a QN_SEARCH_* QName below.
  	 */
  	public final static String SEARCH_START_INDEX = "startIndex";
  	/**
  	 * OpenSearch local name for page size.
  	 */
  	public final static String SEARCH_ITEMS_PER_PAGE = "itemsPerPage";
	   
  	/**
  	 * OpenSearch QName for totalResults.
  	 */
  	public final static QName QN_SEARCH_TOTAL_RESULTS = new QName(OPEN_SEARCH_XML_NAMESPACE, SEARCH_TOTAL_RESULTS, OPEN_SEARCH_PREFIX); 
  	/**
  	 * OpenSearch QName for startIndex.
  	 */
  	public final static QName QN_SEARCH_START_INDEX = new QName(OPEN_SEARCH_XML_NAMESPACE, SEARCH_START_INDEX, OPEN_SEARCH_PREFIX); 
  	/**
  	 * OpenSearch QName for itemsPerPage.
  	 */
  	public final static QName QN_SEARCH_ITEMS_PER_PAGE = new QName(OPEN_SEARCH_XML_NAMESPACE, SEARCH_ITEMS_PER_PAGE, OPEN_SEARCH_PREFIX); 
	   
  	/*
     * Friend of a Friend
     * 
     * http://xmlns.com/foaf/0.1/ Terms
     */
   	public static final String FOAF_NAME = "name";
   	/**
   	 * FOAF local name with a QName below.
   	 */
   	public static final String FOAF_NICK = "nick";
   	/**
   	 * FOAF local name with a QName below.
   	 */
   	public final static String FOAF_MBOX = "mbox";
   	/**
   	 * FOAF local name with a QName below.
   	 */
   	public final static String FOAF_IMG = "img";
   	/**
   	 * FOAF local name with a QName below.
   	 */
   	public final static String FOAF_PRIMARY_TOPIC = "primaryTopic";
	/**
	 * Unlike the other FOAF names here, it has no QName constant.
	 */
	public final static String FOAF_PAGE = "page";

   	/**
   	 * FOAF QNames pair the FOAF namespace with FOAF_PREFIX.
   	 */
   	public final static QName QN_FOAF_NAME = new QName(FOAF_XML_NAMESPACE, FOAF_NAME, FOAF_PREFIX); 
   	/**
   	 * FOAF QName for nick.
   	 */
   	public final static QName QN_FOAF_NICK = new QName(FOAF_XML_NAMESPACE, FOAF_NICK, FOAF_PREFIX); 
   	/**
   	 * FOAF QName for mbox.
   	 */
   	public final static QName QN_FOAF_MBOX = new QName(FOAF_XML_NAMESPACE, FOAF_MBOX, FOAF_PREFIX);
   	/**
   	 * FOAF QName for img.
   	 */
   	public final static QName QN_FOAF_IMG = new QName(FOAF_XML_NAMESPACE, FOAF_IMG, FOAF_PREFIX);
   	/**
   	 * FOAF QName for primaryTopic.
   	 */
   	public final static QName QN_FOAF_PRIMARY_TOPIC = new QName(FOAF_XML_NAMESPACE, FOAF_PRIMARY_TOPIC, FOAF_PREFIX);

    
   	/*
   	 * SPARQL Results Qualified Names
   	 * 
   	 * http://www.w3.org/2005/sparql-results#
   	 */
   	public final static String SPARQL_BINDING = "binding";
   	/**
   	 * Element local name in the SPARQL XML results format.
   	 */
   	public final static String SPARQL_DATATYPE = "datatype";
   	/**
   	 * Attribute and element name in the results format.
   	 */
   	public final static String SPARQL_NAME = "name";
   	/**
   	 * Attribute local name; QN_SPARQL_NAME uses it without a namespace.
   	 */
   	public final static String SPARQL_URI = "uri";
	/**
	 * Element local name for a literal result value.
	 */
	public final static String SPARQL_LITERAL="literal";
	/**
	 * Element local name for a result row.
	 */
	public final static String SPARQL_RESULT="result";
	
	/**
	 * Elements of the SPARQL XML results format are in its namespace, so these QNames carry it.
	 */
	public final static QName QN_SPARQL_BINDING = new QName(SPARQL_XML_NAMESPACE, SPARQL_BINDING, SPARQL_PREFIX);
	/**
	 * Built from the local part alone, so it has no namespace and no prefix; in the results format
	 * the datatype attribute on a literal element is unqualified, which is what this matches.
	 */
	public final static QName QN_SPARQL_DATATYPE = new QName(SPARQL_DATATYPE);
	/**
	 * Also namespace-free, matching the unqualified name attribute on a binding element.
	 */
	public final static QName QN_SPARQL_NAME = new QName(SPARQL_NAME);
	/**
	 * Namespaced QName for the literal element.
	 */
	public final static QName QN_SPARQL_LITERAL = new QName(SPARQL_XML_NAMESPACE, SPARQL_LITERAL, SPARQL_PREFIX);
	/**
	 * Namespaced QName for the uri element.
	 */
	public final static QName QN_SPARQL_URI = new QName(SPARQL_XML_NAMESPACE, SPARQL_URI, SPARQL_PREFIX);
	/**
	 * Namespaced QName for the result element.
	 */
	public final static QName QN_SPARQL_RESULT = new QName(SPARQL_XML_NAMESPACE, SPARQL_RESULT, SPARQL_PREFIX);
	
	/*
	 * ATOM
	 */
	public final static String ATOM_FEED = "feed";
	/**
	 * Same string as OSLC_DISCOVERY_ENTRY.
	 */
	public final static String ATOM_ENTRY = "entry";
	
	/**
	 * Atom local name used by QN_ATOM_CONTENT.
	 */
	public final static String ATOM_CONTENT = "content";
	/**
	 * Uses the whole Atom namespace, which has no trailing separator.
	 */
	public final static QName QN_ATOM_CONTENT = new QName(ATOM_XML_NAMESPACE, ATOM_CONTENT, ATOM_PREFIX);
   	  
	/*
	 * RMPS Enumerated types
	 */
	//Status Enumerations
	public final static String STATUS_STATE_ERROR="error";
	/**
	 * Status state values are compared as exact strings; each constant's value is a lowercase or
	 * camel-case word distinct from the others.
	 */
	public final static String STATUS_STATE_COMPLETED="completed";
	/**
	 * Camel-case value, so a case-sensitive comparison with inprogress fails.
	 */
	public final static String STATUS_STATE_IN_PROGRESS="inProgress";
	/**
	 * A status state value.
	 */
	public final static String STATUS_STATE_PENDING="pending";
	/**
	 * A status state value.
	 */
	public final static String STATUS_STATE_DROPPED="dropped";
	/**
	 * Differs from STATUS_STATE_CANCELED, so both must be tested when either counts as cancelled.
	 */
	public final static String STATUS_STATE_CANCELING="canceling";
	/**
	 * A status state value.
	 */
	public final static String STATUS_STATE_CANCELED="canceled";
	/**
	 * The constant's name mentions completion but the value is just warning.
	 */
	public final static String STATUS_STATE_COMPLETE_WITH_WARNING="warning";
	/**
	 * A status state value.
	 */
	public final static String STATUS_STATE_UNKNOWN="unknown";
	
	//Id
	public final static String STATUS_STATE_PROPERTY = RMPS_STATUS_XML_NAMESPACE+"state";
	/**
	 * Each STATUS_*_PROPERTY appends a local name directly to the status namespace, which ends in
	 * a slash.
	 */
	public final static String STATUS_REQUESTER_PROPERTY = RMPS_STATUS_XML_NAMESPACE+"requester";
	/**
	 * Status namespace plus requestId.
	 */
	public final static String STATUS_REQUEST_ID_PROPERTY = RMPS_STATUS_XML_NAMESPACE+"requestId";
	/**
	 * Status namespace plus requestTime.
	 */
	public final static String STATUS_REQUEST_TIME_PROPERTY = RMPS_STATUS_XML_NAMESPACE+"requestTime";
	/**
	 * Status namespace plus position.
	 */
	public final static String STATUS_POSITION_PROPERTY = RMPS_STATUS_XML_NAMESPACE+"position";
	/**
	 * Status namespace plus startTime.
	 */
	public final static String STATUS_START_TIME_PROPERTY = RMPS_STATUS_XML_NAMESPACE+"startTime";
	/**
	 * Status namespace plus stopTime.
	 */
	public final static String STATUS_STOP_TIME_PROPERTY = RMPS_STATUS_XML_NAMESPACE+"stopTime";
	/**
	 * Status namespace plus currentTime.
	 */
	public final static String STATUS_CURRENT_TIME_PROPERTY = RMPS_STATUS_XML_NAMESPACE+"currentTime";
	/**
	 * Status namespace plus dropCause.
	 */
	public final static String STATUS_DROP_CAUSE_PROPERTY = RMPS_STATUS_XML_NAMESPACE+"dropCause";
	/**
	 * The value ends in canceller, not in the constant's wording.
	 */
	public final static String STATUS_CANCELING_USER_PROPERTY = RMPS_STATUS_XML_NAMESPACE+"canceller";
	/**
	 * Status namespace plus exception.
	 */
	public final static String STATUS_EXCEPTION_PROPERTY = RMPS_STATUS_XML_NAMESPACE+"exception";
	/**
	 * Status namespace plus serviceKey.
	 */
	public final static String STATUS_SERVICE_KEY_PROPERTY = RMPS_STATUS_XML_NAMESPACE+"serviceKey";
	/**
	 * Status namespace plus syncKey.
	 */
	public final static String STATUS_SYNC_KEY_PROPERTY = RMPS_STATUS_XML_NAMESPACE+"syncKey";
	/**
	 * Status namespace plus provider.
	 */
	public final static String STATUS_PROVIDER_PROPERTY = RMPS_STATUS_XML_NAMESPACE+"provider";
	/**
	 * Status namespace plus providerName.
	 */
	public final static String STATUS_PROVIDER_NAME_PROPERTY = RMPS_STATUS_XML_NAMESPACE+"providerName";
	/**
	 * Status namespace plus importState.
	 */
	public final static String STATUS_IMPORT_STATE_PROPERTY = RMPS_STATUS_XML_NAMESPACE+"importState";
	/**
	 * Status namespace plus importWebUri.
	 */
	public final static String STATUS_IMPORT_WEB_URI_PROPERTY = RMPS_STATUS_XML_NAMESPACE +"importWebUri";
	/**
	 * Status namespace plus importStatusUri.
	 */
	public final static String STATUS_IMPORT_STATUS_URI_PROPERTY = RMPS_STATUS_XML_NAMESPACE +"importStatusUri";	
	
	//Folders Enumerations
	// Model Resource Properties
	@Deprecated
	public final static String FOLDERS_PARENT_PROPERTY = RMPS_FOLDERS_XML_NAMESPACE+"parent";
	/**
	 * Built from the deprecated folders namespace.
	 */
	@Deprecated
	public final static String FOLDERS_READ_ONLY_PROPERTY = RMPS_FOLDERS_XML_NAMESPACE+"readOnly";
	/**
	 * Also from the folders namespace.
	 */
	@Deprecated
	public final static String FOLDERS_PROVIDER_PROPERTY = RMPS_FOLDERS_XML_NAMESPACE+"provider";
	/**
	 * Named TYPE, but the appended local name is folder.
	 */
	@Deprecated
	public final static String FOLDERS_TYPE_PROPERTY = RMPS_FOLDERS_XML_NAMESPACE+"folder";
	
	/*
	 * Explorer External Metadata Keywords
	 */
	
	public final static String EXTERNAL_META_DATA = "externalMetaData";
	/**
	 * Built on the index namespace, not the explorer one, and repeats EXTERNAL_META_DATA's text
	 * rather than using that constant.
	 */
	public final static String EXTERNAL_META_DATA_PROPERTY = RMPS_INDEX_XML_NAMESPACE+"externalMetaData";
	
	
	//Importer Enumerations
	//importManifest
	public final static QName QN_IMPORT_MANIFEST = new QName(RMPS_IMPORTER_XML_NAMESPACE, "importManifest", RMPS_IMPORTER_PREFIX);
	/**
	 * Every import manifest QName pairs the importer namespace with RMPS_IMPORTER_PREFIX; this
	 * one's local part is groupId, the same text as GROUPS_ID.
	 */
	public final static QName QN_IMPORT_MANIFEST_GROUPS_ID = new QName(RMPS_IMPORTER_XML_NAMESPACE, "groupId", RMPS_IMPORTER_PREFIX);
	/**
	 * Importer QName for requestId.
	 */
	public final static QName QN_IMPORT_MANIFEST_REQUEST_ID = new QName(RMPS_IMPORTER_XML_NAMESPACE, "requestId", RMPS_IMPORTER_PREFIX);
	/**
	 * Importer QName for eclipseWorkspace.
	 */
	public final static QName QN_IMPORT_MANIFEST_ECLIPSE_WORKSPACE = new QName(RMPS_IMPORTER_XML_NAMESPACE, "eclipseWorkspace", RMPS_IMPORTER_PREFIX);
	/**
	 * Importer QName for localPath.
	 */
	public final static QName QN_IMPORT_MANIFEST_LOCAL_PATH = new QName(RMPS_IMPORTER_XML_NAMESPACE, "localPath", RMPS_IMPORTER_PREFIX);
	/**
	 * Importer QName for projectDirName.
	 */
	public final static QName QN_IMPORT_MANIFEST_PROJECT_DIR_NAME = new QName(RMPS_IMPORTER_XML_NAMESPACE, "projectDirName", RMPS_IMPORTER_PREFIX);
	/**
	 * Importer QName for projectAlias.
	 */
	public final static QName QN_IMPORT_MANIFEST_PROJECT_ALIAS = new QName(RMPS_IMPORTER_XML_NAMESPACE, "projectAlias", RMPS_IMPORTER_PREFIX);
	/**
	 * Importer QName for stream.
	 */
	public final static QName QN_IMPORT_MANIFEST_STREAM = new QName(RMPS_IMPORTER_XML_NAMESPACE, "stream", RMPS_IMPORTER_PREFIX);
	/**
	 * Importer QName for version.
	 */
	public final static QName QN_IMPORT_MANIFEST_VERSION = new QName(RMPS_IMPORTER_XML_NAMESPACE, "version", RMPS_IMPORTER_PREFIX);
	/**
	 * Importer QName for enableTimestampsUsage.
	 */
	public final static QName QN_IMPORT_MANIFEST_ENABLE_TIMESTAMPS_USAGE= new QName(RMPS_IMPORTER_XML_NAMESPACE, "enableTimestampsUsage", RMPS_IMPORTER_PREFIX);
	/**
	 * Importer QName for excludedExtensions.
	 */
	public final static QName QN_IMPORT_MANIFEST_EXCLUDED_EXTENSIONS = new QName(RMPS_IMPORTER_XML_NAMESPACE, "excludedExtensions", RMPS_IMPORTER_PREFIX);
	/**
	 * Importer QName for checksum.
	 */
	public final static QName QN_IMPORT_MANIFEST_CHECKSUM = new QName(RMPS_IMPORTER_XML_NAMESPACE, "checksum", RMPS_IMPORTER_PREFIX);	
	/**
	 * Importer QName for deltaOperations; the create, update and delete QNames below sit under it.
	 */
	public final static QName QN_IMPORT_MANIFEST_DELTA_OPERATIONS = new QName(RMPS_IMPORTER_XML_NAMESPACE, "deltaOperations", RMPS_IMPORTER_PREFIX);	
	/**
	 * Singular form of QN_IMPORT_MANIFEST_DUPLICATED_IDS.
	 */
	public final static QName QN_IMPORT_MANIFEST_DUPLICATED_ID = new QName(RMPS_IMPORTER_XML_NAMESPACE, "duplicatedId", RMPS_IMPORTER_PREFIX);	
	/**
	 * Plural container form of QN_IMPORT_MANIFEST_DUPLICATED_ID.
	 */
	public final static QName QN_IMPORT_MANIFEST_DUPLICATED_IDS = new QName(RMPS_IMPORTER_XML_NAMESPACE, "duplicatedIds", RMPS_IMPORTER_PREFIX);	
	/**
	 * Importer QName for mapEntry.
	 */
	public final static QName QN_IMPORT_MANIFEST_MAP_ENTRY = new QName(RMPS_IMPORTER_XML_NAMESPACE, "mapEntry", RMPS_IMPORTER_PREFIX);	
	/**
	 * Importer QName for pathmaps.
	 */
	public final static QName QN_IMPORT_MANIFEST_PATHMAPS = new QName(RMPS_IMPORTER_XML_NAMESPACE, "pathmaps", RMPS_IMPORTER_PREFIX);
	/**
	 * Container QName; QN_IMPORT_MODEL_TO_FOLDER_ENTRY names its entries.
	 */
	public final static QName QN_IMPORT_MANIFEST_MODEL_TO_FOLDER_MAP = new QName(RMPS_IMPORTER_XML_NAMESPACE, "modelToFolderMap", RMPS_IMPORTER_PREFIX);	
	/**
	 * Lacks MANIFEST in its name but uses the same namespace and prefix as the others.
	 */
	public final static QName QN_IMPORT_MODEL_TO_FOLDER_ENTRY = new QName(RMPS_IMPORTER_XML_NAMESPACE, "modelToFolderEntry", RMPS_IMPORTER_PREFIX);	
	/**
	 * Local part is modtimestamp, which differs from the constant's wording.
	 */
	public final static QName QN_IMPORT_MANIFEST_TIME_STAMP = new QName(RMPS_IMPORTER_XML_NAMESPACE, "modtimestamp", RMPS_IMPORTER_PREFIX);	
	/**
	 * Singular form of QN_IMPORT_MANIFEST_PROJECTS.
	 */
	public final static QName QN_IMPORT_MANIFEST_PROJECT = new QName(RMPS_IMPORTER_XML_NAMESPACE, "project",RMPS_IMPORTER_PREFIX);
	/**
	 * Importer QName for projectStructure.
	 */
	public final static QName QN_IMPORT_MANIFEST_PROJECT_STRUCTURE = new QName(RMPS_IMPORTER_XML_NAMESPACE, "projectStructure", RMPS_IMPORTER_PREFIX);
	/**
	 * Plural container form of QN_IMPORT_MANIFEST_PROJECT.
	 */
	public final static QName QN_IMPORT_MANIFEST_PROJECTS = new QName(RMPS_IMPORTER_XML_NAMESPACE, "projects", RMPS_IMPORTER_PREFIX);
	/**
	 * Importer QName for registeredDomains.
	 */
	public final static QName QN_IMPORT_MANIFEST_REGISTERED_DOMAINS = new QName(RMPS_IMPORTER_XML_NAMESPACE, "registeredDomains", RMPS_IMPORTER_PREFIX);		
	/**
	 * Importer QName for resources.
	 */
	public final static QName QN_IMPORT_MANIFEST_RESOURCES = new QName(RMPS_IMPORTER_XML_NAMESPACE, "resources", RMPS_IMPORTER_PREFIX);
	/**
	 * Importer QName for unknownDomains.
	 */
	public final static QName QN_IMPORT_MANIFEST_UNKNOWN_DOMAINS = new QName(RMPS_IMPORTER_XML_NAMESPACE, "unknownDomains", RMPS_IMPORTER_PREFIX);	
	/**
	 * Importer QName for usedDomains.
	 */
	public final static QName QN_IMPORT_MANIFEST_USED_DOMAINS = new QName(RMPS_IMPORTER_XML_NAMESPACE, "usedDomains", RMPS_IMPORTER_PREFIX);	
	/**
	 * Importer QName for invalidProjects.
	 */
	public final static QName QN_IMPORT_MANIFEST_INVALID_PROJECTS = new QName(RMPS_IMPORTER_XML_NAMESPACE, "invalidProjects", RMPS_IMPORTER_PREFIX);	
	/**
	 * Importer QName for ignoredPaths.
	 */
	public final static QName QN_IMPORT_MANIFEST_IGNORED_PATHS = new QName(RMPS_IMPORTER_XML_NAMESPACE, "ignoredPaths", RMPS_IMPORTER_PREFIX);	
	/**
	 * Importer QName whose local part is create.
	 */
	public final static QName QN_IMPORT_MANIFEST_CREATE_OPERATION =new QName(RMPS_IMPORTER_XML_NAMESPACE, "create", RMPS_IMPORTER_PREFIX);
	/**
	 * Importer QName whose local part is update.
	 */
	public final static QName QN_IMPORT_MANIFEST_UPDATE_OPERATION =new QName(RMPS_IMPORTER_XML_NAMESPACE, "update", RMPS_IMPORTER_PREFIX);
	/**
	 * Importer QName whose local part is delete.
	 */
	public final static QName QN_IMPORT_MANIFEST_DELETE_OPERATION =new QName(RMPS_IMPORTER_XML_NAMESPACE, "delete", RMPS_IMPORTER_PREFIX);
	/**
	 * Local part is resourceSize.
	 */
	public final static QName QN_IMPORT_MANIFEST_SIZE = new QName(RMPS_IMPORTER_XML_NAMESPACE, "resourceSize", RMPS_IMPORTER_PREFIX);
	/**
	 * Local part is errorManifest.
	 */
	public final static QName QN_IMPORT_MANIFEST_ERROR = new QName(RMPS_IMPORTER_XML_NAMESPACE, "errorManifest", RMPS_IMPORTER_PREFIX);	
  /**
   * Local part is antManifest.
   */
  public final static QName QN_IMPORT_MANIFEST_ANT = new QName(RMPS_IMPORTER_XML_NAMESPACE, "antManifest", RMPS_IMPORTER_PREFIX);
  /**
   * Local part is antScript.
   */
  public final static QName QN_IMPORT_MANIFEST_ANT_SCRIPT = new QName(RMPS_IMPORTER_XML_NAMESPACE, "antScript", RMPS_IMPORTER_PREFIX);
  
  /**
   * Bare import definition local names; each has a matching *_PROPERTY string below that prefixes
   * the importer namespace.
   */
  public final static String IMPORT_DEF_ENGINE_ID= "engineId";
  /**
   * Local name for the script path.
   */
  public final static String IMPORT_DEF_ANT_SCRIPT_PATH = "antScriptPath";
  /**
   * Local name paired with IMPORT_DEF_SCHEDULE_PROPERTY.
   */
  public final static String IMPORT_DEF_SCHEDULE = "schedule";
  /**
   * Lacks DEF in its name but still has a matching property string below.
   */
  public final static String IMPORT_NEXT_SCHEDULE = "nextSchedule";
  /**
   * Local name for the schedule interval.
   */
  public final static String IMPORT_DEF_SCHEDULE_INTERVAL = "scheduleInterval";
  public final static String IMPORT_DEF_SCHEDULE_TIME = "scheduleTime"; // Time of day
  public final static String IMPORT_DEF_SCHEDULE_WEEK_DAY = "scheduleWeekDay"; // Day of the week
  /**
   * Local name for the workspace path.
   */
  public final static String IMPORT_DEF_ECLIPSE_WORKSPACE_PATH = "eclipseWorkspacePath";
  /**
   * Local name paired with IMPORT_DEF_TRANSFER_TIME_OUT_PROPERTY.
   */
  public final static String IMPORT_DEF_TRANSFER_TIME_OUT="transferTimeOut";
  /**
   * Local name paired with IMPORT_DEF_ANT_EXECUTION_TIME_OUT_PROPERTY.
   */
  public final static String IMPORT_DEF_ANT_EXECUTION_TIME_OUT = "antExecutionTimeOut";
  /**
   * Local name for the file workspace; IMPORT_DEF_FILE_WORKSPACE_PATH starts with the same text.
   */
  public final static String IMPORT_DEF_FILE_WORKSPACE = "fileWorkspace";
  /**
   * Starts with the text of IMPORT_DEF_FILE_WORKSPACE, so a startsWith test on that name also
   * matches this one.
   */
  public final static String IMPORT_DEF_FILE_WORKSPACE_PATH = "fileWorkspacePath";
  public final static String IMPORT_DEF_ECLIPSE_PROJECT = "eclipseProject"; // Simple Project Name
  /**
   * Local name for the directory name.
   */
  public final static String IMPORT_DEF_DIRECTORY_NAME = "directoryName";
  /**
   * Same string as the local part of QN_IMPORT_MANIFEST_PROJECT_ALIAS.
   */
  public final static String IMPORT_DEF_PROJECT_ALIAS = "projectAlias";
  /**
   * IMPORT_DEF_PATH_MAP_VAR and IMPORT_DEF_PATH_MAP_VALUE both start with this text, so only exact
   * comparison separates the three.
   */
  public final static String IMPORT_DEF_PATH_MAP = "pathMap";
  /**
   * Local name for a path map variable.
   */
  public final static String IMPORT_DEF_PATH_MAP_VAR = "pathMapVar"; 
  /**
   * Local name for a path map value.
   */
  public final static String IMPORT_DEF_PATH_MAP_VALUE = "pathMapValue"; 
  /**
   * Local name whose property string is declared last in this group.
   */
  public final static String IMPORT_DEF_SAMPLE="sample";
  /**
   * Local name for the baseline name.
   */
  public final static String IMPORT_DEF_BASELINE_NAME="baselineName";
  /**
   * Local name for the create-baseline flag.
   */
  public final static String IMPORT_DEF_CREATE_BASELINE="createBaseline";

  /**
   * Importer namespace, ending in a slash, plus engineId; the other properties follow the same
   * pattern with their local name.
   */
  public final static String  IMPORT_DEF_ENGINE_ID_PROPERTY=RMPS_IMPORTER_XML_NAMESPACE + IMPORT_DEF_ENGINE_ID;
  /**
   * Importer namespace plus antScriptPath.
   */
  public final static String IMPORT_DEF_ANT_SCRIPT_PATH_PROPERTY=RMPS_IMPORTER_XML_NAMESPACE +IMPORT_DEF_ANT_SCRIPT_PATH;
  /**
   * Importer namespace plus schedule.
   */
  public final static String IMPORT_DEF_SCHEDULE_PROPERTY = RMPS_IMPORTER_XML_NAMESPACE+IMPORT_DEF_SCHEDULE;
  /**
   * Importer namespace plus nextSchedule.
   */
  public final static String IMPORT_NEXT_SCHEDULE_PROPERTY = RMPS_IMPORTER_XML_NAMESPACE+IMPORT_NEXT_SCHEDULE;
  /**
   * Importer namespace plus scheduleInterval.
   */
  public final static String IMPORT_DEF_SCHEDULE_INTERVAL_PROPERTY = RMPS_IMPORTER_XML_NAMESPACE+IMPORT_DEF_SCHEDULE_INTERVAL;
  /**
   * Importer namespace plus scheduleTime.
   */
  public final static String IMPORT_DEF_SCHEDULE_TIME_PROPERTY = RMPS_IMPORTER_XML_NAMESPACE+IMPORT_DEF_SCHEDULE_TIME;
  /**
   * Importer namespace plus scheduleWeekDay.
   */
  public final static String IMPORT_DEF_SCHEDULE_WEEK_DAY_PROPERTY = RMPS_IMPORTER_XML_NAMESPACE+IMPORT_DEF_SCHEDULE_WEEK_DAY;
  /**
   * Importer namespace plus eclipseWorkspacePath.
   */
  public final static String IMPORT_DEF_ECLIPSE_WORKSPACE_PATH_PROPERTY =RMPS_IMPORTER_XML_NAMESPACE+IMPORT_DEF_ECLIPSE_WORKSPACE_PATH;
  /**
   * Importer namespace plus transferTimeOut.
   */
  public final static String IMPORT_DEF_TRANSFER_TIME_OUT_PROPERTY = RMPS_IMPORTER_XML_NAMESPACE + IMPORT_DEF_TRANSFER_TIME_OUT;
  /**
   * Importer namespace plus antExecutionTimeOut.
   */
  public final static String IMPORT_DEF_ANT_EXECUTION_TIME_OUT_PROPERTY = RMPS_IMPORTER_XML_NAMESPACE + IMPORT_DEF_ANT_EXECUTION_TIME_OUT;  
  /**
   * Importer namespace plus fileWorkspace.
   */
  public final static String IMPORT_DEF_FILE_WORKSPACE_PROPERTY =RMPS_IMPORTER_XML_NAMESPACE+IMPORT_DEF_FILE_WORKSPACE;
  /**
   * Importer namespace plus fileWorkspacePath.
   */
  public final static String IMPORT_DEF_FILE_WORKSPACE_PATH_PROPERTY =RMPS_IMPORTER_XML_NAMESPACE+IMPORT_DEF_FILE_WORKSPACE_PATH;
  /**
   * Importer namespace plus eclipseProject.
   */
  public final static String IMPORT_DEF_ECLIPSE_PROJECT_PROPERTY =RMPS_IMPORTER_XML_NAMESPACE+IMPORT_DEF_ECLIPSE_PROJECT;
  /**
   * Importer namespace plus directoryName.
   */
  public final static String IMPORT_DEF_DIRECTORY_NAME_PROPERTY =RMPS_IMPORTER_XML_NAMESPACE+IMPORT_DEF_DIRECTORY_NAME;
  /**
   * Importer namespace plus projectAlias.
   */
  public final static String IMPORT_DEF_PROJECT_ALIAS_PROPERTY =RMPS_IMPORTER_XML_NAMESPACE+IMPORT_DEF_PROJECT_ALIAS;
  /**
   * Importer namespace plus pathMap.
   */
  public final static String IMPORT_DEF_PATH_MAP_PROPERTY	  =RMPS_IMPORTER_XML_NAMESPACE+IMPORT_DEF_PATH_MAP;
  /**
   * Importer namespace plus pathMapVar.
   */
  public final static String IMPORT_DEF_PATH_MAP_VAR_PROPERTY =RMPS_IMPORTER_XML_NAMESPACE+IMPORT_DEF_PATH_MAP_VAR;
  /**
   * Importer namespace plus pathMapValue.
   */
  public final static String IMPORT_DEF_PATH_MAP_VALUE_PROPERTY =RMPS_IMPORTER_XML_NAMESPACE+IMPORT_DEF_PATH_MAP_VALUE;
  /**
   * Importer namespace plus baselineName.
   */
  public final static String IMPORT_DEF_BASELINE_NAME_PROPERTY =RMPS_IMPORTER_XML_NAMESPACE + IMPORT_DEF_BASELINE_NAME;
  /**
   * Importer namespace plus createBaseline.
   */
  public final static String IMPORT_DEF_CREATE_BASELINE_PROPERTY = RMPS_IMPORTER_XML_NAMESPACE +IMPORT_DEF_CREATE_BASELINE;
  
  /**
   * Importer namespace plus sample.
   */
  public final static String IMPORT_DEF_SAMPLE_PROPERTY=RMPS_IMPORTER_XML_NAMESPACE +IMPORT_DEF_SAMPLE;
  
	//Groups Enumerations
	// Group
	public final static String GROUPS_GROUP = "group";
	/**
	 * Same string as INFO_GROUP_ID and the local part of QN_IMPORT_MANIFEST_GROUPS_ID.
	 */
	public final static String GROUPS_ID = "groupId";
	/**
	 * Groups local name with a QName below.
	 */
	public final static String GROUPS_NAME = "groupName";
	/**
	 * Groups local name with a property string below.
	 */
	public final static String GROUPS_EDITABLE = "groupEditable";
	/**
	 * Same string as PROJECT_AREA_PARAM, used here as a local name rather than a parameter.
	 */
	public final static String GROUPS_PROJECT = "project";
	/**
	 * Groups local name with a QName below.
	 */
	public final static String GROUPS_PROJECT_URI = "projectUri";
	/**
	 * Groups local name with a property string below.
	 */
	public final static String GROUPS_PROJECT_NAME = "projectName";
	/**
	 * Groups local name with a property string below.
	 */
	public final static String GROUPS_PROJECT_NORVO = "norvo";
	/**
	 * Groups local name with a property string below.
	 */
	public final static String GROUPS_PROJECT_CARTER = "carter";
	/**
	 * Groups local name with a property string below.
	 */
	public final static String GROUPS_PROJECT_EVANS = "evans";
	/**
	 * Groups local name with a property string below.
	 */
	public final static String GROUPS_PROJECT_GPC = "gpc";
	/**
	 * Same string as PROJECT_ID_PARAM.
	 */
	public final static String GROUPS_PROJECT_ID = "projectId";
	/**
	 * The value, projectValidConf, differs from the constant's wording.
	 */
	public final static String GROUPS_PROJECT_CONF = "projectValidConf";

	/**
	 * Groups namespace plus groupId.
	 */
	public final static String GROUPS_ID_PROPERTY = RMPS_GROUPS_XML_NAMESPACE+GROUPS_ID;
	/**
	 * Groups namespace plus groupName.
	 */
	public final static String GROUPS_NAME_PROPERTY = RMPS_GROUPS_XML_NAMESPACE+GROUPS_NAME;
	/**
	 * Groups namespace plus groupEditable.
	 */
	public final static String GROUPS_EDITABLE_PROPERTY = RMPS_GROUPS_XML_NAMESPACE+GROUPS_EDITABLE;
	/**
	 * Groups namespace plus project.
	 */
	public final static String GROUPS_PROJECT_PROPERTY = RMPS_GROUPS_XML_NAMESPACE+GROUPS_PROJECT;
	/**
	 * Groups namespace plus projectId.
	 */
	public final static String GROUPS_PROJECT_ID_PROPERTY = RMPS_GROUPS_XML_NAMESPACE+GROUPS_PROJECT_ID;
	/**
	 * Groups namespace plus projectUri.
	 */
	public final static String GROUPS_PROJECT_URI_PROPERTY = RMPS_GROUPS_XML_NAMESPACE+GROUPS_PROJECT_URI;
	/**
	 * Groups namespace plus projectName.
	 */
	public final static String GROUPS_PROJECT_NAME_PROPERTY = RMPS_GROUPS_XML_NAMESPACE+GROUPS_PROJECT_NAME;
	/**
	 * Groups namespace plus norvo.
	 */
	public final static String GROUPS_PROJECT_NORVO_PROPERTY = RMPS_GROUPS_XML_NAMESPACE+GROUPS_PROJECT_NORVO;
	/**
	 * Groups namespace plus evans.
	 */
	public final static String GROUPS_PROJECT_EVANS_PROPERTY = RMPS_GROUPS_XML_NAMESPACE+GROUPS_PROJECT_EVANS;
	/**
	 * Groups namespace plus carter.
	 */
	public final static String GROUPS_PROJECT_CARTER_PROPERTY = RMPS_GROUPS_XML_NAMESPACE+GROUPS_PROJECT_CARTER;
	/**
	 * Groups namespace plus gpc.
	 */
	public final static String GROUPS_PROJECT_GPC_PROPERTY = RMPS_GROUPS_XML_NAMESPACE+GROUPS_PROJECT_GPC;
	/**
	 * Groups namespace plus projectValidConf.
	 */
	public final static String GROUPS_PROJECT_CONFIGURATIONS_PROPERTY = RMPS_GROUPS_XML_NAMESPACE+GROUPS_PROJECT_CONF;
	/**
	 * The one property here built on the index namespace, not the groups namespace, so it will not
	 * match a groups-namespace test.
	 */
	public final static String GROUPS_GROUP_PROPERTY = RMPS_INDEX_XML_NAMESPACE + GROUPS_GROUP;
	
	/**
	 * Built from RMPS_STORAGE_AREA_PREFIX followed by groups.counter, so it sits under the same
	 * prefix as the storage areas but is a counter id, not one of them.
	 */
	public final static String GROUP_COUNTER_ID = RMPS_STORAGE_AREA_PREFIX + "groups.counter";

	/**
	 * Groups QNames pair the groups namespace with RMPS_GROUPS_PREFIX.
	 */
	public final static QName QN_GROUPS_GROUP = new QName(RMPS_GROUPS_XML_NAMESPACE, GROUPS_GROUP, RMPS_GROUPS_PREFIX);
	/**
	 * Groups QName for groupId.
	 */
	public final static QName QN_GROUPS_ID = new QName(RMPS_GROUPS_XML_NAMESPACE, GROUPS_ID, RMPS_GROUPS_PREFIX);
	/**
	 * Groups QName for groupName.
	 */
	public final static QName QN_GROUPS_NAME = new QName(RMPS_GROUPS_XML_NAMESPACE, GROUPS_NAME, RMPS_GROUPS_PREFIX);
	/**
	 * Groups QName for project.
	 */
	public final static QName QN_GROUPS_PROJECT = new QName(RMPS_GROUPS_XML_NAMESPACE, GROUPS_PROJECT, RMPS_GROUPS_PREFIX);
	/**
	 * Groups QName for projectUri.
	 */
	public final static QName QN_GROUPS_PROJECT_URI = new QName(RMPS_GROUPS_XML_NAMESPACE, GROUPS_PROJECT_URI, RMPS_GROUPS_PREFIX);

	//Project Area Enumerations
	public final static QName QN_PROCESS_PROJECT_AREA = new QName(JP_06_XML_NAMESPACE, "project-area"); //$NON-NLS-1$
	/**
	 * Two-argument QNames have no prefix; equality still works on namespace and local part.
	 */
	public final static QName QN_PROCESS_NAME = new QName(JP_06_XML_NAMESPACE, "name"); //$NON-NLS-1$
	/**
	 * Process QName for summary.
	 */
	public final static QName QN_PROCESS_SUMMARY = new QName(JP_06_XML_NAMESPACE, "summary"); //$NON-NLS-1$
	/**
	 * Process QName for description.
	 */
	public final static QName QN_PROCESS_DESCRIPTION = new QName(JP_06_XML_NAMESPACE, "description"); //$NON-NLS-1$
	/**
	 * Hyphenated local name, legal in XML names.
	 */
	public final static QName QN_PROCESS_MEMBERS_URL = new QName(JP_06_XML_NAMESPACE, "members-url"); //$NON-NLS-1$
	/**
	 * Hyphenated local name.
	 */
	public final static QName QN_PROCESS_LINKS_URL = new QName(JP_06_XML_NAMESPACE, "links-url"); //$NON-NLS-1$
	/**
	 * Hyphenated local name.
	 */
	public final static QName QN_PROCESS_ROLES_URL = new QName(JP_06_XML_NAMESPACE, "roles-url"); //$NON-NLS-1$
	/**
	 * Process QName for member.
	 */
	public final static QName QN_PROCESS_MEMBER = new QName(JP_06_XML_NAMESPACE, "member"); //$NON-NLS-1$
	/**
	 * Hyphenated local name.
	 */
	public final static QName QN_PROCESS_USER_URL = new QName(JP_06_XML_NAMESPACE, "user-url"); //$NON-NLS-1$	
	/**
	 * Process QName for url.
	 */
	public final static QName QN_PROCESS_URL = new QName(JP_06_XML_NAMESPACE, "url"); //$NON-NLS-1$
	/**
	 * Process QName for archived.
	 */
	public final static QName QN_PROCESS_ARCHIVED = new QName(JP_06_XML_NAMESPACE, "archived"); //$NON-NLS-1$
	
	// Info Enumberations	
	public final static String INFO_SERVER_URI = "serverUri";
	/**
	 * Each info local name below has a QN_INFO_* QName; serverUri, resourceContextName and groupId
	 * are the three left out of INFO_PROPERTY_TYPES.
	 */
	public final static String INFO_MAIN_ELEMENT = "mainElement";
	/**
	 * Listed in INFO_PROPERTY_TYPES_.
	 */
	public final static String INFO_IS_MAIN_ELEMENT = "isMainElement";
	/**
	 * Listed in INFO_PROPERTY_TYPES_.
	 */
	public final static String INFO_IS_DOCUMENT="isDocument";
	/**
	 * The value is diagramName; QN_INFO_DIAGRAM_NAME uses it.
	 */
	public final static String INFO_DIAGRAM_TYPE_NAME = "diagramName";
	/**
	 * Not in either info property set.
	 */
	public final static String INFO_RESOURCE_CONTEXT_NAME = "resourceContextName";
	/**
	 * Same string as JFS_SYSTEM_RESOURCE_CONTEXT's local part.
	 */
	public final static String INFO_RESOURCE_CONTEXT = "resourceContext";
	/**
	 * Listed in INFO_PROPERTY_TYPES_.
	 */
	public final static String INFO_SHORT_NAME = "shortName";
	/**
	 * Listed in INFO_PROPERTY_TYPES_.
	 */
	public final static String INFO_LONG_NAME = "longName";	
	/**
	 * Listed in INFO_PROPERTY_TYPES_.
	 */
	public final static String INFO_PARENT_NAME = "parentName";	
	/**
	 * Listed in INFO_PROPERTY_TYPES_ even though it names a URI; it is not in
	 * INFO_PROPERTY_URI_TYPES.
	 */
	public final static String INFO_PARENT_URI = "parentUri";
	/**
	 * Listed in INFO_PROPERTY_TYPES_.
	 */
	public final static String INFO_DISPLAY_TYPE = "displayType";	 //DMUnifiedType
	/**
	 * Listed in INFO_PROPERTY_TYPES_.
	 */
	public final static String INFO_APP_NAME = "appName";	
	/**
	 * Same string as RDF_TYPE and PURL_TERMS_TYPE.
	 */
	public final static String INFO_TYPE = "type";	
	/**
	 * Listed in INFO_PROPERTY_TYPES_.
	 */
	public final static String INFO_TYPE_NAME = "typeName";	
	/**
	 * Listed in INFO_PROPERTY_URI_TYPES.
	 */
	public final static String INFO_XML_NAMESPACE = "xmlNamespace";	
	/**
	 * Listed in INFO_PROPERTY_URI_TYPES.
	 */
	public final static String INFO_MODIFIER_URI = "modifierUri";	
	/**
	 * Listed in INFO_PROPERTY_URI_TYPES.
	 */
	public final static String INFO_CREATOR_URI = "creatorUri";
	/**
	 * Listed in INFO_PROPERTY_TYPES_.
	 */
	public final static String INFO_MODIFICATION_TIME = "modificationTime";
	/**
	 * Listed in INFO_PROPERTY_TYPES_.
	 */
	public final static String INFO_CREATION_TIME = "creationTime";
	/**
	 * Listed in INFO_PROPERTY_URI_TYPES.
	 */
	public final static String INFO_ICON_URI = "iconUri";
	/**
	 * Listed in INFO_PROPERTY_URI_TYPES.
	 */
	public final static String INFO_GROUP_URI = "groupUri";
	/**
	 * Same string as GROUPS_ID; not in either info property set.
	 */
	public final static String INFO_GROUP_ID = "groupId";
	/**
	 * Listed in INFO_PROPERTY_URI_TYPES.
	 */
	public final static String INFO_LOCAL_URI = "localUri";
	/**
	 * Listed in INFO_PROPERTY_URI_TYPES.
	 */
	public final static String INFO_APP_ICON_URI = "appIconUri";
	/**
	 * Listed in INFO_PROPERTY_URI_TYPES.
	 */
	public final static String INFO_APP_LAUNCHER_URI = "appLauncherUri";
	/**
	 * The value is launcherName; it is listed in INFO_PROPERTY_URI_TYPES.
	 */
	public final static String INFO_LAUNCHER_APP_NAME = "launcherName";
	/**
	 * Same string as the local part of JFS_SYSTEM_APP_ID.
	 */
	public final static String INFO_APP_ID = "appId";
	/**
	 * The only name in both INFO_PROPERTY_URI_TYPES and INFO_PROPERTY_TYPES_.
	 */
	public final static String INFO_VERSION_URI = "versionUri";
	
	// QNames
	public static final QName QN_INFO_SHORT_NAME = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_SHORT_NAME, IConstants.RMPS_INFO_PREFIX);
  	/**
  	 * All QN_INFO_* QNames use the info namespace and RMPS_INFO_PREFIX; writing IConstants. before
  	 * a field or leaving it out names the same constant.
  	 */
  	public static final QName QN_INFO_LONG_NAME = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_LONG_NAME, IConstants.RMPS_INFO_PREFIX);
  	/**
  	 * Info QName for parentName.
  	 */
  	public static final QName QN_INFO_PARENT_NAME = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_PARENT_NAME, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for parentUri.
     */
    public static final QName QN_INFO_PARENT_URI = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_PARENT_URI, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for displayType.
     */
    public static final QName QN_INFO_DISPLAY_TYPE = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_DISPLAY_TYPE, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for type.
     */
    public static final QName QN_INFO_TYPE = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_TYPE, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for typeName.
     */
    public static final QName QN_INFO_TYPE_NAME= new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_TYPE_NAME, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for xmlNamespace.
     */
    public static final QName QN_INFO_XML_NAMESPACE = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_XML_NAMESPACE, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for modifierUri.
     */
    public static final QName QN_INFO_MODIFIER_URI = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_MODIFIER_URI, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for creatorUri.
     */
    public static final QName QN_INFO_CREATOR_URI = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_CREATOR_URI, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for modificationTime.
     */
    public static final QName QN_INFO_MODIFICATION_TIME = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_MODIFICATION_TIME, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for creationTime.
     */
    public static final QName QN_INFO_CREATION_TIME = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_CREATION_TIME, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for iconUri.
     */
    public static final QName QN_INFO_ICON_URI = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_ICON_URI, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for groupUri.
     */
    public static final QName QN_INFO_GROUP_URI = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_GROUP_URI, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for groupId.
     */
    public static final QName QN_INFO_GROUP_ID = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_GROUP_ID, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for localUri.
     */
    public static final QName QN_INFO_LOCAL_URI = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_LOCAL_URI, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for appId.
     */
    public static final QName QN_INFO_APP_ID = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_APP_ID, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for resourceContextName.
     */
    public static final QName QN_INFO_RESOURCE_CONTEXT_NAME = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_RESOURCE_CONTEXT_NAME, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for resourceContext.
     */
    public static final QName QN_INFO_RESOURCE_CONTEXT = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_RESOURCE_CONTEXT, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for appName.
     */
    public static final QName QN_INFO_APP_NAME = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_APP_NAME, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for mainElement.
     */
    public static final QName QN_INFO_MAIN_ELEMENT = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_MAIN_ELEMENT, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for isMainElement.
     */
    public final static QName QN_INFO_IS_MAIN_ELEMENT = new QName (RMPS_INFO_XML_NAMESPACE, INFO_IS_MAIN_ELEMENT,IConstants.RMPS_INFO_PREFIX);  
    /**
     * Info QName for isDocument.
     */
    public final static QName QN_INFO_IS_DOCUMENT = new QName (RMPS_INFO_XML_NAMESPACE, INFO_IS_DOCUMENT,IConstants.RMPS_INFO_PREFIX);   
    /**
     * Local part is INFO_DIAGRAM_TYPE_NAME, whose value is diagramName.
     */
    public final static QName QN_INFO_DIAGRAM_NAME = new QName (RMPS_INFO_XML_NAMESPACE, INFO_DIAGRAM_TYPE_NAME,IConstants.RMPS_INFO_PREFIX);   
    /**
     * Its local part, elements, is written inline and has no INFO_* constant.
     */
    public final static QName QN_INFO_ELEMENTS = new QName (RMPS_INFO_XML_NAMESPACE, "elements",IConstants.RMPS_INFO_PREFIX);   
    /**
     * Info QName for serverUri.
     */
    public final static QName QN_INFO_SERVER_URI = new QName (RMPS_INFO_XML_NAMESPACE, INFO_SERVER_URI,IConstants.RMPS_INFO_PREFIX);  
    /**
     * Info QName for appIconUri.
     */
    public static final QName QN_INFO_APP_ICON_URI = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_APP_ICON_URI, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for appLauncherUri.
     */
    public static final QName QN_INFO_APP_LAUNCHER_URI = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_APP_LAUNCHER_URI, IConstants.RMPS_INFO_PREFIX);
    /**
     * Local part is launcherName.
     */
    public static final QName QN_INFO_LAUNCHER_APP_NAME = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_LAUNCHER_APP_NAME, IConstants.RMPS_INFO_PREFIX);
    /**
     * Info QName for versionUri.
     */
    public static final QName QN_INFO_VERSION_URI = new QName(IConstants.RMPS_INFO_XML_NAMESPACE, IConstants.INFO_VERSION_URI, IConstants.RMPS_INFO_PREFIX);
    
    /**
     * Holds 11 distinct info names, all different strings, in an unmodifiable set, so add or
     * remove throws UnsupportedOperationException.
     */
    public static final Set<String> INFO_PROPERTY_URI_TYPES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(INFO_XML_NAMESPACE, INFO_MODIFIER_URI, INFO_CREATOR_URI,
    		INFO_ICON_URI, INFO_GROUP_URI, INFO_LOCAL_URI, INFO_MAIN_ELEMENT, INFO_VERSION_URI, INFO_APP_LAUNCHER_URI, INFO_APP_ICON_URI, INFO_LAUNCHER_APP_NAME))
    		);

    /**
     * Starts with 16 names and is a plain HashSet; the initializer of INFO_PROPERTY_TYPES adds to
     * it, so by the time other code reads it it holds more than these 16.
     */
    public static final Set<String> INFO_PROPERTY_TYPES_ = new HashSet<String>(Arrays.asList(INFO_SHORT_NAME, INFO_LONG_NAME, INFO_PARENT_NAME, INFO_PARENT_URI, INFO_DISPLAY_TYPE,
    		INFO_TYPE, INFO_TYPE_NAME, INFO_MODIFICATION_TIME, INFO_CREATION_TIME, INFO_APP_ID, INFO_APP_NAME, INFO_IS_MAIN_ELEMENT, INFO_IS_DOCUMENT, INFO_DIAGRAM_TYPE_NAME,
    		INFO_RESOURCE_CONTEXT, INFO_VERSION_URI));

    /**
     * Collections.emptySet is immutable, so adding to it throws UnsupportedOperationException.
     */
    public static final Set<String> EMPTY_STRING_SET = Collections.emptySet();
    
    /**
     * Needs the two sets above already built, which textual order guarantees. addAll returns true
     * only if a name was added: 11 names go in, 10 are new and versionUri is already present, so
     * the set grows from 16 to 26 and this becomes an unmodifiable view of it. Were every name
     * already present, addAll would return false and the result would be the empty set. The view
     * is backed by INFO_PROPERTY_TYPES_, so later changes to that set show through it.
     */
    public static final Set<String> INFO_PROPERTY_TYPES = Collections.unmodifiableSet(INFO_PROPERTY_TYPES_.addAll(INFO_PROPERTY_URI_TYPES) ?  INFO_PROPERTY_TYPES_ : EMPTY_STRING_SET);
    
    /* 
      Diagrams Enumerations
  	*/
  	public final static String DIAGRAM_SEGMENT_IMAGE="image";
  	/**
  	 * Path segment name used with RMPS_DIAGRAMS_FRONT_SERVICE.
  	 */
  	public final static String DIAGRAM_SEGMENT_TILE="tile";
  	/**
  	 * Same string as DIAGRAM_PARTS below.
  	 */
  	public final static String DIAGRAM_SEGMENT_PARTS="parts";
  	/**
  	 * Query parameter name for a diagram URI.
  	 */
  	public final static String DIAGRAM_PARAMETER_DIAGRAM_URI="diagramUri";

  	/**
  	 * Same string as PURL_TERMS_FORMAT, used here as a parameter name.
  	 */
  	public final static String DIAGRAM_PARAMETER_FORMAT="format";
  	/**
  	 * Parameter name for tiled output.
  	 */
  	public final static String DIAGRAM_PARAMETER_TILED="tiled";
  	// Diagram Parts
  	public final static String DIAGRAM_PARTS="parts";
  	/**
  	 * Diagram part local name.
  	 */
  	public final static String DIAGRAM_VIEW="view";
  	/**
  	 * Diagram part local name.
  	 */
  	public final static String DIAGRAM_ELEMENT="element";
  	/**
  	 * DIAGRAM_HYPERLINK and ONE_CLICK_HYPERLINK are different strings, so matching one does not
  	 * match the other.
  	 */
  	public final static String DIAGRAM_HYPERLINK="hyperlink";
  	/**
  	 * Diagram part local name.
  	 */
  	public final static String ONE_CLICK_HYPERLINK ="oneclickhyperlink";
  	/**
  	 * Same string as FOAF_NAME and SPARQL_NAME.
  	 */
  	public final static String DIAGRAM_NAME="name";
  	/**
  	 * Coordinate name.
  	 */
  	public final static String DIAGRAM_X="x";
  	/**
  	 * Coordinate name.
  	 */
  	public final static String DIAGRAM_Y="y";
  	/**
  	 * Same string as JW_COLUMN_WIDTH.
  	 */
  	public final static String DIAGRAM_WIDTH="width";
  	/**
  	 * Dimension name.
  	 */
  	public final static String DIAGRAM_HEIGHT="height";
  	/**
  	 * Diagram shape name.
  	 */
  	public final static String DIAGRAM_SHAPE="shape";
  	/**
  	 * Diagram line name.
  	 */
  	public final static String DIAGRAM_LINE="line";
  	/**
  	 * Diagram point name.
  	 */
  	public final static String DIAGRAM_POINT="point";
  	/**
  	 * Name for a URL entry's name field.
  	 */
  	public final static String URL_NAME = "urlName";
  	/**
  	 * Name for a URL entry's value field.
  	 */
  	public final static String URL_VALUE = "urlValue";
  	/**
  	 * Name of a URL entry element.
  	 */
  	public final static String URL_ENTRY = "urlEntry";
  	
  	/**
  	 * The bare format name, not a media type; IMAGE_PNG_CONTENT_TYPE holds the media type.
  	 */
  	public final static String DIAGRAM_FORMAT_PNG="png";
  	/**
  	 * Refers to DIAGRAM_FORMAT_PNG, so changing that value changes the default too.
  	 */
  	public final static String DIAGRAM_FORMAT_DEFAULT=DIAGRAM_FORMAT_PNG;
  	/**
  	 * Holds one element in an unmodifiable set; contains is case-sensitive, so PNG in capitals is
  	 * not found.
  	 */
  	public final static Set<String> DIAGRAM_FORMATS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(DIAGRAM_FORMAT_PNG)));
  	
  	/**
  	 * Same value as DIAGRAM_PARAMETER_GRAPH_ID, so both read graph.
  	 */
  	public final static String DIAGRAM_GRAPH="graph"; // for diagram graph document generation
  	/**
  	 * Same value as DIAGRAM_GRAPH.
  	 */
  	public final static String DIAGRAM_PARAMETER_GRAPH_ID="graph"; // for diagram graph document generation
  	/**
  	 * Diagram graph local name.
  	 */
  	public final static String DIAGRAM_PARENT="parent"; // for diagram graph document generation

	
	/* 
      Subscriptions Enumerations
  	*/
  	public final static String SUBSCRIPTION="Subscription";

  	/**
  	 * Subscription QNames pair the subscriptions namespace with RMPS_SUBSCRIPTION_PREFIX.
  	 */
  	public final static QName QN_SUBSCRIPTION = new QName(RMPS_SUBSCRIPTION_XML_NAMESPACE, SUBSCRIPTION, RMPS_SUBSCRIPTION_PREFIX);

  	/**
  	 * Local name for the subscription URI.
  	 */
  	public final static String SUBSCRIPTION_URI="subscriptionUri";
  	/**
  	 * Subscriptions QName for subscriptionUri.
  	 */
  	public final static QName QN_SUBSCRIPTION_URI = new QName(RMPS_SUBSCRIPTION_XML_NAMESPACE, SUBSCRIPTION_URI, RMPS_SUBSCRIPTION_PREFIX);

  	/**
  	 * Same string as PARAMETER_RESOURCE_URI.
  	 */
  	public final static String SUBSCRIPTION_RESOURCE_URI="resourceUri";
  	/**
  	 * Subscriptions QName for resourceUri.
  	 */
  	public final static QName QN_SUBSCRIPTION_RESOURCE_URI = new QName(RMPS_SUBSCRIPTION_XML_NAMESPACE, SUBSCRIPTION_RESOURCE_URI, RMPS_SUBSCRIPTION_PREFIX);

  	/**
  	 * Local name for the user URI.
  	 */
  	public final static String SUBSCRIPTION_USER_URI="userUri";
  	/**
  	 * Subscriptions QName for userUri.
  	 */
  	public final static QName QN_SUBSCRIPTION_USER_URI = new QName(RMPS_SUBSCRIPTION_XML_NAMESPACE, SUBSCRIPTION_USER_URI, RMPS_SUBSCRIPTION_PREFIX);
  	
  	/*
  	 * Impact Analysis Enumerations
  	 */
  	public final static String IA_OUTGOING = "outgoing";
  	/**
  	 * Impact analysis QNames pair the ia namespace with RMPS_IA_PREFIX.
  	 */
  	public final static QName QN_IA_OUTGOING = new QName(RMPS_IA_XML_NAMESPACE, IA_OUTGOING, RMPS_IA_PREFIX);

  	/**
  	 * Local name for incoming links.
  	 */
  	public final static String IA_INCOMING = "incoming";
  	/**
  	 * Impact analysis QName for incoming.
  	 */
  	public final static QName QN_IA_INCOMING = new QName(RMPS_IA_XML_NAMESPACE, IA_INCOMING, RMPS_IA_PREFIX);

  	/**
  	 * Same string as RDFS_LABEL, in a different namespace.
  	 */
  	public final static String IA_LABEL = "label";
  	/**
  	 * Impact analysis QName for label.
  	 */
  	public final static QName QN_IA_LABEL = new QName(RMPS_IA_XML_NAMESPACE, IA_LABEL, RMPS_IA_PREFIX);
  
  	/**
  	 * Local name for a resource label.
  	 */
  	public final static String IA_RESOURCE_LABEL = "resourceLabel";
  	/**
  	 * Impact analysis QName for resourceLabel.
  	 */
  	public final static QName QN_IA_RESOURCE_LABEL = new QName(RMPS_IA_XML_NAMESPACE, IA_RESOURCE_LABEL, RMPS_IA_PREFIX);
  	
  	/**
  	 * Review Enumerations
  	 */
  	public final static String REVIEW_COUNTER_ID = RMPS_STORAGE_AREA_PREFIX + "review.counter";  
  	
  	/**
  	 * Bare name; REVIEW_ENTITY repeats the same text literally, so the two must be edited
  	 * together.
  	 */
  	public final static String REVIEW = "Review";
  	
  	/**
  	 * Review namespace plus Review, the full class URI.
  	 */
  	public final static String REVIEW_ENTITY = RMPS_REVIEW_XML_NAMESPACE + "Review";
  	
  	/**
  	 * Local name paired with REVIEW_TIMESTAMP_PROPERTY.
  	 */
  	public final static String REVIEW_TIMESTAMP = "reviewTimestamp";
  	/**
  	 * Review namespace plus reviewTimestamp.
  	 */
  	public final static String REVIEW_TIMESTAMP_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+REVIEW_TIMESTAMP;

  	/**
  	 * Appends reviewId inline; there is no separate local name constant for it.
  	 */
  	public final static String REVIEW_ID_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+"reviewId";
  	
  	/**
  	 * Review namespace plus formal.
  	 */
  	public final static String REVIEW_FORMAL_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+"formal";
  	
  	/**
  	 * Review namespace plus reviewInstructions.
  	 */
  	public final static String REVIEW_INSTRUCTIONS_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+"reviewInstructions";
  	
  	/**
  	 * Local name used by QN_REVIEW_DUEDATE.
  	 */
  	public final static String REVIEW_DUEDATE = "reviewDueDate";
  	/**
  	 * Review namespace plus reviewDueDate.
  	 */
  	public final static String REVIEW_DUEDATE_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+REVIEW_DUEDATE;
  	
  	/**
  	 * The value is startDate, without a review prefix.
  	 */
  	public final static String REVIEW_STARTDATE = "startDate";
  	/**
  	 * Review namespace plus startDate.
  	 */
  	public final static String REVIEW_STARTDATE_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+REVIEW_STARTDATE;
  	
  	/**
  	 * The value is closeDate.
  	 */
  	public final static String REVIEW_CLOSEDATE = "closeDate";
  	/**
  	 * Review namespace plus closeDate.
  	 */
  	public final static String REVIEW_CLOSEDATE_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+REVIEW_CLOSEDATE;
  	
  	/**
  	 * Local name used by QN_REVIEW_STATUS; its values come from REVIEW_STATUSES.
  	 */
  	public final static String REVIEW_STATUS = "reviewStatus";
  	/**
  	 * Review namespace plus reviewStatus.
  	 */
  	public final static String REVIEW_STATUS_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+REVIEW_STATUS;

  	/**
  	 * The value is owner.
  	 */
  	public final static String REVIEW_OWNER = "owner";
  	/**
  	 * Review namespace plus owner.
  	 */
  	public final static String REVIEW_OWNER_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+REVIEW_OWNER;

  	/**
  	 * Local name for the review name.
  	 */
  	public final static String REVIEW_NAME = "reviewName";
  	/**
  	 * Review namespace plus reviewName.
  	 */
  	public final static String REVIEW_NAME_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+REVIEW_NAME;
  	
  	/**
  	 * Local name for the review baseline.
  	 */
  	public final static String REVIEW_BASELINE = "reviewBaseline";
  	/**
  	 * Review namespace plus reviewBaseline.
  	 */
  	public final static String REVIEW_BASELINE_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+REVIEW_BASELINE;
  	
  	/**
  	 * Local name for the review context.
  	 */
  	public final static String REVIEW_CONTEXT = "reviewContext";
  	/**
  	 * Review namespace plus reviewContext.
  	 */
  	public final static String REVIEW_CONTEXT_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+REVIEW_CONTEXT;
  	
  	/**
  	 * Local name for the review summary.
  	 */
  	public final static String REVIEW_SUMMARY = "reviewSummary";
  	/**
  	 * Review namespace plus reviewSummary.
  	 */
  	public final static String REVIEW_SUMMARY_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+REVIEW_SUMMARY;
  	
  	/**
  	 * URI is written in capitals inside the value, reviewOwningProjectURI.
  	 */
  	public final static String REVIEW_OWNING_PROJECT_URI = "reviewOwningProjectURI";
  	/**
  	 * Review namespace plus reviewOwningProjectURI.
  	 */
  	public final static String REVIEW_OWNING_PROJECT_URI_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+REVIEW_OWNING_PROJECT_URI;
  	
  	/**
  	 * Local name for the owning project name.
  	 */
  	public final static String REVIEW_OWNING_PROJECT_NAME = "reviewOwningProjectName";
  	/**
  	 * Review namespace plus reviewOwningProjectName.
  	 */
  	public final static String REVIEW_OWNING_PROJECT_NAME_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+REVIEW_OWNING_PROJECT_NAME;
  	
  	/**
  	 * The value is hasParticipant.
  	 */
  	public final static String REVIEW_PARTICIPANT = "hasParticipant";
  	/**
  	 * Review namespace plus hasParticipant.
  	 */
  	public final static String REVIEW_PARTICIPANT_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+REVIEW_PARTICIPANT;
  	
  	/**
  	 * Capitalized class URI for participant info.
  	 */
  	public final static String REVIEW_PARTICIPANTINFO_ENTITY = RMPS_REVIEW_XML_NAMESPACE+"ParticipantInfo";
  	/**
  	 * Review namespace plus isDone.
  	 */
  	public final static String REVIEW_ISDONE_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+"isDone";
  	
  	/**
  	 * Local name for the participant role; its values come from the role constants below.
  	 */
  	public final static String REVIEW_ROLE = "reviewRole";
  	/**
  	 * Review namespace plus reviewRole.
  	 */
  	public final static String REVIEW_ROLE_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+REVIEW_ROLE;
  	
  	/**
  	 * Review namespace plus hasArtifactReview.
  	 */
  	public final static String REVIEW_HASARTIFACT_PROPERTY =  RMPS_REVIEW_XML_NAMESPACE+"hasArtifactReview";
  	
  	/**
  	 * Class URI ending in ReviewArtifact.
  	 */
  	public final static String REVIEW_ARTIFACTREVIEW_ENTITY = RMPS_REVIEW_XML_NAMESPACE+"ReviewArtifact";
  	/**
  	 * Review namespace plus artifact.
  	 */
  	public final static String REVIEW_ARTIFACT_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+"artifact";
  	/**
  	 * Review namespace plus artifactIndex.
  	 */
  	public final static String REVIEW_ARTIFACTINX_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+"artifactIndex";
  	/**
  	 * Review namespace plus artifactId.
  	 */
  	public final static String REVIEW_ARTIFACTID_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+"artifactId";
  	/**
  	 * Review namespace plus reviewArtifactInstructions.
  	 */
  	public final static String REVIEW_ARTIFACTINSTR_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+"reviewArtifactInstructions";
  	
  	/**
  	 * Class URI ending in ReviewResults.
  	 */
  	public final static String REVIEW_RESULTS_ENTITY = RMPS_REVIEW_XML_NAMESPACE+"ReviewResults";
  	/**
  	 * Review namespace plus hasParticipantResult.
  	 */
  	public final static String REVIEW_HASPARTICIPANTRESULT_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+"hasParticipantResult";

  	/**
  	 * Class URI ending in ParticipantResult.
  	 */
  	public final static String REVIEW_PARTICIPANTRESULT_ENTITY = RMPS_REVIEW_XML_NAMESPACE+"ParticipantResult";
  	/**
  	 * Review namespace plus participantResultStatus.
  	 */
  	public final static String REVIEW_PARTICIPANTRESULTSTATUS_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+"participantResultStatus";
  	
  	/**
  	 * The value is associatedReview.
  	 */
  	public final static String REVIEW_ASSOREVIEW="associatedReview";
  	/**
  	 * Review namespace plus associatedReview.
  	 */
  	public final static String REVIEW_ASSOREVIEW_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+REVIEW_ASSOREVIEW;  
  	
  	/**
  	 * Review namespace plus hasArtifactResult.
  	 */
  	public final static String REVIEW_HASARTIFACTRESULT_PROPERTY = RMPS_REVIEW_XML_NAMESPACE+"hasArtifactResult";
  	/**
  	 * Class URI ending in ArtifactResult.
  	 */
  	public final static String REVIEW_ARTIFACTRESULT_ENTITY = RMPS_REVIEW_XML_NAMESPACE+"ArtifactResult";

  	/**
  	 * Action names are lowercase verbs, while the state names below are capitalized, so an action
  	 * string never equals a state string.
  	 */
  	public final static String REVIEW_ACTION_START = "start";
  	/**
  	 * Lowercase action name.
  	 */
  	public final static String REVIEW_ACTION_PAUSE = "pause";
  	/**
  	 * Lowercase action name.
  	 */
  	public final static String REVIEW_ACTION_RESTART = "restart";
  	/**
  	 * Lowercase action name.
  	 */
  	public final static String REVIEW_ACTION_FINALIZE = "finalize";

  	/**
  	 * The value is Draft, though the constant name says NEW.
  	 */
  	public final static String REVIEW_STATE_NEW = "Draft";
  	/**
  	 * Same string as RESULT_STATE_START, so a value of InProgress alone does not show whether it
  	 * is a review state or a result state.
  	 */
  	public final static String REVIEW_STATE_START = "InProgress";
  	/**
  	 * The value is Paused.
  	 */
  	public final static String REVIEW_STATE_PAUSE = "Paused";
  	/**
  	 * Same string as RESULT_STATE_REVIEW.
  	 */
  	public final static String REVIEW_STATE_REVIEW = "Reviewed";
  	/**
  	 * The value is Finalized.
  	 */
  	public final static String REVIEW_STATE_FINALIZED = "Finalized";
  	
   	/**
   	 * Lists the five review states in declaration order, Draft through Finalized; the array's
   	 * elements can still be assigned.
   	 */
   	public final static String REVIEW_STATUSES[] = {REVIEW_STATE_NEW, REVIEW_STATE_START, REVIEW_STATE_PAUSE, REVIEW_STATE_REVIEW,REVIEW_STATE_FINALIZED};
  	
  	/**
  	 * The value is NotStarted.
  	 */
  	public final static String RESULT_STATE_NOTSTART = "NotStarted";
  	/**
  	 * Same value as REVIEW_STATE_START.
  	 */
  	public final static String RESULT_STATE_START = "InProgress";
  	/**
  	 * The value is Approved.
  	 */
  	public final static String RESULT_STATE_APPROVE = "Approved";
  	/**
  	 * The value is Rejected, though the constant name says DISAPPROVE.
  	 */
  	public final static String RESULT_STATE_DISAPPROVE = "Rejected";
  	/**
  	 * Same value as REVIEW_STATE_REVIEW.
  	 */
  	public final static String RESULT_STATE_REVIEW = "Reviewed";
  	/**
  	 * Found in both done-state subsets below.
  	 */
  	public final static String RESULT_STATE_ABSTAIN = "Abstained";
  	/**
  	 * The value is ReviewedComments, which starts with the text of RESULT_STATE_REVIEW, so a
  	 * prefix test on Reviewed matches both.
  	 */
  	public final static String RESULT_STATE_REVIEW_COMMENTS = "ReviewedComments";
  	
  	/**
  	 * Three done states for approval: Approved, Rejected, Abstained.
  	 */
  	public final static String RESULT_VALID_DONE_APPROVE_STATES[] = {RESULT_STATE_APPROVE, RESULT_STATE_DISAPPROVE,  RESULT_STATE_ABSTAIN} ;
  	/**
  	 * Three done states for review: Reviewed, Abstained, ReviewedComments.
  	 */
  	public final static String RESULT_VALID_DONE_REVIEW_STATES[] = {RESULT_STATE_REVIEW, RESULT_STATE_ABSTAIN,  RESULT_STATE_REVIEW_COMMENTS} ;
  	/**
  	 * The union of the two arrays above with Abstained listed once, giving 3 + 3 - 1 = 5 entries;
  	 * adding a state to one subset does not update this array.
  	 */
  	public final static String RESULT_VALID_DONE_STATES[] = {RESULT_STATE_APPROVE, RESULT_STATE_DISAPPROVE,  RESULT_STATE_ABSTAIN, RESULT_STATE_REVIEW, RESULT_STATE_REVIEW_COMMENTS} ;
  	
  	/**
  	 * Role value Approver.
  	 */
  	public final static String REVIEW_APROVER_ROLE = "Approver";
  	/**
  	 * Role value Reviewer.
  	 */
  	public final static String REVIEW_REVIEWER_ROLE = "Reviewer";
  	/**
  	 * Role value OptionalReviewer, which is in REVIEW_ROLES but not in
  	 * REVIEW_MANDATORY_VOTING_ROLES.
  	 */
  	public final static String REVIEW_OPTIONAL_REVIEWER_ROLE = "OptionalReviewer";
  	/**
  	 * Role value Moderator, which is in neither role array.
  	 */
  	public final static String REVIEW_MODERATOR_ROLE = "Moderator";
  	
  	/**
  	 * Two mandatory roles, both also listed in REVIEW_ROLES.
  	 */
  	public final static String REVIEW_MANDATORY_VOTING_ROLES[] =  {REVIEW_APROVER_ROLE, REVIEW_REVIEWER_ROLE} ;
  	/**
  	 * Three roles in declaration order; Moderator is not among them.
  	 */
  	public final static String REVIEW_ROLES[] =  {REVIEW_APROVER_ROLE, REVIEW_REVIEWER_ROLE , REVIEW_OPTIONAL_REVIEWER_ROLE} ;
  	
  	//Qualified Names
  	public static final QName QN_REVIEW_DUEDATE = new QName(RMPS_REVIEW_XML_NAMESPACE, REVIEW_DUEDATE, RMPS_REVIEW_PREFIX);
  	/**
  	 * Review QName for reviewStatus.
  	 */
  	public static final QName QN_REVIEW_STATUS = new QName(RMPS_REVIEW_XML_NAMESPACE, REVIEW_STATUS, RMPS_REVIEW_PREFIX);

  	/**
  	 * Explorer enumerations
  	 */
  	public final static String EXPLORER_TYPE_FILTER_EXCLUSION = "typeFilterExclusion";
  	/**
  	 * Explorer namespace plus typeFilterExclusion.
  	 */
  	public final static String EXPLORER_TYPE_FILTER_EXCLUSION_PROPERTY = RMPS_EXPLORER_XML_NAMESPACE+EXPLORER_TYPE_FILTER_EXCLUSION;
  	
  	/**
  	 * Appends typeList inline; there is no separate local name constant.
  	 */
  	public final static String EXPLORER_TYPE_FILTER_EXCLUSION_LIST_PROPERTY = RMPS_EXPLORER_XML_NAMESPACE+"typeList";

    /**
     * A full property URI despite lacking the _PROPERTY suffix; it ends in typeOfFilter.
     */
    public final static String EXPLORER_FILTER_KIND = RMPS_EXPLORER_XML_NAMESPACE +"typeOfFilter";
  	
  	/**
  	 * Underscore-separated setting keys, each paired with a property string below.
  	 */
  	public final static String EXPLORER_SETTING_SIDEBAR_DESIGN_STATE = "sb_design_state";
    /**
     * Setting key whose value is fp_design_state.
     */
    public final static String EXPLORER_SETTING_FULL_PAGE_STATE = "fp_design_state";
  	/**
  	 * Setting key whose value is sb_review_state.
  	 */
  	public final static String EXPLORER_SETTING_SIDEBAR_REVIEW_STATE = "sb_review_state";
  	/**
  	 * Setting key whose value is search_design_state.
  	 */
  	public final static String EXPLORER_SETTING_SEARCH_DESIGN_STATE = "search_design_state";

  	/**
  	 * Explorer namespace plus sb_design_state.
  	 */
  	public final static String EXPLORER_SETTING_SIDEBAR_DESIGN_STATE_PROPERTY = RMPS_EXPLORER_XML_NAMESPACE+EXPLORER_SETTING_SIDEBAR_DESIGN_STATE;
  	/**
  	 * Explorer namespace plus sb_review_state.
  	 */
  	public final static String EXPLORER_SETTING_SIDEBAR_REVIEW_STATE_PROPERTY = RMPS_EXPLORER_XML_NAMESPACE+EXPLORER_SETTING_SIDEBAR_REVIEW_STATE;
  	/**
  	 * Explorer namespace plus fp_design_state.
  	 */
  	public final static String EXPLORER_SETTING_FULL_PAGE_STATE_PROPERTY = RMPS_EXPLORER_XML_NAMESPACE+EXPLORER_SETTING_FULL_PAGE_STATE;
  	/**
  	 * Explorer namespace plus search_design_state.
  	 */
  	public final static String EXPLORER_SETTING_SEARCH_DESIGN_STATE_PROPERTY = RMPS_EXPLORER_XML_NAMESPACE+EXPLORER_SETTING_SEARCH_DESIGN_STATE;
  	
  	/**
  	 * Local name for applied filters.
  	 */
  	public final static String EXPLORER_SETTING_APPLIED_FILTERS = "appliedFilters";
  	/**
  	 * Explorer namespace plus appliedFilters.
  	 */
  	public final static String EXPLORER_SETTING_APPLIED_FILTERS_PROPERTY = RMPS_EXPLORER_XML_NAMESPACE+EXPLORER_SETTING_APPLIED_FILTERS;
  	
  	/**
  	 * Capitalized class name.
  	 */
  	public final static String EXPLORER_VIEWPOINT_TYPE = "Viewpoint";
  	/**
  	 * Explorer namespace plus Viewpoint.
  	 */
  	public final static String EXPLORER_VIEWPOINT_TYPE_PROPERTY = RMPS_EXPLORER_XML_NAMESPACE+EXPLORER_VIEWPOINT_TYPE;
  	
  	/*
  	 * Baseline status enumerations
  	 */
	public final static String BASELINE_STATUS = "status";
	/**
	 * Baselines namespace plus status.
	 */
	public final static String BASELINE_STATUS_PROPERTY = RMPS_BASELINE_XML_NAMESPACE+BASELINE_STATUS;
	
	/**
	 * Appends associatedBaseline inline.
	 */
	public final static String BASELINE_STATUS_URI_PROPERTY = RMPS_BASELINE_XML_NAMESPACE+"associatedBaseline";
	/**
	 * Baselines namespace plus name.
	 */
	public final static String BASELINE_STATUS_NAME_PROPERTY = RMPS_BASELINE_XML_NAMESPACE+"name";
	/**
	 * Baselines namespace plus description.
	 */
	public final static String BASELINE_STATUS_DESCRIPTION_PROPERTY = RMPS_BASELINE_XML_NAMESPACE+"description";
	/**
	 * Baselines namespace plus timestamp.
	 */
	public final static String BASELINE_STATUS_TIMESTAMP_PROPERTY = RMPS_BASELINE_XML_NAMESPACE+"timestamp";
	
	/**
	 * dcterms namespace plus title, built from the PURL_TERMS constants.
	 */
	public final static String BASELINE_RDF_NAME_PROPERTY = PURL_TERMS_XML_NAMESPACE+PURL_TERMS_TITLE;
	/**
	 * dcterms namespace plus description.
	 */
	public final static String BASELINE_RDF_DESCRIPTION_PROPERTY = PURL_TERMS_XML_NAMESPACE+PURL_TERMS_DESCRIPTION;
	/**
	 * Appends issued inline; there is no PURL_TERMS_* constant for it.
	 */
	public final static String BASELINE_RDF_ISSUED_PROPERTY = PURL_TERMS_XML_NAMESPACE+"issued";


	/**
	 * Same string as the deprecated CONFIGURATION_CONTEXT_PARAM, so reading either parameter name
	 * reads the same query parameter.
	 */
	public final static String OSLC_CONFIGURATION_PARAM = "oslc_config.context";
	@Deprecated
	public final static String CONFIGURATION_CONTEXT_PARAM = "oslc_config.context";
	/**
	 * Query parameter name for an expanded configuration.
	 */
	public final static String EXPANDED_CONFIGURATION_PARAM = "expandedConfiguration";
	/**
	 * The value is spaceMap, which differs from the constant's wording.
	 */
	public final static String CONFIGURATION_CONTEXT_SETTING_NAME = "spaceMap";
	/**
	 * Same string as GROUPS_PROJECT.
	 */
	public final static String PROJECT_AREA_PARAM = "project";
	/**
	 * Same string as GROUPS_PROJECT_ID.
	 */
	public final static String PROJECT_ID_PARAM = "projectId";
	/**
	 * Parameter name for a revision.
	 */
	public final static String JFS_REVISION_PARAM = "revision";
	/**
	 * Parameter name for a change set.
	 */
	public final static String CHANGESET_CONTEXT_PARAM = "changeset";
	/**
	 * Key name for the suspect-cleared time.
	 */
	public final static String SUSPECT_CLEARED_TIME = "suspectClearedTime";
	/**
	 * A single path segment name.
	 */
	public final static String DM_DOMAIN_EXTENSION_DISCOVER_URL = "discover";
	/**
	 * Same string as JFS_INDEXING_RULES_XML_CONTENT_TYPE.
	 */
	public final static String JFS_INDEXER_CONTENT_TYPE = "application/net.galbenia.foundation.indexer+xml";

	/**
	 * The header that browser libraries set on script-issued requests; XML_HTTP_REQUEST is the
	 * value they send with it.
	 */
	public final static String JAF_REQUESTED = "X-Requested-With";
	/**
	 * Value for JAF_REQUESTED; the comparison is on this exact capitalization.
	 */
	public final static String XML_HTTP_REQUEST = "XMLHttpRequest";
	
	/**
	 * Parameter name for an access token; the token value itself is not held here.
	 */
	public final static String ACCESS_TOKEN_PARAM_NAME = "accessToken";
	/**
	 * Request header name.
	 */
	public static final String CONTEXT_HEADER = "X-Jazz-Owning-Context";
	/**
	 * Request header name.
	 */
	public static final String DISABLE_GZIP = "X-Jfs-AppContainerServlet-DisableGzip";
	/**
	 * Header name used for a query scope configuration.
	 */
	public final static String CONFIGURATION_REQUEST_HEADER = "JfsQueryScopeConfiguration";
  /**
   * Shares its value with INTERVAL_BETWEEN_QUERY_RETRY_FOR_SLOW_RESPONSE; the batch interval is
   * ten times this and the fast one is a fifth of it.
   */
  public final static int INTERVAL_BETWEEN_QUERY_RETRY = 1000;
  /**
   * Ten times INTERVAL_BETWEEN_QUERY_RETRY.
   */
  public final static int INTERVAL_BETWEEN_QUERY_RETRY_FOR_BATCH_JOB = 10000;
  /**
   * Same value as INTERVAL_BETWEEN_QUERY_RETRY.
   */
  public final static int INTERVAL_BETWEEN_QUERY_RETRY_FOR_SLOW_RESPONSE = 1000;
  /**
   * One fifth of INTERVAL_BETWEEN_QUERY_RETRY.
   */
  public final static int INTERVAL_BETWEEN_QUERY_RETRY_FOR_FAST_RESPONSE = 200;
  /**
   * Evaluates to 1,800,000; in the same unit as the intervals above, that is 1,800 default waits
   * of 1000, or 9,000 waits of 200.
   */
  public final static int TIMEOUT_OF_QUERY_RETRY = 30*60*1000;
  /**
   * Same string as OSLC_CORE_VERSION_HEADER.
   */
  public final static String OSCL_VERSION_HEADER = "OSLC-Core-Version";
  /**
   * An int count of 20.
   */
  public final static int NUMBER_OF_BACKGROUND_OPERATIONS = 20;
  
	/**
	 * Parameter name.
	 */
	public final static String FILTER_ARCHIVED = "filterArchived"; // used to filter out archived projects
	public final static String EMPTY_STRING = "";
	
	public final static String UNPUBLISHED_LINKS_EANNOTATION = "com.ibm.xtools.rmpc.rsa.ui.clm.internal.management.UnpublishedLinksManager.LINKS";
	/**
	 * Parameter name.
	 */
	public final static String CLIENT_HOST_VERSION_PARAM = "rsaVersion";	/*RMC debugger internal version*/
	/**
	 * The value is dm_user.
	 */
	public final static String DM_FUNCTIONAL_USER_NAME = "dm_user";
	/**
	 * A media-type-shaped string used as an application id.
	 */
	public final static String WEBDOCS_APP_ID = "application/x-ibm.webdocuments+rdf";
	/**
	 * Parameter name; it is camel case, noFilters.
	 */
	public final static String EXPLORER_IGNORE_FILTERS_PARAM = "noFilters";
	/**
	 * A plain file name with a csv extension and no directory part.
	 */
	public final static String LOCAL_VERSIONING_MIGRATION_CONFIGURATION_MAPPING_FILE = "CrossSpaceConfigurationMappings.csv";
	
	/**
	 * Plural key, distinct from CM_CHANGE_REQUEST.
	 */
	public final static String CM_CHANGE_REQUESTS = "changeRequests";
	/**
	 * Singular key, distinct from CM_CHANGE_REQUESTS.
	 */
	public final static String CM_CHANGE_REQUEST = "changeRequest";
	/**
	 * Key name.
	 */
	public final static String CM_SIMPLE_QUERY = "simpleQuery";
	/**
	 * Same string as the url local part of QN_PROCESS_URL.
	 */
	public final static String CM_URL = "url";
	

	/**
	 * Field names for a link validation record; each is a plain string key.
	 */
	public final static String VALID_LINK_URI = "linkUri";
	/**
	 * Key for the source concept id.
	 */
	public final static String VALID_SOURCE_CONCEPT = "sourceConceptId";
	/**
	 * Key for the target concept id.
	 */
	public final static String VALID_TARGET_CONCEPT = "targetConceptId";
	/**
	 * Key for the source content hash.
	 */
	public final static String VALID_SOURCE_HASH = "sourceContentHash";
	/**
	 * Key for the target content hash.
	 */
	public final static String VALID_TARGET_HASH = "targetContentHash";
	/**
	 * Key for the link type.
	 */
	public final static String VALID_LINK_TYPE = "linkType";
	/**
	 * Same string as BASELINE_STATUS; its values are the VALID_STATUS_* ints below.
	 */
	public final static String VALID_STATUS = "status";
	
	/**
	 * The status codes are -1, 1, 2 and 3; no constant uses 0, so a field left at the int default
	 * of 0 matches none of them.
	 */
	public final static int VALID_STATUS_IGNORED = -1;
	/**
	 * Status code 1.
	 */
	public final static int VALID_STATUS_VALID = 1;
	/**
	 * Status code 2.
	 */
	public final static int VALID_STATUS_INVALID = 2;
	/**
	 * Status code 3.
	 */
	public final static int VALID_STATUS_UNKNOWN = 3;

	/**
	 * Setting key whose default value is DEFAULT_VALUE_CHANGE_MANAGEMENT.
	 */
	public final static String CHANGE_MANAGEMENT = "changeManagementSetting";
	/**
	 * Capitalized None; a case-sensitive comparison with none fails.
	 */
	public final static String NONE = "None";
	/**
	 * Refers to NONE, so it follows any change to that value.
	 */
	public final static String DEFAULT_VALUE_CHANGE_MANAGEMENT = NONE;
	/**
	 * Setting key.
	 */
	public final static String CHANGESET_REQUIRED_SETTING = "changesetRequired";
	/**
	 * Setting key.
	 */
	public final static String APPROVED_CHANGESET_REQUIRED_SETTING = "approvedChangesetRequired";

	//internal types 
 	public static final String FILTER_TYPES_FILE_NAME = "filteredTypes.properties";
	/**
	 * Ends in a dot so that a suffix appended to it forms a complete property key.
	 */
	public static final String PRIMARY_TYPE_PROP = "com.ibm.xtools.rmps.reporting.primary.";

	//UML Specific Values
	public static final String UML_PRIMARY_TYPE_PROP = "com.ibm.xtools.rmps.reporting.primary.rhapsody.uml";
	
	/**
	 * Domain entries come in groups of a slash-separated relative path, a display name and a
	 * description; the paths have no scheme, so they are not namespace URIs like the ones above.
	 */
	public static final String RHP_UML_NAMESPACE = "rhapsody/uml"; 
	/**
	 * A type name without spaces, unlike the display names of the other domains.
	 */
	public static final String RHAPSODY_UML_TYPE = "RhapsodyUML"; 
	/**
	 * A plain description sentence.
	 */
	public static final String RHAPSODY_UML_DESCRIPTION = "This is the Rhapsody implementation of the UML domain";
	
	/**
	 * Relative domain path.
	 */
	public static final String SYSML_NAMESPACE = "rhapsody/sysml"; 
	/**
	 * Display name containing a space.
	 */
	public static final String SYSML_NAME = "Rhapsody SysML"; 
	/**
	 * Description sentence.
	 */
	public static final String SYSML_DESCRIPTION = "This is the Rhapsody implementation of the OMG SysML profile.";
		
	/**
	 * A type name without spaces, paired with the path and display name below.
	 */
	public static final String HARMONY_SE_TYPE = "HarmonySE";
	/**
	 * Relative domain path with a mixed-case last segment.
	 */
	public static final String HARMONY_SE_NAMESPACE = "rhapsody/HarmonySE"; 
	/**
	 * Display name with parentheses.
	 */
	public static final String HARMONY_SE_NAME = "Rhapsody Harmony (SE)"; 
	/**
	 * Description sentence.
	 */
	public static final String HARMONY_SE_DESCRIPTION = "This is the Rhapsody implementation of the Harmony(SE) Systems Engineering Process";
		
	/**
	 * Relative domain path.
	 */
	public static final String UPDM1_NAMESPACE = "rhapsody/updml1"; 
	/**
	 * Display name.
	 */
	public static final String UPDM1_NAME = "Rhapsody UPDM1"; 
	/**
	 * Description sentence.
	 */
	public static final String UPDM1_DESCRIPTION = "This is the Rhapsody implementation of the OMG UPDM 1.1 L1 profile.";
		
	/**
	 * Relative domain path.
	 */
	public static final String TESTING_NAMESPACE = "rhapsody/testing"; 
	/**
	 * Display name.
	 */
	public static final String TESTING_NAME = "Rhapsody Testing"; 
	/**
	 * Description sentence.
	 */
	public static final String TESTING_DESCRIPTION = "This is the Rhapsody implementation of the OMG Testing profile.";

	/**
	 * Relative domain path.
	 */
	public static final String UPDM2_NAMESPACE = "rhapsody/updm2"; 
	/**
	 * Display name.
	 */
	public static final String UPDM2_NAME = "Rhapsody UPDM2"; 
	/**
	 * Description sentence ending in a space.
	 */
	public static final String UPDM2_DESCRIPTION = "This is the IBM Rational Rhapsody Implementation of the UPDM 2.1 ";
	
	/**
	 * Relative domain path with an upper-case last segment.
	 */
	public static final String UPDM2_MODAF_NAMESPACE = "rhapsody/UPDM2_MODAF"; 
	/**
	 * Display name.
	 */
	public static final String UPDM2_MODAF_NAME = "Rhapsody UPDM2 MODAF"; 
	/**
	 * Description sentence.
	 */
	public static final String UPDM2_MODAF_DESCRIPTION = "This is the IBM Rational Rhapsody Implementation of the UPDM 2.1 spec for DoDAF 2.0.";
		
	//DM Type Names
	public static final String Actor = "Actor";
	/**
	 * Description text for Actor.
	 */
	public static final String Actor_DESCRIPTION = "In a use case diagram, a role that a human, hardware device, or another system plays in relation to the system.";

	/**
	 * Description follows on the next line.
	 */
	public static final String Requirement = "Requirement";
	public static final String Requirement_DESCRIPTION = "A UML element that shows the relationship between requirements or to model elements in a requirements diagram.";

	/**
	 * Same string as OSLC_COMMON_LINK_ELM and LINK_HEADER, used here as a type name.
	 */
	public static final String Link = "Link";
	public static final String Link_DESCRIPTION = "A UML instance of an association between objects in an object model diagram.";

	/**
	 * Type name with its description on the next line.
	 */
	public static final String Module = "Module";
	public static final String Module_DESCRIPTION = "A DOORS Next Generation container for requirements that is imported (into Rhapsody Design Manager).";

	/**
	 * Type name with its description on the next line.
	 */
	public static final String ActorPin = "ActorPin";
	public static final String ActorPin_DESCRIPTION = "In a UML activity diagram, an indicator of communication between an external actor and a series of actions.";

	/**
	 * The value is DeriveRequirement, with no underscore.
	 */
	public static final String Derive_Requirement = "DeriveRequirement";
	public static final String Derive_Requirement_DESCRIPTION = "A SysML requirement type that explains the relationship between two requirements.";

	/**
	 * The value is RequirementsDiagram, with no underscore.
	 */
	public static final String Requirements_Diagram = "RequirementsDiagram";
	public static final String Requirements_Diagram_DESCRIPTION = "A Rhapsody SysML diagram that shows relationships among requirements and with other model elements.";

	/**
	 * Same value as TestCase below, but with a different description, so a map keyed by type name
	 * keeps only one of the two descriptions.
	 */
	public static final String Test_Case = "TestCase";
	public static final String Test_Case_DESCRIPTION = "A SysML test case that defines the criteria for correct system behavior under specific circumstances.";

	/**
	 * Type name with its description on the next line.
	 */
	public static final String Unit = "Unit";
	public static final String Unit_DESCRIPTION = "In Rational Rhapsody, a hierarchical view of model resources based on model structure.";

	/**
	 * Type name with its description on the next line.
	 */
	public static final String ATGRequirementCoverageSummary = "ATGRequirementCoverageSummary";
	public static final String ATGRequirementCoverageSummary_DESCRIPTION = "Results from the Automatic Test Generator in Rational Rhapsody that ensures test coverage for requirements.";
	
	/**
	 * Same value as Test_Case.
	 */
	public static final String TestCase = "TestCase";
	public static final String TestCase_DESCRIPTION = "In Rational Rhapsody testing, a test case that defines the criteria for correct system behavior under specific circumstances.";
	
	/**
	 * Type name with its description on the next line.
	 */
	public static final String TestComponent = "TestComponent";
	public static final String TestComponent_DESCRIPTION = "In Rational Rhapsody testing, a part of a test case for a system under test.";

	//Cross Domain Relationships 
	public static final String QM_VALIDATES_REQUIREMENT = "http://open-services.net/ns/qm#validatesRequirement";
	/**
	 * The value ends in validatedBy; the constant name adds REQUIREMENT.
	 */
	public static final String RM_VALIDATED_BY_REQUIREMENT = "http://open-services.net/ns/rm#validatedBy";

	/**
	 * CM-side term paired with RM_TRACKED_BY.
	 */
	public static final String CM_TRACKS_REQUIREMENT = "http://open-services.net/ns/cm#tracksRequirement";
	/**
	 * RM-side term paired with CM_TRACKS_REQUIREMENT.
	 */
	public static final String RM_TRACKED_BY = "http://open-services.net/ns/rm#trackedBy";

	/**
	 * CM-side term paired with RM_AFFECTED_BY.
	 */
	public static final String CM_AFFECTS_REQUIREMENT = "http://open-services.net/ns/cm#affectsRequirement";
	/**
	 * RM-side term paired with CM_AFFECTS_REQUIREMENT.
	 */
	public static final String RM_AFFECTED_BY = "http://open-services.net/ns/rm#affectedBy";

	/**
	 * CM-side term paired with RM_IMPLEMENTS_BY.
	 */
	public static final String CM_IMPLEMENTS_REQUIREMENT = "http://open-services.net/ns/cm#implementsRequirement";
	/**
	 * The value ends in implementedBy.
	 */
	public static final String RM_IMPLEMENTS_BY = "http://open-services.net/ns/rm#implementedBy";

	/**
	 * Has no RM-side counterpart in this group.
	 */
	public static final String CM_RELATED_ARVITECTURE_ELEMENT = "http://open-services.net/ns/cm#relatedArchitectureElement";
	
	/**
	 * Same string as SPARQL_RESULT.
	 */
	public static final String RESULT_key = "result";
	/**
	 * Key name.
	 */
	public static final String IGNORE_ETAG = "IgnoreEtag";
	/**
	 * A label with spaces and parentheses, so it is only usable where such text is allowed, not as
	 * a bare XML name.
	 */
	public static final String FACET_ELAPSED_TIME = "Elapsed time (in ms)";
	/**
	 * Labels below contain spaces, so they are display text, not identifiers or XML names.
	 */
	public static final String RESOURCE_BULK_API_SERVICE_GROUP = "Resource Bulk API Service";
	/**
	 * Label text with spaces.
	 */
	public static final String EDITING_SESSION_SERVICE_GROUP = "Editing Session Service";
	/**
	 * Label text with spaces.
	 */
	public static final String DMModelsResourceManager_GROUP = "DM Resource Manager Service";
	/**
	 * Label text with spaces.
	 */
	public static final String RhpDMModelsResourceManager_GROUP = "Rhapsody DM Resource Manager Service";
	/**
	 * Label text with spaces.
	 */
	public static final String RhpUnitInfoProvider_GROUP = "Rhapsody Unit Info Provider";
	/**
	 * Label text with spaces.
	 */
	public static final String HandelsAndSubUnitsDataProvider_GROUP = "Handles and Sub Units Provider";
	/**
	 * Label text with spaces.
	 */
	public static final String QueryIndex_GROUP = "Query Index Service";
	/**
	 * Label text with spaces.
	 */
	public static final String ConfigurationResourceManager_GROUP = "Configuration Resource Manager";
	/**
	 * Label text with spaces.
	 */
	public static final String JfsResourceManagerPojo_GROUP = "Jfs Resource Manager Pojo";
	/**
	 * Label text with spaces.
	 */
	public static final String RmpsEditingSession_GROUP = "Rmps Editing Session";
	/**
	 * Label text with spaces.
	 */
	public static final String OslcQueryFrontService_GROUP = "Oslc Query Service";
	/**
	 * Label text with spaces.
	 */
	public static final String OslcHelper_GROUP = "Oslc Helper Service";
	/**
	 * Label text with spaces.
	 */
	public static final String RDM_Query_GROUP = "Rhapsody DM Query";
	/**
	 * Eight codes whose ordinal() and values() order follow declaration, so inserting or
	 * reordering codes changes any stored ordinals; valueOf needs the exact upper-case name and
	 * throws IllegalArgumentException otherwise.
	 */
	public enum RMPS_ERROR_CODES {PROJECT_DOES_NOT_EXIST,INTERNAL_CALL_VIOLATION,PERMALINK_CONFLICT,UNKNOWN_SERVICE,OPERATION_DENIED,INVALID,INVALID_CONFIGURATION_CONTEXT, EXPENSIVE_REQUEST};
}
