/*
 * Fills an MXBooleanType bean from XML: createValue makes the empty bean, after which the try
 * hooks store the _value element text as a primitive boolean and the changed attribute via
 * parseBoolean. Any other element or attribute name, and every object or list value, is reported
 * unhandled with false.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class MXBooleanType_Deser
    extends SimpleBeanDeserializer
{
  // ~ Static fields/initializers ---------------------------------------------

  private static final javax.xml.namespace.QName         VALUE               = QNameTable.createQName("", "_value");
  private static final javax.xml.namespace.QName         CHANGE_INDICATOR_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "ChangeIndicatorType");
  private static final javax.xml.namespace.QName         CHANGED             = QNameTable.createQName("", "changed");

  // ~ Constructors ----------------------------------------------------------

  public MXBooleanType_Deser(Class autoType, QName type, TypeDesc typeDesc)
  {
    super(autoType, type, typeDesc);
  }

  // ~ Public methods
  // --------------------------------------------------------------

  /**
   * Creates a instance of the object
   * 
   */
  public void createValue()
  {
    // Both setters below cast this field, so createValue has to run before them.
    value = new MXBooleanType();
  }

  protected boolean tryElementSetFromString(javax.xml.namespace.QName qName,
      String strValue)
  {

    // Matched by reference against the VALUE constant, as is CHANGED below; an equal but separate
    // QName instance does not match.
    if (qName == VALUE) {

      ((MXBooleanType) value).set_value(SimpleDeserializer.parseboolean(strValue));
      return true;
    }
    return false;
  }

  protected boolean tryAttributeSetFromString(javax.xml.namespace.QName qName,
      String strValue)
  {

    // changed is the only attribute stored here, parsed with parseBoolean rather than the
    // parseboolean used for _value.
    if (qName == CHANGED) {

      ((MXBooleanType) value).setChanged(SimpleDeserializer.parseBoolean(strValue));
      return true;
    }

    return false;
  }

  protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName,
      Object objValue)
  {

    return false;
  }

  protected boolean tryElementSetFromList(javax.xml.namespace.QName qName,
      List values)
  {
    return false;
  }

}
