package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;

import javax.xml.namespace.QName;

/**
 * Reads a RAMPMCOMSRSetType: the engine's bean deserializer sets each attribute and child element
 * through the property that the type description of RAMPMCOMSRSetType_Helper names for it
 * (repeated elements as an array).
 */
public class RAMPMCOMSRSetType_Deser extends BeanDeserializer {

    public RAMPMCOMSRSetType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }
}
