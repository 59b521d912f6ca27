/*
 * Writes a classification update response bean as one XML element that carries its data only in
 * attributes. serialize builds the attribute list through addAttributes, opens the element with
 * it, calls addElements, and closes the element. addElements writes nothing, so the element body
 * is always empty. addAttributes reads five bean properties in a fixed order and adds a text
 * attribute for each non-null one, naming and typing it with the static QName constants at the end
 * of the class.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class UpdateRAMCLASSIFICATIONResponseType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
    /**
     * Constructor
     */
    public UpdateRAMCLASSIFICATIONResponseType_Ser(
           Class _javaType, QName _xmlType, 
           TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Serialize an element without defining a new namespace
     */
    public void serialize(
               QName name, Attributes attributes, 
               Object value, SerializationContext context)
            throws IOException {
        // The attributes are needed as an argument to startElement, so addAttributes runs first.
        // Content goes between the start and endElement, which keeps this order fixed.
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    /**
     * Add the attribute for XML serialization
     */
    protected Attributes addAttributes(
                Attributes attributes, Object value, 
                SerializationContext context) throws IOException {
        // The cast is unchecked: a bean of another class throws ClassCastException, and a null
        // value throws at the first getter below.
        UpdateRAMCLASSIFICATIONResponseType bean = (UpdateRAMCLASSIFICATIONResponseType)value;
        Object propValue = null;
        javax.xml.namespace.QName propQName = null;
        javax.xml.namespace.QName propType = null;
        AttributesImpl attrs;
        // A null or empty incoming list gets a fresh AttributesImpl. Otherwise the list is copied,
        // so the caller's object is not changed and the new attributes are appended after the
        // copied ones.
        if ((attributes == null) || (attributes.getLength() == 0)) {
            attrs = new AttributesImpl();
        } else {
            attrs = new AttributesImpl(attributes);
        }
        propValue = bean.getCreationDateTime();
        // Null properties are skipped and produce no attribute. For example, setting only
        // transLanguage to "FR" yields the single attribute transLanguage="FR".
        if (propValue != null) {
            propQName = creationDateTimeQName;
            propType = dateTimeTypeQName;
            // The context resolves the qualified name and turns the value into text using its
            // schema type. For this property the type is dateTime, unlike the string-typed
            // properties that follow.
            attrs.addAttribute("", "creationDateTime", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
        }
        propValue = bean.getBaseLanguage();
        if (propValue != null) {
            propQName = baseLanguageQName;
            propType = stringTypeQName;
            attrs.addAttribute("", "baseLanguage", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
        }
        propValue = bean.getTransLanguage();
        if (propValue != null) {
            propQName = transLanguageQName;
            propType = stringTypeQName;
            attrs.addAttribute("", "transLanguage", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
        }
        propValue = bean.getMessageID();
        if (propValue != null) {
            propQName = messageIDQName;
            propType = stringTypeQName;
            attrs.addAttribute("", "messageID", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
        }
        propValue = bean.getMaximoVersion();
        if (propValue != null) {
            propQName = maximoVersionQName;
            // maximoVersion is converted with its own schema type from the service namespace
            // rather than as a plain string.
            propType = maximoVersionTypeQName;
            attrs.addAttribute("", "maximoVersion", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
        }
        // The result lists creationDateTime, baseLanguage, transLanguage, messageID and
        // maximoVersion in that order, each only if set, after any copied attributes.
        return attrs;
    }

    /**
     * Serialize the element content without adding a new namespace
     */
    protected void addElements(
           Object value, SerializationContext context) 
            throws IOException {
    }

    // Type metadata
    private static final javax.xml.namespace.QName maximoVersionTypeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    /**
     * Attribute names are built with an empty namespace URI, so they are written unqualified. The
     * type QNames use the XML Schema namespace or the service namespace, and all of them are
     * created once, when the class loads, through QNameTable.
     */
    private static final javax.xml.namespace.QName transLanguageQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
    private static final javax.xml.namespace.QName messageIDQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");
    private static final javax.xml.namespace.QName baseLanguageQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");
    private static final javax.xml.namespace.QName maximoVersionQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");
    /**
     * These schema types are passed to getValueAsString to choose how each value is written as
     * text.
     */
    private static final javax.xml.namespace.QName stringTypeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final javax.xml.namespace.QName dateTimeTypeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final javax.xml.namespace.QName creationDateTimeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");
}
