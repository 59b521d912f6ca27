/*
 * Binds the name "remoteFolderMetadataRename" to RemoteFolderMetadataRenameTask; the
 * IBuildExtensionsTaskItem accessors return these static constants and keep no per-instance state.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.RemoteFolderMetadataRenameTask;

public class RemoteFolderMetadataRenameItem implements IBuildExtensionsTaskItem {
    final private static String itemName = "remoteFolderMetadataRename";
    /**
     * Stored as a Class reference, so this item does not instantiate the task itself.
     */
    final private static Class<?> itemClass = RemoteFolderMetadataRenameTask.class;
    
    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public Class<?> getItemClass() {
        return itemClass;
    }
}
