/*
 * Builds an OMPCIRLN bean from incoming XML for the web services engine, using the type
 * description passed to the constructor. createValue makes the empty bean, and the setter hooks
 * then fill it in. Only repeated child elements are handled here: each of six element names maps
 * to a typed array setter. Single string, attribute and object values are declined by returning
 * false. The QName constants at the end are compared by reference, so they only match names that
 * the engine resolves through the same QNameTable.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class OMPCIRLN_Deser extends BeanDeserializer
{
  public OMPCIRLN_Deser(Class javaType, QName xmlType, TypeDesc typeDesc)
  {
    super(javaType, xmlType, typeDesc);
  }

  /**
   * Must run before any try...Set hook, since each hook casts value to OMPCIRLN and writes into
   * it.
   */
  public void createValue()
  {
    value = new OMPCIRLN();
  }

  // SimpleProperty value
  @Override
  protected boolean tryElementSetFromString(QName qName, String strValue)
  {
    // Every property of this bean is an array, so no element is set from a single string value.
    return false;
  }

  @Override
  protected boolean tryAttributeSetFromString(QName qName, String strValue)
  {
    return false;
  }

  @Override
  protected boolean tryElementSetFromObject(QName qName, Object objValue)
  {
    return false;
  }

  // ArrayProperty value
  @Override
  protected boolean tryElementSetFromList(QName qName, List listValue)
  {
    // Each branch copies the parsed list into an array of that element's query type and sets it on
    // the bean. For example, three CHANGEBY items give a length-3 MXStringQueryType array, and an
    // empty list sets a zero-length array. A list item of any other type makes toArray throw
    // ArrayStoreException.
    if (qName == CHANGEBY_QNAME)
    {
    	MXStringQueryType[] array = new MXStringQueryType[listValue.size()];
      listValue.toArray(array);
      // Set the property
      ((OMPCIRLN)value).setCHANGEBY(array);
      return true;
    }
    if (qName == CHANGEDATE_QNAME)
    {
    	MXDateTimeQueryType[] array = new MXDateTimeQueryType[listValue.size()];
      listValue.toArray(array);
      // Set the property
      ((OMPCIRLN)value).setCHANGEDATE(array);
      return true;
    }
    if (qName == CIGUID_QNAME)
    {
    	MXStringQueryType[] array = new MXStringQueryType[listValue.size()];
      listValue.toArray(array);
      // Set the property
      ((OMPCIRLN)value).setCIGUID(array);
      return true;
    }
    if (qName == CISOURCETOKEN_QNAME)
    {
    	MXStringQueryType[] array = new MXStringQueryType[listValue.size()];
      listValue.toArray(array);
      // Set the property
      ((OMPCIRLN)value).setCISOURCETOKEN(array);
      return true;
    }
    if (qName == OMPCIRLNID_QNAME)
    {
    	MXLongQueryType[] array = new MXLongQueryType[listValue.size()];
      listValue.toArray(array);
      // Set the property
      ((OMPCIRLN)value).setOMPCIRLNID(array);
      return true;
    }
    if (qName == OMPGUID_QNAME)
    {
    	MXStringQueryType[] array = new MXStringQueryType[listValue.size()];
      listValue.toArray(array);
      // Set the property
      ((OMPCIRLN)value).setOMPGUID(array);
      return true;
    }
    // Any other element name returns false and leaves the bean unchanged.
    return false;
  }

  private final static QName OMPGUID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OMPGUID");
  private final static QName CISOURCETOKEN_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CISOURCETOKEN");
  private final static QName CIGUID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CIGUID");
  private final static QName CHANGEBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEBY");
  private final static QName CHANGEDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEDATE");
  private final static QName OMPCIRLNID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OMPCIRLNID");
}
