/*
 * Rebuilds a RAMOMP_OMPCIRLNType bean from XML. createValue puts an empty bean in the inherited
 * value field, and the engine then offers each decoded part to the try methods. The attributes
 * relationship and deleteForInsert arrive as strings, while the five child elements arrive already
 * decoded as objects of the MX types and are cast to their setter types. Each method returns true
 * when it consumed the name and false otherwise; no string elements or lists are accepted.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMOMP_OMPCIRLNType_Deser extends BeanDeserializer {
    // Type metadata 
    private static final QName CHANGEBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEBY");
    private static final QName CHANGEDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEDATE");
    private static final QName CIGUID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CIGUID");
    private static final QName CISOURCETOKEN_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CISOURCETOKEN");
    private static final QName OMPCIRLNID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OMPCIRLNID");
    private static final QName PROCESSING_ACTION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
    private static final QName DELETE_FOR_INSERT_QNAME = QNameTable.createQName("", "deleteForInsert");
    private static final QName ACTION_QNAME = QNameTable.createQName("", "action");
    private static final QName STRING_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName RELATIONSHIP_QNAME = QNameTable.createQName("", "relationship");
    
    public RAMOMP_OMPCIRLNType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    
    }
    
    /**
     * The try methods cast value to RAMOMP_OMPCIRLNType and write into it, so this must run before
     * any of them.
     */
    public void createValue() {
        value = new RAMOMP_OMPCIRLNType();
    }
    
    protected boolean tryElementSetFromString(QName qName, String strValue) {
        return false;
    }
    
    /**
     * Names compare with ==, so only the same QName instance matches; relationship="X" in the
     * empty namespace calls setRelationship("X"), and an unmatched attribute name returns false.
     */
    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
         if (qName == RELATIONSHIP_QNAME) {  
                  ((RAMOMP_OMPCIRLNType) value).setRelationship(strValue); 
                  return true;
     
         }
     
         if (qName == DELETE_FOR_INSERT_QNAME) {  
                  ((RAMOMP_OMPCIRLNType) value).setDeleteForInsert(strValue); 
                  return true;
     
         }
     
        return false;
    }
    
    /**
     * Each cast assumes the engine decoded the element to the setter's type, for instance
     * CHANGEDATE to MXDateTimeType and OMPCIRLNID to MXLongType; any other type throws
     * ClassCastException.
     */
    protected boolean tryElementSetFromObject(QName qName, Object objValue) {
         if (qName == CHANGEBY_QNAME) {  
          ((RAMOMP_OMPCIRLNType) value).setCHANGEBY((MXStringType) objValue); 
          return true;
        
         }
     
         if (qName == CHANGEDATE_QNAME) {  
          ((RAMOMP_OMPCIRLNType) value).setCHANGEDATE((MXDateTimeType) objValue); 
          return true;
        
         }
     
         if (qName == CIGUID_QNAME) {  
          ((RAMOMP_OMPCIRLNType) value).setCIGUID((MXStringType) objValue); 
          return true;
        
         }
     
         if (qName == CISOURCETOKEN_QNAME) {  
          ((RAMOMP_OMPCIRLNType) value).setCISOURCETOKEN((MXStringType) objValue); 
          return true;
        
         }
     
         // Names are checked one after another and the first match returns, so each element sets
         // exactly one property.
         if (qName == OMPCIRLNID_QNAME) {  
          ((RAMOMP_OMPCIRLNType) value).setOMPCIRLNID((MXLongType) objValue); 
          return true;
        
         }
     
        return false;
    }
    
    protected boolean tryElementSetFromList(QName qName, List listValue) {
        return false;
     }

}
