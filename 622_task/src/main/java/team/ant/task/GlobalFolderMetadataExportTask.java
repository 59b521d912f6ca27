/*
 * Writes selected folder metadata properties out as an Ant build XML file, with one rule element
 * per exported property inside a globalFolderMetadata task. doProcess checks that the export file
 * and folder are set, then hands off to the superclass. doContentList builds a DOM skeleton with
 * createDocument, walks components and projects in name order, and passes each file to
 * processRules. doProcessItem sends matching properties to addProperty, which appends rule
 * elements under the shared taskNode, and finishDocument then closes the project and writes it to
 * disk. In preview mode no document is built, and addProperty and finishDocument skip all DOM
 * work.
 */
package team.ant.task;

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
 * Process files for global folder metadata export.
 */
public class GlobalFolderMetadataExportTask extends AbstractGlobalFolderMetadataTask {

    /**
     * Document path for exported XML file
     */
    private String    exportFile;

    /**
     * Folder path for exported XML file
     */
    private String    exportFolder;

    /**
     * Indicator for formated exported XML file.
     */
    private boolean   exportFormat  = true;
    /**
     * When true, finishDocument also prints the serialized XML to standard output before any file
     * is written.
     */
    private boolean   exportLog     = false;

    /**
     * Indicator for exporting as-is File Metadata Source value. This value will bypass property resolution.
     */
    private boolean   exportAsis    = false;

    /**
     * Indicator for generating clean export of File Metadata properties. This value sets the XML <b>clean</b> attribute
     * on the <b>globalFolderMetadata</b> task.
     */
    private boolean   exportClean   = false;

    /**
     * Indicator for exporting with project name.
     */
    private boolean   exportProject = false;

    /**
     * DOM under construction, set by doContentList from createDocument and read by addProperty and
     * finishDocument; it stays null in preview mode.
     */
    private Document  document;
    /**
     * The globalFolderMetadata task element; every rule element built by addProperty is appended
     * here.
     */
    private Node      taskNode;

    /**
     * Holds the new DOM together with the elements that later steps extend: the project element
     * receives the default target in finishDocument, and the task element receives the rules.
     */
    private class XMLDocument {
        Document document;
        Element  projectElement;
        Element  targetElement;
        Element  taskElement;
    }

    /*
     * (non-Javadoc)
     * 
     * @see team.ant.task.AbstractGlobalFolderMetadataTask#doProcess()
     */
    @Override
    protected void doProcess() throws TeamRepositoryException {
        // Method name for trace output; left null when debugging is off, and only read inside the
        // dbg checks below.
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] {simpleName, mnm});
        }
        // verify required exportfile parameter
        if (!Verification.isNonBlank(exportFile)) {
            throw new TeamRepositoryException(Messages.GMT_FOLDEREXPORT_REQUIRED_EXPORTFILE);
        }
        // verify required exportFolder parameter
        if (!Verification.isNonBlank(exportFolder)) {
            throw new TeamRepositoryException(Messages.GMT_FOLDEREXPORT_REQUIRED_EXPORTFOLDER);
        }
        // hand-off to super class for further processing...
        super.doProcess();
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] {simpleName, mnm});
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see team.ant.task.AbstractGlobalFolderMetadataTask#doContentList()
     */
    @Override
    protected void doContentList() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] {simpleName, mnm});
        }
        log(Messages.GMT_FOLDEREXPORT_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);
        XMLDocument documentSet = null;
        // In preview mode no document is created and documentSet stays null; the matching !preview
        // check before finishDocument keeps that null from being dereferenced.
        if (!preview) {
            // create export XML document
            documentSet = createDocument();
            // The document and task element are kept in fields because addProperty, reached per
            // file through doProcessItem, has no other access to them.
            this.document = documentSet.document;
            this.taskNode = documentSet.taskElement;
        }
        // sort the component/project files by name for processing...
        final Map<String, IComponent> sortedComponentMap = new TreeMap<String, IComponent>();
        for (IComponent component : contentList.keySet()) {
            // sorting by name
            sortedComponentMap.put(component.getName(), component);
        }
        for (String componentName : sortedComponentMap.keySet()) {
            // process components for projects and content
            final IComponent component = sortedComponentMap.get(componentName);
            // componentName and projectName are stored in fields before processRules runs, because
            // addProperty reads projectName to build the match path and the projectName attribute.
            this.componentName = componentName;
            // sort the projects for content listing...
            final Map<String, IVersionable> sortedProjectMap = new TreeMap<String, IVersionable>();
            for (IVersionable project : contentList.get(component).keySet()) {
                sortedProjectMap.put(project.getName(), project);
            }
            for (String projectName : sortedProjectMap.keySet()) {
                // process projects for content
                this.projectName = projectName;
                final IVersionable project = sortedProjectMap.get(projectName);
                // Files are processed in the order the content list holds them; an IOException
                // from rule processing is wrapped, so the task fails with a
                // TeamRepositoryException.
                for (File file : contentList.get(component).get(project)) {
                    if (dbg.isItems()) {
                        Debug.items(dbg, new String[] {simpleName, mnm, "File", file.getName()});
                    }
                    try {
                        processRules(file);
                    } catch (IOException e) {
                        throw new TeamRepositoryException(e);
                    } // end try
                } // end for
            } // end for
        } // end for
        // finishDocument adds the default target and writes the file, so it has to run after every
        // file has been processed.
        if (!preview) {
            // finish XML document
            finishDocument(document, documentSet.projectElement);
        }
        log(Messages.GMT_FOLDEREXPORT_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE);
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] {simpleName, mnm});
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see team.ant.task.AbstractGlobalFolderMetadataTask#doProcessItem(java.io.File, java.util.Map)
     */
    @Override
    protected boolean doProcessItem(File file, Map<String, String> propertyMap) throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] {simpleName, mnm});
        }
        // extract the match rules from the item
        String rulePropName = getPropertyName();
        String rulePropValue = getPropertyValue();
        if (!importAsis && rulePropName != null && resolverMap.containsKey(rulePropName)) {
            IPropertyResolver resolver = resolverMap.get(rulePropName);
            String resolverName = resolver.getValueAsis(rulePropValue);
            if (resolverName != null) {
                rulePropValue = resolverName;
            } // end if
        }
        // Three cases: with no rule name every property is exported in key order (for example
        // {b=2, a=1} yields rules for a then b); with a name and a value only an exact value match
        // is exported; with a name alone its value is exported whatever it is. A rule name that is
        // absent from the map exports nothing.
        if (rulePropName == null) {
            // no match rule - process all found properties...
            final Map<String, String> sortPropMap = new TreeMap<String, String>(propertyMap);
            for (String propName : sortPropMap.keySet()) {
                addProperty(file, propName, sortPropMap.get(propName));
                // log the file was matched
                log(NLS.bind(Messages.GMT_FOLDEREXPORT_RULE_MATCHED, propName, file.getName()));
            } // end for
        } else if (propertyMap.containsKey(rulePropName)) {
            if (rulePropValue != null) {
                // check the property value too
                if (rulePropValue.equals(propertyMap.get(rulePropName))) {
                    // found a matched rule
                    addProperty(file, rulePropName, propertyMap.get(rulePropName));
                    // log the file was matched
                    log(NLS.bind(Messages.GMT_FOLDEREXPORT_RULE_MATCHED, rulePropName, file.getName()));
                } // end if
            } else {
                // no value matching - name only
                addProperty(file, rulePropName, propertyMap.get(rulePropName));
                // log the file was matched
                log(NLS.bind(Messages.GMT_FOLDEREXPORT_RULE_MATCHED, rulePropName, file.getName()));
            } // end if
        } // end if
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] {simpleName, mnm});
        }
        // export does not update the property map...
        return false;
    }

    /**
     * Create the exported rules XML document.
     * 
     * @throws TeamRepositoryException
     */
    private final XMLDocument createDocument() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] {simpleName, mnm});
        }
        Document document = null;
        XMLDocument documentSet = new XMLDocument();
        try {
            // Namespace awareness is needed so that createElementNS and the xt prefix produce
            // qualified elements bound to the xmlns:xt declaration on the project element.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            // add comment for license information
            Comment comment = document.createComment("\n\tLicensed Materials - Property of Example Vendor\n\t(c) Copyright Example Vendor Corporation 2015, 2018. All Rights Reserved.\n\n\tNote to U.S. Government Users Restricted Rights:\n\tUse, duplication or disclosure restricted by GSA ADP Schedule\n\tContract with Example Vendor Corp.\n");
            document.appendChild(comment);
            // add project node and appropriate attributes
            Element project = document.createElement("project");
            project.setAttribute("default", "all");
            project.setAttribute("name", "SystemDefinitions");
            // The xmlns:xt attribute must use the XMLNS namespace URI so the DOM treats it as a
            // namespace declaration for the xt-prefixed toolkit elements.
            Attr attrExport = document.createAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xt");
            attrExport.setValue("antlib:com.ibm.team.build.extensions.toolkit");
            project.setAttributeNode(attrExport);
            document.appendChild(project);
            // add description comment
            Element desc = document.createElement("description");
            desc.setTextContent("System Definitions");
            project.appendChild(desc);
            // add comment for load task.
            comment = document.createComment(" Load Ant Tasks ");
            project.appendChild(comment);
            // add load task for next step
            Element load = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "loadBuildExtensions");
            load.setPrefix("xt");
            project.appendChild(load);
            // add comment for build target
            comment = document.createComment(" Build Target ");
            project.appendChild(comment);
            // add build target
            Element target = document.createElement("target");
            target.setAttribute("description", "Create metadata definitions");
            target.setAttribute("name", "System.Definitions");
            project.appendChild(target);
            // add comment for init.
            comment = document.createComment(" Initialization ");
            target.appendChild(comment);
            // add init utility
            Element init = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "init");
            init.setPrefix("xt");
            // Connection values are written as Ant ${...} property references, not as actual
            // values, so they are filled in when the exported build file runs.
            init.setAttribute("repositoryAddress", "${repositoryAddress}");
            init.setAttribute("userId", "${userId}");
            init.setAttribute("password", "${password}");
            init.setAttribute("projectArea", "${projectArea}");
            target.appendChild(init);
            // add comment for globalFolderMetadata task.
            comment = document.createComment(" File Metadata ");
            target.appendChild(comment);
            // add globalFolderMetadata task with parameters
            Element ffm = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "globalFolderMetadata");
            ffm.setPrefix("xt");
            ffm.setAttribute("repositoryAddress", "${repositoryAddress}");
            ffm.setAttribute("userId", "${userId}");
            ffm.setAttribute("password", "${password}");
            // The clean and importAsis attributes of the generated task copy the export options
            // exportClean and exportAsis.
            ffm.setAttribute("clean", Boolean.toString(exportClean));
            ffm.setAttribute("importAsis", Boolean.toString(exportAsis));
            // A null workspaceName selects a workspaceUUID reference; otherwise a workspaceName
            // reference is written, not the name itself.
            if (workspaceName == null) {
                ffm.setAttribute("workspaceUUID", "${workspaceUUID}");
            } else {
                ffm.setAttribute("workspaceName", "${workspaceName}");
            }
            ffm.setAttribute("zOSsrc", Boolean.toString(zOSsrc));
            target.appendChild(ffm);
            // build document set
            documentSet.document = document;
            documentSet.projectElement = project;
            documentSet.targetElement = target;
            documentSet.taskElement = ffm;
        } catch (ParserConfigurationException pce) {
            throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_EXCEPTION, exportFile), pce);
        } // end try
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] {simpleName, mnm});
        }
        return documentSet;
    }

    /**
     * Finish and write the exported rules XML document.
     * 
     * @throws TeamRepositoryException
     */
    private void finishDocument(Document document, Node project) throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] {simpleName, mnm});
        }
        try {
            // add comment for default target
            Comment comment = document.createComment(" Default Target ");
            project.appendChild(comment);
            // add default build target
            Element target = document.createElement("target");
            target.setAttribute("description", "Default.Target");
            target.setAttribute("depends", "System.Definitions");
            target.setAttribute("name", "all");
            project.appendChild(target);
            // write out the XML document
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            StreamResult result = new StreamResult(new StringWriter());
            DOMSource source = new DOMSource(document);
            transformer.transform(source, result);
            String out = result.getWriter().toString();
            // With exportFormat on, the string passes through the formatting helpers in sequence,
            // each one taking the previous output; the init and globalFolderMetadata task names
            // are namespaced through addNs.
            if (exportFormat) {
                // reformat the header, tasks and comments of the transformed output
                out = TransformerKeys.TransformerUtil.formatHeader(out);
                out = TransformerKeys.TransformerUtil.formatTask(out, ISystemDefinitionConstants.SdcUtil.addNs("init"));
                out = TransformerKeys.TransformerUtil.formatTask(out, ISystemDefinitionConstants.SdcUtil.addNs("globalFolderMetadata"));
                out = TransformerKeys.TransformerUtil.formatComment1Task(out);
                out = TransformerKeys.TransformerUtil.formatComment2Task(out);
                out = TransformerKeys.TransformerUtil.formatComment3Task(out);
            } // end if
            if (exportLog) {
                System.out.println(out);
            } // end if
            // The folder is created with mkdirs when it is missing, and the file is created empty
            // when it is missing; a failure at either step, or a file that is not writable, raises
            // its own error before anything is written.
            if (exportFile != null) {
                File xmlFolder = new File(exportFolder);
                File xmlFile = new File(exportFolder, exportFile);
                if (!xmlFolder.exists() && !xmlFolder.mkdirs()) {
                    throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_IOERROR_MKDIRS, exportFolder));
                }
                if (!xmlFile.exists() && !xmlFile.createNewFile()) {
                    throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_IOERROR_CREATE, xmlFile.toString()));
                }
                if (!xmlFile.canWrite()) {
                    throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_IOERROR_WRITE, xmlFile.toString()));
                }
                // write out the XML file
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8"));
                bw.write(out);
                bw.close();
            }
        } catch (TransformerException te) {
            throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_EXCEPTION, exportFile), te);
        } catch (IOException ioe) {
            throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_EXCEPTION, exportFile), ioe);
        } // end try
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] {simpleName, mnm});
        }
    }

    /**
     * Add a globalFolderMetadataRule element to the exported rules XML document.
     * 
     * @param file
     * @param propName
     * @param propValue
     */
    private void addProperty(File file, String propName, String propValue) {
        // Nothing is added in preview mode, where document and taskNode were never set.
        if (!preview) {
            Element ffmr = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "globalFolderMetadataRule");
            ffmr.setPrefix("xt");
            // The match attribute is an anchored regular expression of the file path in which dots
            // become \. and dollar signs become \$, so a.b$c becomes ^a\.b\$c$ and matches only
            // that exact path; zOSsrc selects the z/OS source path form, otherwise the path
            // relative to the current projectName is used.
            if (zOSsrc) {
                String escaped = FileUtil.getZOSsrcPath(file).replaceAll("\\.", "\\\\.");
                // In replaceAll replacement strings a backslash must itself be escaped, so this
                // replacement yields a literal backslash followed by a literal dollar sign.
                escaped = escaped.replaceAll("\\$", "\\\\\\$");
                ffmr.setAttribute("match", "^" + escaped + "$");
            } else {
                String escaped = FileUtil.getProjectPath(file, projectName).replaceAll("\\.", "\\\\.");
                escaped = escaped.replaceAll("\\$", "\\\\\\$");
                ffmr.setAttribute("match", "^" + escaped + "$");
            }
            ffmr.setAttribute("name", propName);
            // Unless exportAsis is set, the value is converted by the property's resolver with
            // getValueText; a null result, or no resolver for the name, keeps the raw propValue.
            if (!exportAsis && resolverMap.containsKey(propName)) {
                IPropertyResolver resolver = resolverMap.get(propName);
                String resolverText = resolver.getValueText(propValue);
                if (resolverText != null) {
                    ffmr.setAttribute("value", resolverText);
                } else {
                    ffmr.setAttribute("value", propValue);
                }
            } else {
                ffmr.setAttribute("value", propValue);
            }
            // The projectName attribute is written only when exportProject is on, and it carries
            // the project of the file being processed.
            if (isExportProject()) {
                ffmr.setAttribute("projectName", projectName);
            }
            taskNode.appendChild(ffmr);
        } // end if
    }

    final public boolean getExportAsis() {
        return exportAsis;
    }

    /**
     * Each setter stores its value and, when flow tracing is on, logs the method name and the new
     * value through Debug.inout.
     */
    final public void setExportAsis(boolean export_as_is) {
        this.exportAsis = export_as_is;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(export_as_is)});
        }
    }

    final public boolean getExportClean() {
        return exportClean;
    }

    final public void setExportClean(boolean export_clean) {
        this.exportClean = export_clean;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(export_clean)});
        }
    }

    final public String getExportFile() {
        return exportFile;
    }

    final public void setExportFile(String export) {
        this.exportFile = export;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(export)});
        }
    }

    final public String getExportFolder() {
        return exportFolder;
    }

    final public void setExportFolder(String export_folder) {
        this.exportFolder = export_folder;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(export_folder)});
        }
    }

    final public boolean getExportFormat() {
        return exportFormat;
    }

    final public boolean isExportFormat() {
        return exportFormat;
    }

    final public void setExportFormat(boolean export_format) {
        this.exportFormat = export_format;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(export_format)});
        }
    }

    final public boolean getExportLog() {
        return exportLog;
    }

    final public boolean isExportLog() {
        return exportLog;
    }

    /**
     * Turns on printing of the serialized XML to standard output in finishDocument.
     */
    final public void setExportLog(boolean export_log) {
        this.exportLog = export_log;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(export_log)});
        }
    }

    final public boolean getExportProject() {
        return exportProject;
    }

    final public boolean isExportProject() {
        return exportProject;
    }

    /**
     * Controls whether addProperty writes a projectName attribute on each rule.
     */
    final public void setExportProject(boolean export_project) {
        this.exportProject = export_project;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(export_project)});
        }
    }

}
