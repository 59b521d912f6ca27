/*
 * Builds the change-set archive from an SVN dump file. When the import data names a dump, a
 * converter writes the archive to the data's archive file. The repository structure it found is
 * then stored back into the data, so ensureRepositoryStructureAvailable does not read it from the
 * archive again. Without a dump file nothing is written. I/O failures become a
 * TeamRepositoryException that names the archive path.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IImporter;
import com.ibm.team.scm.client.importz.ISyncFileReader;
import com.ibm.team.scm.client.importz.ISyncImportParticipant;
import com.ibm.team.scm.client.importz.spi.ImportData;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class SVNImporter implements IImporter {

    public void createChangeSetArchive(ISyncFileReader syncFileReader, String projectAreaName, IProgressMonitor monitor) throws CoreException, IOException {
    }

    public void createChangeSetArchive(ISyncImportParticipant importParticipant, String changeLogDetails, IProgressMonitor monitor)
            throws CoreException, IOException {
    }

    public void createChangeSetArchive(IImportData importDataIn, IProgressMonitor monitor) throws TeamRepositoryException {
        // The casts require ImportData and SVNImportData; any other import data throws
        // ClassCastException.
        File importZFile = ((ImportData)importDataIn).getArchiveFile();
        try {
            String dmlFile = ((SVNImportData)importDataIn).getDumpFileName();
            if(dmlFile != null) {
                // The track-all-folders flag is passed to the converter, so the archive and the
                // later structure follow the same folder rule.
                SVNDump2ArchiverConverter c = new SVNDump2ArchiverConverter(importZFile, ((SVNImportData)importDataIn).isTrackAllFolders());
                c.createArchive(dmlFile, monitor);
                ((SVNImportData)importDataIn).setRepositoryFolders(c.getRepositoryFolders());
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(NLS.bind(SVNImportMessages.SVNImporter_0, importZFile.getAbsolutePath()), e);
        }
    }

}
