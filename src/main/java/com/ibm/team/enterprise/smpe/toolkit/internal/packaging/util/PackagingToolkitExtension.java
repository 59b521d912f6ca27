/*
 * Holds the build task and team repository that a packaging extension works against, and gives
 * subclasses final accessors for them. Each setter stores its value and, only when debugging is
 * enabled, logs the new value under the runtime class's simple name. The string form identifies
 * the extension by its repository's UUID.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.build.ant.task.AbstractTeamBuildTask;
import com.ibm.team.build.extensions.client.debug.ClientLogString;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingExtension;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Base class for other packaging toolkit extensions
 */
public class PackagingToolkitExtension 
implements IPackagingExtension<AbstractTeamBuildTask, ITeamRepository>
{
    /**
     * Debugger instance
     */
    private final IDebugger dbg;
    /**
     * Class's <code>simpleName</code>
     */
    private final String simpleName;
    /**
     * {@link AbstractTeamBuildTask}
     */
    private AbstractTeamBuildTask task;
    /**
     * {@link ITeamRepository}
     */
    private ITeamRepository repository;

    /**
     * Constructor
     */
    public PackagingToolkitExtension() {
        // The debugger is created for this base class even when a subclass is instantiated, so
        // subclasses wanting their own debugger must call the other constructor.
        this(new Debugger(PackagingToolkitExtension .class));
    }

    /**
     * Constructor
     * @param dbg
     */
    public PackagingToolkitExtension(final IDebugger dbg) {
        this.dbg = dbg;
        // Taken from the runtime class, so traces name the concrete subclass rather than this base
        // class.
        simpleName = getClass().getSimpleName();
        // Debug setup and every later trace are skipped entirely when the debugger reports
        // debugging off.
        if (dbg.isDebug()) {
            Debug.setup(dbg, simpleName);
        }
    }

    /**
     * Get task property
     * @return
     */
    @Override
    public final AbstractTeamBuildTask getTask() {
        return task;
    }

    /**
     * Get repository property
     * @return
     */
    @Override
    public final ITeamRepository getRepository() {
        return repository;
    }

    /**
     * Has task property
     * @return
     */
    public final boolean hasTask() {
        // Goes through the getter rather than the field, which is equivalent here because the
        // getter is final.
        return Verification.isNonNull(getTask());
    }

    /**
     * Has repository property
     * @return
     */
    public final boolean hasRepository() {
        return Verification.isNonNull(getRepository());
    }

    /**
     * Set task property
     * @param task
     */
    @Override
    public final void setTask(AbstractTeamBuildTask task) {
        this.task = task;
        if (dbg.isDebug()) {
            // Logs this method's name, obtained from an anonymous MethodName instance, together
            // with the value just stored.
            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(this.task));
        }
    }

    /**
     * Set repository property
     * @param repository
     */
    @Override
    public final void setRepository(ITeamRepository repository) {
        this.repository = repository;
        if (dbg.isDebug()) {
            // The repository is rendered with the client-side ClientLogString rather than
            // LogString.
            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), ClientLogString.valueOf(this.repository));
        }
    }

    @Override
    public final String toString() {
        // Returns the literal text "null" when no repository is set; otherwise the repository's
        // UUID, so extensions sharing a repository print identically.
        return repository == null ? "null" : repository.getId().getUuidValue();
    }

}
