package com.ibm.team.build.extensions.toolkit.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Base of the toolkit's Ant tasks: gives each task its debugger ({@link #dbg}, with its state in
 * {@link #dbgOn} and {@link #tmrOn}) and its traceable class name ({@link #cls},
 * {@link #simpleName}), records the task's project for the toolkit's helper tasks, and runs
 * {@link #doExecute()} when the task is executed.
 */
public abstract class AbstractExtensionsTask extends Task {

	/** Debugger of the task; its messages go to the task's log. */
	protected DebuggerAnt dbg;

	/** Simple name of the task's class, for tracing. */
	protected final String cls;

	/** Simple name of the task's class, for tracing. */
	protected final String simpleName;

	/**
	 * Whether the debugger is on ({@link DebuggerAnt#isOn()}); taken when the task is made and at
	 * init.
	 */
	protected boolean dbgOn;

	/**
	 * Whether the debugger's timer is on ({@link DebuggerAnt#isTimerOn()}); taken when the task is
	 * made and at init.
	 */
	protected boolean tmrOn;

	protected AbstractExtensionsTask() {
		super();
		this.cls = getClass().getSimpleName();
		this.simpleName = this.cls;
		this.dbg = new DebuggerAnt(this);
		this.dbgOn = dbg.isOn();
		this.tmrOn = dbg.isTimerOn();
	}

	/**
	 * Records the task's project as the one the toolkit's helper tasks bind to.
	 */
	@Override
	public void init() {
		super.init();
		final Project project = getProject();
		if (project != null) {
			AntInstance.getInstance().setProject(project);
		}
		dbgOn = dbg.isOn();
		tmrOn = dbg.isTimerOn();
	}

	@Override
	public void execute() throws BuildException {
		doExecute();
	}

	/**
	 * The work of the task.
	 * 
	 * @throws BuildException
	 *             if the task fails
	 */
	protected abstract void doExecute() throws BuildException;
}
