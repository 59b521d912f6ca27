/*
 * Loads an exported repository archive into the database, either as a normal import or as a clone.
 * execute checks that the source file exists. It then reads the archive's export-type entry to
 * tell an incremental export from a full one. Only a full import first rebuilds the schema without
 * indices through a nested CreateTablesCommand. With the migrating and version-mismatch flags set,
 * it logs in, imports through the migration service with optional verification, and logs out. Both
 * flags are reset in a finally block.
 */
package com.ibm.team.repotools.rcp.internal.command;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarInputStream;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.service.IMigrationService;
import com.ibm.team.repository.migration.internal.util.MigrationHelper;
import com.ibm.team.repotools.command.IParameters;
import com.ibm.team.repotools.command.registry.ICommandElementDescriptor;
import com.ibm.team.repotools.rcp.AbstractCommand;
import com.ibm.team.repotools.rcp.internal.CommandsRegistryReader;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class ImportCommand extends AbstractCommand {
    private static final String NLS_CANNOT_DETERMINE_IMPORT_TYPE = "ImportCommand.CannotDetermineImportType"; //$NON-NLS-1$

    private static final String NLS_CLONE_OPERATION = "_NoId.ImportCommand.CloneOperation"; //$NON-NLS-1$

    private static final String NLS_DATA_NOT_IMPORTED = "_NoId.ImportCommand.DataNotImported"; //$NON-NLS-1$

    private static final String NLS_ERROR_CLOSING_TAR_FILE = "ImportCommand.ErrorClosingTarFile"; //$NON-NLS-1$

    private static final String NLS_FILE_DOES_NOT_EXIST = "_NoId.ImportCommand.FileDoesNotExist"; //$NON-NLS-1$

    private static final String NLS_IMPORTING_FROM_FILE = "_NoId.ImportCommand.ImportingFromFile"; //$NON-NLS-1$

    public static final String FROM_FILE_ARGUMENT = "fromFile"; //$NON-NLS-1$

    public static final String NO_VERIFY_ARGUMENT = "noVerify"; //$NON-NLS-1$

    public static final String CLONE_ARGUMENT = "cloneRepository"; //$NON-NLS-1$

    /**
     * The single failure code, used for a missing file, failed table creation, an interrupt, or a
     * false result from the migration service.
     */
    private static final int RC_FAILED_TO_IMPORT_DATA = 1;

    /**
     * Chooses the preserve-style clone import over the normal one. It is set by the constructor,
     * and execute also forces it to true when the cloneRepository parameter is present.
     */
    private boolean cloneOperation;

    public ImportCommand() {
        this(false /* clone operation */);
    }

    public ImportCommand(boolean cloneOperation) {
        this.cloneOperation = cloneOperation;
    }

    /**
     * Looks up the createTables descriptor to learn its parameter names, then passes this
     * command's values for those names to a new CreateTablesCommand built without indices. Its
     * exit code is returned unchanged, so 0 means the schema was rebuilt.
     */
    private int createTables() throws Exception {
        ICommandElementDescriptor descriptor = CommandsRegistryReader.INSTANCE.getDescriptor(CreateTablesCommand.COMMAND_NAME);

        List<String> parameterNames = descriptor.getParameterNames();
        IParameters createTablesArguments = getParameters(parameterNames);

        AbstractCommand command = new CreateTablesCommand(false /* don't include indices */);
        int rc = command.execute(createTablesArguments);
        return rc;
    }

    @Override
    protected int execute() throws Exception {
        // A missing source file is reported and returns code 1 before any flag is set or any
        // service is started.
        String filename = getFromFile();
        File file = new File(filename);
        boolean exists = file.exists();
        if (!exists) {
            logFromFileDoesNotExist();
            return RC_FAILED_TO_IMPORT_DATA;
        }

        String dataWillNotBeImportedMessage = Messages.getString(NLS_DATA_NOT_IMPORTED);
        boolean success;
        try {
            setDoNotStartServerOnVersionMismatchError();

            // Only a full import needs an empty schema. An incremental archive is loaded into the
            // existing tables, so table creation is skipped. An unreadable archive is treated as
            // full.
            if (!isIncrementalImport(filename)) {
                int rc = createTables();
                if (rc != 0) {
                    logInfo(dataWillNotBeImportedMessage);
                    return RC_FAILED_TO_IMPORT_DATA;
                }
            }
            // The migrating flag is set only after the nested CreateTablesCommand has finished,
            // because that command resets the same flag in its own finally block.
            setMigratingRepositoryProperty();

            // The cloneRepository parameter also turns this into a clone
            if (isClone()) {
                cloneOperation = true;
            }

            try {
                // Login is paired with a logout in the finally block below, so the session closes
                // even if the import throws.
                login();

                logImportingDataMessage();
                logPlatformEncoding();
                if (cloneOperation) {
                    String message = Messages.getString(NLS_CLONE_OPERATION);
                    logInfo(message);
                }
                success = importData();
            }
            finally {
                logout();
            }
        }
        catch (InterruptedException e) {
            logError(dataWillNotBeImportedMessage);
            return RC_FAILED_TO_IMPORT_DATA;
        }
        finally {
            resetMigratingRepositoryProperty();
            resetDoNotStartServerOnVersionMismatchError();
        }

        int rc = success ? 0 : RC_FAILED_TO_IMPORT_DATA;
        return rc;
    }

    /**
     * The tar stream is already positioned at the entry's data, which is gzip-compressed, so it is
     * decompressed and up to 200 bytes are taken in a single read. Those bytes are decoded with
     * the platform default charset.
     */
    private String getExportType(InputStream archiveInputStream, TarEntry tarEntry) throws IOException {
        InputStream dataInputStream = new GZIPInputStream(new BufferedInputStream(archiveInputStream, 8192));

        byte[] buffer = new byte[200];
        int readBytes = dataInputStream.read(buffer, 0, 200);
        String exportType = new String(buffer, 0, readBytes);
        return exportType;
    }

    private final String getFromFile() {
        return getParameter(FROM_FILE_ARGUMENT);
    }

    private boolean importData() throws TeamRepositoryException {
        TeamServiceRegistry.INSTANCE.start(new String[0]);

        IMigrationService service = MigrationHelper.INSTANCE.getMigrationService();

        String filename = getFromFile();
        boolean verify = isVerificationRequired();
        boolean success = false;

        if (cloneOperation) {
            success = service.importRepositoryOptionalVerifyPreserve(filename, verify, false);
        }
        else {
            success = service.importRepositoryOptionalVerify(filename, verify);
        }

        return success;
    }

    /**
     * The mere presence of the parameter counts, whatever its value.
     */
    protected final boolean isClone() {
        String value = getParameter(CLONE_ARGUMENT);
        boolean isClone = (value != null);
        return isClone;
    }

    private boolean isExportType(String tarEntryName) {
        return tarEntryName.equals("jazz.exportType"); //$NON-NLS-1$
    }

    /**
     * Scans the tar entries until the export-type entry is found. The result is true only when its
     * text is incrementalOfflineExport or incrementalOnlineExport. An archive with no such entry,
     * or any read failure, gives false and so leads to a full import.
     */
    private boolean isIncrementalImport(String tarFilePath) {
        TarInputStream tarInputStream = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(tarFilePath);
            tarInputStream = new TarInputStream(fileInputStream);
            TarEntry tarEntry = null;
            while ((tarEntry = tarInputStream.getNextEntry()) != null) {
                String tarEntryName = tarEntry.getName();
                if (isExportType(tarEntryName)) {
                    String exportType = getExportType(tarInputStream, tarEntry);
                    boolean incremental = (exportType.equals("incrementalOfflineExport") || exportType.equals("incrementalOnlineExport")); //$NON-NLS-1$ //$NON-NLS-2$
                    return incremental;
                }
            }
        }
        catch (Throwable readFailure) {
            String message = Messages.getString(NLS_CANNOT_DETERMINE_IMPORT_TYPE);
            logError(message, readFailure);
        }
        finally {
            // Closing the tar stream also closes the file stream under it. A failure to close is
            // only logged, naming the file.
            try {
                if (tarInputStream != null) {
                    tarInputStream.close();
                }
            }
            catch (IOException e) {
                String pattern = Messages.getString(NLS_ERROR_CLOSING_TAR_FILE);
                String message = NLS.bind(pattern, tarFilePath, new Object[0]); 
                logError(message, e);
            }
        }

        return false;
    }

    /**
     * Verification is on unless noVerify is present; any value, even false, turns it off.
     */
    private boolean isVerificationRequired() {
        Object value = getParameter(NO_VERIFY_ARGUMENT);
        boolean verify = value == null;
        return verify;
    }

    private void logFromFileDoesNotExist() {
        String filename = getFromFile();

        String pattern = Messages.getString(NLS_FILE_DOES_NOT_EXIST);
        String message = NLS.bind(pattern, filename, new Object[0]); 
        logError(message);
    }

    /**
     * Binds the source file and the database location into the importing message.
     */
    private void logImportingDataMessage() {
        String filename = getFromFile();
        String databaseLocation = getDatabaseLocation();

        String pattern = Messages.getString(NLS_IMPORTING_FROM_FILE);
        String message = NLS.bind(pattern, filename, new Object[] { databaseLocation }); 
        logInfo(message);
    }
}
