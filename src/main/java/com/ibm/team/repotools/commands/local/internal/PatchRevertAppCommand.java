package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.MessageBundle;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Revert a patch from an application, restoring the previous patch.
 * 
 */
public class PatchRevertAppCommand extends LocalRepositoryCommand {

  private static final String NLS_previousPatchNotFound = "PatchRevertCommand.previousPatchNotFound"; //$NON-NLS-1$

  private static final String NLS_patchReverted = "PatchRevertCommand.patchReverted"; //$NON-NLS-1$

  private static final String NLS_couldNotRenameFile = "PatchRevertCommand.couldNotRenameFile"; //$NON-NLS-1$

  /**
   * The command was successful
   */
  private static final int RC_ok = 0;

  /**
   * There was no previous patch to revert.
   */
  private static final int RC_warn = 1;

  /**
   * An error occurred
   */
  private static final int RC_error = 2;

  /**
   * [Optional] Context path of the application. Defaults to the command's context path.
   */
  private static final String PARAM_app = "app";

  protected static final String DIR_patch = "patch";

  protected static final String DIR_previous = "previous";

  private MessageBundle msgs = MessageBundle.findBundle(PatchRevertAppCommand.class);

  private JazzLog log = JazzLog.getLog(PatchRevertAppCommand.class);

  /**
   * Same filter as in PatchApplyAppCommand: only regular ".zip" files, so the "previous" directory
   * is never listed.
   */
  private final static FileFilter zipFilter = new FileFilter() {
    public boolean accept(File file) {
      if (!file.isFile() || !file.getName().endsWith(".zip")) {
        return false;
      }
      return true;
    }
  };

  @Override
  protected int execute() {
    try {
      // get the pending patch directory
      File patchDir = getPatchDir();

      // check to see if there is a previous patch
      File previousDir = new File(patchDir, DIR_previous);
      // No saved patch to restore is logged as an error but returns RC_warn (1), not RC_error. A
      // missing patch directory also ends up here.
      if (!previousDir.exists()) {
        log.errorMsg(NLS_previousPatchNotFound);
        return RC_warn;
      }

      // remove the unapplied patch files
      File[] pendingZips = patchDir.listFiles(zipFilter);
      if (pendingZips == null) {
        throw new IOException(patchDir.toString());
      }
      // Pending zips are deleted before the previous ones are restored, so the renames do not
      // collide. If a later rename fails, the pending patch is already gone.
      for (File f : pendingZips) {
        FileUtils.forceDelete(f);
      }

      // move the previous patch files back to the pending directory
      File[] previousZips = previousDir.listFiles(zipFilter);
      if (previousZips == null) {
        throw new IOException(previousDir.toString());
      }

      for (File f : previousZips) {
        File newFile = new File(patchDir, f.getName());
        if (!f.renameTo(newFile)) {
          throw new IOException(msgs.getString(NLS_couldNotRenameFile, f.getAbsolutePath(), newFile.getAbsolutePath()));
        }
      }

      // remove the previous patch directory
      FileUtils.deleteDirectory(previousDir);
      // The patch directory is removed only when nothing remains in it, that is, when "previous"
      // held no zips and no other files were present.
      File[] currentPatchDir = patchDir.listFiles();
      if (currentPatchDir == null) {
        throw new IOException(patchDir.toString());
      } else if (currentPatchDir.length == 0) {
        FileUtils.deleteDirectory(patchDir);
      }

      log.infoMsg(NLS_patchReverted);
      return RC_ok;
    } catch (IOException e) {
      log.error(e.getLocalizedMessage(), e);
      return RC_error;
    }
  }

  /**
   * @return <code>&lt;server conf dir&gt;/&lt;app context path&gt;/patch</code> for the current repository application.
   */
  protected File getPatchDir() {
    // Unlike the apply command, this does not check that the application config directory exists.
    // A missing one surfaces as "previous patch not found".
    String appContextPath = getParameter(PARAM_app, getContextPath());
    File teamDir = new File(getServerConfDir(), appContextPath);
    return new File(teamDir, DIR_patch);
  }

}
