/*
 * Fills an MXBooleanQueryType bean from XML: createValue makes the empty bean, then each try hook
 * reports with true or false whether it stored a named piece on it. Only the _value element is
 * handled, and its text is parsed as a primitive boolean.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class MXBooleanQueryType_Deser
    extends SimpleBeanDeserializer
{
  // ~ Static fields/initializers ---------------------------------------------

  private static final javax.xml.namespace.QName         QUERY_OPERATOR_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "QueryOperatorType");
  private static final javax.xml.namespace.QName         VALUE               = QNameTable.createQName("", "_value");
  private static final javax.xml.namespace.QName         OPERATOR            = QNameTable.createQName("", "operator");

  // ~ Constructors ----------------------------------------------------------

  public MXBooleanQueryType_Deser(Class autoType, QName type, TypeDesc typeDesc)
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
    // The try hooks cast and write this field, so it must be set before any of them runs.
    value = new MXBooleanQueryType();
  }

  protected boolean tryElementSetFromString(javax.xml.namespace.QName qName,
      String strValue)
  {

    // Compared by reference, so only the very QName instance held in VALUE matches; an equal but
    // distinct QName returns false.
    if (qName == VALUE) {

      ((MXBooleanQueryType) value).set_value(SimpleDeserializer.parseboolean(strValue));
      return true;
    }
    return false;
  }

  protected boolean tryAttributeSetFromString(javax.xml.namespace.QName qName,
      String strValue)
  {

    // Returns false for every attribute name, so no attribute is stored on the bean here.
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
