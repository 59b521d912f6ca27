/*
 * Collects shared IOslcResourceType constants for value types: XML Schema datatypes, the RDF
 * XMLLiteral type and OSLC core resource kinds, each created once at class initialization.
 */
package com.ibm.team.rtc.service.oslc;

public final class ValueTypes {

    /**
     * Throws on any instantiation attempt, including through reflection, so the class serves only
     * as a constant holder.
     */
    private ValueTypes() {
        throw new RuntimeException("Do not create instances of " + getClass().getName());
    }

    /**
     * Because ResourceType compares by URI, a separately created ResourceType with the same name
     * and namespace equals these constants; for example BOOLEAN is the XMLS namespace URI followed
     * by boolean.
     */
    public static final IOslcResourceType BOOLEAN = ResourceType.create("boolean", Namespaces.XMLS);
    public static final IOslcResourceType DATE_TIME = ResourceType.create("dateTime", Namespaces.XMLS);
    public static final IOslcResourceType DECIMAL = ResourceType.create("decimal", Namespaces.XMLS);
    public static final IOslcResourceType DOUBLE = ResourceType.create("double", Namespaces.XMLS);
    public static final IOslcResourceType FLOAT = ResourceType.create("float", Namespaces.XMLS);
    public static final IOslcResourceType INTEGER = ResourceType.create("integer", Namespaces.XMLS);
    public static final IOslcResourceType STRING = ResourceType.create("string", Namespaces.XMLS);

    public static final IOslcResourceType XML_LITERAL = ResourceType.create("XMLLiteral", Namespaces.RDF);

    public static final IOslcResourceType RESOURCE = ResourceType.create("Resource", Namespaces.OSLC_CORE);
    public static final IOslcResourceType LOCAL_RESOURCE = ResourceType.create("LocalResource", Namespaces.OSLC_CORE);
    public static final IOslcResourceType ANY_RESOURCE = ResourceType.create("AnyResource", Namespaces.OSLC_CORE);
    public static final IOslcResourceType ANY_VALUE = ResourceType.create("AnyValue", Namespaces.OSLC_CORE);

}
