/*
 * Supplies the SVN dump import pieces: the archive creator, the import participant and the change
 * set reader. The participant needs the repository structure loaded from the archive first; if
 * that load fails, the error is logged and the base factory's participant is returned instead. The
 * reader is fed the revisions log entry of the archive; on success the open stream is left to the
 * returned reader, and on an IOException or RuntimeException it is closed before the exception is
 * rethrown.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.IChangeSetArchiveCreator;
import com.ibm.team.scm.client.importz.IChangeSetFileReader;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IImportParticipant;
import com.ibm.team.scm.client.importz.spi.MigrationFactory;
import com.ibm.team.scm.common.IComponent;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.osgi.util.NLS;

/**
 * Migration factory that creates the archive creator, import participant and change set reader for SVN dump file imports.
 *
 * @see IMigrationFactory
 */
public class SVNDumpFileMigrationFactory extends MigrationFactory {

	@Override
	public IChangeSetArchiveCreator createChangeSetArchiveCreator() {
		return new SVNDumpFileImporter(this);
	}

	@Override
	public String getName() {
		return SVNImportMessages.SVNMigrationFactory_0;
	}

	@Override
	public IImportParticipant createImportParticipant(IWorkspaceConnection workspace, IComponent component, IImportData importData) {
		SVNDumpFileImportData sid = (SVNDumpFileImportData) importData;
		try {
			// A null monitor means no progress sub-task is shown while the archive is read.
			sid.ensureRepositoryStructureAvailable(null);
			return new SVNImportParticipant(sid);
		} catch (IOException e) {
			StatusUtil.log(this, SVNImportMessages.SVNMigrationFactory_1, e);
			return super.createImportParticipant(workspace, component, importData);
		}
	}

	@Override
	public IChangeSetFileReader createChangeSetFileReader(IImportData importData) throws IOException {
		SVNDumpFileImportData id = (SVNDumpFileImportData) importData;
		SVNDumpArchiveImporter converter = SVNDumpArchiveImporter.createFor(id);
		String logFile = SVNDump2ArchiverConverter.SVN_REVISIONS_LOG_FILENAME;
		InputStream in = id.getArchiveInputStream(logFile);
		try {
			// A missing log entry shows up as a null stream and is reported with the entry name.
			if (in == null) {
				throw new IOException(NLS.bind(SVNImportMessages.SVNMigrationFactory_2, logFile));
			}
			converter.startRead(in);

			// The stream is not closed here because the returned reader keeps reading from it.
			return converter;
		} catch (IOException ex) {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Ignore
				}
			}
			throw ex;
		} catch (RuntimeException ex) {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Ignore
				}
			}
			throw ex;
		}
	}

}
