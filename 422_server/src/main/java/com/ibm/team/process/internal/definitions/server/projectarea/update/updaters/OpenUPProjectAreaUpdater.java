/*
 * Builds the update context for OpenUP project areas by pairing the requested locale and service
 * context with a fixed bundle and directory.
 */
package com.ibm.team.process.internal.definitions.server.projectarea.update.updaters;

import com.ibm.team.process.service.updater.AbstractProjectAreaUpdater;
import com.ibm.team.process.service.updater.IProjectAreaUpdateContext;
import com.ibm.team.process.service.updater.IProjectAreaUpdateServiceContext;
import com.ibm.team.process.service.updater.ProjectAreaUpdateContext;

public class OpenUPProjectAreaUpdater extends AbstractProjectAreaUpdater {

	private static final String BUNDLE_ID = "com.ibm.team.process.definitions.server"; //$NON-NLS-1$
	/**
	 * Same directory the OpenUP process creator reads attachments from, so both see the same
	 * files.
	 */
	private static final String MESSAGES_DIRECTORY = "data/openup/attachments"; //$NON-NLS-1$

	@Override
	protected IProjectAreaUpdateContext getProjectAreaUpdateContext(String locale, IProjectAreaUpdateServiceContext context) {
		return new ProjectAreaUpdateContext(locale, BUNDLE_ID, MESSAGES_DIRECTORY, context);
	}
}
