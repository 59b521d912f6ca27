/*
 * Exports the local repository database to the file named by the toFile parameter, as either a
 * full or partial export or an incremental one. execute checks the target file first, unless
 * overwrite is set, and only then starts the team service registry. It stops with a distinct
 * return code if the server is running, the database is missing, login fails or the installed
 * components do not validate. Otherwise it calls exportData. The finally block logs out only after
 * a successful login and always stops the registry. exportData takes the incremental migration
 * service when previousFile is given, otherwise a partial export limited to packages read from a
 * system property.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.migration.internal.service.IIncrementalMigrationService;
import com.ibm.team.repository.migration.internal.service.IMigrationService;
import com.ibm.team.repository.migration.internal.util.MigrationHelper;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.io.File;

import org.eclipse.osgi.util.NLS;

public class ExportCommand extends LocalRepositoryCommand
{
  private static final String NLS_EXPORTING_DATA_FROM_DATABASE = "ExportCommand.ExportingDataFromDatabase"; //$NON-NLS-1$ 
  private static final String NLS_FILE_ALREADY_EXISTS = "Common.FileAlreadyExists"; //$NON-NLS-1$
  public static final String OVERWRITE_ARGUMENT = "overwrite"; //$NON-NLS-1$
  public static final String TO_FILE_ARGUMENT = "toFile"; //$NON-NLS-1$
  private static final String ONLINE_EXPORT_ARGUMENT = "online"; //$NON-NLS-1$
  private static final String PREVIOUS_FILE_ARGUMENT = "previousFile"; //$NON-NLS-1$
  /**
   * Name of a system property whose value lists packages separated by semicolons; getPackages
   * returns null when it is unset.
   */
  private static final String EXPORT_PACKAGES = "com.ibm.team.repotools.export.packages"; //$NON-NLS-1$

  /**
   * Return codes of execute; 0 means the export succeeded.
   */
  private static final int RC_TO_FILE_EXISTS = 1;
  private static final int RC_SERVER_IS_RUNNING = 2;
  private static final int RC_DATABASE_DOES_NOT_EXIST = 3;
  private static final int RC_FAILED_TO_LOGIN = 4;
  private static final int RC_COMPONENT_VERSION_MISMATCH = 5;
  private static final int RC_FAILED_TO_EXPORT_DATA = 6;

  protected int execute() throws Exception
  {
    boolean success;
    boolean overwrite = overwrite();

    // This check runs before any services start, so an existing target fails fast with code 1 and
    // no login.
    if (!overwrite)
    {
      boolean exists = toFileExists();
      if (exists)
      {
        logToFileExistsError();
        return RC_TO_FILE_EXISTS;
      }
    }

    // Declared outside the try so the finally block logs out only when login actually succeeded;
    // early returns before login still stop the registry.
    boolean loginSuccessful = false;
    try
    {
      // Set before the registry starts, so the setting is already in place during start.
      setDoNotStartServerOnVersionMismatchError();
      TeamServiceRegistry.INSTANCE.start(new String[0]);

      boolean isServerRunning = isServerRunningForLocalRepotoolsCommand();
      if (isServerRunning)
      {
        return RC_SERVER_IS_RUNNING;
      }

      boolean databaseExists = databaseExists();
      if (!databaseExists)
      {
        logDatabaseDoesNotExistMessage();
        return RC_DATABASE_DOES_NOT_EXIST;
      }

      loginSuccessful = login();
      if (!loginSuccessful)
      {
        return RC_FAILED_TO_LOGIN;
      }

      if (!validateInstalledComponents())
      {
        return RC_COMPONENT_VERSION_MISMATCH;
      }

      logExportingDataMessage();
      logPlatformEncoding();

      success = exportData();
    }
    finally
    {
      if (loginSuccessful)
      {
        logout();
      }

      TeamServiceRegistry.INSTANCE.stop();
    }

    // A false result from exportData maps to code 6; exceptions from exportData propagate after
    // the finally block has run.
    int rc = success ? 0 : RC_FAILED_TO_EXPORT_DATA;
    return rc;
  }

  protected boolean exportData() throws TeamRepositoryException
  {
    boolean success;
    String filename = getToFile();
    boolean isOnline = isOnlineExport();
    boolean overwrite = overwrite();
    String[] packages = getPackages();

    String previousExportPath = getPreviousFile();

    // A previousFile parameter selects the incremental service, and the packages list is not used
    // in that branch.
    if (previousExportPath != null)
    {
      IIncrementalMigrationService service = MigrationHelper.INSTANCE.getIncrementalMigrationService();
      success = service.exportModifiedItems(filename, previousExportPath, isOnline, overwrite);
    }
    else
    {
      IMigrationService service = MigrationHelper.INSTANCE.getMigrationService();
      // packages is null when the system property is unset.
      success = service.exportRepositoryPartial(filename, packages, true, isOnline, overwrite);
    }
    
    return success;
  }

  protected String[] getPackages()
  {
    return getPropertyValue(EXPORT_PACKAGES);
  }

  protected String[] getPropertyValue(String propertyName)
  {
    String value = System.getProperty(propertyName);
    // For example "a;b" gives {"a","b"}, and "a;" gives {"a"} because split drops trailing empty
    // strings.
    String[] packages = value != null ? value.split(";") : null; //$NON-NLS-1$
    return packages;
  }

  private final String getPreviousFile()
  {
    String value = getParameter(PREVIOUS_FILE_ARGUMENT);
    return value;
  }
  
  protected final String getToFile()
  {
    String value = getParameter(TO_FILE_ARGUMENT);
    return value;
  }

  private final boolean isOnlineExport()
  {
    boolean value = getBooleanParameter(ONLINE_EXPORT_ARGUMENT);
    return value;
  }

  private void logExportingDataMessage()
  {
    final String databaseLocation = getDatabaseLocation();
    final String filename = getToFile();

    String pattern = Messages.getString(NLS_EXPORTING_DATA_FROM_DATABASE);
    String message = NLS.bind(pattern, databaseLocation, filename);

    logInfo(message);
  }

  private void logToFileExistsError()
  {
    // Builds the hint "overwrite=yes" that the file-exists message shows the user.
    String binaryParameterPattern = "{0}={1}"; //$NON-NLS-1$
    String binaryParameter = NLS.bind(binaryParameterPattern, OVERWRITE_ARGUMENT, "yes"); //$NON-NLS-1$

    String filename = getToFile();

    String pattern = Messages.getString(NLS_FILE_ALREADY_EXISTS);
    String message = NLS.bind(pattern, filename, binaryParameter);

    logError(message);
  }

  protected boolean overwrite()
  {
    return getBooleanParameter(OVERWRITE_ARGUMENT);
  }

  private boolean toFileExists()
  {
    String filename = getToFile();
    // When toFile is absent, getToFile returns null and the File constructor throws
    // NullPointerException.
    File file = new File(filename);
    boolean exists = file.exists();
    return exists;
  }

}
