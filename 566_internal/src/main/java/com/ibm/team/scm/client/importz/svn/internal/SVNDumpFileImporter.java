/*
 * Converts the SVN dump file named in the import data into the change set archive, then hands the
 * repository structure found during conversion back to that data, where setRepositoryFolders uses
 * it to pick the target tags. When no dump file name is set, nothing is converted. An IOException
 * is rethrown as a TeamRepositoryException naming the archive path.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.client.importz.internal.IImporter;
import com.ibm.team.scm.client.importz.spi.ChangeSetArchiveCreator;
import com.ibm.team.scm.client.importz.spi.ImportData;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Imports SVN Repositories into the File System Repository
 */
public class SVNDumpFileImporter extends ChangeSetArchiveCreator implements IImporter {

	public SVNDumpFileImporter(IMigrationFactory migrationFactory) {
		super(migrationFactory);
	}

	@Override
	public void createChangeSetArchive(IImportData scmSpecificData, IProgressMonitor monitor) throws TeamRepositoryException {
		File archiveFile = ((ImportData) scmSpecificData).getArchiveFile();
		try {
			// The import data must be an SVNDumpFileImportData; any other type fails on this cast
			// with a ClassCastException.
			String dumpFileName = ((SVNDumpFileImportData) scmSpecificData).getDumpFileName();
			if (dumpFileName != null) {
				SVNDump2ArchiverConverter converter = new SVNDump2ArchiverConverter(archiveFile, ((SVNDumpFileImportData) scmSpecificData).isTrackAllFolders());
				converter.createArchive(dumpFileName, monitor);
				((SVNDumpFileImportData) scmSpecificData).setRepositoryFolders(converter.getRepositoryFolders());
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(NLS.bind(SVNImportMessages.SVNImporter_0, archiveFile.getAbsolutePath()), e);
		}
	}

}
