/*
 * Converts a single UUID to a primitive DataArg holding its string value, and back again via
 * UUID.valueOf. The plain string form uses that same value.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;
import com.ibm.team.repository.common.transport.internal.services.ServicesFactory;

public class UUIDMarshaller extends PrimitiveTypeMarshallerImpl {

    private static final long serialVersionUID = -1027016540848537414L;

    public UUIDMarshaller() {
        super.setSupportedType(UUID.class);
        super.setMarshallerType(MarshallerType.UUID_LITERAL);
    }

    public DataArgType getSupportedDataArgType() {
        return DataArgType.UUID_LITERAL;
    }

    public DataArg marshalObjectToDataArg(Object object) {
        PrimitiveDataArg dataArg = ServicesFactory.eINSTANCE.createPrimitiveDataArg();
        dataArg.setType(getSupportedDataArgType());
        // A null UUID still yields an arg typed UUID_LITERAL, but with no value set. On the way
        // back, demarshalDataArgToObject returns null when the value is null.
        if (object != null)
            dataArg.setValue(((UUID) object).getUuidValue());
        return dataArg;
    }

    public String marshalObjectToString(Object object) {
        // A null argument throws NullPointerException here, unlike the DataArg path.
        return ((UUID) object).getUuidValue();
    }

    public Object demarshalDataArgToObject(DataArg dataArg, Class implClass) {
        String value = ((PrimitiveDataArg) dataArg).getValue();
        if (value == null)
            return null;
        return UUID.valueOf(value);
    }

    /**
     * Unlike demarshalDataArgToObject, this method does not check for null before parsing.
     */
    public Object demarshalObjectFromString(String value) {
        return UUID.valueOf(value);
    }

}
