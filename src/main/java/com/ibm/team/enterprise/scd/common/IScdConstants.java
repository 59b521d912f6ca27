package com.ibm.team.enterprise.scd.common;

/**
 * Constants
 */
public interface IScdConstants {

	int DEFAULT_SCAN_INTERVAL = 3600;

	// Top level storage namespace
	String TEAM_ENTERPRISE_SCD_STORAGE = "team_enterprise_scd";
	
	// Metadata storage namespace for user added metadata
	String TEAM_ENTERPRISE_USER_ADDED_METADATA_STORAGE = "team_enterprise_user_metadata";
	
	// Scanner workspace Names
	String TEAM_ENTERPRISE_METADATA_SYNC_WORKSPACE_NAME = "TeamEnterpriseSourceCodeDataSyncWorkspace";
	String TEAM_ENTERPRISE_METADATA_SCAN_WORKSPACE_NAME = "TeamEnterpriseSourceCodeDataScanWorkspace";
	
	// File Metadata namespace prefixes and URIs	
	String XSD_PREFIX = "xsd";
	/**
	 * This namespace ends with "#", not "/", so AssertHelper.validateNamespace would reject it.
	 */
	String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema#";
	
	String SCANNER_PREFIX_BASE = "scanns";
	
	/*
	 * SCM Namespace
	 */
	// Namespace for SCM file properties (files only).
	String SCM_PREFIX = "scm";
	String DCTERMS_PREFIX = "dcterms"; // Main DC namespace (expect language property to be contained here)
	/**
	 * AssertHelper.isModifiableProperty treats this namespace as read-only. The trailing "/" lets
	 * it pass validateNamespace; matching is exact, so a form without the slash is not caught.
	 */
	String SCM_NAMESPACE = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/";
	String DC_TERMS = "http://purl.org/dc/terms/"; // Main DC namespace (expect language property to be contained here)

	/*
	 * Dependency namespace
	 */
	// Namespace for dependency properties (for application file)
	String DEPENDENCY_PREFIX = "dep";
	/**
	 * Ends with "/" as validateNamespace requires.
	 */
	String DEPENDENCY_NAMESPACE = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/";

	/*
	 * Default Scanner namespace
	 */
	String DEFAULT_SCANNER_NAMESPACE = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scanner/default/";

	/*
	 * Dependency Metadata component id
	 */
	String DEPENDENCY_METADATA_COMPONENT_ID = "com.ibm.team.enterprise.dependencyMetadata";


	// String objects
	String RDF_TYPE_PROPERTY = "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>";
	/**
	 * The type property is written as a full IRI in angle brackets, so it can be placed into query
	 * or Turtle text as is.
	 */
	String RDF_TURTLE = "TURTLE";

	// base URIs
	String FILE_METADATA_BASE_URI = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/";
	/**
	 * These base URIs all end with "/".
	 */
	String FILE_SCD_BASE_URI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/";
	String STREAM_SCD_BASE_URI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/";
	String COMPONENT_SCD_BASE_URI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/component/";

	// class types
	String STREAM_DIRECTORY_TYPE = "StreamDirectory";
	String COMPONENT_DIRECTORY_TYPE = "ComponentDirectory";
	String COMPONENT_FRAGMENT_TYPE = "ComponentFragment";
	String BUILD_BASELINE_TYPE = "BuildBaseline";
	
	// Constants from SPARQL extensions
	String TERM_GROUP = "group";
	String TERM_OPTIONAL = "optional";
	String TERM_ALTERNATIVE = "alternative";
	String _INDEX_OPTIONAL = "OPTIONAL";
	/**
	 * The _INDEX_ values are the SPARQL keywords OPTIONAL and UNION, while the TERM_ values are
	 * the lower-case extension terms.
	 */
	String _INDEX_ALTERNATIVE = "UNION";
	String _INDEX_PREFIX = "index";// prefix to make variables with index numbers as unique names
	String _INDEX_PREFIX2 = "index2";// prefix to make variables with index numbers as unique names

	String CLASSIFIER = "classify";
	String CLASSIFIER_REFERENCES = "references";

	String PROPERTY_TYPE = "type";
	String PROPERTY_NAME = "name";
	String PROPERTY_FILETYPECD = "fileTypeCd";
	String PROPERTY_LANGUAGE = "languageCd";
	String PROPERTY_LOGICAL_NAME = "logicalName";
	String PROPERTY_STREAM_ID = "streamId";

	/**
	 * The leading slash makes this an absolute classpath path when it is resolved through
	 * Class.getResource.
	 */
	String INDEXING_RULES_RDF_RESOURCE_PATH = "/com/ibm/team/enterprise/internal/metadata/collection/service/indexing_rules.rdf"; //$NON-NLS-1$
	
}
