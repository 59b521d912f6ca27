package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Bean serializer implementation
 * 
 */

public class DeleteRAMSRType_Ser
    extends BeanSerializer
{
  // ~ Static fields/initializers ---------------------------------------------

  private static final javax.xml.namespace.QName         MESSAGE_ID          = QNameTable.createQName("", "messageID");
  private static final javax.xml.namespace.QName         RAMSR_SET           = QNameTable.createQName("http://www.ibm.com/maximo", "RAMSRSet");
  private static final javax.xml.namespace.QName         MAXIMO_VERSION      = QNameTable.createQName("", "maximoVersion");
  private static final javax.xml.namespace.QName         RAMSR_SET_TYPE      = QNameTable.createQName("http://www.ibm.com/maximo", "RAMSRSetType");
  private static final javax.xml.namespace.QName         CREATION_DATE_TIME  = QNameTable.createQName("", "creationDateTime");
  private static final javax.xml.namespace.QName         BASE_LANGUAGE       = QNameTable.createQName("", "baseLanguage");
  private static final javax.xml.namespace.QName         MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
  private static final javax.xml.namespace.QName         STRING_TYPE         = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
  private static final javax.xml.namespace.QName         DATE_TIME_TYPE      = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
  private static final javax.xml.namespace.QName         TRANS_LANGUAGE      = QNameTable.createQName("", "transLanguage");
  
  
  // ~ Constructors ----------------------------------------------------------

  public DeleteRAMSRType_Ser(Class autoType, QName type, TypeDesc typeDesc)
  {
    super(autoType, type, typeDesc);
  }

  // ~ Public methods
  // --------------------------------------------------------------

  /**
   * Serialize this element and its children to the outgoing stream. This
   * operates in three parts. It will call the attributes and elements abstract
   * method so that the implementing serializers can identify the respective
   * children. The attributes and elements method must be overriden to support
   * their parsing needs
   * 
   * 
   * @param qname -
   *          the XMLqname that represents this value object
   * @param attributes -
   *          the attributes representing the internals of the XML that will be
   *          included with this XML element
   * 
   * @param value -
   *          the value object that is being serialized
   * 
   * @param context -
   *          the context of the serialization which holds needed information
   */
  public void serialize(QName qname, Attributes attributes, Object value,
      SerializationContext context)
      throws IOException
  {
    // addAttributes runs before startElement opens the element, including the prefix it registers
    // at its end. The RAMSRSet child is then written inside the element.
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

    DeleteRAMSRType bean = (DeleteRAMSRType) value;
    AttributesImpl attrs;
    // A non-empty set from the caller is copied rather than appended to, so the caller's
    // Attributes object is left unchanged.
    if ((attributes == null) || (attributes.getLength() == 0)) {
      attrs = new AttributesImpl();
    } else {
      attrs = new AttributesImpl(attributes);
    }
    
    QName attrQName, attrTypeQName;
    Object propValue = null;
    
    
    // A property becomes an attribute only when it is non-null. A null property leaves the
    // attribute out, and attributes keep the order in which they are added.
    propValue = bean.getCreationDateTime();
    if (propValue != null) {
      attrQName = CREATION_DATE_TIME;
      attrTypeQName = DATE_TIME_TYPE;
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

    // maximoVersion is converted with the MaximoVersionType schema type, not xsd:string.
    propValue = bean.getMaximoVersion();
    if (propValue != null) {
      attrQName = MAXIMO_VERSION;
      attrTypeQName = MAXIMO_VERSION_TYPE;
      attrs.addAttribute("", "maximoVersion",
          context.qName2String(attrQName, true), "CDATA", context
              .getValueAsString(propValue, attrTypeQName));
    }

    // This code runs while the startElement argument is being evaluated. The prefix for the
    // RAMSRSet namespace therefore exists before this element is opened, not only when the child
    // is written.
    QName qName = RAMSR_SET;
    context.qName2String(qName, true); // Create the namespace prefix first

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
    // Writes the single RAMSRSet child with the RAMSRSetType schema type.
    DeleteRAMSRType bean = (DeleteRAMSRType) value;
    QName propQName = RAMSR_SET;

    Object propValue = null;
    propValue = bean.getRAMSRSet();

    // propValue is passed on even when it is null. serializeChild decides how a null set is
    // written.
    serializeChild(propQName, null, propValue, RAMSR_SET_TYPE, true, null,
        context);
  }
  
}
