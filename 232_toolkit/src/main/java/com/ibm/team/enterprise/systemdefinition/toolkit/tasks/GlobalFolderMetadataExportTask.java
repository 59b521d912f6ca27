package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.TransformerKeys;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver;
import com.ibm.team.enterprise.systemdefinition.common.util.FileUtil;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Build Toolkit source control export task for global folder metadata.
 * 
 * <p>This task generates a new file metadata definition Ant build file using
 * file metadata filter rules.</p>
 *
 * <p>The following metadata options are supported:</p>
 * <ul>
 *   <li>The {@code <b>exportFile</b>} option specifies the XML filename for file metadata rules.</li>
 *   <li>The {@code <b>exportFolder</b>} option specifies the folder for the metadata definition XML file.</li>
 *   <li>The {@code <b>exportAsis</b>} option specifies not to translated stored property values.</li>
 *   <li>The {@code <b>exportClean</b>} option specifies to remove existing file metadata properties.</li>
 * </ul>
 *
 * <p>The following metadata filter options are supported:</p>
 * <ul>
 *   <li>The {@code <b>property</b>}/@{@code name} option can be used to filter on property name.</li>
 *   <li>The {@code <b>property</b>}/@{@code value} option can be used to filter on property value.</li>
 * </ul>
 */
public class GlobalFolderMetadataExportTask extends AbstractGlobalFolderMetadataTask {

    /** The create XML and add asis boolean variable. */
    private boolean exportAsis  = false;

    /** The create XML and clean boolean variable. */
    private boolean exportClean = false;

    /** The create XML formatted boolean variable. */
    private boolean exportFormat = true;

    /** The log XML boolean variable. */
    private boolean exportLog = false;

    /** The create XML export project attribute boolean variable. */
    private boolean exportProject = false;

    /** The property export filename. */
    private String exportFile;

    /** The property export folder. */
    private String exportFolder;

    /** The XML document so it can be persisted after it process the load content */
    private Document document;

    /** The task node that receives the metadata rule elements */
    private Node taskNode;

    @Override
    protected void doProcess() throws TeamRepositoryException {
        // The method name is looked up only when debugging is on, so normal runs skip building the
        // Mnm object.
        final String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }
        // Both export options are checked before the inherited processing starts, so nothing is
        // read from the repository when there is nowhere to write the result.
        if (!Verification.isNonBlank(exportFile)) {
            throw new TeamRepositoryException(Messages.GMT_FOLDEREXPORT_REQUIRED_EXPORTFILE);
        }
        if (!Verification.isNonBlank(exportFolder)) {
            throw new TeamRepositoryException(Messages.GMT_FOLDEREXPORT_REQUIRED_EXPORTFOLDER);
        }
        super.doProcess();
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm });
        }
    }

    @Override
    protected void doContentList() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        log(Messages.GMT_FOLDEREXPORT_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);

        // In preview mode no document is built and xmlDocument stays null; addProperty and the
        // finishDocument call below are also guarded by preview, so neither touches the document.
        XMLDocument xmlDocument = null;
        if (!preview) {
            xmlDocument = createDocument();
            document = xmlDocument.document;
            taskNode = xmlDocument.taskElement;
        }

        // sort by component name
        final Map<String, IComponent> sortedComponentMap = new TreeMap<String, IComponent>();
        for (final IComponent component : contentList.keySet()) {
            sortedComponentMap.put(component.getName(), component);
        }

        // process all components
        for (final String name : sortedComponentMap.keySet()) {

            // sort by project name
            final IComponent component = sortedComponentMap.get(name);
            // componentName and projectName are set before processRules, because addProperty reads
            // projectName for the project-relative match path and the projectName attribute.
            componentName = name;
            // Projects are sorted by name in the same way, and projects with the same name within
            // a component also collapse to one entry.
            final Map<String, IVersionable> sortedProjectMap = new TreeMap<String, IVersionable>();
            for (final IVersionable project : contentList.get(component).keySet()) {
                sortedProjectMap.put(project.getName(), project);
            }

            // process all projects in the component
            for (final String pName : sortedProjectMap.keySet()) {

                // process all folders in the project
                projectName = pName;
                final IVersionable project = sortedProjectMap.get(projectName);
                for (final File folder : contentList.get(component).get(project)) {
                    if (dbg.isItems()) {
                        Debug.items(dbg, new String[] { simpleName, mnm, "File", folder.getName() }); //$NON-NLS-1$
                    }
                    try {
                        // Any IOException stops the whole export, so no file is written for a
                        // partial run.
                        processRules(folder);
                    } catch (final IOException e) {
                        throw new TeamRepositoryException(e);
                    }
                }
            }
        }

        if (!preview) {
            // This runs once, after every rule has been appended under the task element, because
            // it closes the document and writes it out.
            finishDocument(document, xmlDocument.projectElement);
        }

        log(Messages.GMT_FOLDEREXPORT_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE);

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm });
        }
    }

    @Override
    protected boolean doProcessItem(final File item, final Map<String, String> properties) throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        String metadataKey = getPropertyName();
        String metadataValue = getPropertyValue();
        // The filter value is turned into its stored form before it is compared with the item's
        // stored properties; a null result from the resolver keeps the value as given.
        if (!importAsis && metadataKey != null && resolverMap.containsKey(metadataKey)) {
            final IPropertyResolver resolver = resolverMap.get(metadataKey);
            final String val = resolver.getValueAsis(metadataValue);
            if (val != null) {
                metadataValue = val;
            }
        }

        // If no base property specified, use the item's properties
        if (metadataKey == null) {
            // With no property name filter, every property of the item becomes a rule and any
            // value filter is ignored; copying into a TreeMap emits the rules in key order.
            final Map<String, String> props = new TreeMap<String, String>(properties);
            for (final String key : props.keySet()) {
                addProperty(item, key, props.get(key));
                log(NLS.bind(Messages.GMT_FOLDEREXPORT_RULE_MATCHED, key, new Object[] { item.getName() }));
            }
        } // process the base property only if it exists
        else if (properties.containsKey(metadataKey)) {
            // If base propertyValue was specified, match value before add
            if (metadataValue != null) {
                // The value filter is an exact, case-sensitive match against the stored value.
                if (metadataValue.equals(properties.get(metadataKey))) {
                    addProperty(item, metadataKey, properties.get(metadataKey));
                    log(NLS.bind(Messages.GMT_FOLDEREXPORT_RULE_MATCHED, metadataKey, new Object[] { item.getName() }));
                }
            } else {
                addProperty(item, metadataKey, properties.get(metadataKey));
                log(NLS.bind(Messages.GMT_FOLDEREXPORT_RULE_MATCHED, metadataKey, new Object[] { item.getName() }));
            }
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm });
        }
        // Export only reads properties and never changes them, so it always reports no change.
        return false;
    }

    /**
     * Create the metadata definition XML document.
     * 
     * @return the created Document
     * @throws TeamRepositoryException
     */
    private final XMLDocument createDocument() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }
        Document doc = null;

        final XMLDocument xml = new XMLDocument();

        try {
            // create document
            final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed so the createElementNS and setPrefix calls below
            // produce xt-prefixed elements bound to the antlib namespace.
            dbFactory.setNamespaceAware(true);
            final DocumentBuilder dbBuilder = dbFactory.newDocumentBuilder();
            doc = dbBuilder.newDocument();

            // copyright
            final Comment copyright = doc.createComment("\n" + //$NON-NLS-1$
                "	Licensed Materials - Property of Sample Vendor\n" + //$NON-NLS-1$
                "	(c) Copyright Sample Vendor 2015, 2018. All Rights Reserved.\n" + //$NON-NLS-1$
                "\n" + //$NON-NLS-1$
                "	Note to U.S. Government Users Restricted Rights:\n" + //$NON-NLS-1$
                "	Use, duplication or disclosure restricted by GSA ADP Schedule\n" + //$NON-NLS-1$
                "	Contract with Sample Vendor.\n" //$NON-NLS-1$
            );
            doc.appendChild(copyright);

            // ant project
            final Element projectElement = doc.createElement("project"); //$NON-NLS-1$
            // The default target "all" is only appended in finishDocument, so a document built
            // here is not complete until that method runs.
            projectElement.setAttribute("default", "all");//$NON-NLS-1$ //$NON-NLS-2$
            projectElement.setAttribute("name", "SystemDefinitions"); //$NON-NLS-1$ //$NON-NLS-2$

            // The xt prefix is declared once on the root project element, so every xt element
            // below it resolves to the same antlib namespace.
            final Attr attrib = doc.createAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xt"); //$NON-NLS-1$ //$NON-NLS-2$
            attrib.setValue("antlib:com.ibm.team.build.extensions.toolkit"); //$NON-NLS-1$
            projectElement.setAttributeNode(attrib);

            doc.appendChild(projectElement);

            // ant project description
            final Element projectDescription = doc.createElement("description");//$NON-NLS-1$
            projectDescription.setTextContent("System Definitions");//$NON-NLS-1$
            projectElement.appendChild(projectDescription);

            // ant task loadBuildExtensions
            final Comment loadBuildExtensionsComment = doc.createComment(" Load Ant Tasks ");//$NON-NLS-1$
            projectElement.appendChild(loadBuildExtensionsComment);
            final Element loadBuildExtensionsElement = doc.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "loadBuildExtensions");//$NON-NLS-1$ //$NON-NLS-2$
            loadBuildExtensionsElement.setPrefix("xt"); //$NON-NLS-1$
            projectElement.appendChild(loadBuildExtensionsElement);

            // ant target
            final Comment targetComment = doc.createComment(" Build Target ");//$NON-NLS-1$
            projectElement.appendChild(targetComment);
            final Element targetElement = doc.createElement("target");//$NON-NLS-1$
            targetElement.setAttribute("description", "Create metadata definitions");//$NON-NLS-1$ //$NON-NLS-2$
            targetElement.setAttribute("name", "System.Definitions"); //$NON-NLS-1$ //$NON-NLS-2$
            projectElement.appendChild(targetElement);

            // ant task init
            final Comment initComment = doc.createComment(" Initialization ");//$NON-NLS-1$
            targetElement.appendChild(initComment);
            final Element initElement = doc.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "init");//$NON-NLS-1$ //$NON-NLS-2$
            initElement.setPrefix("xt"); //$NON-NLS-1$
            // The ${...} values are Ant property references written literally; they are resolved
            // when the generated build file runs, not here.
            initElement.setAttribute("repositoryAddress", "${repositoryAddress}");//$NON-NLS-1$ //$NON-NLS-2$
            initElement.setAttribute("userId", "${userId}");//$NON-NLS-1$ //$NON-NLS-2$
            initElement.setAttribute("password", "${password}");//$NON-NLS-1$ //$NON-NLS-2$
            initElement.setAttribute("projectArea", "${projectArea}");//$NON-NLS-1$ //$NON-NLS-2$
            targetElement.appendChild(initElement);

            // ant task globalFolderMetadata
            final Comment metadataComment = doc.createComment(" File Metadata ");//$NON-NLS-1$
            targetElement.appendChild(metadataComment);
            final Element metadataElement = doc.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "globalFolderMetadata");//$NON-NLS-1$ //$NON-NLS-2$
            metadataElement.setPrefix("xt"); //$NON-NLS-1$
            metadataElement.setAttribute("repositoryAddress", "${repositoryAddress}");//$NON-NLS-1$ //$NON-NLS-2$
            metadataElement.setAttribute("userId", "${userId}");//$NON-NLS-1$ //$NON-NLS-2$
            metadataElement.setAttribute("password", "${password}");//$NON-NLS-1$ //$NON-NLS-2$
            // The generated task repeats this task's options: clean comes from exportClean, and
            // importAsis from exportAsis, so values exported as stored are imported as stored.
            metadataElement.setAttribute("clean", Boolean.toString(exportClean));//$NON-NLS-1$
            metadataElement.setAttribute("importAsis", Boolean.toString(exportAsis));//$NON-NLS-1$
            // A null workspaceName makes the generated task identify the workspace by UUID instead
            // of by name.
            if (workspaceName == null) {
                metadataElement.setAttribute("workspaceUUID", "${workspaceUUID}");//$NON-NLS-1$ //$NON-NLS-2$
            } else {
                metadataElement.setAttribute("workspaceName", "${workspaceName}");//$NON-NLS-1$ //$NON-NLS-2$
            }
            metadataElement.setAttribute("zOSsrc", Boolean.toString(zOSsrc));//$NON-NLS-1$
            targetElement.appendChild(metadataElement);

            xml.document = doc;
            xml.projectElement = projectElement;
            xml.targetElement = targetElement;
            // taskElement is the node that addProperty appends each rule element to.
            xml.taskElement = metadataElement;
        } catch (final ParserConfigurationException e) {
            throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_EXCEPTION, exportFile), e);
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm });
        }
        return xml;
    }

    /**
     * Finish the metadata definition XML document.
     * 
     * @param doc The XML document to persist
     * @param prjElement The project element for the ant "all" target
     * @throws TeamRepositoryException
     */
    private void finishDocument(final Document doc, final Node prjElement) throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }
        try {
            // ant target
            final Comment targetComment = doc.createComment(" Default Target ");//$NON-NLS-1$
            // The "all" target is appended last and depends on System.Definitions, which makes it
            // the default entry point declared on the project element.
            prjElement.appendChild(targetComment);
            final Element targetElement = doc.createElement("target");//$NON-NLS-1$
            targetElement.setAttribute("description", "Default.Target");//$NON-NLS-1$ //$NON-NLS-2$
            targetElement.setAttribute("depends", "System.Definitions");//$NON-NLS-1$ //$NON-NLS-2$
            targetElement.setAttribute("name", "all");//$NON-NLS-1$ //$NON-NLS-2$
            prjElement.appendChild(targetElement);
            // create transformer factory
            final TransformerFactory tFactory = TransformerFactory.newInstance();
            // create identity transformer
            final Transformer transformer = tFactory.newTransformer();
            // format output
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");//$NON-NLS-1$
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");//$NON-NLS-1$
            transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
            // This output key sets indentation width for the JDK's built-in transformer, on top of
            // INDENT=yes.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
            // Write the document to string
            final StreamResult result = new StreamResult(new StringWriter());
            final DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);
            // format the file content
            String fileContent = result.getWriter().toString();
            // The formatting passes run in a fixed order on the whole text: the header, then each
            // namespaced task element (init and globalFolderMetadata), then the three comment
            // passes.
            if (exportFormat) {
                fileContent = TransformerKeys.TransformerUtil.formatHeader(fileContent);
                fileContent = TransformerKeys.TransformerUtil.formatTask(fileContent, ISystemDefinitionConstants.SdcUtil.addNs("init"));//$NON-NLS-1$
                fileContent = TransformerKeys.TransformerUtil.formatTask(fileContent, ISystemDefinitionConstants.SdcUtil.addNs("globalFolderMetadata"));//$NON-NLS-1$
                fileContent = TransformerKeys.TransformerUtil.formatComment1Task(fileContent);
                fileContent = TransformerKeys.TransformerUtil.formatComment2Task(fileContent);
                fileContent = TransformerKeys.TransformerUtil.formatComment3Task(fileContent);
            }
            // log the file content
            if (exportLog) {
                // exportLog echoes the final text to standard output, not to the Ant log.
                System.out.println(fileContent);
            }
            // write the XML to the output file
            if (exportFile != null) {
                final File folder = new File(exportFolder);
                final File file = new File(exportFolder, exportFile);
                // create intermediate folders
                if (!folder.exists() && !folder.mkdirs()) {
                    throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_IOERROR_MKDIRS, exportFolder));
                }
                // create output file if it does not exist
                if (!file.exists() && !file.createNewFile()) {
                    throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_IOERROR_CREATE, file.toString()));
                }
                // if the file is not writable
                if (!file.canWrite()) {
                    throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_IOERROR_WRITE, file.toString()));
                }
                // The file is written in UTF-8 to match the ENCODING declared in the XML header.
                final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")); //$NON-NLS-1$
                bw.write(fileContent);
                bw.close();
            }
        } catch (final TransformerException e) {
            throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_EXCEPTION, exportFile), e);
        } catch (final IOException e) {
            throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_EXCEPTION, exportFile), e);
        }
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm });
        }
    }

    /**
     * Add property to the metadata definition XML document.
     * 
     * @param item The item file
     * @param propertyName The property name
     * @param propertyValue The property value
     */
    private void addProperty(final File item, final String propertyName, final String propertyValue) {
        // In preview mode no rule element is created; the caller still logs each match.
        if (!preview) {
            final Element metadataRuleElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "globalFolderMetadataRule");//$NON-NLS-1$ //$NON-NLS-2$
            metadataRuleElement.setPrefix("xt"); //$NON-NLS-1$
            // With zOSsrc the rule matches the z/OS source path; otherwise it matches the path
            // relative to the current project.
            if (zOSsrc) {
                // The match value is an anchored regular expression for exactly one path: '.' and
                // '$' are escaped and every other character is left as is. For example, src/a.b$c
                // becomes ^src/a\.b\$c$.
                metadataRuleElement.setAttribute("match", "^" + FileUtil.getZOSsrcPath(item).replaceAll("\\.", "\\\\.").replaceAll("\\$", "\\\\\\$") + "$");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else {
                metadataRuleElement.setAttribute("match",
                    "^" + FileUtil.getProjectPath(item, projectName).replaceAll("\\.", "\\\\.").replaceAll("\\$", "\\\\\\$") + "$");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            metadataRuleElement.setAttribute("name", propertyName);//$NON-NLS-1$
            // attempt to translated the property value
            if (!exportAsis && resolverMap.containsKey(propertyName)) {
                final IPropertyResolver resolver = resolverMap.get(propertyName);
                final String val = resolver.getValueText(propertyValue);
                if (val != null) {
                    metadataRuleElement.setAttribute("value", val);//$NON-NLS-1$
                } else {
                    metadataRuleElement.setAttribute("value", propertyValue);//$NON-NLS-1$
                }
            } else {
                metadataRuleElement.setAttribute("value", propertyValue);//$NON-NLS-1$
            }
            // add project name
            if (isExportProject()) {
                metadataRuleElement.setAttribute("projectName", projectName);//$NON-NLS-1$
            }
            taskNode.appendChild(metadataRuleElement);
        }
    }

    /**
     * Returns the exportAsis value.
     * 
     * @return the exportAsis
     */
    public final boolean getExportAsis() {
        return exportAsis;
    }

    /**
     * Set the exportAsis.
     * 
     * @param exportAsis the exportAsis to set
     */
    public final void setExportAsis(final boolean exportAsis) {
        this.exportAsis = exportAsis;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { this.simpleName, new Mnm() {}.get(), LogString.valueOf(exportAsis) });
        }
    }

    /**
     * Returns the exportClean value.
     * 
     * @return the exportClean
     */
    public final boolean getExportClean() {
        return exportClean;
    }

    /**
     * Set the exportClean.
     * 
     * @param exportClean the exportClean to set
     */
    public final void setExportClean(final boolean exportClean) {
        this.exportClean = exportClean;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { this.simpleName, new Mnm() {}.get(), LogString.valueOf(exportClean) });
        }
    }

    /**
     * Returns the exportFile value.
     * 
     * @return the exportFile
     */
    public final String getExportFile() {
        return exportFile;
    }

    /**
     * Set the exportFile.
     * 
     * @param exportFile the exportFile to set
     */
    public final void setExportFile(final String exportFile) {
        this.exportFile = exportFile;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { this.simpleName, new Mnm() {}.get(), LogString.valueOf(exportFile) });
        }
    }

    /**
     * Returns the exportFolder value.
     * 
     * @return the exportFolder
     */
    public final String getExportFolder() {
        return exportFolder;
    }

    /**
     * Set the exportFolder.
     * 
     * @param exportFolder the exportFolder to set
     */
    public final void setExportFolder(final String exportFolder) {
        this.exportFolder = exportFolder;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { this.simpleName, new Mnm() {}.get(), LogString.valueOf(exportFolder) });
        }
    }

    /**
     * Returns the exportFormat.
     * 
     * @return exportFormat
     */
    public final boolean getExportFormat() {
        return exportFormat;
    }

    /**
     * Returns the exportFormat.
     * 
     * @return exportFormat
     */
    public final boolean isExportFormat() {
        return exportFormat;
    }

    /**
     * Set the exportFormat.
     * 
     * @param exportFormat value to set
     */
    public final void setExportFormat(final boolean exportFormat) {
        this.exportFormat = exportFormat;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { this.simpleName, new Mnm() {}.get(), LogString.valueOf(exportFormat) });
        }
    }

    /**
     * Returns the exportLog.
     * 
     * @return exportLog
     */
    public final boolean getExportLog() {
        return exportLog;
    }

    /**
     * Returns the exportLog.
     * 
     * @return exportLog
     */
    public final boolean isExportLog() {
        return exportLog;
    }

    /**
     * Set the exportLog.
     * 
     * @param exportLog value to set
     */
    public final void setExportLog(final boolean exportLog) {
        this.exportLog = exportLog;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { this.simpleName, new Mnm() {}.get(), LogString.valueOf(exportLog) });
        }
    }

    /**
     * Returns the exportProject.
     * 
     * @return exportProject
     */
    public final boolean getExportProject() {
        return exportProject;
    }

    /**
     * Returns the exportProject.
     * 
     * @return exportProject
     */
    public final boolean isExportProject() {
        return exportProject;
    }

    /**
     * Set the exportProject.
     * 
     * @param exportProject value to set
     */
    public final void setExportProject(final boolean exportProject) {
        this.exportProject = exportProject;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { this.simpleName, new Mnm() {}.get(), LogString.valueOf(exportProject) });
        }
    }

    /**
     * XMLdocument supporting variables.
     */
    private class XMLDocument {
        /** XML Document */
        Document document;
        /** Document project element */
        Element projectElement;
        /** Document target element */
        Element targetElement;
        /** Document task element */
        Element taskElement;
    }

}
