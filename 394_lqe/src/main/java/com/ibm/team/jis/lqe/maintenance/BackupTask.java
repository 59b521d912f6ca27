/*
 * Runs one backup of a dataset as a Runnable. It checks that the base location exists and has
 * room, builds a timestamped target directory name under it, and puts the maintainable into
 * maintenance mode, waiting until it reports prepared. The provider then writes the backup there,
 * and a metadata subdirectory gets a manifest and a properties file. Between steps the task
 * controller's checkpoint is called, and an abort, caught as TaskAbortedException, is recorded as
 * warnings. Every path ends in the finally block, which ends maintenance only if it was started
 * and records one metric; failures also delete the partial backup directory.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskAbortedException;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The purpose of this class is to backup rdf data.
 * 
 */
class BackupTask implements Runnable
{
	private static final Log logger = LogFactory.getLog(BackupTask.class);

	private static final String BACKUP = "Backup"; //$NON-NLS-1$

	/**
	 * S is milliseconds, so two backups started in the same second still get different directory
	 * names unless they fall in the same millisecond.
	 */
	private static final String TSTAMP = "yyyyMMddHHmmssS"; //$NON-NLS-1$

	private final ITaskController taskController;

	private final String location;

	private final IMaintainable maintainable;

	private final IDatasetProvider provider;

	private final IConfigBackupRestoreAdvisor advisor;

	private final IMetricsStore store;

	/**
	 * 
	 * @param taskController
	 *            for periodically calling checkpoint
	 * @param maintainable
	 *            the rdf maintainable object
	 * @param location
	 *            the base location to write the backup to
	 * @param provider
	 *            the {@link IDatasetProvider}
	 * @param advisor
	 *            Knows what data needs to be backed up
	 * @param store
	 *            the metrics store
	 * 
	 */
	BackupTask(ITaskController taskController, String location, IMaintainable maintainable, IDatasetProvider provider, IConfigBackupRestoreAdvisor advisor, IMetricsStore store)
	{
		// All six arguments are required, and each null check throws IllegalArgumentException
		// before any field is assigned.
		if (location == null)
		{
			throw new IllegalArgumentException("Location can not be null"); //$NON-NLS-1$
		}
		if (provider == null)
		{
			throw new IllegalArgumentException("Provider can not be null"); //$NON-NLS-1$
		}
		if (advisor == null)
		{
			throw new IllegalArgumentException("Advisor can not be null"); //$NON-NLS-1$
		}
		if (taskController == null)
		{
			throw new IllegalArgumentException("TaskController can not be null"); //$NON-NLS-1$
		}
		if (maintainable == null)
		{
			throw new IllegalArgumentException("Maintainable can not be null"); //$NON-NLS-1$
		}
		if (store == null)
		{
			throw new IllegalArgumentException("Store can not be null"); //$NON-NLS-1$
		}
		this.taskController = taskController;
		this.location = location;
		this.maintainable = maintainable;
		this.provider = provider;
		this.advisor = advisor;
		this.store = store;
	}

	public void run()
	{
		// These locals feed the metric written in finally, so they start as defaults: empty
		// strings, size -1 (reported as empty), and reason OTHER, which stays for success, abort
		// and unexpected Throwables.
		String backupLocation = ""; //$NON-NLS-1$
		String status = ""; //$NON-NLS-1$
		long startTime = System.currentTimeMillis();
		long size = -1;
		String details = ""; //$NON-NLS-1$
		BackupException.Reason reason = BackupException.Reason.OTHER;
		// backupDir stays null until the target name is built, so failureCleanup does nothing for
		// earlier failures such as a missing location.
		File backupDir = null;
		// Set only after prepareForMaintenance returns, so finally calls maintenanceDone only to
		// pair a started maintenance.
		boolean maintenanceStarted = false;

		try
		{
			File temp = new File(location);
			if (!temp.exists())
			{
				throw new BackupException(BackupException.Reason.LOCATION);
			}
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(TSTAMP);
			backupDir = new File(location, BACKUP + sdf.format(now));
			try
			{
				// The canonical path is the string handed to the provider and reported in logs and
				// the metric.
				backupLocation = backupDir.getCanonicalPath();
			}
			catch (IOException e)
			{
				logger.error(e);
				throw new BackupException(BackupException.Reason.LOCATION);
			}
			taskController.checkpoint();
			// The space check runs before maintenance mode is entered, so a NO_SPACE failure
			// leaves the maintainable untouched by this task.
			this.doSizeCheck(this.provider, this.location);
			taskController.checkpoint(); // check again

			logger.info(MessageFormat.format(Messages.getServerString("BackupTask.start"), backupLocation)); //$NON-NLS-1$

			// start maintenance

			this.maintainable.prepareForMaintenance(Messages.getServerString("backup.desc")); //$NON-NLS-1$
			maintenanceStarted = true;

			// Polls once a second, checkpointing each time so an abort can end the wait; an
			// InterruptedException from sleep lands in the Throwable handler as failed.
			while (!this.maintainable.isPrepared())
			{
				this.taskController.checkpoint();
				Thread.sleep(1000);
			}
			this.taskController.checkpoint();
			this.provider.backup(backupLocation);
			taskController.checkpoint();
			File metaDir = new File(backupDir, BackupUtils.META_DIR);
			// mkdirs also returns false when the directory already exists, so an existing meta
			// directory is treated as META_CREATE.
			if (!metaDir.mkdirs())
			{
				throw new BackupException(BackupException.Reason.META_CREATE);
			}
			ConfigBackup.backup(metaDir, BackupUtils.MANIFEST_FILE_NAME, advisor);
			BackupUtils.createProperties(new File(metaDir, BackupUtils.PROP_FILE_NAME));
			// Because size is measured after status is set, an exception from sizeOfDirectory
			// still reaches the Throwable handler, which sets failed and deletes the backup.
			status = "success"; //$NON-NLS-1$
			logger.info(MessageFormat.format(Messages.getServerString("BackupTask.complete"), backupLocation)); //$NON-NLS-1$
			size = FileUtils.sizeOfDirectory(backupDir);
		}
		catch (TaskAbortedException e)
		{
			// An abort counts as warnings, not failed, leaves details empty, and still removes the
			// partial directory.
			logger.info(Messages.getServerString("BackupTask.aborted"), e); //$NON-NLS-1$
			status = "warnings"; //$NON-NLS-1$
			failureCleanup(backupDir);
		}
		catch (SecurityException e)
		{
			logger.error(e);
			status = "failed"; //$NON-NLS-1$
			details = e.getMessage();
			reason = BackupException.Reason.SECURITY;
			failureCleanup(backupDir);
		}
		catch (DatasetProviderException e)
		{
			status = "failed"; //$NON-NLS-1$
			details = e.getMessage();
			reason = BackupException.Reason.TDB;
			failureCleanup(backupDir);
		}
		catch (BackupException e)
		{
			logger.error(Messages.getServerString("BackupTask.fatal"), e); //$NON-NLS-1$
			status = "failed"; //$NON-NLS-1$
			details = e.getMessage();
			reason = e.getReason();
			failureCleanup(backupDir);
		}
		catch (Throwable th)
		{
			logger.error(Messages.getServerString("BackupTask.fatal"), th); //$NON-NLS-1$
			status = "failed"; //$NON-NLS-1$
			details = th.getMessage() + ' ' + Messages.getServerString("BackupTask.log"); //$NON-NLS-1$
			failureCleanup(backupDir);
		}
		finally
		{
			if (maintenanceStarted)
			{
				this.maintainable.maintenanceDone();
			}
			// Runs on every path, including success, so each run stores exactly one metric.
			this.writeMetric(startTime, System.currentTimeMillis(), status, backupLocation, size, details, reason);
		}
	}

	/**
	 * Removes the whole target directory; deletion errors are only logged so the status already
	 * chosen is kept.
	 */
	private void failureCleanup(File backupDir)
	{
		if (backupDir != null)
		{
			if (backupDir.exists())
			{
				try
				{
					FileUtils.deleteDirectory(backupDir);
				}
				catch (IOException e1)
				{
					logger.warn(e1);
				}
			}
		}
	}

	private void doSizeCheck(IDatasetProvider provider, String backupDir) throws BackupException
	{
		// Needs twice the dataset size plus 100,000, compared with the usable bytes at the base
		// location; e.g. sizeOf 5,000,000 needs 10,100,000.
		long sizeNeeded = provider.sizeOf() * 2 + 100 * 1000;
		long sizeAvailable = new File(backupDir).getUsableSpace();
		if (logger.isTraceEnabled())
		{
			logger.trace("needed: " + sizeNeeded + " - available: " + sizeAvailable); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (sizeAvailable < sizeNeeded)
		{
			throw new BackupException(BackupException.Reason.NO_SPACE);
		}
	}

	private void writeMetric(long start, long end, String status, String location, long size, String details, BackupException.Reason reason)
	{
		// A size of zero or less, including the -1 default, becomes an empty string, otherwise
		// commons-io renders it, e.g. 10,485,760 as "10 MB"; null details become empty and the
		// reason is stored by enum name.
		BackupTaskMetrics metric = new BackupTaskMetrics(status, start, end, (size > 0) ? FileUtils.byteCountToDisplaySize(size) : "", //$NON-NLS-1$
				location, (details != null) ? details : "", reason.name()); //$NON-NLS-1$
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("type", "backup"); //$NON-NLS-1$ //$NON-NLS-2$
		// Stored under a single parameter type=backup, timestamped with the end time.
		this.store.add("metric", params, end, metric.toString(false)); //$NON-NLS-1$
	}
}
