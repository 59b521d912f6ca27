package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.model.IFmidItemDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Lists all fmid item items in a project area.
 */
public class ListFmidItemUuidTask extends AbstractListSystemDefinitionUuidTask {

	/**
	 * Initializes list fmid item task.
	 */
	@Override
	public void init() {
		// Adds nothing beyond the inherited initialization.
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
    	this.itemType = IFmidItemDefinition.ITEM_TYPE;
    	this.ReportHeaderName = "Fmid Item:";    		 //$NON-NLS-1$
    	// %1$-4s pads the total to at least 4 characters, e.g. 7 becomes "7   "; larger counts
    	// widen it.
    	this.ReportTrailerTxt = "Total fmid items: %1$-4s"; //$NON-NLS-1$
    	super.doProcess();
    	if(dbg.isFlow()) Debug.leave(dbg, new String[] {simpleName});
    }
}
