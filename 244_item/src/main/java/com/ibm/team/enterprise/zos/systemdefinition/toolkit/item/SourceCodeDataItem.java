/*
 * Maps the task name "sourceCodeData" to SourceCodeDataTask and returns both as static constants
 * through the IBuildExtensionsTaskItem getters.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks.SourceCodeDataTask;

public class SourceCodeDataItem implements IBuildExtensionsTaskItem {
    final private static String itemName = "sourceCodeData";
    /**
     * Only a class reference is held; creating and configuring the task is left to whoever reads
     * it.
     */
    final private static Class<?> itemClass = SourceCodeDataTask.class;
    
    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public Class<?> getItemClass() {
        return itemClass;
    }
}
