package com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection;

import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.StatusManager;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.FileSourceImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import java.io.File;
import java.text.MessageFormat;

/**
 * A connection type representing a single file, where the associated Marshalling
 * will read the file and retrieve data.
 *
 * The user will have to pass the appropriate File object.
 *
 */

public class FileConnectionDataImpl extends ConnectionDataImpl {
	
	private final ConnectionType connectionType;
	private final File file;

	/**
	 * Existence is checked only here. A missing file leaves isConnectionAlive false, with status
	 * PROBLEM and a message value.
	 */
	public FileConnectionDataImpl(File file) {
		super(file.getName());
		this.file = file;
		this.connectionType = ConnectionType.FILE;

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
	
	@Override
	public boolean spawnSources(Marshaller marshaller) {
		marshaller.addSource(new FileSourceImpl(file, this));
		StatusManager.setSources(MessageFormat.format(Messages.getString("SourceAddingJob.imported.from.file"), file.getName())); //$NON-NLS-1$
		return true;
	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}
	
}
