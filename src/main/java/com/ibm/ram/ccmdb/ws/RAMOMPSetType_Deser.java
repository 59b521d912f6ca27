/*
 * Rebuilds a RAMOMPSetType bean from XML: createValue makes an empty bean, and its only property,
 * the repeated OMP elements, arrives as one list that tryElementSetFromList turns into an array;
 * every other try method declines.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMOMPSetType_Deser extends BeanDeserializer {
    // Type metadata 
    private static final QName OMP_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OMP");
    
    public RAMOMPSetType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    
    }
    
    public void createValue() {
        value = new RAMOMPSetType();
    }
    
    protected boolean tryElementSetFromString(QName qName, String strValue) {
        return false;
    }
    
    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
        return false;
    }
    
    protected boolean tryElementSetFromObject(QName qName, Object objValue) {
        return false;
    }
    
    protected boolean tryElementSetFromList(QName qName, List listValue) {
        if (qName == OMP_QNAME) {  
                  // The array is sized to the list, so toArray fills it in place and its return
                  // value can be ignored; an empty list gives a zero-length array, and an element
                  // that is not a RAMOMP_OMPType makes toArray throw ArrayStoreException.
                  RAMOMP_OMPType[] array = new RAMOMP_OMPType[listValue.size()];
                  listValue.toArray(array);
                  ((RAMOMPSetType) value).setOMP(array); 
                  return true;
     
         }
        return false;
     }

}
