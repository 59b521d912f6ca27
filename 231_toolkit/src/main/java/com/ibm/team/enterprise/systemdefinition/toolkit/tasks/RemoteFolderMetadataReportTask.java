/*
 * Writes a plain-text report of the user properties on remote folder items, grouped by component
 * and project. doProcess checks that a report file and a report folder were given, then hands off
 * to the inherited processing. doContentList first measures column widths across every item, so
 * all blocks share one layout. It then walks components, projects and items in ascending name
 * order. For each item it clears the shared line buffer, calls processRules, and writes whatever
 * reportLine appended to the buffer. In preview no file is opened and nothing is appended or
 * written, but processRules is still called for each item.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.util.StringUtil;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver;
import com.ibm.team.enterprise.systemdefinition.common.PropertyResolverItems;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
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

public class RemoteFolderMetadataReportTask extends AbstractRemoteFolderMetadataTask {

    /** title sections of report */
    static private String rptTitle         = "Remote Folder Metadata Report\n\n";
    /**
     * Each title value is left-justified and padded to at least 8 characters; longer values are
     * printed whole.
     */
    static private String rptTitleRepo     = "  Repository:  %1$-8s\n";
    static private String rptTitleWksp     = "  Workspace:   %1$-8s\n";
    static private String rptTitleUser     = "  Userid:      %1$-8s\n";
    static private String rptTitleDate     = "  Date:        %1$-8s\n";

    static private String rptBlankLine     = "\n";
    static private String rptComponent     = "Component: %1$-8s\n";
    static private String rptProject       = "Project:   %1$-8s\n\n";

    /** report block header */
    static private String rptPattern       = "&1$-%1$ds &2$-%2$ds &3$-%3$ds &4$-%4$ds\n";
    static private String rptHdrParent     = "Parent:";
    static private String rptHdrFolder     = "Folder:";
    static private String rptHdrName       = "Name:";
    static private String rptHdrValue      = "Value:";

    /** report file name */
    private String reportFile;
    /** report folder name */
    private String reportFolder;

    /** report data values */
    private String rptHeaderTxt;
    /**
     * Column header and dashed divider, built once per report in doContentList and repeated at the
     * top of every project block.
     */
    private String rptHeaderDiv;
    /**
     * Per-line format derived from rptPattern; it is set only outside preview, as are the two
     * fields above.
     */
    private String rptProperty;

    /** report file buffered writer */
    private BufferedWriter bw;

    /** report data line */
    private final StringBuilder line = new StringBuilder();

    @Override
    protected void doProcess() throws TeamRepositoryException {
        // The anonymous Mnm subclass is created only when debugging is on; otherwise mnm stays
        // null.
        final String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
        if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);

        /** validate report file and report folder input values */
        if (!Verification.isNonBlank(reportFile))
            throw new TeamRepositoryException(Messages.RMT_FOLDERREPORT_REQUIRED_REPORTFILE);
        if (!Verification.isNonBlank(reportFolder))
            throw new TeamRepositoryException(Messages.RMT_FOLDERREPORT_REQUIRED_REPORTFOLDER);

        // Both checks run before the inherited processing starts, so a blank report file or folder
        // fails the task at once.
        super.doProcess();

        if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
    }

    @Override
    protected void doContentList() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
        if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);
        String msg;

        /** begin file processing task */
        msg = Messages.RMT_FOLDERREPORT_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE; log(msg);

        /** initialize report file and prepare report block header */
        try {
            // In preview the file setup and width measurement are skipped, so bw and the three
            // format fields stay unset; every later write is therefore guarded by !preview.
            if (!preview) {
                File rptFolder = new File(reportFolder);
                File rptFile = new File(reportFolder, reportFile);

                // An existing report folder is reused; a missing one must be created by mkdirs or
                // the task fails.
                if (!rptFolder.exists() && !rptFolder.mkdirs())
                    throw new TeamRepositoryException(
                        NLS.bind(Messages.RMT_FOLDERREPORT_IOERROR_MKDIRS, reportFolder));
                if (!rptFile.exists() && !rptFile.createNewFile())
                    throw new TeamRepositoryException(
                        NLS.bind(Messages.RMT_FOLDERREPORT_IOERROR_CREATE, reportFile));
                // This checks writability of an existing file as well as a newly created one.
                if (!rptFile.canWrite())
                    throw new TeamRepositoryException(
                        NLS.bind(Messages.RMT_FOLDERREPORT_IOERROR_WRITE, reportFile));
                // FileWriter without append truncates an existing file, so each run replaces the
                // previous report.
                bw = new BufferedWriter(new FileWriter(rptFile));

                bw.write(rptTitle);
                bw.write(String.format(rptTitleRepo, getRepositoryAddress()));
                bw.write(String.format(rptTitleWksp, wsConnection.getName()));
                bw.write(String.format(rptTitleUser, getUserId()));
                bw.write(String.format(rptTitleDate,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                        .format(new Date())));

                // Starting minimums are parent 12, folder 16 and value a fixed 64, with the name
                // width taken from the resolver registry. The scan below can only widen the parent
                // and folder columns.
                int parentWidth = 12;
                int folderWidth = 16;
                int nameWidth   = PropertyResolverItems.getInstance().getMaxNameWidth();
                int valueWidth  = 64;

                for (IComponent component : contentList.keySet()) {
                    for (IVersionable project : contentList.get(component).keySet()) {

                        // Folders are registered as they are met, so a parent is found only if its
                        // folder came earlier in the project's item list. Items whose parent has
                        // not yet been seen do not widen the parent column.
                        Map<String, IFolder> folderMap = new HashMap<String, IFolder>();
                        for (IVersionable versionable : contentList.get(component).get(project)) {

                            if (versionable instanceof IFolder)
                                folderMap.put(versionable.getItemHandle().getItemId().getUuidValue(), (IFolder) versionable);

                            IFolder parent = folderMap.get(versionable.getParent().getItemId().getUuidValue());
                            if (parent != null)
                                parentWidth = Math.max(parentWidth, parent.getName().length());

                            // Every item's own name, files included, widens this column, because
                            // reportLine prints each item's name in it.
                            folderWidth = Math.max(folderWidth, versionable.getName().length());
                        }
                    }
                }

                StringBuilder sb = new StringBuilder();
                sb.append(rptHdrParent);
                // Each label is padded to its column width. For example, "Parent:" (7 characters)
                // in a 12-wide column gets 5 spaces. The single space appended next matches the
                // one space between specifiers in rptPattern.
                sb.append(StringUtil.copies(" ", parentWidth - rptHdrParent.length()));
                sb.append(" ");
                sb.append(rptHdrFolder);
                sb.append(StringUtil.copies(" ", folderWidth - rptHdrFolder.length()));
                sb.append(" ");
                sb.append(rptHdrName);
                sb.append(StringUtil.copies(" ", nameWidth - rptHdrName.length()));
                sb.append(" ");
                sb.append(rptHdrValue);
                sb.append(StringUtil.copies(" ", valueWidth - rptHdrValue.length()));
                sb.append("\n");
                rptHeaderTxt = sb.toString();

                sb.setLength(0);

                sb.append(StringUtil.copies("-", parentWidth));
                sb.append(" ");
                sb.append(StringUtil.copies("-", folderWidth));
                sb.append(" ");
                sb.append(StringUtil.copies("-", nameWidth));
                sb.append(" ");
                sb.append(StringUtil.copies("-", valueWidth));
                sb.append("\n");
                rptHeaderDiv = sb.toString();

                // For example, "&1$-%1$ds" becomes "&1$-12s" and then "%1$-12s". Writing '&' in
                // the template keeps the first format call from consuming the final specifiers.
                rptProperty = String.format(rptPattern, parentWidth, folderWidth, nameWidth, valueWidth).replace('&', '%');
            }

            /** ensure componentList is sorted ascending */
            Map<String, IComponent> sortedComponentMap = new TreeMap<String, IComponent>();
            // Keyed by name so that TreeMap iteration yields ascending order; components sharing a
            // name collapse to the last one put.
            for (IComponent component : contentList.keySet())
                sortedComponentMap.put(component.getName(), component);

            for (String componentName : sortedComponentMap.keySet()) {
                IComponent component = sortedComponentMap.get(componentName);
                // The current component's name and handle are copied into inherited fields before
                // its projects are processed; projectName is copied the same way below.
                this.componentName = componentName;
                this.componentHandle = (IComponentHandle) component.getItemHandle();

                /** ensure projectList is sorted ascending */
                Map<String, IVersionable> sortedProjectMap = new TreeMap<String, IVersionable>();
                for (IVersionable project : contentList.get(component).keySet())
                    sortedProjectMap.put(project.getName(), project);

                for (String projectName : sortedProjectMap.keySet()) {
                    this.projectName = projectName;
                    IVersionable project = sortedProjectMap.get(projectName);

                    // Each project block opens with a blank line, the component and project names,
                    // then the shared header and divider.
                    if (!preview) {
                        line.setLength(0);
                        line.append(rptBlankLine);
                        line.append(String.format(rptComponent, componentName));
                        line.append(String.format(rptProject, projectName));
                        line.append(rptHeaderTxt).append(rptHeaderDiv);
                        bw.write(line.toString());
                    }

                    // Rebuilt for each project. Once the loop below finishes, it holds every
                    // folder of the project, so the parent lookup in the second loop no longer
                    // depends on item order. The sort key, however, was built with whichever
                    // parent was known at that point.
                    Map<String, IFolder> folderMap = new HashMap<String, IFolder>();

                    /** ensure fileMap is sorted ascending */
                    Map<String, IVersionable> sortedFileMap = new TreeMap<String, IVersionable>();
                    for (IVersionable versionable : contentList.get(component).get(project)) {

                        if (versionable instanceof IFolder)
                            folderMap.put(versionable.getItemHandle().getItemId().getUuidValue(), (IFolder) versionable);

                        IFolder parent = folderMap.get(versionable.getParent().getItemId().getUuidValue());

                        String parentName = (parent == null) ? "" : parent.getName();
                        // The sort key is the parent name, '/', then the item name: for example
                        // "src/a.txt", or "/a.txt" when no parent is known. Two items with the
                        // same key keep only the later one.
                        String fileKey = new StringBuilder().append(parentName).append("/").append(versionable.getName()).toString();
                        sortedFileMap.put(fileKey, versionable);
                    }

                    for (String fileKey : sortedFileMap.keySet()) {
                        IVersionable versionable = sortedFileMap.get(fileKey);
                        IFolder parent = folderMap.get(versionable.getParent().getItemId().getUuidValue());

                        if (dbg.isItems()) Debug.items(dbg, simpleName, mnm, "File", versionable.getName());

                        // line is cleared before the rules run for this item and written right
                        // after them. Only what reportLine appended for this item goes out, and an
                        // item with no reported property writes an empty string.
                        if (!preview) line.setLength(0);
                        processRules(parent, versionable);
                        if (!preview) bw.write(line.toString());
                    }
                }
            }

            // Closing here and nulling bw keeps the finally block from closing the writer a second
            // time.
            if (!preview) {
                bw.close();
                bw = null;
            }
        } catch (IOException e) {
            // I/O failures are rethrown as TeamRepositoryException. The finally block still closes
            // the writer, and a failure during that close is only printed.
            throw new TeamRepositoryException(e);
        } finally {
            if (bw != null)
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        /** end file processing task */
        msg = Messages.RMT_FOLDERREPORT_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE; log(msg);

        if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
    }

    @Override
    protected boolean doProcessItem(IFolder parent, IVersionable versionable) throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
        if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);

        // The rule's key and value come from inherited getters. Unless importAsis is set, a rule
        // value whose key has a resolver is replaced by the resolver's text form, or kept as given
        // when the resolver returns null.
        String metadataKey = getPropertyName();
        String metadataValue = getPropertyValue();

        if (!importAsis && metadataKey != null) {
            if (resolverMap.containsKey(metadataKey)) {
                IPropertyResolver resolver = resolverMap.get(metadataKey);
                String resolvedValue = resolver.getValueText(metadataValue);
                if (resolvedValue != null)
                    metadataValue = resolvedValue;
            }
        }

        /** Remote folder property rules may match single or multiple properties per file.
         *  If a property key (name) is not specified, the rule will match all existing
         *  properties and report them at the specified remote folder level.
         */
        if (metadataKey == null) {
            // With no key in the rule, every user property is reported. The properties are copied
            // into a TreeMap so lines come out in ascending key order, and each value is resolved
            // the same way.
            Map<String, String> propertySet = new TreeMap<String, String>(versionable.getUserProperties());

            for (String propertyKey : propertySet.keySet()) {
                String propertyValue = propertySet.get(propertyKey);

                if (!importAsis && resolverMap.containsKey(propertyKey)) {
                    IPropertyResolver resolver = resolverMap.get(propertyKey);
                    String resolvedValue = resolver.getValueText(propertyValue);
                    if (resolvedValue != null)
                        propertyValue = resolvedValue;
                }

                reportLine(parent, versionable, propertyKey, propertyValue);
                log(NLS.bind(Messages.RMT_FOLDERREPORT_RULE_MATCHED, propertyKey, versionable.getName()));
            }
        } else {
            // With a key, nothing is reported unless the item has that property. If the rule also
            // has a value, the line is written only when the possibly resolved rule value equals
            // the stored value; without a value, any stored value matches. The stored value is
            // what gets printed.
            if (versionable.getUserProperties().containsKey(metadataKey)) {
                if (metadataValue != null) {
                    if (metadataValue.equals(versionable.getUserProperties().get(metadataKey))) {
                        reportLine(parent, versionable, metadataKey, versionable.getUserProperties().get(metadataKey));
                        log(NLS.bind(Messages.RMT_FOLDERREPORT_RULE_MATCHED, metadataKey, versionable.getName()));
                    }
                } else {
                    reportLine(parent, versionable, metadataKey, versionable.getUserProperties().get(metadataKey));
                    log(NLS.bind(Messages.RMT_FOLDERREPORT_RULE_MATCHED, metadataKey, versionable.getName()));
                }
            }
        }

        if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
        // The item is only read here, never changed, and this method always returns false.
        return false;
    }

    /**
     * Appends one row to line using rptProperty, with the parent folder name, item name, property
     * name and value as columns; in preview nothing is appended.
     */
    private void reportLine(IFolder parent, IVersionable versionable, String name, String value) {
        if (!preview)
            line.append(String.format(rptProperty, parent.getName(), versionable.getName(), name, value));
    }

    public final String getReportFile() {
        return reportFile;
    }

    public final void setReportFile(String reportFile) {
        this.reportFile = reportFile;
        if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm(){}.get(), LogString.valueOf(reportFile));
    }

    public final String getReportFolder() {
        return reportFolder;
    }

    public final void setReportFolder(String reportFolder) {
        this.reportFolder = reportFolder;
        if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm(){}.get(), LogString.valueOf(reportFolder));
    }

}
