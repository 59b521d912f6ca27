/*
 * Two-way conversion between a type and JSON; bad input raises ConversionException.
 */
package com.ibm.team.qp.server.internal.dto;

import com.ibm.team.json.IJSONSerializable;

public interface IJSONConverter<T> {

    IJSONSerializable toJSON(T value);
    
    T fromJSON(Object json) throws ConversionException;
    
}
