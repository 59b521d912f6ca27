/*
 * Names the "id" attribute and "migrationHandler" element used to read handler declarations, plus
 * the accessors for a handler's id and its extension service descriptor.
 */
package com.ibm.team.jfs.sdk.storage.internal;

import com.ibm.team.jfs.sdk.storage.IOnlineMigrationHandler;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

/**
 * Descriptor for an {@link IOnlineMigrationHandler}.
 */
public interface IOnlineMigrationHandlerDescriptor {
    String ID = "id"; //$NON-NLS-1$

    String ELEMENT = "migrationHandler"; //$NON-NLS-1$

    IExtensionServiceElementDescriptor<IOnlineMigrationHandler> getExtensionServiceElementDescriptor();

    String getId();
}
