package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 *<p>Lists the UUID and the name of the version definitions present in the
 * definition.</p>
 *
 * <p>For more details see the {@link AbstractListSystemDefinitionUuidTask} class.</p>
 *
 */
public class ListVersionUuidTask extends AbstractListSystemDefinitionUuidTask {

    /**
     * Takes care of peculiar class initialization, if any.
     */
    @Override
    public void init() {
        // Nothing is added to the superclass initialization; the override only forwards to it.
        super.init();
    }

    /**
     * Determines if the minimum arguments are present to complete the task.
     * If the minimum arguments are present, the process continues by kicking
     * off the {@link AbstractListSystemDefinitionUuidTask#doExecute doExecute} method.
     * Otherwise an exception is raised to inform the user of the missing arguments.
     *
     * @throws TeamRepositoryException
     *             Thrown if an exception is caught within the method code
     *             or one of the methods called.
     */
    @Override
    protected void doExecute() throws TeamRepositoryException {
        Debug.enter(dbg,simpleName);
        // first step is to verify the required input parameters.
        if (!Verification.isNonBlank(projectArea)) {
            // The check runs before itemType and the report texts are set, so a missing project
            // area stops the task before the superclass report starts.
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
        }
        // pass some values to the superclass that will be used to
        // generate the report information.
        itemType = IVersionDefinition.ITEM_TYPE;
        ReportHeaderName = "Version:";
        // %1$-4s pads the count on the right to at least four characters, e.g. 12 becomes "12  ";
        // a longer count is printed in full.
        ReportTrailerTxt = "Total versions: %1$-4s";
        // call the superclass worker method to get the report generated.
        super.doExecute();
        // Reached only when no exception is thrown, so a failed check or report skips this leave
        // trace.
        Debug.leave(dbg,simpleName);
    }
}
