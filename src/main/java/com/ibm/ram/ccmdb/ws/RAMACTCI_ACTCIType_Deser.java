/*
 * Turns parsed XML into a RAMACTCI_ACTCIType bean. createValue makes the empty bean, and each
 * child or attribute met during the parse is offered to the try methods. A method copies a match
 * onto the bean and returns true, or returns false when the name is not its own. MAXINTERRORMSG
 * and the transLanguage, relationship and deleteForInsert attributes are taken as text, and five
 * fields are taken as built MX-typed objects. The OMPCIRLN entries arrive as a list that is turned
 * into an array.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMACTCI_ACTCIType_Deser extends BeanDeserializer
{
  public RAMACTCI_ACTCIType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
  {
    super(_javaType, _xmlType, _typeDesc);
  }

  /**
   * This runs first, because the try methods cast this.value and call setters on it, and without a
   * bean they would fail with a NullPointerException.
   */
  public void createValue()
  {
    this.value = new RAMACTCI_ACTCIType();
  }

  @Override
  protected boolean tryElementSetFromString(QName qName, String strValue)
  {
    if (qName == MAXINTERRORMSG_QNAME) {
      ((RAMACTCI_ACTCIType)this.value).setMAXINTERRORMSG(strValue);
      return true;
    }
    return false;
  }

  @Override
  protected boolean tryAttributeSetFromString(QName qName, String strValue)
  {
    // The comparisons are by reference, so an attribute counts only when its QName is the same
    // instance as the constant.
    if (qName == TRANS_LANGUAGE_QNAME) {
      ((RAMACTCI_ACTCIType)this.value).setTransLanguage(strValue);
      return true;
    }
    if (qName == RELATIONSHIP_QNAME) {
      ((RAMACTCI_ACTCIType)this.value).setRelationship(strValue);
      return true;
    }
    if (qName == DELETE_FOR_INSERT_QNAME) {
      ((RAMACTCI_ACTCIType)this.value).setDeleteForInsert(strValue);
      return true;
    }
    return false;
  }

  @Override
  protected boolean tryElementSetFromObject(QName qName, Object objValue)
  {
    // Each cast assumes the child was already built as the type the field holds, and an object of
    // another type raises ClassCastException.
    if (qName == ACTCIID_QNAME) {
      ((RAMACTCI_ACTCIType)this.value).setACTCIID((MXLongType)objValue);
      return true;
    }
    if (qName == ACTCINAME_QNAME) {
      ((RAMACTCI_ACTCIType)this.value).setACTCINAME((MXStringType)objValue);
      return true;
    }
    if (qName == ACTCINUM_QNAME) {
      ((RAMACTCI_ACTCIType)this.value).setACTCINUM((MXStringType)objValue);
      return true;
    }
    if (qName == CLASSSTRUCTUREID_QNAME) {
      ((RAMACTCI_ACTCIType)this.value).setCLASSSTRUCTUREID((MXStringType)objValue);
      return true;
    }
    if (qName == GUID_QNAME) {
      ((RAMACTCI_ACTCIType)this.value).setGUID((MXStringType)objValue);
      return true;
    }
    return false;
  }

  @Override
  protected boolean tryElementSetFromList(QName qName, List listValue)
  {
    if (qName == OMPCIRLN_QNAME) {
      // The array is sized from the list, so toArray fills it in place. A list of three items
      // yields an array of length three, and an item that is not a RAMACTCI_OMPCIRLNType raises
      // ArrayStoreException.
      RAMACTCI_OMPCIRLNType[] array = new RAMACTCI_OMPCIRLNType[listValue.size()];
      listValue.toArray(array);
      ((RAMACTCI_ACTCIType)this.value).setOMPCIRLN(array);
      return true;
    }
    return false;
  }

  private static final QName DELETE_FOR_INSERT_QNAME = QNameTable.createQName("", "deleteForInsert");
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
  private static final QName TRANS_LANGUAGE_QNAME = QNameTable.createQName("", "transLanguage");
}
