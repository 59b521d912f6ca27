/*
 * Holds the name "deletesearchpaths" and the class DeleteSearchPathsTask from the ibmi tasks
 * package, and returns them from getName and getItemClass. Both values are constants, so any
 * instance behaves the same.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks.DeleteSearchPathsTask;

/**
 * ANT registration for the deletesearchpaths task
 * 
 *
 */
public class DeleteSearchPathsItem implements IBuildExtensionsTaskItemI {
    
    /**
     * Lowercase, unlike sibling names such as "deleteLangDefs"; getName hands back this exact
     * string.
     */
    private static final String itemName = "deletesearchpaths"; //$NON-NLS-1$
    
    //ANT task class
    @SuppressWarnings("rawtypes")
	private static final Class itemClass = DeleteSearchPathsTask.class;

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
        // Uses the raw Class type, hence the rawtypes suppression here and on the field.
        return itemClass;
    }

}
