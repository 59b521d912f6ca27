/*
 * Rebuilds an MXStringType bean from XML. The _value element text is stored unchanged, and the
 * changed attribute is parsed as a boolean. Object and list values are declined by returning
 * false.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class MXStringType_Deser extends SimpleBeanDeserializer
{
  public MXStringType_Deser(Class javaType, QName xmlType, TypeDesc typeDesc)
  {
    super(javaType, xmlType, typeDesc);
  }

  public void createValue()
  {
    value = new MXStringType();
  }

  // SimpleProperty value
  protected boolean tryElementSetFromString(QName qName, String strValue)
  {
    // Matched by reference against the table-created QName; other element names return false and
    // are not set here.
    if (qName == VALUE_QNAME)
    {
      ((MXStringType)value).set_value(strValue);
      return true;
    }
    return false;
  }

  protected boolean tryAttributeSetFromString(QName qName, String strValue)
  {
    // changed is the only attribute accepted; its text is converted with parseBoolean before it is
    // stored.
    if (qName == CHANGED_QNAME)
    {
      ((MXStringType)value).setChanged(SimpleDeserializer.parseBoolean(strValue));
      return true;
    }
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

  private final static QName VALUE_QNAME = QNameTable.createQName("", "_value");
  private final static QName CHANGE_INDICATOR_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ChangeIndicatorType");
  private final static QName CHANGED_QNAME = QNameTable.createQName("", "changed");
}
