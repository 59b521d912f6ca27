/*
 * Writes a CreateRAMCITEMPLATEType bean as one XML element. serialize opens the element with the
 * attribute set that addAttributes builds, writes the single child through addElements, then
 * closes the element. addAttributes turns each non-null header property into an attribute in the
 * empty namespace and asks the context for a prefix for the child's namespace. addElements emits
 * the RAMCITEMPLATESet property as the only child, with type RAMCITEMPLATESetType. Every QName
 * comes from a static final field built once through QNameTable.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.utils.QNameTable;

public class CreateRAMCITEMPLATEType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
    /**
     * Constructor
     */
    public CreateRAMCITEMPLATEType_Ser(java.lang.Class javaType, javax.xml.namespace.QName xmlType,
            com.ibm.ws.webservices.engine.description.TypeDesc typeDesc) {
        // The three arguments go straight to BeanSerializer, and this class keeps no instance
        // state, so one instance can be reused for many beans.
        super(javaType, xmlType, typeDesc);
    }

    /**
     * Serialize an element.
     * 
     * @param elemQName
     *            - Element QName
     * @param attributes
     *            - Element attributes
     * @param value
     *            - Element value
     * @param context
     *            - SerializationContext
     */
    public void serialize(javax.xml.namespace.QName elemQName, org.xml.sax.Attributes attributes, java.lang.Object value,
                    com.ibm.ws.webservices.engine.encoding.SerializationContext context)
                    throws java.io.IOException {
        // addAttributes is evaluated as an argument, so all attributes and the child's namespace
        // prefix are settled before startElement runs.
        context.startElement(elemQName, addAttributes(attributes, value, context));
        // Child content has to be written between startElement and endElement.
        addElements(value, context);
        context.endElement();
    }

    protected org.xml.sax.Attributes addAttributes(org.xml.sax.Attributes attributes, java.lang.Object value,
                    com.ibm.ws.webservices.engine.encoding.SerializationContext context)
                    throws java.io.IOException {
        org.xml.sax.helpers.AttributesImpl attrs;
        CreateRAMCITEMPLATEType bean = (CreateRAMCITEMPLATEType) value;
        // A non-empty incoming set is copied into a new AttributesImpl, so the caller's object is
        // not changed and its entries come first. Null or empty input starts from a fresh set.
        if (attributes == null || attributes.getLength() == 0)
            attrs = new org.xml.sax.helpers.AttributesImpl();
        else
            attrs = new org.xml.sax.helpers.AttributesImpl(attributes);

        // attribute value:
        java.lang.Object attrValue;
        javax.xml.namespace.QName attrQName;
        javax.xml.namespace.QName attrType;

        // attribute value:
        attrValue = bean.getCreationDateTime();
        // An attribute is written only when its getter returns non-null, so a null property leaves
        // the attribute out rather than writing it empty. For example, creationDateTime set,
        // baseLanguage "EN" and the rest null gives exactly two attributes.
        if (attrValue != null) {
            attrQName = creationDateTimeQName;
            attrType = dateTimeQName;
            // The text comes from getValueAsString with the xsd:dateTime type, so the context
            // formats the date rather than toString.
            attrs.addAttribute("", "creationDateTime", context.qName2String(attrQName, true), "CDATA",
                context.getValueAsString(attrValue, attrType));
        }

        // attribute value:
        attrValue = bean.getBaseLanguage();
        if (attrValue != null) {
            attrQName = baseLanguageQName;
            attrType = stringQName;
            attrs.addAttribute("", "baseLanguage", context.qName2String(attrQName, true), "CDATA",
                context.getValueAsString(attrValue, attrType));
        }

        // attribute value:
        attrValue = bean.getTransLanguage();
        if (attrValue != null) {
            attrQName = transLanguageQName;
            attrType = stringQName;
            attrs.addAttribute("", "transLanguage", context.qName2String(attrQName, true), "CDATA",
                context.getValueAsString(attrValue, attrType));
        }

        // attribute value:
        attrValue = bean.getMessageID();
        if (attrValue != null) {
            attrQName = messageIDQName;
            attrType = stringQName;
            attrs.addAttribute("", "messageID", context.qName2String(attrQName, true), "CDATA",
                context.getValueAsString(attrValue, attrType));
        }

        // attribute value:
        attrValue = bean.getMaximoVersion();
        if (attrValue != null) {
            attrQName = maximoVersionQName;
            // maximoVersion is the only attribute converted with MaximoVersionType from the maximo
            // namespace instead of an XML Schema built-in type.
            attrType = maximoVersionTypeQName;
            attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA",
                context.getValueAsString(attrValue, attrType));
        }

        // ensure a prefix is mapped for the child element's namespace
        context.qName2String(ramcitemplateSetQName, true);

        // Bean attributes follow any copied ones in the fixed order creationDateTime,
        // baseLanguage, transLanguage, messageID, maximoVersion.
        return attrs;
    }

    protected void addElements(java.lang.Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context)
                    throws java.io.IOException {
        CreateRAMCITEMPLATEType bean = (CreateRAMCITEMPLATEType) value;
        java.lang.Object element;
        javax.xml.namespace.QName elemQName;
        javax.xml.namespace.QName elemType;

        // element value:
        elemQName = ramcitemplateSetQName;
        elemType = ramcitemplateSetTypeQName;
        element = bean.getRAMCITEMPLATESet();
        // The child is written with no extra attributes and its declared type. The boolean
        // argument here is true, whereas the CLASSIFICATION response serializer passes false.
        serializeChild(elemQName, null, element, elemType, true, null, context);
    }

    // static QName variables
    private static final javax.xml.namespace.QName messageIDQName = QNameTable.createQName("",
        "messageID");
    private static final javax.xml.namespace.QName maximoVersionQName = QNameTable.createQName("",
        "maximoVersion");
    private static final javax.xml.namespace.QName creationDateTimeQName = QNameTable.createQName("",
        "creationDateTime");
    private static final javax.xml.namespace.QName baseLanguageQName = QNameTable.createQName("",
        "baseLanguage");
    private static final javax.xml.namespace.QName maximoVersionTypeQName = QNameTable.createQName("http://www.ibm.com/maximo",
        "MaximoVersionType");
    /**
     * addAttributes reserves a prefix with this QName and addElements names the child with it, so
     * the two uses must stay the same field.
     */
    private static final javax.xml.namespace.QName ramcitemplateSetQName = QNameTable.createQName("http://www.ibm.com/maximo",
        "RAMCITEMPLATESet");
    private static final javax.xml.namespace.QName stringQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
        "string");
    private static final javax.xml.namespace.QName dateTimeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
        "dateTime");
    private static final javax.xml.namespace.QName ramcitemplateSetTypeQName = QNameTable.createQName("http://www.ibm.com/maximo",
        "RAMCITEMPLATESetType");
    private static final javax.xml.namespace.QName transLanguageQName = QNameTable.createQName(
        "", "transLanguage");
}
