/*
 * Writes a template update request bean as an XML element with up to five attributes and one child
 * element holding the template set. serialize gets the attribute list from addAttributes, opens
 * the element with it, has addElements write the child through the engine's serializeChild, and
 * then closes the element. Both methods read the same bean and use the static QName constants
 * declared at the end of the class. The set element's name is also passed to the context inside
 * addAttributes, before the child is written.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class UpdateRAMCITEMPLATEType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
    /**
     * Constructor
     */
    public UpdateRAMCITEMPLATEType_Ser(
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
        // Attributes come first because startElement takes them as an argument. The set child is
        // written between start and end, and endElement closes this element last; reordering these
        // calls would misplace the child.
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
        // The cast is unchecked: another class throws ClassCastException. A null value fails at
        // the first getter.
        UpdateRAMCITEMPLATEType bean = (UpdateRAMCITEMPLATEType)value;
        Object propValue = null;
        javax.xml.namespace.QName propQName = null;
        javax.xml.namespace.QName propType = null;
        AttributesImpl attrs;
        // The caller's attributes are copied only when present, so the caller's object stays
        // unchanged. The attributes added below follow any copied ones.
        if ((attributes == null) || (attributes.getLength() == 0)) {
            attrs = new AttributesImpl();
        } else {
            attrs = new AttributesImpl(attributes);
        }
        propValue = bean.getCreationDateTime();
        // A null property adds no attribute at all. For example, a bean with only messageID set to
        // "42" produces just messageID="42".
        if (propValue != null) {
            propQName = creationDateTimeQName;
            propType = dateTimeTypeQName;
            // The context resolves the qualified name and formats the value by its schema type;
            // here that type is dateTime, unlike the string-typed attributes below.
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
            // maximoVersion is formatted with its own schema type from the service namespace, not
            // with xsd:string.
            propType = maximoVersionTypeQName;
            attrs.addAttribute("", "maximoVersion", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
        }
        // Registers the element's namespace prefix before the start tag is written
        propQName = ramCitemplateSetQName;
        // The returned string is discarded, and no attribute is added for this name; the call is
        // made only for its effect on the context.
        context.qName2String(propQName, true);
        // The attributes come out in the order checked above, after any that were copied in.
        return attrs;
    }

    /**
     * Serialize the element content without adding a new namespace
     */
    protected void addElements(
           Object value, SerializationContext context) 
            throws IOException {
        // serialize calls this method separately with the same value, so the bean is cast again
        // here.
        UpdateRAMCITEMPLATEType bean = (UpdateRAMCITEMPLATEType)value;
        Object propValue = null;
        javax.xml.namespace.QName propQName = null;
        javax.xml.namespace.QName propType = null;
        propQName = ramCitemplateSetQName;
        // The set is read and passed on as it is; this method does not check it for null and
        // leaves that case to serializeChild.
        propValue = bean.getRAMCITEMPLATESet();
        propType = ramCitemplateSetTypeQName;
        // The child is written under the element name ramCitemplateSetQName with
        // ramCitemplateSetTypeQName as its schema type. No extra attributes are given for it.
        serializeChild(propQName, null, propValue, propType, true, null, context);
    }

    // Type metadata
    private static final QName messageIDQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");
    private static final QName maximoVersionQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");
    private static final QName creationDateTimeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");
    private static final QName baseLanguageQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");
    private static final QName maximoVersionTypeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final QName ramCitemplateSetQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMCITEMPLATESet");
    private static final QName stringTypeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final QName dateTimeTypeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final QName ramCitemplateSetTypeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMCITEMPLATESetType");
    private static final QName transLanguageQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
}
