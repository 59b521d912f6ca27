package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;

import javax.xml.namespace.QName;

/**
 * Writes a RAMOMP_OMPType as one element: the engine's bean serializer puts the attributes and
 * child elements that the type description of RAMOMP_OMPType_Helper names, in its order (repeated
 * elements once per array item).
 */
public class RAMOMP_OMPType_Ser extends BeanSerializer {

    public RAMOMP_OMPType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }
}
