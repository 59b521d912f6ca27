/*
 * Reads the streams owned by one process area from the repository and writes an Ant build file in
 * XML that describes each stream's components, accept sources and deliver targets, wrapped in a
 * createStreams task element. doProcess checks the required attributes, resolves the process area
 * and its streams, and then asks createDocument for a skeleton project, target and task element.
 * It appends one stream element per stream under that task element, and finishDocument then adds
 * the default target, serialises the tree, optionally formats and prints it, and writes it to
 * exportFolder/exportFile. The document and taskNode fields are set by doProcess after
 * createDocument returns and are only meaningful while a run is in progress.
 */
package com.ibm.team.build.extensions.toolkit.ant.scmutilities.task;

import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.client.util.SCMComponent;
import com.ibm.team.build.extensions.client.util.SCMStream;
import com.ibm.team.build.extensions.common.TransformerKeys;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.internal.utilities.util.IItemExportConstants;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This task exports information about the streams of a process area.
 * 
 * <table border='1'>
 * <tr><th>Attributes</th></tr>
 * </table>
 * </br>
 * <table border='1'>
 * <tr><th>Mandatory Attributes</th></tr>
 * <tr style='background-color: #EFEFFF;'><td><b>processAreaName</b></td><td><b>exportFile</b></td><td><b>exportFolder</b></td></tr>
 * </table>
 * </br>
 * <table border='1'>
 * <tr><th>Default Attributes</th></tr>
 * <tr style='background-color: #CFEFCF;'><td><b>exportFormat</b></td><td><b>exportLog</b></td></tr>
 * <tr style='background-color: #DFEFDF;'><td>Boolean</td><td>false</td><td>Boolean</td><td>false</td></tr>
 * </table>
 * </br>
 * <table border='1'>
 * <tr><th>Parameter Details</th></tr>
 * 
 * <tr><td><b>processAreaName</b></br>
 * <div style='width: 90%;'>
 * <font style='background-color: #EFEFFF;'>The name of the Process Area.</font>
 * </div></td></tr>
 * 
 * <tr><td><b>exportFile</b></br>
 * <div style='width: 90%;'>
 * <font style='background-color: #EFEFFF;'>The name of the file that the
 * exported information will be written to. This file is located in the
 * directory referenced by the <b>exportFolder</b> parameter.</font>
 * </div></td></tr>
 * 
 * <tr><td><b>exportFolder</b></br>
 * <div style='width: 90%;'>
 * <font style='background-color: #EFEFFF;'>The name of the folder that the
 * exported file will be written to.</font>
 * </div></td></tr>
 * 
 * <tr><td><b>exportFormat</b></br>
 * <div style='width: 90%;'>
 * <font style='background-color: #DFEFDF;'>Set to true if the exported file
 * should be formatted.</font>
 * </div></td></tr>
 * 
 * <tr><td><b>exportLog</b></br>
 * <div style='width: 90%;'>
 * <font style='background-color: #DFEFDF;'>Set to true if the exported file
 * should be written to the console.</font>
 * </div></td></tr>
 * </table>
 * </br>
 * 
 */
public class ExportStreamsTask extends AbstractExtensionsTeamTask {

    // Internal Fields
    private Document document;
    /**
     * The createStreams element built by createDocument; every exported stream element is appended
     * under it. It stays null until doProcess has created the skeleton document.
     */
    private Node taskNode;

    /**
     * The name of the file that the exported information will be written to.
     * This file is located in the directory referenced by the
     * <b>exportFolder</b> parameter.
     */
    private String exportFile;

    /**
     * The name of the folder that the exported file will be written to.
     */
    private String exportFolder;

    /**
     * The name of the Process Area.
     */
    private String processAreaName;

    /**
     * Set to true if the exported file should be formatted.
     */
    private boolean exportFormat;

    /**
     * Set to true if the exported file should be written to the console.
     */
    private boolean exportLog;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doProcess() throws TeamRepositoryException {

        // Entry tracing happens only when flow debugging is on; the matching leave trace at the
        // end is skipped if any step below throws.
        if (dbg.isFlow()) Debug.enter(dbg, new String[] { simpleName });

        /**
         * Check Mandatory Field(s)
         */
        if (!Verification.isNonBlank(processAreaName))
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROCESSAREANAME);
        // Each required attribute is checked before any repository call, so a missing value fails
        // at once with its own message.
        if (!Verification.isNonBlank(exportFile))
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_EXPORT_FILE);
        if (!Verification.isNonBlank(exportFolder))
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_EXPORT_FOLDER);

        // The repository comes from the base task; the process area is then looked up by its
        // display name, and its handle selects the streams to export.
        ITeamRepository repository = getTeamRepository();
        IProcessAreaHandle processAreaHandle = CCMProcessArea.getProcessAreaHandle(repository, processAreaName, monitor, dbg);
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);

        List<IWorkspace> streams = SCMStream.getStreams(repository, processAreaHandle, monitor, dbg);

        // The holder returns both the document and the elements where later content must be
        // attached.
        XMLDocument xmlDocument = createDocument();
        document = xmlDocument.document; // For use if we need to create
                                         // sub-elements
        taskNode = xmlDocument.taskElement;

        // One element is created per stream and filled completely before it is attached to the
        // task node.
        Element element;
        for (IWorkspace stream : streams) {
            // The namespace URI is the same one that createDocument declares as xmlns:xt on the
            // project element, so every xt-prefixed element serialises without a separate
            // declaration.
            element = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "stream");
            element.setPrefix("xt");
            element.setAttribute("name", stream.getName());
            element.setAttribute("description", stream.getDescription());

            // A workspace connection gives access to the stream's component list and to its flow
            // table; one connection is fetched for each stream.
            IWorkspaceConnection wsconn = workspaceManager.getWorkspaceConnection(stream, monitor);
            List<IComponentHandle> componentHandles = wsconn.getComponents();

            // The components wrapper is only written when the stream has at least one component,
            // so an empty stream carries no empty components element.
            if (componentHandles != null && componentHandles.size() > 0) {
                Element subElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "components");
                subElement.setPrefix("xt");
                element.appendChild(subElement);
                // Handles carry no names, so they are resolved into full component items before
                // the name attributes are written.
                List<IComponent> components = SCMComponent.getComponents(repository, componentHandles, monitor, dbg);
                for (IComponent component : components) {
                    Element subsubElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "component");
                    subsubElement.setPrefix("xt");
                    subsubElement.setAttribute("name", component.getName());
                    subElement.appendChild(subsubElement);
                }
            }

            // The flow table holds both directions of flow: accept sources are the places the
            // stream takes changes from, and deliver targets are the places it sends changes to.
            IFlowTable flowTable = wsconn.getFlowTable();
            List<IFlowEntry> acceptEntries = flowTable.acceptSources();
            List<IFlowEntry> deliverEntries = flowTable.deliverTargets();

            // Each accept source becomes one acceptSource element naming the flow target; current
            // and default markers are added only when they apply.
            if (acceptEntries != null && acceptEntries.size() > 0) {
                Element subElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "acceptSources");
                subElement.setPrefix("xt");
                element.appendChild(subElement);

                for (IFlowEntry flowEntry : acceptEntries) {
                    // The flow node is cast to a workspace handle and fetched again to read its
                    // name, which costs one repository fetch per flow entry.
                    IWorkspace flowStream = SCMStream.getStream(repository, (IWorkspaceHandle) flowEntry.getFlowNode(), monitor, dbg);
                    Element subsubElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "acceptSource");
                    subsubElement.setPrefix("xt");
                    subElement.appendChild(subsubElement);

                    subsubElement.setAttribute("name", flowStream.getName());
                    // Flow entries are compared with equals against the table's current and
                    // default accept flows; an entry can be both, and then gets both attributes.
                    IFlowEntry current = flowTable.getCurrentAcceptFlow();
                    if (current != null && current.equals(flowEntry))
                        subsubElement.setAttribute("current", "true");

                    IFlowEntry defaultFlow = flowTable.getDefaultAcceptFlow();
                    if (defaultFlow != null && defaultFlow.equals(flowEntry))
                        subsubElement.setAttribute("default", "true");

                    // A nested components list is written only when the flow entry is scoped to a
                    // set of components that differs from the stream's own set. For example, a
                    // stream with {A,B} flowing with scope {A} gets a list naming A, while a scope
                    // of {B,A} writes nothing.
                    if (flowEntry.getComponentScopes() != null && flowEntry.getComponentScopes().size() > 0) {
                        if (!componentsMatch(componentHandles, flowEntry.getComponentScopes())) {
                            Element componentsElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "components");
                            componentsElement.setPrefix("xt");
                            subsubElement.appendChild(componentsElement);
                            List<IComponent> components = SCMComponent.getComponents(repository, flowEntry.getComponentScopes(), monitor, dbg);
                            for (IComponent component : components) {
                                Element componentElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "component");
                                componentElement.setPrefix("xt");
                                componentElement.setAttribute("name", component.getName());
                                componentsElement.appendChild(componentElement);
                            }
                        }
                    }

                }
            }

            // Deliver targets are handled exactly like accept sources above, but against the
            // current and default deliver flows.
            if (deliverEntries != null && deliverEntries.size() > 0) {
                Element subElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "deliverTargets");
                subElement.setPrefix("xt");
                element.appendChild(subElement);

                for (IFlowEntry flowEntry : deliverEntries) {
                    IWorkspace flowStream = SCMStream.getStream(repository, (IWorkspaceHandle) flowEntry.getFlowNode(), monitor, dbg);
                    Element subsubElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "deliverTarget");
                    subsubElement.setPrefix("xt");
                    subElement.appendChild(subsubElement);

                    subsubElement.setAttribute("name", flowStream.getName());
                    IFlowEntry current = flowTable.getCurrentDeliverFlow();
                    if (current != null && current.equals(flowEntry))
                        subsubElement.setAttribute("current", "true");

                    IFlowEntry defaultFlow = flowTable.getDefaultDeliverFlow();
                    if (defaultFlow != null && defaultFlow.equals(flowEntry))
                        subsubElement.setAttribute("default", "true");

                    if (flowEntry.getComponentScopes() != null && flowEntry.getComponentScopes().size() > 0) {
                        if (!componentsMatch(componentHandles, flowEntry.getComponentScopes())) {
                            Element componentsElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "components");
                            componentsElement.setPrefix("xt");
                            subsubElement.appendChild(componentsElement);
                            List<IComponent> components = SCMComponent.getComponents(repository, flowEntry.getComponentScopes(), monitor, dbg);
                            for (IComponent component : components) {
                                Element componentElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "component");
                                componentElement.setPrefix("xt");
                                componentElement.setAttribute("name", component.getName());
                                componentsElement.appendChild(componentElement);
                            }
                        }
                    }
                }
            }

            // The stream element is attached only after all its children are built, so the
            // document never holds a partly filled stream.
            taskNode.appendChild(element);
        }

        // Serialising and writing happen once, after every stream has been added.
        finishDocument(document, xmlDocument.projectElement);

        if (dbg.isFlow()) Debug.leave(dbg, new String[] { simpleName });

    }

    /**
     * Compares two handle lists as multisets by item id, ignoring order. Sizes are checked first,
     * and then each flow component must claim a distinct stream component. For example, {A,B}
     * against {B,A} gives true, while {A,B} against {A,A} gives false, because the second A finds
     * nothing left to match.
     */
    private final boolean componentsMatch(List<IComponentHandle> components, List<IComponentHandle> flowComponents) {
        if (components.size() != flowComponents.size())
            return false;
        // The stream list is copied so that the removals below do not change the caller's
        // component list.
        List<IComponentHandle> streamComponents = new ArrayList<IComponentHandle>(components);
        for (IComponentHandle fc : flowComponents) {
            boolean found = false;
            for (IComponentHandle sc : streamComponents) {
                if (fc.sameItemId(sc)) {
                    // Removing the matched handle stops a duplicate flow component from matching
                    // the same stream component twice. The loop breaks straight after the removal,
                    // so the iteration does not continue over the changed list.
                    streamComponents.remove(sc);
                    found = true;
                    break;
                }
            }
            if (!found)
                return false;
        }
        return true;
    }

    /**
     * Create the project and task elements for the XML file that is to be built.
     * 
     * @return The different elements that support the various Transfer commands
     * @exception TeamRepositoryException
     */
    private final XMLDocument createDocument() throws TeamRepositoryException {
        // The method name is worked out through an anonymous subclass only when debugging is on,
        // which avoids that cost otherwise.
        String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, new String[] { simpleName, mnm });

        Document xmlDocument = null;
        XMLDocument xmlDocumentX = new XMLDocument();
        try {
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed so that the createElementNS and setPrefix calls
            // produce properly namespaced xt elements.
            documentFactory.setNamespaceAware(true);
            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
            xmlDocument = documentBuilder.newDocument();
            // Top level comment

            Comment comment = xmlDocument.createComment("\n" + //
                    "	Licensed Materials - Property of IBM\n" + //
                    "	(c) Copyright IBM Corporation 2021. " + "All Rights Reserved.\n\n" + //
                    "	Note to U.S. Government Users Restricted Rights:\n" + //
                    "	Use, duplication or disclosure restricted by GSA ADP Schedule\n" + //
                    "	Contract with IBM Corp.\n" + //
                    "");
            // The fixed licence comment is appended before the root element, so it appears at the
            // very top of the generated file.
            xmlDocument.appendChild(comment);

            // Create the project element

            Element project = xmlDocument.createElement("project");
            // The default target "all" is the target that finishDocument adds later, and that
            // target depends on the Item.Definitions target created below.
            project.setAttribute("default", "all");
            project.setAttribute("name", "ItemDefinitions");
            // The xmlns:xt declaration is created explicitly in the XMLNS namespace so that the
            // serialised root carries the prefix mapping used by every xt element.
            Attr attr = xmlDocument.createAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xt");
            attr.setValue("antlib:com.ibm.team.build.extensions.toolkit");
            project.setAttributeNode(attr);
            xmlDocument.appendChild(project);

            // Project description

            Element description = xmlDocument.createElement("description");
            description.setTextContent("Item Definitions");
            project.appendChild(description);

            // Comment

            comment = xmlDocument.createComment(" Item Definitions ");
            project.appendChild(comment);

            // Task

            Element task = xmlDocument.createElement("target");
            task.setAttribute("description", "Create item definitions");
            task.setAttribute("name", "Item.Definitions");
            project.appendChild(task);

            // Content

            comment = xmlDocument.createComment(" Create Items ");
            task.appendChild(comment);
            // The ${...} values are left as literal Ant property references; they are resolved by
            // Ant when the generated file runs, not here.
            Element element = xmlDocument.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "createStreams");
            element.setPrefix("xt");
            element.setAttribute("repositoryAddress", "${repositoryAddress}");
            element.setAttribute("userId", "${userId}");
            element.setAttribute("password", "${password}");
            element.setAttribute("processAreaName", "${processAreaName}");
            task.appendChild(element);
            // The holder is filled only after the whole skeleton is built, so a configuration
            // failure leaves no partly set fields.
            xmlDocumentX.document = xmlDocument;
            xmlDocumentX.projectElement = project;
            xmlDocumentX.targetElement = task;
            xmlDocumentX.taskElement = element;
        } catch (ParserConfigurationException ex) {
            // A parser configuration failure is reported with the export file name bound into the
            // message.
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_SAX_PARSE, exportFile), ex);
        }

        if (dbg.isFlow()) Debug.leave(dbg, new String[] { simpleName, mnm });

        return xmlDocumentX;
    }

    /**
     * Completes the project with the default target, serialises the whole document to a string,
     * and then sends that string to the console and/or to the export file.
     */
    private void finishDocument(Document xmlDocument, Node projectElement) throws TeamRepositoryException {
        String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, new String[] { simpleName, mnm });

        try {
            // The default target is appended after all the stream content, so it comes last inside
            // the project element.
            Comment comment = xmlDocument.createComment(" Default Target ");
            projectElement.appendChild(comment);

            Element task = xmlDocument.createElement("target");
            task.setAttribute("description", "Default.Target");
            task.setAttribute("depends", "Item.Definitions");
            task.setAttribute("name", "all");
            projectElement.appendChild(task);

            // Write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            // This key is the indent-amount property understood by Apache-style transformers, and
            // it sets the indentation to four spaces per level.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            // The output is serialised to a string first, so that the same text can be
            // post-processed, logged and written.
            StreamResult result = new StreamResult(new StringWriter());
            DOMSource source = new DOMSource(xmlDocument);
            transformer.transform(source, result);
            String xmlString = result.getWriter().toString();

            // The formatting passes run in a fixed order on the serialised text; the task pass is
            // given the createStreams name qualified by addNs.
            if (exportFormat) {
                xmlString = TransformerKeys.TransformerUtil.formatHeader(xmlString);
                xmlString = TransformerKeys.TransformerUtil.formatTask(xmlString, IItemExportConstants.SdcUtil.addNs("createStreams"));
                xmlString = TransformerKeys.TransformerUtil.formatComment1Task(xmlString);
                xmlString = TransformerKeys.TransformerUtil.formatComment2Task(xmlString);
                xmlString = TransformerKeys.TransformerUtil.formatComment3Task(xmlString);
            }

            // The console output is printed after formatting, so it matches what is written to the
            // file.
            if (exportLog) System.out.println(xmlString);

            // The folder is created if it is missing, then the file, and then the file is checked
            // for write access; each failure raises an error naming the path concerned.
            if (exportFile != null) {
                File xmlFolder = new File(exportFolder);
                File xmlFile = new File(exportFolder, exportFile);
                // mkdirs also creates any missing parent directories of the export folder.
                if (!xmlFolder.exists() && !xmlFolder.mkdirs()) throw new TeamRepositoryException(NLS.bind(Common.COMMON_IOERROR_MKDIRS, exportFolder));
                if (!xmlFile.exists() && !xmlFile.createNewFile()) throw new TeamRepositoryException(NLS.bind(Common.COMMON_IOERROR_CREATE, xmlFile.toString()));
                if (!xmlFile.canWrite()) throw new TeamRepositoryException(NLS.bind(Common.COMMON_IOERROR_WRITE, xmlFile.toString()));
                // The writer uses UTF-8 to match the encoding that the transformer declared in the
                // XML header; FileOutputStream truncates an existing file before writing.
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8"));
                bw.write(xmlString);
                // Closing the writer flushes the buffered text to disk.
                bw.close();
            }
        } catch (Exception ex) {
            // Every exception from this block is wrapped in a new file-exception error bound to
            // the export file name, including the TeamRepositoryExceptions thrown just above.
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_FILE_EXCEPTION, exportFile), ex);
        }

        if (dbg.isFlow()) Debug.leave(dbg, new String[] { simpleName, mnm });

    }

    /**
     * Nested class used to hold elements from document creation
     */
    private class XMLDocument {
        /**
         * Filled by createDocument: the document itself, the root project element, the
         * Item.Definitions target, and the createStreams element where the stream entries are
         * attached.
         */
        Document document;
        Element projectElement;
        Element targetElement;
        Element taskElement;
    }

    /** @see #exportFormat ExportStreamsTask */
    public final boolean getExportFormat() {
        // getExportFormat and isExportFormat both return the same flag, giving both boolean
        // accessor styles.
        return this.exportFormat;
    }

    public final boolean isExportFormat() {
        return this.exportFormat;
    }

    /**
     * Ant calls this setter for the exportFormat attribute; the new value is traced when flow
     * debugging is on.
     */
    public final void setExportFormat(boolean exportFormat) {
        this.exportFormat = exportFormat;
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new Mnm() {
        }.get(), LogString.valueOf(exportFormat) });
    }

    /** @see #exportLog ExportStreamsTask */
    public final boolean getExportLog() {
        return this.exportLog;
    }

    public final boolean isExportLog() {
        return this.exportLog;
    }

    /**
     * Ant calls this setter for the exportLog attribute; when the flag is true, finishDocument
     * prints the generated XML to standard output.
     */
    public final void setExportLog(boolean exportLog) {
        this.exportLog = exportLog;
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new Mnm() {
        }.get(), LogString.valueOf(exportLog) });
    }

    // Accessors

    /** @see #exportFile ExportStreamsTask */
    public final String getExportFile() {
        return this.exportFile;
    }

    /** @see #exportFile ExportStreamsTask */
    public final void setExportFile(String exportFile) {
        // Only the file name is stored here; it is resolved against exportFolder when the file is
        // written.
        this.exportFile = exportFile;
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new Mnm() {
        }.get(), LogString.valueOf(exportFile) });
    }

    /** @see #exportFolder ExportStreamsTask */
    public final String getExportFolder() {
        return this.exportFolder;
    }

    /** @see #exportFolder ExportStreamsTask */
    public final void setExportFolder(String exportFolder) {
        // The folder is created with its parents during the write if it does not exist yet.
        this.exportFolder = exportFolder;
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new Mnm() {
        }.get(), LogString.valueOf(exportFolder) });
    }

    /** @see #processAreaName ExportStreamsTask */
    protected final String getProcessAreaName() {
        return this.processAreaName;
    }

    /** @see #processAreaName ExportStreamsTask */
    public final void setProcessAreaName(String processAreaName) {
        this.processAreaName = processAreaName;
        // Unlike the other setters, this trace uses MethodName and logs the raw process area name
        // instead of a LogString value.
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new MethodName() {
        }.getName(), processAreaName });
    }

}
