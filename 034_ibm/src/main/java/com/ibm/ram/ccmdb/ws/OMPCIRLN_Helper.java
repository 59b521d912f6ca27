/*
 * Describes the XML shape of the OMPCIRLN bean once, in a static block, and gives that one
 * TypeDesc to every serializer and deserializer it creates. Each of the six fields is registered
 * as an element in the shared namespace with its query type. Each may be absent and may repeat,
 * which matches the array setters the deserializer calls. getSerializer and getDeserializer build
 * a new instance on every call, so the only state shared between them is this single description.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.ElementDesc;
import com.ibm.ws.webservices.engine.description.FieldDesc;
import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.Deserializer;
import com.ibm.ws.webservices.engine.encoding.Serializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import javax.xml.namespace.QName;

public class OMPCIRLN_Helper
{
  private static final TypeDesc typeDesc = new TypeDesc(OMPCIRLN.class);
  static
  {
    typeDesc.setOption("buildNum", "cf170819.19");
    // A single FieldDesc variable is reused, so each block must call addFieldDesc before the
    // variable is reassigned, or that field is dropped.
    FieldDesc field;
    field = new ElementDesc();
    field.setFieldName("CHANGEBY");
    field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEBY"));
    field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
    // Together with setMaxOccurs(true), this makes CHANGEBY optional and repeatable: zero, one or
    // many elements are accepted.
    field.setMinOccursIs0(true);
    field.setMaxOccurs(true);
    typeDesc.addFieldDesc(field);

    field = new ElementDesc();
    field.setFieldName("CHANGEDATE");
    field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEDATE"));
    field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeQueryType"));
    field.setMinOccursIs0(true);
    field.setMaxOccurs(true);
    typeDesc.addFieldDesc(field);

    field = new ElementDesc();
    field.setFieldName("CIGUID");
    field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CIGUID"));
    field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
    field.setMinOccursIs0(true);
    field.setMaxOccurs(true);
    typeDesc.addFieldDesc(field);

    field = new ElementDesc();
    field.setFieldName("CISOURCETOKEN");
    field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CISOURCETOKEN"));
    field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
    field.setMinOccursIs0(true);
    field.setMaxOccurs(true);
    typeDesc.addFieldDesc(field);

    field = new ElementDesc();
    field.setFieldName("OMPCIRLNID");
    field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "OMPCIRLNID"));
    field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType"));
    field.setMinOccursIs0(true);
    field.setMaxOccurs(true);
    typeDesc.addFieldDesc(field);

    field = new ElementDesc();
    field.setFieldName("OMPGUID");
    field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "OMPGUID"));
    field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
    field.setMinOccursIs0(true);
    field.setMaxOccurs(true);
    typeDesc.addFieldDesc(field);

  }

  /**
   * Returns the shared instance, so any change made through it reaches every serializer and
   * deserializer that holds the same reference.
   */
  public static TypeDesc getTypeDesc()
  {
    return typeDesc;
  }

  public static Serializer getSerializer(String mechType, Class javaType, QName xmlType)
  {
    // mechType is not used; each call gets a fresh serializer bound to the same typeDesc.
    return new OMPCIRLN_Ser(javaType, xmlType, typeDesc);
  }

  public static Deserializer getDeserializer(String mechType, Class javaType, QName xmlType)
  {
    return new OMPCIRLN_Deser(javaType, xmlType, typeDesc);
  }

}
