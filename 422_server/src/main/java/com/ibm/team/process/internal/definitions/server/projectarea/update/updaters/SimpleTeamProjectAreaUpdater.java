/*
 * Builds the update context for project areas of the simple team template, combining the given
 * locale string and service context with a fixed bundle and message directory.
 */
package com.ibm.team.process.internal.definitions.server.projectarea.update.updaters;

import com.ibm.team.process.service.updater.AbstractProjectAreaUpdater;
import com.ibm.team.process.service.updater.IProjectAreaUpdateContext;
import com.ibm.team.process.service.updater.IProjectAreaUpdateServiceContext;
import com.ibm.team.process.service.updater.ProjectAreaUpdateContext;

public class SimpleTeamProjectAreaUpdater extends AbstractProjectAreaUpdater {

	/**
	 * Matches the OpenUP updater except for this directory, which points at the simple template's
	 * attachments instead of OpenUP's.
	 */
	private static final String MESSAGES_DIRECTORY = "data/simple/attachments"; //$NON-NLS-1$
	private static final String BUNDLE_ID = "com.ibm.team.process.definitions.server"; //$NON-NLS-1$

	@Override
	protected IProjectAreaUpdateContext getProjectAreaUpdateContext(String localeString, IProjectAreaUpdateServiceContext serviceContext) {
		return new ProjectAreaUpdateContext(localeString, BUNDLE_ID, MESSAGES_DIRECTORY, serviceContext);
	}
}
