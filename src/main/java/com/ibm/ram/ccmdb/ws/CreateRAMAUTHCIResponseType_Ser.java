/*
 * Writes a CreateRAMAUTHCIResponseType bean as one XML element for the web-services engine.
 * serialize opens the element with the attributes built by addAttributes, writes the child through
 * addElements, then closes the element, so all attribute work is done before any child content.
 * addAttributes merges the caller's attributes with up to five header properties, skipping any
 * that are null, and registers the namespace of the CIMboKeySet child. addElements then emits that
 * child with its schema type. The constants at the end supply every element, attribute and type
 * name that the methods use.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class CreateRAMAUTHCIResponseType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
    /**
     * Constructor
     */
    public CreateRAMAUTHCIResponseType_Ser(
           Class _javaType,
           QName _xmlType,
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        // Keeps no state of its own; the engine supplies the Java type, the XML type and the
        // descriptor.
        super(_javaType,
              _xmlType,
              _typeDesc);
    }

    /**
     * Serialize a value as an element with the given name, its attributes
     * and its child elements
     * 
     * @param qname Name of the element
     * @param attributes Attributes of the element
     * @param value Value to serialize
     * @param context SerializationContext
     */ 
    public void serialize(QName qname,
                          Attributes attributes,
                          Object value,
                          SerializationContext context)
           throws IOException {
        // Java evaluates addAttributes before startElement runs, so the namespace registration
        // inside it happens before the element is opened; endElement must come after addElements
        // so that the child ends up inside this element.
        context.startElement(qname, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    /**
     * Adds the attributes
     * 
     * @param attributes Attributes for parent element
     * @param value Value required for attributes
     * @param context SerializationContext
     * @return attributes contains attributes for parent element and this element
     */
    protected Attributes addAttributes(Attributes attributes,
                       Object value,
                       SerializationContext context) throws IOException {
        // Assumes value is a CreateRAMAUTHCIResponseType; any other bean type throws
        // ClassCastException here.
        CreateRAMAUTHCIResponseType bean = (CreateRAMAUTHCIResponseType) value;
        Object propValue;
        QName propQName;
        QName attrQName;
        QName attrType;
        // Copies the caller's attributes when there are any and otherwise starts empty, so
        // caller-supplied attributes come first and the properties below are appended after them.
        // Example: a caller passing one attribute with a bean that has only messageID set yields
        // two attributes, in that order.
        AttributesImpl attrs = (attributes == null || attributes.getLength() == 0) ? new AttributesImpl() : new AttributesImpl(attributes);

        // Each property follows the same pattern: a null value adds nothing; otherwise the value
        // is turned into text by its schema type and added as a CDATA attribute with an empty
        // namespace URI.
        propValue = bean.getCreationDateTime();
        if (propValue != null) {
            attrQName = CREATION_DATE_TIME;
            attrType = DATE_TIME_TYPE;
            // creationDateTime is formatted with the XML Schema dateTime type, unlike the
            // string-typed attributes that follow.
            attrs.addAttribute("", "creationDateTime", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrType));
        }
        propValue = bean.getBaseLanguage();
        if (propValue != null) {
            attrQName = BASE_LANGUAGE;
            attrType = STRING_TYPE;
            attrs.addAttribute("", "baseLanguage", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrType));
        }
        propValue = bean.getTransLanguage();
        if (propValue != null) {
            attrQName = TRANS_LANGUAGE;
            attrType = STRING_TYPE;
            attrs.addAttribute("", "transLanguage", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrType));
        }
        propValue = bean.getMessageID();
        if (propValue != null) {
            attrQName = MESSAGE_ID;
            attrType = STRING_TYPE;
            attrs.addAttribute("", "messageID", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrType));
        }
        propValue = bean.getMaximoVersion();
        if (propValue != null) {
            attrQName = MAXIMO_VERSION;
            attrType = MAXIMO_VERSION_TYPE;
            // maximoVersion is the only attribute formatted with the service's own version type
            // rather than an XML Schema type.
            attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrType));
        }


        // The parameter is reassigned so that the merged copy is returned; the caller's Attributes
        // object itself is left untouched.
        attributes = attrs;

        // Registers the namespace of the child element
        propQName = CIMBO_KEY_SET;
        // The returned prefix string is discarded; only the side effect of the call matters.
        context.qName2String(propQName, true);
        


        return attributes;
    }
    /**
     * Adds the elements
     * 
     * @param value Value required elements
     * @param context SerializationContext
     */
    
    protected void addElements(Object value,
                                SerializationContext context) throws IOException {
        // This type has only one child element, so the method makes exactly one serializeChild
        // call.
        CreateRAMAUTHCIResponseType bean = (CreateRAMAUTHCIResponseType) value;
        Object propValue;
        QName propQName;




        propQName = CIMBO_KEY_SET;
        propValue = bean.getCIMboKeySet();
        // The property value is passed even when it is null, which leaves the handling of a
        // missing child to serializeChild. The boolean argument is false here, while
        // CreateRAMAUTHCIType_Ser passes true for its child.
        serializeChild(propQName, null, propValue, CIMBO_KEY_SET_TYPE, false, null, context);
    }

    // Constants
    private static final QName MESSAGE_ID  = QNameTable.createQName("","messageID");
    /**
     * The child's declared type is needed only when writing; the deserializer has no matching
     * constant.
     */
    private static final QName CIMBO_KEY_SET_TYPE  = QNameTable.createQName("http://www.ibm.com/maximo","CIMboKeySetType");
    private static final QName MAXIMO_VERSION  = QNameTable.createQName("","maximoVersion");
    private static final QName CREATION_DATE_TIME  = QNameTable.createQName("","creationDateTime");
    private static final QName BASE_LANGUAGE  = QNameTable.createQName("","baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE  = QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final QName STRING_TYPE  = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final QName DATE_TIME_TYPE  = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final QName CIMBO_KEY_SET  = QNameTable.createQName("http://www.ibm.com/maximo","CIMboKeySet");
    private static final QName TRANS_LANGUAGE  = QNameTable.createQName("","transLanguage");
}
