/*
 * Supplies the SVN import parts to the generic migration framework: a shared importer, a
 * participant built on the loaded repository structure, and a writer and reader for revision logs.
 * createLogFileReader opens "revisions.txt.gz" from the archive and hands the open stream to an
 * SVNDumpArchiveImporter. That importer keeps reading from the stream, so the stream is closed
 * here only when startup fails. If the structure cannot be loaded, createImportParticipant falls
 * back to a plain ImportParticipant that keeps only the post-import baseline name.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.AbstractMigrationFactory;
import com.ibm.team.scm.client.importz.IChangeSetFileReader;
import com.ibm.team.scm.client.importz.IChangeSetFileWriter;
import com.ibm.team.scm.client.importz.IImportAcceptHelper;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IImportDeliverHelper;
import com.ibm.team.scm.client.importz.IImporter;
import com.ibm.team.scm.client.importz.ISyncFileReader;
import com.ibm.team.scm.client.importz.ISyncImportParticipant;
import com.ibm.team.scm.client.importz.spi.ImportParticipant;
import com.ibm.team.scm.common.IComponent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.osgi.util.NLS;

public class SVNMigrationFactory extends AbstractMigrationFactory {

    /**
     * The same instance is returned by every createImporter call; the no-argument constructor
     * supplies a new SVNImporter.
     */
    private final IImporter importer;

    public SVNMigrationFactory() {
        this(new SVNImporter());
    }

    public SVNMigrationFactory(IImporter importer) {
        super();
        this.importer = importer;
    }

    public IImportAcceptHelper createAcceptHelper(ISyncImportParticipant syncImportParticipant) {
        return null;
    }

    public ISyncImportParticipant createImportParticipant(ISyncFileReader syncReader) {
        return null;
    }

    public IImporter createImporter() {
        return this.importer;
    }

    public ISyncFileReader createSyncFileReader() {
        return null;
    }

    public String getName() {
        return SVNImportMessages.SVNMigrationFactory_0;
    }

    public IImportDeliverHelper createDeliverHelper(ISyncImportParticipant syncImportParticipant, IWorkspaceConnection connection) {
        return null;
    }

    public ISyncImportParticipant createImportParticipant(IWorkspaceConnection workspace, IComponent importComponent, IImportData importData) {
        final SVNImportData sid = (SVNImportData) importData;
        try {
            // Loads the structure from the archive if it is not set yet; the null monitor means no
            // progress is reported.
            sid.ensureRepositoryStructureAvailable(null);
            return new SVNImportParticipant(sid);
        } catch (IOException e) {
            // The failure is logged rather than thrown, and the caller gets the generic
            // participant built below.
            StatusUtil.log(this, SVNImportMessages.SVNMigrationFactory_1, e);
        }
        ImportParticipant ip = new ImportParticipant();
        ip.setPostImportBaselineName(importData.getPostImportBaselineName());
        return ip;
    }

    public IChangeSetFileWriter createLogFileWriter(IChangeSetFileReader changeSetFileReader) {
        // Its "Revision: <n>" lines are what SVNChangeSetFileReader reads back.
        return new SVNChangeSetFileWriter();
    }

    public IChangeSetFileReader createLogFileReader(IImportData importData) throws IOException {
        final SVNImportData id = (SVNImportData)importData;
        // The converter is also the reader returned, once it has started reading the stream.
        final SVNDumpArchiveImporter converter = SVNDumpArchiveImporter.createFor(id);
        String fileName = "revisions.txt.gz"; //$NON-NLS-1$
        InputStream fis = id.getArchiveInputStream(fileName);
        try {
            if(fis == null)
                throw new IOException(NLS.bind(SVNImportMessages.SVNMigrationFactory_2, fileName));
            converter.startRead(fis);
            // do not close the stream, because the converter reads the revisions from it later
        } catch (IOException e) {
            // Checked and runtime failures both close the stream, so a failed start does not leave
            // it open, and then the original exception is rethrown.
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException ee) {
                    // ignore
                }
            }
            throw e;
        } catch (RuntimeException e) {
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException ee) {
                    // ignore
                }
            }
            throw e;
        }
        return converter;
    }

    public IChangeSetFileReader createLogFileReader(File csLogFile) throws IOException {
        return null;
    }

}
