package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Remote File Metadata Task: Report File Property
 *
 * Ant Task Name : RemoteFileMetadataReportTask
 *
 * Description   : <p>The {@code RemoteFileMetadataReportTask}
 * Ant task supports the reporting of user file property for a set of files on a
 * remote workspace.</p>
 *
 * <p>The user property is reported for properties that match the property name
 * in the request. If a value is specified for the property only those files
 * that also match the value are reported.</p>
 *
 * Tip           : The complete set of user properties of a remote file
 * can be listed by omitting the property name in the request.
 *
 * <br>
 * <pre>
 * The metadata property name and value is listed for all of the files on the
 * remote repository workspace that match the rules.
 *
 * &lt;taskdef name='RemoteFileMetadataReportTask' classname='com.ibm.team.enterprise.systemdefinition.toolkit.tasks.RemoteFileMetadataReportTask' /&gt;
 * </pre>
 *
 * <br>
 * The attributes of the RemoteFileMetadataReportTask element are:
 *
 * <br>
 * <table border="1" cellpadding="5" style="border-collapse:collapse">
 *     <tr>
 *         <th width="200">Attribute Name</th>
 *         <th width="100">Required</th>
 *         <th width="400">Description</th>
 *     </tr>
 *     <tr>
 *         <td width="200"><u><strong>reportFile</strong></u></td>
 *         <td width="100" align="center">Required</td>
 *         <td width="400">The report file name. No default.</td>
 *     </tr>
 *     <tr>
 *         <td width="200"><u><strong>reportFolder</strong></u></td>
 *         <td width="100" align="center">Required</td>
 *         <td width="400">The report folder path name. No default.</td>
 *     </tr>
 * </table>
 *
 * <br>
 * The {@code RemoteFileMetadataAttributesGroup} is the group of attributes for the
 * remote file metadata tasks. The group is described in the AbstractRemoteFileMetadataTask.java
 * file.
 *
 * @see RemoteFileMetadataTask
 *
 */
public class RemoteFileMetadataReportTask extends AbstractRemoteFileMetadataTask {

    // The report header information lines.
    private static String rptTitle = "Remote File Metadata Report\n\n";
    /**
     * %1$-8s pads each header value on the right to at least eight characters; longer values are
     * printed in full.
     */
    private static String rptTitleRepo = "  Repository:  %1$-8s\n";
    private static String rptTitleWksp = "  Workspace:   %1$-8s\n";
    private static String rptTitleUser = "  Userid:      %1$-8s\n";
    private static String rptTitleDate = "  Date:        %1$-8s\n";

    // The report line formats
    private static String rptBlankLine = "\n";
    private static String rptComponent = "Component: %1$-8s\n";
    private static String rptProject = "Project:   %1$-8s\n\n";
    /**
     * The column widths 12, 16, 48 and 56 match the dash runs of the divider. A longer value is
     * not cut and pushes the later columns right.
     */
    private static String rptHeader = "Folder:      File:            Name:                                            Value:\n";
    private static String rptDivide = "------------ ---------------- ------------------------------------------------ --------------------------------------------------------\n";
    private static String rptProperty = "%1$-12s %2$-16s %3$-48s %4$-56s\n";

    /** The report file name. */
    private String reportFile;

    /** The report folder name. */
    private String reportFolder;

    // Class scope report variables
    private BufferedWriter bw;
    /**
     * Shared with reportLine: doProcessItem appends to it through reportLine and doContentList
     * writes it out after each file.
     */
    private final StringBuilder line = new StringBuilder();

    /**
     * Take care of peculiar class initialization (if needed).
     */
    @Override
    public void init() {
        super.init();
        dbg = new DebuggerAnt(this);
        simpleName = getClass().getSimpleName();
    }

    /**
     * Verifies that the report file and folder are given before the
     * superclass processing is started.
     *
     * @throws TeamRepositoryException
     *             Thrown if the report file or folder is missing, or if the
     *             superclass processing fails.
     */
    @Override
    protected void doExecute() throws TeamRepositoryException {
        Debug.enter(dbg,simpleName);
        // Verify the required input parameters.
        if (!Verification.isNonBlank(reportFile))
            throw new TeamRepositoryException(Messages.RMT_FILEREPORT_REQUIRED_REPORTFILE);
        // Both checks run before the superclass processing starts, so the task stops before any
        // work if either name is missing or blank.
        if (!Verification.isNonBlank(reportFolder))
            throw new TeamRepositoryException(Messages.RMT_FILEREPORT_REQUIRED_REPORTFOLDER);
        super.doExecute();
        Debug.leave(dbg,simpleName);
    }

    /**
     * This method contains the worker code that processes the content list
     * for a given repository workspace.
     *
     * @throws TeamRepositoryException
     *             Thrown if the retrieval of the versioned items fails.
     */
    @Override
    protected void doContentList() throws TeamRepositoryException {
        MethodName mn = new MethodName() { };
        final String methodName = mn.getName();
        Debug.enter(dbg,simpleName,methodName);
        log(Messages.RMT_FILEREPORT_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);
        try {
            File rptFolder = new File(reportFolder);
            File rptFile = new File(reportFolder,reportFile);
            // mkdirs also creates any missing parent folders.
            if (! rptFolder.exists())
                if (! rptFolder.mkdirs())
                    throw new TeamRepositoryException(NLS.bind(Messages.RMT_FILEREPORT_IOERROR_MKDIRS,reportFolder));
            // An existing report file is not deleted. FileWriter below opens it without append, so
            // its old content is replaced.
            if (! rptFile.exists())
                if (! rptFile.createNewFile()) 
                    throw new TeamRepositoryException(NLS.bind((Messages.RMT_FILEREPORT_IOERROR_CREATE),reportFile));
            if (! rptFile.canWrite())
                throw new TeamRepositoryException(NLS.bind((Messages.RMT_FILEREPORT_IOERROR_WRITE),reportFile));
            // The writer is kept in a field so the finally block can close it if writing fails.
            bw = new BufferedWriter(new FileWriter(rptFile));
            bw.write(rptTitle);
            bw.write(String.format(rptTitleRepo,getRepositoryAddress()));
            bw.write(String.format(rptTitleWksp,wsConnection.getName()));
            bw.write(String.format(rptTitleUser,getUserId()));
            bw.write(String.format(rptTitleDate,(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).format(new Date())));
            // Iterate through the content list and process each of the rules.
            Map<String,IComponent> sortedComponentMap = new TreeMap<String,IComponent>();
            for (IComponent component : contentList.keySet())
                sortedComponentMap.put(component.getName(),component);
            for (String componentName : sortedComponentMap.keySet()) {
                this.componentName = componentName;
                IComponent component = sortedComponentMap.get(componentName);
                // The timestamp is taken once per component, so every file of one component shares
                // the same comment text.
                commentDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).format(new Date());
                commentText = NLS.bind(Messages.RMT_FILE_TASK_COMMENT,componentName,commentDate);
                // Both handles are cleared for each component so nothing from the previous
                // component carries over.
                componentHandle = null;
                changeSetHandle = null;
                // Projects are sorted by name the same way, and duplicate names collapse to one
                // entry.
                Map<String,IVersionable> sortedProjectMap = new TreeMap<String,IVersionable>();
                for (IVersionable project : contentList.get(component).keySet())
                    sortedProjectMap.put(project.getName(),project);
                for (String projectName : sortedProjectMap.keySet()) {
                    this.projectName = projectName;
                    IVersionable project = sortedProjectMap.get(projectName);
                    // new section startup
                    line.setLength(0);
                    line.append(rptBlankLine);
                    line.append(String.format(rptComponent,componentName));
                    line.append(String.format(rptProject,projectName));
                    line.append(rptHeader).append(rptDivide);
                    bw.write(line.toString());
                    // Files are collected first and written in a second pass, so the output is
                    // sorted by folder and then by file.
                    Map<String,IFolder> folderMap = new HashMap<String,IFolder>();
                    Map<String,IVersionable> sortedFileMap = new TreeMap<String,IVersionable>();
                    for (IVersionable versionable : contentList.get(component).get(project)) {
                        if (versionable instanceof IFolder) {
                            folderMap.put(versionable.getItemHandle().getItemId().getUuidValue(), (IFolder) versionable);
                            continue;
                        }
                        IFolder parent = folderMap.get(versionable.getParent().getItemId().getUuidValue());
                        // The key is the folder name, a slash, then the file name, e.g. "src" and
                        // "a.cbl" give "src/a.cbl". Two files giving the same key keep only the
                        // last one.
                        String fileKey = new StringBuilder(String.valueOf(parent.getName())).append("/").append(versionable.getName()).toString();
                        sortedFileMap.put(fileKey,versionable);
                    }
                    for (String fileKey : sortedFileMap.keySet()) {
                        IVersionable versionable = sortedFileMap.get(fileKey);
                        // Looked up again because the sorted map holds only the file, not its
                        // parent.
                        IFolder parent = folderMap.get(versionable.getParent().getItemId().getUuidValue());
                        Debug.items(dbg, simpleName, methodName, "File", versionable.getName());
                        // Cleared before each file so it receives only this file's lines. A file
                        // with no matching property writes an empty string.
                        line.setLength(0);
                        processRules(component, parent, versionable);
                        bw.write(line.toString());
                    }
                }
            }
            // Closed and set to null on the normal path so the finally block does not close it a
            // second time.
            bw.close();
            bw = null;
        } catch (IOException ie) {
            // TeamRepositoryException thrown inside the try is not caught here and passes through
            // unchanged; only IOException is wrapped.
            throw new TeamRepositoryException(ie);
        } finally {
            // On any failure the writer is still closed. An error while closing is only printed
            // and does not hide the first exception.
            if (bw != null) try { bw.close(); } catch (IOException ignore) { ignore.printStackTrace(); }
        }
        log(Messages.RMT_FILEREPORT_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE);
        Debug.lvmth(dbg,simpleName,methodName);
    }

    /**
     * This method reports the matching user properties of a file.
     *
     * @throws TeamRepositoryException
     *             If an exception is detected during the rules processing the
     *             exception is passed to the next level to be processed.
     */
    @Override
    protected boolean doProcessItem(IFolder parent, IVersionable versionable) throws TeamRepositoryException {
        MethodName mn = new MethodName() { };
        final String methodName = mn.getName();
        Debug.enter(dbg,simpleName,methodName);
        // Initialize the property keys and values for the processing rules.
        String metadataKey = getPropertyName();
        String metadataValue = getPropertyValue();
        // With no property name every user property of the file is reported, sorted by key. Any
        // requested value is ignored.
        if (metadataKey == null) {
            Map<String,String> propertySet = new TreeMap<String,String>(versionable.getUserProperties());
            for (String propertyKey : propertySet.keySet()) {
                reportLine(parent, versionable, propertyKey,propertySet.get(propertyKey));
            }
            log(NLS.bind(Messages.RMT_FILEREPORT_RULE_MATCHED, metadataKey, versionable.getName()));
        } else if (versionable.getUserProperties().containsKey(metadataKey)) {
            // if no value specified -or- the property value is set.
            if (metadataValue != null) {
                // The requested value must equal the stored one exactly for the line to be
                // reported.
                if (metadataValue.equals(versionable.getUserProperties().get(metadataKey))) {
                    reportLine(parent, versionable, metadataKey, (String) versionable.getUserProperties().get(metadataKey));
                    log(NLS.bind(Messages.RMT_FILEREPORT_RULE_MATCHED, metadataKey, versionable.getName()));
                }
            } else {
                reportLine(parent, versionable, metadataKey, (String) versionable.getUserProperties().get(metadataKey));
                log(NLS.bind(Messages.RMT_FILEREPORT_RULE_MATCHED, metadataKey, versionable.getName()));
            }
        }
        Debug.lvmth(dbg,simpleName,methodName);
        // Always false: a report never changes a file.
        return false;
    }

    // Report the single metadata line.
    protected void reportLine(IFolder parent, IVersionable versionable, String name, String value) {
        // Appends one row to the shared buffer rather than writing it, e.g. folder "src" is padded
        // to twelve characters in the first column.
        line.append(String.format(rptProperty,parent.getName(),versionable.getName(),name,value));
    }

    /**
     * Returns the name of the report file.
     *
     * @return  the report file name.
     */
    protected final String getReportFile() {
        return reportFile;
    }

    /**
     * Sets the file path to use to hold the report output.
     *
     * @param   reportFile
     *              the report file
     */
    public final void setReportFile(String reportFile) {
        this.reportFile = reportFile;
        Debug.inout(dbg,simpleName,new MethodName() { }.getName(),this.reportFile);
    }

    /**
     * Returns the name of the report folder.
     *
     * @return  the report folder path name.
     */
    protected final String getReportFolder() {
        return reportFolder;
    }

    /**
     * Sets the folder path to use to hold the report output file.
     *
     * @param   reportFolder
     *              the report folder
     */
    public final void setReportFolder(String reportFolder) {
        this.reportFolder = reportFolder;
        Debug.inout(dbg,simpleName,new MethodName() { }.getName(),this.reportFolder);
    }
}
