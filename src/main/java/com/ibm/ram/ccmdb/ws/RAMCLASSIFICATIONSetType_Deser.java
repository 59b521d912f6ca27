/*
 * Rebuilds a RAMCLASSIFICATIONSetType from parsed XML. createValue makes the empty bean, and the
 * try hooks fill it; only the repeated CLASSSTRUCTURE elements are accepted, as a list.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMCLASSIFICATIONSetType_Deser extends BeanDeserializer {
    /**
     * Constructor
     */
    public RAMCLASSIFICATIONSetType_Deser(
            Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * createValue
     */
    public void createValue() {
        value = new RAMCLASSIFICATIONSetType();
    }

    /**
     * Returns false for every name, as do the attribute and single-object hooks below, so nothing
     * is set through them.
     */
    protected boolean tryElementSetFromString(QName qName, String strValue)
    {
        return false;
    }

    protected boolean tryAttributeSetFromString(QName qName, String strValue)
    {
        return false;
	}

    protected boolean tryElementSetFromObject(QName qName, Object objValue)
    {
        return false;
    }

    protected boolean tryElementSetFromList(QName qName, List listValue)
    {

        // Matching uses ==, so the caller must pass the same QName instance that
        // QNameTable.createQName returned. The list is copied into an array of its exact size, so
        // three items give a three-element array. Any item of another type makes toArray throw
        // ArrayStoreException.
        if (qName == CLASSSTRUCTURE_QNAME) {
        com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSTRUCTUREType[] array = new com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSTRUCTUREType[listValue.size()];
            listValue.toArray(array);
             ((RAMCLASSIFICATIONSetType) value).setCLASSSTRUCTURE(
                 (com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSTRUCTUREType[])array);
            return true;
        }

        return false;
    }
    private static final javax.xml.namespace.QName CLASSSTRUCTURE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTURE");
}
