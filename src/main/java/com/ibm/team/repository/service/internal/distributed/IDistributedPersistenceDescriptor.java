/*
 * Holds the extension point, element, plug-in and attribute names under which persistence layers
 * are declared, and gives access to a descriptor yielding IDistributedPersistenceLayer instances
 * and to the layer id attribute.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

public interface IDistributedPersistenceDescriptor {
    public static final String EXT_POINT_ID = "distributedPersistenceLayer"; //$NON-NLS-1$
    public static final String ELEMENT = "layer"; //$NON-NLS-1$
    public static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
    public static final String LAYER_ID_ATTRIBUTE = "layerId";

    public abstract IExtensionServiceElementDescriptor<IDistributedPersistenceLayer> getExtensionServiceElementDescriptor();
    public abstract String getLayerIdAttribute();
}
