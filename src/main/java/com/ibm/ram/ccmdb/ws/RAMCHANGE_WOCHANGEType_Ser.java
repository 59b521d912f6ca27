/*
 * Writes a RAMCHANGE_WOCHANGEType bean as one XML element. serialize builds the attribute set with
 * addAttributes, opens the element with it, writes the children with addElements and closes it, so
 * every attribute is fixed before any child. addAttributes copies the caller's attributes and adds
 * transLanguage, action, relationship and deleteForInsert when their properties are non-null. It
 * also asks the context for prefixes for all fifteen child element names. addElements writes those
 * fifteen children in a fixed order, and they are the same fifteen element names that
 * RAMCHANGE_WOCHANGEType_Deser binds when reading.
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

public class RAMCHANGE_WOCHANGEType_Ser extends BeanSerializer {
    /**
     * Constructor
     */
    public RAMCHANGE_WOCHANGEType_Ser(
           Class _javaType, QName _xmlType,
           TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Serialize a complex value
     */
     public void serialize(QName name, Attributes attributes, 
            Object value, SerializationContext context)
           throws IOException {
       // addAttributes is evaluated as the argument, so every prefix lookup it makes happens
       // before startElement opens the element.
       context.startElement(name, addAttributes(attributes, value, context));
       addElements(value, context);
       context.endElement();
    }

    /**
     * Include attributes
     */
    protected Attributes addAttributes(Attributes attributes, Object value, 
           SerializationContext context)
           throws IOException {

        // The cast assumes the engine passes this bean type; any other object raises
        // ClassCastException here.
        com.ibm.ram.ccmdb.ws.RAMCHANGE_WOCHANGEType bean = (com.ibm.ram.ccmdb.ws.RAMCHANGE_WOCHANGEType) value;
        AttributesImpl attrs;
        // The incoming attributes are copied into a new AttributesImpl, so the additions below
        // never touch the caller's object. Null or empty input starts from an empty set.
        if (attributes != null && attributes.getLength() != 0)
            attrs = new AttributesImpl(attributes);
        else
            attrs = new AttributesImpl();
        Object propValue;
    
        // Add attributes
        propValue = bean.getTransLanguage();
        // Each of the four blocks adds its attribute only for a non-null property. For example, a
        // bean with only action set gains exactly one attribute.
        if (propValue != null) {
            QName      attrQName     = TRANS_LANGUAGE_QNAME;
            QName      attrTypeQName = STRING_TYPE_QNAME;
            // Each attribute gets an empty namespace URI and CDATA type. getValueAsString converts
            // the value by its declared type: xsd:string for three of the attributes and
            // ProcessingActionType for action.
            attrs.addAttribute("", "transLanguage", context.qName2String(attrQName, true) , "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }   // if non-null
    
        // Add attributes
        propValue = bean.getAction();
        if (propValue != null) {
            QName      attrQName     = ACTION_QNAME;
            QName      attrTypeQName = PROCESSING_ACTION_TYPE_QNAME;
            attrs.addAttribute("", "action", context.qName2String(attrQName, true) , "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }   // if non-null
    
        // Add attributes
        propValue = bean.getRelationship();
        if (propValue != null) {
            QName      attrQName     = RELATIONSHIP_QNAME;
            QName      attrTypeQName = STRING_TYPE_QNAME;
            attrs.addAttribute("", "relationship", context.qName2String(attrQName, true) , "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }   // if non-null
    
        // Add attributes
        propValue = bean.getDeleteForInsert();
        if (propValue != null) {
            QName      attrQName     = DELETE_FOR_INSERT_QNAME;
            QName      attrTypeQName = STRING_TYPE_QNAME;
            attrs.addAttribute("", "deleteForInsert", context.qName2String(attrQName, true) , "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }   // if non-null
    
        // Reassigning the parameter makes the method return the enlarged copy rather than the set
        // it was given.
        attributes = attrs;
    
        // Name spaces
        QName qname = MAXINTERRORMSG_QNAME;
        // These fifteen calls cover every child that addElements writes, and their results are
        // discarded. They are made only so that each child's namespace has a prefix on this
        // context before the element opens. Keep this list in step with addElements when adding or
        // removing a child.
        context.qName2String(qname, true);
    
        qname = CHANGEBY_QNAME;
        context.qName2String(qname, true);
    
        qname = CINUM_QNAME;
        context.qName2String(qname, true);
    
        qname = CLASSSTRUCTUREID_QNAME;
        context.qName2String(qname, true);
    
        qname = DESCRIPTION_QNAME;
        context.qName2String(qname, true);
    
        qname = EXTERNALREFID_QNAME;
        context.qName2String(qname, true);
    
        qname = OWNER_QNAME;
        context.qName2String(qname, true);
    
        qname = PARENT_QNAME;
        context.qName2String(qname, true);
    
        qname = PARENTCHGSSTATUS_QNAME;
        context.qName2String(qname, true);
    
        qname = PMCHGAPPROVALSTATE_QNAME;
        context.qName2String(qname, true);
    
        qname = REPORTEDBY_QNAME;
        context.qName2String(qname, true);
    
        qname = SITEID_QNAME;
        context.qName2String(qname, true);
    
        qname = STATUS_QNAME;
        context.qName2String(qname, true);
    
        qname = WONUM_QNAME;
        context.qName2String(qname, true);
    
        qname = WORKTYPE_QNAME;
        // WORKTYPE is the last prefix request and matches the last child written.
        context.qName2String(qname, true);
    
        return attributes;
    } // addAttributes 

    /**
     * Include elements
     */
    protected void addElements (Object value,
            SerializationContext context)
            throws IOException {
   
        com.ibm.ram.ccmdb.ws.RAMCHANGE_WOCHANGEType bean = (com.ibm.ram.ccmdb.ws.RAMCHANGE_WOCHANGEType) value;
        QName       qName;
        Object      propValue;

        // Serialize elements
        qName = MAXINTERRORMSG_QNAME;
        propValue = bean.getMAXINTERRORMSG();
        // MAXINTERRORMSG is the only child typed as a plain string. A non-null value with no
        // xsi:type wanted is written directly with simpleElement. A null value, or a context that
        // sends xsi:type, goes to serializeChild with xsd:string as the declared type.
        if (propValue != null &&
                !context.shouldSendXSIType()) {
            context.simpleElement(qName, null, propValue.toString());
        } // end if simpleType
        else {
            serializeChild(qName, null, 
                    propValue, 
                    STRING_TYPE_QNAME, 
                    false, null, context);
        } // if not simple type

        // Serialize elements
        qName = CHANGEBY_QNAME;
        propValue = bean.getCHANGEBY();
        // The remaining fourteen children always go through serializeChild, null or not, and each
        // is declared with an MX type. The order of these blocks is the order of the elements in
        // the output.
        serializeChild(qName, null, 
                propValue, 
                MXSTRING_TYPE_QNAME, 
                false, null, context);

        // Serialize elements
        qName = CINUM_QNAME;
        propValue = bean.getCINUM();
        serializeChild(qName, null, 
                propValue, 
                MXSTRING_TYPE_QNAME, 
                false, null, context);

        // Serialize elements
        qName = CLASSSTRUCTUREID_QNAME;
        propValue = bean.getCLASSSTRUCTUREID();
        serializeChild(qName, null, 
                propValue, 
                MXSTRING_TYPE_QNAME, 
                false, null, context);

        // Serialize elements
        qName = DESCRIPTION_QNAME;
        propValue = bean.getDESCRIPTION();
        serializeChild(qName, null, 
                propValue, 
                MXSTRING_TYPE_QNAME, 
                false, null, context);

        // Serialize elements
        qName = EXTERNALREFID_QNAME;
        propValue = bean.getEXTERNALREFID();
        serializeChild(qName, null, 
                propValue, 
                MXSTRING_TYPE_QNAME, 
                false, null, context);

        // Serialize elements
        qName = OWNER_QNAME;
        propValue = bean.getOWNER();
        serializeChild(qName, null, 
                propValue, 
                MXSTRING_TYPE_QNAME, 
                false, null, context);

        // Serialize elements
        qName = PARENT_QNAME;
        propValue = bean.getPARENT();
        serializeChild(qName, null, 
                propValue, 
                MXSTRING_TYPE_QNAME, 
                false, null, context);

        // Serialize elements
        qName = PARENTCHGSSTATUS_QNAME;
        propValue = bean.getPARENTCHGSSTATUS();
        // PARENTCHGSSTATUS is the only child declared as MXBooleanType rather than MXStringType.
        serializeChild(qName, null, 
                propValue, 
                MXBOOLEAN_TYPE_QNAME, 
                false, null, context);

        // Serialize elements
        qName = PMCHGAPPROVALSTATE_QNAME;
        propValue = bean.getPMCHGAPPROVALSTATE();
        serializeChild(qName, null, 
                propValue, 
                MXSTRING_TYPE_QNAME, 
                false, null, context);

        // Serialize elements
        qName = REPORTEDBY_QNAME;
        propValue = bean.getREPORTEDBY();
        serializeChild(qName, null, 
                propValue, 
                MXSTRING_TYPE_QNAME, 
                false, null, context);

        // Serialize elements
        qName = SITEID_QNAME;
        propValue = bean.getSITEID();
        serializeChild(qName, null, 
                propValue, 
                MXSTRING_TYPE_QNAME, 
                false, null, context);

        // Serialize elements
        qName = STATUS_QNAME;
        propValue = bean.getSTATUS();
        serializeChild(qName, null, 
                propValue, 
                MXSTRING_TYPE_QNAME, 
                false, null, context);

        // Serialize elements
        qName = WONUM_QNAME;
        propValue = bean.getWONUM();
        serializeChild(qName, null, 
                propValue, 
                MXSTRING_TYPE_QNAME, 
                false, null, context);

        // Serialize elements
        qName = WORKTYPE_QNAME;
        propValue = bean.getWORKTYPE();
        serializeChild(qName, null, 
                propValue, 
                MXSTRING_TYPE_QNAME, 
                false, null, context);

    }  // addElements

    // Type metadata
    private static final QName RELATIONSHIP_QNAME = QNameTable.createQName("", "relationship");
    /**
     * All fifteen element names share one namespace URI, while the four attribute names use an
     * empty URI.
     */
    private static final QName MAXINTERRORMSG_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MAXINTERRORMSG");
    private static final QName DESCRIPTION_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION");
    private static final QName CLASSSTRUCTUREID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREID");
    /**
     * Declared type for the action attribute value only.
     */
    private static final QName PROCESSING_ACTION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
    private static final QName MXBOOLEAN_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanType");
    private static final QName EXTERNALREFID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "EXTERNALREFID");
    /**
     * Declared type for thirteen children: every child except MAXINTERRORMSG and PARENTCHGSSTATUS.
     */
    private static final QName MXSTRING_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");
    private static final QName CHANGEBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEBY");
    private static final QName REPORTEDBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "REPORTEDBY");
    private static final QName PMCHGAPPROVALSTATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "PMCHGAPPROVALSTATE");
    /**
     * Declared type for MAXINTERRORMSG and for the transLanguage, relationship and deleteForInsert
     * attribute values.
     */
    private static final QName STRING_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName WONUM_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "WONUM");
    private static final QName CINUM_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CINUM");
    private static final QName OWNER_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OWNER");
    /**
     * The empty namespace URI matches the empty URI that addAttribute receives for action.
     */
    private static final QName ACTION_QNAME = QNameTable.createQName("", "action");
    private static final QName STATUS_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "STATUS");
    private static final QName SITEID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "SITEID");
    private static final QName PARENT_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "PARENT");
    private static final QName DELETE_FOR_INSERT_QNAME = QNameTable.createQName("", "deleteForInsert");
    private static final QName WORKTYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "WORKTYPE");
    private static final QName TRANS_LANGUAGE_QNAME = QNameTable.createQName("", "transLanguage");
    private static final QName PARENTCHGSSTATUS_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "PARENTCHGSSTATUS");
}
