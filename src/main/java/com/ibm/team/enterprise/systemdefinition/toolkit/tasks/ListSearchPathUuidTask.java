/*
 * Lists search path UUIDs through the common listing in AbstractListSystemDefinitionUuidTask.
 * doProcess requires a project area, points the inherited item type and report header and trailer
 * at search paths, and then calls the superclass doProcess to do the listing.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.repository.common.TeamRepositoryException;

public class ListSearchPathUuidTask extends AbstractListSystemDefinitionUuidTask {

    /**
     * Task Initialization
     */
    @Override
    public void init() {
        super.init();
    }

    /**
     * Process the Task
     *
     * @throws TeamRepositoryException
     */
    @Override
    protected void doProcess() throws TeamRepositoryException {
        if (dbg.isFlow()) {Debug.enter(dbg, simpleName);}

        // The check comes first, so a missing or blank project area fails with the
        // required-project-area message and leaves the inherited fields unchanged.
        if (!Verification.isNonBlank(projectArea)) {
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
        }

        // These shared fields are assigned before super.doProcess() so that the inherited listing
        // runs with the search path item type and labels.
        itemType = ISearchPath.ITEM_TYPE;
        ReportHeaderName = "Search Path:";
        ReportTrailerTxt = "Total search paths: %1$-4s";

        super.doProcess();

        if (dbg.isFlow()) {Debug.leave(dbg, simpleName);}
    }
}
