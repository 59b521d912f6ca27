package com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection;

import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.StatusManager;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.ZipEntrySourceImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A connection type representing a zip file containing one or more
 * environment source XMLs (current health center export files)
 */

public class ZipFileConnectionDataImpl extends ConnectionDataImpl {

	private final ConnectionType connectionType;
	private final File file;
	
	public static final String ZIP_SUFFIX = ".zip"; //$NON-NLS-1$
	public static final String HEALTH_CENTER_EXPORT_SUFFIX = ".hcd"; //$NON-NLS-1$
	
	private static final Logger TRACE = LogFactory.getTrace(ZipFileConnectionDataImpl.class);
	
	public ZipFileConnectionDataImpl(File file) {
		super(file.getName());
		this.file = file;
		// .hcd is checked before .zip. Matching is case-sensitive, so ".ZIP" falls through to
		// FILE.
		if (file.getName().endsWith(HEALTH_CENTER_EXPORT_SUFFIX)) {
			connectionType = ConnectionType.HEALTH_CENTER_RAW_EXPORT;
		} else if (file.getName().endsWith(ZIP_SUFFIX)) {
			connectionType = ConnectionType.ZIP_FILE;
		} else {
			connectionType = ConnectionType.FILE;
		}

		// Try to validate the connection
		if (file.exists()) {
			isConnectionAlive=true;
			setStatus(Status.HEALTHY);
		} else {
			setStatus(Status.PROBLEM);
			clearValue();
			addValue(MessageFormat.format(Messages.getString("FileConnectionDataImpl.file.does.not.exist"), new Object[] {file.getName()})); //$NON-NLS-1$
		}
		
	}
	
	
	/**
	 * Add one or more zip entry sources to the marshaller for processing
	 */
	@Override
	public boolean spawnSources(Marshaller marshaller) {
		// Returns true only if at least one entry was added as a source.
		ZipInputStream zin = null;
		ZipEntry entry;
		boolean sourceAdded= false;
		
		try {
			/*
			 * Two passes through the file: EnvironmentSource entries are added
			 * and parsed first, then the remaining entries at the root of the zip.
			 */
			zin = new ZipInputStream(new FileInputStream(file));	
			entry = zin.getNextEntry();
			// No first entry means an empty or unreadable zip. The message depends on the
			// connection type, and false is returned.
			if (entry == null) {
				String reason;
				if (getConnectionType()==ConnectionType.ZIP_FILE) {
					reason = Messages.getString("ZipFileConnectionDataImpl.not.valid.zip.file"); //$NON-NLS-1$
				} else {
					reason = Messages.getString("ZipFileConnectionDataImpl.not.valid.healthcenter.file"); //$NON-NLS-1$
				}
				addValue(MessageFormat.format(reason, new Object[] { file }));
			} else {
				//Find all EnvironmentSource at the start
				while(entry != null) {
					while(entry != null) {
						if (entry.getName().startsWith("EnvironmentSource")) {
							marshaller.addSource(new ZipEntrySourceImpl(entry, file, this));
							// Waits for each environment entry to finish parsing before the other
							// entries are added.
							marshaller.blockUntilParsingCompleted(0);
							sourceAdded= true;
						}
						zin.closeEntry();
						entry = zin.getNextEntry();
					}
				
					zin.close();
					// A ZipInputStream cannot be rewound, so the file is reopened for the second
					// pass.
					zin = new ZipInputStream(new FileInputStream(file));	
					entry = zin.getNextEntry();
				
					while(entry != null) {
						String entryName = entry.getName();
						//Only grab files from the root of the zip. Do not stray into any sub-directories
						if (!entryName.startsWith("EnvironmentSource") && (!entryName.contains("/") && !entryName.contains("\\"))) {
							marshaller.addSource(new ZipEntrySourceImpl(entry, file, this));
							sourceAdded= true;
						}
						zin.closeEntry();
						entry = zin.getNextEntry();
					}
				}
			}
		} catch (IOException e) {
			// Sources added before the failure stay added, and true can still be returned.
			addValue(MessageFormat.format(Messages.getString("ZipFileConnectionDataImpl.ioexception"), new Object[] { file, e.toString() })); //$NON-NLS-1$
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException ioe) {
					String errorMsg = MessageFormat.format(Messages.getString("ZipFileConnectionDataImpl.ioexception"), new Object [] {file, ioe.toString()});
					TRACE.warning(errorMsg);
				}
			}
		}
		
		// The status is set even when no source was added or reading failed.
		StatusManager.setSources(MessageFormat.format(Messages.getString("SourceAddingJob.imported.from.file"), file.getName())); //$NON-NLS-1$
		return sourceAdded;
	}


	public ConnectionType getConnectionType() {
		return connectionType;
	}

}
