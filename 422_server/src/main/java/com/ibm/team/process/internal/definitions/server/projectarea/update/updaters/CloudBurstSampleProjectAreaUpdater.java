/*
 * Supplies the inherited project area update logic with a context built from the requested locale,
 * the service context, and two fixed strings naming a bundle and a data directory.
 */
package com.ibm.team.process.internal.definitions.server.projectarea.update.updaters;

import com.ibm.team.process.service.updater.AbstractProjectAreaUpdater;
import com.ibm.team.process.service.updater.IProjectAreaUpdateContext;
import com.ibm.team.process.service.updater.IProjectAreaUpdateServiceContext;
import com.ibm.team.process.service.updater.ProjectAreaUpdateContext;

/**
 * The updater for the cloudburst sample project area.
 */
public class CloudBurstSampleProjectAreaUpdater extends AbstractProjectAreaUpdater {

    /**
     * Passed to the context in its messages directory argument.
     */
    private static final String MESSAGES_DIRECTORY = "data/sample/attachments"; //$NON-NLS-1$
    private static final String BUNDLE_ID = "com.ibm.team.process.definitions.server"; //$NON-NLS-1$

    @Override
    protected IProjectAreaUpdateContext getProjectAreaUpdateContext(final String localeString, final IProjectAreaUpdateServiceContext serviceContext) {
        // Each call builds a fresh context; nothing is cached between calls.
        return new ProjectAreaUpdateContext(localeString, BUNDLE_ID, MESSAGES_DIRECTORY, serviceContext);
    }
}
