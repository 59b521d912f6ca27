package com.ibm.team.scm.client.importz.spi;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.IChangeSetArchiveImporter;
import com.ibm.team.scm.client.importz.IChangeSetFileReader;
import com.ibm.team.scm.client.importz.IChangeSetFileWriter;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IImportParticipant;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.client.importz.internal.ImportArchiveOperation;
import com.ibm.team.scm.common.IComponent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Base class for implementations.  Implements the methods needed to create
 * the log file writers and readers, the archive importer
 * and the import participant.
 */
public abstract class MigrationFactory implements IMigrationFactory {

	/**
	 * {@inheritDoc}
	 */
	public IChangeSetFileWriter createChangeSetFileWriter(IChangeSetFileReader logReader) {
		// The reader is not consulted; every caller gets a plain ChangeSetFileWriter.
		return new ChangeSetFileWriter();
	}

	/**
	 * {@inheritDoc}
	 */
	public IChangeSetFileReader createChangeSetFileReader(IImportData importData) throws IOException {
		return ChangeSetFileReader.createLogFileReader(importData);
	}

	/**
	 * {@inheritDoc}
	 */
	public IImportParticipant createImportParticipant(IWorkspaceConnection workspace, IComponent component, IImportData importData) {
		ImportParticipant importParticipant = new ImportParticipant();
		importParticipant.setPostImportBaselineName(importData.getPostImportBaselineName());
		return importParticipant;
	}

	/**
	 * {@inheritDoc}
	 */
	public IChangeSetFileReader createChangeSetFileReader(File file) throws IOException {
		ChangeSetFileReader reader = new ChangeSetFileReader();
		// FileReader uses the platform default charset, so the file must be written in that same
		// encoding. The reader is returned already started, and the caller must close it.
		reader.startRead(new BufferedReader(new FileReader(file)));
		return reader;
	}

	/**
	 * {@inheritDoc}
	 */
	public IChangeSetArchiveImporter createArchiveImporter(IImportData importData, IWorkspaceConnection workspace, IComponent component) {
		// This factory is passed along so the operation creates its readers and writers through
		// any subclass overrides.
		return new ImportArchiveOperation(importData, workspace, component, this);
	}

	/**
	 * Subclasses can use this method to create a change set log file writer.
	 * The writer is already started on the given file using {@link ChangeSetFileWriter#startWrite(File)}.
	 * 
	 * @param file the file to write
	 * @return the newly created writer.
	 */
	public ChangeSetFileWriter createChangeSetFileWriter(File file) throws IOException {
		// The writer is returned already started, and the caller is responsible for closing it.
		ChangeSetFileWriter reader = new ChangeSetFileWriter();
		reader.startWrite(file);
		return reader;
	}

}
