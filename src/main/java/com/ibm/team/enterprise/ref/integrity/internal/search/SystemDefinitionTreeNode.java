package com.ibm.team.enterprise.ref.integrity.internal.search;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProjectArea;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Abstract tree node for a system definition.
 */
public abstract class SystemDefinitionTreeNode extends ReferenceTreeNode {

	/**
	 * The same object is handed to the superclass and cast here. An argument that is not an
	 * ISystemDefinition throws ClassCastException.
	 */
	protected ISystemDefinition systemDefinition;

	/**
	 * Constructor
	 * @param object
	 */
	public SystemDefinitionTreeNode(Object object) {
		super(object);	
		systemDefinition = ((ISystemDefinition)object);
	}

	/**
	 * get image
	 */
	public Image getImage() {
		// The archived state is checked on every call, so the image follows the held definition.
		if(systemDefinition.isArchived()) {
			return getArchivedImage();
		} else {
			return getActiveImage();
		}
	}
	
	/**
	 * handle double click by opening the selected node
	 * @param workbenchSite - workbenchSite
	 * @param projectAreaHandle - projectArea
	 */
	public void handleDoubleClick(IWorkbenchSite workbenchSite, IProjectArea projectAreaHandle) {
        // A double click behaves like the "open" action. The project area is not used.
        open(workbenchSite);
    }

	/**
	 * get label for the selected node
	 */
	public String getLabel() {
		return systemDefinition.getName();
	}
	
	/**
	 * supports action
	 * @param action 
	 * @return boolean
	 */
	public boolean supportsAction(String action) {
        String actionId = action;
        // A null action id throws NullPointerException from the string switch.
        switch(actionId) {
            case "open": { //$NON-NLS-1$
                return true;
            }
        }
        return super.supportsAction(action);	    
	}
	
	/**
	 * perform action
	 * @param action - action
	 * @param workbenchSite - workbenchSite
	 */
	public void performAction(String action, IWorkbenchSite workbenchSite) {
        String actionId = action;
        switch(actionId) {
            case "open": { //$NON-NLS-1$
                open(workbenchSite);
                break;
            }
        }
        // The superclass still receives every action, including "open" after it has been handled
        // here.
        super.performAction(action, workbenchSite);
	}
    
	/**
	 * open the selected tree node
	 * @param workbenchSite - workbenchSite
	 */
	protected abstract void open(IWorkbenchSite workbenchSite);

}
