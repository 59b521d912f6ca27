/*
 * Writes a RAMACTCI_ACTCIType bean as one XML element. serialize calls addAttributes first,
 * because the attribute set must be ready when startElement opens the tag. addElements then writes
 * the children in a fixed order, and endElement closes the tag. Attributes come from four
 * text-like properties and appear only when set. The children are MAXINTERRORMSG, five MX-typed
 * fields and any OMPCIRLN entries.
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

public class RAMACTCI_ACTCIType_Ser extends BeanSerializer
{
  public RAMACTCI_ACTCIType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
  {
    super(_javaType, _xmlType, _typeDesc);
  }

  /**
   * The three calls must stay in this order, since children written before startElement or after
   * endElement would fall outside this element.
   */
  public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException
  {
    context.startElement(name, addAttributes(attributes, value, context));
    addElements(value, context);
    context.endElement();
  }

  protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context)
    throws IOException
  {
    RAMACTCI_ACTCIType bean = (RAMACTCI_ACTCIType)value;
    // When the caller passes attributes, they are copied into a new AttributesImpl, and otherwise
    // an empty one is started, so additions never touch the caller's object.
    AttributesImpl attrs = null;
    if ((attributes == null) || (attributes.getLength() == 0))
      attrs = new AttributesImpl();
    else {
      attrs = new AttributesImpl(attributes);
    }

    Object propValue = null;
    QName attrQName = null;
    propValue = bean.getTransLanguage();
    // Each attribute is added only when its property is non-null, in the order transLanguage,
    // action, relationship, deleteForInsert. For example, relationship "R" with the other three
    // null gives the single attribute relationship="R", its value converted through
    // getValueAsString.
    if (propValue != null) {
      attrQName = TRANS_LANGUAGE_QNAME;
      QName attrTypeQName = STRING_QNAME;
      attrs.addAttribute("", "transLanguage", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
    }

    propValue = bean.getAction();
    if (propValue != null) {
      attrQName = ACTION_QNAME;
      // Unlike the other three, action is converted as ProcessingActionType rather than as
      // xsd:string.
      QName attrTypeQName = PROCESSING_ACTION_TYPE_QNAME;
      attrs.addAttribute("", "action", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
    }

    propValue = bean.getRelationship();
    if (propValue != null) {
      attrQName = RELATIONSHIP_QNAME;
      QName attrTypeQName = STRING_QNAME;
      attrs.addAttribute("", "relationship", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
    }

    propValue = bean.getDeleteForInsert();
    if (propValue != null) {
      attrQName = DELETE_FOR_INSERT_QNAME;
      QName attrTypeQName = STRING_QNAME;
      attrs.addAttribute("", "deleteForInsert", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
    }

    // These calls drop their results, so they are made only for their effect on the context, once
    // for each child element name, before the element is started.
    QName elemQName = MAXINTERRORMSG_QNAME;
    context.qName2String(elemQName, true);
    elemQName = ACTCIID_QNAME;
    context.qName2String(elemQName, true);
    elemQName = ACTCINAME_QNAME;
    context.qName2String(elemQName, true);
    elemQName = ACTCINUM_QNAME;
    context.qName2String(elemQName, true);
    elemQName = CLASSSTRUCTUREID_QNAME;
    context.qName2String(elemQName, true);
    elemQName = GUID_QNAME;
    context.qName2String(elemQName, true);
    elemQName = OMPCIRLN_QNAME;
    context.qName2String(elemQName, true);
    return attrs;
  }

  protected void addElements(Object value, SerializationContext context) throws IOException
  {
    RAMACTCI_ACTCIType bean = (RAMACTCI_ACTCIType)value;
    QName propQName = MAXINTERRORMSG_QNAME;
    Object propValue = bean.getMAXINTERRORMSG();
    // A set message is written as plain text unless the context wants xsi:type. A null message, or
    // a request for xsi:type, goes through serializeChild as xsd:string. For example, "failed"
    // without xsi:type gives a MAXINTERRORMSG element with the text failed.
    if ((propValue != null) && (!(context.shouldSendXSIType())))
    {
      context.simpleElement(propQName, null, propValue.toString());
    }
    else {
      serializeChild(propQName, null, propValue, STRING_QNAME, false, null, context);
    }
    propQName = ACTCIID_QNAME;
    propValue = bean.getACTCIID();
    // The MX-typed fields go to serializeChild even when they are null, so what a null writes is
    // left to the base serializer.
    serializeChild(propQName, null, propValue, MX_LONG_TYPE_QNAME, false, null, context);
    propQName = ACTCINAME_QNAME;
    propValue = bean.getACTCINAME();
    serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);
    propQName = ACTCINUM_QNAME;
    propValue = bean.getACTCINUM();
    serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);
    propQName = CLASSSTRUCTUREID_QNAME;
    propValue = bean.getCLASSSTRUCTUREID();
    serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);
    propQName = GUID_QNAME;
    propValue = bean.getGUID();
    serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);
    propQName = OMPCIRLN_QNAME;
    propValue = bean.getOMPCIRLN();
    // A null array adds no OMPCIRLN children. Otherwise one child is written per entry in array
    // order, so three entries give three OMPCIRLN elements typed RAMACTCI_OMPCIRLNType.
    if (propValue != null) {
      for (int i = 0; i < Array.getLength(propValue); ++i)
        serializeChild(propQName, null, Array.get(propValue, i), RAMACTCI_OMPCIRLNType_QNAME, true, null, context);
    }
    else {
      return;
    }
  }
  private static final QName RAMACTCI_OMPCIRLNType_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RAMACTCI_OMPCIRLNType");
  private static final QName DELETE_FOR_INSERT_QNAME = QNameTable.createQName("", "deleteForInsert");
  private static final QName MX_LONG_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType");
  private static final QName PROCESSING_ACTION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
  private static final QName MAXINTERRORMSG_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MAXINTERRORMSG");
  private static final QName CLASSSTRUCTUREID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREID");
  private static final QName ACTCINUM_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ACTCINUM");
  private static final QName ACTION_QNAME = QNameTable.createQName("", "action");
  private static final QName GUID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "GUID");
  private static final QName ACTCINAME_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ACTCINAME");
  private static final QName RELATIONSHIP_QNAME = QNameTable.createQName("", "relationship");
  private static final QName ACTCIID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ACTCIID");
  private static final QName OMPCIRLN_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OMPCIRLN");
  private static final QName STRING_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
  private static final QName MX_STRING_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");
  private static final QName TRANS_LANGUAGE_QNAME = QNameTable.createQName("", "transLanguage");
}
