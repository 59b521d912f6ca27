package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingDetailDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Lists all packaging detail items in a project area.
 */
public class ListPackagingDetailUuidTask extends AbstractListSystemDefinitionUuidTask {

	/**
	 * Initializes list packaging detail task.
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
       		// The check runs before itemType is assigned, so a failure leaves the listing fields
       		// untouched.
       		throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
       	}
       	// Set the item type and report labels.
    	this.itemType = IPackagingDetailDefinition.ITEM_TYPE;
    	this.ReportHeaderName = "Packaging Detail:";    	            //$NON-NLS-1$
    	// The count pads to at least 4 characters, e.g. 150 gives "150 ", and it never truncates.
    	this.ReportTrailerTxt = "Total packaging details: %1$-4s";  //$NON-NLS-1$
    	// doProcess runs only after the type and both report labels are assigned.
    	super.doProcess();
    	if(dbg.isFlow()) Debug.leave(dbg, new String[] {simpleName});

    }
}
