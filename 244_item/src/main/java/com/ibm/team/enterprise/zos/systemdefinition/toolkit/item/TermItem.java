/*
 * Pairs the task name "term" with TermTask and returns both unchanged from the
 * IBuildExtensionsTaskItem methods.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks.TermTask;

public class TermItem implements IBuildExtensionsTaskItem {
    final private static String itemName = "term";
    /**
     * This is a different class from ToolkitTermTask, which ToolkitTermItem exposes as
     * "toolkitTerm".
     */
    final private static Class<?> itemClass = TermTask.class;
    
    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public Class<?> getItemClass() {
        return itemClass;
    }
}
