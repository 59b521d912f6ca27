package com.ibm.team.scm.client.importz;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.spi.ChangeSetFileWriter;
import com.ibm.team.scm.common.IComponent;

import java.io.File;
import java.io.IOException;

public interface IMigrationFactory {

    /**
     * CreateArchiveOperation binds this name into its progress task name.
     */
    String getName();

    IChangeSetFileReader createChangeSetFileReader(IImportData data) throws IOException;

    IChangeSetFileReader createChangeSetFileReader(File repo) throws IOException;

    /**
     * This overload returns the concrete spi ChangeSetFileWriter class, while the reader-based
     * overload returns the interface.
     */
    ChangeSetFileWriter createChangeSetFileWriter(File output) throws IOException;

    IChangeSetFileWriter createChangeSetFileWriter(IChangeSetFileReader reader);

    IChangeSetArchiveCreator createChangeSetArchiveCreator();

    /**
     * Create an import participant for a given import operation.
     * 
     * @param connection The target workspace for the import
     * @param component The target component for the import
     * @param data The source for the import
     * @return an import participant if one is required, <code>null</code> if no participant is needed.
     */
    IImportParticipant createImportParticipant(IWorkspaceConnection connection, IComponent component, IImportData data);

    /**
     * Creates the importer for one import into the given workspace and component.
     */
    IChangeSetArchiveImporter createArchiveImporter(IImportData data, IWorkspaceConnection connection,
            IComponent component);

}
