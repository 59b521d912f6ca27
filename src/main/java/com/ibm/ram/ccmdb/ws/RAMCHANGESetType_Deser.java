/*
 * Rebuilds a RAMCHANGESetType bean from XML. createValue puts an empty bean in the inherited value
 * field, and each try method reports with its return value whether it bound the data offered. Only
 * the repeated WOCHANGE children are bound, arriving as one list that becomes an array.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMCHANGESetType_Deser extends BeanDeserializer {
    /**
     * Constructor
     */
    public RAMCHANGESetType_Deser(
            Class _javaType,
            QName _xmlType,
            TypeDesc _typeDesc) {
        super( _javaType, _xmlType, _typeDesc );
    }

    /**
     * Create a bean instance
     */
    public void createValue() {
        // Must run before the try methods, because each of them casts value to this bean type.
        value = new com.ibm.ram.ccmdb.ws.RAMCHANGESetType();
    }

    /**
     * Set elements from SOAP string data.
     */
    protected boolean tryElementSetFromString(QName qname, String strValue) {
        return false;
    }

    /**
     * Set attributes from SOAP strings
     */
    protected boolean tryAttributeSetFromString(QName qname, String strValue) {
        return false;
    }

    /**
     * Set elements from SOAP non-string data.
     */
    protected boolean tryElementSetFromObject(QName qname, Object objValue) {
        return false;
    }

    /**
     * Set elements from SOAP list data.
     */
    protected boolean tryElementSetFromList(QName qname, List listValue) {
        com.ibm.ram.ccmdb.ws.RAMCHANGESetType bean = (com.ibm.ram.ccmdb.ws.RAMCHANGESetType) value;

        // Array field 
        if (qname == WOCHANGE_QNAME) {
            // The array is sized to the list, so toArray fills it in place. An empty list yields a
            // zero-length array, not null.
            com.ibm.ram.ccmdb.ws.RAMCHANGE_WOCHANGEType[] array = new com.ibm.ram.ccmdb.ws.RAMCHANGE_WOCHANGEType[listValue.size()];
            listValue.toArray(array);
            bean.setWOCHANGE(array);
            return true;
        }
        return false;
    }

    // Type metadata
    private static final QName WOCHANGE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "WOCHANGE");
}
