/*
 * Declares two-way conversion between objects and URIs; both the serializer and deserializer
 * factories use a new UriSerializer when passed null.
 */
package com.ibm.team.repository.common.serialize;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IType;

import java.net.URI;

/**
 * Translates between objects and URIs.
 */
public interface IURISerializer {

    public URI getUri(Object objectToTransform) throws SerializeException;
    
    public IItemHandle getItemHandle(URI uri) throws SerializeException;
    
    public IType getType(URI uri) throws SerializeException;
}
