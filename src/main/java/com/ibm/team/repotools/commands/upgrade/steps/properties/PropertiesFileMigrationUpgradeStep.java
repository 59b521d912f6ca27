/*
 * Migrates one properties file into another: both paths are resolved from context properties, both
 * files are loaded, the target is copied to a timestamped backup, the handler updates the loaded
 * target properties using the source, and the result is written over the target file. Load, backup
 * and write failures surface as UpgradeException, and since loading and backup come before the
 * handler runs, a failure there leaves the target file untouched.
 */
package com.ibm.team.repotools.commands.upgrade.steps.properties;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.commands.upgrade.AbstractUpgradeStep;
import com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext;
import com.ibm.team.repotools.commands.upgrade.IUpgradeProgressMonitor;
import com.ibm.team.repotools.commands.upgrade.UpgradeException;
import com.ibm.team.repotools.commands.upgrade.nls.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertiesFileMigrationUpgradeStep extends AbstractUpgradeStep {

	private final String sourceFileProperty;
	private final String targetFileProperty;
	private final IPropertiesFileMigrationHandler handler;
	
	private static Log LOGGER = LogFactory.getLog(PropertiesFileMigrationUpgradeStep.class);
	
	public PropertiesFileMigrationUpgradeStep(IPropertiesFileMigrationHandler handler, String sourceFileProperty, String targetFileProperty) {
		this.handler = handler;
        this.sourceFileProperty = sourceFileProperty;
		this.targetFileProperty= targetFileProperty;
	}

	private Properties loadProperties(String file) throws FileNotFoundException, IOException {
		Properties props = new Properties();
		props.load(new FileInputStream(file));
		return props;
	}

	protected int doExecute(IUpgradeExecutionContext context) throws UpgradeException {
		
		// The constructor arguments are property names, not paths; the context turns them into
		// file paths, and a null result for either stops the step before any file is opened.
		final String targetFile = context.resolve(targetFileProperty);
		final String sourceFile = context.resolve(sourceFileProperty);

		if (targetFile == null)
			throw new UpgradeException(Messages.getClientString("PropertiesFileMigrationUpgradeStep.targetFileCannotBeNull")); //$NON-NLS-1$
		
		if (sourceFile == null)
			throw new UpgradeException(Messages.getClientString("PropertiesFileMigrationUpgradeStep.sourceFileCannotBeNull")); //$NON-NLS-1$
		
		LOGGER.debug(String.format("Migrating properties file: %s to %s", sourceFile, targetFile)); //$NON-NLS-1$
		
		// Now we are ready to do some work
		final IUpgradeProgressMonitor progressMonitor = context.getProgressMonitor();
		progressMonitor.message(String.format("Migrating properties from source: '%s' to target: '%s'", sourceFile, targetFile)); //$NON-NLS-1$

		// Load up the target and source properties
		Properties targetProps = null;
		// Both files are loaded before the backup, so a missing or unreadable file aborts without
		// creating a backup copy.
		try {
			targetProps = loadProperties(targetFile);
		} catch (IOException ex) {
			throw upgradeException(targetFile, ex);
		}
		
		Properties sourceProps = null;
		try {
			sourceProps = loadProperties(sourceFile);
		} catch (IOException ex) {
			throw upgradeException(sourceFile, ex);
		}

		//Backup the target
		try {
			backup(targetFile, progressMonitor);
		} catch(Exception ex){
			throw new UpgradeException(NLS.bind(Messages.getClientString("PropertiesFileMigrationUpgradeStep.errorBackingUpFile"), targetFile), ex); //$NON-NLS-1$
		}
		
		//Run the transformations
		LOGGER.debug(String.format("Running properties file migration handler: %s", handler.getClass().getName()));
		// Only targetProps is written afterwards, so changes the handler makes to that object are
		// what reach disk; exceptions from the handler are not caught here.
		handler.process(sourceProps, targetProps, context);

		//now store this thing as the targetProps
		try {
			// Properties.store rewrites the whole file with the given header and a timestamp line,
			// so the original comments and key order are not kept; the backup holds the earlier
			// content.
			targetProps.store(new FileOutputStream(targetFile), "File was saved by upgrade framework"); //$NON-NLS-1$
		} catch (FileNotFoundException ex) {
			throw new UpgradeException(ex);
		} catch (IOException e) {
			throw new UpgradeException(NLS.bind(Messages.getClientString("PropertiesFileMigrationUpgradeStep.errorWritingNewPropertiesFile"), targetFile)); //$NON-NLS-1$
		}
		

		// Every path that completes returns 0.
		return 0; 
	}

	private void backup(String sourceFile, IUpgradeProgressMonitor progressMonitor)
			throws FileNotFoundException, IOException {
		// The backup sits beside the file with an underscore and the current millisecond count
		// appended, e.g. conf.properties becomes conf.properties_1234 for a clock reading of 1234.
		String targetFile = new StringBuilder(sourceFile).append("_").append(System.currentTimeMillis()).toString(); //$NON-NLS-1$
		progressMonitor.message(NLS.bind(Messages.getClientString("PropertiesFileMigrationUpgradeStep.backingUpFile"), sourceFile, targetFile)); //$NON-NLS-1$
		copyFile(sourceFile, targetFile);
	}

	private void copyFile(String source, String target) throws FileNotFoundException, IOException {
	      File sourceFile = new File(source);
	      File targetFile = new File(target);
		  InputStream in = new FileInputStream(sourceFile);
		  OutputStream out = new FileOutputStream(targetFile);
		   
		  // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
		  byte[] buf = new byte[1024];
		  int len;
		  while ((len = in.read(buf)) > 0){
			  out.write(buf, 0, len);
		   }
		   in.close();
		   out.close();
	}
	
	/**
	 * Wraps a load failure in a message naming the file and keeps the IOException as cause.
	 */
	private UpgradeException upgradeException(String fileName, IOException ex) {
		return new UpgradeException(NLS.bind(Messages.getClientString("PropertiesFileMigrationUpgradeStep.errorLoadingPropertiesFile"), fileName), ex); //$NON-NLS-1$
	}

}
