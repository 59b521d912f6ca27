/*
 * Writes a QueryRAMAUTHCIType bean as one XML element. serialize first builds the attribute set
 * from the bean's simple properties and opens the element with it, then writes the single
 * RAMAUTHCIQuery child and closes the element. Properties that are null are left out, so the
 * attribute list holds only what the bean has set. The start, children, end order must be kept,
 * because the child has to be written between the element's opening and its closing.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class QueryRAMAUTHCIType_Ser extends BeanSerializer {
    // Static Members
    private static final QName MESSAGE_ID_QNAME = QNameTable.createQName("", "messageID");
    private static final QName POSITIVE_INTEGER_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "positiveInteger");
    private static final QName MAXIMO_VERSION_QNAME = QNameTable.createQName("", "maximoVersion");
    private static final QName BOOLEAN_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");
    private static final QName MAX_ITEMS_QNAME = QNameTable.createQName("", "maxItems");
    private static final QName CREATION_DATE_TIME_QNAME = QNameTable.createQName("", "creationDateTime");
    private static final QName BASE_LANGUAGE_QNAME = QNameTable.createQName("", "baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final QName RAMAUTHCI_QUERY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCIQuery");
    private static final QName STRING_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName INTEGER_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");
    private static final QName UNIQUE_RESULT_QNAME = QNameTable.createQName("", "uniqueResult");
    private static final QName DATE_TIME_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final QName RS_START_QNAME = QNameTable.createQName("", "rsStart");
    private static final QName TRANS_LANGUAGE_QNAME = QNameTable.createQName("", "transLanguage");
    /**
     * Schema type handed to serializeChild for the child element; the matching deserializer needs
     * no such constant because it receives the child already built.
     */
    private static final QName RAMAUTHCI_QUERY_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCIQueryType");

    /**
     * Constructor
     */
    public QueryRAMAUTHCIType_Ser(Class javaType, QName xmlType, TypeDesc typeDesc) {
        super(javaType, xmlType, typeDesc);
    }

    /**
     * Serialize the given value.
     */
    public void serialize(final QName name, final Attributes attributes, final Object value, final SerializationContext context) throws IOException {
        // The Bean is an element, so it may have attributes
        context.startElement(name, addAttributes(attributes, value, context));

        // Runs after startElement and before endElement, so the child is nested inside this
        // element rather than written beside it.
        addElements(value, context);

        context.endElement();
    }

    /**
     * Serialize the attributes.
     * 
     * @return attributes
     */
    protected Attributes addAttributes(final Attributes attributes, final Object value, final SerializationContext context) throws IOException {
        final QueryRAMAUTHCIType bean = (QueryRAMAUTHCIType) value;
        // A null or empty incoming set gives a fresh AttributesImpl. Otherwise the caller's
        // attributes are copied first, so the bean's attributes are appended after them and the
        // caller's object is left unchanged.
        final AttributesImpl attrs = (attributes == null || attributes.getLength() == 0) ? new AttributesImpl() : new AttributesImpl(attributes);
        Object propValue;
        QName attrQName;
        QName attrTypeQName;

        // Every block below follows one pattern: read a property, skip it when null, otherwise add
        // an attribute with an empty namespace URI whose text comes from getValueAsString with the
        // paired type. For example a non-null maxItems is formatted as positiveInteger, while
        // rsStart is formatted as integer.
        propValue = bean.getCreationDateTime();

        if (propValue != null) {
            attrQName = CREATION_DATE_TIME_QNAME;
            attrTypeQName = DATE_TIME_TYPE_QNAME;
            // The string from qName2String becomes the attribute's qualified name; "CDATA" is the
            // SAX attribute type used for every attribute here.
            attrs.addAttribute("", "creationDateTime", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getBaseLanguage();

        if (propValue != null) {
            attrQName = BASE_LANGUAGE_QNAME;
            attrTypeQName = STRING_TYPE_QNAME;
            attrs.addAttribute("", "baseLanguage", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getTransLanguage();

        if (propValue != null) {
            attrQName = TRANS_LANGUAGE_QNAME;
            attrTypeQName = STRING_TYPE_QNAME;
            attrs.addAttribute("", "transLanguage", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getMessageID();

        if (propValue != null) {
            attrQName = MESSAGE_ID_QNAME;
            attrTypeQName = STRING_TYPE_QNAME;
            attrs.addAttribute("", "messageID", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getMaximoVersion();

        if (propValue != null) {
            attrQName = MAXIMO_VERSION_QNAME;
            attrTypeQName = MAXIMO_VERSION_TYPE_QNAME;
            // maximoVersion is formatted with the Maximo MaximoVersionType rather than a schema
            // built-in type.
            attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getUniqueResult();

        if (propValue != null) {
            attrQName = UNIQUE_RESULT_QNAME;
            attrTypeQName = BOOLEAN_TYPE_QNAME;
            // uniqueResult is formatted with the Maximo BooleanType, not a schema boolean type.
            attrs.addAttribute("", "uniqueResult", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getMaxItems();

        if (propValue != null) {
            attrQName = MAX_ITEMS_QNAME;
            attrTypeQName = POSITIVE_INTEGER_TYPE_QNAME;
            attrs.addAttribute("", "maxItems", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getRsStart();

        if (propValue != null) {
            attrQName = RS_START_QNAME;
            attrTypeQName = INTEGER_TYPE_QNAME;
            attrs.addAttribute("", "rsStart", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        // Register the namespace prefix of the child element
        context.qName2String(RAMAUTHCI_QUERY_QNAME, true);

        // Because addAttributes is evaluated as the argument of startElement, the prefix call
        // above runs before the element is opened. Its returned string is discarded.
        return attrs;
    }

    /**
     * Serialize the elements
     */
    protected void addElements(final Object value, final SerializationContext context) throws IOException {
        // The cast assumes serialize was given a QueryRAMAUTHCIType; any other object throws
        // ClassCastException.
        final QueryRAMAUTHCIType bean = (QueryRAMAUTHCIType) value;
        QName propQName;
        Object propValue;

        propQName = RAMAUTHCI_QUERY_QNAME;
        propValue = bean.getRAMAUTHCIQuery();
        // Unlike the attributes, the child value is not tested for null here. It is passed as is,
        // so how a missing query is written is left to serializeChild.
        serializeChild(propQName, null, propValue, RAMAUTHCI_QUERY_TYPE_QNAME, true, null, context);
    }

}
