package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Lists all language items in a project area.
 */
public class ListLanguageUuidTask extends AbstractListSystemDefinitionUuidTask {

	/**
	 * Initializes list language task.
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
    	this.itemType = ILanguageDefinition.ITEM_TYPE;
    	this.ReportHeaderName = "Language:";        //$NON-NLS-1$
    	// For example, 3 languages print "Total languages: 3   ", padded to 4 characters.
    	this.ReportTrailerTxt = "Total languages: %1$-4s"; //$NON-NLS-1$
    	super.doProcess();
    	if(dbg.isFlow()) Debug.leave(dbg, new String[] {simpleName});
    }
}
