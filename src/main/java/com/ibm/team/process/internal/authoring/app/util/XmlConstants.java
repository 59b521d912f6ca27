/*
 * Collects, as compile-time string constants, the names used to read and write the authoring XML:
 * namespace prefixes and URIs, media types, storage area names, placeholder variables, element
 * tags and attribute names. Several values are built from others by concatenation. The storage
 * area names follow the shared storage prefix, and the dc tags follow the dc prefix. Every field
 * is a constant expression, so the compiler copies its value into each class that uses it, and a
 * change here reaches those classes only when they are recompiled too.
 */
package com.ibm.team.process.internal.authoring.app.util;

/**
 * Fields declared in an interface are implicitly public, static and final, so the modifiers on
 * each line add nothing; a class may reach them by qualified name or by implementing the
 * interface.
 */
public interface XmlConstants {
    
    static public final String EMTPTY = "";
    static public final String COMPONENT_NAME = "com.ibm.team.process.authoring"; //$NON-NLS-1$
    
    /**
     * Four of these prefixes pair with the namespace URI in the matching NS_ constant below;
     * PREFIX_JD has no URI among them.
     */
    static public final String PREFIX_JTP = "jtp"; //$NON-NLS-1$
    static public final String PREFIX_DC = "dc"; //$NON-NLS-1$
    static public final String PREFIX_XML = "xml"; //$NON-NLS-1$
    static public final String PREFIX_RDF = "rdf"; //$NON-NLS-1$
    static public final String PREFIX_JD = "jd"; //$NON-NLS-1$
    
    /**
     * NS_XML is the URI the XML standard fixes for the xml prefix, which a document never has to
     * declare; NS_DC and NS_RDF are the public Dublin Core terms and RDF syntax namespaces.
     */
    static public final String NS_JTP = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"; //$NON-NLS-1$
    static public final String NS_DC = "http://purl.org/dc/terms/"; //$NON-NLS-1$
    static public final String NS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$
    static public final String NS_XML = "http://www.w3.org/XML/1998/namespace"; //$NON-NLS-1$
    
    /**
     * Registered media type strings for Atom, RDF/XML, HTML, XHTML, JSON and Java archives, in the
     * form used by Content-Type and Accept headers.
     */
    static public final String CONTENT_TYPE_ATOM_XML = "application/atom+xml"; //$NON-NLS-1$
    static public final String CONTENT_TYPE_RDF_XML = "application/rdf+xml"; //$NON-NLS-1$
    static public final String CONTENT_TYPE_HTML = "text/html"; //$NON-NLS-1$
    static public final String CONTENT_TYPE_XHTML = "application/xhtml+xml"; //$NON-NLS-1$
    static public final String CONTENT_TYPE_JSON = "application/json"; //$NON-NLS-1$
    static public final String CONTENT_TYPE_JAR = "application/java-archive"; //$NON-NLS-1$

    // Web Auth Headers
    static public final String X_OAUTH_AUTHORIZATION_URL = "X-jazz-web-oauth-url"; //$NON-NLS-1$
    
    // Storage Constants
    static public final String STORAGE_AREA_NAME_PREFIX = "com.ibm.team.process."; //$NON-NLS-1$
    /**
     * Each suffix is appended to STORAGE_AREA_NAME_PREFIX; the prefix already ends in a dot, so
     * the suffixes carry no leading separator of their own.
     */
    static public final String STORAGE_AREA_NAME_SUFFIX_PRACTICE_LIBRARIES = "practice.libraries"; //$NON-NLS-1$
    static public final String STORAGE_AREA_NAME_SUFFIX_PRACTICES = "practices"; //$NON-NLS-1$
    static public final String STORAGE_AREA_NAME_SUFFIX_PRACTICE_ELEMENTS = "practice.elements"; //$NON-NLS-1$
    static public final String STORAGE_AREA_NAME_SUFFIX_TEXT_CONTENTS = "textcontents"; //$NON-NLS-1$
    static public final String STORAGE_AREA_NAME_SUFFIX_PROCESS_DESCRIPTIONS = "descriptions";  //$NON-NLS-1$
    static public final String STORAGE_AREA_NAME_SUFFIX_ATTACHMENTS = "attachments"; //$NON-NLS-1$
    static public final String STORAGE_AREA_NAME_SUFFIX_ASSOCIATIONS = "associations"; //$NON-NLS-1$
    static public final String STORAGE_AREA_NAME_SUFFIX_CONTENTS = "contents"; //$NON-NLS-1$
    static public final String STORAGE_AREA_NAME_SUFFIX_TYPES = "types"; //$NON-NLS-1$
    
    /**
     * Concatenating two constants is itself a constant expression, so these full names are fixed
     * at compile time. For example, STORAGE_AREA_PRACTICE_LIBRARIES is the prefix followed by
     * "practice.libraries", which adds two more dot-separated segments to it.
     */
    static public final String STORAGE_AREA_PRACTICE_LIBRARIES = STORAGE_AREA_NAME_PREFIX + STORAGE_AREA_NAME_SUFFIX_PRACTICE_LIBRARIES;
    static public final String STORAGE_AREA_PRACTICES = STORAGE_AREA_NAME_PREFIX + STORAGE_AREA_NAME_SUFFIX_PRACTICES;
    static public final String STORAGE_AREA_PRACTICE_ELEMENTS = STORAGE_AREA_NAME_PREFIX + STORAGE_AREA_NAME_SUFFIX_PRACTICE_ELEMENTS;
    static public final String STORAGE_AREA_TEXT_CONTENTS = STORAGE_AREA_NAME_PREFIX + STORAGE_AREA_NAME_SUFFIX_TEXT_CONTENTS;
    static public final String STORAGE_AREA_PROCESS_DESCRIPTIONS = STORAGE_AREA_NAME_PREFIX + STORAGE_AREA_NAME_SUFFIX_PROCESS_DESCRIPTIONS; 
    static public final String STORAGE_AREA_ATTACHMENTS = STORAGE_AREA_NAME_PREFIX + STORAGE_AREA_NAME_SUFFIX_ATTACHMENTS;
    static public final String STORAGE_AREA_ASSOCIATIONS = STORAGE_AREA_NAME_PREFIX + STORAGE_AREA_NAME_SUFFIX_ASSOCIATIONS; 
    static public final String STORAGE_AREA_CONTENTS = STORAGE_AREA_NAME_PREFIX + STORAGE_AREA_NAME_SUFFIX_CONTENTS;
    static public final String STORAGE_AREA_TYPES = STORAGE_AREA_NAME_PREFIX + STORAGE_AREA_NAME_SUFFIX_TYPES;

    // Variables for use in Jazz Resource Indirection
	static public final String VAR_STORAGE_SERVICE_URL = "${storage-service-url}"; //$NON-NLS-1$
	/**
	 * Each plain variable is the literal placeholder text, and its ESCAPTED partner puts a
	 * backslash before the dollar sign. In the two pairs here only the dollar sign is escaped,
	 * while the four pairs from VAR_TEXT_CONTENT_URI on also escape each brace, so the two groups
	 * do not behave alike wherever backslashes are read as escapes.
	 */
	static public final String VAR_STORAGE_SERVICE_URL_ESCAPTED = "\\${storage-service-url}"; //$NON-NLS-1$
	static public final String VAR_PROCESS_AUTHORING_CONTEXT = "${process-authoring-context}"; //$NON-NLS-1$
	static public final String VAR_PROCESS_AUTHORING_CONTEXT_ESCAPTED = "\\${process-authoring-context}"; //$NON-NLS-1$
	static public final String VAR_TEXT_CONTENT_URI = "${textcontent-uri}"; //$NON-NLS-1$
	/**
	 * In Java source each "\\" becomes one backslash at run time. This value therefore holds a
	 * backslash, a dollar sign, a backslash, an open brace, the name, a backslash and a close
	 * brace.
	 */
	static public final String VAR_TEXT_CONTENT_URI_ESCAPTED = "\\$\\{textcontent-uri\\}"; //$NON-NLS-1$
	static public final String VAR_OWNER_URI = "${owner-uri}"; //$NON-NLS-1$
	static public final String VAR_OWNER_URI_ESCAPTED = "\\$\\{owner-uri\\}"; //$NON-NLS-1$
	static public final String VAR_TITLE = "${title}"; //$NON-NLS-1$
	static public final String VAR_TITLE_ESCAPTED = "\\$\\{title\\}"; //$NON-NLS-1$
	static public final String VAR_DESCRIPTION = "${description}"; //$NON-NLS-1$
	static public final String VAR_DESCRIPTION_ESCAPTED = "\\$\\{description\\}"; //$NON-NLS-1$
	
	static public final String STRUCTURE_PRESENTATION_TYPE = "structure"; //$NON-NLS-1$
	static public final String DESCRIPTION_PRESENTATION_TYPE = "description"; //$NON-NLS-1$
	static public final String OVERVIEW_PRESENTATION_TYPE = "overview"; //$NON-NLS-1$
	static public final String LITERAL = "Literal"; //$NON-NLS-1$
	static public final String RESOURCE = "Resource"; //$NON-NLS-1$
	static public final String FIELD_TYPE_PLAIN_TEXT = "plain-text"; //$NON-NLS-1$
	static public final String FIELD_TYPE_RICH_TEXT = "rich-text"; //$NON-NLS-1$

    // XML Tags
	static public final String DC_LANGUAGE_TAG = PREFIX_DC + ":language"; //$NON-NLS-1$
	/**
	 * Built from PREFIX_DC, so each is a qualified name such as "dc:title". A writer must still
	 * bind the dc prefix to NS_DC for the name to resolve to the Dublin Core namespace.
	 */
	static public final String DC_TITLE_TAG = PREFIX_DC + ":title"; //$NON-NLS-1$
	static public final String DC_DESCRIPTION_TAG = PREFIX_DC + ":description"; //$NON-NLS-1$

	/**
	 * Root tags begin with a capital letter, while the child tags further down are lower-case and
	 * hyphenated. XML names are case-sensitive, so ASSOCIATION_ROOT_TAG ("Association") and
	 * ASSOCIATIONS_TAG ("association") name different elements.
	 */
	static public final String PRACTICE_LIBRARY_ROOT_TAG = "PracticeLibrary"; //$NON-NLS-1$
	static public final String PROCESS_DESCRIPTION_LIBRARY_ROOT_TAG = "ProcessDescriptionLibrary"; //$NON-NLS-1$
	static public final String PRACTICE_ROOT_TAG = "Practice"; //$NON-NLS-1$
	static public final String PRACTICE_ELEMENT_ROOT_TAG = "PracticeElement"; //$NON-NLS-1$
	static public final String TEXT_CONTENT_ROOT_TAG = "TextContent"; //$NON-NLS-1$
	static public final String PROCESS_DESCRIPTION_ROOT_TAG = "ProcessDescription"; //$NON-NLS-1$
	static public final String ASSOCIATION_ROOT_TAG = "Association"; //$NON-NLS-1$
	static public final String ASSOCIATIONS_ROOT_TAG = "Associations"; //$NON-NLS-1$
	/**
	 * RDF_ROOT_TAG is a bare local name with no prefix, unlike the dc tags above, which carry
	 * theirs.
	 */
	static public final String RDF_ROOT_TAG = "RDF";  //$NON-NLS-1$
	static public final String ATTACHMENT_ROOT_TAG = "Attachment"; //$NON-NLS-1$

	static public final String ASSOCIATIONS_TAG = "association"; //$NON-NLS-1$
	static public final String TEXT_CONTENT_TAG = "text-content"; //$NON-NLS-1$
	static public final String PRESENTATIONS_TAG = "presentations"; //$NON-NLS-1$
	static public final String PRESENTATION_TAG = "presentation"; //$NON-NLS-1$
	static public final String PRESENTATION_TYPE_TAG = "presentation-type"; //$NON-NLS-1$
	static public final String FIELD_DESCRIPTIONS_TAG = "field-descriptions"; //$NON-NLS-1$
	static public final String NLS_TAG = "nls"; //$NON-NLS-1$
	static public final String RESOURCE_TYPE_TAG = "resource-type"; //$NON-NLS-1$
	static public final String SECTION_TAG = "section";	 //$NON-NLS-1$
	static public final String FIELD_TAG = "field"; //$NON-NLS-1$
	static public final String ENTRY_TAG = "entry"; //$NON-NLS-1$
	static public final String ELEMENT_TAG = "element"; //$NON-NLS-1$
	static public final String GROUPING_TAG = "grouping"; //$NON-NLS-1$
	static public final String QUERY_TAG = "query"; //$NON-NLS-1$
	static public final String PRACTICE_TAG = "practice"; //$NON-NLS-1$

	static public final String OWNER_TAG = "owner"; //$NON-NLS-1$
	static public final String LOCKEDBY_TAG = "locked-by"; //$NON-NLS-1$
	static public final String ETAGS_TAG = "etags"; //$NON-NLS-1$
	static public final String SHARED_TAG = "shared"; //$NON-NLS-1$
	static public final String RELATION_TAG = "relation"; //$NON-NLS-1$
	static public final String SOURCE_TAG = "source"; //$NON-NLS-1$
	static public final String TARGETS_TAG = "targets"; //$NON-NLS-1$
	static public final String TARGET_TAG = "target"; //$NON-NLS-1$
	static public final String CONTENT_TAG = "content"; //$NON-NLS-1$
	static public final String LANGUAGES_TAG = "languages"; //$NON-NLS-1$
	static public final String PATH_TAG = "path"; //$NON-NLS-1$
	static public final String SIZE_TAG = "size"; //$NON-NLS-1$
	static public final String SERVICE_TAG = "service"; //$NON-NLS-1$
	/**
	 * DEFAULT_TAG and DEFAULT_ATTR further down hold the same text, "default", so they compare
	 * equal as strings even though one names an element and the other an attribute.
	 */
	static public final String DEFAULT_TAG = "default"; //$NON-NLS-1$
	static public final String EXCLUDE_TAG = "exclude"; //$NON-NLS-1$
	static public final String MODIFIED_TAG = "modified"; //$NON-NLS-1$
    /**
     * SECURITY_CONTEXT lacks the _TAG suffix but keeps the same lower-case hyphenated form as the
     * tags above it.
     */
    static public final String SECURITY_CONTEXT = "security-context"; //$NON-NLS-1$

	// Common attributes
	static public final String XML_LANGUAGE_ATTR = "xml:lang"; //$NON-NLS-1$
	/**
	 * These qualified names write the rdf and xml prefixes out literally instead of building on
	 * PREFIX_RDF or PREFIX_XML, so changing a prefix constant leaves them unchanged.
	 */
	static public final String RDF_ABOUT_ATTR = "rdf:about"; //$NON-NLS-1$ 
	static public final String RDF_RESOURCE_ATTR = "rdf:resource"; //$NON-NLS-1$
	static public final String RDF_ID_ATTR = "rdf:ID"; //$NON-NLS-1$
	static public final String RDF_PARSE_TYPE_ATTR = "rdf:parseType"; //$NON-NLS-1$
	/**
	 * ID_ATTR and ABOUT_ATTR equal the local parts of rdf:ID and rdf:about, differing from
	 * RDF_ID_ATTR and RDF_ABOUT_ATTR only by the missing prefix.
	 */
	static public final String ID_ATTR = "ID"; //$NON-NLS-1$
	static public final String ABOUT_ATTR = "about"; //$NON-NLS-1$
	
	/**
	 * These attribute names have no prefix. In XML an unprefixed attribute belongs to no
	 * namespace, so it is identified by its name alone, whatever default namespace the element
	 * has.
	 */
	static public final String FIELD_ID_ATTR = "field-id"; //$NON-NLS-1$
	static public final String KEY_ATTR = "key"; //$NON-NLS-1$
	static public final String TYPE_ATTR = "type"; //$NON-NLS-1$
	static public final String NAME_ATTR = "name"; //$NON-NLS-1$
	static public final String LABEL_ATTR = "label"; //$NON-NLS-1$
	static public final String LOCALIZED_ATTR = "localized"; //$NON-NLS-1$
	static public final String ICON_ATTR = "icon"; //$NON-NLS-1$
	static public final String RESOURCE_ATTR = "resource"; //$NON-NLS-1$
	static public final String DEFAULT_ATTR = "default"; //$NON-NLS-1$

	// Proprietary attributes
	static public final String FIRST_LANGUAGE_ATTR = "first-lang"; //$NON-NLS-1$
}
