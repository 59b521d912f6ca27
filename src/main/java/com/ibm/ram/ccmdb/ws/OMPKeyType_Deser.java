package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Deserializer for OMPKeyType. Its only child, OMPGUID, is single-valued, so it is set through
 * tryElementSetFromObject.
 */
public class OMPKeyType_Deser extends BeanDeserializer {
    /**
     * Constructor
     */
    public OMPKeyType_Deser(
           Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    } // ctor

    public void createValue() {
        value = new OMPKeyType();
    }


    /**
     * Return false, this type has no elements set from strings
     */
    protected boolean tryElementSetFromString(
              QName qname, String strValue) {
        return false;
    } // tryElementSetFromString

    /**
     * Return false, this type has no attributes
     */
    protected boolean tryAttributeSetFromString(
              QName qname, String strValue) {
        return false;
    } // tryAttributeSetFromString

    /**
     * Set a single child element value on the bean
     */
    protected boolean tryElementSetFromObject(QName qname, Object objValue) {

        // The QName match is by reference. The cast throws ClassCastException if the parsed value
        // is not an MXStringType.
        if (qname == OMPGUID_QNAME) {
    
            ((OMPKeyType)value).setOMPGUID((com.ibm.ram.ccmdb.ws.MXStringType)objValue);
                return true;
            }
    
        return false;

    } // tryElementSetFromObject

    protected boolean tryElementSetFromList(QName qname, List listValue)
    {
        // Always false: this type has no repeating children.
        return false;
    }
    private final static javax.xml.namespace.QName OMPGUID_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","OMPGUID");
}
