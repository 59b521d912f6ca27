/*
 * Exports the user properties stored on remote files in the selected SCM content as an Ant build
 * script of remoteFileMetadataRule elements, or only logs the matches when preview is set.
 * doProcess checks that an export file and folder were given, then hands control to the inherited
 * processing, which calls back into doContentList, doProcessItem, doProcessLine and doProcessType.
 * doContentList builds the document skeleton and walks components, streams and files in name
 * order. Each file goes to processRules, and every matching property becomes a rule element
 * appended under the shared taskNode. The line delimiter and content type callbacks annotate
 * whichever rule element addProperty created last, and finishDocument then serializes the script,
 * optionally reformats it and writes it to disk.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.client.util.SCMFileUtils;
import com.ibm.team.build.extensions.common.TransformerKeys;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver;
import com.ibm.team.enterprise.systemdefinition.common.util.FileUtil;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.RemoteFileMetadataRule;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.XMLConstants;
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
 * Export remote file metadata rules
 */
public class RemoteFileMetadataExportTask extends AbstractRemoteFileMetadataTask {
	
	/**
	 * DOM being built for the export; stays unset in preview, so every method that touches it
	 * checks preview first.
	 */
	private Document document;
	/**
	 * The xt:remoteFileMetadata element that collects every rule element, in the order addProperty
	 * is called.
	 */
	private Node taskNode;
	/**
	 * Rule element most recently created by addProperty; addContentType and addLineDelimiter write
	 * their attributes onto it.
	 */
	private Element lineElement;
	
	private boolean exportAsis = false;
	private boolean exportClean = false;
	/**
	 * Formatting passes over the serialized text are on unless turned off; the other flags default
	 * to off.
	 */
	private boolean exportFormat = true;
	private boolean exportLog = false;
	private boolean exportProject = false;
	private boolean exportType = false;
	private String exportFile;
	private String exportFolder;
	
	/**
	 * Bundles the new document with its key elements so createDocument can return them together.
	 */
	private class XMLDocument {
		Document document;
		Element projectElement;
		Element targetElement;
		Element taskElement;
	}
	
	@Override
	protected void doProcess() throws TeamRepositoryException {
		// mnm stays null when debugging is off and is only passed to the trace calls.
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
		if (dbg.isTrace()) { Debug.enter(dbg, simpleName, mnm); }
		
		// Both names are checked before the inherited processing starts, so a blank value fails
		// without any repository work.
		if(!Verification.isNonBlank(exportFile)) {
			throw new TeamRepositoryException(Messages.RMT_FILEEXPORT_REQUIRED_EXPORTFILE);
		}
		if(!Verification.isNonBlank(exportFolder)) {
			throw new TeamRepositoryException(Messages.RMT_FILEEXPORT_REQUIRED_EXPORTFOLDER);
		}
		
		super.doProcess();
		
		if (dbg.isTrace()) { Debug.leave(dbg, simpleName, mnm); }
	}
	
	@Override
	protected void doContentList() throws TeamRepositoryException {
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
		if (dbg.isTrace()) { Debug.enter(dbg, simpleName, mnm); }
		
		log(Messages.RMT_FILEEXPORT_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);
		
		XMLDocument xmlDoc = null;
		// In preview no document is built, and addProperty, addContentType and addLineDelimiter
		// skip their DOM work by the same check.
		if(!preview) {
			xmlDoc = createDocument();
			this.document = xmlDoc.document;
			this.taskNode = xmlDoc.taskElement;
		}
		
		// Get the content by sorted Components,Streams,Folders and Files
		Map<String,IComponent> componentMap = new TreeMap<String,IComponent>();
		for(IComponent iComponent : contentList.keySet()) {
			componentMap.put(iComponent.getName(), iComponent);
		}
		for(String componentKey : componentMap.keySet()) {
			IComponent iComponent = componentMap.get(componentKey);
			// componentName and componentHandle are per-component state; addProperty uses
			// componentHandle to compute each file's ancestor path.
			this.componentName = componentKey;
			componentHandle = (IComponentHandle) iComponent.getItemHandle();
			
			Map<String,IVersionable> streamMap = new TreeMap<String,IVersionable>();
			for(IVersionable vResource : contentList.get(iComponent).keySet()) {
				streamMap.put(vResource.getName(), vResource);
			}
			for(String streamKey : streamMap.keySet()) {
				// projectName is per-stream state that addProperty uses for the project path and
				// the optional projectName attribute.
				this.projectName = streamKey;
				IVersionable vResource = streamMap.get(streamKey);
				
				// Folders are stored by item UUID as they appear in the list, so a file's folder
				// is found only if it came earlier. For example, a.cbl under folder COBOL gets key
				// "COBOL/a.cbl"; if the parent is absent it gets "/a.cbl". The sorted fileMap
				// fixes the export order, and equal keys keep only the last file.
				Map<String,IFolder> folderMap = new HashMap<String,IFolder>();
				Map<String,IVersionable> fileMap = new TreeMap<String,IVersionable>();
				for(IVersionable componentResource : contentList.get(iComponent).get(vResource)) {
					if(componentResource instanceof IFolder) {
						folderMap.put(componentResource.getItemHandle().getItemId().getUuidValue(), (IFolder)componentResource);
					} else {
						IFolder folder = folderMap.get(componentResource.getParent().getItemId().getUuidValue());
						String key = null;
						if(folder != null) {
							key = folder.getName() + "/" + componentResource.getName();
						} else {
							key = "/" + componentResource.getName();
						}
						fileMap.put(key, componentResource);
					}
				}
				// Export the Remote File Metadata Rules
				for(String key : fileMap.keySet()) {
					IVersionable componentResource = fileMap.get(key);
					// folder is null when the parent folder was not in the list; processRules
					// receives it as is.
					IFolder folder = folderMap.get(componentResource.getParent().getItemId().getUuidValue());
					if(dbg.isItems()) { Debug.items(dbg, simpleName, mnm, "File", componentResource.getName()); }
					processRules(folder, componentResource);
				}
			}
		}
		// xmlDoc is non-null here because it was created under the same preview test.
		if(!preview) finishDocument(document, xmlDoc.projectElement);
		
		log(Messages.RMT_FILEEXPORT_TASK_LEAVE+ ISystemDefinitionConstants.FORMAT_NEWLINE);
		if (dbg.isTrace()) { Debug.leave(dbg, simpleName, mnm); }
	}
	@Override
	protected boolean doProcessItem(IFolder iFolder,IVersionable iVersionable) throws TeamRepositoryException {
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
		if (dbg.isTrace()) { Debug.enter(dbg, simpleName, mnm); }
		
		// Get the required Property name and value
        String propName = getPropertyName();
        String propValue = getPropertyValue();
        // Unless importAsis is set, a resolver turns the given value into its stored form so the
        // equality test below compares like with like; a null result keeps the given value.
        if(!importAsis && propName != null) {
            if(resolverMap.containsKey(propName)) {
                IPropertyResolver propResolver = resolverMap.get(propName);
            	String value = propResolver.getValueAsis(propValue);
            	if(value != null) propValue = value;
            }
        }
        // Find Matching Metadata properties
        if(propName == null) {
        	// Wildcard export all remote file properties for this Folder/File.
            Map<String,String> metadataProperties = new TreeMap<String,String>(iVersionable.getUserProperties());
            for(String name : metadataProperties.keySet()) {
            	addProperty(iVersionable, name, metadataProperties.get(name));
            	log(NLS.bind(Messages.RMT_FILEEXPORT_RULE_MATCHED,name, iVersionable.getName()));
            }
        } else {
        	// A named property is exported only if the file carries it; with a value, only on
        	// exact equality, and with no value, whatever value the file holds.
        	if(iVersionable.getUserProperties().containsKey(propName)) {
                if(propValue != null) {
                    if(propValue.equals(iVersionable.getUserProperties().get(propName))) {
                    	addProperty(iVersionable, propName, iVersionable.getUserProperties().get(propName));
                    	log(NLS.bind(Messages.RMT_FILEEXPORT_RULE_MATCHED,propName, iVersionable.getName()));
                    }
                } else {
                	addProperty(iVersionable, propName, iVersionable.getUserProperties().get(propName));
                	log(NLS.bind(Messages.RMT_FILEEXPORT_RULE_MATCHED,propName, iVersionable.getName()));
                }
            }
        }
        
		if (dbg.isTrace()) { Debug.leave(dbg, simpleName, mnm); }
		return false;
	}
	@Override
	protected String doProcessLine(IVersionable iVersionable, RemoteFileMetadataRule rule) throws TeamRepositoryException {
		// The cast assumes a file item; with exportType off, neither the delimiter nor the content
		// type is written.
		if(exportType) {
			addLineDelimiter(((IFileItem)iVersionable).getContent().getLineDelimiter().toString());
		}
		return null;
	}
	@Override
	protected String doProcessType(IVersionable iVersionable, RemoteFileMetadataRule rule) throws TeamRepositoryException {
		if(exportType) {
			addContentType(((IFileItem)iVersionable).getContentType());
		}
		return null;
	}

	/*
	 * Create the XMLDocument Instance
	 */
	private final XMLDocument createDocument() throws TeamRepositoryException {
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
		if (dbg.isTrace()) { Debug.enter(dbg, simpleName, mnm); }
		
		Document document = null;
		XMLDocument xmlDoc = new XMLDocument();
		
		try {
			// Document
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			final DocumentBuilder docBuilder = factory.newDocumentBuilder();
			document = docBuilder.newDocument();
			
			// Comment Supplier
			Comment supplier = document.createComment("\n"+
					"\tLicensed Materials - Property of Acme\n"+
					"\t(c) Copyright Acme Corporation 2015, 2018. All Rights Reserved.\n"+
					"\n"+
					"\tNote to U.S. Government Users Restricted Rights:\n"+
					"\tUse, duplication or disclosure restricted by GSA ADP Schedule\n"+
					"\tContract with Acme Corp.\n"
			);
			document.appendChild(supplier);
			
			// Project Element
			Element projectElement = document.createElement("project");
			projectElement.setAttribute("default", "all");		
			projectElement.setAttribute("name", "SystemDefinitions");
			// Declaring xmlns:xt explicitly on the project element binds the prefix once at the
			// root of the serialized output.
			Attr ns = document.createAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XMLConstants.XMLNS_ATTRIBUTE+":xt");
			ns.setValue("antlib:com.ibm.team.build.extensions.toolkit");
			projectElement.setAttributeNode(ns);
			document.appendChild(projectElement);
			Element description = document.createElement("description");
			description.setTextContent("System Definitions");
			projectElement.appendChild(description);
			// Load Ant tasks
			Comment loadComment = document.createComment(" Load Ant Tasks ");
			projectElement.appendChild(loadComment);
			// Emits the xt:loadBuildExtensions element, placed before the target in the project.
			Element antTask = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit","loadBuildExtensions");
			antTask.setPrefix("xt");
			projectElement.appendChild(antTask);
			
			// Target
			Comment targetComment = document.createComment(" Build Target ");
			projectElement.appendChild(targetComment);
			Element targetElement = document.createElement("target");
			targetElement.setAttribute("description", "Create metadata definitions");
			targetElement.setAttribute("name", "System.Definitions");		
			projectElement.appendChild(targetElement);
			
			// File Metadata
			Comment taskComment = document.createComment(" File Metadata ");
			targetElement.appendChild(taskComment);	
			Element	taskNode = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit",
					"remoteFileMetadata");
			taskNode.setPrefix("xt");
			// These values are Ant property references, left in the script for Ant to resolve when
			// it runs, so no real credentials are written.
			taskNode.setAttribute("repositoryAddress", "${repositoryAddress}");
			taskNode.setAttribute("userId",       "${userId}");
			taskNode.setAttribute("password",     "${password}");
			taskNode.setAttribute("clean",        Boolean.toString(exportClean));
			// The script's importAsis attribute mirrors exportAsis, the flag that decides whether
			// addProperty writes raw values.
			taskNode.setAttribute("importAsis",        Boolean.toString(exportAsis));
			// With no workspace name, the script refers to the workspace by a workspaceUUID
			// property instead.
			if(workspaceName == null) {
				taskNode.setAttribute("workspaceUUID", "${workspaceUUID}");
			} else {
				taskNode.setAttribute("workspaceName", "${workspaceName}");
			}
			taskNode.setAttribute("zOSsrc",        Boolean.toString(zOSsrc));
			targetElement.appendChild(taskNode);
			xmlDoc.document = document;
			xmlDoc.projectElement = projectElement;
			xmlDoc.targetElement = targetElement;
			xmlDoc.taskElement = taskNode;
		} catch (ParserConfigurationException e) {
			// Parser setup failure is reported with the export file name.
			throw new TeamRepositoryException(NLS.bind(Messages.GMT_FILEEXPORT_EXCEPTION, exportFile), e);
		}
		
		if (dbg.isTrace()) { Debug.leave(dbg, simpleName, mnm); }
		return xmlDoc;
	}
	
	/*
	 * Finish the document creation
	 */
	private void finishDocument(Document document, Node projectElement) throws TeamRepositoryException {
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
		if (dbg.isTrace()) { Debug.enter(dbg, simpleName, mnm); }
		
		try {
			String source = null;
			// Default Target
			Comment targetComment = document.createComment(" Default Target ");
			projectElement.appendChild(targetComment);
			Element targetElement = document.createElement("target");
			targetElement.setAttribute("description", "Default.Target");
			targetElement.setAttribute("depends", "System.Definitions");
			targetElement.setAttribute("name", "all");		
			projectElement.appendChild(targetElement);
			
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer();		
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.METHOD, "xml");
			// Indent width is set through the xml.apache.org output property key, giving four
			// spaces per level.
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			
			// Serializing to a String first lets the optional formatting passes rewrite the text
			// before it is written.
			StreamResult result = new StreamResult(new StringWriter());
			DOMSource dom = new DOMSource(document);
			t.transform(dom, result);
			
			source = result.getWriter().toString();
			if(exportFormat) {
				// Each pass takes and returns the whole script text, applied in this fixed order.
				source = TransformerKeys.TransformerUtil.formatHeader(source);
				source = TransformerKeys.TransformerUtil.formatTask(
						source, ISystemDefinitionConstants.SdcUtil.addNs("init"));
				source = TransformerKeys.TransformerUtil.formatTask(
						source, ISystemDefinitionConstants.SdcUtil.addNs("remoteFileMetadata"));
				source = TransformerKeys.TransformerUtil.formatComment1Task(source);
				source = TransformerKeys.TransformerUtil.formatComment2Task(source);
				source = TransformerKeys.TransformerUtil.formatComment3Task(source);
			}
			if(exportLog) {
				System.out.println(source);
			}
			
			// exportFile and exportFolder were already checked non-blank in doProcess.
			if(exportFile != null) {
				File xmlFolder = new File(exportFolder);
				File xmlFile = new File(exportFolder, exportFile);
				// Missing parent folders are created; a false return from mkdirs is raised as an
				// error.
				if(!xmlFolder.exists()) {
					if(!xmlFolder.mkdirs()) {
						throw new TeamRepositoryException(NLS.bind(Messages.GMT_FILEEXPORT_IOERROR_MKDIRS, exportFolder));
					}
				}
				// An existing file is not recreated; FileOutputStream below truncates it, so its
				// old content is replaced.
				if(!xmlFile.exists()) {
					if(!xmlFile.createNewFile()) { 
						throw new TeamRepositoryException(NLS.bind(Messages.GMT_FILEEXPORT_IOERROR_CREATE, xmlFile.toString()));
					}
				}
				if(!xmlFile.canWrite()) {
					throw new TeamRepositoryException(NLS.bind(Messages.GMT_FILEEXPORT_IOERROR_WRITE, xmlFile.toString()));
				}
				
				// Written as UTF-8 to match the encoding the transformer declared in the header.
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8"));
				bw.write(source);
				bw.close();
			}
		} catch(TransformerException e) {
			throw new TeamRepositoryException(NLS.bind(Messages.GMT_FILEEXPORT_EXCEPTION, exportFile), e);
		} catch(IOException e) {
			throw new TeamRepositoryException(NLS.bind(Messages.GMT_FILEEXPORT_EXCEPTION, exportFile), e);
		}
		
		if (dbg.isTrace()) { Debug.leave(dbg, simpleName, mnm); }
	}
	
	private void addProperty(IVersionable versionable, String name,String value) throws TeamRepositoryException {
		if(!preview) {
			Element propertyElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit",
					"remoteFileMetadataRule");
			propertyElement.setPrefix("xt");
			// Recording the element lets the later delimiter and content type callbacks annotate
			// this rule.
			setLineElement(propertyElement);
			String parentPath = SCMFileUtils.getFileAncestors(wsConnection, componentHandle, versionable, monitor, dbg);
			if(zOSsrc) {
				String zosPath = FileUtil.getZOSsrcPath(parentPath);
				// The path becomes an anchored regex with dots and dollar signs escaped to match
				// literally, e.g. "a.b$c" becomes "^a\.b\$c$".
				propertyElement.setAttribute("match", new StringBuilder()
						.append("^")
						.append(zosPath.replaceAll("\\.", "\\\\.").replaceAll("\\$", "\\\\\\$"))
						.append("$").toString());
			} else {
				// Outside zOSsrc mode the path is made relative to the current stream via
				// projectName.
				String match = FileUtil.getProjectPath(parentPath, projectName);
				propertyElement.setAttribute("match", new StringBuilder()
						.append("^")
						.append(match.replaceAll("\\.", "\\\\.").replaceAll("\\$", "\\\\\\$"))
						.append("$").toString());
			}
			propertyElement.setAttribute("name", name);
			// Unless exportAsis is set, a resolver turns the stored value into its text form; a
			// null text falls back to the raw value.
			if(!exportAsis && resolverMap.containsKey(name)) {
				IPropertyResolver propResolver = resolverMap.get(name);
				String text = propResolver.getValueText(value);
				if(text != null) propertyElement.setAttribute("value", text);
				else propertyElement.setAttribute("value", value);
			} else {
				propertyElement.setAttribute("value", value);
			}
			// projectName is written only when exportProject is on.
			if(isExportProject()) propertyElement.setAttribute("projectName", projectName);
			taskNode.appendChild(propertyElement);
		}
	}
	private void addContentType(String type) {
		// In preview lineElement is never set, so this check also prevents a null dereference.
		if(!preview) getLineElement().setAttribute("contentType", type);
	}
	private void addLineDelimiter(String delim) {
		if(!preview) getLineElement().setAttribute("lineDelimiter", delim);
	}
	
	public Element getLineElement() {
		return lineElement;
	}
	public void setLineElement(Element lineElement) {
		this.lineElement = lineElement;
	}
	/**
	 * Exported as the script's importAsis attribute and controls resolver text conversion in
	 * addProperty.
	 */
	public final boolean getExportAsis() {
		return exportAsis;
	}
	/**
	 * Each setter below stores its flag and logs the new value when tracing is on.
	 */
	public final void setExportAsis(boolean exportAsis) {
		this.exportAsis = exportAsis;
		if (dbg.isTrace()) { Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(exportAsis)); }
	}
	public final boolean getExportClean() {
		return exportClean;
	}
	/**
	 * Written to the generated task's clean attribute.
	 */
	public final void setExportClean(boolean exportClean) {
		this.exportClean = exportClean;
		if (dbg.isTrace()) { Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(exportClean)); }
	}
	public final String getExportFile() {
		return exportFile;
	}
	/**
	 * File name, resolved inside exportFolder when the script is written.
	 */
	public final void setExportFile(String exportFile) {
		this.exportFile = exportFile;
		if (dbg.isTrace()) { Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(exportFile)); }
	}
	public final String getExportFolder() {
		return exportFolder;
	}
	public final void setExportFolder(String exportFolder) {
		this.exportFolder = exportFolder;
		if (dbg.isTrace()) { Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(exportFolder)); }
	}
	public final boolean getExportFormat() {
		return exportFormat;
	}
	/**
	 * Returns the same flag as getExportFormat.
	 */
	public final boolean isExportFormat() {
		return exportFormat;
	}
	public final void setExportFormat(boolean exportFormat) {
		this.exportFormat = exportFormat;
		if (dbg.isTrace()) { Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(exportFormat)); }
	}
	/**
	 * When on, finishDocument also prints the final script to standard output.
	 */
	public final boolean getExportLog() {
		return exportLog;
	}
	public final boolean isExportLog() {
		return exportLog;
	}
	public final void setExportLog(boolean exportLog) {
		this.exportLog = exportLog;
		if (dbg.isTrace()) { Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(exportLog)); }
	}
	/**
	 * When on, each rule also gets a projectName attribute.
	 */
	public final boolean getExportProject() {
		return exportProject;
	}
	public final boolean isExportProject() {
		return exportProject;
	}
	public final void setExportProject(boolean exportProject) {
		this.exportProject = exportProject;
		if (dbg.isTrace()) { Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(exportProject)); }
	}
	public final boolean getExportType() {
		return exportType;
	}
	/**
	 * Enables the lineDelimiter and contentType attributes on each exported rule.
	 */
	public final void setExportType(boolean exportType) {
		this.exportType = exportType;
		if (dbg.isTrace()) { Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(exportType)); }
	}
}
