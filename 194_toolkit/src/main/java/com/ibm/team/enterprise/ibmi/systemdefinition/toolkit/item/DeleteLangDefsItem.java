/*
 * Binds the task name "deleteLangDefs" to DeleteLangDefsTask and hands both out through the two
 * getters of IBuildExtensionsTaskItemI. The task class comes from the shared systemdefinition
 * tasks package, not the ibmi one. The class keeps no instance state.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.DeleteLangDefsTask;

/**
 * ANT registration for the deleteLangDefs task
 * 
 *
 */
public class DeleteLangDefsItem implements IBuildExtensionsTaskItemI {
    
    /**
     * Static and final, so every instance reports this same name, and getName returns it
     * unchanged.
     */
    private static final String itemName = "deleteLangDefs"; //$NON-NLS-1$
    
    //ANT task class
    @SuppressWarnings("rawtypes")
	private static final Class itemClass = DeleteLangDefsTask.class;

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
        // Declared with the raw Class type, which is why both this method and the field suppress
        // rawtypes warnings.
        return itemClass;
    }

}
