/*
 * Builds the CVS-specific log reader, log writer, archive creator and display name for the generic
 * migration framework. A reader comes either from a named log entry in an import archive or from a
 * plain file, and each one starts reading before it is returned. The writer takes its resource map
 * from the reader it is given, so written paths resolve the same way as the paths that were read;
 * with no reader it gets an empty map.
 */
package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.IChangeSetArchiveCreator;
import com.ibm.team.scm.client.importz.IChangeSetFileReader;
import com.ibm.team.scm.client.importz.IChangeSetFileWriter;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IImportParticipant;
import com.ibm.team.scm.client.importz.spi.ImportData;
import com.ibm.team.scm.client.importz.spi.MigrationFactory;
import com.ibm.team.scm.common.IComponent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class CVSMigrationFactory extends MigrationFactory {
    public IChangeSetFileReader createChangeSetFileReader(IImportData importData) throws IOException {
        // The cast requires the framework's ImportData implementation; any other IImportData fails
        // here with ClassCastException.
        ImportData id = (ImportData)importData;
        InputStream in = id.getArchiveInputStream(getLogFileName());
        // If reader setup throws, the archive stream is closed before rethrowing. On success it
        // stays open, because the returned reader still reads from it.
        try {
            // InputStreamReader without a charset decodes with the platform default encoding.
            Reader r = new InputStreamReader(in);
            CVSLogFileReader reader = new CVSLogFileReader();
            reader.startRead(r);
            return reader;
        } catch (IOException e) {
            if (in != null)
                try {
                    in.close();
                } catch (IOException ioe) {
                    // ignore
                }
            throw e;
        } catch (RuntimeException e) {
            if (in != null)
                try {
                    in.close();
                } catch (IOException ioe) {
                    // ignore
                }
            throw e;
        }
    }

    private String getLogFileName() {
        return "LOG.txt.gz"; //$NON-NLS-1$
    }
    
    /**
     * The file is wrapped in a BufferedReader, and FileReader decodes it with the platform default
     * encoding.
     */
    public IChangeSetFileReader createChangeSetFileReader(File file) throws IOException {
        CVSLogFileReader logReader = new CVSLogFileReader();
        logReader.startRead(new BufferedReader(new FileReader(file)));
        return logReader;
    }

    public IChangeSetFileWriter createChangeSetFileWriter(final IChangeSetFileReader reader) {
        // A null reader gives an empty map. Any non-null reader must be a CVSLogFileReader, or the
        // cast throws.
        CVSLogFileReader logFileReader = (CVSLogFileReader)reader;
        CVSResourceMap map;
        if (logFileReader == null) {
            map = new CVSResourceMap();
        } else {
            map = logFileReader.getResourceMap();
        }
        return new CVSLogFileWriter(map);
    }

    public IChangeSetArchiveCreator createChangeSetArchiveCreator() {
        return new CVSImporter(this);
    }
    
    public String getName() {
        return CVSImportMessages.CVSMigrationFactory_0;
    }

    public IImportParticipant createImportParticipant(IWorkspaceConnection workspace, IComponent component, IImportData importData) {                    
        return super.createImportParticipant(workspace, component, importData);
    }
}
