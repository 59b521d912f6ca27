/*
 * Fills an MXStringQueryType bean from XML by taking the _value element text unchanged as its
 * value. Attribute, object and list inputs all return false, so this class never sets operator.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class MXStringQueryType_Deser extends SimpleBeanDeserializer
{
  public MXStringQueryType_Deser(Class javaType, QName xmlType, TypeDesc typeDesc)
  {
    super(javaType, xmlType, typeDesc);
  }

  public void createValue()
  {
    value = new MXStringQueryType();
  }

  // SimpleProperty value
  protected boolean tryElementSetFromString(QName qName, String strValue)
  {
    // Matched by reference against the table-created QName; the string is stored as received, with
    // no parsing or trimming.
    if (qName == VALUE_QNAME)
    {
      ((MXStringQueryType)value).set_value(strValue);
      return true;
    }
    return false;
  }

  protected boolean tryAttributeSetFromString(QName qName, String strValue)
  {
    return false;
  }

  protected boolean tryElementSetFromObject(QName qName, Object objValue)
  {
    return false;
  }

  protected boolean tryElementSetFromList(QName qName, List listValue)
  {
    return false;
  }

  private final static QName OPERATOR_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "QueryOperatorType");
  private final static QName VALUE_QNAME = QNameTable.createQName("", "_value");
  private final static QName OPERATOR_QNAME = QNameTable.createQName("", "operator");
}
