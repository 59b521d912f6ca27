/*
 * Stages a patch zip for one application by moving whatever zips are pending in its patch
 * directory into a "previous" subdirectory and then copying the new zip in, so that the revert
 * command can restore them. Before staging, applyPatch compares the patch's server version with
 * the installed foundation server version and refuses a mismatched or versionless patch unless it
 * is a development patch. execute wraps applyPatch and logs the outcome. getPatchDir chooses the
 * target directory and is overridden by subclasses, while mkdir prepares the previous directory.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.osgi.patch.PatchUtils;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.MessageBundle;
import com.ibm.team.repository.service.productregistry.ProductRegistry;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Apply a patch to an application from the local filesystem.
 * 
 */
public class PatchApplyAppCommand extends LocalRepositoryCommand {

  private static final String NLS_versionNotFoundInPatchBuiltOnFile = "PatchApplyCommand.versionNotFoundInPatchBuiltOnFile"; //$NON-NLS-1$

  private static final String NLS_patchFileNotFound = "PatchApplyCommand.patchFileNotFound"; //$NON-NLS-1$

  private static final String NLS_patchVersionMismatch = "PatchApplyCommand.patchVersionMismatch"; //$NON-NLS-1$

  private static final String NLS_patchApplied = "PatchApplyCommand.patchApplied"; //$NON-NLS-1$

  private static final String NLS_patchNotApplied = "PatchApplyCommand.patchNotApplied"; //$NON-NLS-1$

  private static final String NLS_couldNotCreateDir = "PatchApplyCommand.couldNotCreateDir"; //$NON-NLS-1$

  private static final String NLS_couldNotRenameFile = "PatchApplyCommand.couldNotRenameFile"; //$NON-NLS-1$

  private static final String NLS_appConfigDirNotFound = "PatchApplyCommand.appConfigDirNotFound"; //$NON-NLS-1$

  private static final String PARAM_file = "file"; //$NON-NLS-1$

  private static final String PARAM_app = "app"; //$NON-NLS-1$

  protected static final String DIR_patch = "patch";

  protected static final String DIR_previous = "previous";

  /**
   * The command was successful
   */
  private static final int RC_ok = 0;

  /**
   * An error occurred
   */
  private static final int RC_error = 2;

  private MessageBundle msgs = MessageBundle.findBundle(PatchApplyAppCommand.class);

  private JazzLog log = JazzLog.getLog(PatchApplyAppCommand.class);

  /**
   * Accepts only regular files whose names end in ".zip" (case-sensitive), so the "previous"
   * subdirectory and any other files in the patch directory are never moved.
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
    int rc = applyPatch();

    if (rc == RC_ok) {
      log.infoMsg(NLS_patchApplied);
    } else {
      log.errorMsg(NLS_patchNotApplied);
    }

    return rc;
  }

  /**
   * Returns RC_ok or RC_error. Every IOException, including those raised for listing or rename
   * failures below, is logged and mapped to RC_error rather than propagated.
   */
  private int applyPatch() {
    try {
      String serverVersion = getServerVersion();
      String file = getParameter(PARAM_file, true);

      // locate the patch file given on the command line
      List<File> patchFiles = new LinkedList<File>(); // will contain only the one file
      File f = new File(file.trim());
      if (!f.exists()) {
        log.errorMsg(NLS_patchFileNotFound, new Object[] { f.getAbsolutePath() });
        return RC_error;
      }

      // A null normalized server version skips the whole compatibility check, so the patch is
      // staged unchecked.
      if (serverVersion != null) {
        boolean isDevPatch = PatchUtils.isDevPatch(f);
        String patchVersion = PatchUtils.getPatchServerVersion(f);
        if (patchVersion == null) {
          log.warnMsg(NLS_versionNotFoundInPatchBuiltOnFile, new Object[] { f.getAbsolutePath() });
          // only a development patch may proceed without a known version
          if (!isDevPatch) {
            return RC_error;
          }
        } else if (!serverVersion.equals(patchVersion)) {
          log.errorMsg(NLS_patchVersionMismatch, new Object[] { patchVersion, serverVersion });
          // only a development patch may proceed despite a version mismatch
          if (!isDevPatch) {
            return RC_error;
          }
        }
      }

      patchFiles.add(f);

      // move the currently pending patch file(s) over to
      // the previous directory.
      File patchDir = getPatchDir();
      // Creating previous with mkdirs also creates the patch directory when it is absent, which is
      // why listFiles below can expect a directory. Because cleanIfExists is true, previous is
      // emptied first, so only the most recently replaced set of zips is kept.
      File previousDir = new File(patchDir, DIR_previous);
      mkdir(previousDir, true);

      File[] previousZips = patchDir.listFiles(zipFilter);
      // listFiles returns null when patchDir is not a readable directory, and this is turned into
      // an IOException naming the directory.
      if (previousZips == null) {
        throw new IOException(patchDir.toString());
      }

      for (File previousZip : previousZips) {
        File newFile = new File(previousDir, previousZip.getName());
        // A failed rename aborts here, leaving any zips already moved in previous and the new
        // patch not copied.
        if (!previousZip.renameTo(newFile)) {
          throw new IOException(msgs.getString(NLS_couldNotRenameFile, previousZip.getAbsolutePath(),
              newFile.getAbsolutePath()));
        }
      }

      // copyFileToDirectory copies rather than moves, so the patch file given on the command line
      // stays where it is.
      for (File patchFile : patchFiles) {
        // copy the new patch file into the patch directory
        FileUtils.copyFileToDirectory(patchFile, patchDir);
      }

      return RC_ok;
    } catch (IOException e) {
      log.error(e.getLocalizedMessage(), e);
      return RC_error;
    }
  }

  /**
   * @return <code>&lt;server conf dir&gt;/&lt;app context path&gt;/patch</code> for the current repository application.
   * @throws IOException
   *           if application configuration directory does not exist.
   */
  protected File getPatchDir() throws IOException {
    // The "app" parameter overrides the command's context path. The application's config directory
    // must already exist, but its patch subdirectory need not.
    String appContextPath = getParameter(PARAM_app, getContextPath());
    File configDir = new File(getServerConfDir(), appContextPath);
    if (!configDir.exists()) {
      throw new IOException(msgs.getString(NLS_appConfigDirNotFound, appContextPath, configDir.getAbsolutePath()));
    }
    return new File(configDir, DIR_patch);
  }

  private void mkdir(File dir, boolean cleanIfExists) throws IOException {
    // A regular file occupying the directory path is deleted first so that a directory can be
    // created there.
    if (dir.exists() && dir.isFile()) {
      FileUtils.forceDelete(dir);
    }

    if (dir.exists()) {
      if (cleanIfExists) {
        FileUtils.cleanDirectory(dir);
      }
    } else {
      if (!dir.mkdirs()) {
        throw new IOException(msgs.getString(NLS_couldNotCreateDir, dir.getAbsolutePath()));
      }
    }
  }

  /**
   * @return the normalized server version
   */
  private String getServerVersion() {
    // The version is read from the product registry descriptor for the foundation server and
    // normalized so that equals can compare it with the version read from the patch.
    String version = ProductRegistry.INSTANCE.getDescriptor("com.ibm.team.jazz.foundation.server").getVersionAttribute(); //$NON-NLS-1$
    return PatchUtils.getNormalizedVersion(version);
  }
}
