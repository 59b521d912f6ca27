/*
 * Writes a QueryRAMCHANGEResponseType bean as one XML element. Its start tag carries the response
 * header as attributes, and its body is the RAMCHANGESet child. serialize runs addAttributes,
 * startElement, addElements and endElement in that order, so every attribute is known before the
 * tag opens and the set nests inside it. Besides the shared header fields, the paging counters
 * rsStart, rsCount and rsTotal are written as xsd:integer text, and a null field produces no
 * attribute at all.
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

public class QueryRAMCHANGEResponseType_Ser extends BeanSerializer {
    /**
     * Constructor
     */
    public QueryRAMCHANGEResponseType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Serialize an element named name, with the indicated attributes
     * and value.
     */
    public void serialize(QName name, Attributes attributes, 
        Object value, SerializationContext context) throws IOException {

        // The attribute set must be finished before the start tag is emitted, and the RAMCHANGESet
        // child must come before endElement to stay inside this element.
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    /**
     * Add the xml attributes contained within the object.
     */
    protected Attributes 
        addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {

        // A value of any other class fails this cast with ClassCastException.
        QueryRAMCHANGEResponseType bean = (QueryRAMCHANGEResponseType) value;
        Object propValue;
        QName propQName;

        // Null or empty input starts a new empty set. Non-empty input is copied, so attributes
        // passed in by the caller keep their order ahead of the ones added here and the caller's
        // object is not modified.
        if (attributes == null || attributes.getLength() == 0) {
            attributes = new AttributesImpl();
        } else {
            attributes = new AttributesImpl(attributes);
        }

        // Every block follows the same rule: read the field, skip it when null, otherwise append
        // one attribute whose text comes from getValueAsString with the field's schema type.
        propValue = bean.getCreationDateTime();
        if (propValue != null) {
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
        // maximoVersion is rendered with the maximo MaximoVersionType; the other string fields use
        // xsd:string.
        propValue = bean.getMaximoVersion();
        if (propValue != null) {
            propQName = MAXIMO_VERSION;
            ((AttributesImpl)attributes).addAttribute("", "maximoVersion", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, MAXIMO_VERSION_TYPE));
        }
        // For example, rsStart 0, rsCount 20 and rsTotal 57 come out as rsStart="0" rsCount="20"
        // rsTotal="57", in that order after whichever of the five header attributes are present.
        propValue = bean.getRsStart();
        if (propValue != null) {
            propQName = RS_START;
            ((AttributesImpl)attributes).addAttribute("", "rsStart", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, INTEGER_TYPE));
        }
        propValue = bean.getRsCount();
        if (propValue != null) {
            propQName = RS_COUNT;
            ((AttributesImpl)attributes).addAttribute("", "rsCount", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, INTEGER_TYPE));
        }
        propValue = bean.getRsTotal();
        if (propValue != null) {
            propQName = RS_TOTAL;
            ((AttributesImpl)attributes).addAttribute("", "rsTotal", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, INTEGER_TYPE));
        }
        // ensure a prefix exists for the child element's namespace
        propQName = RAMCHANGE_SET;
        // The call is made for its side effect alone, and the string it returns is not used.
        context.qName2String(propQName, true);
        return attributes;
    }

    /**
     * Serialize the elements of the object.
     */
    protected void 
        addElements(Object value, SerializationContext context) 
        throws IOException {

        QueryRAMCHANGEResponseType bean = (QueryRAMCHANGEResponseType) value;
        QName propQName;
        Object propValue;

        // The set is handed to serializeChild even when getRAMCHANGESet returns null, and the null
        // case is resolved there. RAMCHANGE_SET_TYPE tells it the schema type to use for the
        // child.
        propQName = RAMCHANGE_SET;
        propValue = bean.getRAMCHANGESet();
        serializeChild(propQName, null,
            propValue, RAMCHANGE_SET_TYPE, true, null, context);
    }

    /**
     * Attribute names sit in the empty namespace, while RAMCHANGESet and the maximo types sit in
     * the maximo namespace.
     */
    private static final QName RAMCHANGE_SET_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGESetType");
    private static final QName MESSAGE_ID = QNameTable.createQName("", "messageID");
    private static final QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");
    private static final QName RS_COUNT = QNameTable.createQName("", "rsCount");
    private static final QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");
    private static final QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final QName RAMCHANGE_SET = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGESet");
    private static final QName RS_TOTAL = QNameTable.createQName("", "rsTotal");
    private static final QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName INTEGER_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");
    private static final QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final QName RS_START = QNameTable.createQName("", "rsStart");
    private static final QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");
}
