/*
 * Pairs the task name "toolkitInit" with ToolkitInitTask; both are static final constants, so
 * every instance of this item reports the same values through the IBuildExtensionsTaskItem
 * getters.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks.ToolkitInitTask;

/**
 * Defines the <code>toolkitInit</code> task
 */
public class ToolkitInitItem implements IBuildExtensionsTaskItem {

    /**
     * Constant string representing the name of the <code>toolkitInit</code> task
     */
    final private static String itemName = "toolkitInit";
    
    /**
     * The class literal returned by getItemClass; nothing here creates or configures the task.
     */
    final private static Class<?> itemClass = ToolkitInitTask.class;
    
    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public Class<?> getItemClass() {
        return itemClass;
    }
}
