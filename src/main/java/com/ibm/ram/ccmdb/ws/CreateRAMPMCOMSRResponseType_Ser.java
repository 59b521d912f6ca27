/*
 * Produces the XML element for a CreateRAMPMCOMSRResponseType bean and is the counterpart of
 * CreateRAMPMCOMSRResponseType_Deser. serialize calls addAttributes for the start tag and
 * addElements for the PMCOMSRMboKeySet child, then closes the element. Header properties with null
 * values are dropped from the attribute list, but the key set child is always passed on to
 * serializeChild.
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

public class CreateRAMPMCOMSRResponseType_Ser extends
      BeanSerializer {
   private static final QName MESSAGE_ID_QNAME = QNameTable.createQName("",
         "messageID");
   private static final QName PMCOMSR_MBO_KEY_SET_QNAME = QNameTable
         .createQName("http://www.ibm.com/maximo", "PMCOMSRMboKeySet");
   private static final QName MAXIMO_VERSION_QNAME = QNameTable.createQName("",
         "maximoVersion");
   /**
    * The XML type of the key set child, passed to serializeChild along with the child's value.
    */
   private static final QName PMCOMSR_MBO_KEY_SET_TYPE_QNAME = QNameTable
         .createQName("http://www.ibm.com/maximo", "PMCOMSRMboKeySetType");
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
   private static final QName TRANS_LANGUAGE_QNAME = QNameTable
         .createQName("", "transLanguage");

   public CreateRAMPMCOMSRResponseType_Ser(Class _javaType,
         QName _xmlType, TypeDesc _typeDesc) {
      super(_javaType, _xmlType, _typeDesc);
   }

   /**
    * Computing the attributes inside the startElement call keeps them in the opening tag. Moving
    * addElements before startElement would write the child outside this element.
    */
   public void serialize(QName name, Attributes attributes, Object value,
         SerializationContext context) throws IOException {
      context.startElement(name, addAttributes(attributes, value, context));
      addElements(value, context);
      context.endElement();
   }

   protected Attributes addAttributes(Attributes attributes, Object value,
         SerializationContext context) throws IOException {
      CreateRAMPMCOMSRResponseType bean = (CreateRAMPMCOMSRResponseType) value;
      AttributesImpl attrs;
      // Attributes supplied by the caller are kept: a non-empty list is copied and the bean's
      // attributes are appended to the copy. Null and zero-length lists both start from an empty
      // AttributesImpl.
      if ((attributes == null) || (attributes.getLength() == 0))
         attrs = new AttributesImpl();
      else {
         attrs = new AttributesImpl(attributes);
      }

      // propValue is reused for each of the five getters in turn, and attrQName and attrTypeQName
      // are assigned only inside the non-null branches. Example: if only messageID "M1" and
      // maximoVersion are set, the result holds just those two attributes, messageID="M1" and
      // maximoVersion as text converted through the Maximo version type.
      Object propValue = bean.getCreationDateTime();
      QName attrQName;
      QName attrTypeQName;
      if (propValue != null) {
         attrQName = CREATION_DATE_TIME_QNAME;
         attrTypeQName = DATE_TIME_TYPE_QNAME;
         // The qualified-name argument comes from qName2String applied to the empty-namespace
         // QName. The value is converted through getValueAsString using xsd:dateTime.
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
         attrTypeQName = MAXIMO_VERSION_TYPE_QNAME;
         attrs.addAttribute("", "maximoVersion",
               context.qName2String(attrQName, true), "CDATA", context
                     .getValueAsString(propValue, attrTypeQName));
      }
      QName elemQName = PMCOMSR_MBO_KEY_SET_QNAME;
      context.qName2String(elemQName, true);
      return attrs;
   }

   protected void addElements(Object value, SerializationContext context)
         throws IOException {
      CreateRAMPMCOMSRResponseType bean = (CreateRAMPMCOMSRResponseType) value;

      QName propQName = PMCOMSR_MBO_KEY_SET_QNAME;
      Object propValue = bean.getPMCOMSRMboKeySet();
      // false is passed in the same flag position where CreateRAMOMPType_Ser passes true. A null
      // key set is left for serializeChild to handle.
      serializeChild(propQName, null, propValue,
            PMCOMSR_MBO_KEY_SET_TYPE_QNAME, false, null, context);
   }
}
