/*
 * Turns parsed XML into a RAMACTCI_OMPCIRLNType bean. createValue makes the empty bean, and the
 * try methods then receive each parsed attribute or child by name, copy a match onto the bean and
 * return true, or else return false. The relationship and deleteForInsert attributes are taken as
 * text, and six child elements are taken as already built MX-typed objects. No child is taken as
 * plain text or as a list.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMACTCI_OMPCIRLNType_Deser extends BeanDeserializer
{
  public RAMACTCI_OMPCIRLNType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
  {
    super(_javaType, _xmlType, _typeDesc);
  }

  /**
   * This must come before every try call, since each setter is invoked on this.value.
   */
  public void createValue()
  {
    this.value = new RAMACTCI_OMPCIRLNType();
  }

  @Override
  protected boolean tryElementSetFromString(QName qName, String strValue)
  {
    // This always returns false, so no child element is set from plain text here; the six known
    // children are set in tryElementSetFromObject.
    return false;
  }

  @Override
  protected boolean tryAttributeSetFromString(QName qName, String strValue)
  {
    // The QNames are compared by reference, so only the same instance as the constant gives a
    // match.
    if (qName == RELATIONSHIP_QNAME) {
      ((RAMACTCI_OMPCIRLNType)this.value).setRelationship(strValue);
      return true;
    }
    if (qName == DELETE_FOR_INSERT_QNAME) {
      ((RAMACTCI_OMPCIRLNType)this.value).setDeleteForInsert(strValue);
      return true;
    }
    return false;
  }

  @Override
  protected boolean tryElementSetFromObject(QName qName, Object objValue)
  {
    // Each cast assumes the parsed child already has the field's type. For example, CHANGEDATE
    // must arrive as MXDateTimeType and OMPCIRLNID as MXLongType, and any other type raises
    // ClassCastException.
    if (qName == CHANGEBY_QNAME) {
      ((RAMACTCI_OMPCIRLNType)this.value).setCHANGEBY((MXStringType)objValue);
      return true;
    }
    if (qName == CHANGEDATE_QNAME) {
      ((RAMACTCI_OMPCIRLNType)this.value).setCHANGEDATE((MXDateTimeType)objValue);
      return true;
    }
    if (qName == CIGUID_QNAME) {
      ((RAMACTCI_OMPCIRLNType)this.value).setCIGUID((MXStringType)objValue);
      return true;
    }
    if (qName == CISOURCETOKEN_QNAME) {
      ((RAMACTCI_OMPCIRLNType)this.value).setCISOURCETOKEN((MXStringType)objValue);
      return true;
    }
    if (qName == OMPCIRLNID_QNAME) {
      ((RAMACTCI_OMPCIRLNType)this.value).setOMPCIRLNID((MXLongType)objValue);
      return true;
    }
    if (qName == OMPGUID_QNAME) {
      ((RAMACTCI_OMPCIRLNType)this.value).setOMPGUID((MXStringType)objValue);
      return true;
    }
    return false;
  }

  @Override
  protected boolean tryElementSetFromList(QName qName, List listValue)
  {
    return false;
  }

  private static final QName DELETE_FOR_INSERT_QNAME = QNameTable.createQName("", "deleteForInsert");
  private static final QName PROCESSING_ACTION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
  private static final QName OMPCIRLNID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OMPCIRLNID");
  private static final QName ACTION_QNAME = QNameTable.createQName("", "action");
  private static final QName CISOURCETOKEN_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CISOURCETOKEN");
  private static final QName RELATIONSHIP_QNAME = QNameTable.createQName("", "relationship");
  private static final QName CHANGEDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEDATE");
  private static final QName STRING_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
  private static final QName CIGUID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CIGUID");
  private static final QName OMPGUID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OMPGUID");
  private static final QName CHANGEBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEBY");
}
