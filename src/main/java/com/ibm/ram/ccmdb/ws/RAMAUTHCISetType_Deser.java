/*
 * Rebuilds a RAMAUTHCISetType bean from XML. createValue makes the empty bean, and the try methods
 * then receive each parsed child; of these, only a list of CI children is taken, copied into a
 * RAMAUTHCI_CIType array.
 */
package com.ibm.ram.ccmdb.ws;

import javax.xml.namespace.QName;

public class RAMAUTHCISetType_Deser extends  com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {

    public RAMAUTHCISetType_Deser(Class _javaType, javax.xml.namespace.QName _xmlType,
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) { 
        super(_javaType, _xmlType, _typeDesc);
    }

    public void createValue() {
        value = new RAMAUTHCISetType();
    }

    @Override
    protected boolean tryElementSetFromString(QName qName, String strValue) {
            return false;
    }

    @Override
    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
            return false;
    }

    @Override
    protected boolean tryElementSetFromObject(QName qName, Object objValue) {
            return false;
    }

    @Override
    protected boolean tryElementSetFromList(QName qName, java.util.List listValue) {
        // The names are compared by reference, so qName must be the same instance as CI_QNAME. An
        // empty list gives a zero-length array, and an entry that is not a RAMAUTHCI_CIType makes
        // toArray throw ArrayStoreException.
        if (qName == CI_QNAME) {
            // Convert java.util.List to an array.
            RAMAUTHCI_CIType[] array = new RAMAUTHCI_CIType[listValue.size()];
            listValue.toArray(array);
            ((RAMAUTHCISetType) value).setCI(
                    (com.ibm.ram.ccmdb.ws.RAMAUTHCI_CIType[]) array);
            return true;
        }        else
            return false;
    }

    private static final QName CI_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CI");

}
