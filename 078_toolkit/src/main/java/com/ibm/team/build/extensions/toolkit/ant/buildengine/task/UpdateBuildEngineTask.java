package com.ibm.team.build.extensions.toolkit.ant.buildengine.task;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.build.extensions.toolkit.internal.buildengine.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

/**
 * This is the Ant Task used to update a build engine.
 *
 * If a build engine with this ID exists, the update will be processed,
 * otherwise an error is raised.
 *
 * <li><b>Reporting.</b> Once a build engine has been updated, it will be
 * reported once again.</li>
 * <li><b>Build Engine Templates.</b> The template definition provides the
 * attributes for the build engine updates.</li>
 */

public class UpdateBuildEngineTask extends AbstractBuildBuildEngineTask implements IDebugAnt {

    /**
     * Only the engine ID is checked. Unlike CreateBuildEngineTask, a blank description or template
     * is not rejected here.
     */
    @Override
    public void doExecute() throws TeamRepositoryException {
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName });
        }

        // Verify that an engine ID has been provided.
        if (!Verification.isNonBlank(engineId)) {
            throw new TeamRepositoryException(NLS.bind(Messages.CBE_REQUIRED_ATTRIBUTE,
                        Messages.CBE_REQUIRED_ATTRIBUTE_ENGINEID));
        }
        super.doExecute();

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName });
        }
    }

    /**
     * If the build engine exists, we have to do a full update.
     *
     * @throws TeamRepositoryException
     *             Error updating the build engine, or the engine is missing.
     */
    @Override
    protected void doRequest(IBuildEngine buildEngine) throws TeamRepositoryException {

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, new MethodName() {}.getName() });
        }

        // A missing engine always fails. The check comes before super.doRequest and
        // fetchRequiredData, so no data is fetched for an engine that does not exist.
        if (buildEngine == null) {
            throw new TeamRepositoryException(NLS.bind(Messages.CBE_NOTFOUND_BUILDENGINE, engineId));
        }

        // Order matters: parent processing first, then fetchRequiredData, then the update.
        // updateBuildEngine uses repo and processAreaHandle, so it must run after them.
        super.doRequest(buildEngine);
        fetchRequiredData();
        Statistics.logTiming("Update build engine", dbg);
        buildEngine = updateBuildEngine(repo, processAreaHandle, templateId, engineId, buildEngine);
        // The report shows the engine returned by updateBuildEngine, not the instance passed in.
        reportBuildEngine(buildEngine);

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, new MethodName() {}.getName() });
        }
    }
}
