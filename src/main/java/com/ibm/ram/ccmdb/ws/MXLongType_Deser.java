/*
 * Rebuilds an MXLongType bean from XML. createValue makes the bean, then the _value element text
 * is parsed as a long and the changed attribute is parsed as a boolean. Object and list values are
 * declined by returning false.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class MXLongType_Deser extends SimpleBeanDeserializer
{
  public MXLongType_Deser(Class javaType, QName xmlType, TypeDesc typeDesc)
  {
    super(javaType, xmlType, typeDesc);
  }

  public void createValue()
  {
    value = new MXLongType();
  }

  // SimpleProperty value
  protected boolean tryElementSetFromString(QName qName, String strValue)
  {
    // The name is matched by reference against the table-created QName; any other element name
    // returns false and leaves the bean untouched.
    if (qName == VALUE_QNAME)
    {
      ((MXLongType)value).set_value(SimpleDeserializer.parselong(strValue));
      return true;
    }
    return false;
  }

  protected boolean tryAttributeSetFromString(QName qName, String strValue)
  {
    // Only the changed attribute is recognised; its text goes through parseBoolean before
    // setChanged is called.
    if (qName == CHANGED_QNAME)
    {
      ((MXLongType)value).setChanged(SimpleDeserializer.parseBoolean(strValue));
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
