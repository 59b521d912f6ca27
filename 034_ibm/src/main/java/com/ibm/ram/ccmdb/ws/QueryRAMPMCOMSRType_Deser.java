package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Rebuilds a QueryRAMPMCOMSRType from XML. Attributes arrive as strings, and the RAMPMCOMSRQuery
 * child arrives as an object that is already built.
 */
public class QueryRAMPMCOMSRType_Deser extends BeanDeserializer {
   /* 
    * constructor of QueryRAMPMCOMSRType_Deser
    */
   public QueryRAMPMCOMSRType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
      super(_javaType, _xmlType, _typeDesc);
   }
   
   /**
    * Create the value of QueryRAMPMCOMSRType
    */
   public void createValue() {
        // Creates a fresh bean for each element. The try methods below fill it one field at a
        // time, so any attribute that is absent keeps the bean's default.
        value = new QueryRAMPMCOMSRType();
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
       // Names are compared with ==, so a match needs the same QName instance held in these
       // constants. An equal QName built separately falls through to false.
       if (qName == QName_0_44) {  
            // param Java Type is java.util.Calendar from primitive type dateTime
            ((QueryRAMPMCOMSRType) value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
           return true;
       }
       if (qName == QName_0_46) {
            // param Java Type is String from primitive type string
            ((QueryRAMPMCOMSRType) value).setBaseLanguage(strValue);
           return true;
       }
       if (qName == QName_0_0) {
            // param Java Type is String from primitive type string
            ((QueryRAMPMCOMSRType) value).setTransLanguage(strValue);
           return true;
       }
       if (qName == QName_0_47) {
            // param Java Type is String from primitive type string
            ((QueryRAMPMCOMSRType) value).setMessageID(strValue);
           return true;
       }
       if (qName == QName_0_48) {
            // param Java Type is String from type MaximoVersionType
            ((QueryRAMPMCOMSRType) value).setMaximoVersion(strValue);
           return true;
       }
       // uniqueResult is parsed to a Boolean. maxItems and rsStart become BigInteger, so large
       // values do not overflow.
       if (qName == QName_0_52) {
            // param Java Type is Boolean from primitive type boolean
            ((QueryRAMPMCOMSRType) value).setUniqueResult(SimpleDeserializer.parseBoolean(strValue));
           return true;
       }
       if (qName == QName_0_54) {
            // param Java Type is java.math.BigInteger from primitive type positiveInteger
            ((QueryRAMPMCOMSRType) value).setMaxItems(SimpleDeserializer.parseBigInteger(strValue));
           return true;
       }
       if (qName == QName_0_56) {
            // param Java Type is java.math.BigInteger from primitive type integer
            ((QueryRAMPMCOMSRType) value).setRsStart(SimpleDeserializer.parseBigInteger(strValue));
           return true;
       }
       // false means the attribute is not one of the eight handled here. rsCount and rsTotal, for
       // example, are not read on this type.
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
       if (qName == QName_2_58) {
           // param Java Type is com.ibm.ram.ccmdb.ws.RAMPMCOMSRQueryType from complex type RAMPMCOMSRQueryType
             ((QueryRAMPMCOMSRType) value).setRAMPMCOMSRQuery(( RAMPMCOMSRQueryType)obj);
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

    private final static QName QName_0_47 = QNameTable.createQName("", "messageID"); 
    private final static QName QName_1_55 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "positiveInteger"); 
    private final static QName QName_0_48 = QNameTable.createQName("", "maximoVersion"); 
    private final static QName QName_2_53 = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType"); 
    private final static QName QName_0_54 = QNameTable.createQName("", "maxItems"); 
    private final static QName QName_0_44 = QNameTable.createQName("", "creationDateTime"); 
    private final static QName QName_0_46 = QNameTable.createQName("", "baseLanguage"); 
    private final static QName QName_2_49 = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType"); 
    private final static QName QName_2_58 = QNameTable.createQName("http://www.ibm.com/maximo", "RAMPMCOMSRQuery"); 
    private final static QName QName_1_1 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"); 
    private final static QName QName_1_57 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer"); 
    private final static QName QName_0_52 = QNameTable.createQName("", "uniqueResult"); 
    private final static QName QName_1_45 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime"); 
    private final static QName QName_0_56 = QNameTable.createQName("", "rsStart"); 
    private final static QName QName_0_0 = QNameTable.createQName("", "transLanguage"); 
}
