package com.ibm.team.integration.reporting.model.stores;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.configs.BaseContextBuilder;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Since a TDB database can become corrupt, which means the complete database must be reloaded,
 * provide a periodic backup of this database.  The backup frequency is specified by the TDB 
 * backup interval, and defaults to several times per day if the user does not specify a different 
 * interval.
 */
public class TDBResourceBackup {
	
    /** Used to report information */
	private static Logger logger = Logger.getLogger(TDBResourceBackup.class.getName());		

	/**
	 * These member variables are only instantiated once, and used for the 
	 * duration of this execution.
	 */
	private static TDBResourceBackup tdbBackup = null;
	private final TDBResourceStore tdbStorage;
	private final Dataset tdbDataset;
	private final String dbDirectory;
	private Thread backupThread;
	
	/** The time interval between backups, in minutes */
	private final int BackupThreadInterval_Default = 6 * 60;  // 6 hours = 4 times per day
	private int backupInterval;
	
	
    /**
     * Start the timer thread that periodically backup the TDB database 
     * used within this resource store.
     * 
     * @param tdbStorage The RB repository, used to track database corruption.
     * @param database The TDB database to backup.
     * @param location Location of the TDB database to backup.
     */
    public static void scheduleBackups(TDBResourceStore tdbStorage, Dataset database, String location) {
		
    	// Only the first call creates the instance and thread. Later calls are ignored whatever
    	// their arguments.
    	if (tdbBackup == null) {
            tdbBackup = new TDBResourceBackup(tdbStorage, database, location);
    	}
    }

	/**
	 * Constructor called only once per execution.
	 */
	private TDBResourceBackup(TDBResourceStore tdbStorage, Dataset database, String location) {

		this.tdbStorage = tdbStorage;
		tdbDataset = database;
		dbDirectory = location;
		
		backupInterval = BackupThreadInterval_Default;
        // Interval is in minutes. A negative value keeps the default, 0 disables backups, and a
        // non-numeric value throws NumberFormatException from here. Example: "90" means a backup
        // every 90 minutes.
        String intervalProp = AppConfiguration.getInstance().getRawProperty("jena.tdb.backup.interval");
        if (intervalProp != null && Integer.parseInt(intervalProp) >= 0)
    		backupInterval = Integer.parseInt(intervalProp);

        // No backup thread if backups are disabled (interval of 0).
        if (backupInterval > 0)
        {
            backupThread = new Thread("JRS TDB Database Backup")
            {
                @Override
                public void run() {
                    boolean dbCorrupted = false;
                    boolean running = true;
                    // Once corruption is detected or the thread is interrupted, no further backups
                    // run in this execution.
                    while (!dbCorrupted && running) {
                        try {
                        	dbCorrupted = backupResourceStore();
                        	// Minutes to milliseconds. The default of 360 minutes gives 21,600,000
                        	// ms.
                        	if (!dbCorrupted)
                                sleep(backupInterval * 60 * 1000);
                        } catch (InterruptedException e) {
                        	running = false;  // shutdown if this thread is interrupted
                        }
                    }
                }
            };
            BaseContextBuilder.startBackgroundJob(backupThread);
        }
	}
	
	
	/**
	 * Backup the TDB database, which is only used within an RB repository.
	 * The backup process involves:
	 * 	1) open a write transaction to prevent any changes from occuring while generating a backup
	 * 	2) generate a new backup directory and copy the TDB database files to it
	 * 	3) move the existing backup directory to a different name
	 * 	4) move the new backup directory to the name expected for a regular backup, then delete the moved old backup
	 * 	5) abort the current transaction to free the database for normal use
	 * 
	 * @return Whether the TDB database appeared to be corrupt
	 */
	private boolean backupResourceStore() {
		
		boolean dbCorrupted = false;
		// When the store is already marked corrupt, this returns false, so the thread keeps
		// sleeping and retrying without backing up.
		if ((tdbDataset != null) && (dbDirectory != null) && !tdbStorage.isDatabaseCorrupt()) {
			
			// Validate the current database to ensure that it is not corrupt, only backup if possible
			List<String> corruptResources = new ArrayList<String>();
			
			// Validation runs in its own read transaction before the write transaction below is
			// opened.
			int numResources = validateTdbStorage(corruptResources);
			// Timing starts after validation, so the logged duration excludes it.
			long startTime = System.currentTimeMillis();
						
			boolean backupPerformed = false;
			if (corruptResources.size() > 0) {
				// A corrupt TDB database was found, making note of this fact
				tdbStorage.setDatabaseCorrupt();
				dbCorrupted = true;
				
				StringBuilder corruptResourceNames = new StringBuilder();
				for (String graphUri : corruptResources) {
					if (corruptResourceNames.length() > 0) {
						corruptResourceNames.append(", ");
					}
					corruptResourceNames.append(graphUri);
				}
				logger.error("TDB database appears to be corrupt. The following resources have issues:\n" + corruptResourceNames.toString());
			} else {

				// Perform the backup by this process
		        File dbFolder = new File(dbDirectory);
				File backupFolder = new File(dbDirectory + "_backup");
				File oldBackupFolder = new File(dbDirectory + "_backup_old");
				File newBackupFolder = new File(dbDirectory + "_backup_new");

				// Open a write transaction to ensure that the database does not change
				tdbDataset.begin(ReadWrite.WRITE) ;
				try
				{
					// Create a new backup directory and copy the database files to it
					if (!newBackupFolder.exists()) {
						newBackupFolder.mkdirs();
					} else {
						// A _backup_new left by an earlier run is emptied and reused.
						FileUtils.cleanDirectory(newBackupFolder);
					}

					// Remove the old backup, if there was one
					if (oldBackupFolder.exists()) {
						FileUtils.deleteDirectory(oldBackupFolder);
					}

					// Copy the database to the new backup directory
					FileUtils.copyDirectory(dbFolder, newBackupFolder);

					// Rename the current backup directory out of the way
					if (backupFolder.exists())
						backupFolder.renameTo(oldBackupFolder);

					// Rename the temporary backup directory to be the backup
					if (!backupFolder.exists() && newBackupFolder.exists()) {
						// The current backup is replaced only after the copy completed and the old
						// backup was moved aside. An exception during the copy leaves the existing
						// _backup untouched.
						backupPerformed = newBackupFolder.renameTo(backupFolder);
						if (backupPerformed && oldBackupFolder.exists()) {
							FileUtils.deleteDirectory(oldBackupFolder);
						}
					}

					if (backupPerformed) {
						// Update last successfully done information
						String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
						// Stored in the English-locale pattern yyyy-MM-dd HH:mm:ss.
						AppConfiguration.getInstance().setRawProperty("jena.tdb.backup.last.date", date);
						AppConfiguration.getInstance().unloadProperties();
					}
				}
				catch (Exception ex) {
					logger.error("Creation of RB's backup database failed", ex);
				}
				finally
				{
					// No changes to the RB database were made, so abort the write transaction and end it
					tdbDataset.abort() ;
					tdbDataset.end();
				}
			}

			// Report backup information (found above)
			long deltaTime = (System.currentTimeMillis() - startTime) / 1000;
			// Both corruption and a rename that did not happen are logged as failed.
			boolean failed = dbCorrupted || !backupPerformed;
			logger.info("Backup of RB's database (" + numResources + " resources) " + (failed ? "failed" : "completed") + " in " + deltaTime + " seconds.");		
		}

		return dbCorrupted;
	}
	
	
	/**
	 * Reads every named model of the TDB storage and returns the number of models read.
	 * The URIs of named models that could not be read are added to corruptResources.
	 */
	private int validateTdbStorage(List<String> corruptResources) {

		// Read transaction while iterating over the named models
		tdbDataset.begin(ReadWrite.READ) ;
		
		int numResources = 0;
		try {
			// Every statement of every named graph is read to force access to storage. An
			// exception for one graph records its URI and moves on to the next.
			Iterator<String> resourceIter = tdbDataset.listNames();
			while (resourceIter.hasNext()) {
				String graphURI = resourceIter.next();
				try {
					Model model = tdbDataset.getNamedModel(graphURI);
					if (model != null) {
						// Force the model's access to its underlying iterators (catches some DB Corruption)
						ResIterator resources = model.listSubjects();
						while (resources.hasNext()) {
							Resource resource = resources.next();
							StmtIterator stmts = resource.listProperties();
							while (stmts.hasNext()) {
								if (stmts.next() == null)
									break;
							}
						}
						// Counts named graphs read, not subjects or statements.
						numResources++;
					}
				}
				catch (Exception ex) {
					corruptResources.add(graphURI);
				}
			}
			
			return numResources;
		}
		catch (Exception e) {
			// If listing the graphs itself fails, the count reached so far is returned after the
			// error is logged.
			logger.error(ErrorMsgWithCode.getExceptionMsg("ServerRename_UpdateTDBdirErr"), e);
		}
		finally
		{
			// Read transaction only, so only need to "end"
			tdbDataset.end() ;
		}
		
		return numResources;
	}


}
