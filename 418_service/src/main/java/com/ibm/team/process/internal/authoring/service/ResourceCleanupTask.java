/*
 * Periodically cleans up process-authoring leftovers, and only on the Jazz Team Server. runTask
 * returns early when the static enable flag is off or the JFS client is not initialized. Otherwise
 * it runs three steps inside SafeRunner, in order: it deletes unclaimed process descriptions,
 * removes expired distributed-map progress entries, then deletes finished import/export temp
 * files. An exception from one step skips the later steps and is logged. System properties can
 * override the age threshold and the run interval.
 */
package com.ibm.team.process.internal.authoring.service;

import com.ibm.team.process.internal.authoring.common.utils.ServiceLogger;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IReadOnlyModeService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

@AwareOfApplicationMigrationMode
public class ResourceCleanupTask extends AbstractAutoScheduledTask {

    private static final ServiceLogger logger = new ServiceLogger(LogFactory.getLog(ResourceCleanupTask.class));
    
	private static final String TASK_ID = "ResourceCleanupTask"; //$NON-NLS-1$
	/**
	 * Milliseconds: 3,600,000 ms is 60 minutes. Used when the age property is absent or not an
	 * integer.
	 */
	private static final long DEFAULT_MAX_UNCLAIMED_AGE = 3600000L; // 1 hour
    public static final String DELAY_PROPERTY = "com.ibm.team.process.authoring.resourceCleanupTask.delay"; //$NON-NLS-1$
	public static final String MAX_UNCLAIMED_AGE_PROPERTY = "com.ibm.team.process.authoring.resourceCleanupTask.maxUnclaimedAge"; //$NON-NLS-1$
	/**
	 * Static, so setEnabled affects every instance. When false, runTask does nothing.
	 */
	private static boolean canRun = true;
        
	public String getTaskId() {
		return TASK_ID;
	}

	@Override
	protected void runTask() throws TeamRepositoryException {
		if (!canRun || !ProcessAuthoringJfsClient.isInitialized()) {
			return;
		}

		// cleanup runs only on the Jazz Team Server
		IServerDescriptionService serverDescriptionService = (IServerDescriptionService) getService(IServerDescriptionService.class);
		if (serverDescriptionService.isThisJazzTeamServer()) {
			// SafeRunner routes any exception thrown by run() to handleException, so a failing
			// step is logged and does not escape runTask.
			SafeRunner.run(new ISafeRunnable() {
				public void run() throws Exception {
					deleteUnclaimedProcessDescriptions();
					removeExpiredDistributedMapEntries();
					deleteTempFiles();
				}

				public void handleException(Throwable exception) {
					logger.error(exception.toString(), exception);
				}
			});
		}
	}

	protected void removeExpiredDistributedMapEntries() throws TeamRepositoryException {
		// Uses the same age threshold as deleteUnclaimedProcessDescriptions.
		ProcessAuthoringService.getProgressInfoManager().removeExpiredDistributedMapEntries(getMaxUnclaimedAge());
	}

	/**
	 * Derives an operation id from each temp file name and deletes the file only when the progress
	 * manager reports that operation finished. Files with other names, or with no parsable id, are
	 * left alone.
	 */
	protected void deleteTempFiles() throws TeamRepositoryException {
		IContentService contentService = (IContentService) getService(IContentService.class);
		File tempDir = new File(contentService.getTemporaryDirectoryPath());
		File[] files = tempDir.listFiles();
		for (File file : files) {
			if (isCancelled()) break;
			String operationId = null;
			String fileName = file.getName();
			if (fileName.startsWith("com.ibm.team.process.authoring.import.")) { //$NON-NLS-1$
			    // For import names the id ends at the last dot before the extension. A trailing
			    // ".zip" is stepped over first. For prefix+"abc123.xml.zip", start lands on the
			    // "l" of "xml" and the id is "abc123". For prefix+"abc123.zip", the search finds
			    // the prefix's own dot, fails the check below, and yields no id.
			    int start = fileName.length() - 1;
			    if (fileName.endsWith(".zip")) { //$NON-NLS-1$
			    	start -= 4;
			    }
			    int end = fileName.lastIndexOf('.', start);
			    // Requiring end to be past the prefix length rejects an empty id.
			    if (end > "com.ibm.team.process.authoring.import.".length()) { //$NON-NLS-1$
			    	operationId = fileName.substring("com.ibm.team.process.authoring.import.".length(), end); //$NON-NLS-1$
			    }
			} else if (fileName.startsWith("com.ibm.team.process.authoring.export.")) { //$NON-NLS-1$
			    // For export names the id runs up to the first dot after the prefix.
			    // prefix+"op7.zip" gives "op7". A name with no further dot gives -1 and no id.
			    int end = fileName.indexOf('.', "com.ibm.team.process.authoring.export.".length()); //$NON-NLS-1$
			    if (end > "com.ibm.team.process.authoring.export.".length()) { //$NON-NLS-1$
			    	operationId = fileName.substring("com.ibm.team.process.authoring.export.".length(), end); //$NON-NLS-1$
			    }
			}
		    if (operationId != null && ProcessAuthoringService.getProgressInfoManager().operationFinished(operationId)) {
		        if (file.isDirectory()) {
		            try {
		                // A directory is emptied first because File.delete cannot remove a
		                // non-empty directory. A cleaning failure is logged and the delete is
		                // still attempted.
		                FileUtils.cleanDirectory(file);
		            } catch (IOException e) {
		            	logger.error(e.toString(), e);
		            }
		        }
		        // Cancellation is checked again between emptying and deleting, since emptying can
		        // take long.
		        if (isCancelled()) break;
		        file.delete();
		    }
		}
	}

	private static long getMaxUnclaimedAge() {
		String prop = System.getProperty(MAX_UNCLAIMED_AGE_PROPERTY);
		if (prop != null) {
	    	try {
				// The property is read on every call, so a changed value applies on the next run.
				return Integer.parseInt(prop);
			} catch (NumberFormatException e) {
				// use default below
			}
		}
    	return DEFAULT_MAX_UNCLAIMED_AGE; // 1 hour
	}

	private void deleteUnclaimedProcessDescriptions() throws TeamRepositoryException {
		if (isCancelled()) {
			return;
		}
		IReadOnlyModeService readOnlyModeService = (IReadOnlyModeService)getService(IReadOnlyModeService.class);
		if (readOnlyModeService.isReadOnlyMode()) {
			return;
		}
		IResourceCleanupService cleanupService = (IResourceCleanupService)getService(IResourceCleanupService.class);
		// Cancelled and read-only states are checked first. This task itself is handed to the
		// service together with the threshold.
		cleanupService.deletedUnclaimedResourcesWithCancellation(getMaxUnclaimedAge(), this);
	}
		
    /**
     * This is how often the task runs
     */
    @Override
    public long getFixedDelay() {
        // An absent or non-integer property falls back to the superclass interval.
        String prop = System.getProperty(DELAY_PROPERTY);
        if (prop!=null) {
            try {
                return Integer.parseInt(prop);
            } catch (NumberFormatException e) {}
        }
        return super.getFixedDelay();
    }
	
    public static void setEnabled(boolean enabled) {
        canRun = enabled;
    }
}
