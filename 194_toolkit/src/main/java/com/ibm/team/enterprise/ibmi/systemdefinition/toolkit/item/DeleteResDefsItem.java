/*
 * Pairs the all-lowercase name "deleteresdefs" with DeleteResDefsTask from the ibmi tasks package.
 * Both are exposed through the IBuildExtensionsTaskItemI getters, nothing is computed, and there
 * is no instance state.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks.DeleteResDefsTask;

/**
 * ANT registration for the deleteresdefs task
 *
 */
public class DeleteResDefsItem implements IBuildExtensionsTaskItemI {
    
    /**
     * Fixed at class load and shared by all instances; getName returns exactly this casing.
     */
    private static final String itemName = "deleteresdefs"; //$NON-NLS-1$
    
    //ANT task class
    @SuppressWarnings("rawtypes")
	private static final Class itemClass = DeleteResDefsTask.class;

    /**
     * @see com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI#getName()
     */
    public String getName() {
        return itemName;
    }

    /**
     * @see com.ibm.team.build.extensions.common.IBuildExtensionsItemI#getItemClass()
     */
    @SuppressWarnings("rawtypes")
	public Class getItemClass() {
        // Returns the same class object on every call, so callers get one identical value each
        // time.
        return itemClass;
    }

}
