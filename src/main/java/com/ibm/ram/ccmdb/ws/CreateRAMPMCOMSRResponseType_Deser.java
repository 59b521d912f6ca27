/*
 * Reads a CreateRAMPMCOMSRResponseType bean back from XML and mirrors
 * CreateRAMPMCOMSRResponseType_Ser. After createValue puts an empty bean in the inherited value
 * field, the engine offers each attribute and child through the try hooks, and a hook returns true
 * only when it stored the item. The five header attributes come in as text. The PMCOMSRMboKeySet
 * child comes in as an object that its own deserializer has already built.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class CreateRAMPMCOMSRResponseType_Deser extends
      BeanDeserializer {
   private static final QName MESSAGE_ID_QNAME = QNameTable.createQName("",
         "messageID");
   private static final QName PMCOMSR_MBO_KEY_SET_QNAME = QNameTable
         .createQName("http://www.ibm.com/maximo", "PMCOMSRMboKeySet");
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
   private static final QName TRANS_LANGUAGE_QNAME = QNameTable
         .createQName("", "transLanguage");

   public CreateRAMPMCOMSRResponseType_Deser(Class _javaType,
         QName _xmlType, TypeDesc _typeDesc) {
      super(_javaType, _xmlType, _typeDesc);
   }

   /**
    * This must run before any try hook, because each hook casts value and calls a setter on it. A
    * null value there would throw NullPointerException.
    */
   public void createValue() {
      value = new CreateRAMPMCOMSRResponseType();
   }

   protected boolean tryElementSetFromString(QName qName, String strValue) {
      return false;
   }

   /**
    * Matching uses reference equality against the QName constants, so only the same instance
    * matches. Only creationDateTime goes through parseDateTimeToCalendar. baseLanguage,
    * transLanguage, messageID and maximoVersion keep the text exactly as received, and an unknown
    * attribute name returns false.
    */
   protected boolean tryAttributeSetFromString(QName qName, String strValue) {
      if (qName == CREATION_DATE_TIME_QNAME) {
         ((CreateRAMPMCOMSRResponseType) value)
               .setCreationDateTime(SimpleDeserializer
                     .parseDateTimeToCalendar(strValue));
         return true;
      }
      if (qName == BASE_LANGUAGE_QNAME) {
         ((CreateRAMPMCOMSRResponseType) value).setBaseLanguage(strValue);
         return true;
      }
      if (qName == TRANS_LANGUAGE_QNAME) {
         ((CreateRAMPMCOMSRResponseType) value).setTransLanguage(strValue);
         return true;
      }
      if (qName == MESSAGE_ID_QNAME) {
         ((CreateRAMPMCOMSRResponseType) value).setMessageID(strValue);
         return true;
      }
      if (qName == MAXIMO_VERSION_QNAME) {
         ((CreateRAMPMCOMSRResponseType) value).setMaximoVersion(strValue);
         return true;
      }
      return false;
   }

   protected boolean tryElementSetFromObject(QName qName, Object objValue) {
      // The key set object is cast to PMCOMSRMboKeySetType, and a child of any other Java type
      // raises ClassCastException.
      if (qName == PMCOMSR_MBO_KEY_SET_QNAME) {
         ((CreateRAMPMCOMSRResponseType) value)
               .setPMCOMSRMboKeySet((PMCOMSRMboKeySetType) objValue);
         return true;
      }
      return false;
   }

   /**
    * No repeated child is collected into a list, so this always declines.
    */
   protected boolean tryElementSetFromList(QName qName, List listValue) {
      return false;
   }
}
