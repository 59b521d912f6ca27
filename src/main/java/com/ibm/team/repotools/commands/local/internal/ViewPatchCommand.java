package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.osgi.patch.PatchUtils;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A {@link LocalRepositoryCommand Repotools command} that logs information about a patch.
 * 
 * The information contains the meta data of the patch and the names of the files contained in the patch archive.
 */
@SuppressWarnings("restriction")
public class ViewPatchCommand extends LocalRepositoryCommand {

  private static final String PARAM_FILE = "file"; //$NON-NLS-1$

  /** Return code on failure of the command because of IO exception */
  private static final int RC_IO_EXCEPTION = 1;

  /** Return code on failure of the command because the specified patch file does not exist */
  private static final int RC_FILE_NOT_FOUND = 2;

  /** Key of the NLS string containing template for message displayed before printing information */
  private static final String NLS_DISPLAYING_INFO = "ViewPatchCommand.displayInfo"; //$NON-NLS-1$

  /** Key of the NLS string containing template for message displaying the meta data of the patch */
  private static final String NLS_META_DATA_OF_PATCH = "ViewPatchCommand.metaDataOfPatch"; //$NON-NLS-1$

  /** Key of the NLS string containing template for message displaying the contents of the patch archive */
  private static final String NLS_CONTENTS_OF_PATCH = "ViewPatchCommand.contentsOfPatch"; //$NON-NLS-1$

  /** Key of the NLS string containing template for message displayed if the specified patch file does not exist */
  private static final String NLS_FILE_NOT_FOUND = "ViewPatchCommand.patchFileNotFound"; //$NON-NLS-1$

  @Override
  protected int execute() throws Exception {
    String file = getParameter(PARAM_FILE, true);
    // The argument is trimmed, so surrounding whitespace does not become part of the path.
    File patchFile = new File(file.trim());

    int returnCode = 0;

    try {
      // A missing file logs the absolute path and returns RC_FILE_NOT_FOUND before any header or
      // archive reading.
      if (!patchFile.exists()) {
        String nls = Messages.getString(NLS_FILE_NOT_FOUND);
        String bound = NLS.bind(nls, patchFile.getAbsolutePath());
        logError(bound);
        return RC_FILE_NOT_FOUND;
      }

      logInfo('\n');
      String nls = Messages.getString(NLS_DISPLAYING_INFO);
      logInfo(NLS.bind(nls, patchFile.getAbsolutePath()));
      logInfo('\n');

      Properties properties = PatchUtils.getPatchMetaData(patchFile);
      nls = Messages.getString(NLS_META_DATA_OF_PATCH);
      logInfo(NLS.bind(nls, patchFile.getAbsolutePath()));
      // stringPropertyNames() returns a set, so the order of the listed keys is not defined.
      for (String key : properties.stringPropertyNames()) {
        logInfo(String.format("  %s=%s", key, properties.getProperty(key))); //$NON-NLS-1$
      }

      logInfo('\n');
      nls = Messages.getString(NLS_CONTENTS_OF_PATCH);
      logInfo(NLS.bind(nls, patchFile.getAbsolutePath()));

      // The archive is opened from the same trimmed path that was checked and read for meta data.
      ZipFile zipFile = new ZipFile(file.trim());
      /* Print out all entries that are not directories. */
      for (ZipEntry entry : PatchUtils.getEntries(zipFile)) {
        // Directory entries are skipped, so only file names are listed.
        if (!entry.isDirectory()) {
          logInfo(String.format("  %s", entry.getName())); //$NON-NLS-1$
        }
      }

    } catch (IOException e) {
      // An IOException from reading meta data or the archive returns RC_IO_EXCEPTION without
      // logging a message; headers already printed stay. Other exceptions propagate.
      returnCode = RC_IO_EXCEPTION;
    }

    return returnCode;
  }

}
