/*
 * Binds the tag name "version" to CreateVersionDefinitionSmpeTask, so the tag name and the task
 * class name differ; both come back unchanged from the IBuildExtensionsTaskItem getters.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks.CreateVersionDefinitionSmpeTask;

/**
 * defines the tags for a version: <code>version</code>
 */
public class VersionItem implements IBuildExtensionsTaskItem {
    
    final private static String itemName = "version";
    /**
     * To find the code behind this tag, search for CreateVersionDefinitionSmpeTask, not for the
     * tag name.
     */
    final private static Class<?> itemClass = CreateVersionDefinitionSmpeTask.class;
    
    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public Class<?> getItemClass() {
        return itemClass;
    }
}
