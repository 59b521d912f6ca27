/*
 * Serializes a CreateRAMAUTHCIType request bean into a single XML element for the web-services
 * engine. serialize chains three steps in a fixed order: the element is started with the
 * attributes returned by addAttributes, the RAMAUTHCISet child is written by addElements, and the
 * element is ended. addAttributes copies any caller attributes, appends whichever of the five
 * header properties are non-null and registers the child's namespace. addElements writes the child
 * with its declared schema type. The constants at the end supply all the names and types that both
 * methods use.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class CreateRAMAUTHCIType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
    /**
     * Constructor
     */
    public CreateRAMAUTHCIType_Ser(
           Class _javaType,
           QName _xmlType,
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        // No state beyond what the base class stores from these arguments.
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
        // addAttributes is evaluated as an argument, so it finishes, including the child namespace
        // registration, before startElement is called; the child must be written before endElement
        // for it to be nested inside.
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
        // The cast requires a CreateRAMAUTHCIType; passing any other bean throws
        // ClassCastException.
        CreateRAMAUTHCIType bean = (CreateRAMAUTHCIType) value;
        Object propValue;
        QName propQName;
        QName attrQName;
        QName attrType;
        // A null or empty caller list gives a fresh, empty AttributesImpl; otherwise the caller's
        // entries are copied and kept ahead of the ones appended below.
        AttributesImpl attrs = (attributes == null || attributes.getLength() == 0) ? new AttributesImpl() : new AttributesImpl(attributes);

        // Null properties are skipped entirely, so a bean with every header field null produces no
        // attributes of its own. Example: with baseLanguage and transLanguage set, exactly those
        // two are appended, baseLanguage first.
        propValue = bean.getCreationDateTime();
        if (propValue != null) {
            attrQName = CREATION_DATE_TIME;
            attrType = DATE_TIME_TYPE;
            // The date value is rendered as XML Schema dateTime text; the next three properties
            // use the XML Schema string type.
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
            // Unlike the others, maximoVersion is rendered with the version type from the service
            // namespace.
            attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrType));
        }


        // Returning the copy means the Attributes object the caller passed in is never modified.
        attributes = attrs;

        // Registers the namespace of the child element
        propQName = RAMAUTHCI_SET;
        // Only the side effect is needed, so the returned string is ignored.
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
        // One child element, one serializeChild call.
        CreateRAMAUTHCIType bean = (CreateRAMAUTHCIType) value;
        Object propValue;
        QName propQName;




        propQName = RAMAUTHCI_SET;
        propValue = bean.getRAMAUTHCISet();
        // The child value is passed as is, even when it is null. The boolean argument is true
        // here, whereas the response serializer passes false for its child.
        serializeChild(propQName, null, propValue, RAMAUTHCI_SET_TYPE, true, null, context);
    }

    // Constants
    private static final QName MESSAGE_ID  = QNameTable.createQName("","messageID");
    /**
     * Attribute names use the empty namespace; RAMAUTHCISet and its declared type,
     * RAMAUTHCISetType, use the service namespace, and the value formats come from XML Schema.
     */
    private static final QName MAXIMO_VERSION  = QNameTable.createQName("","maximoVersion");
    private static final QName CREATION_DATE_TIME  = QNameTable.createQName("","creationDateTime");
    private static final QName BASE_LANGUAGE  = QNameTable.createQName("","baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE  = QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final QName RAMAUTHCI_SET  = QNameTable.createQName("http://www.ibm.com/maximo","RAMAUTHCISet");
    private static final QName RAMAUTHCI_SET_TYPE  = QNameTable.createQName("http://www.ibm.com/maximo","RAMAUTHCISetType");
    private static final QName STRING_TYPE  = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final QName DATE_TIME_TYPE  = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final QName TRANS_LANGUAGE  = QNameTable.createQName("","transLanguage");
}
