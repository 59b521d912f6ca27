/*
 * Turns a CreateRAMOMPType request bean into one XML element and is the write side matching
 * CreateRAMOMPType_Deser. serialize writes the start tag with the attributes from addAttributes,
 * then the RAMOMPSet child from addElements, then the end tag. The five header properties that the
 * deserializer reads (creationDateTime, baseLanguage, transLanguage, messageID and maximoVersion)
 * become attributes only when they are non-null.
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

public class CreateRAMOMPType_Ser extends BeanSerializer {
   private static final QName TRANS_LANGUAGE_QNAME = QNameTable
         .createQName("", "transLanguage");
   /**
    * Names the XML type of the RAMOMPSet child and is passed to serializeChild. The deserializer
    * has no such constant, because it receives the child already as an object.
    */
   private static final QName RAM_OMP_SET_TYPE_QNAME = QNameTable
         .createQName("http://www.ibm.com/maximo", "RAMOMPSetType");
   private static final QName MESSAGE_ID_QNAME = QNameTable.createQName("",
         "messageID");
   private static final QName MAXIMO_VERSION_QNAME = QNameTable.createQName("",
         "maximoVersion");
   private static final QName CREATION_DATE_TIME_QNAME = QNameTable
         .createQName("", "creationDateTime");
   private static final QName BASE_LANGUAGE_QNAME = QNameTable.createQName("",
         "baseLanguage");
   private static final QName MAXIMO_VERSION_TYPE_QNAME = QNameTable
         .createQName("http://www.ibm.com/maximo", "MaximoVersionType");
   private static final QName STRING_TYPE_QNAME = QNameTable.createQName(
         "http://www.w3.org/2001/XMLSchema", "string");
   private static final QName DATE_TIME_TYPE_QNAME = QNameTable.createQName(
         "http://www.w3.org/2001/XMLSchema", "dateTime");
   private static final QName RAM_OMP_SET_QNAME = QNameTable.createQName(
         "http://www.ibm.com/maximo", "RAMOMPSet");

   public CreateRAMOMPType_Ser(Class _javaType, QName _xmlType,
         TypeDesc _typeDesc) {
      super(_javaType, _xmlType, _typeDesc);
   }

   /**
    * Order matters here. The attribute list must be complete when startElement writes the opening
    * tag, and endElement must follow addElements so that the RAMOMPSet child lands inside this
    * element.
    */
   public void serialize(QName name, Attributes attributes, Object value,
         SerializationContext context) throws IOException {
      context.startElement(name, addAttributes(attributes, value, context));
      addElements(value, context);
      context.endElement();
   }

   protected Attributes addAttributes(Attributes attributes, Object value,
         SerializationContext context) throws IOException {
      CreateRAMOMPType bean = (CreateRAMOMPType) value;
      AttributesImpl attrs;
      // Any attributes from the caller are copied into a fresh AttributesImpl and kept ahead of
      // the bean's own. An empty list and a null list are handled alike and give a fresh empty
      // set.
      if ((attributes == null) || (attributes.getLength() == 0))
         attrs = new AttributesImpl();
      else {
         attrs = new AttributesImpl(attributes);
      }

      Object propValue = bean.getCreationDateTime();
      QName attrQName;
      QName attrTypeQName;
      // Each attribute is added with an empty namespace URI, its local name, the prefixed form
      // returned by qName2String, the SAX type CDATA, and the value converted to text by its
      // schema type. For the Calendar here, that type is xsd:dateTime.
      if (propValue != null) {
         attrQName = CREATION_DATE_TIME_QNAME;
         attrTypeQName = DATE_TIME_TYPE_QNAME;
         attrs.addAttribute("", "creationDateTime",
               context.qName2String(attrQName, true), "CDATA", context
                     .getValueAsString(propValue, attrTypeQName));
      }
      propValue = bean.getBaseLanguage();
      if (propValue != null) {
         attrQName = BASE_LANGUAGE_QNAME;
         attrTypeQName = STRING_TYPE_QNAME;
         attrs.addAttribute("", "baseLanguage",
               context.qName2String(attrQName, true), "CDATA", context
                     .getValueAsString(propValue, attrTypeQName));
      }
      propValue = bean.getTransLanguage();
      if (propValue != null) {
         attrQName = TRANS_LANGUAGE_QNAME;
         attrTypeQName = STRING_TYPE_QNAME;
         attrs.addAttribute("", "transLanguage",
               context.qName2String(attrQName, true), "CDATA", context
                     .getValueAsString(propValue, attrTypeQName));
      }
      propValue = bean.getMessageID();
      if (propValue != null) {
         attrQName = MESSAGE_ID_QNAME;
         attrTypeQName = STRING_TYPE_QNAME;
         attrs.addAttribute("", "messageID",
               context.qName2String(attrQName, true), "CDATA", context
                     .getValueAsString(propValue, attrTypeQName));
      }
      // A null maximoVersion, like the other null properties, leaves the attribute out entirely
      // rather than writing an empty value.
      propValue = bean.getMaximoVersion();
      if (propValue != null) {
         attrQName = MAXIMO_VERSION_QNAME;
         attrTypeQName = MAXIMO_VERSION_TYPE_QNAME;
         attrs.addAttribute("", "maximoVersion",
               context.qName2String(attrQName, true), "CDATA", context
                     .getValueAsString(propValue, attrTypeQName));
      }
      QName elemQName = RAM_OMP_SET_QNAME;
      context.qName2String(elemQName, true);
      return attrs;
   }

   protected void addElements(Object value, SerializationContext context)
         throws IOException {
      CreateRAMOMPType bean = (CreateRAMOMPType) value;

      QName propQName = RAM_OMP_SET_QNAME;
      Object propValue = bean.getRAMOMPSet();
      // The RAMOMPSet child is handed over even when getRAMOMPSet returns null. It is passed with
      // true in the flag position where both response serializers pass false.
      serializeChild(propQName, null, propValue, RAM_OMP_SET_TYPE_QNAME, true,
            null, context);
   }
}
