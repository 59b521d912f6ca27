package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Lists all function items in a project area.
 */
public class ListFunctionUuidTask extends AbstractListSystemDefinitionUuidTask {

	/**
	 * Initializes list function task.
	 */
	@Override
	public void init() {
		super.init();
	}

	@Override
	protected void doProcess() throws TeamRepositoryException {
    	if(dbg.isFlow()) Debug.enter(dbg, new String[] {simpleName});
        // Ensure that a project area is specified.
       	if(!Verification.isNonBlank(this.projectArea)) {
       		throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
       	}
       	// Set the item type and report labels.
    	this.itemType = IFunctionDefinition.ITEM_TYPE;
    	this.ReportHeaderName = "Function:";        //$NON-NLS-1$
    	// The total is left-justified in at least 4 characters, e.g. 12 prints as "12  ".
    	this.ReportTrailerTxt = "Total functions: %1$-4s"; //$NON-NLS-1$
    	// Item type and labels are assigned first so they are in place when doProcess runs.
    	super.doProcess();
    	if(dbg.isFlow()) Debug.leave(dbg, new String[] {simpleName});
    }
}
