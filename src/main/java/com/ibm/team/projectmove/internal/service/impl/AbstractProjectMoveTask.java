/*
 * Runs a subclass's execute and lets other threads block in waitForCompletion until it has
 * finished, signalling through both volatile flags and this object's monitor.
 */
package com.ibm.team.projectmove.internal.service.impl;

import com.ibm.team.projectmove.service.IProjectMoveTask;
import com.ibm.team.repository.common.TeamRepositoryException;

public abstract class AbstractProjectMoveTask implements IProjectMoveTask {
	protected volatile boolean hasRun = false;
	
	protected volatile boolean hasFinished = false;

	public void executeTask() throws TeamRepositoryException {
		try {
			hasRun = true;
			execute();
		} catch (TeamRepositoryException e) {
			logError(e);
		} finally {
			// Set in finally so waiters wake even when execute throws. A TeamRepositoryException
			// goes to logError, which does nothing unless overridden.
			hasFinished = true;
			synchronized (this) {
				notifyAll();
			}
		}
	}

	protected void logError(TeamRepositoryException e) {
	}

	protected abstract void execute() throws TeamRepositoryException;
	
	public void waitForCompletion() {
		synchronized (this) {
			while(!hasRun || !hasFinished) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
