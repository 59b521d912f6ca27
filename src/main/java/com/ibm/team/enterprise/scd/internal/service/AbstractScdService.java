/*
 * Gives SCD server services shared setup. activate resolves the repository item service and a
 * logger named after the concrete subclass, and the logging helpers and getProjectArea rely on
 * that having run first. The logger field is static, so all subclasses share one instance, named
 * after whichever service activated last.
 */
package com.ibm.team.enterprise.scd.internal.service;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IWorkspace;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract base class for SCD Server services.
 * 
 */
public abstract class AbstractScdService extends AbstractService {

	protected static Log log;

	protected String fullClassName;

	protected String className;

	/*
	 * Service clients
	 */
	protected IRepositoryItemService repositoryItemService;

	@Override
	protected void activate() {
		super.activate();
		this.fullClassName = this.getClass().getName();
		int ix = this.fullClassName.lastIndexOf(".");
		// Keeps the text after the last dot as the short name, so com.x.Foo gives Foo, and a name
		// with no dot is kept whole; enter and exit put this in front of their + and - trace
		// lines.
		this.className = ix == -1 ? this.fullClassName : this.fullClassName
				.substring(ix + 1);
		log = LogFactory.getLog(this.fullClassName);

		repositoryItemService = (IRepositoryItemService) this
				.getService(IRepositoryItemService.class);
	}

	protected IProjectArea getProjectArea(IWorkspace workspace)
			throws TeamRepositoryException {
		// The cast requires the workspace owner to be a process area handle.
		IProcessAreaHandle projectAreaHandle = (IProcessAreaHandle) workspace.getOwner();
		IProcessArea processArea = (IProcessArea) repositoryItemService
				.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
		IProjectAreaHandle projectHandle = processArea.getProjectArea();
		// A project area is its own project area, so when the handle's item id matches the fetched
		// item it is returned without a second fetch; otherwise, as for a team area, the owning
		// project area is fetched.
		return (IProjectArea) (projectHandle.sameItemId(processArea) ? processArea
				: repositoryItemService.fetchItem(projectHandle,
						IRepositoryItemService.COMPLETE));
	}

	protected boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}

	protected void enter(String methname) {
		log.debug(this.className + "." + methname + "+");
	}

	protected void exit(String methname) {
		log.debug(this.className + "." + methname + "-");
	}

	protected void debug(String msg) {
		log.debug(msg);
	}

	protected void error(String msg) {
		log.error(msg);
	}

	protected void error(String msg, Throwable t) {
		log.error(msg, t);
	}

	protected void sleep(int milliSeconds) {
		try {
			Thread.sleep(milliSeconds);
		} catch (InterruptedException e) {
			// ignore
		}
	}
}
