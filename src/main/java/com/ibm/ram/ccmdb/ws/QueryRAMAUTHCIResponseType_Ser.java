/*
 * Writes a QueryRAMAUTHCIResponseType bean as one XML element. serialize builds the attributes
 * from the bean's simple properties, opens the element with them, writes the RAMAUTHCISet child
 * inside it and then closes it. Null properties produce no attribute, so only values the bean
 * holds appear. The start, children, end order must be kept so that the set is nested within the
 * response element.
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

public class QueryRAMAUTHCIResponseType_Ser extends BeanSerializer {
    // Static Members
    private static final QName MESSAGE_ID_QNAME = QNameTable.createQName("", "messageID");
    private static final QName MAXIMO_VERSION_QNAME = QNameTable.createQName("", "maximoVersion");
    private static final QName RS_COUNT_QNAME = QNameTable.createQName("", "rsCount");
    private static final QName CREATION_DATE_TIME_QNAME = QNameTable.createQName("", "creationDateTime");
    private static final QName BASE_LANGUAGE_QNAME = QNameTable.createQName("", "baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final QName RAMAUTHCI_SET_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCISet");
    private static final QName RS_TOTAL_QNAME = QNameTable.createQName("", "rsTotal");
    /**
     * Schema type passed to serializeChild for the RAMAUTHCISet child; the deserializer receives
     * that child already built and so does not need it.
     */
    private static final QName RAMAUTHCI_SET_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCISetType");
    private static final QName STRING_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName INTEGER_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");
    private static final QName DATE_TIME_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final QName RS_START_QNAME = QNameTable.createQName("", "rsStart");
    private static final QName TRANS_LANGUAGE_QNAME = QNameTable.createQName("", "transLanguage");

    /**
     * Constructor
     */
    public QueryRAMAUTHCIResponseType_Ser(Class javaType, QName xmlType, TypeDesc typeDesc) {
        super(javaType, xmlType, typeDesc);
    }

    /**
     * Serialize the given value.
     */
    public void serialize(final QName name, final Attributes attributes, final Object value, final SerializationContext context) throws IOException {
        // The Bean is an element, so it may have attributes
        context.startElement(name, addAttributes(attributes, value, context));

        // Called between startElement and endElement, so the set element is written inside the
        // response element.
        addElements(value, context);

        context.endElement();
    }

    /**
     * Serialize the attributes.
     * 
     * @return attributes
     */
    protected Attributes addAttributes(final Attributes attributes, final Object value, final SerializationContext context) throws IOException {
        final QueryRAMAUTHCIResponseType bean = (QueryRAMAUTHCIResponseType) value;
        // A null or empty incoming set yields a fresh AttributesImpl. Otherwise the caller's
        // attributes are copied first and the bean's attributes follow them, leaving the caller's
        // object unchanged.
        final AttributesImpl attrs = (attributes == null || attributes.getLength() == 0) ? new AttributesImpl() : new AttributesImpl(attributes);
        Object propValue;
        QName attrQName;
        QName attrTypeQName;

        // Each block repeats one pattern: fetch a property, skip it if null, else append an
        // attribute with an empty namespace URI whose text comes from getValueAsString with the
        // paired type. For example a non-null rsTotal is formatted as integer and maximoVersion as
        // MaximoVersionType.
        propValue = bean.getCreationDateTime();

        if (propValue != null) {
            attrQName = CREATION_DATE_TIME_QNAME;
            attrTypeQName = DATE_TIME_TYPE_QNAME;
            // The qualified name comes from qName2String, and every attribute is given the SAX
            // type "CDATA".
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
            attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getRsStart();

        if (propValue != null) {
            attrQName = RS_START_QNAME;
            attrTypeQName = INTEGER_TYPE_QNAME;
            attrs.addAttribute("", "rsStart", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        // rsStart, rsCount and rsTotal are each written only when non-null and are formatted
        // independently of one another.
        propValue = bean.getRsCount();

        if (propValue != null) {
            attrQName = RS_COUNT_QNAME;
            attrTypeQName = INTEGER_TYPE_QNAME;
            attrs.addAttribute("", "rsCount", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getRsTotal();

        if (propValue != null) {
            attrQName = RS_TOTAL_QNAME;
            attrTypeQName = INTEGER_TYPE_QNAME;
            attrs.addAttribute("", "rsTotal", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        // Register the namespace prefix of the child element
        context.qName2String(RAMAUTHCI_SET_QNAME, true);

        // addAttributes runs as the argument of startElement, so the prefix call above happens
        // before the element opens. Its returned string is discarded.
        return attrs;
    }

    /**
     * Serialize the elements
     */
    protected void addElements(final Object value, final SerializationContext context) throws IOException {
        // The cast requires serialize to have been given a QueryRAMAUTHCIResponseType; anything
        // else throws ClassCastException.
        final QueryRAMAUTHCIResponseType bean = (QueryRAMAUTHCIResponseType) value;
        QName propQName;
        Object propValue;

        propQName = RAMAUTHCI_SET_QNAME;
        propValue = bean.getRAMAUTHCISet();
        // The set is passed without a null check, unlike the attributes, so the handling of a
        // missing set is left to serializeChild.
        serializeChild(propQName, null, propValue, RAMAUTHCI_SET_TYPE_QNAME, true, null, context);
    }

}
