/*
 * Writes a RAMAUTHCI_CIRELATIONType bean as one XML element. serialize first evaluates
 * addAttributes, which copies any incoming attributes, adds action, relationship and
 * deleteForInsert when they are set, and registers prefixes for the five child names. It then
 * opens the element, lets addElements write CIRELATIONID, PARENTCI, RELATIONNUM, SOURCECI and
 * TARGETCI in that order, and closes it. The private addAttribute turns each property into a CDATA
 * attribute, using the context's name and value conversion.
 */
package com.ibm.ram.ccmdb.ws;

import javax.xml.namespace.QName;

public class RAMAUTHCI_CIRELATIONType_Ser extends  com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {

    public RAMAUTHCI_CIRELATIONType_Ser(Class _javaType, javax.xml.namespace.QName _xmlType, 
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void serialize(javax.xml.namespace.QName name, org.xml.sax.Attributes attributes, 
        Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context)
          throws java.io.IOException {
        // startElement needs the finished attribute list, which is why addAttributes is evaluated
        // as its argument. The children must be written before endElement closes the element.
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    protected org.xml.sax.Attributes addAttributes(org.xml.sax.Attributes attributes, Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context) throws java.io.IOException {
        RAMAUTHCI_CIRELATIONType bean = (RAMAUTHCI_CIRELATIONType)value;
        org.xml.sax.helpers.AttributesImpl attrs;
        // A non-empty incoming list is copied into a new AttributesImpl so the caller's list is
        // not changed, while a null or empty one starts from an empty list.
        if (attributes != null && attributes.getLength() !=0)
          attrs = new org.xml.sax.helpers.AttributesImpl(attributes);
        else
          attrs = new org.xml.sax.helpers.AttributesImpl();
     
        Object propValue;
        QName attrQName;
        QName attrTypeQName;
        String attrNS;

        // Each of the three attributes is added only when its getter returns non-null. A bean with
        // no action, relationship or deleteForInsert gets only the copied attributes.
        propValue = bean.getAction();
        if (propValue != null) {

        attrNS= "";
        attrQName = ACTION_QNAME;
        // action is turned into text through the ProcessingActionType schema type, and the other
        // two through xsd:string.
        attrTypeQName = PROCESSINGACTIONTYPE_QNAME;
        attrs = addAttribute(attrs, attrNS, context, attrQName, attrTypeQName, propValue);
        }
        propValue = bean.getRelationship();
        if (propValue != null) {

        attrNS= "";
        attrQName = RELATIONSHIP_QNAME;
        attrTypeQName = STRING_QNAME;
        attrs = addAttribute(attrs, attrNS, context, attrQName, attrTypeQName, propValue);
        }
        propValue = bean.getDeleteForInsert();
        if (propValue != null) {

        attrNS= "";
        attrQName = DELETEFORINSERT_QNAME;
        attrTypeQName = STRING_QNAME;
        attrs = addAttribute(attrs, attrNS, context, attrQName, attrTypeQName, propValue);
        }

        // Register namespace prefixes for the child elements.
        context.qName2String(CIRELATIONID_QNAME, true);
        context.qName2String(PARENTCI_QNAME, true);
        context.qName2String(RELATIONNUM_QNAME, true);
        context.qName2String(SOURCECI_QNAME, true);
        context.qName2String(TARGETCI_QNAME, true);

        return attrs;
    }

    protected void addElements(Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context) throws java.io.IOException {
        RAMAUTHCI_CIRELATIONType bean = (RAMAUTHCI_CIRELATIONType)value;
        QName elemQName = null;
        Object propValue = null;

        // Every child goes through serializeChild even when its getter returns null. The call
        // order here is the element order in the output, so reordering these blocks changes the
        // XML.
        elemQName = CIRELATIONID_QNAME;
        propValue = bean.getCIRELATIONID();
        // CIRELATIONID is typed MXLongType, and the four children after it are typed MXStringType.
        serializeChild(elemQName, null,
                propValue, 
            MXLONGTYPE_QNAME,
            false,
            null, context);

        elemQName = PARENTCI_QNAME;
        propValue = bean.getPARENTCI();
        serializeChild(elemQName, null,
                propValue, 
            MXSTRINGTYPE_QNAME,
            false,
            null, context);

        elemQName = RELATIONNUM_QNAME;
        propValue = bean.getRELATIONNUM();
        serializeChild(elemQName, null,
                propValue, 
            MXSTRINGTYPE_QNAME,
            false,
            null, context);

        elemQName = SOURCECI_QNAME;
        propValue = bean.getSOURCECI();
        serializeChild(elemQName, null,
                propValue, 
            MXSTRINGTYPE_QNAME,
            false,
            null, context);

        elemQName = TARGETCI_QNAME;
        propValue = bean.getTARGETCI();
        serializeChild(elemQName, null,
                propValue, 
            MXSTRINGTYPE_QNAME,
            false,
            null, context);
    }

    private org.xml.sax.helpers.AttributesImpl addAttribute(org.xml.sax.helpers.AttributesImpl attrs, String attrNS, com.ibm.ws.webservices.engine.encoding.SerializationContext context, javax.xml.namespace.QName attrQName, javax.xml.namespace.QName attrTypeQName, Object propValue) throws java.io.IOException {
       // qName2String gives the qualified name written in the XML, getLocalPart gives the local
       // name, and getValueAsString gives the text for the schema type. The list passed in is
       // changed in place and is also returned.
       String attrName = context.qName2String(attrQName, true);
       String attrValue = context.getValueAsString(propValue, attrTypeQName);
       attrs.addAttribute(attrNS, attrQName.getLocalPart(), attrName, "CDATA", attrValue);
       return attrs;
    }

    private static final QName PARENTCI_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "PARENTCI");

    private static final QName DELETEFORINSERT_QNAME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "deleteForInsert");

    /**
     * These are schema types passed to serializeChild, not element names.
     */
    private static final QName MXLONGTYPE_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType");

    private static final QName PROCESSINGACTIONTYPE_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");

    private static final QName TARGETCI_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "TARGETCI");

    /**
     * Attribute QNames such as action use the empty namespace, unlike the child names, which are
     * in the maximo namespace.
     */
    private static final QName ACTION_QNAME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "action");

    private static final QName RELATIONSHIP_QNAME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "relationship");

    private static final QName RELATIONNUM_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RELATIONNUM");

    private static final QName STRING_QNAME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

    private static final QName SOURCECI_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "SOURCECI");

    private static final QName MXSTRINGTYPE_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");

    private static final QName CIRELATIONID_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CIRELATIONID");

}
