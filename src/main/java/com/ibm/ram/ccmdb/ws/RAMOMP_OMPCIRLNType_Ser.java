/*
 * Writes a RAMOMP_OMPCIRLNType bean as one XML element. serialize opens it with the attributes
 * from addAttributes, lets addElements write the five children, then closes it. The attributes
 * action, relationship and deleteForInsert appear only when non-null. Each child goes to the
 * inherited serializeChild with the schema type declared for it.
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

public class RAMOMP_OMPCIRLNType_Ser extends BeanSerializer {
    // Type metadata 
    private static final QName CHANGEBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEBY");
    private static final QName CHANGEDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEDATE");
    private static final QName CIGUID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CIGUID");
    private static final QName CISOURCETOKEN_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CISOURCETOKEN");
    private static final QName OMPCIRLNID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OMPCIRLNID");
    private static final QName PROCESSING_ACTION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
    private static final QName DELETE_FOR_INSERT_QNAME = QNameTable.createQName("", "deleteForInsert");
    private static final QName ACTION_QNAME = QNameTable.createQName("", "action");
    private static final QName MX_DATE_TIME_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeType");
    private static final QName MX_LONG_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType");
    private static final QName MX_STRING_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");
    private static final QName STRING_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName RELATIONSHIP_QNAME = QNameTable.createQName("", "relationship");
    
    public RAMOMP_OMPCIRLNType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }
    
    /**
     * startElement needs the finished attributes, and children must be written between
     * startElement and endElement, so the three calls cannot be reordered.
     */
    public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException {        
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();    
    }
    
    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {
        RAMOMP_OMPCIRLNType bean = (RAMOMP_OMPCIRLNType) value;
        AttributesImpl attrs;
        // For null or empty input a new list is started; otherwise the input is copied, so adding
        // to it leaves the caller's Attributes as they were.
        if (attributes == null || attributes.getLength() == 0) {
            attrs = new AttributesImpl();
        } else {
            attrs = new AttributesImpl(attributes);
        }
        Object propValue;
        QName attrQName;
        QName attrTypeQName;
        // Example: with action set, relationship null and deleteForInsert "1", the element gets
        // two attributes, action converted via ProcessingActionType and deleteForInsert via
        // xsd:string, while relationship is left out.
        propValue = bean.getAction();
        if (propValue != null) {                          
                  attrQName = ACTION_QNAME;
                  attrTypeQName = PROCESSING_ACTION_TYPE_QNAME;
                  // The empty first argument is the namespace URI, matching the empty namespace of
                  // the attribute QNames; the qualified name comes from qName2String.
                  attrs.addAttribute("", "action", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getRelationship();
        if (propValue != null) {                          
                  attrQName = RELATIONSHIP_QNAME;
                  attrTypeQName = STRING_QNAME;
                  attrs.addAttribute("", "relationship", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getDeleteForInsert();
        if (propValue != null) {                          
                  attrQName = DELETE_FOR_INSERT_QNAME;
                  attrTypeQName = STRING_QNAME;
                  attrs.addAttribute("", "deleteForInsert", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        // The remaining qName2String calls discard their results and are made only for their
        // effect on context, before the element is opened by serialize.
        attributes = attrs;
        QName elemQName = CHANGEBY_QNAME;
        context.qName2String(elemQName, true);
        elemQName = CHANGEDATE_QNAME;
        context.qName2String(elemQName, true);
        elemQName = CIGUID_QNAME;
        context.qName2String(elemQName, true);
        elemQName = CISOURCETOKEN_QNAME;
        context.qName2String(elemQName, true);
        elemQName = OMPCIRLNID_QNAME;
        context.qName2String(elemQName, true);
        return attributes;
    }
    
    protected void addElements(Object value, SerializationContext context) throws IOException {
        RAMOMP_OMPCIRLNType bean = (RAMOMP_OMPCIRLNType) value;
         // Children are written in this call order; each getter result, null included, goes to
         // serializeChild, which decides how an absent value appears.
         QName propQName = CHANGEBY_QNAME;
        Object propValue = bean.getCHANGEBY();
        serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);
         propQName = CHANGEDATE_QNAME;
        propValue = bean.getCHANGEDATE();
        // CHANGEDATE is the one child written as MXDateTimeType, pairing with the cast to
        // MXDateTimeType on the reading side.
        serializeChild(propQName, null, propValue, MX_DATE_TIME_TYPE_QNAME, false, null, context);
         propQName = CIGUID_QNAME;
        propValue = bean.getCIGUID();
        serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);
         propQName = CISOURCETOKEN_QNAME;
        propValue = bean.getCISOURCETOKEN();
        serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);
         propQName = OMPCIRLNID_QNAME;
        propValue = bean.getOMPCIRLNID();
        // OMPCIRLNID is sent as MXLongType; all five children pass false for the flag that the
        // array serializer for OMP items sets to true.
        serializeChild(propQName, null, propValue, MX_LONG_TYPE_QNAME, false, null, context);    
    }

}
