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
 * This is the Ant Task used to report a given Build Engine.
 *
 * This task simply provides a simply start to end step to report on a given
 * build engine.
 */
public class ReportBuildEngineTask extends AbstractBuildEngineTask implements IDebugAnt {

    /**
     * The engine ID is checked before the parent's doExecute, so a blank ID fails without any
     * lookup.
     */
    @Override
    public void doExecute() throws TeamRepositoryException {
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName });
        }

        /*
         * The engine ID is mandatory to report a build engine.
         *
         * If this is not present, then abort processing requested.
         */
        if (!Verification.isNonBlank(this.engineId)) {
            throw new TeamRepositoryException(NLS.bind(Messages.CBE_REQUIRED_ATTRIBUTE,
                        Messages.CBE_REQUIRED_ATTRIBUTE_ENGINEID));
        }

        super.doExecute();

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName });
        }
    }

    @Override
    protected void doRequest(IBuildEngine buildEngine) throws TeamRepositoryException {

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, new MethodName() {}.getName() });
        }

        Statistics.logTiming("Generate the report", dbg);

        // A missing engine is always an error here, unlike DeleteBuildEngineTask, which ignores it
        // by default. The timing entry is logged before this check, so it appears even on failure.
        if (buildEngine == null) {
            throw new TeamRepositoryException(NLS.bind(Messages.CBE_NOTFOUND_BUILDENGINE, this.engineId));
        }

        /*
         * Log the engine.
         */
        this.reportBuildEngine(buildEngine);

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, new MethodName() {}.getName() });
        }
    }
}
