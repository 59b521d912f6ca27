/*
 * Writes a RAMOMP_OMPIMLMORLNType bean out as one XML element for the web services engine.
 * serialize opens the element with the attribute set that addAttributes builds from the bean's
 * action, relationship and deleteForInsert properties. addElements then writes the eight Maximo
 * child values, and serialize closes the element. The serialization context turns attribute values
 * into text using a schema type for each property, while each child value goes through
 * serializeChild together with its Maximo type name. Both steps use the QName constants at the
 * end.
 */
package com.ibm.ram.ccmdb.ws;

public class RAMOMP_OMPIMLMORLNType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
    /**
     * Constructor
     */
    public RAMOMP_OMPIMLMORLNType_Ser(java.lang.Class _javaType, javax.xml.namespace.QName _xmlType, com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        // Hands the Java class, XML type and type description to the base serializer; nothing is
        // stored here.
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Serialize an element.
     * This writes out the XML corresponding to the specified value,
     * wrapped with the specified name and the value's attributes.
     */
    public void serialize(javax.xml.namespace.QName name, org.xml.sax.Attributes attributes,
                          java.lang.Object value,
                          com.ibm.ws.webservices.engine.encoding.SerializationContext context)
        throws java.io.IOException {
        // Attributes have to be complete when the start tag is written, so addAttributes runs
        // inside the startElement call, before any child is emitted; endElement must come last to
        // close this same element.
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    /**
    * Add value attributes
    */
    protected org.xml.sax.Attributes addAttributes (org.xml.sax.Attributes attributes,
                          java.lang.Object value,
                          com.ibm.ws.webservices.engine.encoding.SerializationContext context)
    throws java.io.IOException {
        // Throws ClassCastException if value is any other type than the bean.
        com.ibm.ram.ccmdb.ws.RAMOMP_OMPIMLMORLNType bean = (com.ibm.ram.ccmdb.ws.RAMOMP_OMPIMLMORLNType) value;
        org.xml.sax.helpers.AttributesImpl attrs = null;
        // The caller's attributes are copied into a new AttributesImpl, so the bean's attributes
        // are added without changing the caller's object; a null or empty set starts from an empty
        // one instead.
        if (attributes != null && attributes.getLength() != 0) {
            attrs = new org.xml.sax.helpers.AttributesImpl(attributes);
        } else {
            attrs = new org.xml.sax.helpers.AttributesImpl();
        }
        java.lang.Object propValue = null;
        javax.xml.namespace.QName propQName = null;
        javax.xml.namespace.QName attrType = null;
        String attrValue = null;

        // Each bean attribute is written only when its getter returns non-null, so an unset
        // property produces no attribute at all rather than an empty one. Example: with action
        // null and relationship set, the result holds the caller's attributes plus one
        // relationship attribute.
        propValue = bean.getAction();
        if (propValue != null) {
            propQName = QName_0_2;
            // action is turned into text as the Maximo ProcessingActionType, while relationship
            // and deleteForInsert below are turned into text as xsd:string.
            attrType = QName_2_3;
            attrValue = context.getValueAsString(propValue,attrType);
            // The attribute gets an empty namespace URI, the local name action, a qualified name
            // from the context and the SAX type CDATA.
            attrs.addAttribute("", "action", context.qName2String(propQName,true), "CDATA", attrValue);
        }
        
        propValue = bean.getRelationship();
        if (propValue != null) {
            propQName = QName_0_4;
            attrType = QName_1_1;
            attrValue = context.getValueAsString(propValue,attrType);
            attrs.addAttribute("", "relationship", context.qName2String(propQName,true), "CDATA", attrValue);
        }
        
        propValue = bean.getDeleteForInsert();
        if (propValue != null) {
            propQName = QName_0_5;
            attrType = QName_1_1;
            attrValue = context.getValueAsString(propValue,attrType);
            attrs.addAttribute("", "deleteForInsert", context.qName2String(propQName,true), "CDATA", attrValue);
        }
        
        propQName = QName_2_7;
        context.qName2String(propQName,true);
        
        propQName = QName_2_8;
        context.qName2String(propQName,true);
        
        propQName = QName_2_28;
        context.qName2String(propQName,true);
        
        propQName = QName_2_29;
        context.qName2String(propQName,true);
        
        propQName = QName_2_30;
        context.qName2String(propQName,true);
        
        propQName = QName_2_31;
        context.qName2String(propQName,true);
        
        propQName = QName_2_32;
        context.qName2String(propQName,true);
        
        propQName = QName_2_33;
        context.qName2String(propQName,true);
        
        // Returns the copy, which serialize hands to startElement.
        return attrs;

    }

    /**
    * Add value child elements
    */
    protected void addElements(java.lang.Object value,com.ibm.ws.webservices.engine.encoding.SerializationContext context) throws java.io.IOException {
        // Children are written in this fixed order, CHANGEBY first and OMPIMLMORLNID last, so the
        // order of these calls is the element order in the output XML.
        com.ibm.ram.ccmdb.ws.RAMOMP_OMPIMLMORLNType bean = (com.ibm.ram.ccmdb.ws.RAMOMP_OMPIMLMORLNType) value;
        // Each call pairs the element name with its Maximo schema type: MXStringType for the text
        // fields, MXDateTimeType for CHANGEDATE, MXBooleanType for ISPRIMARY and MXLongType for
        // OMPIMLMORLNID.
        serializeChild(QName_2_7, null, bean.getCHANGEBY(), QName_2_20, false, null, context);
        serializeChild(QName_2_8, null, bean.getCHANGEDATE(), QName_2_21, false, null, context);
        serializeChild(QName_2_28, null, bean.getIMNAME(), QName_2_20, false, null, context);
        serializeChild(QName_2_29, null, bean.getIMVERSION(), QName_2_20, false, null, context);
        serializeChild(QName_2_30, null, bean.getISPRIMARY(), QName_2_34, false, null, context);
        serializeChild(QName_2_31, null, bean.getLMONAME(), QName_2_20, false, null, context);
        serializeChild(QName_2_32, null, bean.getLMONAMESPACE(), QName_2_20, false, null, context);
        serializeChild(QName_2_33, null, bean.getOMPIMLMORLNID(), QName_2_22, false, null, context);
    }

    /**
     * Element names and their types are in the Maximo namespace and attribute names in the empty
     * namespace, the same names RAMOMP_OMPIMLMORLNType_Deser compares against.
     */
    private static final javax.xml.namespace.QName QName_0_5 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","deleteForInsert");
    private static final javax.xml.namespace.QName QName_2_22 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MXLongType");
    private static final javax.xml.namespace.QName QName_2_34 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MXBooleanType");
    private static final javax.xml.namespace.QName QName_2_28 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","IMNAME");
    private static final javax.xml.namespace.QName QName_2_3 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","ProcessingActionType");
    private static final javax.xml.namespace.QName QName_2_30 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","ISPRIMARY");
    private static final javax.xml.namespace.QName QName_0_2 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","action");
    private static final javax.xml.namespace.QName QName_2_32 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","LMONAMESPACE");
    private static final javax.xml.namespace.QName QName_0_4 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","relationship");
    private static final javax.xml.namespace.QName QName_2_21 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MXDateTimeType");
    private static final javax.xml.namespace.QName QName_2_29 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","IMVERSION");
    private static final javax.xml.namespace.QName QName_2_8 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","CHANGEDATE");
    private static final javax.xml.namespace.QName QName_2_33 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","OMPIMLMORLNID");
    private static final javax.xml.namespace.QName QName_1_1 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final javax.xml.namespace.QName QName_2_31 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","LMONAME");
    private static final javax.xml.namespace.QName QName_2_20 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MXStringType");
    private static final javax.xml.namespace.QName QName_2_7 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","CHANGEBY");
}
