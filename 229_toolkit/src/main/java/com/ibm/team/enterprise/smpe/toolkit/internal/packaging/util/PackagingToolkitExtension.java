/*
 * Holds the build task and team repository that packaging code shares through IPackagingExtension,
 * and optionally traces each assignment. Each setter stores its value and, when the debugger is in
 * debug mode, logs the method name and the new value. The getters and has-checks only read the
 * fields back, so callers should set both before relying on them.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.build.ant.task.AbstractTeamBuildTask;
import com.ibm.team.build.extensions.client.debug.ClientLogString;
import com.ibm.team.build.extensions.client.debug.DebuggerClient;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingExtension;
import com.ibm.team.repository.client.ITeamRepository;

public class PackagingToolkitExtension implements IPackagingExtension<AbstractTeamBuildTask, ITeamRepository> {

	private final IDebugger dbg;

	private final String simpleName;

	private AbstractTeamBuildTask task;
	private ITeamRepository repository;

	public PackagingToolkitExtension() {
		// Defaults to a client-side debugger when none is supplied.
		this(new DebuggerClient());
	}
	
	public PackagingToolkitExtension(IDebugger dbg) {
		this.dbg = dbg;
		// Captured once so every trace line names the runtime class, including any subclass.
		simpleName = this.getClass().getSimpleName();
		if (dbg.isDebug()) {
			Debug.setup(dbg, simpleName);
		}
	}
	
	@Override
	final public AbstractTeamBuildTask getTask() {
		return this.task;
	}

	@Override
	final public ITeamRepository getRepository() {
		return this.repository;
	}
	
	final public boolean hasTask() {
		return (Verification.isNonNull(this.getTask()));
	}
	
	final public boolean hasRepository() {
		return (Verification.isNonNull(this.getRepository()));
	}
	
	@Override
	final public void setTask(AbstractTeamBuildTask task) {
		this.task = task;
		if (dbg.isDebug()) {
			Debug.inout(dbg, dbg.getDebugLevel(), simpleName, new MethodName() {}.getName(), LogString.valueOf(this.task));
		}
	}

	@Override
	final public void setRepository(ITeamRepository repository) {
		this.repository = repository;
		if (dbg.isDebug()) {
			Debug.inout(dbg, dbg.getDebugLevel(), simpleName, new MethodName() {}.getName(), ClientLogString.valueOf(this.repository));
		}
	}

	@Override
	public final String toString() {
		// Gives the repository's UUID, or the literal "null" until setRepository receives a
		// non-null repository.
		return (repository == null ? "null" : repository.getId().getUuidValue());
	}

}
