/*
 * Writes a RAMPMCOMSR_PMCOMSRType bean as one XML element. serialize opens the element with the
 * attributes built by addAttributes, writes the child elements through addElements, and then
 * closes it, so the attributes are settled before any child is written. addAttributes copies any
 * attributes the caller supplies and appends each of the four unqualified attribute properties
 * that is non-null. addElements emits the MAXINTERRORMSG text element and then the wrapper-typed
 * children in a fixed order, each paired with its schema type QName. Both methods share the static
 * QNames created once in the static block.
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

public class RAMPMCOMSR_PMCOMSRType_Ser
    extends BeanSerializer
{

    /**
     * Besides element and attribute names, these fields hold type names: STRING_QNAME for the XML
     * Schema string type, MX_STRING_TYPE_QNAME, MX_DATE_TIME_TYPE_QNAME and MX_LONG_TYPE_QNAME for
     * the wrapper types, and PROCESSING_ACTION_TYPE_QNAME for the action attribute. Type names are
     * only passed as value or element types and are never written as names.
     */
    private static final QName RELATIONSHIP_QNAME;
    private static final QName MAXINTERRORMSG_QNAME;
    private static final QName TICKETID_QNAME;
    private static final QName DESCRIPTION_QNAME;
    private static final QName CLASSSTRUCTUREID_QNAME;
    private static final QName EXTERNALSYSTEM_QNAME;
    private static final QName PROCESSING_ACTION_TYPE_QNAME;
    private static final QName CREATIONDATE_QNAME;
    private static final QName CHANGEDATE_QNAME;
    private static final QName MX_STRING_TYPE_QNAME;
    private static final QName EXTERNALRECID_QNAME;
    private static final QName CHANGEBY_QNAME;
    private static final QName REPORTEDBY_QNAME;
    private static final QName TICKETUID_QNAME;
    private static final QName STATUSDATE_QNAME;
    private static final QName MX_LONG_TYPE_QNAME;
    private static final QName STRING_QNAME;
    private static final QName MX_DATE_TIME_TYPE_QNAME;
    private static final QName CREATEDBY_QNAME;
    private static final QName CINUM_QNAME;
    private static final QName PMCOMTYPE_QNAME;
    private static final QName CLASSIFICATIONID_QNAME;
    private static final QName OWNER_QNAME;
    private static final QName EXTERNALSYSTEM_TICKETID_QNAME;
    private static final QName ACTION_QNAME;
    private static final QName DESCRIPTION_LONGDESCRIPTION_QNAME;
    private static final QName STATUS_QNAME;
    private static final QName DELETE_FOR_INSERT_QNAME;
    private static final QName REPORTEDPRIORITY_QNAME;
    private static final QName TRANS_LANGUAGE_QNAME;
    private static final QName CLASS_QNAME;
    private static final QName SOURCE_QNAME;
    private static final QName REPORTDATE_QNAME;

    /**
     * Passes the Java class, XML type and type description to BeanSerializer unchanged.
     */
    public RAMPMCOMSR_PMCOMSRType_Ser(Class javaType, QName xmlType, TypeDesc typeDesc) {
        super(javaType, xmlType, typeDesc);
    }

    public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
        throws IOException
    {
        // addAttributes is evaluated as an argument here, so it runs before startElement. Its
        // qName2String calls therefore reach the context before this element is opened.
        context.startElement(name, addAttributes(attributes, value, context));
        // Children must go between startElement and endElement; moving this call after endElement
        // would place them outside this element.
        addElements(value, context);
        context.endElement();
    }

    /**
     * Returns a new AttributesImpl and never modifies oldAttributes. Its entries are the caller's
     * attributes plus this bean's non-null attribute properties.
     */
    protected Attributes addAttributes(Attributes oldAttributes, Object value, SerializationContext context)
        throws IOException
    {
        Attributes attributes = oldAttributes;
        RAMPMCOMSR_PMCOMSRType bean = ((RAMPMCOMSR_PMCOMSRType) value);
        QName propQName;
        QName valueQName;
        Object propValue;
        // A null or empty incoming set yields a fresh empty AttributesImpl. Otherwise the entries
        // are copied, so the additions below do not touch the caller's object.
        if ((oldAttributes != null) && (oldAttributes.getLength() != 0)) {
            attributes = new AttributesImpl(oldAttributes);
        } else {
            attributes = new AttributesImpl();
        }
        
        // Each attribute is added only when its getter returns non-null. It gets an empty
        // namespace URI, the property name as local name, the qualified name from qName2String,
        // type CDATA, and text from getValueAsString using the property's type. For example, if
        // transLanguage is set and the other three are null, exactly one attribute is appended.
        propValue = bean.getTransLanguage();
        if (propValue != null) {
            propQName = TRANS_LANGUAGE_QNAME;
            valueQName = STRING_QNAME;
            ((AttributesImpl)attributes).addAttribute("", "transLanguage",context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, valueQName));
        }
        
        propValue = bean.getAction();
        if (propValue != null) {
            propQName = ACTION_QNAME;
            // action is the one attribute converted with PROCESSING_ACTION_TYPE_QNAME instead of
            // the XML Schema string type.
            valueQName = PROCESSING_ACTION_TYPE_QNAME;
            ((AttributesImpl)attributes).addAttribute("", "action",context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, valueQName));
        }
        
        propValue = bean.getRelationship();
        if (propValue != null) {
            propQName = RELATIONSHIP_QNAME;
            valueQName = STRING_QNAME;
            ((AttributesImpl)attributes).addAttribute("", "relationship",context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, valueQName));
        }
        
        propValue = bean.getDeleteForInsert();
        if (propValue != null) {
            propQName = DELETE_FOR_INSERT_QNAME;
            valueQName = STRING_QNAME;
            ((AttributesImpl)attributes).addAttribute("", "deleteForInsert",context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, valueQName));
        }
        
        // From here on the result of qName2String is discarded, and no attribute is added. The
        // context sees each of the 24 element names that addElements writes later, in the same
        // order, each called with true as the second argument.
        propQName = MAXINTERRORMSG_QNAME;
        context.qName2String(propQName, true);
        
        propQName = CHANGEBY_QNAME;
        context.qName2String(propQName, true);
        
        propQName = CHANGEDATE_QNAME;
        context.qName2String(propQName, true);
        
        propQName = CINUM_QNAME;
        context.qName2String(propQName, true);
        
        propQName = CLASS_QNAME;
        context.qName2String(propQName, true);
        
        propQName = CLASSIFICATIONID_QNAME;
        context.qName2String(propQName, true);
        
        propQName = CLASSSTRUCTUREID_QNAME;
        context.qName2String(propQName, true);
        
        propQName = CREATEDBY_QNAME;
        context.qName2String(propQName, true);
        
        propQName = CREATIONDATE_QNAME;
        context.qName2String(propQName, true);
        
        propQName = DESCRIPTION_QNAME;
        context.qName2String(propQName, true);
        
        propQName = DESCRIPTION_LONGDESCRIPTION_QNAME;
        context.qName2String(propQName, true);
        
        propQName = EXTERNALRECID_QNAME;
        context.qName2String(propQName, true);
        
        propQName = EXTERNALSYSTEM_QNAME;
        context.qName2String(propQName, true);
        
        propQName = EXTERNALSYSTEM_TICKETID_QNAME;
        context.qName2String(propQName, true);
        
        propQName = OWNER_QNAME;
        context.qName2String(propQName, true);
        
        propQName = PMCOMTYPE_QNAME;
        context.qName2String(propQName, true);
        
        propQName = REPORTDATE_QNAME;
        context.qName2String(propQName, true);
        
        propQName = REPORTEDBY_QNAME;
        context.qName2String(propQName, true);
        
        propQName = REPORTEDPRIORITY_QNAME;
        context.qName2String(propQName, true);
        
        propQName = SOURCE_QNAME;
        context.qName2String(propQName, true);
        
        propQName = STATUS_QNAME;
        context.qName2String(propQName, true);
        
        propQName = STATUSDATE_QNAME;
        context.qName2String(propQName, true);
        
        propQName = TICKETID_QNAME;
        context.qName2String(propQName, true);
        
        propQName = TICKETUID_QNAME;
        context.qName2String(propQName, true);
        // The returned set contains only the copied attributes and the non-null attribute
        // properties; the element-name calls above add nothing to it.
        return attributes;
    }

    /**
     * Writes the 24 child elements in a fixed sequence. Every getter result is passed on, whether
     * or not it is null.
     */
    protected void addElements(Object value, SerializationContext context)
        throws IOException
    {
        RAMPMCOMSR_PMCOMSRType bean = ((RAMPMCOMSR_PMCOMSRType) value);
        QName propQName;
        QName elemType;
        Object propValue;
        
        propQName = MAXINTERRORMSG_QNAME;
        elemType = STRING_QNAME;
        propValue = bean.getMAXINTERRORMSG();
        // This is the fast path for the plain string. When the value is non-null and the context
        // is not sending xsi:type, the text from toString is written directly with simpleElement.
        // A null value, or a context that sends xsi:type, goes through serializeChild with
        // STRING_QNAME as its type.
        if ((propValue != null)&&(!(context.shouldSendXSIType()))) {
            context.simpleElement(propQName, null, propValue.toString());
        } else {
            serializeChild(propQName, null, propValue, elemType, false, null, context);
        }
        
        propQName = CHANGEBY_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getCHANGEBY();
        // Wrapper-typed children have no fast path; each goes to serializeChild with its wrapper
        // type QName. What gets written for a null value is left to serializeChild.
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = CHANGEDATE_QNAME;
        // The four date properties, CHANGEDATE, CREATIONDATE, REPORTDATE and STATUSDATE, use
        // MX_DATE_TIME_TYPE_QNAME. This must agree with the MXDateTimeType casts in the
        // deserializer.
        elemType = MX_DATE_TIME_TYPE_QNAME;
        propValue = bean.getCHANGEDATE();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = CINUM_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getCINUM();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = CLASS_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getCLASS();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = CLASSIFICATIONID_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getCLASSIFICATIONID();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = CLASSSTRUCTUREID_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getCLASSSTRUCTUREID();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = CREATEDBY_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getCREATEDBY();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = CREATIONDATE_QNAME;
        elemType = MX_DATE_TIME_TYPE_QNAME;
        propValue = bean.getCREATIONDATE();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = DESCRIPTION_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getDESCRIPTION();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = DESCRIPTION_LONGDESCRIPTION_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getDESCRIPTION_LONGDESCRIPTION();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = EXTERNALRECID_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getEXTERNALRECID();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = EXTERNALSYSTEM_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getEXTERNALSYSTEM();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = EXTERNALSYSTEM_TICKETID_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getEXTERNALSYSTEM_TICKETID();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = OWNER_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getOWNER();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = PMCOMTYPE_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getPMCOMTYPE();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = REPORTDATE_QNAME;
        elemType = MX_DATE_TIME_TYPE_QNAME;
        propValue = bean.getREPORTDATE();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = REPORTEDBY_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getREPORTEDBY();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = REPORTEDPRIORITY_QNAME;
        // REPORTEDPRIORITY and TICKETUID are the only long-typed children, written with
        // MX_LONG_TYPE_QNAME. The deserializer casts both back to MXLongType.
        elemType = MX_LONG_TYPE_QNAME;
        propValue = bean.getREPORTEDPRIORITY();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = SOURCE_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getSOURCE();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = STATUS_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getSTATUS();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = STATUSDATE_QNAME;
        elemType = MX_DATE_TIME_TYPE_QNAME;
        propValue = bean.getSTATUSDATE();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = TICKETID_QNAME;
        elemType = MX_STRING_TYPE_QNAME;
        propValue = bean.getTICKETID();
        serializeChild(propQName, null, propValue, elemType, false, null, context);
        
        propQName = TICKETUID_QNAME;
        elemType = MX_LONG_TYPE_QNAME;
        propValue = bean.getTICKETUID();
        // TICKETUID is written last. Reordering these blocks changes the order of child elements
        // in the output, and the qName2String sequence in addAttributes would then no longer
        // follow it.
        serializeChild(propQName, null, propValue, elemType, false, null, context);
    }

    static {
        // Runs once at class load, before any instance can serialize. The element names here use
        // the same namespace and local names as in RAMPMCOMSR_PMCOMSRType_Deser, so elements
        // written here are matched by name when read back.
        RELATIONSHIP_QNAME = QNameTable.createQName("", "relationship");
        MAXINTERRORMSG_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MAXINTERRORMSG");
        TICKETID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "TICKETID");
        DESCRIPTION_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION");
        CLASSSTRUCTUREID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREID");
        EXTERNALSYSTEM_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "EXTERNALSYSTEM");
        PROCESSING_ACTION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
        CREATIONDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CREATIONDATE");
        CHANGEDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEDATE");
        MX_STRING_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");
        EXTERNALRECID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "EXTERNALRECID");
        CHANGEBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEBY");
        REPORTEDBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "REPORTEDBY");
        TICKETUID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "TICKETUID");
        STATUSDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "STATUSDATE");
        MX_LONG_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType");
        // STRING_QNAME names the XML Schema string type used for the three string attributes and
        // for MAXINTERRORMSG.
        STRING_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
        MX_DATE_TIME_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeType");
        CREATEDBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CREATEDBY");
        CINUM_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CINUM");
        PMCOMTYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "PMCOMTYPE");
        CLASSIFICATIONID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSIFICATIONID");
        OWNER_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OWNER");
        EXTERNALSYSTEM_TICKETID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "EXTERNALSYSTEM_TICKETID");
        ACTION_QNAME = QNameTable.createQName("", "action");
        DESCRIPTION_LONGDESCRIPTION_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION_LONGDESCRIPTION");
        STATUS_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "STATUS");
        DELETE_FOR_INSERT_QNAME = QNameTable.createQName("", "deleteForInsert");
        REPORTEDPRIORITY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "REPORTEDPRIORITY");
        TRANS_LANGUAGE_QNAME = QNameTable.createQName("", "transLanguage");
        CLASS_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASS");
        SOURCE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "SOURCE");
        REPORTDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "REPORTDATE");
    }
}
