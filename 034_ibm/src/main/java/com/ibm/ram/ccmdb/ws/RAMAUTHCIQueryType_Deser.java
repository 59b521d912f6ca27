/*
 * Turns parsed XML into a RAMAUTHCIQueryType bean. createValue makes the empty bean, and each
 * parsed child or attribute is then offered to the try methods, which copy a match onto that bean
 * and return true. Only three names are taken: the WHERE element as text, the orderby attribute as
 * text, and the CI element as an already built object; no name is taken as a list.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMAUTHCIQueryType_Deser extends BeanDeserializer
{
  public RAMAUTHCIQueryType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
  {
    super(_javaType, _xmlType, _typeDesc);
  }

  /**
   * This must run before any try method, because each one casts this.value and calls a setter on
   * it.
   */
  public void createValue()
  {
    this.value = new RAMAUTHCIQueryType();
  }

  @Override
  protected boolean tryElementSetFromString(QName qName, String strValue)
  {
    // The match is by reference (==), so a name counts only when it is the very instance held in
    // the constant.
    if (qName == WHERE_QNAME) {
      ((RAMAUTHCIQueryType)this.value).setWHERE(strValue);
      return true;
    }
    return false;
  }

  @Override
  protected boolean tryAttributeSetFromString(QName qName, String strValue)
  {
    if (qName == ORDERBY_QNAME) {
      ((RAMAUTHCIQueryType)this.value).setOrderby(strValue);
      return true;
    }
    return false;
  }

  @Override
  protected boolean tryElementSetFromObject(QName qName, Object objValue)
  {
    if (qName == CI_QNAME) {
      ((RAMAUTHCIQueryType)this.value).setCI((_RAMAUTHCIQueryType_CI)objValue);
      return true;
    }
    return false;
  }

  @Override
  protected boolean tryElementSetFromList(QName qName, List listValue)
  {
    return false;
  }

  private static final QName WHERE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "WHERE");
  private static final QName CI_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CI");
  private static final QName STRING_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
  private static final QName ORDERBY_QNAME = QNameTable.createQName("", "orderby");
  private static final QName OPERAND_MODE_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType");
  private static final QName OPERAND_MODE_QNAME = QNameTable.createQName("", "operandMode");
}
