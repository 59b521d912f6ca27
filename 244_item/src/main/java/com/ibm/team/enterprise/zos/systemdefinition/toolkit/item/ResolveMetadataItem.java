/*
 * Pairs the task name "resolveMetadata" with ResolveMetadataTask and returns both unchanged from
 * the IBuildExtensionsTaskItem getters.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks.ResolveMetadataTask;

public class ResolveMetadataItem implements IBuildExtensionsTaskItem {
    final private static String itemName = "resolveMetadata";
    /**
     * Imported from the zos tasks package, unlike the remote folder metadata tasks imported by the
     * neighbouring items.
     */
    final private static Class<?> itemClass = ResolveMetadataTask.class;
    
    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public Class<?> getItemClass() {
        return itemClass;
    }
}
