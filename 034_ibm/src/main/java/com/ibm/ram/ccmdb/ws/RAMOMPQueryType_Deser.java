/*
 * Rebuilds a RAMOMPQueryType bean from parsed XML. createValue puts an empty bean in the inherited
 * value field. The engine then offers each decoded child element or attribute to the try methods,
 * which set the matching property and return true, or return false for a name they do not handle.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMOMPQueryType_Deser extends BeanDeserializer {
    // Type metadata 
    private static final QName WHERE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "WHERE");
    private static final QName OMP_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OMP");
    private static final QName ORDERBY_QNAME = QNameTable.createQName("", "orderby");
    private static final QName OPERAND_MODE_QNAME = QNameTable.createQName("", "operandMode");
    private static final QName OPERAND_MODE_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType");
    private static final QName STRING_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    
    public RAMOMPQueryType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    
    }
    
    public void createValue() {
        value = new RAMOMPQueryType();
    }
    
    /**
     * Matching uses ==, so it succeeds only for the identical QName object, not merely an equal
     * one; a WHERE element in the target namespace with text "x" leads to setWHERE("x").
     */
    protected boolean tryElementSetFromString(QName qName, String strValue) {
          if (qName == WHERE_QNAME) {  
                  ((RAMOMPQueryType) value).setWHERE(strValue); 
                  return true;
     
         }
       
        return false;
    }
    
    /**
     * Attribute names here carry an empty namespace, so orderby="NAME" matches ORDERBY_QNAME and
     * calls setOrderby("NAME").
     */
    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
         if (qName == ORDERBY_QNAME) {  
                  ((RAMOMPQueryType) value).setOrderby(strValue); 
                  return true;
     
         }
     
        return false;
    }
    
    /**
     * The cast throws ClassCastException if OMP was decoded to any type other than
     * _RAMOMPQueryType_OMP.
     */
    protected boolean tryElementSetFromObject(QName qName, Object objValue) {
        if (qName == OMP_QNAME) {  
          ((RAMOMPQueryType) value).setOMP((com.ibm.ram.ccmdb.ws._RAMOMPQueryType_OMP) objValue); 
          return true;
        
        }
        return false;
    }
    
    protected boolean tryElementSetFromList(QName qName, List listValue) {
        return false;
     }

}
