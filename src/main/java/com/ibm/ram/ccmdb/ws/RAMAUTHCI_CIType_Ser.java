package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;

import javax.xml.namespace.QName;

/**
 * Writes a RAMAUTHCI_CIType as one element: the engine's bean serializer puts the attributes and
 * child elements that the type description of RAMAUTHCI_CIType_Helper names, in its order
 * (repeated elements once per array item).
 */
public class RAMAUTHCI_CIType_Ser extends BeanSerializer {

    public RAMAUTHCI_CIType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }
}
