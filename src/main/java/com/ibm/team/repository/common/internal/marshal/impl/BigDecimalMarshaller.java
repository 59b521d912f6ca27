/*
 * Marshals BigDecimal values as primitive data args of the big-decimal kind. The constructor sets
 * the supported class and the marshaller type. On the way in, attribute values pass through
 * unchanged. The two demarshal methods rebuild a BigDecimal from its decimal text.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;

import java.math.BigDecimal;

public class BigDecimalMarshaller extends PrimitiveTypeMarshallerImpl {

    public BigDecimalMarshaller() {
        super();
        setMarshallerType(MarshallerType.BIG_DECIMAL_LITERAL);
        setSupportedType(BigDecimal.class);
    }

    public DataArgType getSupportedDataArgType() {
        return DataArgType.BIG_DECIMAL_LITERAL;
    }

    /**
     * @param value
     * @return the value, unchanged.
     */
    public Object marshalAttributeValue(Object value) throws MarshallingException {
        return value;
    }

    public Object demarshalDataArgToObject(DataArg arg, Class expectedClass) {
        String value = ((PrimitiveDataArg) arg).getValue();
        // A data arg with no string value demarshals to null instead of reaching the BigDecimal
        // constructor; "12.50" gives a BigDecimal of scale 2.
        if (value == null) return null;
        return new BigDecimal(value);
    }

    public Object demarshalObjectFromString(String object) {
        // No null check here: null text throws NullPointerException and malformed text throws
        // NumberFormatException.
        return new BigDecimal(object);
    }
}
