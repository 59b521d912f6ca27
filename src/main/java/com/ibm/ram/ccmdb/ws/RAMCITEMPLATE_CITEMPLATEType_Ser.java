/*
 * Writes a RAMCITEMPLATE_CITEMPLATEType bean as one XML element. serialize asks addAttributes for
 * the attribute set, opens the element, writes the children through addElements and closes it.
 * addAttributes copies any incoming attributes and adds whichever of transLanguage, action,
 * relationship and deleteForInsert are non-null. It also maps the namespaces of the six child
 * names to prefixes before the start tag exists. addElements then writes MAXINTERRORMSG followed
 * by the five ID children in a fixed order, with each one's type name taken from the static QNames
 * below.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.utils.QNameTable;

import org.xml.sax.Attributes;

public  class RAMCITEMPLATE_CITEMPLATEType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
    public RAMCITEMPLATE_CITEMPLATEType_Ser(
           java.lang.Class _javaType, 
           javax.xml.namespace.QName _xmlType,
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Writes the start tag with its attributes, the child elements and the end tag.
     */
    public void serialize(javax.xml.namespace.QName name, 
                          Attributes _attributes,
                          java.lang.Object value, 
                          com.ibm.ws.webservices.engine.encoding.SerializationContext context)
        throws java.io.IOException {
        // Because addAttributes is evaluated as the argument, the four attributes and all six
        // child prefix mappings are in place before startElement writes the tag.
        context.startElement(name, addAttributes(_attributes, value, context));
        addElements(value, context);
	    context.endElement();
    }

    /**
     * Serialize the attributes
     */
    protected org.xml.sax.Attributes addAttributes( org.xml.sax.Attributes _attributes,
                            java.lang.Object value, 
                            com.ibm.ws.webservices.engine.encoding.SerializationContext context)
        throws java.io.IOException{
        // Any value that is not this bean type throws ClassCastException before output starts.
        RAMCITEMPLATE_CITEMPLATEType bean = (RAMCITEMPLATE_CITEMPLATEType) value;
        // Both branches build a new AttributesImpl, copying the incoming attributes when there are
        // any, so the caller's object is never changed by the additions below.
        if (_attributes == null || _attributes.getLength() == 0) {
            _attributes = new org.xml.sax.helpers.AttributesImpl();
        } else {
            _attributes = new org.xml.sax.helpers.AttributesImpl(_attributes);
        }
        java.lang.Object propValue;
        javax.xml.namespace.QName propQName;
        javax.xml.namespace.QName propType;
        // Attribute: transLanguage
        propValue = bean.getTransLanguage();
         // Each of the four attributes follows the same rule: a null property is left out
         // entirely, and a non-null one is turned into text by the context according to its schema
         // type, which here is xsd:string.
         if (propValue != null) {propQName =
                          TRANS_LANGUAGE_QNAME;
            propType = STRING_QNAME;
    
            ((org.xml.sax.helpers.AttributesImpl) _attributes).addAttribute("", 
                      "transLanguage", 
                      context.qName2String(propQName, true), 
                      "CDATA", 
                      context.getValueAsString(propValue, propType));
    
         }

        // Attribute: action
        propValue = bean.getAction();
         // action is formatted as ProcessingActionType rather than as a string.
         if (propValue != null) {propQName =
                          ACTION_QNAME;
            propType = PROCESSING_ACTION_TYPE_QNAME;
    
            ((org.xml.sax.helpers.AttributesImpl) _attributes).addAttribute("", 
                      "action", 
                      context.qName2String(propQName, true), 
                      "CDATA", 
                      context.getValueAsString(propValue, propType));
    
         }

        // Attribute: relationship
        propValue = bean.getRelationship();
         // relationship, like transLanguage, is written as xsd:string text.
         if (propValue != null) {propQName =
                          RELATIONSHIP_QNAME;
            propType = STRING_QNAME;
    
            ((org.xml.sax.helpers.AttributesImpl) _attributes).addAttribute("", 
                      "relationship", 
                      context.qName2String(propQName, true), 
                      "CDATA", 
                      context.getValueAsString(propValue, propType));
    
         }

        // Attribute: deleteForInsert
        propValue = bean.getDeleteForInsert();
         // deleteForInsert is also written as xsd:string. For example, if only this and
         // transLanguage are set, the start tag carries just those two attributes.
         if (propValue != null) {propQName =
                          DELETE_FOR_INSERT_QNAME;
            propType = STRING_QNAME;
    
            ((org.xml.sax.helpers.AttributesImpl) _attributes).addAttribute("", 
                      "deleteForInsert", 
                      context.qName2String(propQName, true), 
                      "CDATA", 
                      context.getValueAsString(propValue, propType));
    
         }

        // Register the namespace prefixes of the child elements
        // Child: MAXINTERRORMSG
        propQName = MAXINTERRORMSG_QNAME;
        // This call and the five that follow map each child's namespace to a prefix; each returned
        // string is discarded.
        context.qName2String(propQName, true);
        // Child: ACTCICLASSID
        propQName = ACTCICLASSID_QNAME;
        context.qName2String(propQName, true);
        // Child: CICLASSID
        propQName = CICLASSID_QNAME;
        context.qName2String(propQName, true);
        // Child: CITEMPLATEID
        propQName = CITEMPLATEID_QNAME;
        context.qName2String(propQName, true);
        // Child: TOPACTCICLASSID
        propQName = TOPACTCICLASSID_QNAME;
        context.qName2String(propQName, true);
        // Child: TOPCICLASSID
        propQName = TOPCICLASSID_QNAME;
        context.qName2String(propQName, true);
        // The set returned is always a new one, holding any copied attributes followed by those
        // added above.
        return _attributes;
    }

    protected void addElements(java.lang.Object value, 
                            com.ibm.ws.webservices.engine.encoding.SerializationContext context)
        throws java.io.IOException{
        
        RAMCITEMPLATE_CITEMPLATEType bean = (RAMCITEMPLATE_CITEMPLATEType) value;
        java.lang.Object propValue;
        javax.xml.namespace.QName propQName;
        javax.xml.namespace.QName propType;
         
        // serialize Element Fields
        // Child: MAXINTERRORMSG
        propValue = bean.getMAXINTERRORMSG();
        propQName = MAXINTERRORMSG_QNAME;
        propType = STRING_QNAME;
         // When MAXINTERRORMSG is set and the context does not ask for xsi:type, it is written as
         // plain text via toString. Otherwise it goes to serializeChild typed as xsd:string, and a
         // null value takes that path as well.
         if (propValue != null && !context.shouldSendXSIType()) {
             context.simpleElement(propQName, null, propValue.toString());
         } else {
             serializeChild(propQName, null,
                            propValue, propType, false, null, context);
         }
        // Child: ACTCICLASSID
        propValue = bean.getACTCICLASSID();
        propQName = ACTCICLASSID_QNAME;
        propType = MX_STRING_TYPE_QNAME;
        // The four MXStringType children and the MXLongType child have no plain-text path: each
        // one, null or not, is handed to serializeChild with its type name.
        serializeChild(propQName, null, propValue, propType, false, null, context);
        // Child: CICLASSID
        propValue = bean.getCICLASSID();
        propQName = CICLASSID_QNAME;
        propType = MX_STRING_TYPE_QNAME;
        serializeChild(propQName, null, propValue, propType, false, null, context);
        // Child: CITEMPLATEID
        propValue = bean.getCITEMPLATEID();
        propQName = CITEMPLATEID_QNAME;
        propType = MX_LONG_TYPE_QNAME;
        // CITEMPLATEID is the only child typed as MXLongType; the other four ID children use
        // MXStringType.
        serializeChild(propQName, null, propValue, propType, false, null, context);
        // Child: TOPACTCICLASSID
        propValue = bean.getTOPACTCICLASSID();
        propQName = TOPACTCICLASSID_QNAME;
        propType = MX_STRING_TYPE_QNAME;
        serializeChild(propQName, null, propValue, propType, false, null, context);
        // Child: TOPCICLASSID
        propValue = bean.getTOPCICLASSID();
        propQName = TOPCICLASSID_QNAME;
        propType = MX_STRING_TYPE_QNAME;
        // TOPCICLASSID is written last, so the element's children always appear in this order.
        serializeChild(propQName, null, propValue, propType, false, null, context);
    }

    private static final javax.xml.namespace.QName DELETE_FOR_INSERT_QNAME =
                      QNameTable.createQName("","deleteForInsert");
    /**
     * This type name is used only for the CITEMPLATEID child.
     */
    private static final javax.xml.namespace.QName MX_LONG_TYPE_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","MXLongType");
    /**
     * This type name is used only when the action attribute is formatted.
     */
    private static final javax.xml.namespace.QName PROCESSING_ACTION_TYPE_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","ProcessingActionType");
    private static final javax.xml.namespace.QName MAXINTERRORMSG_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","MAXINTERRORMSG");
    private static final javax.xml.namespace.QName ACTION_QNAME =
                      QNameTable.createQName("","action");
    private static final javax.xml.namespace.QName TOPCICLASSID_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","TOPCICLASSID");
    private static final javax.xml.namespace.QName CITEMPLATEID_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","CITEMPLATEID");
    private static final javax.xml.namespace.QName ACTCICLASSID_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","ACTCICLASSID");
    private static final javax.xml.namespace.QName CICLASSID_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","CICLASSID");
    private static final javax.xml.namespace.QName RELATIONSHIP_QNAME =
                      QNameTable.createQName("","relationship");
    private static final javax.xml.namespace.QName TOPACTCICLASSID_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","TOPACTCICLASSID");
    private static final javax.xml.namespace.QName STRING_QNAME =
                      QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    /**
     * This type name is shared by the four MXStringType children.
     */
    private static final javax.xml.namespace.QName MX_STRING_TYPE_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","MXStringType");
    private static final javax.xml.namespace.QName TRANS_LANGUAGE_QNAME =
                      QNameTable.createQName("","transLanguage");
}
