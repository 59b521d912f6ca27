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
 * GlobalFolderMetadataExportTask is used to export Global Folder System Properties to
 * the appropriate Ant Task.
 * 
 * <pre>
 * &lt;!-- Ant Task Definitions --&gt;
 * &lt;taskdef uri=&quot;antlib:com.ibm.team.build.extensions.toolkit&quot; resource=&quot;com/ibm/team/build/extensions/antlib.xml&quot;/&gt;
 * 
 * &lt;property name=&quot;codeDir&quot; location=&quot;C:\jazzscm\Jazz603\My CCM\IntegrationTests\jazz\SDT_602_IT&quot;/&gt;
 * &lt;property name=&quot;exportFile&quot; value=&quot;GlobalFolderMetadataRuleExport.xml&quot;/&gt;
 * &lt;property name=&quot;exportFolder&quot; location=&quot;${codeDir}\SystemDefinitions\GlobalFolderMetadata&quot;/&gt;
 * 
 * &lt;target name=&quot;export&quot; description=&quot;Export Global Folder Metadata Rules&quot; depends=&quot;init&quot;&gt;
 *     &lt;globalFolderMetadataExport 
 *         repositoryAddress=&quot;${repositoryAddress}&quot; 
 *         userId=&quot;${userId}&quot; 
 *         password=&quot;${password}&quot; 
 *         workspaceName=&quot;${workspaceName}&quot; 
 *         componentName=&quot;${componentName}&quot; 
 *         exportFile=&quot;${exportFile}&quot;
 *         exportFolder=&quot;${exportFolder}&quot;
 *         exportAsis=&quot;true&quot; 
 *         exportClean=&quot;true&quot; 
 *         exportLog=&quot;true&quot; 
 *         exportProject=&quot;true&quot; 
 *     /&gt;
 * &lt;/target&gt;
 * </pre>
 * 
 * <p><b> globalFolderMetadataExport Attributes</b> </p>
 * <table border="1" cellpadding="2" cellspacing="0" width="100%">
 * <tbody>
 * <tr>
 * <td valign="top" width="10%"><b>Attribute</b></td>
 * <td valign="top" width="60%"><b>Description</b></td>
 * <td valign="top" align="center" width="10%"><b>Required</b></td>
 * <td valign="top" align="center" width="20%"><b>Default</b></td>
 * </tr>
 * <tr>
 * <td valign="top">exportAsis</td>
 * <td valign="top">Flag to export Global Folder metadata as is without property value resolvers. Supported values are true
 * and false.<br/>
 * The default value is false.</td>
 * <td valign="top" align="center">No</td>
 * <td valign="top" align="center">false</td>
 * </tr>
 * <tr>
 * <td valign="top">exportClean</td>
 * <td valign="top">Value written to the clean attribute of the exported globalFolderMetadata task. Supported values
 * are true and false.<br/>
 * The default value is false.</td>
 * <td valign="top" align="center">No</td>
 * <td valign="top" align="center">false</td>
 * </tr>
 * <tr>
 * <td valign="top">exportFile</td>
 * <td valign="top">Filename for exporting Global Folder Metadata Rules.</td>
 * <td valign="top" align="center">Yes</td>
 * <td valign="top" align="center"></td>
 * </tr>
 * <tr>
 * <td valign="top">exportFolder</td>
 * <td valign="top">The folder name for exporting Global Folder Metadata Rules file.</td>
 * <td valign="top" align="center">Yes</td>
 * <td valign="top" align="center"></td>
 * </tr>
 * <tr>
 * <td valign="top">exportFormat</td>
 * <td valign="top">Flag to reformat the Global Folder Metadata Rules file to standardize the XML output. Supported values
 * are true and false.<br/>
 * The default value is true.</td>
 * <td valign="top" align="center">No</td>
 * <td valign="top" align="center">true</td>
 * </tr>
 * <tr>
 * <td valign="top">exportLog</td>
 * <td valign="top">Flag to log the rules being exported to the Console. Supported values are true and false.<br/>
 * The default value is false.</td>
 * <td valign="top" align="center">No</td>
 * <td valign="top" align="center">false</td>
 * </tr>
 * <tr>
 * <td valign="top">exportProject</td>
 * <td valign="top">Flag to add the projectName attribute to the exported Global Folder Metadata Rules. Supported values
 * are true and false.<br/>
 * The default value is false.</td>
 * <td valign="top" align="center">No</td>
 * <td valign="top" align="center">false</td>
 * </tr>
 * </tbody>
 * </table>
 * <p>
 * The following Parameters require values provided in the Ant Task or the init task.
 * </p>
 * <table border="1" cellpadding="2" cellspacing="0" width="100%">
 * <tbody>
 * <tr>
 * <td valign="top" width="10%"><b>Parameter</b></td>
 * <td valign="top" width="60%"><b>Description</b></td>
 * <td valign="top" align="center" width="10%"><b>Required</b></td>
 * <td valign="top" align="center" width="20%"><b>Default</b></td>
 * </tr>
 * <tr>
 * <td valign="top">componentName</td>
 * <td valign="top">Component Name used by the globalFolderMetadata task. May be blank or use a pattern containing
 * WildCard characters.</td>
 * <td valign="top" align="center">Yes</td>
 * <td valign="top" align="center"></td>
 * </tr>
 * <tr>
 * <td valign="top">password</td>
 * <td valign="top">Team Repository password used by the globalFolderMetadata task.</td>
 * <td valign="top" align="center">Yes</td>
 * <td valign="top" align="center"></td>
 * </tr>
 * <tr>
 * <td valign="top">repositoryAddress</td>
 * <td valign="top">Team Repository URI used by the globalFolderMetadata task.</td>
 * <td valign="top" align="center">Yes</td>
 * <td valign="top" align="center"></td>
 * </tr>
 * <tr>
 * <td valign="top">userId</td>
 * <td valign="top">Team Repository user id used by the globalFolderMetadata task.</td>
 * <td valign="top" align="center">Yes</td>
 * <td valign="top" align="center"></td>
 * </tr>
 * <tr>
 * <td valign="top">workspaceName</td>
 * <td valign="top">Repository workspace name used by the globalFolderMetadata task.</td>
 * <td valign="top" align="center">Yes</td>
 * <td valign="top" align="center"></td>
 * </tr>
 * <tr>
 * <td valign="top">workspaceUUID</td>
 * <td valign="top">Repository workspace UUID used by the globalFolderMetadata task.</td>
 * <td valign="top" align="center">Yes</td>
 * <td valign="top" align="center"></td>
 * </tr>
 * <tr>
 * <td valign="top">zOSsrc</td>
 * <td valign="top">Passes the value to the globalFolderMetadata task. Corresponds to the zOSsrc attribute. Supported
 * values are true and false.</td>
 * <td valign="top" align="center">No</td>
 * <td valign="top" align="center"></td>
 * </tr>
 * </tbody>
 * </table>
 * 
 */
public class GlobalFolderMetadataExportTask extends AbstractGlobalFolderMetadataTask {

    /**
     * Both fields are set only when preview is off; in preview they stay null and addProperty
     * returns before touching them.
     */
    private Document document;

    private Node taskNode;

    /**
     * Also written to the generated task's importAsis attribute. When true, rule values are
     * written raw instead of being passed through a resolver's getValueText.
     */
    private boolean exportAsis = false;

    /**
     * Only copied into the clean attribute of the generated globalFolderMetadata task; this task
     * does not act on it.
     */
    private boolean exportClean = false;

    /**
     * Defaults to true, so post-formatting of the serialized XML runs unless it is turned off.
     */
    private boolean exportFormat = true;

    private boolean exportLog = false;

    private boolean exportProject = false;

    private String exportFile;

    private String exportFolder;

    /**
     * Checks the export target before super.doProcess runs, so a missing exportFile or
     * exportFolder fails before any repository work starts.
     */
    @Override
    protected void doProcess() throws TeamRepositoryException {

        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;

        if (dbg.isTrace())
            Debug.enter(dbg, simpleName, mnm);

        // Make sure the required attributes exist
        if (!Verification.isNonBlank(exportFile))
            throw new TeamRepositoryException(Messages.GMT_FOLDEREXPORT_REQUIRED_EXPORTFILE);

        if (!Verification.isNonBlank(exportFolder))
            throw new TeamRepositoryException(Messages.GMT_FOLDEREXPORT_REQUIRED_EXPORTFOLDER);

        super.doProcess();

        if (dbg.isTrace())
            Debug.leave(dbg, simpleName, mnm);
    }

    /**
     * Builds one Ant script that holds every matched rule and writes it only after all files are
     * processed. If any file fails, no export file is written.
     */
    @Override
    protected void doContentList() throws TeamRepositoryException {

        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;

        if (dbg.isTrace())
            Debug.enter(dbg, simpleName, mnm);

        // Task begin
        log(Messages.GMT_FOLDEREXPORT_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);

        XMLDocument xmlDocument = null;

        // In preview mode no document exists. The matching preview check below keeps xmlDocument,
        // which is null here, from being used.
        if (!preview) {
            // Create an XML document
            xmlDocument = createDocument();
            document = xmlDocument.document;
            taskNode = xmlDocument.taskElement;
        }

        // Create sorted list of components
        final Map<String, IComponent> sortedComponentMap = new TreeMap<String, IComponent>();
        // Keyed by name so the output order is stable from run to run. Components that share a
        // name collapse to one entry, and the last one put wins.
        for (final IComponent component : contentList.keySet())
            sortedComponentMap.put(component.getName(), component);

        // Get a component
        for (final String componentName : sortedComponentMap.keySet()) {

            final IComponent component = sortedComponentMap.get(componentName);
            // Set as fields because the rule handling for each file reads the current component
            // and project instead of taking them as arguments.
            this.componentName = componentName;

            // Create a sorted list of projects
            final Map<String, IVersionable> sortedProjectMap = new TreeMap<String, IVersionable>();
            // Same ordering rule as for components. Projects with the same name within one
            // component keep only the last one put.
            for (final IVersionable project : contentList.get(component).keySet())
                sortedProjectMap.put(project.getName(), project);

            // Get a project
            for (final String projectName : sortedProjectMap.keySet()) {

                // Must be set before processRules, because addProperty uses projectName to build
                // the match path and the projectName attribute.
                this.projectName = projectName;
                final IVersionable project = sortedProjectMap.get(projectName);

                // Iterate over files
                for (final File file : contentList.get(component).get(project)) {

                    if (dbg.isItems())
                        Debug.items(dbg, simpleName, mnm, "File", file.getName());

                    // The first IOException stops the whole export, wrapped as a
                    // TeamRepositoryException.
                    try {
                        // Process the files
                        processRules(file);
                    } catch (final IOException e) {
                        throw new TeamRepositoryException(e);
                    }
                }
            }
        }

        // Appends the default target and writes the file. This happens only once, after every rule
        // has been added under taskNode.
        if (!preview) {
            // Complete the XML document
            finishDocument(document, xmlDocument.projectElement);
        }

        // Task end
        log(Messages.GMT_FOLDEREXPORT_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE);

        if (dbg.isTrace())
            Debug.leave(dbg, simpleName, mnm);
    }

    /**
     * Adds one rule element per matching property. The property map is never changed, so this
     * always returns false. The rename task returns true only when it has changed the map.
     */
    @Override
    protected boolean doProcessItem(final File file, final Map<String, String> propertyMap) throws TeamRepositoryException {

        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;

        if (dbg.isTrace())
            Debug.enter(dbg, simpleName, mnm);

        String metadataKey = getPropertyName();
        String metadataValue = getPropertyValue();
        // The rule's value is translated with getValueAsis before the comparison, so it is
        // compared in the same form the stored metadata uses. A null result keeps the value as
        // given.
        if (!importAsis && metadataKey != null) {
            // Check against the resolver list
            if (resolverMap.containsKey(metadataKey)) {
                final IPropertyResolver resolver = resolverMap.get(metadataKey);
                final String resolvedValue = resolver.getValueAsis(metadataValue);
                if (resolvedValue != null) {
                    metadataValue = resolvedValue;
                }
            }
        }

        // Get the system properties from the map
        if (metadataKey == null) {

            // With no property name set, every property is exported. The sorted copy fixes the
            // order of the rules within each file.
            final Map<String, String> propertySet = new TreeMap<String, String>(propertyMap);
            for (final String propertyKey : propertySet.keySet()) {
                addProperty(file, propertyKey, propertySet.get(propertyKey));
                log(NLS.bind(Messages.GMT_FOLDEREXPORT_RULE_MATCHED, propertyKey, new Object[] { file.getName() }));
            }
        } else {

            // A named property is exported only if the file has it. If a value is also given, the
            // stored value must equal it exactly, after resolution.
            if (propertyMap.containsKey(metadataKey)) {
                if (metadataValue != null) {

                    if (metadataValue.equals(propertyMap.get(metadataKey))) {
                        addProperty(file, metadataKey, propertyMap.get(metadataKey));
                        log(NLS.bind(Messages.GMT_FOLDEREXPORT_RULE_MATCHED, metadataKey, new Object[] { file.getName() }));
                    }
                } else {

                    addProperty(file, metadataKey, propertyMap.get(metadataKey));
                    log(NLS.bind(Messages.GMT_FOLDEREXPORT_RULE_MATCHED, metadataKey, new Object[] { file.getName() }));
                }
            }
        }

        if (dbg.isTrace())
            Debug.leave(dbg, simpleName, mnm);

        // Export only reads the metadata, so this never reports a change.
        return false;
    }

    /**
     * Builds the skeleton Ant project with a loadBuildExtensions element, a System.Definitions
     * target holding init, and the globalFolderMetadata task that later receives one rule element
     * per match.
     */
    private final XMLDocument createDocument() throws TeamRepositoryException {

        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;

        if (dbg.isTrace())
            Debug.enter(dbg, simpleName, mnm);

        Document document = null;
        final XMLDocument xmlDocument = new XMLDocument();

        try {
            // Create the XML Document
            final DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed for createElementNS and createAttributeNS, so the
            // xt-prefixed elements keep their namespace when serialized.
            documentFactory.setNamespaceAware(true);
            document = documentFactory.newDocumentBuilder().newDocument();

            final Comment copyright = document
                    .createComment("\n\tLicensed Materials - Property of Example Corp\n\t(c) Copyright Example Corporation 2015, 2018. All Rights Reserved.\n\n\tNote to U.S. Government Users Restricted Rights:\n\tUse, duplication or disclosure restricted by GSA ADP Schedule\n\tContract with Example Corp.\n");
            // Appended before the root element, so it comes right after the XML declaration in the
            // output.
            document.appendChild(copyright);

            final Element projectElement = document.createElement("project");
            projectElement.setAttribute("default", "all");
            projectElement.setAttribute("name", "SystemDefinitions");
            // The xt prefix is declared once on the root, through the reserved xmlns namespace
            // URI. Every setPrefix("xt") below depends on this declaration.
            final Attr xmlnsAttr = document.createAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xt");
            xmlnsAttr.setValue("antlib:com.ibm.team.build.extensions.toolkit");
            projectElement.setAttributeNode(xmlnsAttr);
            document.appendChild(projectElement);

            final Element descriptionElement = document.createElement("description");
            descriptionElement.setTextContent("System Definitions");
            projectElement.appendChild(descriptionElement);

            final Comment loadComment = document.createComment(" Load Ant Tasks ");
            projectElement.appendChild(loadComment);

            // Add the import of the tasks
            final Element loadElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "loadBuildExtensions");
            loadElement.setPrefix("xt");
            projectElement.appendChild(loadElement);

            final Comment comment = document.createComment(" Build Target ");
            projectElement.appendChild(comment);

            // Add target
            final Element targetElement = document.createElement("target");
            targetElement.setAttribute("description", "Create metadata definitions");
            targetElement.setAttribute("name", "System.Definitions");
            projectElement.appendChild(targetElement);

            final Comment initComment = document.createComment(" Initialization ");
            targetElement.appendChild(initComment);

            // Add a init task element
            final Element initElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "init");
            initElement.setPrefix("xt");
            // Credentials are written as literal ${...} Ant property references, never as the
            // values used by this run. They are resolved when the generated script runs.
            initElement.setAttribute("repositoryAddress", "${repositoryAddress}");
            initElement.setAttribute("userId", "${userId}");
            initElement.setAttribute("password", "${password}");
            initElement.setAttribute("projectArea", "${projectArea}");
            targetElement.appendChild(initElement);

            final Comment taskComment = document.createComment(" File Metadata ");
            targetElement.appendChild(taskComment);

            // Create a task element
            final Element taskElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "globalFolderMetadata");
            taskElement.setPrefix("xt");
            taskElement.setAttribute("repositoryAddress", "${repositoryAddress}");
            taskElement.setAttribute("userId", "${userId}");
            taskElement.setAttribute("password", "${password}");
            taskElement.setAttribute("clean", Boolean.toString(exportClean));
            taskElement.setAttribute("importAsis", Boolean.toString(exportAsis));

            // The generated task refers to the workspace by UUID only when no workspace name was
            // given to this task.
            if (workspaceName == null)
                taskElement.setAttribute("workspaceUUID", "${workspaceUUID}");
            else
                taskElement.setAttribute("workspaceName", "${workspaceName}");

            taskElement.setAttribute("zOSsrc", Boolean.toString(zOSsrc));
            targetElement.appendChild(taskElement);

            xmlDocument.document = document;
            xmlDocument.projectElement = projectElement;
            xmlDocument.targetElement = targetElement;
            xmlDocument.taskElement = taskElement;
        } catch (final ParserConfigurationException e) {
            throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_EXCEPTION, exportFile), e);
        }

        if (dbg.isTrace())
            Debug.leave(dbg, simpleName, mnm);

        return xmlDocument;
    }

    /**
     * Closes the project with an "all" target that depends on System.Definitions, matching
     * default="all" on the root. It then serializes the document, optionally reformats it and
     * writes it out.
     */
    private void finishDocument(final Document document, final Node projectElement) throws TeamRepositoryException {

        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;

        if (dbg.isTrace())
            Debug.enter(dbg, simpleName, mnm);

        try {
            final Comment comment = document.createComment(" Default Target ");
            projectElement.appendChild(comment);

            final Element targetElement = document.createElement("target");
            targetElement.setAttribute("description", "Default.Target");
            targetElement.setAttribute("depends", "System.Definitions");
            targetElement.setAttribute("name", "all");
            projectElement.appendChild(targetElement);

            // Write out the XML Document
            final TransformerFactory transformerFactory = TransformerFactory.newInstance();
            final Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            // This is the Apache serializer's own indent-width property. Without it, INDENT=yes
            // may indent by zero spaces.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            // The output goes to a string first, so the text-level formatting and console echo can
            // run before anything reaches disk.
            final StreamResult result = new StreamResult(new StringWriter());
            final DOMSource source = new DOMSource(document);
            transformer.transform(source, result);

            String xmlString = result.getWriter().toString();

            // Post-processing formatting cosmetics
            if (exportFormat) {

                // Format the header
                xmlString = TransformerKeys.TransformerUtil.formatHeader(xmlString);

                // Format the Ant task arguments
                xmlString = TransformerKeys.TransformerUtil.formatTask(xmlString, ISystemDefinitionConstants.SdcUtil.addNs("init"));
                xmlString = TransformerKeys.TransformerUtil.formatTask(xmlString, ISystemDefinitionConstants.SdcUtil.addNs("globalFolderMetadata"));

                // Format standard Ant task comments
                xmlString = TransformerKeys.TransformerUtil.formatComment1Task(xmlString);
                xmlString = TransformerKeys.TransformerUtil.formatComment2Task(xmlString);
                xmlString = TransformerKeys.TransformerUtil.formatComment3Task(xmlString);
            }

            // Echo the export file
            if (exportLog)
                System.out.println(xmlString);

            // Missing folders are created and an existing file is overwritten, because
            // FileOutputStream truncates it. If creation fails, or the file cannot be written, a
            // TeamRepositoryException is thrown.
            if (exportFile != null) {

                final File xmlFolder = new File(exportFolder);
                final File xmlFile = new File(exportFolder, exportFile);
                if (!xmlFolder.exists()) {
                    if (!xmlFolder.mkdirs())
                        throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_IOERROR_MKDIRS, exportFolder));
                }
                if (!xmlFile.exists()) {
                    if (!xmlFile.createNewFile())
                        throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_IOERROR_CREATE, xmlFile.toString()));
                }
                if (!xmlFile.canWrite())
                    throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_IOERROR_WRITE, xmlFile.toString()));

                // The writer uses UTF-8 to match the encoding the transformer declared in the XML
                // header.
                final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8"));
                bw.write(xmlString);
                bw.close();
            }
        } catch (final TransformerException e) {
            throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_EXCEPTION, exportFile), e);
        } catch (final IOException e) {
            throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_EXCEPTION, exportFile), e);
        }

        if (dbg.isTrace())
            Debug.leave(dbg, simpleName, mnm);
    }

    /**
     * Appends one globalFolderMetadataRule for the current file under taskNode. It depends on
     * document, taskNode and projectName having been set by the caller.
     */
    private void addProperty(final File file, final String name, final String value) {

        if (preview)
            return;

        final Element element = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "globalFolderMetadataRule");
        element.setPrefix("xt");

        // Build an anchored match pattern with dots and dollars escaped
        if (zOSsrc) {
            // Anchors the path and escapes only '.' and '$'; all other characters pass through
            // unchanged. For example, cobol/PGM$1.cbl becomes ^cobol/PGM\$1\.cbl$. Without the
            // escapes, '.' would match any character and '$' would end the pattern early.
            element.setAttribute("match", "^" + FileUtil.getZOSsrcPath(file).replaceAll("\\.", "\\\\.").replaceAll("\\$", "\\\\\\$") + "$");
        } else {
            element.setAttribute("match", "^" + FileUtil.getProjectPath(file, projectName).replaceAll("\\.", "\\\\.").replaceAll("\\$", "\\\\\\$")
                    + "$");
        }
        element.setAttribute("name", name);

        // The value is converted back into its text form for the script. If the resolver returns
        // null, the raw stored value is written instead.
        if (!exportAsis && resolverMap.containsKey(name)) {
            // Check against the map
            final IPropertyResolver resolver = resolverMap.get(name);
            final String resolvedValue = resolver.getValueText(value);
            if (resolvedValue != null) {
                element.setAttribute("value", resolvedValue);
            } else {
                element.setAttribute("value", value);
            }
        } else {
            element.setAttribute("value", value);
        }

        // Add Project attribute
        if (isExportProject()) {
            // projectName is the field set by doContentList for the current project, not a value
            // derived from the file.
            element.setAttribute("projectName", projectName);
        }

        taskNode.appendChild(element);
    }

    /**
     * Carries the nodes createDocument builds. The caller adds rules under taskElement and closes
     * the script with projectElement.
     */
    private class XMLDocument {

        Document document;

        Element projectElement;

        Element targetElement;

        Element taskElement;
    }

    /**
     * Return the export as is.
     * 
     * @return exportAsis
     */
    public final boolean getExportAsis() {
        return exportAsis;
    }

    /**
     * Set the export as is.
     * 
     * @param exportAsis
     */
    public final void setExportAsis(final boolean exportAsis) {

        this.exportAsis = exportAsis;

        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(exportAsis));
    }

    /**
     * Return the export clean.
     * 
     * @return exportClean
     */
    public final boolean getExportClean() {
        return exportClean;
    }

    /**
     * Set the export clean.
     * 
     * @param exportClean
     */
    public final void setExportClean(final boolean exportClean) {

        this.exportClean = exportClean;

        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(exportClean));
    }

    /**
     * Return the export file.
     * 
     * @return exportFile
     */
    public final String getExportFile() {
        return exportFile;
    }

    /**
     * Set the export file.
     * 
     * @param exportFile
     */
    public final void setExportFile(final String exportFile) {

        this.exportFile = exportFile;

        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(exportFile));
    }

    /**
     * Return the export folder.
     * 
     * @return exportFolder
     */
    public final String getExportFolder() {
        return exportFolder;
    }

    /**
     * Set the export folder.
     * 
     * @param exportFolder
     */
    public final void setExportFolder(final String exportFolder) {

        this.exportFolder = exportFolder;

        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(exportFolder));
    }

    /**
     * Return the export format.
     * 
     * @return exportFormat
     */
    public final boolean getExportFormat() {
        return exportFormat;
    }

    /**
     * Return the export format.
     * 
     * @return exportFormat
     */
    public final boolean isExportFormat() {
        return exportFormat;
    }

    /**
     * Set the export format.
     * 
     * @param exportFormat
     */
    public final void setExportFormat(final boolean exportFormat) {

        this.exportFormat = exportFormat;

        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(exportFormat));
    }

    /**
     * Return the export log.
     * 
     * @return exportLog
     */
    public final boolean getExportLog() {
        return exportLog;
    }

    /**
     * Return the export log.
     * 
     * @return exportLog
     */
    public final boolean isExportLog() {
        return exportLog;
    }

    /**
     * Set the export log.
     * 
     * @param exportLog
     */
    public final void setExportLog(final boolean exportLog) {

        this.exportLog = exportLog;

        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(exportLog));
    }

    /**
     * Return the export project.
     * 
     * @return exportProject
     */
    public final boolean getExportProject() {
        return exportProject;
    }

    /**
     * Return the export project.
     * 
     * @return exportProject
     */
    public final boolean isExportProject() {
        return exportProject;
    }

    /**
     * Set the export project.
     * 
     * @param exportProject
     */
    public final void setExportProject(final boolean exportProject) {

        this.exportProject = exportProject;

        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(exportProject));
    }
}
