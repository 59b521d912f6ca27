/*
 * Imports repository data from the archive named by fromFile into the local database. execute
 * first checks that the file exists. Unless the archive's jazz.exportType entry marks an
 * incremental export, it runs CreateTablesCommand, passing a disk-space warning for larger files.
 * It then marks the repository as migrating, starts the registry, logs in and calls importData,
 * which takes the preserving import when cloneOperation is set. The inner finally logs out and
 * stops the registry. The outer finally resets the migrating property and the version-mismatch
 * setting. cloneOperation comes from the constructor or from the cloneRepository parameter.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarInputStream;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.migration.internal.service.IMigrationService;
import com.ibm.team.repository.migration.internal.util.MigrationHelper;
import com.ibm.team.repotools.command.AbstractCommand;
import com.ibm.team.repotools.command.IParameters;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.eclipse.osgi.util.NLS;

public class ImportCommand extends LocalRepositoryCommand
{
  private static final String NLS_CANNOT_DETERMINE_IMPORT_TYPE = "ImportCommand.CannotDetermineImportType"; //$NON-NLS-1$
  private static final String NLS_CLONE_OPERATION = "ImportCommand.CloneOperation"; //$NON-NLS-1$
  private static final String NLS_DATA_NOT_IMPORTED = "ImportCommand.DataNotImported"; //$NON-NLS-1$
  private static final String NLS_ERROR_CLOSING_TAR_FILE = "ImportCommand.ErrorClosingTarFile"; //$NON-NLS-1$
  private static final String NLS_ESTIMATED_SPACE_REQUIRED = "ImportCommand.EstimatedSpaceRequired"; //$NON-NLS-1$
  private static final String NLS_FILE_DOES_NOT_EXIST = "ImportCommand.FileDoesNotExist"; //$NON-NLS-1$
  private static final String NLS_IMPORTING_FROM_FILE = "ImportCommand.ImportingFromFile"; //$NON-NLS-1$
  public static final String FROM_FILE_ARGUMENT = "fromFile"; //$NON-NLS-1$
  public static final String NO_VERIFY_ARGUMENT = "noVerify"; //$NON-NLS-1$
  public static final String CLONE_ARGUMENT = "cloneRepository";

  protected static final int RC_FAILED_TO_IMPORT_DATA = 1;
  private static final String JAVA_TMPDIR_PROPERTY = "java.io.tmpdir";//$NON-NLS-1$

  /**
   * The estimated temporary space is 2% of the archive size; for example, 1,000,000 bytes gives
   * 20,000.
   */
  private static final float SPACE_ESTIMATE = .02f;
  
  
  /**
   * Set by the constructor, or switched on in execute when cloneRepository is given; nothing in
   * this class sets it back to false.
   */
  private boolean cloneOperation;
  
  public ImportCommand() {
	this(false);
  }

  public ImportCommand(boolean cloneOperation) {
	this.cloneOperation = cloneOperation;
  }

  /**
   * Only these three parameters are passed through to the create-tables command.
   */
  private IParameters createCreateTablesCommandParameters()
  {
    List<String> names = new ArrayList<String>(3);
    names.add("teamserver.properties"); //$NON-NLS-1$
    names.add("logFile"); //$NON-NLS-1$
    names.add("noPrompt"); //$NON-NLS-1$
    IParameters parameters = getParameters(names);
    return parameters;
  }

  protected int createTables() throws Exception
  {
    String[] promptMessages;
    // A null message, meaning a small or empty file, gives an empty prompt list.
    String spaceRequiredMessage = getSpaceRequiredMessage();
    if (spaceRequiredMessage == null)
    {
      promptMessages = new String[0];
    }
    else
    {
      promptMessages = new String[] { spaceRequiredMessage };
    }
    
    IParameters parameters = createCreateTablesCommandParameters();
    AbstractCommand command = new CreateTablesCommand(false, promptMessages);
    // The sub-command writes to the same log as this command.
    command.setLog(getLog());
    int result = command.execute(parameters);
    return result;
  }
  
  protected int execute() throws Exception
  {
    boolean success;
    String filename = getFromFile();
    File file = new File(filename);
    boolean exists = file.exists();
    
    if (!exists)
    {
      logFromFileDoesNotExist();
      return RC_FAILED_TO_IMPORT_DATA;
    }

    String dataWillNotBeImportedMessage = Messages.getString(NLS_DATA_NOT_IMPORTED);
    try
    {
      // Incremental archives skip table creation and are imported into the existing tables.
      if (shouldCreateTables())
      {
        // Set only on the create-tables path, but the outer finally resets it on every path.
        setDoNotStartServerOnVersionMismatchError();
        
        int rc = createTables();
        // Any nonzero result from table creation aborts the import with code 1 before login.
        if (rc != 0)
        {
          logInfo(dataWillNotBeImportedMessage);
          return RC_FAILED_TO_IMPORT_DATA;
        }
      }
      
      setMigratingRepositoryProperty();
      
      // If the operation is considered a repository clone set the 
      // clone operation flag to true
      if(isClone()) {
    	  cloneOperation = true;
      }

      boolean loginSuccessful = false;
      try
      {
        TeamServiceRegistry.INSTANCE.start(new String[0]);
  
        loginSuccessful = login();
        if (!loginSuccessful)
        {
          // Logs an empty line to separate the not-imported message from earlier output.
          logInfo(""); //$NON-NLS-1$
          logInfo(dataWillNotBeImportedMessage);
          return RC_FAILED_TO_IMPORT_DATA;
        }
  
        logImportingDataMessage();
        logPlatformEncoding();
        
        if(cloneOperation) {
        	String message = Messages.getString(NLS_CLONE_OPERATION);
        	logInfo(message);
        }
        
        success = importData();
      }
      finally
      {
        if (loginSuccessful)
        {
          logout();
        }
  
        TeamServiceRegistry.INSTANCE.stop();
      }
    }
    catch(InterruptedException e) 
    {
      logError(dataWillNotBeImportedMessage);
      return RC_FAILED_TO_IMPORT_DATA;
    }
    finally
    {
      resetMigratingRepositoryProperty();
      resetDoNotStartServerOnVersionMismatchError();
    }
    
    int rc = success ? 0 : RC_FAILED_TO_IMPORT_DATA;
    return rc;
  }

  private String getExportType(InputStream archiveInputStream) throws IOException
  {
    final int SIZE = 8192;
    // The stream is positioned at the current tar entry, whose content is read as gzip data.
    InputStream dataInputStream = new GZIPInputStream(new BufferedInputStream(archiveInputStream, SIZE));
    
    // Reads at most 200 bytes in one call and decodes only the bytes read, using the platform
    // default charset; an end-of-stream result of -1 makes the String constructor throw, and
    // isIncrementalImport catches that.
    byte[] header = new byte[200];
    int readBytes = dataInputStream.read(header, 0, header.length);
    String exportType = new String(header, 0, readBytes);
    return exportType;
  }

  protected final String getFromFile()
  {
    return getParameter(FROM_FILE_ARGUMENT);
  }
  
  private long getRequiredSpaceEstimate(long fileSize)
  {
    // The product is computed in float and then truncated; for example, 50,000 bytes gives 1,000.
    Long requiredSpace = Float.valueOf(fileSize * SPACE_ESTIMATE).longValue();
    return requiredSpace;
  }
  
  private String getSpaceRequiredMessage()
  {
    // Files under 10,240 bytes get no space message; File.length also returns 0 for a missing
    // file, so that case returns null too.
    final int LOW_LIMIT = 10 * 1024;

    String filename = getFromFile();
    File f = new File(filename);
    long fileSize = f.length();
    if (fileSize == 0)
    {
      return null;
    }
    
    if(fileSize < LOW_LIMIT)
    {
      return null;
    }
    
    long requiredSpaceEstimate = getRequiredSpaceEstimate(fileSize);
    String readableSize = toFormattedReadableFileSize(requiredSpaceEstimate);
    String location = getTmpLocation();
    
    String pattern = Messages.getString(NLS_ESTIMATED_SPACE_REQUIRED);
    String message = NLS.bind(pattern, readableSize, location);
    
    return message;
  }
  

  private String getTmpLocation()
  {
    // This temporary directory is the location named in the space-required message.
    return System.getProperty(JAVA_TMPDIR_PROPERTY);
  }

  protected boolean importData() throws TeamRepositoryException
  {
    IMigrationService service = MigrationHelper.INSTANCE.getMigrationService();
    
    String filename = getFromFile();
    boolean verify = isVerificationRequired();
   
    // These keys are read by the migration service; createTables is always true and the hybrid
    // flag is always false here.
    Map<String,String> importParameters = new HashMap<String,String>(9);
    importParameters.put("fromFile", filename); //$NON-NLS-1$
    importParameters.put("verfiy", Boolean.toString(verify)); //$NON-NLS-1$
    importParameters.put("hybridApplicationDataImportedIntoJTS", Boolean.FALSE.toString()); //$NON-NLS-1$
    importParameters.put("createTables", Boolean.TRUE.toString()); //$NON-NLS-1$

    boolean success = false;
    // A clone import uses the preserving variant of the service call.
    if(cloneOperation) {
    	success = service.importRepositoryOptionalVerifyPreserve(importParameters, false);
    } else {
    	success = service.importRepositoryOptionalVerify(importParameters);
    }
    return success;
  }
  
  protected final boolean isClone()
  {
    return isUnaryParameterSpecified(CLONE_ARGUMENT);
  }

  private boolean isExportType(String tarEntryName)
  {
    // The match is exact, so only an entry named jazz.exportType at the archive root qualifies.
    return tarEntryName.equals("jazz.exportType"); //$NON-NLS-1$
  }

  protected boolean shouldCreateTables()
  {
    String filename = getFromFile();
    if (isIncrementalImport(filename))
    {
      return false;
    }
    return true;
  }
  
  /**
   * Scans tar entries until the export-type entry is found. An archive without that entry, or any
   * failure while opening or reading it, is logged and counts as non-incremental, so tables are
   * then created.
   */
  private boolean isIncrementalImport(String tarFilePath)
  {
    TarInputStream tarInputStream = null;
    boolean incremental = false;
    try
    {
      InputStream fileInputStream = new FileInputStream(tarFilePath);
      tarInputStream = new TarInputStream(fileInputStream);
      TarEntry tarEntry = null;
      while ( (tarEntry = tarInputStream.getNextEntry()) != null)
      {
        String tarEntryName = tarEntry.getName();
        if (isExportType(tarEntryName))
        {
          String exportType = getExportType(tarInputStream);
          // Only these two export types count as incremental.
          incremental = exportType.equals("incrementalOfflineExport") || //$NON-NLS-1$
                        exportType.equals("incrementalOnlineExport"); //$NON-NLS-1$
          break;
        }
      }
    }
    catch(Throwable t)
    {
      String error = Messages.getString(NLS_CANNOT_DETERMINE_IMPORT_TYPE);
      logError(error, t);
    }
    finally
    {
      // An error while closing is logged and does not change the result.
      try
      {
        if (tarInputStream != null)
        {
          tarInputStream.close();
        }
      }
      catch (IOException e)
      {
        String pattern = Messages.getString(NLS_ERROR_CLOSING_TAR_FILE);
        String error = NLS.bind(pattern, tarFilePath);
        logError(error, e);
      }
    }
    return incremental;
  }

  protected boolean isVerificationRequired()
  {
    // Verification is on unless the noVerify flag is present.
    boolean noVerify = isUnaryParameterSpecified(NO_VERIFY_ARGUMENT);
    boolean verify = !noVerify;
    return verify;
  }

  private void logFromFileDoesNotExist()
  {
    String filename = getFromFile();

    String pattern = Messages.getString(NLS_FILE_DOES_NOT_EXIST);
    String message = NLS.bind(pattern, filename);

    logError(message);
  }

  private void logImportingDataMessage()
  {
    final String filename = getFromFile();
    final String databaseLocation = getDatabaseLocation();

    String pattern = Messages.getString(NLS_IMPORTING_FROM_FILE);
    String message = NLS.bind(pattern, filename, databaseLocation);

    logInfo(message);
  }
}
