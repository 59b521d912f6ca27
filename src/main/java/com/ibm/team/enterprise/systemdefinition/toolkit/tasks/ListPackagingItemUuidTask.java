package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingItemDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Lists all packaging item items in a project area.
 */
public class ListPackagingItemUuidTask extends AbstractListSystemDefinitionUuidTask {

	/**
	 * Initializes list packaging item task.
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
    	this.itemType = IPackagingItemDefinition.ITEM_TYPE;
    	this.ReportHeaderName = "Packaging Item:";        //$NON-NLS-1$
    	// For example, 25 items print "Total packaging items: 25  ", since the count is padded to
    	// 4 characters.
    	this.ReportTrailerTxt = "Total packaging items: %1$-4s"; //$NON-NLS-1$
    	super.doProcess();
    	if(dbg.isFlow()) Debug.leave(dbg, new String[] {simpleName});
    }
}
