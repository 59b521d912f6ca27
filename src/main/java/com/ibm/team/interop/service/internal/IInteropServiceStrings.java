/*
 * Constants naming the interop link types, and the extension point ids and element names for item
 * managers, external managers and value transformers.
 */
package com.ibm.team.interop.service.internal;

/**
 * Strings used by InteropService
 *
 */
public interface IInteropServiceStrings {
    String ITEM_LINK_TYPE = "com.ibm.team.interop.linktype.item"; //$NON-NLS-1$
    String EXTERNAL_LINK_TYPE = "com.ibm.team.interop.linktype.external"; //$NON-NLS-1$
    String INCOMING_BLOCKING_LINK_TYPE = "com.ibm.team.interop.linktype.incomingBlocking"; //$NON-NLS-1$
    String OUTGOING_BLOCKING_LINK_TYPE = "com.ibm.team.interop.linktype.outgoingBlocking"; //$NON-NLS-1$
    String INCOMING_DEPENDS_ON_LINK_TYPE = "com.ibm.team.interop.linktype.incomingDependsOn"; //$NON-NLS-1$
    /**
     * The blocking and depends-on link types appear in both the source and target arrays; only
     * ITEM_LINK_TYPE is source-only and only EXTERNAL_LINK_TYPE is target-only.
     */
    String[] SOURCE_LINK_TYPES = new String[] { ITEM_LINK_TYPE, INCOMING_BLOCKING_LINK_TYPE, OUTGOING_BLOCKING_LINK_TYPE, INCOMING_DEPENDS_ON_LINK_TYPE };
    String[] TARGET_LINK_TYPES = new String[] { EXTERNAL_LINK_TYPE, INCOMING_BLOCKING_LINK_TYPE, OUTGOING_BLOCKING_LINK_TYPE, INCOMING_DEPENDS_ON_LINK_TYPE };

    /**
     * Each extension point id here equals its element name.
     */
    String ITEM_MANAGER_EXTENSION_POINT_ID = "itemManager"; //$NON-NLS-1$
    String ITEM_MANAGER_EXTENSION_ELEMENT_NAME = "itemManager"; //$NON-NLS-1$
    String EXTERNAL_MANAGER_EXTENSION_POINT_ID = "externalManager"; //$NON-NLS-1$
    String EXTERNAL_MANAGER_EXTENSION_ELEMENT_NAME = "externalManager"; //$NON-NLS-1$
    String VALUE_TRANSFORMER_EXTENSION_POINT_ID = "valueTransformer"; //$NON-NLS-1$    
    String VALUE_TRANSFORMER_EXTENSION_ELEMENT_NAME = "valueTransformer"; //$NON-NLS-1$

}
