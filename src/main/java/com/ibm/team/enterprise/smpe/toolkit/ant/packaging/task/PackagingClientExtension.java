/*
 * Holds the build task and repository connection for client-side packaging, exposed through
 * getters, null checks and setters. Both constructors set up debug logging under the class's
 * simple name, and each setter logs its new value when debugging is on. Until a setter runs, its
 * getter returns null and the matching has method returns false.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task;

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

public class PackagingClientExtension implements IPackagingExtension<AbstractTeamBuildTask, ITeamRepository> {

	private final IDebugger dbg;
	private final String simpleName;
	private AbstractTeamBuildTask task;
	private ITeamRepository repository;

	public PackagingClientExtension() {
		// The default constructor builds its own client debugger.
		dbg = new DebuggerClient();
		simpleName = getClass().getSimpleName();
		if (dbg.isDebug()) {
			Debug.setup(dbg, simpleName);
		}
	}

	/**
	 * The given debugger must be non-null, because isDebug is called on it at once.
	 */
	public PackagingClientExtension(IDebugger dbg) {
		this.dbg = dbg;
		simpleName = getClass().getSimpleName();
		if (dbg.isDebug()) {
			Debug.setup(dbg, simpleName);
		}
	}

	public final AbstractTeamBuildTask getTask() {
		return task;
	}

	public final ITeamRepository getRepository() {
		return repository;
	}

	public final boolean hasTask() {
		return Verification.isNonNull(getTask());
	}

	public final boolean hasRepository() {
		return Verification.isNonNull(getRepository());
	}

	public final void setTask(AbstractTeamBuildTask task) {
		this.task = task;
		if (dbg.isDebug()) {
			// The empty anonymous MethodName subclass yields the enclosing method's name for the
			// log entry.
			Debug.inout(dbg, dbg.getDebugLevel(), simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.task));
		}
	}

	public final void setRepository(ITeamRepository repository) {
		this.repository = repository;
		if (dbg.isDebug()) {
			// The repository is formatted with the client-side log string helper.
			Debug.inout(dbg, dbg.getDebugLevel(), simpleName, new MethodName() {
			}.getName(), ClientLogString.valueOf(this.repository));
		}
	}

}
