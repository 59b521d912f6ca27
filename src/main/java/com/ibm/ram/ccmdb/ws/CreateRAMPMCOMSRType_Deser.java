/*
 * Deserializes a CreateRAMPMCOMSRType request bean from XML. The engine first calls createValue to
 * put a new bean in the inherited value field, then hands each attribute to
 * tryAttributeSetFromString and each child to the element hooks; a return of true means the item
 * was stored on the bean. Only the RAMPMCOMSRSet child is accepted, and only as an already
 * deserialized object.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class CreateRAMPMCOMSRType_Deser extends
      BeanDeserializer {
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
   private static final QName RAMPMCOMSR_SET_QNAME = QNameTable.createQName(
         "http://www.ibm.com/maximo", "RAMPMCOMSRSet");
   private static final QName TRANS_LANGUAGE_QNAME = QNameTable
         .createQName("", "transLanguage");

   public CreateRAMPMCOMSRType_Deser(Class _javaType, QName _xmlType,
         TypeDesc _typeDesc) {
      super(_javaType, _xmlType, _typeDesc);
   }

   public void createValue() {
      value = new CreateRAMPMCOMSRType();
   }

   /**
    * Text-valued children are never taken here, so the set child must come through
    * tryElementSetFromObject.
    */
   protected boolean tryElementSetFromString(QName qName, String strValue) {
      return false;
   }

   /**
    * Each branch tests the name with ==, so it relies on the caller passing the same QName
    * instance as these constants. creationDateTime text is turned into a Calendar by
    * parseDateTimeToCalendar. The other four attributes are stored as given; for example,
    * messageID "M1" becomes setMessageID("M1"). Any other name returns false.
    */
   protected boolean tryAttributeSetFromString(QName qName, String strValue) {
      if (qName == CREATION_DATE_TIME_QNAME) {
         ((CreateRAMPMCOMSRType) value)
               .setCreationDateTime(SimpleDeserializer
                     .parseDateTimeToCalendar(strValue));
         return true;
      }
      if (qName == BASE_LANGUAGE_QNAME) {
         ((CreateRAMPMCOMSRType) value).setBaseLanguage(strValue);
         return true;
      }
      if (qName == TRANS_LANGUAGE_QNAME) {
         ((CreateRAMPMCOMSRType) value).setTransLanguage(strValue);
         return true;
      }
      if (qName == MESSAGE_ID_QNAME) {
         ((CreateRAMPMCOMSRType) value).setMessageID(strValue);
         return true;
      }
      if (qName == MAXIMO_VERSION_QNAME) {
         ((CreateRAMPMCOMSRType) value).setMaximoVersion(strValue);
         return true;
      }
      return false;
   }

   protected boolean tryElementSetFromObject(QName qName, Object objValue) {
      // A RAMPMCOMSRSet object that is not a RAMPMCOMSRSetType fails the cast with
      // ClassCastException. Other element names are declined.
      if (qName == RAMPMCOMSR_SET_QNAME) {
         ((CreateRAMPMCOMSRType) value)
               .setRAMPMCOMSRSet((RAMPMCOMSRSetType) objValue);
         return true;
      }
      return false;
   }

   /**
    * This bean takes no list-valued children, so the hook always returns false.
    */
   protected boolean tryElementSetFromList(QName qName, List listValue) {
      return false;
   }
}
