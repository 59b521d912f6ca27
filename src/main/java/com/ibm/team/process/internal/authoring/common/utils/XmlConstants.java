/*
 * Shared string constants for the authoring XML: namespace prefixes and URIs, media types,
 * storage-area names, placeholder tokens, and element and attribute names. Several are built from
 * others by concatenation, so a prefix changed in one place carries into every name derived from
 * it.
 */
package com.ibm.team.process.internal.authoring.common.utils;

/**
 * Fields of an interface are implicitly public, static and final, so an implementing class can use
 * them unqualified. Every value here is a compile-time constant expression, which also lets them
 * serve as switch case labels.
 */
public interface XmlConstants {

	public static final String EMPTY = ""; //$NON-NLS-1$
	public static final String COMPONENT_NAME = "com.ibm.team.process.authoring"; //$NON-NLS-1$
	/**
	 * Prefixes pair with the NS_ URIs below: PREFIX_DC with NS_DC, PREFIX_RDF with NS_RDF,
	 * PREFIX_XML with NS_XML, PREFIX_OSLC with NS_OSLC and PREFIX_JTP with NS_JTP. PREFIX_JD has
	 * no namespace constant here.
	 */
	public static final String PREFIX_JTP = "jtp"; //$NON-NLS-1$
	public static final String PREFIX_DC = "dc"; //$NON-NLS-1$
	public static final String PREFIX_XML = "xml"; //$NON-NLS-1$
	public static final String PREFIX_RDF = "rdf"; //$NON-NLS-1$
	public static final String PREFIX_JD = "jd"; //$NON-NLS-1$
	public static final String PREFIX_OSLC = "oslc"; //$NON-NLS-1$

	/**
	 * NS_JTP06 and NS_JTP hold the same URI, so either name refers to one namespace. NS_XML is the
	 * namespace the XML Namespaces standard binds to the xml prefix, which is why xml:lang needs
	 * no declaration in a document.
	 */
	public static final String NS_JTP06 = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"; //$NON-NLS-1$
	public static final String NS_JTP = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"; //$NON-NLS-1$
	public static final String NS_DC = "http://purl.org/dc/terms/"; //$NON-NLS-1$
	public static final String NS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$
	public static final String NS_XML = "http://www.w3.org/XML/1998/namespace"; //$NON-NLS-1$
	public static final String NS_OSLC = "http://open-services.net/ns/core#"; //$NON-NLS-1$

	/**
	 * Bare media types with no charset parameter. A header value such as text/html; charset=UTF-8
	 * is therefore not equal to CONTENT_TYPE_HTML until the parameter is stripped.
	 */
	public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain"; //$NON-NLS-1$
	public static final String CONTENT_TYPE_ATOM_XML = "application/atom+xml"; //$NON-NLS-1$
	public static final String CONTENT_TYPE_RDF_XML = "application/rdf+xml"; //$NON-NLS-1$
	public static final String CONTENT_TYPE_HTML = "text/html"; //$NON-NLS-1$
	public static final String CONTENT_TYPE_XHTML = "application/xhtml+xml"; //$NON-NLS-1$
	public static final String CONTENT_TYPE_JSON = "application/json"; //$NON-NLS-1$
	public static final String CONTENT_TYPE_JAR = "application/java-archive"; //$NON-NLS-1$

	/**
	 * HTTP header names are case-insensitive, so compare this name ignoring case rather than with
	 * equals.
	 */
	public static final String X_OAUTH_AUTHORIZATION_URL = "X-jazz-web-oauth-url"; //$NON-NLS-1$

	/**
	 * The prefix ends with a dot and no suffix starts with one, so joining them gives a single
	 * dot. For example, the prefix plus practices gives a name ending in process.practices.
	 */
	public static final String STORAGE_AREA_NAME_PREFIX = "com.ibm.team.process."; //$NON-NLS-1$
	/**
	 * A suffix may itself hold a dot, as practice.libraries does, so a full name cannot be split
	 * back into prefix and suffix at its last dot.
	 */
	public static final String STORAGE_AREA_NAME_SUFFIX_PRACTICE_LIBRARIES = "practice.libraries"; //$NON-NLS-1$
	public static final String STORAGE_AREA_NAME_SUFFIX_PRACTICES = "practices"; //$NON-NLS-1$
	public static final String STORAGE_AREA_NAME_SUFFIX_PRACTICE_ELEMENTS = "practice.elements"; //$NON-NLS-1$
	public static final String STORAGE_AREA_NAME_SUFFIX_TEXT_CONTENTS = "textcontents"; //$NON-NLS-1$
	public static final String STORAGE_AREA_NAME_SUFFIX_PROCESS_DESCRIPTIONS = "descriptions"; //$NON-NLS-1$
	public static final String STORAGE_AREA_NAME_SUFFIX_ATTACHMENTS = "attachments"; //$NON-NLS-1$
	public static final String STORAGE_AREA_NAME_SUFFIX_ASSOCIATIONS = "associations"; //$NON-NLS-1$
	public static final String STORAGE_AREA_NAME_SUFFIX_CONTENTS = "contents"; //$NON-NLS-1$
	public static final String STORAGE_AREA_NAME_SUFFIX_TYPES = "types"; //$NON-NLS-1$

	/**
	 * Each full storage-area name is the prefix plus its matching suffix.
	 * STORAGE_AREA_PROCESS_DESCRIPTIONS, for example, ends in descriptions.
	 */
	public static final String STORAGE_AREA_PRACTICE_LIBRARIES = STORAGE_AREA_NAME_PREFIX
			+ STORAGE_AREA_NAME_SUFFIX_PRACTICE_LIBRARIES;
	public static final String STORAGE_AREA_PRACTICES = STORAGE_AREA_NAME_PREFIX
			+ STORAGE_AREA_NAME_SUFFIX_PRACTICES;
	public static final String STORAGE_AREA_PRACTICE_ELEMENTS = STORAGE_AREA_NAME_PREFIX
			+ STORAGE_AREA_NAME_SUFFIX_PRACTICE_ELEMENTS;
	public static final String STORAGE_AREA_TEXT_CONTENTS = STORAGE_AREA_NAME_PREFIX
			+ STORAGE_AREA_NAME_SUFFIX_TEXT_CONTENTS;
	public static final String STORAGE_AREA_PROCESS_DESCRIPTIONS = STORAGE_AREA_NAME_PREFIX
			+ STORAGE_AREA_NAME_SUFFIX_PROCESS_DESCRIPTIONS;
	public static final String STORAGE_AREA_ATTACHMENTS = STORAGE_AREA_NAME_PREFIX
			+ STORAGE_AREA_NAME_SUFFIX_ATTACHMENTS;
	public static final String STORAGE_AREA_ASSOCIATIONS = STORAGE_AREA_NAME_PREFIX
			+ STORAGE_AREA_NAME_SUFFIX_ASSOCIATIONS;
	public static final String STORAGE_AREA_CONTENTS = STORAGE_AREA_NAME_PREFIX
			+ STORAGE_AREA_NAME_SUFFIX_CONTENTS;
	/**
	 * This is the one full storage-area name with no matching code among the ResourceTypes
	 * constants.
	 */
	public static final String STORAGE_AREA_TYPES = STORAGE_AREA_NAME_PREFIX
			+ STORAGE_AREA_NAME_SUFFIX_TYPES;

	/**
	 * Placeholder tokens of the form ${name}. VAR_PROCESS_AUTHORING_CONTEXT and VAR_JS_PATH have
	 * no _ESCAPED partner here.
	 */
	public static final String VAR_STORAGE_SERVICE_URL = "${storage-service-url}"; //$NON-NLS-1$
	public static final String VAR_STORAGE_SERVICE_URL_ESCAPED = "\\${storage-service-url}"; //$NON-NLS-1$
	public static final String VAR_PROCESS_AUTHORING_CONTEXT = "${process-authoring-context}"; //$NON-NLS-1$
	public static final String VAR_TEXT_CONTENT_URI = "${textcontent-uri}"; //$NON-NLS-1$
	/**
	 * This and each _ESCAPED value after it put a backslash before the dollar sign and both
	 * braces. Used as a regular expression, \$\{textcontent-uri\} then matches the literal text
	 * ${textcontent-uri}.
	 */
	public static final String VAR_TEXT_CONTENT_URI_ESCAPED = "\\$\\{textcontent-uri\\}"; //$NON-NLS-1$
	public static final String VAR_OWNER_URI = "${owner-uri}"; //$NON-NLS-1$
	public static final String VAR_OWNER_URI_ESCAPED = "\\$\\{owner-uri\\}"; //$NON-NLS-1$

	public static final String VAR_TITLE = "${title}"; //$NON-NLS-1$
	public static final String VAR_JS_PATH = "${jsPath}"; //$NON-NLS-1$
	public static final String VAR_TITLE_ESCAPED = "\\$\\{title\\}"; //$NON-NLS-1$
	public static final String VAR_DESCRIPTION = "${description}"; //$NON-NLS-1$
	public static final String VAR_DESCRIPTION_ESCAPED = "\\$\\{description\\}"; //$NON-NLS-1$

	/**
	 * DESCRIPTION_PRESENTATION_TYPE has the same text as DESCRIPTION_TAG, so comparing a bare
	 * string cannot tell which of the two it came from.
	 */
	public static final String STRUCTURE_PRESENTATION_TYPE = "structure"; //$NON-NLS-1$
	public static final String DESCRIPTION_PRESENTATION_TYPE = "description"; //$NON-NLS-1$

	/**
	 * Capitalised kind names. String.equals is case-sensitive, so Resource here differs from
	 * RESOURCE_ATTR's resource.
	 */
	public static final String LITERAL = "Literal"; //$NON-NLS-1$
	public static final String RESOURCE = "Resource"; //$NON-NLS-1$
	public static final String COLLECTION = "Collection"; //$NON-NLS-1$

	public static final String FIELD_TYPE_PLAIN_TEXT = "plain-text"; //$NON-NLS-1$
	public static final String FIELD_TYPE_RICH_TEXT = "rich-text"; //$NON-NLS-1$

	/**
	 * Qualified names are built as prefix, colon and local name, so DC_TITLE_TAG is dc:title.
	 * IDENTIFIER_TAG and DESCRIPTION_TAG are the bare local names that namespace-aware DOM lookups
	 * take together with NS_DC. The qualified forms match only where a document uses the dc prefix
	 * itself.
	 */
	public static final String DC_LANGUAGE_TAG = PREFIX_DC + ":language"; //$NON-NLS-1$
	public static final String DC_TITLE_TAG = PREFIX_DC + ":title"; //$NON-NLS-1$
	public static final String DC_IDENTIFIER_TAG = PREFIX_DC + ":identifier"; //$NON-NLS-1$
	public static final String IDENTIFIER_TAG = "identifier"; //$NON-NLS-1$
	public static final String DC_DESCRIPTION_TAG = PREFIX_DC + ":description"; //$NON-NLS-1$
	public static final String DESCRIPTION_TAG = "description"; //$NON-NLS-1$

	/**
	 * Root element names in upper camel case. Several equal the ResourceTypes strings; for
	 * example, PRACTICE_ROOT_TAG and getResourceTypeString(PRACTICE) both give Practice.
	 */
	public static final String PRACTICE_LIBRARY_ROOT_TAG = "PracticeLibrary"; //$NON-NLS-1$
	public static final String PROCESS_DESCRIPTION_LIBRARY_ROOT_TAG = "ProcessDescriptionLibrary"; //$NON-NLS-1$
	public static final String PRACTICE_ROOT_TAG = "Practice"; //$NON-NLS-1$
	public static final String PRACTICE_ELEMENT_ROOT_TAG = "PracticeElement"; //$NON-NLS-1$
	public static final String TEXT_CONTENT_ROOT_TAG = "TextContent"; //$NON-NLS-1$

	public static final String PROCESS_DESCRIPTION_ROOT_TAG = "ProcessDescription"; //$NON-NLS-1$
	public static final String ASSOCIATION_ROOT_TAG = "Association"; //$NON-NLS-1$
	public static final String ASSOCIATIONS_ROOT_TAG = "Associations"; //$NON-NLS-1$
	/**
	 * A local name only; joined with PREFIX_RDF and a colon it gives rdf:RDF.
	 */
	public static final String RDF_ROOT_TAG = "RDF"; //$NON-NLS-1$
	public static final String ATTACHMENT_ROOT_TAG = "Attachment"; //$NON-NLS-1$
	public static final String PROCESS_DESCRIPTIONS_ROOT_TAG = "ProcessDescriptions"; //$NON-NLS-1$

	/**
	 * Child element names in lower case with hyphens. DEFAULT_TAG and DEFAULT_ATTR share the text
	 * default, so the same string can name an element or an attribute.
	 */
	public static final String ASSOCIATIONS_TAG = "association"; //$NON-NLS-1$
	public static final String TEXT_CONTENT_TAG = "text-content"; //$NON-NLS-1$
	public static final String PRESENTATIONS_TAG = "presentations"; //$NON-NLS-1$
	public static final String PRESENTATION_TAG = "presentation"; //$NON-NLS-1$
	public static final String PRESENTATION_TYPE_TAG = "presentation-type"; //$NON-NLS-1$
	public static final String FIELD_DESCRIPTIONS_TAG = "field-descriptions"; //$NON-NLS-1$
	public static final String NLS_TAG = "nls"; //$NON-NLS-1$
	public static final String RESOURCE_TYPE_TAG = "resource-type"; //$NON-NLS-1$
	public static final String SECTION_TAG = "section"; //$NON-NLS-1$
	public static final String FIELD_TAG = "field"; //$NON-NLS-1$
	public static final String FIELDS_TAG = "fields"; //$NON-NLS-1$
	public static final String ENTRY_TAG = "entry"; //$NON-NLS-1$
	public static final String ELEMENT_TAG = "element"; //$NON-NLS-1$
	public static final String GROUPING_TAG = "grouping"; //$NON-NLS-1$
	public static final String QUERY_TAG = "query"; //$NON-NLS-1$
	public static final String PRACTICE_TAG = "practice"; //$NON-NLS-1$
	public static final String OWNER_TAG = "owner"; //$NON-NLS-1$
	public static final String LOCKEDBY_TAG = "locked-by"; //$NON-NLS-1$
	public static final String ATTACHMENTS_TAG = "attachments"; //$NON-NLS-1$
	public static final String ETAGS_TAG = "etags"; //$NON-NLS-1$
	public static final String SHARED_TAG = "shared"; //$NON-NLS-1$
	public static final String RELATION_TAG = "relation"; //$NON-NLS-1$
	public static final String SOURCE_TAG = "source"; //$NON-NLS-1$
	public static final String TARGETS_TAG = "targets"; //$NON-NLS-1$
	public static final String TARGET_TAG = "target"; //$NON-NLS-1$
	public static final String CONTENT_TAG = "content"; //$NON-NLS-1$
	public static final String LANGUAGES_TAG = "languages"; //$NON-NLS-1$
	public static final String PATH_TAG = "path"; //$NON-NLS-1$
	public static final String SIZE_TAG = "size"; //$NON-NLS-1$
	public static final String CREATOR_TAG = "creator"; //$NON-NLS-1$
	public static final String SERVICE_TAG = "service"; //$NON-NLS-1$
	public static final String DEFAULT_TAG = "default"; //$NON-NLS-1$
	public static final String EXCLUDE_TAG = "exclude"; //$NON-NLS-1$
	public static final String MODIFIED_TAG = "modified"; //$NON-NLS-1$
	public static final String SECURITY_CONTEXT = "security-context"; //$NON-NLS-1$
	public static final String DESCRIPTIONS = "descriptions"; //$NON-NLS-1$

	/**
	 * Spells the xml prefix literally rather than from PREFIX_XML, though the two agree.
	 */
	public static final String XML_LANGUAGE_ATTR = "xml:lang"; //$NON-NLS-1$

	/**
	 * Built as PREFIX_RDF plus a colon plus the local name, so RDF_ABOUT_ATTR is rdf:about and
	 * RDF_RESOURCE_ATTR is rdf:resource. These are the same two attributes
	 * ResourceHelper.PATTERN_RDF_LINK finds in raw text. ID_ATTR and ABOUT_ATTR are the bare local
	 * names, for namespace-aware lookups paired with NS_RDF.
	 */
	public static final String RDF_ABOUT_ATTR = PREFIX_RDF + ":about"; //$NON-NLS-1$
	public static final String RDF_RESOURCE_ATTR = PREFIX_RDF + ":resource"; //$NON-NLS-1$
	public static final String RDF_ID_ATTR = PREFIX_RDF + ":ID"; //$NON-NLS-1$
	public static final String RDF_PARSE_TYPE_ATTR = PREFIX_RDF + ":parseType"; //$NON-NLS-1$
	public static final String ID_ATTR = "ID"; //$NON-NLS-1$
	public static final String ABOUT_ATTR = "about"; //$NON-NLS-1$

	/**
	 * Plain attribute names with no prefix. They match through DOM getAttribute only on attributes
	 * written without a prefix.
	 */
	public static final String FIELD_ID_ATTR = "field-id"; //$NON-NLS-1$
	public static final String KEY_ATTR = "key"; //$NON-NLS-1$
	public static final String TYPE_ATTR = "type"; //$NON-NLS-1$
	public static final String NAME_ATTR = "name"; //$NON-NLS-1$
	public static final String LABEL_ATTR = "label"; //$NON-NLS-1$
	public static final String LOCALIZED_ATTR = "localized"; //$NON-NLS-1$
	public static final String ICON_ATTR = "icon"; //$NON-NLS-1$
	public static final String RESOURCE_ATTR = "resource"; //$NON-NLS-1$
	public static final String DEFAULT_ATTR = "default"; //$NON-NLS-1$

	public static final String FIRST_LANGUAGE_ATTR = "first-lang"; //$NON-NLS-1$
	public static final String VERSION_ATTR = "version"; //$NON-NLS-1$

	/**
	 * Both prefixes end with a dot, so a prefix plus a name gives a dotted key such as
	 * field.title.
	 */
	public static final String KEY_PREFIX_FIELD = "field."; //$NON-NLS-1$
	public static final String KEY_PREFIX_NLSENTRY = "nlsentry."; //$NON-NLS-1$

}
