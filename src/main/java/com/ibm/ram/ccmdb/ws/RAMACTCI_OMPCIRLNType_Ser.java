/*
 * Writes a RAMACTCI_OMPCIRLNType bean as one XML element. serialize builds the attribute set with
 * addAttributes, opens the element with it, writes six children through addElements and closes the
 * element. The action, relationship and deleteForInsert properties become attributes only when
 * set. Every child is handed to serializeChild in the order CHANGEBY, CHANGEDATE, CIGUID,
 * CISOURCETOKEN, OMPCIRLNID, OMPGUID.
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

public class RAMACTCI_OMPCIRLNType_Ser extends BeanSerializer
{
  public RAMACTCI_OMPCIRLNType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
  {
    super(_javaType, _xmlType, _typeDesc);
  }

  /**
   * The order matters: the attributes must be complete before startElement, and the children
   * belong between startElement and endElement.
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
    RAMACTCI_OMPCIRLNType bean = (RAMACTCI_OMPCIRLNType)value;
    AttributesImpl attrs = null;
    // A null or empty incoming set starts a fresh AttributesImpl, and a non-empty one is copied,
    // so new attributes go onto the copy and the caller's set stays as it was passed.
    if ((attributes == null) || (attributes.getLength() == 0))
      attrs = new AttributesImpl();
    else {
      attrs = new AttributesImpl(attributes);
    }

    Object propValue = null;
    QName attrQName = null;
    propValue = bean.getAction();
    // action is converted with getValueAsString as ProcessingActionType. A non-null action adds
    // one action attribute, and a null one adds nothing.
    if (propValue != null) {
      attrQName = ACTION_QNAME;
      QName attrTypeQName = PROCESSING_ACTION_TYPE_QNAME;
      attrs.addAttribute("", "action", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
    }

    propValue = bean.getRelationship();
    // relationship and deleteForInsert are converted as xsd:string. With all three properties set,
    // the element carries three attributes in the order action, relationship, deleteForInsert,
    // after any copied from the caller.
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

    // The returned strings are discarded, so these calls run only for their effect on the context,
    // once for each child element name, before the element is opened.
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
    elemQName = OMPGUID_QNAME;
    context.qName2String(elemQName, true);
    return attrs;
  }

  protected void addElements(Object value, SerializationContext context) throws IOException
  {
    RAMACTCI_OMPCIRLNType bean = (RAMACTCI_OMPCIRLNType)value;
    // There are no null checks here: a null property is still passed to serializeChild, which
    // decides what, if anything, a null writes.
    QName propQName = CHANGEBY_QNAME;
    Object propValue = bean.getCHANGEBY();
    serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);
    propQName = CHANGEDATE_QNAME;
    propValue = bean.getCHANGEDATE();
    // CHANGEDATE is the only date-typed child and OMPCIRLNID the only long-typed child, while the
    // other four use MXStringType.
    serializeChild(propQName, null, propValue, MX_DATE_TIME_TYPE_QNAME, false, null, context);
    propQName = CIGUID_QNAME;
    propValue = bean.getCIGUID();
    serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);
    propQName = CISOURCETOKEN_QNAME;
    propValue = bean.getCISOURCETOKEN();
    serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);
    propQName = OMPCIRLNID_QNAME;
    propValue = bean.getOMPCIRLNID();
    serializeChild(propQName, null, propValue, MX_LONG_TYPE_QNAME, false, null, context);
    propQName = OMPGUID_QNAME;
    propValue = bean.getOMPGUID();
    serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);
  }
  private static final QName DELETE_FOR_INSERT_QNAME = QNameTable.createQName("", "deleteForInsert");
  private static final QName MX_LONG_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType");
  private static final QName PROCESSING_ACTION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
  private static final QName OMPCIRLNID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OMPCIRLNID");
  private static final QName ACTION_QNAME = QNameTable.createQName("", "action");
  private static final QName CISOURCETOKEN_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CISOURCETOKEN");
  private static final QName RELATIONSHIP_QNAME = QNameTable.createQName("", "relationship");
  private static final QName MX_DATE_TIME_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeType");
  private static final QName CHANGEDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEDATE");
  private static final QName STRING_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
  private static final QName CIGUID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CIGUID");
  private static final QName OMPGUID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OMPGUID");
  private static final QName MX_STRING_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");
  private static final QName CHANGEBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEBY");
}
