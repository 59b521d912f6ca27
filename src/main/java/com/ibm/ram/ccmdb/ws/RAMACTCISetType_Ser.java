/*
 * Writes a RAMACTCISetType bean as XML. serialize opens the element with the attributes from
 * addAttributes, writes the children through addElements, then closes it, and children only land
 * inside the element in that order. The bean adds no attributes of its own, and its only content
 * is the ACTCI array, written as one child element per entry.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;
import java.lang.reflect.Array;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class RAMACTCISetType_Ser extends BeanSerializer
{
  public RAMACTCISetType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
  {
    super(_javaType, _xmlType, _typeDesc);
  }

  public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException
  {
    context.startElement(name, addAttributes(attributes, value, context));
    addElements(value, context);
    context.endElement();
  }

  protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context)
    throws IOException
  {
    QName elemQName = ACTCI_QNAME;
    // The result is dropped, so the call is made only for its effect on the context, before
    // startElement runs.
    context.qName2String(elemQName, true);

    return attributes;
  }

  protected void addElements(Object value, SerializationContext context) throws IOException
  {
    RAMACTCISetType bean = (RAMACTCISetType)value;
    QName propQName = ACTCI_QNAME;
    Object propValue = bean.getACTCI();
    // A null array writes no children. Otherwise there is one ACTCI child per entry, typed
    // RAMACTCI_ACTCIType; for example, length 2 gives two elements.
    if (propValue != null) {
      for (int i = 0; i < Array.getLength(propValue); ++i)
        serializeChild(propQName, null, Array.get(propValue, i), RAMACTCI_ACTCIType_QNAME, true, null, context);
    }
    else {
      return;
    }
  }
  private static final QName RAMACTCI_ACTCIType_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RAMACTCI_ACTCIType");
  private static final QName ACTCI_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ACTCI");
}
