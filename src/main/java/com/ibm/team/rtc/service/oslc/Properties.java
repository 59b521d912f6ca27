/*
 * Holds a fixed vocabulary of RDF property descriptors, each built once at class initialization by
 * Property.create from a local name and a namespace taken from Namespaces. The full URI of each
 * constant is the namespace URI string with the local name appended, so callers share these
 * instances rather than building new ones. Constants are grouped by namespace: OSLC core, Dublin
 * Core terms, JP, FOAF, RDF, RDFS, LDP, PROV and TRS, with a few OSLC core entries placed among
 * the Dublin Core group.
 */
package com.ibm.team.rtc.service.oslc;

/**
 * Final with only a private constructor, so it is a pure constant holder. Property does not
 * override equals, so compare against these constants by reference or by getPropertyUri, never by
 * equals on a freshly created Property, which would not match.
 */
public final class Properties {

    /**
     * Throws even when reached by reflection, so no instance can exist; getClass() works here
     * because the object is already allocated when the constructor body runs.
     */
    private Properties() {
        throw new RuntimeException("Do not create instances of " + getClass().getName());
    }

    /**
     * Static fields are initialized in textual order when the class is first used. Each create
     * call needs a non-null namespace, otherwise the NullPointerException from Property aborts
     * class initialization and surfaces as ExceptionInInitializerError. For example, this entry
     * yields the OSLC_CORE namespace URI followed by allowedValue.
     */
    public static final IOslcProperty ALLOWED_VALUE = Property.create("allowedValue", Namespaces.OSLC_CORE);
    /**
     * Differs from ALLOWED_VALUE only by the trailing s, which gives a separate URI; both
     * properties exist side by side.
     */
    public static final IOslcProperty ALLOWED_VALUES = Property.create("allowedValues", Namespaces.OSLC_CORE);
    public static final IOslcProperty AUTHORIZATION_URI = Property.create("authorizationURI", Namespaces.OSLC_CORE);
    public static final IOslcProperty CREATION = Property.create("creation", Namespaces.OSLC_CORE);
    public static final IOslcProperty CREATION_DIALOG = Property.create("creationDialog", Namespaces.OSLC_CORE);
    public static final IOslcProperty CREATION_FACTORY = Property.create("creationFactory", Namespaces.OSLC_CORE);
    public static final IOslcProperty DIALOG = Property.create("dialog", Namespaces.OSLC_CORE);
    public static final IOslcProperty DISCUSSED_BY = Property.create("discussedBy", Namespaces.OSLC_CORE);
    public static final IOslcProperty DEFAULT_VALUE = Property.create("defaultValue", Namespaces.OSLC_CORE);
    public static final IOslcProperty DETAILS = Property.create("details", Namespaces.OSLC_CORE);
    public static final IOslcProperty DOCUMENT = Property.create("document", Namespaces.OSLC_CORE);
    public static final IOslcProperty DOMAIN = Property.create("domain", Namespaces.OSLC_CORE);
    public static final IOslcProperty EXTENDED_ERROR = Property.create("extendedError", Namespaces.OSLC_CORE);
    public static final IOslcProperty HIDDEN = Property.create("hidden", Namespaces.OSLC_CORE);
    /**
     * HINT_HEIGHT and HINT_WIDTH are a pair of OSLC core properties with separate URIs;
     * INITIAL_HEIGHT, further down, is a third one in the same namespace.
     */
    public static final IOslcProperty HINT_HEIGHT = Property.create("hintHeight", Namespaces.OSLC_CORE);
    public static final IOslcProperty HINT_WIDTH = Property.create("hintWidth", Namespaces.OSLC_CORE);
    public static final IOslcProperty ICON_ALT_LABEL = Property.create("iconAltLabel", Namespaces.OSLC_CORE);
    public static final IOslcProperty ICON_TITLE = Property.create("iconTitle", Namespaces.OSLC_CORE);
    public static final IOslcProperty IS_MEMBER_PROPERTY = Property.create("isMemberProperty", Namespaces.OSLC_CORE);
    public static final IOslcProperty LABEL = Property.create("label", Namespaces.OSLC_CORE);
    public static final IOslcProperty MAX_SIZE = Property.create("maxSize", Namespaces.OSLC_CORE);
    public static final IOslcProperty MESSAGE = Property.create("message", Namespaces.OSLC_CORE);
    public static final IOslcProperty MODIFIED_BY = Property.create("modifiedBy", Namespaces.OSLC_CORE);
    public static final IOslcProperty MORE_INFO = Property.create("moreInfo", Namespaces.OSLC_CORE);
    /**
     * Shares the local name name with FOAF_NAME below, but the different namespace makes the two
     * URIs distinct.
     */
    public static final IOslcProperty NAME = Property.create("name", Namespaces.OSLC_CORE);
    public static final IOslcProperty OAUTH_CONFIGURATION = Property.create("oauthConfiguration", Namespaces.OSLC_CORE);
    /**
     * These OAuth entries and AUTHORIZATION_URI keep URI in capitals in the local name, and that
     * spelling carries unchanged into the built property URI, since URIs are case-sensitive and no
     * case conversion happens.
     */
    public static final IOslcProperty OAUTH_ACCESS_TOKEN_URI = Property.create("oauthAccessTokenURI", Namespaces.OSLC_CORE);
    public static final IOslcProperty OAUTH_REQUEST_TOKEN_URI = Property.create("oauthRequestTokenURI", Namespaces.OSLC_CORE);
    public static final IOslcProperty OCCURS = Property.create("occurs", Namespaces.OSLC_CORE);
    /**
     * The OSLC_ prefix separates this constant from JP_ICON, which uses the same local name icon
     * in the JP namespace; the two preview constants below pair up with their JP counterparts the
     * same way.
     */
    public static final IOslcProperty OSLC_ICON = Property.create("icon", Namespaces.OSLC_CORE);
    public static final IOslcProperty OSLC_SMALL_PREVIEW = Property.create("smallPreview", Namespaces.OSLC_CORE);
    public static final IOslcProperty OSLC_LARGE_PREVIEW = Property.create("largePreview", Namespaces.OSLC_CORE);
    public static final IOslcProperty PREFIX = Property.create("prefix", Namespaces.OSLC_CORE);
    public static final IOslcProperty PREFIX_BASE = Property.create("prefixBase", Namespaces.OSLC_CORE);
    public static final IOslcProperty PREFIX_DEFINITION = Property.create("prefixDefinition", Namespaces.OSLC_CORE);
    public static final IOslcProperty PROPERTY_DEFINITION = Property.create("propertyDefinition", Namespaces.OSLC_CORE);
    public static final IOslcProperty QUERY_BASE = Property.create("queryBase", Namespaces.OSLC_CORE);
    public static final IOslcProperty QUERY_CAPABILITY = Property.create("queryCapability", Namespaces.OSLC_CORE);
    public static final IOslcProperty RANGE = Property.create("range", Namespaces.OSLC_CORE);
    public static final IOslcProperty READ_ONLY = Property.create("readOnly", Namespaces.OSLC_CORE);
    public static final IOslcProperty REL = Property.create("rel", Namespaces.OSLC_CORE);
    public static final IOslcProperty REPRESENTATION = Property.create("representation", Namespaces.OSLC_CORE);
    /**
     * RESOURCE_SHAPE and RESOURCE_TYPE here, like INSTANCE_SHAPE, VALUE_SHAPE and VALUE_TYPE, are
     * OSLC core properties, separate from the type constants kept in ValueTypes.
     */
    public static final IOslcProperty RESOURCE_SHAPE = Property.create("resourceShape", Namespaces.OSLC_CORE);
    public static final IOslcProperty RESOURCE_TYPE = Property.create("resourceType", Namespaces.OSLC_CORE);
    public static final IOslcProperty SELECTION_DIALOG = Property.create("selectionDialog", Namespaces.OSLC_CORE);
    public static final IOslcProperty SERVICE = Property.create("service", Namespaces.OSLC_CORE);
    public static final IOslcProperty SERVICE_PROVIDER = Property.create("serviceProvider", Namespaces.OSLC_CORE);
    public static final IOslcProperty SERVICE_PROVIDER_CATALOG = Property.create("serviceProviderCatalog", Namespaces.OSLC_CORE);
    public static final IOslcProperty SHORT_ID = Property.create("shortId", Namespaces.OSLC_CORE);
    public static final IOslcProperty SHORT_TITLE = Property.create("shortTitle", Namespaces.OSLC_CORE);
    public static final IOslcProperty STATUS_CODE = Property.create("statusCode", Namespaces.OSLC_CORE);
    public static final IOslcProperty USAGE = Property.create("usage", Namespaces.OSLC_CORE);
    public static final IOslcProperty VALUE_SHAPE = Property.create("valueShape", Namespaces.OSLC_CORE);
    public static final IOslcProperty VALUE_TYPE = Property.create("valueType", Namespaces.OSLC_CORE);
    /**
     * From here the Dublin Core terms namespace is used, so CONTRIBUTOR becomes the DCTERMS
     * namespace URI followed by contributor.
     */
    public static final IOslcProperty CONTRIBUTOR = Property.create("contributor", Namespaces.DCTERMS);
    public static final IOslcProperty CREATED = Property.create("created", Namespaces.DCTERMS);
    public static final IOslcProperty CREATOR = Property.create("creator", Namespaces.DCTERMS);
    public static final IOslcProperty DESCRIBES = Property.create("describes", Namespaces.DCTERMS);
    public static final IOslcProperty DESCRIPTION = Property.create("description", Namespaces.DCTERMS);
    public static final IOslcProperty IDENTIFIER = Property.create("identifier", Namespaces.DCTERMS);
    /**
     * These two use OSLC_CORE although they sit among the Dublin Core entries; each URI follows
     * the namespace argument, not its position in the list.
     */
    public static final IOslcProperty INITIAL_HEIGHT = Property.create("initialHeight", Namespaces.OSLC_CORE);
    public static final IOslcProperty INSTANCE_SHAPE = Property.create("instanceShape", Namespaces.OSLC_CORE);
    public static final IOslcProperty MODIFIED = Property.create("modified", Namespaces.DCTERMS);
    /**
     * PROPERTY is in DCTERMS, while PROPERTY_DEFINITION above is in OSLC_CORE, so their URIs share
     * no namespace part.
     */
    public static final IOslcProperty PROPERTY = Property.create("property", Namespaces.DCTERMS);
    public static final IOslcProperty PUBLISHER = Property.create("publisher", Namespaces.DCTERMS);
    public static final IOslcProperty RELATION = Property.create("relation", Namespaces.DCTERMS);
    public static final IOslcProperty SUBJECT = Property.create("subject", Namespaces.DCTERMS);
    public static final IOslcProperty TITLE = Property.create("title", Namespaces.DCTERMS);
    /**
     * JP namespace entries; JP_PRESENTATION has no OSLC core counterpart here, unlike the icon and
     * the two preview entries.
     */
    public static final IOslcProperty JP_ICON = Property.create("icon", Namespaces.JP);
    public static final IOslcProperty JP_LARGE_PREVIEW = Property.create("largePreview", Namespaces.JP);
    public static final IOslcProperty JP_PRESENTATION = Property.create("presentation", Namespaces.JP);
    public static final IOslcProperty JP_SMALL_PREVIEW = Property.create("smallPreview", Namespaces.JP);
    public static final IOslcProperty FOAF_FAMILY_NAME = Property.create("familyName", Namespaces.FOAF);
    public static final IOslcProperty FOAF_GIVEN_NAME = Property.create("givenName", Namespaces.FOAF);
    public static final IOslcProperty FOAF_NAME = Property.create("name", Namespaces.FOAF);
    /**
     * RESOURCE and TYPE use the RDF namespace, while MEMBER below uses RDFS rather than RDF.
     */
    public static final IOslcProperty RESOURCE = Property.create("resource", Namespaces.RDF);
    public static final IOslcProperty TYPE = Property.create("type", Namespaces.RDF);
    public static final IOslcProperty MEMBER = Property.create("member", Namespaces.RDFS);
    /**
     * The three LDP membership properties; their local names keep camel case exactly, since the
     * URI comes from plain concatenation.
     */
    public static final IOslcProperty MEMBERSHIP_OBJECT = Property.create("membershipObject", Namespaces.LDP);
    public static final IOslcProperty MEMBERSHIP_PREDICATE = Property.create("membershipPredicate", Namespaces.LDP);
    public static final IOslcProperty MEMBERSHIP_SUBJECT = Property.create("membershipSubject", Namespaces.LDP);
    public static final IOslcProperty WAS_DERIVED_FROM = Property.create("wasDerivedFrom", Namespaces.PROV);
    public static final IOslcProperty WAS_REVISION_OF = Property.create("wasRevisionOf", Namespaces.PROV);
    public static final IOslcProperty WAS_GENERATED_BY = Property.create("wasGeneratedBy", Namespaces.PROV);
    /**
     * TRS entries use short local names such as base and order, and the TRS_ prefix keeps the
     * constant names apart; TRS_CHANGE and TRS_CHANGED are two distinct properties.
     */
    public static final IOslcProperty TRS_BASE = Property.create("base", Namespaces.TRS);
    public static final IOslcProperty TRS_CHANGE = Property.create("change", Namespaces.TRS);
    public static final IOslcProperty TRS_CHANGED = Property.create("changed", Namespaces.TRS);
    public static final IOslcProperty TRS_CHANGE_LOG = Property.create("changeLog", Namespaces.TRS);
    public static final IOslcProperty TRS_CUTOFF_EVENT = Property.create("cutoffEvent", Namespaces.TRS);
    public static final IOslcProperty TRS_ORDER = Property.create("order", Namespaces.TRS);
    /**
     * Last constant; a new entry needs its own Property.create call here, and because each call
     * makes a new object that equals only itself, keep one shared field rather than creating
     * duplicates elsewhere.
     */
    public static final IOslcProperty TRS_PREVIOUS = Property.create("previous", Namespaces.TRS);

}
