package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Rebuilds a QueryRAMSRResponseType from XML. Attributes arrive as strings, and the RAMSRSet child
 * arrives as an object that is already built.
 */
public class QueryRAMSRResponseType_Deser extends BeanDeserializer {
   /* 
    * constructor of QueryRAMSRResponseType_Deser
    */
   public QueryRAMSRResponseType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
      super(_javaType, _xmlType, _typeDesc);
   }
   
   /**
    * Create the value of QueryRAMSRResponseType
    */
   public void createValue() {
        // Creates a fresh bean for each element. Any attribute that is absent keeps the bean's
        // default.
        value = new QueryRAMSRResponseType();
   }
   

   /**
    * Try to set from a String.
    * This is for elements with mixed-type contents: "text and elements".
    * "text and elements" is not supported.
    * 
    * @param qName the qualified name.
    * @param strValue the value to set to.
    * @return true if the operation succeed.               
    */
   protected boolean tryElementSetFromString(QName qName, String strValue) {
       // Always returns false, so text mixed into this element is never stored on the bean.
       return false; 
   } 

   /**
    * try to set from a String
    * @param qName qualified name
    * @param strValue the string representation of the value to be set
    * @return return true if the operation succeeds                
    */
   protected boolean tryAttributeSetFromString(QName qName, String strValue) {
       // Names are compared with ==, so only the QName instances held in these constants match. An
       // equal QName built separately falls through to false.
       if (qName == QName_0_41) {  
            // param Java Type is java.util.Calendar from primitive type dateTime
            ((QueryRAMSRResponseType) value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
           return true;
       }
       if (qName == QName_0_43) {
            // param Java Type is String from primitive type string
            ((QueryRAMSRResponseType) value).setBaseLanguage(strValue);
           return true;
       }
       if (qName == QName_0_0) {
            // param Java Type is String from primitive type string
            ((QueryRAMSRResponseType) value).setTransLanguage(strValue);
           return true;
       }
       if (qName == QName_0_44) {
            // param Java Type is String from primitive type string
            ((QueryRAMSRResponseType) value).setMessageID(strValue);
           return true;
       }
       if (qName == QName_0_45) {
            // param Java Type is String from type MaximoVersionType
            ((QueryRAMSRResponseType) value).setMaximoVersion(strValue);
           return true;
       }
       // The three counters become BigInteger, so values beyond the long range still parse. For
       // example, rsTotal="95" gives BigInteger 95.
       if (qName == QName_0_53) {
            // param Java Type is java.math.BigInteger from primitive type integer
            ((QueryRAMSRResponseType) value).setRsStart(SimpleDeserializer.parseBigInteger(strValue));
           return true;
       }
       if (qName == QName_0_59) {
            // param Java Type is java.math.BigInteger from primitive type integer
            ((QueryRAMSRResponseType) value).setRsCount(SimpleDeserializer.parseBigInteger(strValue));
           return true;
       }
       if (qName == QName_0_60) {
            // param Java Type is java.math.BigInteger from primitive type integer
            ((QueryRAMSRResponseType) value).setRsTotal(SimpleDeserializer.parseBigInteger(strValue));
           return true;
       }
       // false means the attribute is not one of the eight handled here. uniqueResult and
       // maxItems, for example, are not read on this type.
       return false; 
   }

   /**
    * Try to set from an Object
    * 
    * @param qName the qualified name.
    * @param obj the object to set to.
    * @return true if the operation succeed.                
    */ 
   protected boolean tryElementSetFromObject(QName qName, Object obj) {
       // The object is cast without a check, so a child of any other type raises
       // ClassCastException.
       if (qName == QName_2_47) {
           // param Java Type is com.ibm.ram.ccmdb.ws.RAMSRSetType from complex type RAMSRSetType
             ((QueryRAMSRResponseType) value).setRAMSRSet(( RAMSRSetType)obj);
           return true;
       }
       return false; 
   }

   /**
    * Try to set from an collection
    * 
    * @param qName the qualified name.
    * @param lst the list to set to.
    * @return true if the operation succeed.                
    */
   protected boolean tryElementSetFromList(QName qName, List lst) {
       // The bean has no list-valued element, so this never handles a name.
       return false; 
   } 

    private final static QName QName_0_44 = QNameTable.createQName("", "messageID"); 
    private final static QName QName_2_47 = QNameTable.createQName("http://www.ibm.com/maximo", "RAMSRSet"); 
    private final static QName QName_0_45 = QNameTable.createQName("", "maximoVersion"); 
    private final static QName QName_0_59 = QNameTable.createQName("", "rsCount"); 
    private final static QName QName_0_41 = QNameTable.createQName("", "creationDateTime"); 
    private final static QName QName_0_43 = QNameTable.createQName("", "baseLanguage"); 
    private final static QName QName_2_46 = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType"); 
    private final static QName QName_0_60 = QNameTable.createQName("", "rsTotal"); 
    private final static QName QName_1_1 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"); 
    private final static QName QName_1_54 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer"); 
    private final static QName QName_1_42 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime"); 
    private final static QName QName_0_53 = QNameTable.createQName("", "rsStart"); 
    private final static QName QName_0_0 = QNameTable.createQName("", "transLanguage"); 
}
