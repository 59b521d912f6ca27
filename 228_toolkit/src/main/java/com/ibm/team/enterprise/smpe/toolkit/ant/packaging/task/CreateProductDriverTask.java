package com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task;

import com.ibm.team.build.extensions.client.util.SCMComponent;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util.DriverComponent;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util.DriverContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;

import java.util.List;

/**
 * Ant task to create a complete product driver from the components in a SCM repository.
 */
public class CreateProductDriverTask extends AbstractDriverTask {

	/**
	 * This task takes no attributes beyond those of AbstractDriverTask, so the hook only traces
	 * entry and exit.
	 */
	protected void doAttributes() throws TeamRepositoryException {

		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, new MethodName() {}.getName());
		}

		// Nothing to do for this task

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, new MethodName() {}.getName());
		}
	}

	protected void doGetContent() throws TeamRepositoryException {

		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, new MethodName() {}.getName());
		}

		Statistics.logTiming(Messages.PKG_STATISTICS_CREATE00, dbg);

		Statistics.logTiming(Messages.PKG_STATISTICS_CREATE01, dbg);

		{
			// The braces keep driverComponent local. Its getComponentList call runs before the
			// loop below that reads this.getComponentList().
			DriverComponent driverComponent = new DriverComponent(this, dbg);
			driverComponent.getComponentList();
		}

		// Get and log the folder mapping
		Statistics.logTiming(Messages.PKG_STATISTICS_CREATE02, dbg);

		// One DriverContent instance serves both the folder map here and the file list after the
		// content loop.
		DriverContent driverContent = new DriverContent(this, dbg);
		driverContent.getPackagingFolderMap();
		driverContent.logPackagingFolderMap();

		Statistics.logTiming(Messages.PKG_STATISTICS_CREATE03, dbg);

		// Build content list separate from component list
		for (IComponent component : this.getComponentList()) {

			// Filter the component files when the component has an include or exclude project list
			if (this.hasExcludeProjectList(component.getName()) || this.hasIncludeProjectList(component.getName())) {
				this.getContentList().addAll(
						SCMComponent.getComponentFiles(repository, wsConnection, component,
								this.hasExcludeProject() ? this.getExcludeProject().get(component.getName()) : null,
								this.hasIncludeProject() ? this.getIncludeProject().get(component.getName()) : null,
								monitor, dbg));
			} else {
				this.getContentList().addAll(
						SCMComponent.getComponentFiles(repository, wsConnection, component, monitor, dbg));
			}
		}

		Statistics.logTiming(Messages.PKG_STATISTICS_CREATE05, dbg);

		// Log the rest of the files being delivered
		driverContent.getPackagingFileList();
		driverContent.logPackagingFileList();

		Statistics.logTiming(Messages.PKG_STATISTICS_CREATE06, dbg);

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, new MethodName() {}.getName());
		}
	}
}
