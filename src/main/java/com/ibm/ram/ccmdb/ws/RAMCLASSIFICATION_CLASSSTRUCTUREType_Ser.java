/*
 * Writes a RAMCLASSIFICATION_CLASSSTRUCTUREType bean as one XML element. serialize takes the start
 * tag's attributes from addAttributes, lets addElements write ten kinds of child element in a
 * fixed order, then closes the element. Up to four attributes are emitted, each only when its bean
 * property is non-null. Seven single children always go through serializeChild, and MAXINTERRORMSG
 * may instead be written as plain text. Two array properties produce one child element per array
 * entry. Both helpers share static QName constants for every name they write.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;
import java.lang.reflect.Array;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class RAMCLASSIFICATION_CLASSSTRUCTUREType_Ser extends BeanSerializer {
    /**
     * Constructor
     */
    public RAMCLASSIFICATION_CLASSSTRUCTUREType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Serialize Bean.
     */
    public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException {
        // Attributes must be complete before startElement writes the tag, so addAttributes is
        // evaluated first; addElements then writes the children between the start and end tags.
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    /**
     * Serialize Attributes.
     */
    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {
        // Any other type throws ClassCastException here, and a null value fails at the first
        // getter with NullPointerException.
        RAMCLASSIFICATION_CLASSSTRUCTUREType bean = (RAMCLASSIFICATION_CLASSSTRUCTUREType)value;

        AttributesImpl attrs;
        // The caller's attributes, when present, are copied so the additions below never change
        // the caller's object.
        if ((attributes == null) || (attributes.getLength() == 0))
            attrs = new AttributesImpl();
        else
            attrs = new AttributesImpl(attributes);

        // transLanguage, relationship and deleteForInsert are converted as xsd:string, and action
        // through ProcessingActionType; a null property adds nothing, so at most four attributes
        // are appended to the caller's.
        Object propValue = bean.getTransLanguage();
        if (propValue != null) {
            QName attrQName = TRANS_LANGUAGE_ATTR_QNAME;
            QName attrTypeQName = STRING_TYPE_QNAME;
            attrs.addAttribute("", "transLanguage", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getAction();
        if (propValue != null) {
            QName attrQName = ACTION_ATTR_QNAME;
            QName attrTypeQName = PROCESSING_ACTION_TYPE_QNAME;
            attrs.addAttribute("", "action", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getRelationship();
        if (propValue != null) {
            QName attrQName = RELATIONSHIP_ATTR_QNAME;
            QName attrTypeQName = STRING_TYPE_QNAME;
            attrs.addAttribute("", "relationship", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getDeleteForInsert();
        if (propValue != null) {
            QName attrQName = DELETE_FOR_INSERT_ATTR_QNAME;
            QName attrTypeQName = STRING_TYPE_QNAME;
            attrs.addAttribute("", "deleteForInsert", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        // The parameter now refers to the extended list, which is what the method returns.
        attributes = attrs;

        // The ten returned strings are discarded, so these calls run only for their effect on the
        // context before the start tag goes out; they cover the same names, in the same order,
        // that addElements writes.
        QName elemQName = MAXINTERRORMSG_QNAME;

        context.qName2String(elemQName, true);

        elemQName = CLASSIFICATIONID_QNAME;

        context.qName2String(elemQName, true);

        elemQName = CLASSSTRUCTUREID_QNAME;

        context.qName2String(elemQName, true);

        elemQName = DESCRIPTION_QNAME;

        context.qName2String(elemQName, true);

        elemQName = DESCRIPTION_LONGDESCRIPTION_QNAME;

        context.qName2String(elemQName, true);

        elemQName = HIERARCHYPATH_QNAME;

        context.qName2String(elemQName, true);

        elemQName = OBJECTNAME_QNAME;

        context.qName2String(elemQName, true);

        elemQName = TYPE_QNAME;

        context.qName2String(elemQName, true);

        elemQName = CLASSSPEC_QNAME;

        context.qName2String(elemQName, true);

        elemQName = CLASSUSEWITH_QNAME;

        context.qName2String(elemQName, true);

        return attributes;
    }

    /**
     * Serialize Elements.
     */
    protected void addElements(Object value, SerializationContext context) throws IOException {
        RAMCLASSIFICATION_CLASSSTRUCTUREType bean = (RAMCLASSIFICATION_CLASSSTRUCTUREType)value;

        QName propQName = MAXINTERRORMSG_QNAME;
        // A null message never takes the simpleElement branch and is passed to serializeChild
        // typed as xsd:string, as is any value when the context must send xsi:type.
        Object propValue = bean.getMAXINTERRORMSG();
        // Write a plain text element when no xsi:type has to be sent
        if (propValue != null && (!context.shouldSendXSIType()))
            context.simpleElement(propQName, null, propValue.toString());
        else
            serializeChild(propQName, null, propValue, STRING_TYPE_QNAME, false, null, context);

        propQName = CLASSIFICATIONID_QNAME;
        propValue = bean.getCLASSIFICATIONID();
        // Each remaining single property is passed on as is, null included, so this method does
        // not decide how an absent value appears.
        serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);

        propQName = CLASSSTRUCTUREID_QNAME;
        propValue = bean.getCLASSSTRUCTUREID();
        serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);

        propQName = DESCRIPTION_QNAME;
        propValue = bean.getDESCRIPTION();
        // DESCRIPTION is the only child typed MXLangStringType, which matches the type the
        // deserializer casts it to.
        serializeChild(propQName, null, propValue, MX_LANG_STRING_TYPE_QNAME, false, null, context);

        propQName = DESCRIPTION_LONGDESCRIPTION_QNAME;
        propValue = bean.getDESCRIPTION_LONGDESCRIPTION();
        serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);

        propQName = HIERARCHYPATH_QNAME;
        propValue = bean.getHIERARCHYPATH();
        serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);

        propQName = OBJECTNAME_QNAME;
        propValue = bean.getOBJECTNAME();
        serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);

        propQName = TYPE_QNAME;
        propValue = bean.getTYPE();
        serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);

        propQName = CLASSSPEC_QNAME;
        // A null array writes no CLASSSPEC element at all; otherwise each entry, read reflectively
        // with Array.get, becomes its own CLASSSPEC element typed RAMCLASSIFICATION_CLASSSPECType,
        // in index order, so an array of three entries gives three sibling CLASSSPEC elements.
        propValue = bean.getCLASSSPEC();
        if (propValue != null) {
            int itemIndex;
            for (itemIndex = 0; itemIndex < Array.getLength(propValue); itemIndex++) {
                serializeChild(propQName, null, Array.get(propValue, itemIndex), RAMCLASSIFICATION_CLASSSPECTYPE_QNAME, true, null, context);
            }
        }

        propQName = CLASSUSEWITH_QNAME;
        // CLASSUSEWITH follows the same rule: nothing for a null array, one element per entry
        // otherwise, typed RAMCLASSIFICATION_CLASSUSEWITHType.
        propValue = bean.getCLASSUSEWITH();
        if (propValue != null) {
            int itemIndex;
            for (itemIndex = 0; itemIndex < Array.getLength(propValue); itemIndex++) {
                serializeChild(propQName, null, Array.get(propValue, itemIndex), RAMCLASSIFICATION_CLASSUSEWITHTYPE_QNAME, true, null, context);
            }
        }
    }

    // Constants
    private static final QName RELATIONSHIP_ATTR_QNAME = QNameTable.createQName("", "relationship");
    /**
     * Attribute names have an empty namespace URI; element and schema type names use the shared
     * target namespace, except xsd:string.
     */
    private static final QName CLASSSPEC_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSPEC");
    private static final QName MAXINTERRORMSG_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MAXINTERRORMSG");
    private static final QName DESCRIPTION_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION");
    private static final QName CLASSSTRUCTUREID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREID");
    private static final QName TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "TYPE");
    private static final QName PROCESSING_ACTION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
    private static final QName MX_STRING_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");
    private static final QName OBJECTNAME_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OBJECTNAME");
    private static final QName RAMCLASSIFICATION_CLASSUSEWITHTYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATION_CLASSUSEWITHType");
    private static final QName RAMCLASSIFICATION_CLASSSPECTYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATION_CLASSSPECType");
    private static final QName CLASSUSEWITH_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSUSEWITH");
    private static final QName STRING_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName HIERARCHYPATH_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "HIERARCHYPATH");
    private static final QName CLASSIFICATIONID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSIFICATIONID");
    private static final QName ACTION_ATTR_QNAME = QNameTable.createQName("", "action");
    private static final QName DESCRIPTION_LONGDESCRIPTION_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION_LONGDESCRIPTION");
    private static final QName DELETE_FOR_INSERT_ATTR_QNAME = QNameTable.createQName("", "deleteForInsert");
    private static final QName TRANS_LANGUAGE_ATTR_QNAME = QNameTable.createQName("", "transLanguage");
    private static final QName MX_LANG_STRING_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXLangStringType");
}
