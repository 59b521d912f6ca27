/*
 * Pairs the task name "toolkitTerm" with ToolkitTermTask; both are static final constants, so
 * every instance of this item reports the same values through the IBuildExtensionsTaskItem
 * getters.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks.ToolkitTermTask;

/**
 * Defines the <code>toolkitTerm</code> task
 */
public class ToolkitTermItem implements IBuildExtensionsTaskItem {

    /**
     * Constant string representing the name of the <code>toolkitTerm</code> task
     */
    final private static String itemName = "toolkitTerm";

    /**
     * Kept separate from TermTask, which TermItem exposes under the shorter name "term".
     */
    final private static Class<?> itemClass = ToolkitTermTask.class;
    
    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public Class<?> getItemClass() {
        return itemClass;
    }
}
