/*
 * Deletes the deployment package directory and the restore mapping file when an Ant build
 * finishes, and ignores every other build event. The triggering action and both paths are read
 * from project properties. Each cleanup step has its own catch, so a failure in one is logged as a
 * warning and the other still runs.
 */
package com.ibm.team.enterprise.deployment.toolkit;

import java.io.File;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

public class DeploymentCleanupListener implements BuildListener {

  public DeploymentCleanupListener () {
  }

  /**
   * Fired when the build starts
   */
  public void buildStarted(BuildEvent event) {
  }

  /**
   * Fired when the build finishes
   */
  public void buildFinished(BuildEvent event) {
    Project proj = event.getProject();    
    String action = proj.getProperty("team.deploy.common.action"); //$NON-NLS-1$
    // Cleanup runs only when the action property is present and is either deployMain or empty; any
    // other action leaves both paths untouched.
    if (action != null && (action.equals("deployMain") || action.equals(""))) { //$NON-NLS-1$ //$NON-NLS-2$
      // do the cleanup
      String deployPackageDirPath = proj.getProperty("team.deploy.common.deployPackage.dir"); //$NON-NLS-1$
      // If the path property is unset, the File constructor throws NullPointerException, which
      // this catch turns into a warning.
      try {
        final File dir = new File(deployPackageDirPath);
        if (dir.exists()) {
          proj.log(Messages.DeploymentCleanupListener_CLEANING_UP_DEPLOY_PACKAGE_DIR_INFO_MSG);
          recursiveDelete(dir);
        }
      } catch (Exception e) {
        proj.log(NLS.bind(Messages.DeploymentCleanupListener_FAILED_CLEANUP_PACKAGE_DIR, deployPackageDirPath), e, Project.MSG_WARN);
      }

      String restoreMappingFilePath = proj.getProperty("team.deploy.common.restoreMappingPath"); //$NON-NLS-1$
      try {
        final File file = new File(restoreMappingFilePath);
        if (file.exists()) {
          proj.log(Messages.DeploymentCleanupListener_CLEANING_UP_RESTORE_MAPPING_FILE_INFO_MSG);
          file.delete();
        }
      } catch (Exception e) {
        proj.log(NLS.bind(Messages.DeploymentCleanupListener_FAILED_CLEAN_RESTORE_MAPPING_FILE,restoreMappingFilePath), e, Project.MSG_WARN);
      }
    }
  }

  /**
   * Deletes depth-first, children before their parent, because File.delete cannot remove a
   * non-empty directory; delete results are not checked.
   */
  protected void recursiveDelete(final File file) {
    if (file.isDirectory()) {
      for (final File child: file.listFiles()) {
        recursiveDelete(child);
      }
    }
    file.delete();
  }

  public void targetStarted(BuildEvent event) {
  }

  public void targetFinished(BuildEvent event) {
  }

  public void taskStarted(BuildEvent event) {
  }

  public void taskFinished(BuildEvent event) {
  }

  public void messageLogged(BuildEvent event) {
  }
}
