/*
 * Writes a CreateRAMOMPResponseType bean as a single XML element for the web services engine's
 * bean serialization. serialize opens the element with the attributes built by addAttributes, lets
 * addElements write the one OMPMboKeySet child, and then closes the element, so those three calls
 * must stay in that order. Five header properties become unqualified attributes, and each one is
 * skipped when its getter returns null. The key set is always handed to serializeChild. The QName
 * constants are created once per class and shared by every call.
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

public class CreateRAMOMPResponseType_Ser extends BeanSerializer {
   /**
    * Attribute names use the empty namespace URI, so they are written unqualified. The _TYPE_
    * constants only choose how getValueAsString turns each value into text.
    */
   private static final QName TRANS_LANGUAGE_QNAME = QNameTable
         .createQName("", "transLanguage");
   private static final QName MESSAGE_ID_QNAME = QNameTable.createQName("",
         "messageID");
   private static final QName MAXIMO_VERSION_QNAME = QNameTable.createQName("",
         "maximoVersion");
   private static final QName OMP_MBO_KEY_SET_TYPE_QNAME = QNameTable
         .createQName("http://www.ibm.com/maximo", "OMPMboKeySetType");
   private static final QName CREATION_DATE_TIME_QNAME = QNameTable
         .createQName("", "creationDateTime");
   private static final QName BASE_LANGUAGE_QNAME = QNameTable.createQName("",
         "baseLanguage");
   private static final QName OMP_MBO_KEY_SET_QNAME = QNameTable.createQName(
         "http://www.ibm.com/maximo", "OMPMboKeySet");
   private static final QName MAXIMO_VERSION_TYPE_QNAME = QNameTable
         .createQName("http://www.ibm.com/maximo", "MaximoVersionType");
   private static final QName STRING_TYPE_QNAME = QNameTable.createQName(
         "http://www.w3.org/2001/XMLSchema", "string");
   private static final QName DATE_TIME_TYPE_QNAME = QNameTable.createQName(
         "http://www.w3.org/2001/XMLSchema", "dateTime");

   public CreateRAMOMPResponseType_Ser(Class _javaType, QName _xmlType,
         TypeDesc _typeDesc) {
      super(_javaType, _xmlType, _typeDesc);
   }

   /**
    * Attributes are built before startElement because they belong to the start tag. Anything
    * written after startElement and before endElement becomes content of this element.
    */
   public void serialize(QName name, Attributes attributes, Object value,
         SerializationContext context) throws IOException {
      context.startElement(name, addAttributes(attributes, value, context));
      addElements(value, context);
      context.endElement();
   }

   protected Attributes addAttributes(Attributes attributes, Object value,
         SerializationContext context) throws IOException {
      CreateRAMOMPResponseType bean = (CreateRAMOMPResponseType) value;
      AttributesImpl attrs;
      // Incoming attributes are copied rather than modified, and the bean's attributes are
      // appended after them. A null or empty list starts from an empty set, so a bean whose header
      // properties are all null yields an element with no attributes.
      if ((attributes == null) || (attributes.getLength() == 0))
         attrs = new AttributesImpl();
      else {
         attrs = new AttributesImpl(attributes);
      }

      // Example: with creationDateTime set to a Calendar, baseLanguage "EN" and the rest null, the
      // element gets creationDateTime in xsd:dateTime text form and baseLanguage="EN", with
      // nothing for transLanguage, messageID or maximoVersion.
      Object propValue = bean.getCreationDateTime();
      QName attrQName;
      QName attrTypeQName;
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
      propValue = bean.getMaximoVersion();
      if (propValue != null) {
         attrQName = MAXIMO_VERSION_QNAME;
         // maximoVersion is converted using the Maximo version type rather than xsd:string, but
         // the attribute is still typed CDATA.
         attrTypeQName = MAXIMO_VERSION_TYPE_QNAME;
         attrs.addAttribute("", "maximoVersion",
               context.qName2String(attrQName, true), "CDATA", context
                     .getValueAsString(propValue, attrTypeQName));
      }
      QName elemQName = OMP_MBO_KEY_SET_QNAME;
      context.qName2String(elemQName, true);
      return attrs;
   }

   protected void addElements(Object value, SerializationContext context)
         throws IOException {
      CreateRAMOMPResponseType bean = (CreateRAMOMPResponseType) value;

      QName propQName = OMP_MBO_KEY_SET_QNAME;
      Object propValue = bean.getOMPMboKeySet();
      // Unlike the attributes, the key set is passed on even when it is null, which leaves null
      // handling to serializeChild. This response passes false in the flag position where
      // CreateRAMOMPType_Ser passes true.
      serializeChild(propQName, null, propValue, OMP_MBO_KEY_SET_TYPE_QNAME,
            false, null, context);
   }
}
