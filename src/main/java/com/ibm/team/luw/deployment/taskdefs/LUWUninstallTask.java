/*
 * Undoes an LUW deployment as an Ant task. It first unzips every backup archive recorded under the
 * rollback directory back into the runtime directory. It then reads the cumulative deployment
 * manifest, deletes each resource of the containers that manifest lists as created, and removes
 * ADD containers once they are empty. Paths default from project properties while the fields are
 * still null, except the runtime directory, which only the setter supplies. Any failure during
 * restore or deletion ends the task with a BuildException carrying the cause's message, and
 * nothing runs unless the definition version check passes.
 */
package com.ibm.team.luw.deployment.taskdefs;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.Resource;
import com.ibm.team.enterprise.deployment.taskdefs.GenerateDeployStatusTask;
import com.ibm.team.enterprise.deployment.toolkit.util.CheckDeploymentVersions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

public class LUWUninstallTask extends Task {

    /**
     * Root under which container names are resolved, both for restored backups and for deleted
     * files; unlike the fields below it has no project-property fallback, so setRuntimeDir must be
     * called before execute.
     */
    private String runtimeDir = null;
    private String rollbackDir = null;
    private String deployStatusFile = null;
    private String cumulativeDeployXML = null;

    public void execute() throws BuildException {
        Project project = getProject();

        // Older definition versions skip the uninstall entirely, with no log entry and no error.
        if (!CheckDeploymentVersions.isDefinitionVersionGreaterThan30(project)) {
            return;
        }

        if (deployStatusFile == null)
            deployStatusFile = project.getProperty("team.deploy.common.deployStatusFile");

        if (rollbackDir == null)
            rollbackDir = project.getProperty("team.deploy.common.rollback.dir");

        // The default manifest path is packageRoot/applicationName/version/cumulativeDeployed.xml;
        // for example, root /pkg, application App and version 1.0 give
        // /pkg/App/1.0/cumulativeDeployed.xml.
        if (cumulativeDeployXML == null) {
            StringBuilder xmlFileLoc = new StringBuilder();
            xmlFileLoc.append(project.getProperty("team.deploy.common.localPackageRoot.dir"));
            xmlFileLoc.append(File.separator);
            xmlFileLoc.append(project.getProperty("team.deploy.common.applicationName"));
            xmlFileLoc.append(File.separator);
            xmlFileLoc.append(project.getProperty("team.deploy.common.version"));
            xmlFileLoc.append(File.separator);
            xmlFileLoc.append("cumulativeDeployed.xml");
            cumulativeDeployXML = xmlFileLoc.toString();
        }

        try {
            // Backups are restored before any deletion, so a failure while reading timestamps or
            // unzipping stops the task before any file is deleted.
            restoreBackUps(project);

            File cumulativeDeployFile = new File(cumulativeDeployXML);
            if (cumulativeDeployFile.exists()) {
                Manifest mf = ManifestReader.getInstance().getManifest(cumulativeDeployFile);
                List<Container> deleteContainers = mf.getCreatedContainers();
                Iterator<Resource> iter;
                Resource resource;
                for (Container c : deleteContainers) {
                    for (iter = c.getResourcesIterator(); iter.hasNext();) {
                        resource = iter.next();
                        deleteFile(runtimeDir + File.separator + c.getName() + File.separator + resource.getName(), project);
                    }

                    File containerFile = new File(runtimeDir + File.separator + c.getName());
                    // File.delete only succeeds on an empty directory, so a container is removed
                    // only if the deployment added it and listFiles finds nothing in it or returns
                    // null.
                    if (c.getChangeType().equals("ADD")
                            && (containerFile.listFiles() == null || containerFile.listFiles().length == 0)) {
                        deleteFile(runtimeDir + File.separator + c.getName(), project);
                    }
                }

                // A second pass catches ADD containers that were not empty during the first pass
                // because they held another container that was deleted later in that pass.
                for (Container c : deleteContainers) {
                    File containerFile = new File(runtimeDir + File.separator + c.getName());
                    if (c.getChangeType().equals("ADD")
                            && (containerFile.listFiles() == null || containerFile.listFiles().length == 0)) {
                        deleteFile(runtimeDir + File.separator + c.getName(), project);
                    }
                }
            }
            else {
                throw new BuildException(Messages.LUWUninstallTask_CUMULATIVE_DEPLOY_MANIFEST_FILE_DOES_NOT_EXIST_ERROR_MSG);
            }
        }
        catch (Exception e) {
            // Wraps every failure, including the missing-manifest BuildException above, in a new
            // BuildException with the same message.
            throw new BuildException(e.getMessage(), e);
        }
    }

    /**
     * Logs the path and does nothing if the path does not exist; otherwise it requires read and
     * write access before deleting, and each failed check, or a false result from delete, throws a
     * BuildException naming the path.
     */
    public void deleteFile(String filePath, Project project) throws BuildException {
        project.log(NLS.bind(Messages.LUWUninstallTask_CHECKING_FILE_LOG_MSG, filePath));
        File resourceFile = new File(filePath);
        if (resourceFile.exists()) {
            if (!resourceFile.canRead()) {
                throw new BuildException(NLS.bind(Messages.LUWRollbackTask_COULD_NOT_READ_FILE_ERROR_MSG, filePath));
            }
            if (!resourceFile.canWrite()) {
                throw new BuildException(NLS.bind(Messages.LUWRollbackTask_COULD_NOT_WRITE_FILE_ERROR_MSG, filePath));
            }

            project.log(NLS.bind(Messages.LUWUninstallTask_DELETING_FILE_LOG_MSG, filePath));
            if (!resourceFile.delete()) {
                throw new BuildException(NLS.bind(Messages.LUWRollbackTask_FAILED_TO_DELETE_FILE_ERROR_MSG, filePath));
            }
        }
    }

    /**
     * Splits the comma-separated timestamps read from the deploy status file; StringTokenizer
     * drops empty tokens, so "t1,,t2" yields [t1, t2].
     */
    private List<String> getTimestampList() throws Exception {
        List<String> timestampList = new ArrayList<String>();
        String timestamps = GenerateDeployStatusTask.getTimestamps(deployStatusFile);
        StringTokenizer strTokens = new StringTokenizer(timestamps, ",");
        while (strTokens.hasMoreTokens()) {
            timestampList.add(strTokens.nextToken());
        }

        return timestampList;
    }

    /**
     * Extracts every entry of srcFile under destDir, creating directories as needed and
     * overwriting existing files; any error is rethrown as a BuildException, and the zip is closed
     * in the finally block, where a close failure is only printed.
     */
    public static final void unzipBackupFile(File srcFile, String destDir, Project project) throws BuildException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(srcFile, ZipFile.OPEN_READ);
            Enumeration zipEntry = zipFile.entries();
            int BUFFER = 2048;
            File baseDir = new File(destDir + File.separator).getCanonicalFile();
            while (zipEntry.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)zipEntry.nextElement();
                File destFile = new File(destDir + File.separator + entry.getName());
                // Canonical paths resolve ".." segments, so an entry such as ../x under destDir
                // /rt resolves to /x, falls outside /rt and aborts the extraction.
                if (!destFile.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
                    throw new BuildException("Zip entry is outside of the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!destFile.exists()) {
                        destFile.mkdirs();
                    }
                }
                else {
                    destFile.getParentFile().mkdirs();
                    InputStream inputStream = zipFile.getInputStream(entry);
                    BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
                    byte[] buffer = new byte[BUFFER];
                    int read;

                    // Copies in 2048-byte chunks until read returns -1 at the end of the entry.
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }
                    inputStream.close();
                    outputStream.close();
                }
            }
        }
        catch (Exception e) {
            throw new BuildException(e.getMessage(), e);
        }
        finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For each timestamp in the order listed, unzips rollbackDir/timestamp/backup.zip into
     * runtimeDir, so a later archive overwrites files that an earlier one restored; timestamps
     * without a directory or a backup.zip are skipped silently.
     */
    private void restoreBackUps(Project project) throws Exception {
        List<String> timestampList = getTimestampList();

        for (String timestamp : timestampList) {
            File timestampDir = new File(rollbackDir + File.separator + timestamp);

            if (timestampDir.exists() && timestampDir.isDirectory()) {
                String backupFileName = rollbackDir + File.separator + timestamp + File.separator + "backup.zip";

                File backupFile = new File(backupFileName);
                if (backupFile.exists()) {
                    unzipBackupFile(backupFile, runtimeDir, project);
                    project.log(NLS.bind(Messages.LUWUninstallTask_UNZIPPING_FILE_LOG_MSG, backupFile));
                }
            }
        }
    }

    public void setRuntimeDir(String runtimeDir) {
        this.runtimeDir = runtimeDir;
    }
}
