/*
 * Writes a QueryRAMCHANGEType bean as one XML element: its header fields become attributes on the
 * start tag and its RAMCHANGEQuery field becomes the single child element. serialize fixes the
 * order, building the whole attribute set first, then opening the tag, then writing the child,
 * then closing the tag. A field whose getter returns null is left out instead of being written
 * empty. Each present value is turned into text using the schema type paired with it, such as
 * dateTime for creationDateTime and positiveInteger for maxItems.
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

public class QueryRAMCHANGEType_Ser extends BeanSerializer {
    /**
     * Constructor
     */
    public QueryRAMCHANGEType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Serialize an element named name, with the indicated attributes
     * and value.
     */
    public void serialize(QName name, Attributes attributes, 
        Object value, SerializationContext context) throws IOException {

        // addAttributes runs inside this call, so the attribute set is complete before
        // startElement receives it. addElements comes between start and end so the child nests
        // inside this element.
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    /**
     * Add the xml attributes contained within the object.
     */
    protected Attributes 
        addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {

        // The cast assumes value is a QueryRAMCHANGEType; any other object throws
        // ClassCastException here.
        QueryRAMCHANGEType bean = (QueryRAMCHANGEType) value;
        Object propValue;
        QName propQName;

        // A null or empty incoming set gives a fresh AttributesImpl. Otherwise the SAX copy
        // constructor duplicates it, so the additions below go to the copy and the caller's
        // Attributes object is left unchanged.
        if (attributes == null || attributes.getLength() == 0) {
            attributes = new AttributesImpl();
        } else {
            attributes = new AttributesImpl(attributes);
        }

        // Attributes are appended in this fixed order, each only when its getter returns non-null.
        // For example, a bean with only messageID "m1" and maxItems 10 set yields messageID="m1"
        // maxItems="10" after any copied attributes, and nothing for the other six fields.
        propValue = bean.getCreationDateTime();
        if (propValue != null) {
            // Each attribute is added with an empty namespace URI and its plain local name. The
            // qualified name comes from qName2String called with true, and the text comes from
            // getValueAsString with the paired schema type.
            propQName = CREATION_DATE_TIME;
            ((AttributesImpl)attributes).addAttribute("", "creationDateTime", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, DATE_TIME_TYPE));
        }
        propValue = bean.getBaseLanguage();
        if (propValue != null) {
            propQName = BASE_LANGUAGE;
            ((AttributesImpl)attributes).addAttribute("", "baseLanguage", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, STRING_TYPE));
        }
        propValue = bean.getTransLanguage();
        if (propValue != null) {
            propQName = TRANS_LANGUAGE;
            ((AttributesImpl)attributes).addAttribute("", "transLanguage", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, STRING_TYPE));
        }
        propValue = bean.getMessageID();
        if (propValue != null) {
            propQName = MESSAGE_ID;
            ((AttributesImpl)attributes).addAttribute("", "messageID", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, STRING_TYPE));
        }
        propValue = bean.getMaximoVersion();
        if (propValue != null) {
            propQName = MAXIMO_VERSION;
            ((AttributesImpl)attributes).addAttribute("", "maximoVersion", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, MAXIMO_VERSION_TYPE));
        }
        // uniqueResult is rendered with the maximo BooleanType rather than an XML Schema type,
        // just as maximoVersion above uses MaximoVersionType.
        propValue = bean.getUniqueResult();
        if (propValue != null) {
            propQName = UNIQUE_RESULT;
            ((AttributesImpl)attributes).addAttribute("", "uniqueResult", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, BOOLEAN_TYPE));
        }
        // maxItems is written as positiveInteger, whereas rsStart below is written as a plain
        // integer.
        propValue = bean.getMaxItems();
        if (propValue != null) {
            propQName = MAX_ITEMS;
            ((AttributesImpl)attributes).addAttribute("", "maxItems", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, POSITIVE_INTEGER_TYPE));
        }
        propValue = bean.getRsStart();
        if (propValue != null) {
            propQName = RS_START;
            ((AttributesImpl)attributes).addAttribute("", "rsStart", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, INTEGER_TYPE));
        }
        // ensure a prefix exists for the child element's namespace
        propQName = RAMCHANGE_QUERY;
        // Only the side effect of this call matters; the returned string is discarded.
        context.qName2String(propQName, true);
        return attributes;
    }

    /**
     * Serialize the elements of the object.
     */
    protected void 
        addElements(Object value, SerializationContext context) 
        throws IOException {

        QueryRAMCHANGEType bean = (QueryRAMCHANGEType) value;
        QName propQName;
        Object propValue;

        propQName = RAMCHANGE_QUERY;
        propValue = bean.getRAMCHANGEQuery();
        // The child goes to serializeChild even when getRAMCHANGEQuery returns null, and
        // serializeChild decides how a null child is written. RAMCHANGE_QUERY_TYPE supplies the
        // schema type of the child.
        serializeChild(propQName, null,
            propValue, RAMCHANGE_QUERY_TYPE, true, null, context);
    }

    /**
     * Attribute names carry an empty namespace, while the child element and the maximo-specific
     * types use the maximo namespace.
     */
    private static final QName MESSAGE_ID = QNameTable.createQName("", "messageID");
    private static final QName POSITIVE_INTEGER_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "positiveInteger");
    private static final QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");
    private static final QName BOOLEAN_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");
    private static final QName MAX_ITEMS = QNameTable.createQName("", "maxItems");
    private static final QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");
    private static final QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final QName RAMCHANGE_QUERY_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGEQueryType");
    private static final QName RAMCHANGE_QUERY = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGEQuery");
    private static final QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName INTEGER_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");
    private static final QName UNIQUE_RESULT = QNameTable.createQName("", "uniqueResult");
    private static final QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final QName RS_START = QNameTable.createQName("", "rsStart");
    private static final QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");
}
