package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Deserializer for OMPMboKeySetType. Its single child, OMP, repeats and so is set only as a list.
 */
public class OMPMboKeySetType_Deser extends BeanDeserializer {
    /**
     * Constructor
     */
    public OMPMboKeySetType_Deser(
           Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    } // ctor

    public void createValue() {
        value = new OMPMboKeySetType();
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

        // Always false: OMP is never set from a single object here.
        return false;

    } // tryElementSetFromObject

    protected boolean tryElementSetFromList(QName qname, List listValue)
    {
        if (qname == OMP_QNAME) {
            OMPKeyType[] array = new OMPKeyType[listValue.size()];
            // The array is sized to the list, so toArray fills it in place. An empty list gives a
            // zero-length OMPKeyType array, and any non-OMPKeyType item raises
            // ArrayStoreException.
            listValue.toArray(array);
            ((OMPMboKeySetType)value).setOMP(array);
            return true;
        }
        return false;
    }
    private final static javax.xml.namespace.QName OMP_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","OMP");
}
