/*
 * Declares a registry that maps classes to primitive handlers, with one shared PrimitiveRegistry
 * exposed as INSTANCE.
 */
package com.ibm.team.repository.common.serialize;

import com.ibm.team.repository.common.serialize.internal.PrimitiveRegistry;

/**
 * Contains a list of primitive handlers for serialization/deserialization.
 * 
 */

public interface IPrimitiveRegistry {
    public static final IPrimitiveRegistry INSTANCE = new PrimitiveRegistry();
    public void register(Class clazz, IPrimitiveHandler primitiveHandler);
    public IPrimitiveHandler getHandler(Class clazz);
    /**
     * Looks up a handler by a String array, the same shape that IPrimitiveHandler.getXsiType
     * returns.
     */
    public IPrimitiveHandler getHandler(String[] type);
    public boolean isPrimitive(Class clazz);
}
