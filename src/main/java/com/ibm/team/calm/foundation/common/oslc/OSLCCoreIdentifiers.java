/*
 * Central set of OSLC core names: protocol version values and HTTP header names, query parameter
 * names, and Property constants for the core vocabulary's types and properties. It also holds full
 * URI strings for value types, occurrences and representations. Version and Property objects are
 * built once during class initialisation and shared through static final fields. VERSIONS reads
 * VERSION_DEFAULT and VERSION_OSLC_CORE_20, so those two must stay declared above it. A few
 * constants repeat terms found here or in JazzIdentifiers under a second name.
 */
package com.ibm.team.calm.foundation.common.oslc;

import com.ibm.team.calm.foundation.common.Property;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OSLCCoreIdentifiers
{
	// Values for HTTP Headers
	
	public static final Version ANY_VERSION = new Version("*");

	/**
	 * The wildcard ANY_VERSION above is kept out of VERSIONS, which lists only these two concrete
	 * versions, the default first.
	 */
	public static final Version VERSION_DEFAULT = new Version("1.0");
	public static final Version VERSION_OSLC_CORE_20 = new Version("2.0");

	/**
	 * This is a header name, not a value; the Version constants above are the values that go with
	 * it.
	 */
	public static final String OSLC_CORE_VERSION = "OSLC-Core-Version";

	/**
	 * Wrapping the fixed-size Arrays.asList view in Collections.unmodifiableList makes set, add
	 * and remove all throw UnsupportedOperationException. Moving this field above the two versions
	 * it lists would be an illegal forward reference and fail to compile.
	 */
	public static final List<Version> VERSIONS = Collections.unmodifiableList(Arrays.asList(new Version[] {
			VERSION_DEFAULT, VERSION_OSLC_CORE_20 }));

	/**
	 * A header name string like OSLC_CORE_VERSION; no value constants for it are declared here.
	 */
	public static final String CONFIGURATION_MANAGEMENT_CONTEXT_HEADER_NAME = "Configuration-Context";

	// Property names

	public static final Property PARAM_PROPERTIES = new Property(
			"oslc.properties");
	/**
	 * The query parameter names use the one-argument constructor with dotted oslc names and no
	 * namespace, unlike the vocabulary terms below.
	 */
	public static final Property PARAM_PREFIX = new Property("oslc.prefix");
	public static final Property PARAM_WHERE = new Property("oslc.where");
	public static final Property PARAM_SEARCH_TERMS = new Property(
			"oslc.searchTerms");
	public static final Property PARAM_ORDER_BY = new Property("oslc.orderBy");
	public static final Property PARAM_SELECT = new Property("oslc.select");
	public static final Property PARAM_PAGING = new Property("oslc.paging");
	public static final Property PARAM_PAGE_SIZE = new Property(
			"oslc.pageSize");

	/**
	 * From here on each term is in the core namespace. Lowercase local names name properties and
	 * capitalised ones name resource types, as with DIALOG and DIALOG_RESOURCE.
	 */
	public static final Property SERVICE_DESCRIPTOR = new Property(
			"http://open-services.net/ns/core#", "ServiceDescriptor");
	public static final Property SELECTION_DIALOG = new Property(
			"http://open-services.net/ns/core#", "selectionDialog");
	public static final Property CREATION_DIALOG = new Property(
			"http://open-services.net/ns/core#", "creationDialog");
	public static final Property USAGE = new Property(
			"http://open-services.net/ns/core#", "usage");
	public static final Property RESOURCE_TYPE = new Property(
			"http://open-services.net/ns/core#", "resourceType");
	/**
	 * HINT_HEIGHT and HINT_WIDTH have the same namespace and local names as
	 * PROPERTY_PREVIEW_HINT_HEIGHT and PROPERTY_PREVIEW_HINT_WIDTH further down, so either pair
	 * names the same terms.
	 */
	public static final Property HINT_HEIGHT = new Property(
			"http://open-services.net/ns/core#", "hintHeight");
	public static final Property HINT_WIDTH = new Property(
			"http://open-services.net/ns/core#", "hintWidth");
	public static final Property DIALOG = new Property(
			"http://open-services.net/ns/core#", "dialog");
	public static final Property DIALOG_RESOURCE = new Property(
			"http://open-services.net/ns/core#", "Dialog");

	public static final Property QUERY_BASE = new Property(
			"http://open-services.net/ns/core#", "queryBase");
	public static final Property QUERY_CAPABILITY_RESOURCE = new Property(
			"http://open-services.net/ns/core#", "QueryCapability");
	public static final Property QUERY_CAPABILITY = new Property(
			"http://open-services.net/ns/core#", "queryCapability");

	/**
	 * CREATION and CREATION_FACTORY are two different properties, creation and creationFactory,
	 * next to the CreationFactory type.
	 */
	public static final Property CREATION = new Property(
			"http://open-services.net/ns/core#", "creation");
	public static final Property CREATION_FACTORY_RESOURCE = new Property(
			"http://open-services.net/ns/core#", "CreationFactory");
	public static final Property CREATION_FACTORY = new Property(
			"http://open-services.net/ns/core#", "creationFactory");

	public static final Property SERVICE_RESOURCE = new Property(
			"http://open-services.net/ns/core#", "Service");
	public static final Property SERVICE = new Property(
			"http://open-services.net/ns/core#", "service");
	public static final Property DETAILS = new Property(
			"http://open-services.net/ns/core#", "details");

	public static final Property SERVICE_PROVIDER_RESOURCE = new Property(
			"http://open-services.net/ns/core#", "ServiceProvider");
	public static final Property SERVICE_PROVIDER = new Property(
			"http://open-services.net/ns/core#", "serviceProvider");
	public static final Property ICON = new Property(
			"http://open-services.net/ns/core#", "icon");

	public static final Property PUBLISHER_RESOURCE = new Property(
			"http://open-services.net/ns/core#", "Publisher");
	public static final Property DOMAIN = new Property(
			"http://open-services.net/ns/core#", "domain");

	public static final Property SERVICE_PROVIDER_CATALOG_RESOURCE = new Property(
			"http://open-services.net/ns/core#", "ServiceProviderCatalog");
	/**
	 * SHORT_TITLE is in the core namespace, separate from DublinCoreIdentifiers.TITLE.
	 */
	public static final Property SHORT_TITLE = new Property(
			"http://open-services.net/ns/core#", "shortTitle");
	
	public static final Property LABEL = new Property(
			"http://open-services.net/ns/core#", "label");

	public static final Property RESOURCE_SHAPE = new Property(
			"http://open-services.net/ns/core#", "resourceShape");

	public static final Property RESOURCE_SHAPE_RESOURCE = new Property(
			"http://open-services.net/ns/core#", "ResourceShape");

	/**
	 * Named PROPERTY_SHAPE, but its local name is just property.
	 */
	public static final Property PROPERTY_SHAPE = new Property(
			"http://open-services.net/ns/core#", "property");
	public static final Property PROPERTY_DESCRIBES = new Property(
			"http://open-services.net/ns/core#", "describes");
	/**
	 * ALLOWED_VALUES and ALLOWED_VALUE differ only by the trailing s in their local names,
	 * allowedValues and allowedValue.
	 */
	public static final Property SHAPE_PROPERTY_ALLOWED_VALUES = new Property(
			"http://open-services.net/ns/core#", "allowedValues");
	public static final Property SHAPE_PROPERTY_ALLOWED_VALUE = new Property(
			"http://open-services.net/ns/core#", "allowedValue");
	public static final Property SHAPE_PROPERTY_DEFAULT_VALUE = new Property(
			"http://open-services.net/ns/core#", "defaultValue");
	public static final Property SHAPE_PROPERTY_HIDDEN = new Property(
			"http://open-services.net/ns/core#", "hidden");
	public static final Property SHAPE_PROPERTY_IS_MEMBER = new Property(
			"http://open-services.net/ns/core#", "isMemberProperty");
	/**
	 * SHAPE_PROPERTY_NAME uses the local name name in the core namespace, distinct from
	 * ATOMIdentifiers.NAME.
	 */
	public static final Property SHAPE_PROPERTY_NAME = new Property(
			"http://open-services.net/ns/core#", "name");
	public static final Property SHAPE_PROPERTY_MAX_SIZE = new Property(
			"http://open-services.net/ns/core#", "maxSize");
	public static final Property SHAPE_PROPERTY_OCCURS = new Property(
			"http://open-services.net/ns/core#", "occurs");
	public static final Property SHAPE_PROPERTY_DEFINITION = new Property(
			"http://open-services.net/ns/core#", "propertyDefinition");
	public static final Property SHAPE_PROPERTY_RANGE = new Property(
			"http://open-services.net/ns/core#", "range");
	public static final Property SHAPE_PROPERTY_READ_ONLY = new Property(
			"http://open-services.net/ns/core#", "readOnly");
	public static final Property SHAPE_PROPERTY_REPRESENTATION = new Property(
			"http://open-services.net/ns/core#", "representation");
	public static final Property SHAPE_PROPERTY_VALUE_TYPE = new Property(
			"http://open-services.net/ns/core#", "valueType");
	public static final Property SHAPE_PROPERTY_VALUE_SHAPE = new Property(
			"http://open-services.net/ns/core#", "valueShape");
	public static final Property SHAPE_PROPERTY_INSTANCE_SHAPE = new Property(
			"http://open-services.net/ns/core#", "instanceShape");

	public static final Property PROPERTY_DISCUSSED_BY = new Property(
			"http://open-services.net/ns/core#", "discussedBy");

	// Query Results
	
	public static final Property PREFIXES = new Property(
			"prefixes");
	
	/**
	 * PREFIXES just above has no namespace, while RESULTS and the other query result terms are in
	 * the core namespace.
	 */
	public static final Property RESULTS = new Property(
			"http://open-services.net/ns/core#", "results");

	public static final Property RESPONSE_INFO = new Property(
			"http://open-services.net/ns/core#", "responseInfo");

	public static final Property RESPONSE_INFO_RESOURCE = new Property(
			"http://open-services.net/ns/core#", "ResponseInfo");

	/**
	 * NEXT_PAGE shares the local name nextPage with JazzIdentifiers.TRS_BASE_PROPERTY_NEXT_PAGE
	 * but not the namespace.
	 */
	public static final Property NEXT_PAGE = new Property(
			"http://open-services.net/ns/core#", "nextPage");
	public static final Property TOTAL_COUNT = new Property(
			"http://open-services.net/ns/core#", "totalCount");

	/**
	 * ERROR_RESOURCE is the capitalised type, with STATUS_CODE and MESSAGE as lowercase terms in
	 * the same namespace.
	 */
	public static final Property ERROR_RESOURCE = new Property(
			"http://open-services.net/ns/core#", "Error");
	public static final Property STATUS_CODE = new Property(
			"http://open-services.net/ns/core#", "statusCode");
	public static final Property MESSAGE = new Property(
			"http://open-services.net/ns/core#", "message");


	// Values

	public static final String DEFAULT_USAGE = "http://open-services.net/ns/core#default";

	/**
	 * Value types are full URI strings, not Property values. The XML Schema types share one prefix
	 * and XMLLITERAL comes from the RDF syntax namespace, so matching must use the whole string.
	 */
	public static final String VALUE_TYPE_BOOLEAN = "http://www.w3.org/2001/XMLSchema#boolean";
	public static final String VALUE_TYPE_DATETIME = "http://www.w3.org/2001/XMLSchema#dateTime";
	public static final String VALUE_TYPE_DECIMAL = "http://www.w3.org/2001/XMLSchema#decimal";
	public static final String VALUE_TYPE_DOUBLE = "http://www.w3.org/2001/XMLSchema#double";
	public static final String VALUE_TYPE_FLOAT = "http://www.w3.org/2001/XMLSchema#float";
	public static final String VALUE_TYPE_INTEGER = "http://www.w3.org/2001/XMLSchema#integer";
	public static final String VALUE_TYPE_STRING = "http://www.w3.org/2001/XMLSchema#string";
	public static final String VALUE_TYPE_XMLLITERAL = "http://www.w3.org/1999/02/22-rdf-syntax-ns#XMLLiteral";

	/**
	 * Resource value types in the core namespace, written out whole like DEFAULT_USAGE above.
	 */
	public static final String VALUE_TYPE_RESOURCE = "http://open-services.net/ns/core#Resource";
	public static final String VALUE_TYPE_LOCAL_RESOURCE = "http://open-services.net/ns/core#LocalResource";
	public static final String VALUE_TYPE_ANY_RESOURCE = "http://open-services.net/ns/core#AnyResource";

	/**
	 * The four occurrence values are exactly one, zero or one, zero or many, and one or many.
	 * OCCURRENCE_ZERO_ONCE is the zero-or-one case despite its name.
	 */
	public static final String OCCURRENCE_EXACTLY_ONCE = "http://open-services.net/ns/core#Exactly-one";
	public static final String OCCURRENCE_ZERO_ONCE = "http://open-services.net/ns/core#Zero-or-one";
	public static final String OCCURRENCE_ZERO_MANY = "http://open-services.net/ns/core#Zero-or-many";
	public static final String OCCURRENCE_ONE_MANY = "http://open-services.net/ns/core#One-or-many";

	/**
	 * Three representation values, Reference, Inline and Either, kept as full URI strings.
	 */
	public static final String REPRESENTATION_REFERENCE = "http://open-services.net/ns/core#Reference";
	public static final String REPRESENTATION_INLINE = "http://open-services.net/ns/core#Inline";
	public static final String REPRESENTATION_EITHER = "http://open-services.net/ns/core#Either";

	/**
	 * COMPACT_RENDERING_RESOURCE has the local name Compact in the core namespace.
	 * JazzIdentifiers.COMPACT_RENDERING instead uses CompactRendering in the presentation
	 * namespace.
	 */
	public static final Property COMPACT_RENDERING_RESOURCE = new Property(
			"http://open-services.net/ns/core#", "Compact");

	/**
	 * These repeat the constant names JazzIdentifiers.PROPERTY_CR_SMALL_PREVIEW and
	 * PROPERTY_CR_LARGE_PREVIEW, with the same local names but the core namespace. Using both
	 * classes through static imports therefore needs qualified names.
	 */
	public static final Property PROPERTY_CR_SMALL_PREVIEW = new Property(
			"http://open-services.net/ns/core#", "smallPreview");

	public static final Property PROPERTY_CR_LARGE_PREVIEW = new Property(
			"http://open-services.net/ns/core#", "largePreview");

	public static final Property PREVIEW_RESOURCE = new Property(
			"http://open-services.net/ns/core#", "Preview");

	public static final Property PROPERTY_PREVIEW_DOCUMENT = new Property(
			"http://open-services.net/ns/core#", "document");

	public static final Property PROPERTY_PREVIEW_HINT_WIDTH = new Property(
			"http://open-services.net/ns/core#", "hintWidth");
	public static final Property PROPERTY_PREVIEW_HINT_HEIGHT = new Property(
			"http://open-services.net/ns/core#", "hintHeight");
	/**
	 * INITIAL_HEIGHT has no second constant for its term, unlike the two hint properties just
	 * above.
	 */
	public static final Property PROPERTY_PREVIEW_INITIAL_HEIGHT = new Property(
			"http://open-services.net/ns/core#", "initialHeight");

	public static final Property PROPERTY_SHORT_ID = new Property(
			"http://open-services.net/ns/core#", "shortId");

	/**
	 * The access context term uses its own acc namespace under core, not the core namespace
	 * itself.
	 */
	public static final Property PROPERTY_ACCESS_CONTEXT = new Property(
			"http://open-services.net/ns/core/acc#", "accessContext");

	/**
	 * Repeats JazzIdentifiers.PROPERTY_ACCESS_CONTROL with the same namespace and local name.
	 */
	public static final Property PROPERTY_ACCESS_CONTROL = new Property(
			"http://galbenia.net/ns/acp#", "accessControl");
	
	/**
	 * SCHEDULE is the only constant in this class in the pl namespace.
	 */
	public static final Property PROPERTY_SCHEDULE = new Property(
			"http://open-services.net/ns/pl#", "schedule");

}
