package com.ibm.team.filesystem.ui.editors;

import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.AbstractSimpleWorkingCopy;

import org.eclipse.swt.widgets.Shell;

/**
 * Base class for all scm item working copies.
 */
public abstract class ScmItemWorkingCopy extends AbstractSimpleWorkingCopy {

	private Shell fShell;
	private IOperationRunner fRunner;
	
	/**
	 * The runner goes through the synchronized setter so that getOperationRunner on any thread
	 * sees it.
	 */
	public ScmItemWorkingCopy(String name, IOperationRunner runner, Shell shell) {
		super(name);
		setOperationRunner(runner);
		fShell = shell;
	}
	
	/**
	 * Refreshes workspace status
	 */
	public abstract void refresh();
	
	public abstract boolean isCreation();
	
	/**
	 * Determines if the working copy is busy refreshing or saving.
	 * @return True if the working copy is busy, false otherwise.
	 */
	public abstract boolean isBusy();

	public Shell getShell() {
		return fShell;
	}
	
	public synchronized IOperationRunner getOperationRunner() {
		return fRunner;
	}
	
	/**
	 * Access is synchronized in both directions, so a reader on another thread sees the null
	 * written by dispose.
	 */
	private synchronized void setOperationRunner(IOperationRunner runner) {
		fRunner = runner;
	}
	
	@Override
	public void dispose() {
		// Cleared before super.dispose, so from here on callers get null instead of a runner
		// belonging to a disposed copy.
		setOperationRunner(null);
		super.dispose();
	}
}
