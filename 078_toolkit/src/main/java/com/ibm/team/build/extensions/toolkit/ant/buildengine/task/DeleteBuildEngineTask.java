package com.ibm.team.build.extensions.toolkit.ant.buildengine.task;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.build.extensions.toolkit.internal.buildengine.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import org.apache.tools.ant.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * The Ant Task used to delete a build engine, or all build engines.
 *
 * By default a missing build engine is not an error. Set the ant attribute
 * <code>deleteIgnore</code> to false to make a missing engine result in an
 * error.
 */
public class DeleteBuildEngineTask extends AbstractBuildEngineTask implements IDebugAnt {

    /**
     * Optional flag to request that all build engine's be deleted.
     */
    private boolean deleteAll = false;
    /**
     * Optional flag to indicate whether a missing build engine is not an error.
     */
    private boolean deleteIgnore = true;

    /**
     * The list of engines that all need to be deleted.
     */
    private List<IBuildEngine> buildEngines = new ArrayList<IBuildEngine>();

    /**
     * Either deleteAll or a non-blank engine ID is required. With deleteAll set, the ID may be
     * blank.
     */
    @Override
    public void doExecute() throws TeamRepositoryException {
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName });
        }

        /*
         * If all is false and we have no ID, then fail.
         */
        if (!this.deleteAll && !Verification.isNonBlank(this.engineId)) {
            throw new TeamRepositoryException(NLS.bind(Messages.CBE_REQUIRED_ATTRIBUTE,
                        Messages.CBE_REQUIRED_ATTRIBUTE_ENGINEID));
        }

        super.doExecute();

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName });
        }
    }

    /**
     * Deletes the selected build engine, or all build engines when requested.
     *
     * @throws TeamRepositoryException
     *             Error deleting the build engine, or the engine is missing and
     *             that is not ignored.
     */
    @Override
    protected void doRequest(IBuildEngine engine) throws TeamRepositoryException {

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, new MethodName() {}.getName() });
        }

        if (this.deleteAll) {
            // If we want to delete everything, null out the current engine and
            // ID.
            // And build a list of all engines that need to be deleted.
            this.engineId = null;
            // With deleteAll, the ID and the engine passed in are cleared. An engine selected by
            // ID is then handled only through the full list, never by the single-engine branch.
            engine = null;

            // The fetched list replaces whatever buildEngines held before.
            this.buildEngines = this.getBuildEngines();

            this.reportAppend = true;
        }

        // If the list of engines exceeds 0, this means we wanted them all.
        if (this.buildEngines.size() != 0) {
            Statistics.logTiming("Delete all engines", dbg);

            for (final IBuildEngine buildEngine : this.buildEngines) {
                final IBuildEngineHandle engineHandle = (IBuildEngineHandle) buildEngine.getItemHandle();
                // Engines are deleted one at a time. If one delete throws, the earlier engines
                // stay deleted and the rest are not attempted.
                this.buildClient.delete(engineHandle, this.monitor);
            }
        }
        else {
            Statistics.logTiming("Delete build engine", dbg);

            /*
             * Process the selection. If no engine was selected that is either
             * an error or not.
             */
            if (engine == null) {
                // deleteIgnore defaults to true, so a missing engine is only logged at info level
                // unless the flag is turned off.
                if (!this.deleteIgnore) {
                    throw new TeamRepositoryException(NLS.bind(Messages.CBE_NOTFOUND_BUILDENGINE, this.engineId));
                }
                this.log(NLS.bind(Messages.CBE_NOTFOUND_BUILDENGINE, this.engineId), Project.MSG_INFO);
            }
            else {
                final IBuildEngineHandle engineHandle = (IBuildEngineHandle) engine.getItemHandle();
                this.buildClient.delete(engineHandle, this.monitor);
            }
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, new MethodName() {}.getName() });
        }

    }

    /**
     * @return The deleteAll boolean flag.
     */
    protected final boolean getDeleteAll() {
        return this.deleteAll;
    }

    /**
     * @param deleteAll
     *            Setting this to true will ensure all build engines are
     *            deleted.
     */
    public final void setDeleteAll(final boolean deleteAll) {
        this.deleteAll = deleteAll;

        if (dbg.isFlow()) {
            Debug.inout(dbg,
                        new String[] { simpleName, new MethodName() {}.getName(), Boolean.toString(this.deleteAll) });
        }
    }

    /**
     * @return The deleteIgnore boolean flag.
     */
    protected final boolean getDeleteIgnore() {
        return this.deleteIgnore;
    }

    /**
     * @param deleteIgnore
     *            Setting this to true will cause a missing build engine for
     *            delete not to throw an error.
     */
    public final void setDeleteIgnore(final boolean deleteIgnore) {
        this.deleteIgnore = deleteIgnore;

        if (dbg.isFlow()) {
            Debug.inout(dbg,
                        new String[] { simpleName, new MethodName() {}.getName(), Boolean.toString(this.deleteIgnore) });
        }
    }
}
