/*
 * Binds the name "remoteFolderMetadata" to RemoteFolderMetadataTask and hands both back unchanged
 * through the two IBuildExtensionsTaskItem accessors.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.RemoteFolderMetadataTask;

public class RemoteFolderMetadataItem implements IBuildExtensionsTaskItem {
    final private static String itemName = "remoteFolderMetadata";
    /**
     * Holds a class literal rather than an instance, so each call returns the same constant and no
     * task object is created here.
     */
    final private static Class<?> itemClass = RemoteFolderMetadataTask.class;
    
    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public Class<?> getItemClass() {
        return itemClass;
    }
}
