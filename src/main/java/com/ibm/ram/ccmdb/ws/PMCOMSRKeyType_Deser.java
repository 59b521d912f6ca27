/*
 * Builds a PMCOMSRKeyType bean from parsed XML. createValue supplies the bean held in the
 * inherited value field, and tryElementSetFromObject then assigns the two single-valued children,
 * CLASS and TICKETID. No list, string or attribute content is accepted.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;

import java.util.List;

import javax.xml.namespace.QName;

public class PMCOMSRKeyType_Deser extends BeanDeserializer {
    /**
     * Constructor
     */
    public PMCOMSRKeyType_Deser(
           Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    } // ctor

    public void createValue() {
        // Must run before tryElementSetFromObject, which casts value to PMCOMSRKeyType.
        value = new PMCOMSRKeyType();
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

        // Names are compared by reference against the constants. objValue must already be an
        // MXStringType, or the cast throws ClassCastException.
        if (qname == CLASS_QNAME) {
    
            ((PMCOMSRKeyType)value).setCLASS((com.ibm.ram.ccmdb.ws.MXStringType)objValue);
                return true;
            }
        if (qname == TICKETID_QNAME) {
    
            ((PMCOMSRKeyType)value).setTICKETID((com.ibm.ram.ccmdb.ws.MXStringType)objValue);
                return true;
            }
    
        // Any other name returns false, so that child is reported as not set here.
        return false;

    } // tryElementSetFromObject

    protected boolean tryElementSetFromList(QName qname, List listValue)
    {
        return false;
    }
    private final static javax.xml.namespace.QName CLASS_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","CLASS");
    private final static javax.xml.namespace.QName TICKETID_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","TICKETID");
}
