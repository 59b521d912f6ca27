/*
 * Writes an MXStringQueryType bean as one simple XML element: the string value becomes the text,
 * and the operator, when set, becomes an attribute. serialize produces the text with
 * getValueAsString and the attribute set with addAttributes, then passes both to one simpleElement
 * call. addElements reuses the text conversion for an element with no name or attributes.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class MXStringQueryType_Ser extends SimpleBeanSerializer
{
  public MXStringQueryType_Ser(Class javaType, QName xmlType, TypeDesc typeDesc)
  {
    super(javaType, xmlType, typeDesc);
  }

  public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException
  {
    String stringValue = getValueAsString(value, context);
    context.simpleElement(name, addAttributes(attributes, value, context), stringValue);
  }

  public String getValueAsString(Object value, SerializationContext context)
  {
    MXStringQueryType bean = (MXStringQueryType)value;
    Object propValue = null;
    // Stays empty when the value is null, so the element is still written, with empty text.
    String retValue = "";
    // Element property: value
    propValue = bean.get_value();
    if (propValue != null)
    {
      // The value is formatted through the context as an XML Schema string.
      QName typeQName = STRING_QNAME;
      try
      {
        retValue = context.getValueAsString(propValue, typeQName);
      }
      catch (Exception e)
      {
        // Failures from the context are rethrown unchecked.
        throw new RuntimeException(e);
      }
    }
    return retValue;
  }

  protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException
  {
    MXStringQueryType bean = (MXStringQueryType)value;
    // create a copy of the attributes if there are any
    AttributesImpl attrs;
    // Works on a copy so the caller's attributes are not changed; null or empty input starts an
    // empty set.
    if (attributes != null && attributes.getLength() != 0)
    {
      attrs = new AttributesImpl(attributes);
    }
    else
    {
      attrs = new AttributesImpl();
    }
    Object propValue;
    // Attribute property: operator
    propValue = bean.getOperator();
    if (propValue != null)
    {
      QName attrQName = OPERATOR_QNAME;
      QName attrTypeQName = OPERATOR_TYPE_QNAME;
      // The attribute has no namespace URI and local name operator; its text is formatted as the
      // query operator type.
      attrs.addAttribute("", "operator", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
    }
    attributes = attrs;
    return attributes;
  }

  protected void addElements(Object value, SerializationContext context) throws IOException
  {
    String stringValue = getValueAsString(value, context);
    context.simpleElement(null, null, stringValue);
  }

  private final static QName OPERATOR_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "QueryOperatorType");
  private final static QName VALUE_QNAME = QNameTable.createQName("", "_value");
  private final static QName OPERATOR_QNAME = QNameTable.createQName("", "operator");
  private final static QName STRING_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
}
