/*
 * Exports repository data to a file, either everything in a chosen set of packages or only items
 * changed since an earlier export file. execute first refuses an existing target file unless
 * overwrite is set, then starts the registry and checks in turn that the server is stopped, that
 * the database exists, that login works and that installed components match. Each failed check has
 * its own exit code. exportData picks the incremental or partial migration service from the
 * previousFile parameter, and logout runs only after a successful login.
 */
package com.ibm.team.repotools.rcp.internal.command;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.service.IIncrementalMigrationService;
import com.ibm.team.repository.migration.internal.service.IMigrationService;
import com.ibm.team.repository.migration.internal.util.MigrationHelper;
import com.ibm.team.repotools.rcp.AbstractCommand;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

import java.io.File;

public class ExportCommand extends AbstractCommand {
    private static final String NLS_EXPORTING_DATA_FROM_DATABASE = "_NoId.ExportCommand.ExportingDataFromDatabase"; //$NON-NLS-1$

    private static final String NLS_FILE_ALREADY_EXISTS = "_NoId.ExportCommand.FileAlreadyExists"; //$NON-NLS-1$

    public static final String OVERWRITE_ARGUMENT = "overwrite"; //$NON-NLS-1$

    public static final String TO_FILE_ARGUMENT = "toFile"; //$NON-NLS-1$

    private static final String ONLINE_EXPORT_ARGUMENT = "online"; //$NON-NLS-1$

    private static final String PREVIOUS_FILE_ARGUMENT = "previousFile"; //$NON-NLS-1$

    private static final String EXPORT_PACKAGES = "com.ibm.team.repotools.export.packages"; //$NON-NLS-1$

    /**
     * Exit codes follow the order of the checks in execute, from 1 for an existing target file to
     * 6 when the export service reports failure.
     */
    private static final int RC_TO_FILE_EXISTS = 1;

    private static final int RC_SERVER_IS_RUNNING = 2;

    private static final int RC_DATABASE_DOES_NOT_EXIST = 3;

    private static final int RC_FAILED_TO_LOGIN = 4;

    private static final int RC_COMPONENT_VERSION_MISMATCH = 5;

    private static final int RC_FAILED_TO_EXPORT_DATA = 6;

    @Override
    protected int execute() throws Exception {
        // The file check comes before any service startup, so a rejected target costs nothing.
        // With overwrite set, the file is not checked at all.
        boolean overwrite = overwrite();
        if (!overwrite) {
            boolean exists = toFileExists();
            if (exists) {
                logToFileExistsError();
                return RC_TO_FILE_EXISTS;
            }
        }

        // Tracks whether login worked so the finally block logs out only a session that was really
        // opened.
        boolean loginSuccessful = false;
        boolean success;
        try {
            setDoNotStartServerOnVersionMismatchError();
            TeamServiceRegistry.INSTANCE.start(new String[0]);

            // A running server ends the command with code 2. Unlike the database check below, this
            // path logs no message.
            boolean isServerRunning = isServerRunning();
            if (isServerRunning) {
                return RC_SERVER_IS_RUNNING;
            }

            boolean databaseExists = databaseExists();
            if (!databaseExists) {
                logDatabaseDoesNotExistMessage();
                return RC_DATABASE_DOES_NOT_EXIST;
            }

            loginSuccessful = login();
            if (!loginSuccessful) {
                return RC_FAILED_TO_LOGIN;
            }

            // A component version mismatch returns code 5 before any data is written; the finally
            // block still logs out.
            if (!validateInstalledComponents()) {
                return RC_COMPONENT_VERSION_MISMATCH;
            }

            logExportingDataMessage();
            logPlatformEncoding();
            success = exportData();
        }
        finally {
            if (loginSuccessful) {
                logout();
            }
        }
        // success is set only on the path that reaches exportData; every earlier exit returns
        // directly.
        int rc = success ? 0 : RC_FAILED_TO_EXPORT_DATA;
        return rc;
    }

    /**
     * When previousFile is given, only items modified since that export are written, and the
     * package list is ignored. Otherwise a partial export runs with the packages from the system
     * property. Both calls receive the online and overwrite settings.
     */
    private boolean exportData() throws TeamRepositoryException {
        String filename = getToFile();
        boolean overwrite = overwrite();
        String[] packages = getPackages();
        String previousExportPath = getPreviousFile();

        TeamServiceRegistry.INSTANCE.start(new String[0]);

        boolean success;
        boolean isOnline = isOnlineExport();
        if (previousExportPath != null) {
            IIncrementalMigrationService service = MigrationHelper.INSTANCE.getIncrementalMigrationService();
            success = service.exportModifiedItems(filename, previousExportPath, isOnline, overwrite);
        }
        else {
            IMigrationService service = MigrationHelper.INSTANCE.getMigrationService();
            success = service.exportRepositoryPartial(filename, packages, isOnline, overwrite);
        }

        return success;
    }

    /**
     * The system property is split on semicolons, so a value of a;b gives the array of a and b. An
     * unset property yields null, which is passed straight to exportRepositoryPartial.
     */
    private String[] getPackages() {
        String value = System.getProperty(EXPORT_PACKAGES);
        String[] packages = value != null ? value.split(";") : null; //$NON-NLS-1$
        return packages;
    }

    private final String getPreviousFile() {
        String value = getParameter(PREVIOUS_FILE_ARGUMENT);
        return value;
    }

    private final String getToFile() {
        String value = getParameter(TO_FILE_ARGUMENT);
        return value;
    }

    /**
     * Whether the export runs in online mode, read as a boolean parameter and passed to either
     * export service.
     */
    private final boolean isOnlineExport() {
        boolean value = getBooleanParameter(ONLINE_EXPORT_ARGUMENT);
        return value;
    }

    private void logExportingDataMessage() {
        String databaseLocation = getDatabaseLocation();
        String filename = getToFile();

        String pattern = Messages.getString(NLS_EXPORTING_DATA_FROM_DATABASE);
        String message = NLS.bind(pattern, databaseLocation, new Object[] { filename }); 
        logInfo(message);
    }

    /**
     * Builds a hint such as overwrite=yes from the argument name and binds it, with the target
     * file name, into the error text, so the user sees how to force the export.
     */
    private void logToFileExistsError() {
        String binaryParameterPattern = "{0}={1}"; //$NON-NLS-1$
        String binaryParameter = NLS.bind(binaryParameterPattern, OVERWRITE_ARGUMENT, new Object[] { "yes" }); //$NON-NLS-1$
        String filename = getToFile();
        String pattern = Messages.getString(NLS_FILE_ALREADY_EXISTS);
        String message = NLS.bind(pattern, filename, new Object[] { binaryParameter }); 
        logError(message);
    }

    private boolean overwrite() {
        return getBooleanParameter(OVERWRITE_ARGUMENT);
    }

    /**
     * The path is whatever the toFile parameter holds; a missing file means the export may go
     * ahead.
     */
    private boolean toFileExists() {
        String filename = getToFile();
        File file = new File(filename);
        boolean exists = file.exists();
        return exists;
    }
}
