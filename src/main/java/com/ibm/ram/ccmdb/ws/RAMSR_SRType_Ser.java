/*
 * Writes a RAMSR_SRType bean as one XML element. serialize opens the element with the attributes
 * built by addAttributes, writes the child elements through addElements, then closes it.
 * addAttributes copies any caller attributes and adds up to four optional attributes taken from
 * non-null bean properties. It also registers the namespace of every child element name ahead of
 * time. addElements then emits 22 children in a fixed order, each with its declared schema type;
 * the QName constants are shared by both methods, so the registered names match the names later
 * written.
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

/** Bean serializer for {@link com.ibm.ram.ccmdb.ws.RAMSR_SRType}. */
public class RAMSR_SRType_Ser extends BeanSerializer {
    /** Construct a Bean serializer for {@link com.ibm.ram.ccmdb.ws.RAMSR_SRType}. */
    public RAMSR_SRType_Ser(Class _javaType, QName _xmlType,
                            TypeDesc _typeDesc) {
        // The Java class, schema type and type description go unchanged to BeanSerializer; this
        // class adds no fields of its own, so all per-call state lives in the
        // SerializationContext.
        super(_javaType, _xmlType, _typeDesc);
    }

    /** Serialize an {@link com.ibm.ram.ccmdb.ws.RAMSR_SRType} bean */
    public void serialize(QName _qName, Attributes _attrs, Object _value, SerializationContext _context)
                      throws IOException {
        // addAttributes is evaluated as the argument of startElement, so the attribute values and
        // the child-name registrations all exist before the start tag is written. addElements must
        // sit between startElement and endElement so the children nest inside this element.
        _context.startElement(_qName, addAttributes(_attrs, _value, _context));
        addElements(_value, _context);
         _context.endElement();
    }

    /** Add in the attributes of the {@link com.ibm.ram.ccmdb.ws.RAMSR_SRType}. */
    protected Attributes addAttributes(Attributes _attrs, Object _value, SerializationContext _context)
                                throws IOException {
        AttributesImpl attrs;
        // A null or empty incoming set gets a fresh list; otherwise the SAX copy constructor
        // duplicates it, so the attributes added below never change the caller's object.
        if (_attrs == null || _attrs.getLength() == 0) {
            attrs = new AttributesImpl();
        } else {
            attrs = new AttributesImpl(_attrs);
        }
                  // _value must be a RAMSR_SRType; any other object fails this cast with
                  // ClassCastException before any attribute is added and before anything is
                  // written.
                  RAMSR_SRType value = (RAMSR_SRType)_value;
        Object propValue = null;

            // Each of the four attributes is added only when its getter returns non-null, so a
            // bean with all four null yields just the copied caller attributes. The attribute's
            // qualified name comes from qName2String, and its text comes from getValueAsString
            // using the schema type chosen for it.
            propValue = value.getTransLanguage();
            if (propValue != null) {
                QName qName = TRANS_LANGUAGE_QNAME;
                QName xmlType = STRING_QNAME;
                // For example, a transLanguage of "EN" becomes a CDATA attribute named
                // transLanguage whose text is produced by converting "EN" through the xsd string
                // type.
                attrs.addAttribute("", "transLanguage", _context.qName2String(qName, true), "CDATA", _context.getValueAsString(propValue, xmlType));
            }
            propValue = value.getAction();
            if (propValue != null) {
                QName qName = ACTION_QNAME;
                // action is the one attribute converted with the processing-action schema type
                // rather than xsd string, so its text form depends on how the context renders that
                // type.
                QName xmlType = PROCESSING_ACTION_TYPE_QNAME;
                attrs.addAttribute("", "action", _context.qName2String(qName, true), "CDATA", _context.getValueAsString(propValue, xmlType));
            }
            propValue = value.getRelationship();
            if (propValue != null) {
                QName qName = RELATIONSHIP_QNAME;
                QName xmlType = STRING_QNAME;
                attrs.addAttribute("", "relationship", _context.qName2String(qName, true), "CDATA", _context.getValueAsString(propValue, xmlType));
            }
            propValue = value.getDeleteForInsert();
            if (propValue != null) {
                QName qName = DELETE_FOR_INSERT_QNAME;
                QName xmlType = STRING_QNAME;
                attrs.addAttribute("", "deleteForInsert", _context.qName2String(qName, true), "CDATA", _context.getValueAsString(propValue, xmlType));
            }
        // Register the namespace prefixes of the child elements.
        QName qName;
        // The string each call returns is discarded; only the side effect of registering the
        // namespace prefix matters here. This list covers the same 22 names, in the same order,
        // that addElements writes, so a child added there without a matching call here would not
        // be registered in advance.
        qName = MAXINTERRORMSG_QNAME;
        _context.qName2String(qName, true);
        qName = AFFECTEDPERSON_QNAME;
        _context.qName2String(qName, true);
        qName = CHANGEBY_QNAME;
        _context.qName2String(qName, true);
        qName = CHANGEDATE_QNAME;
        _context.qName2String(qName, true);
        qName = CINUM_QNAME;
        _context.qName2String(qName, true);
        qName = CLASS_QNAME;
        _context.qName2String(qName, true);
        qName = CLASSIFICATIONID_QNAME;
        _context.qName2String(qName, true);
        qName = CLASSSTRUCTUREID_QNAME;
        _context.qName2String(qName, true);
        qName = CREATEDBY_QNAME;
        _context.qName2String(qName, true);
        qName = CREATIONDATE_QNAME;
        _context.qName2String(qName, true);
        qName = DESCRIPTION_QNAME;
        _context.qName2String(qName, true);
        qName = DESCRIPTION_LONGDESCRIPTION_QNAME;
        _context.qName2String(qName, true);
        qName = EXTERNALRECID_QNAME;
        _context.qName2String(qName, true);
        qName = EXTERNALSYSTEM_QNAME;
        _context.qName2String(qName, true);
        qName = EXTERNALSYSTEM_TICKETID_QNAME;
        _context.qName2String(qName, true);
        qName = PMCOMTYPE_QNAME;
        _context.qName2String(qName, true);
        qName = REPORTDATE_QNAME;
        _context.qName2String(qName, true);
        qName = REPORTEDBY_QNAME;
        _context.qName2String(qName, true);
        qName = STATUS_QNAME;
        _context.qName2String(qName, true);
        qName = STATUSDATE_QNAME;
        _context.qName2String(qName, true);
        qName = TICKETID_QNAME;
        _context.qName2String(qName, true);
        qName = TICKETUID_QNAME;
        _context.qName2String(qName, true);
        // Always returns the new copy, never the caller's _attrs, even when no attribute was
        // added.
        return attrs;
    }


    /** Serialize the content of the {@link com.ibm.ram.ccmdb.ws.RAMSR_SRType}. */
    protected void addElements(Object _value, SerializationContext _context)
                                throws IOException {
                        // Same cast rule as in addAttributes: a value of any other type throws
                        // ClassCastException, but here the start tag has already been written.
                        RAMSR_SRType value = (RAMSR_SRType)_value;
        Object propValue = null;
               QName propQName = null;

                    // MAXINTERRORMSG is the only child with a shortcut. When it is non-null and
                    // the context is not sending xsi:type, its toString() is written directly as a
                    // simple element with no type information. A null value, or a context that
                    // wants xsi:type, takes the serializeChild path with xsd string.
                    propQName = MAXINTERRORMSG_QNAME;
                    propValue = value.getMAXINTERRORMSG();
            if (propValue != null && !_context.shouldSendXSIType()) {
              // For example, a value "msg" with shouldSendXSIType() false gives a MAXINTERRORMSG
              // element whose text is msg, and serializeChild is not called.
              _context.simpleElement(propQName, null, propValue.toString());
            }
            else {
              serializeChild( propQName, null, propValue, STRING_QNAME, false, null, _context);
            }
                    // The remaining 21 children always go through serializeChild, even when their
                    // getter returns null, and how a null is written is left to BeanSerializer.
                    // The order of these calls is the order of the children in the output,
                    // matching the registration list in addAttributes.
                    propQName = AFFECTEDPERSON_QNAME;
                    propValue = value.getAFFECTEDPERSON();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, _context);
                    propQName = CHANGEBY_QNAME;
                    propValue = value.getCHANGEBY();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, _context);
                    propQName = CHANGEDATE_QNAME;
                    propValue = value.getCHANGEDATE();
              // Four date children (CHANGEDATE, CREATIONDATE, REPORTDATE, STATUSDATE) use the
              // date-time type; 16 others use the string type.
              serializeChild( propQName, null, propValue, MX_DATE_TIME_TYPE_QNAME, false, null, _context);
                    propQName = CINUM_QNAME;
                    propValue = value.getCINUM();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, _context);
                    propQName = CLASS_QNAME;
                    propValue = value.getCLASS();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, _context);
                    propQName = CLASSIFICATIONID_QNAME;
                    propValue = value.getCLASSIFICATIONID();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, _context);
                    propQName = CLASSSTRUCTUREID_QNAME;
                    propValue = value.getCLASSSTRUCTUREID();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, _context);
                    propQName = CREATEDBY_QNAME;
                    propValue = value.getCREATEDBY();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, _context);
                    propQName = CREATIONDATE_QNAME;
                    propValue = value.getCREATIONDATE();
              serializeChild( propQName, null, propValue, MX_DATE_TIME_TYPE_QNAME, false, null, _context);
                    propQName = DESCRIPTION_QNAME;
                    propValue = value.getDESCRIPTION();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, _context);
                    propQName = DESCRIPTION_LONGDESCRIPTION_QNAME;
                    propValue = value.getDESCRIPTION_LONGDESCRIPTION();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, _context);
                    propQName = EXTERNALRECID_QNAME;
                    propValue = value.getEXTERNALRECID();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, _context);
                    propQName = EXTERNALSYSTEM_QNAME;
                    propValue = value.getEXTERNALSYSTEM();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, _context);
                    propQName = EXTERNALSYSTEM_TICKETID_QNAME;
                    propValue = value.getEXTERNALSYSTEM_TICKETID();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, _context);
                    propQName = PMCOMTYPE_QNAME;
                    propValue = value.getPMCOMTYPE();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, _context);
                    propQName = REPORTDATE_QNAME;
                    propValue = value.getREPORTDATE();
              serializeChild( propQName, null, propValue, MX_DATE_TIME_TYPE_QNAME, false, null, _context);
                    propQName = REPORTEDBY_QNAME;
                    propValue = value.getREPORTEDBY();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, _context);
                    propQName = STATUS_QNAME;
                    propValue = value.getSTATUS();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, _context);
                    propQName = STATUSDATE_QNAME;
                    propValue = value.getSTATUSDATE();
              serializeChild( propQName, null, propValue, MX_DATE_TIME_TYPE_QNAME, false, null, _context);
                    propQName = TICKETID_QNAME;
                    propValue = value.getTICKETID();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, _context);
                    propQName = TICKETUID_QNAME;
                    propValue = value.getTICKETUID();
              // TICKETUID is the only child declared with the long type.
              serializeChild( propQName, null, propValue, MX_LONG_TYPE_QNAME, false, null, _context);
    }

    /** Type metadata */
    private static final QName RELATIONSHIP_QNAME =
        QNameTable.createQName("", "relationship");
    /**
     * First child written, and the only one that can bypass serializeChild.
     */
    private static final QName MAXINTERRORMSG_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "MAXINTERRORMSG");
    private static final QName TICKETID_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "TICKETID");
    private static final QName DESCRIPTION_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION");
    private static final QName CLASSSTRUCTUREID_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREID");
    private static final QName EXTERNALSYSTEM_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "EXTERNALSYSTEM");
    /**
     * Used only as the conversion type for the action attribute.
     */
    private static final QName PROCESSING_ACTION_TYPE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
    private static final QName CREATIONDATE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "CREATIONDATE");
    private static final QName CHANGEDATE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEDATE");
    /**
     * Declared type for 16 of the 22 children.
     */
    private static final QName MX_STRING_TYPE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");
    private static final QName EXTERNALRECID_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "EXTERNALRECID");
    private static final QName CHANGEBY_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEBY");
    private static final QName REPORTEDBY_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "REPORTEDBY");
    private static final QName AFFECTEDPERSON_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "AFFECTEDPERSON");
    private static final QName TICKETUID_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "TICKETUID");
    private static final QName STATUSDATE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "STATUSDATE");
    /**
     * Used only for TICKETUID.
     */
    private static final QName MX_LONG_TYPE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType");
    /**
     * Conversion type for the transLanguage, relationship and deleteForInsert attributes, and the
     * fallback type for MAXINTERRORMSG.
     */
    private static final QName STRING_QNAME =
        QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    /**
     * Declared type of the four date children.
     */
    private static final QName MX_DATE_TIME_TYPE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeType");
    private static final QName CREATEDBY_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "CREATEDBY");
    private static final QName CINUM_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "CINUM");
    private static final QName PMCOMTYPE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "PMCOMTYPE");
    private static final QName CLASSIFICATIONID_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "CLASSIFICATIONID");
    private static final QName EXTERNALSYSTEM_TICKETID_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "EXTERNALSYSTEM_TICKETID");
    private static final QName ACTION_QNAME =
        QNameTable.createQName("", "action");
    private static final QName DESCRIPTION_LONGDESCRIPTION_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION_LONGDESCRIPTION");
    private static final QName STATUS_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "STATUS");
    private static final QName DELETE_FOR_INSERT_QNAME =
        QNameTable.createQName("", "deleteForInsert");
    private static final QName TRANS_LANGUAGE_QNAME =
        QNameTable.createQName("", "transLanguage");
    private static final QName CLASS_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "CLASS");
    private static final QName REPORTDATE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "REPORTDATE");
}
