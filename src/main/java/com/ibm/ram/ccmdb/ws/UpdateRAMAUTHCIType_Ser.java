/*
 * Writes an UpdateRAMAUTHCIType bean as one XML element. serialize asks addAttributes for the
 * attribute list built from the bean's five header properties, opens the element with that list,
 * has addElements write the single RAMAUTHCISet child, and then closes the element. The serializer
 * keeps no state between calls. Every element name, attribute name and schema type it writes comes
 * from the static QName constants at the end of the class.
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

public class UpdateRAMAUTHCIType_Ser extends BeanSerializer {
  /**
   * Constructor
   */
  public UpdateRAMAUTHCIType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
    super(_javaType, _xmlType, _typeDesc);
  } // ctor

  public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
      throws IOException {
    // addAttributes runs as an argument of startElement, so all attributes and the child's
    // namespace prefix are settled before the start tag is emitted.
    context.startElement(name, addAttributes(attributes, value, context));
    // The child must be written between startElement and endElement; swapping these calls would
    // put the set outside this element.
    addElements(value, context);
    context.endElement();
  }

  /**
   * Return an attributes object which contains any attributes that belongs to this object
   */
  protected Attributes addAttributes(Attributes _attributes, Object _instance, SerializationContext _context)
      throws IOException {
    // get a reference to the object 
    UpdateRAMAUTHCIType bean = (UpdateRAMAUTHCIType)_instance;
    AttributesImpl attrs;
    // Attributes from the caller are copied first, and addAttribute appends after them, so they
    // keep their place ahead of the bean's own; a null or empty list starts a fresh set.
    if (_attributes != null && _attributes.getLength() != 0)
      attrs = new AttributesImpl(_attributes);
    else attrs = new AttributesImpl();
    Object tmpObject;
    // Date property - creationDateTime
    tmpObject = bean.getCreationDateTime();
    // An attribute is added only when its getter returns non-null, so an unset property is left
    // out rather than written as an empty value.
    if(tmpObject!=null) {
      // The context turns the calendar into text using the xsd:dateTime type, and qName2String
      // with true gives the attribute's qualified name.
      attrs.addAttribute("", "creationDateTime", _context.qName2String(CREATION_DATE_TIME_QNAME, true), "CDATA", _context.getValueAsString(tmpObject, DATE_TIME_TYPE_QNAME));
    }
    // String property - baseLanguage
    tmpObject = bean.getBaseLanguage();
    if(tmpObject!=null) {
      attrs.addAttribute("", "baseLanguage", _context.qName2String(BASE_LANGUAGE_QNAME, true), "CDATA", _context.getValueAsString(tmpObject, STRING_TYPE_QNAME));
    }
    // String property - transLanguage
    tmpObject = bean.getTransLanguage();
    if(tmpObject!=null) {
      attrs.addAttribute("", "transLanguage", _context.qName2String(TRANS_LANGUAGE_QNAME, true), "CDATA", _context.getValueAsString(tmpObject, STRING_TYPE_QNAME));
    }
    // String property - messageID
    tmpObject = bean.getMessageID();
    if(tmpObject!=null) {
      attrs.addAttribute("", "messageID", _context.qName2String(MESSAGE_ID_QNAME, true), "CDATA", _context.getValueAsString(tmpObject, STRING_TYPE_QNAME));
    }
    // SimpleType property - maximoVersion
    tmpObject = bean.getMaximoVersion();
    if(tmpObject!=null) {
      // This value is converted against MaximoVersionType rather than xsd:string, so any
      // formatting tied to that schema type applies.
      attrs.addAttribute("", "maximoVersion", _context.qName2String(MAXIMO_VERSION_QNAME, true), "CDATA", _context.getValueAsString(tmpObject, MAXIMO_VERSION_TYPE_QNAME));
    }
    // register the namespace prefix of the child element
    _context.qName2String(RAMAUTHCI_SET_QNAME, true);
    return attrs;
  }

  /**
   * Serialize all the elements of the object if any
   */
  protected void addElements(Object _instance, SerializationContext _context)
      throws IOException {
    // get a reference to the object 
    UpdateRAMAUTHCIType bean = (UpdateRAMAUTHCIType)_instance;
    // The set is written as a RAMAUTHCISet child typed RAMAUTHCISetType, with no extra attributes;
    // its prefix was already registered in addAttributes, before the start tag was written.
    serializeChild(RAMAUTHCI_SET_QNAME, null, bean.getRAMAUTHCISet(), RAMAUTHCI_SET_TYPE_QNAME, true, null, _context);
  }

  /**
   * Attribute names use the empty namespace, while the child element and type names sit in their
   * schema namespaces.
   */
  private static final QName MESSAGE_ID_QNAME = QNameTable.createQName("", "messageID");
  private static final QName MAXIMO_VERSION_QNAME = QNameTable.createQName("", "maximoVersion");
  private static final QName CREATION_DATE_TIME_QNAME = QNameTable.createQName("", "creationDateTime");
  private static final QName BASE_LANGUAGE_QNAME = QNameTable.createQName("", "baseLanguage");
  private static final QName MAXIMO_VERSION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
  private static final QName RAMAUTHCI_SET_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCISet");
  private static final QName RAMAUTHCI_SET_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCISetType");
  private static final QName STRING_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
  private static final QName DATE_TIME_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
  private static final QName TRANS_LANGUAGE_QNAME = QNameTable.createQName("", "transLanguage");
} // class UpdateRAMAUTHCIType_Ser
