package com.ibm.team.enterprise.common.common;

/**
 * Constant IDs for source file dependency model
 */
public interface IDependencyConstants {

	/**
	 * Repository storage names
	 */
	@Deprecated
	public final static String TEAM_ENTERPRISE_METADATA_STORAGE = "team_enterprise_metadata"; //$NON-NLS-1$
	/**
	 * These strings name repository storage and workspaces. A changed value refers to a different
	 * store; it does not rename the existing one.
	 */
	public final static String TEAM_ENTERPRISE_SCD_STORAGE = "team_enterprise_scd"; //$NON-NLS-1$
	public final static String TEAM_ENTERPRISE_USER_ADDED_METADATA_STORAGE = "team_enterprise_user_metadata"; //$NON-NLS-1$
	public final static String TEAM_ENTERPRISE_METADATA_SYNC_WORKSPACE_NAME = "TeamEnterpriseSourceCodeDataSyncWorkspace"; //$NON-NLS-1$
	public final static String TEAM_ENTERPRISE_METADATA_SCAN_WORKSPACE_NAME = "TeamEnterpriseSourceCodeDataScanWorkspace"; //$NON-NLS-1$

	/**
	 * Namespace prefixes and URIs for supported scanner namespaces and recognized common namespaces.
	 */
	public final static String XSD_PREFIX = "xsd"; //$NON-NLS-1$
	public final static String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema#"; //$NON-NLS-1$
	public final static String SCANNER_PREFIX_BASE = "scanns"; //$NON-NLS-1$
	// prefix for the SCM namespace ontology, use this for resources such as scm:Folder and scm:File
	public final static String SCM_PREFIX = "scm"; //$NON-NLS-1$
	// prefix for Dublin Core, use this for properties such as dcterms:title
	public final static String DCTERMS_PREFIX = "dcterms"; //$NON-NLS-1$
	// URI for SCM ontology
	public final static String SCM_NAMESPACE = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/"; //$NON-NLS-1$
	// URI for Dublin Core Terms
	public final static String DC_TERMS = "http://purl.org/dc/terms/"; //$NON-NLS-1$
	// Default prefix and namespace strings for dependencies. This prefix and namespace will be used in the 
	// absence of a prefix attribute on a Scanner group. If a prefix is specified but not a namespace, a 
	// default namespace will be applied from DEFAULT_SCANNER_NAMESPACE
	public final static String DEPENDENCY_PREFIX = "dep"; //$NON-NLS-1$
	/**
	 * Like the other namespace URIs here, this ends in '/', so a local name such as "x" is
	 * appended with no separator.
	 */
	public final static String DEPENDENCY_NAMESPACE = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/"; //$NON-NLS-1$
	// Default namespace for scanners
	public final static String DEFAULT_SCANNER_NAMESPACE = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scanner/default/"; //$NON-NLS-1$

	/**
	 * Other constants
	 */
	public final static String DEPENDENCY_METADATA_COMPONENT_ID = "com.ibm.team.enterprise.dependencyMetadata"; //$NON-NLS-1$
	// special property used for type assertions
	public final static String RDF_TYPE_PROPERTY = "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>"; //$NON-NLS-1$
	/**
	 * Turtle serialization name. RDF_TYPE_PROPERTY above is already wrapped in angle brackets as a
	 * full IRI, unlike the bare namespace URIs, so it goes into Turtle or SPARQL text as is.
	 */
	public final static String RDF_TURTLE = "TURTLE"; //$NON-NLS-1$
	// base URI for source file metadata that is derived from source file content
	public final static String FILE_METADATA_BASE_URI = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/"; //$NON-NLS-1$
	/**
	 * Each SCD scope (file, stream, component) has its own base URI. Each ends in '/', so an
	 * identifier follows it directly.
	 */
	public final static String FILE_SCD_BASE_URI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/"; //$NON-NLS-1$
	public final static String STREAM_SCD_BASE_URI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/"; //$NON-NLS-1$
	public final static String COMPONENT_SCD_BASE_URI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/component/"; //$NON-NLS-1$
	// SCM container type strings for use as ontology nodes. These strings are not used as rdf types; they may not be clear if found
	// in the ontology. They always correspond to implements-containment edge targets.
	public final static String STREAM_DIRECTORY_TYPE = "StreamDirectory"; //$NON-NLS-1$
	/**
	 * Bare local names, with no namespace or prefix attached.
	 */
	public final static String COMPONENT_DIRECTORY_TYPE = "ComponentDirectory"; //$NON-NLS-1$
	public final static String COMPONENT_FRAGMENT_TYPE = "ComponentFragment"; //$NON-NLS-1$
	public final static String BUILD_BASELINE_TYPE = "BuildBaseline"; //$NON-NLS-1$
	/**
	 * String constants used in ontology definitions (and accordingly in the generation of SPARQL queries
	 * for the dependency query service. Names of elements of the generated SPARQL queries are derived from
	 * these names.
	 */
	public final static String TERM_GROUP = "group"; //$NON-NLS-1$
	/**
	 * _INDEX_OPTIONAL and _INDEX_ALTERNATIVE hold the SPARQL keywords OPTIONAL and UNION and must
	 * stay spelled exactly as SPARQL requires.
	 */
	public final static String TERM_OPTIONAL = "optional"; //$NON-NLS-1$
	public final static String TERM_ALTERNATIVE = "alternative"; //$NON-NLS-1$
	public final static String _INDEX_OPTIONAL = "OPTIONAL"; //$NON-NLS-1$
	public final static String _INDEX_ALTERNATIVE = "UNION"; //$NON-NLS-1$
	/**
	 * "index2" starts with "index", so a startsWith test on _INDEX_PREFIX also matches
	 * _INDEX_PREFIX2. Check the longer one first.
	 */
	public final static String _INDEX_PREFIX = "index"; //$NON-NLS-1$
	public final static String _INDEX_PREFIX2 = "index2"; //$NON-NLS-1$

	/**
	 * Classifier and property names are bare, carrying no namespace prefix.
	 */
	public final static String CLASSIFIER = "classify"; //$NON-NLS-1$
	public final static String CLASSIFIER_REFERENCES = "references"; //$NON-NLS-1$
	public final static String PROPERTY_TYPE = "type"; //$NON-NLS-1$
	public final static String PROPERTY_NAME = "name"; //$NON-NLS-1$
	public final static String PROPERTY_FILETYPECD = "fileTypeCd"; //$NON-NLS-1$
	public final static String PROPERTY_LANGUAGE = "languageCd"; //$NON-NLS-1$
	public final static String PROPERTY_LOGICAL_NAME = "logicalName"; //$NON-NLS-1$
	public final static String PROPERTY_STREAM_ID = "streamId"; //$NON-NLS-1$
	public final static String PROPERTY_COMPONENT_ID = "componentId"; //$NON-NLS-1$
	public final static String PROPERTY_COMPONENT_NAME = "componentName"; //$NON-NLS-1$

	/**
	 * The leading '/' makes Class.getResource resolve this from the classpath root rather than
	 * relative to the calling class's package.
	 */
	public final static String INDEXING_RULES_RDF_RESOURCE_PATH = "/com/ibm/team/enterprise/internal/metadata/collection/service/indexing_rules.rdf"; //$NON-NLS-1$

}
