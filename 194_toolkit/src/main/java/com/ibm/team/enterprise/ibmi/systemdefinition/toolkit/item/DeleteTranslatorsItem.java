/*
 * Pairs the name "deleteTranslators" with DeleteTranslatorsTask, imported from the shared
 * systemdefinition tasks package, and returns them through the IBuildExtensionsTaskItemI getters.
 * Both are static constants, so the class carries no per-instance state and the getters can be
 * called in any order.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.DeleteTranslatorsTask;

/**
 * ANT registration for the deleteTranslators task
 * 
 *
 */
public class DeleteTranslatorsItem implements IBuildExtensionsTaskItemI {
    
    /**
     * getName returns this same string on every call, from any instance.
     */
    private static final String itemName = "deleteTranslators"; //$NON-NLS-1$
    
    //ANT task class
    @SuppressWarnings("rawtypes")
	private static final Class itemClass = DeleteTranslatorsTask.class;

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
        // No lookup or creation happens here; the class literal was bound when this class loaded.
        return itemClass;
    }

}
