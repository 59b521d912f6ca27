/*
 * Builds a PMCOMSRMboKeySetType bean whose only content is the repeated PMCOMSR child, which
 * arrives as a list and is stored as a PMCOMSRKeyType array. createValue must run first, because
 * the list hook casts the inherited value to that type.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;

import java.util.List;

import javax.xml.namespace.QName;

public class PMCOMSRMboKeySetType_Deser extends BeanDeserializer {
    /**
     * Constructor
     */
    public PMCOMSRMboKeySetType_Deser(
           Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    } // ctor

    public void createValue() {
        value = new PMCOMSRMboKeySetType();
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

        return false;

    } // tryElementSetFromObject

    protected boolean tryElementSetFromList(QName qname, List listValue)
    {
        // Matched by reference. The array is sized to the list so toArray fills it in place: two
        // decoded PMCOMSR elements give a two-element array, an empty list gives a zero-length
        // array, and an entry of another type raises ArrayStoreException.
        if (qname == PMCOMSR_QNAME) {
            PMCOMSRKeyType[] array = new PMCOMSRKeyType[listValue.size()];
            listValue.toArray(array);
            ((PMCOMSRMboKeySetType)value).setPMCOMSR(array);
            return true;
        }
        return false;
    }
    private final static javax.xml.namespace.QName PMCOMSR_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","PMCOMSR");
}
