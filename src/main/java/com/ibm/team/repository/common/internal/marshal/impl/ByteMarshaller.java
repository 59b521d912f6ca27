/*
 * Marshals bytes as primitive data args of the byte kind, parsing the stored decimal text back
 * into a Byte when demarshalling.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;

public class ByteMarshaller extends PrimitiveTypeMarshallerImpl {

    public ByteMarshaller() {
        super();
        setSupportedType(byte.class);
        setMarshallerType(MarshallerType.BYTE_LITERAL);
    }

    public DataArgType getSupportedDataArgType() {
        return DataArgType.BYTE_LITERAL;
    }

    public Object demarshalDataArgToObject(DataArg arg, Class expectedClass) {
        String value = ((PrimitiveDataArg)arg).getValue();
        // A missing value comes back as null rather than being parsed.
        if (value == null) return null;
        // Byte.valueOf accepts decimal text from -128 to 127; "200" throws NumberFormatException.
        return Byte.valueOf(value);
    }

    public Object demarshalObjectFromString(String object) {
        return Byte.valueOf(object);
    }
}
