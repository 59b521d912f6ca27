/*
 * Describes a contributed new type handler: constants give the extension element and attribute
 * keys, and getters return the attribute values and the service element descriptor typed to the
 * handler.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.migration.internal.impl.INewTypeHandler;

/**
 * Descriptor for a new INewTypeHandler that is installed via an extension.
 *
 */
public interface INewTypeHandlerDescriptor {

    public static final String ELEMENT = "newTypeHandler";

    public static final String ATTR_name = "name";
    public static final String ATTR_packageURI = "packageURI";
    public static final String ATTR_addedInVersion = "addedInVersion";

    public String getNameAttribute();

    public String getPackageUriAttribute();

    /**
     * Returned as an int, unlike the string-valued name and package URI.
     */
    public int getAddedInVersion();

    public IExtensionServiceElementDescriptor<INewTypeHandler> getExtensionServiceElementDescriptor();
}
