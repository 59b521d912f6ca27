/*
 * Marshals booleans as primitive data args of the boolean kind. Attribute values pass through
 * unchanged, and both demarshal methods turn the stored text back into a Boolean.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;

public class BooleanMarshaller extends PrimitiveTypeMarshallerImpl {

    private static final long serialVersionUID = -5476138367137540250L;

    public BooleanMarshaller() {
        super();
        setSupportedType(boolean.class);
        setMarshallerType(MarshallerType.BOOLEAN_LITERAL);
    }

    public DataArgType getSupportedDataArgType() {
        return DataArgType.BOOLEAN_LITERAL;
    }

    /**
     * @param value
     * @return the value, unchanged.
     */
    public Object marshalAttributeValue(Object value) throws MarshallingException {
        return value;
    }

    public Object demarshalDataArgToObject(DataArg arg, Class expectedClass) {
        // Boolean.valueOf yields true only for "true" in any case; any other text, including a
        // null value, yields false, so this never returns null, unlike the byte and big-decimal
        // marshallers.
        return Boolean.valueOf(((PrimitiveDataArg) arg).getValue());
    }

    public Object demarshalObjectFromString(String object) {
       // Same rule as the data-arg path: "TRUE" gives true, while "yes" or null give false.
       return Boolean.valueOf(object);
    }
}
