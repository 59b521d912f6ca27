/*
 * Writes a DeleteRAMSRResponseType bean as a single XML element. Its five header properties
 * (creationDateTime, baseLanguage, transLanguage, messageID, maximoVersion) become attributes, and
 * the element has no child content. serialize drives the sequence: addAttributes builds the
 * attribute set from the bean, startElement opens the element with it, addElements adds nothing,
 * and endElement closes it. The SerializationContext turns each property value into text using the
 * schema type constant paired with it.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class DeleteRAMSRResponseType_Ser
    extends BeanSerializer
{
  // ~ Static fields/initializers ---------------------------------------------

  private static final javax.xml.namespace.QName          MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
  /**
   * Attribute names are built with an empty namespace URI, so they stay unqualified; the
   * namespaced constants only name the value types handed to getValueAsString.
   */
  private static final javax.xml.namespace.QName          TRANS_LANGUAGE      = QNameTable.createQName("", "transLanguage");
  private static final javax.xml.namespace.QName          MESSAGE_ID          = QNameTable.createQName("", "messageID");
  private static final javax.xml.namespace.QName          BASE_LANGUAGE       = QNameTable.createQName("", "baseLanguage");
  private static final javax.xml.namespace.QName          MAXIMO_VERSION      = QNameTable.createQName("", "maximoVersion");
  private static final javax.xml.namespace.QName          STRING_TYPE         = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
  private static final javax.xml.namespace.QName          DATE_TIME_TYPE      = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
  private static final javax.xml.namespace.QName          CREATION_DATE_TIME  = QNameTable.createQName("", "creationDateTime");
  // ~ Constructors ----------------------------------------------------------

  public DeleteRAMSRResponseType_Ser(Class autoType, QName type,
      TypeDesc typeDesc)
  {
    super(autoType, type, typeDesc);
  }

  // ~ Public methods
  // --------------------------------------------------------------

  public void serialize(QName qname, Attributes attributes, Object value,
      SerializationContext context)
      throws IOException
  {
    // addAttributes is evaluated as an argument, so every attribute value is converted before
    // startElement writes the start tag; startElement must come before addElements and endElement
    // after it to keep the element balanced.
    context.startElement(qname, addAttributes(attributes, value, context));
    addElements(value, context);
    context.endElement();

  }

  /**
   * Method to be overriden by classes that require attributes to be added to
   * this element
   * 
   * @param attributes
   * @param value
   * @param context
   * @return
   * @throws IOException
   */
  protected Attributes addAttributes(Attributes attributes, Object value,
      SerializationContext context)
      throws IOException
  {

    DeleteRAMSRResponseType bean = (DeleteRAMSRResponseType) value;
    AttributesImpl attrs;
    // A null or empty incoming set starts a new AttributesImpl; otherwise the incoming attributes
    // are copied, so the caller's Attributes object is not changed and its entries come before the
    // bean's.
    if ((attributes == null) || (attributes.getLength() == 0)) {
      attrs = new AttributesImpl();
    } else {
      attrs = new AttributesImpl(attributes);
    }
    
    QName attrQName, attrTypeQName;
    Object propValue = null;
    
    
    // Each property is added only when non-null, so a bean with all five properties null yields
    // just the incoming attributes.
    propValue = bean.getCreationDateTime();
    if (propValue != null) {
      attrQName = CREATION_DATE_TIME;
      attrTypeQName = DATE_TIME_TYPE;
      // The local name is given literally, the qualified name comes from qName2String, and the
      // value is rendered as xsd:dateTime text; every attribute is typed CDATA.
      attrs.addAttribute("", "creationDateTime",
          context.qName2String(attrQName, true), "CDATA", context
              .getValueAsString(propValue, attrTypeQName));
    }

    propValue = bean.getBaseLanguage();
    if (propValue != null) {
      attrQName = BASE_LANGUAGE;
      attrTypeQName = STRING_TYPE;
      attrs.addAttribute("", "baseLanguage", context.qName2String(attrQName,
          true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
    }
    
    propValue = bean.getTransLanguage();
    if (propValue != null) {
      attrQName = TRANS_LANGUAGE;
      attrTypeQName = STRING_TYPE;
      attrs.addAttribute("", "transLanguage", context.qName2String(attrQName,
          true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
    }
    
    propValue = bean.getMessageID();
    if (propValue != null) {
      attrQName = MESSAGE_ID;
      attrTypeQName = STRING_TYPE;
      attrs.addAttribute("", "messageID", context.qName2String(attrQName,
          true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
    }

    propValue = bean.getMaximoVersion();
    if (propValue != null) {
      attrQName = MAXIMO_VERSION;
      // Unlike the three string attributes, maximoVersion is rendered with the maximo
      // MaximoVersionType.
      attrTypeQName = MAXIMO_VERSION_TYPE;
      attrs.addAttribute("", "maximoVersion",
          context.qName2String(attrQName, true), "CDATA", context
              .getValueAsString(propValue, attrTypeQName));
    }
    
    // Attribute order follows the order of the checks above, since each addAttribute call appends.
    return attrs;
  }

  /**
   * Method to be overriden by classes that require elements to be added to
   * this element
   * 
   * @param value
   * @param context
   * @throws IOException
   */
  protected void addElements(Object value, SerializationContext context)
      throws IOException
  {

  }

}
