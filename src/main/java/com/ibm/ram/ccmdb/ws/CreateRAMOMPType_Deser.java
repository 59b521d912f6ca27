/*
 * Rebuilds a CreateRAMOMPType bean from XML for the web services engine's bean deserializer.
 * createValue must run first, because every hook casts and changes the inherited value field. The
 * try methods then receive attribute and child element names one at a time and return true only
 * when they stored the item. Five header attributes are set from their text, and the RAMOMPSet
 * child arrives as an object that is already deserialized.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class CreateRAMOMPType_Deser extends BeanDeserializer {
   private static final QName TRANS_LANGUAGE_QNAME = QNameTable
         .createQName("", "transLanguage");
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

   public CreateRAMOMPType_Deser(Class _javaType, QName _xmlType,
         TypeDesc _typeDesc) {
      super(_javaType, _xmlType, _typeDesc);
   }

   public void createValue() {
      value = new CreateRAMOMPType();
   }

   /**
    * No child element is set from text here. The RAMOMPSet child is accepted only in object form,
    * so this always returns false.
    */
   protected boolean tryElementSetFromString(QName qName, String strValue) {
      return false;
   }

   protected boolean tryAttributeSetFromString(QName qName, String strValue) {
      // Names are compared with ==, so a match needs the same QName instance as the constant, and
      // an equal but distinct QName falls through to false. creationDateTime is the one attribute
      // that is parsed, into a Calendar; the other four are stored as the raw string.
      if (qName == CREATION_DATE_TIME_QNAME) {
         ((CreateRAMOMPType) value)
               .setCreationDateTime(SimpleDeserializer
                     .parseDateTimeToCalendar(strValue));
         return true;
      }
      if (qName == BASE_LANGUAGE_QNAME) {
         ((CreateRAMOMPType) value).setBaseLanguage(strValue);
         return true;
      }
      if (qName == TRANS_LANGUAGE_QNAME) {
         ((CreateRAMOMPType) value).setTransLanguage(strValue);
         return true;
      }
      if (qName == MESSAGE_ID_QNAME) {
         ((CreateRAMOMPType) value).setMessageID(strValue);
         return true;
      }
      if (qName == MAXIMO_VERSION_QNAME) {
         ((CreateRAMOMPType) value).setMaximoVersion(strValue);
         return true;
      }
      return false;
   }

   protected boolean tryElementSetFromObject(QName qName, Object objValue) {
      // The cast assumes the child was deserialized as a RAMOMPSetType, and any other object type
      // raises ClassCastException. Other element names are declined.
      if (qName == RAM_OMP_SET_QNAME) {
         ((CreateRAMOMPType) value)
               .setRAMOMPSet((RAMOMPSetType) objValue);
         return true;
      }
      return false;
   }

   protected boolean tryElementSetFromList(QName qName, List listValue) {
      return false;
   }
}
