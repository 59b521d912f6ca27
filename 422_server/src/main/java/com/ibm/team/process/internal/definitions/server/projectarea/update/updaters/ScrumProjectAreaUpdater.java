package com.ibm.team.process.internal.definitions.server.projectarea.update.updaters;

import com.ibm.team.process.service.updater.AbstractProjectAreaUpdater;
import com.ibm.team.process.service.updater.IProjectAreaUpdateContext;
import com.ibm.team.process.service.updater.IProjectAreaUpdateServiceContext;
import com.ibm.team.process.service.updater.ProjectAreaUpdateContext;

public class ScrumProjectAreaUpdater extends AbstractProjectAreaUpdater {

	/**
	 * This points at data/scrum, not data/scrum2, and is the only difference from
	 * Scrum2ProjectAreaUpdater.
	 */
	private static final String MESSAGES_DIRECTORY = "data/scrum/attachments"; //$NON-NLS-1$
	private static final String BUNDLE_ID = "com.ibm.team.process.definitions.server"; //$NON-NLS-1$
	
	
	/**
	 * Returns a IProjectAreaUpdateContext object that will provide the contexts for this update
	 * 
	 * @param localeString a string constructed from the locale, for example ja_JP.
	 * @param serviceContext a IProjectAreaUpdateServiceContext with services for access to the project area items
	 * @return a IProjectAreaUpdateContext object
	 */
	@Override
	protected IProjectAreaUpdateContext getProjectAreaUpdateContext(String localeString, IProjectAreaUpdateServiceContext serviceContext) {
		// Each call returns a new context bound to the given locale string, such as ja_JP.
		return new ProjectAreaUpdateContext(localeString, BUNDLE_ID, MESSAGES_DIRECTORY, serviceContext);
	}
}
