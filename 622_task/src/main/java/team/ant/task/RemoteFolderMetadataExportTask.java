package team.ant.task;

import com.ibm.team.build.extensions.client.util.SCMFileUtils;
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
 * Generate a SystemDefinitions Ant build file.
 * <p>
 * For each version file in the content list get the file metadata.
 * </p>
 */
public class RemoteFolderMetadataExportTask extends AbstractRemoteFolderMetadataTask {

	/** Flag on whether to export the value as is. */
	private boolean exportAsis;
	/** Flag written as the clean attribute of the exported task. */
	private boolean exportClean;
	/** Flag on whether to format the output xml document. */
	private boolean exportFormat;
	/** Flag on whether to write the output to standard output. */
	private boolean exportLog;
	/** Flag on whether to export the metadata rule only to the matching project. */
	private boolean exportProject;

	/** Text name for the destination file. */
	private String exportFile;

	/** Text name for the destination folder. */
	private String exportFolder;

	/** The Ant document root node. */
	private Document document;

	/** The Ant build task node. */
	private Node taskNode;

	/** Inner class used to return four different DOM objects. */
	private class XMLDocument {
		/** Identifies the DOM document object. */
		Document document;
		/** Identifies the project element. */
		Element projectElement;
		/** Identifies the remoteFolderMetadata target element. */
		Element targetElement;
		/** Identifies the remoteFolderMetadata task. */
		Element taskElement;
	}

	/**
	 * Constructor.
	 */
	public RemoteFolderMetadataExportTask() {
		super();
		exportAsis = false;
		exportClean = false;
		// Formatting is on unless turned off.
		exportFormat = true;
		exportLog = false;
		exportProject = false;
	}

	/** {@inheritDoc} */
	@Override
	protected void doProcess() throws TeamRepositoryException {
		String m = null;
		if (dbg.isOn())
		{
			m = new Mnm() {}.get();
		}
		/*
		 * 40: doProcess() - enter
		 */
		if (dbg.isFlow())
		{
			Debug.enter(dbg, new String[] { simpleName, m });
		}

		// Both destination attributes are checked before super.doProcess(), so a missing one fails
		// before any processing starts.
		if (!Verification.isNonBlank(exportFile)) {
			/*
			 * 31: doProcess() - Required Attribute exportFile not set.
			 */
			throw new TeamRepositoryException(Messages.RMT_FOLDEREXPORT_REQUIRED_EXPORTFILE);
		}
		if (!Verification.isNonBlank(exportFolder)) {
			/*
			 * 32: doProcess() - Required Attribute exportFolder not set.
			 */
			throw new TeamRepositoryException(Messages.RMT_FOLDEREXPORT_REQUIRED_EXPORTFOLDER);
		}

		super.doProcess();

		/*
		 * 41: doProcess() - leave
		 */
		if (dbg.isFlow())
		{
			Debug.leave(dbg, new String[] { simpleName, m });
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void doContentList() throws TeamRepositoryException {
		String m = null;
		if (dbg.isOn())
		{
			m = new Mnm() {}.get();
		}
		/*
		 * 40: doContentList() - enter
		 */
		if (dbg.isFlow())
		{
			Debug.enter(dbg, new String[] { simpleName, m });
		}

		this.log(Messages.RMT_FOLDEREXPORT_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);
		/*
		 * 70: doContentList() - If the preview flag is not set.
		 */
		XMLDocument xmlDocument = null;
		// In preview no document is built. xmlDocument, document and taskNode stay unset, and
		// addProperty and finishDocument are skipped under the same flag.
		if (!this.preview) {
			/*
			 * 72: doContentList() - Create an ANT XML file as a DOM
			 * document.
			 */
			xmlDocument = createDocument();
			document = xmlDocument.document;
			taskNode = xmlDocument.taskElement;
		}
		/*
		 * 81: doContentList() - Iterate through the content list.
		 */
		Map<String, IComponent> sortedComponentMap = new TreeMap<String, IComponent>();
		// The TreeMap orders components by name so the output order is the same on every run. Two
		// components with the same name keep only the last one put.
		for (IComponent component : contentList.keySet()) {
			sortedComponentMap.put(component.getName(), component);
		}
		for (String componentName : sortedComponentMap.keySet()) {
			IComponent component = sortedComponentMap.get(componentName);
			// Kept in fields because addProperty reads componentHandle and projectName to build
			// each rule.
			this.componentName = componentName;
			componentHandle = (IComponentHandle) component.getItemHandle();
			/*
			 * 94: doContentList() - Iterate through the projects.
			 */
			Map<String, IVersionable> sortedProjectMap = new TreeMap<String, IVersionable>();
			// Projects are sorted by name the same way, and a repeated project name keeps only the
			// last project put.
			for (IVersionable project : contentList.get(component).keySet()) {
				sortedProjectMap.put(project.getName(), project);
			}
			for (String projectName : sortedProjectMap.keySet()) {
				this.projectName = projectName;
				IVersionable project = sortedProjectMap.get(projectName);
				Map<String, IFolder> folderMap = new HashMap<String, IFolder>();
				/*
				 * 45: doContentList() - Iterate through the files.
				 */
				for (IVersionable versionable : contentList.get(component).get(project)) {
					if (versionable instanceof IFolder) {
						folderMap.put(versionable.getItemHandle().getItemId().getUuidValue(), (IFolder) versionable);
					}
					/*
					 * 85: doContentList() - Get the source folder.
					 */
					IFolder parent = folderMap.get(versionable.getParent().getItemId().getUuidValue());
					if (dbg.isItems())
					{
						Debug.items(dbg, new String[] { simpleName, m, "File", versionable.getName() });
					}
					this.processRules(parent, versionable);
				}
			}
		}
		/*
		 * 82: doContentList() - If the preview flag is not set.
		 */
		if (!this.preview) {
			/*
			 * 83: doContentList() - Finish building the ANT XML File.
			 */
			finishDocument(document, xmlDocument.projectElement);
		}
		this.log(Messages.RMT_FOLDEREXPORT_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE);

		/*
		 * 51: doContentList() - leave
		 */
		if (dbg.isFlow())
		{
			Debug.leave(dbg, new String[] { simpleName, m });
		}
	}

	/** {@inheritDoc} */
	@Override
	protected boolean doProcessItem(IFolder parent, IVersionable version) throws TeamRepositoryException {
		String m = null;
		if (dbg.isOn())
		{
			m = new Mnm() {}.get();
		}
		/*
		 * 40: doProcessItem() - enter
		 */
		if (dbg.isFlow())
		{
			Debug.enter(dbg, new String[] { simpleName, m });
		}

		/*
		 * 86: doProcessItem() - Get the rule's property name and value.
		 */
		String propertyName = getPropertyName();
		String propertyValue = getPropertyValue();
		if (!importAsis && propertyName != null && resolverMap.containsKey(propertyName)) {
			IPropertyResolver resolver = resolverMap.get(propertyName);
			String valueAsis = resolver.getValueAsis(propertyValue);
			/*
			 * 87: doProcessItem() - If the resolver returned a value.
			 */
			if (valueAsis != null) {
				propertyValue = valueAsis;
			}
		}
		/*
		 * 93: doProcessItem() - If the rule's property name is null.
		 */
		if (propertyName == null) {
			/*
			 * 94: doProcessItem() - Iterate over the properties and add each as an
			 * additional rule to the XML document.
			 */
			Map<String, String> userProperties = new TreeMap<String, String>(version.getUserProperties());

			// Iterates the sorted copy made above, so with no rule property name every user
			// property of the item is exported, in key order.
			for (String key : userProperties.keySet()) {
				addProperty(version, key, userProperties.get(key));
				/*
				 * 96: doProcessItem() - Log the property name.
				 */
				this.log(NLS.bind(Messages.RMT_FOLDEREXPORT_RULE_MATCHED, key, version.getName()));
			}
		} else {
			/*
			 * 88: doProcessItem() - If the item has the property.
			 */
			if (version.getUserProperties().containsKey(propertyName)) {
				/*
				 * 89: doProcessItem() - If the value matches the rules value.
				 */
				if (propertyValue != null) {
					if (propertyValue.equals(version.getUserProperties().get(propertyName))) {
						/*
						 * 91: doProcessItem() - Write a new rule with the current property name and value.
						 */
						addProperty(version, propertyName, version.getUserProperties().get(propertyName));
						/*
						 * 92: doProcessItem() - Log the rule name.
						 */
						this.log(NLS.bind(Messages.RMT_FOLDEREXPORT_RULE_MATCHED, propertyName,
								version.getName()));
					}
				} else {
					/*
					 * 93: doProcessItem() - Write a new rule with the current property name and value.
					 */
					addProperty(version, propertyName, version.getUserProperties().get(propertyName));
					/*
					 * 94: doProcessItem() - Log the rule.
					 */
					this.log(NLS.bind(Messages.RMT_FOLDEREXPORT_RULE_MATCHED, propertyName,
							version.getName()));
				}
			}
		}

		/*
		 * 41: doProcessItem() - leave
		 */
		if (dbg.isFlow())
		{
			Debug.leave(dbg, new String[] { simpleName, m });
		}

		// Always false: export only reads properties and never changes the item.
		return false;
	}

	/**
	 * Create the Ant XML document with its project, target and task elements.
	 * @return - The document and its main elements.
	 *
	 * @throws TeamRepositoryException
	 */
	private final XMLDocument createDocument() throws TeamRepositoryException {
		String m = null;
		if (dbg.isOn())
		{
			m = new Mnm() {}.get();
		}
		/*
		 * 40: createDocument() - enter
		 */
		if (dbg.isFlow())
		{
			Debug.enter(dbg, new String[] { simpleName, m });
		}

		Document document = null;
		Comment comment;
		Element element;
		Element projectElement = null;
		Element taskElement = null;
		XMLDocument xmlDocument = new XMLDocument();

		/*
		 * 70: createDocument() - Create a new DOM Document instance.
		 */
		try {
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			// Needed so createElementNS and setPrefix produce the namespaced xt: elements.
			documentFactory.setNamespaceAware(true);
			/*
			 * 71: createDocument() - Build a new DOM Document instance.
			 */
			document = documentFactory.newDocumentBuilder().newDocument();

			String licenseText = "\n\tLicensed Materials - Property of Sample Vendor\n\t(c) Copyright Sample Vendor 2015, 2018. All Rights Reserved.\n\n\tNote to U.S. Government Users Restricted Rights:\n\tUse, duplication or disclosure restricted by GSA ADP Schedule\n\tContract with Sample Vendor.\n";
			comment = document.createComment(licenseText);
			document.appendChild(comment);

			/*
			 * 74: createDocument() - Create the project element.
			 */
			projectElement = document.createElement("project");
			projectElement.setAttribute("default", "all");
			projectElement.setAttribute("name", "SystemDefinitions");
			// Declares the xt prefix on the project element so the xt-prefixed task elements bind
			// to the antlib namespace in the output.
			Attr attr = document.createAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xt");
			attr.setValue("antlib:com.ibm.team.build.extensions.toolkit");
			projectElement.setAttributeNode(attr);

			// Appended after the comment, so the comment comes before the root element.
			document.appendChild(projectElement);

			/*
			 * 77: createDocument() - Create the description element.
			 */
			element = document.createElement("description");
			element.setTextContent("System Definitions");
			projectElement.appendChild(element);

			/*
			 * 80: createDocument() - Create the Load Ant tasks comment.
			 */
			comment = document.createComment(" Load Ant Tasks ");
			projectElement.appendChild(comment);

			/*
			 * 83: createDocument() - Load the Build Extensions Ant tasks.
			 */
			element = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit",
					"loadBuildExtensions");
			element.setPrefix("xt");
			projectElement.appendChild(element);
			/*
			 * 86: createDocument() - Create the build target comment.
			 */
			comment = document.createComment(" Build Target ");
			projectElement.appendChild(comment);
			/*
			 * 89: createDocument() - Create the build target element.
			 */
			Element targetElement = document.createElement("target");
			targetElement.setAttribute("description", "Create metadata definitions");
			targetElement.setAttribute("name", "System.Definitions");
			projectElement.appendChild(targetElement);
			/*
			 * 92: createDocument() - Create the remoteFolderMetadata comment.
			 */
			comment = document.createComment(" File Metadata ");
			targetElement.appendChild(comment);
			/*
			 * 95: createDocument() - Create the remoteFolderMetadata element.
			 */
			taskElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit",
					"remoteFolderMetadata");
			taskElement.setPrefix("xt");
			// Written as Ant property references, so the values are supplied when the generated
			// file runs, not at export time.
			taskElement.setAttribute("repositoryAddress", "${repositoryAddress}");
			taskElement.setAttribute("userId", "${userId}");

			taskElement.setAttribute("password", "${password}");

			// importAsis in the generated task mirrors exportAsis. Values exported without the
			// resolver are read back without it, and resolved text values are read back through
			// it.
			taskElement.setAttribute("clean", Boolean.toString(exportClean));
			taskElement.setAttribute("importAsis", Boolean.toString(exportAsis));
			// Without a workspace name the generated task refers to the workspace by UUID instead.
			if (null == workspaceName) {
				taskElement.setAttribute("workspaceUUID", "${workspaceUUID}");
			} else {
				taskElement.setAttribute("workspaceName", "${workspaceName}");
			}
			taskElement.setAttribute("zOSsrc", Boolean.toString(zOSsrc));

			targetElement.appendChild(taskElement);

			xmlDocument.document = document;
			xmlDocument.projectElement = projectElement;
			xmlDocument.targetElement = targetElement;
			xmlDocument.taskElement = taskElement;
		} catch (ParserConfigurationException e) {
			/*
			 * 21: createDocument() - Create a SystemDefinition file exception.
			 */
			throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_EXCEPTION, exportFile), e);
		}
		/*
		 * 41: createDocument() - leave
		 */
		if (dbg.isFlow())
		{
			Debug.leave(dbg, new String[] { simpleName, m });
		}
		return xmlDocument;
	}

	/**
	 * Method that writes the XML document to the file system and optionally to standard output.
	 *
	 * @throws TeamRepositoryException
	 */
	private void finishDocument(Document document, Node projectElement) throws TeamRepositoryException {
		String m = null;
		if (dbg.isOn())
		{
			m = new Mnm() {}.get();
		}
		/*
		 * 40: finishDocument() - enter
		 */
		if (dbg.isFlow())
		{
			Debug.enter(dbg, new String[] { simpleName, m });
		}
		try {
			/*
			 * 74: finishDocument() - Create the default target comment.
			 */

			Comment comment = document.createComment(" Default Target ");
			// Added only after all rules are in place, so the "all" target comes last. It matches
			// the project's default="all" and depends on System.Definitions.
			projectElement.appendChild(comment);

			/*
			 * 87: finishDocument() - Create the default target element.
			 */
			Element targetElement = document.createElement("target");
			targetElement.setAttribute("description", "Default.Target");
			targetElement.setAttribute("depends", "System.Definitions");
			targetElement.setAttribute("name", "all");

			projectElement.appendChild(targetElement);

			/*
			 * 81: finishDocument() - Create a transformer factory.
			 */
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			/*
			 * 82: finishDocument() - Retrieve a transformer.
			 */
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			// Indent width key read by the JDK's built-in transformer; other transformers may
			// ignore it.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			/*
			 * 84: finishDocument() - Construct a stream result as a string
			 * buffer.
			 */
			StreamResult streamResult = new StreamResult(new StringWriter());
			/*
			 * 85: finishDocument() - Construct a DOMSource document object.
			 */
			DOMSource domSource = new DOMSource(document);
			/*
			 * 86: finishDocument() - Transform the document into a string
			 * buffer.
			 */
			transformer.transform(domSource, streamResult);
			String xmlString = streamResult.getWriter().toString();
			// The formatting passes rewrite the serialized string, so they run after transform and
			// before the string is logged or written.
			if (exportFormat) {
				/*
				 * 85: finishDocument() - Format the xml header.
				 */
				xmlString = TransformerKeys.TransformerUtil.formatHeader(xmlString);
				/*
				 * 86: finishDocument() - Format the init task.
				 */
				xmlString = TransformerKeys.TransformerUtil.formatTask(xmlString,
						ISystemDefinitionConstants.SdcUtil.addNs("init"));
				/*
				 * 87: finishDocument() - Format the remoteFolderMetadata task.
				 */
				xmlString = TransformerKeys.TransformerUtil.formatTask(xmlString, ISystemDefinitionConstants.SdcUtil
						.addNs("remoteFolderMetadata"));
				/*
				 * 88: finishDocument() - Format the first comment.
				 */
				xmlString = TransformerKeys.TransformerUtil.formatComment1Task(xmlString);
				/*
				 * 89: finishDocument() - Format the second comment.
				 */
				xmlString = TransformerKeys.TransformerUtil.formatComment2Task(xmlString);
				/*
				 * 90: finishDocument() - Format the third comment.
				 */
				xmlString = TransformerKeys.TransformerUtil.formatComment3Task(xmlString);
			}
			if (exportLog) {
				/*
				 * 87: finishDocument() - Write the XML string to standard output.
				 */
				System.out.println(xmlString);
			}
			// doProcess already rejects a blank exportFile.
			if (exportFile != null) {
				/*
				 * 88: finishDocument() - Use the XML file name to identify the
				 * destination file.
				 */
				File xmlFolder = new File(exportFolder);
				File xmlFile = new File(exportFolder, exportFile);
				// mkdirs also creates missing parent folders. Failure to create the folder stops
				// the export with an error.
				if (!xmlFolder.exists() && !xmlFolder.mkdirs()) {
					throw new TeamRepositoryException(
							NLS.bind(Messages.GMT_FOLDEREXPORT_IOERROR_MKDIRS, exportFolder));
				}
				// An existing file is reused, and the stream opened below overwrites its content.
				if (!xmlFile.exists() && !xmlFile.createNewFile()) {
					throw new TeamRepositoryException(
							NLS.bind(Messages.GMT_FOLDEREXPORT_IOERROR_CREATE, xmlFile.toString()));
				}
				if (!xmlFile.canWrite()) {
					throw new TeamRepositoryException(
							NLS.bind(Messages.GMT_FOLDEREXPORT_IOERROR_WRITE, xmlFile.toString()));
				}
				/*
				 * 89: finishDocument() - Construct a BufferedWriter instance.
				 */
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8"));
				/*
				 * 90: finishDocument() - Write the XML string to the file.
				 */
				bw.write(xmlString);
				/*
				 * 91: finishDocument() - Close the BufferedWriter instance.
				 */
				bw.close();
			}
		} catch (TransformerException e) {
			/*
			 * 51: finishDocument() - Transform document exception.
			 */
			throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_EXCEPTION, exportFile), e);
		} catch (IOException e) {
			/*
			 * 52: finishDocument() - Input/Output exception while writing the
			 * ANT file to the file system.
			 */
			throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDEREXPORT_EXCEPTION, exportFile), e);
		}
		/*
		 * 41: finishDocument() - leave
		 */
		if (dbg.isFlow())
		{
			Debug.leave(dbg, new String[] { simpleName, m });
		}
	}

	/**
	 * Add a remoteFolderMetadataRule element to the task node.
	 * @param version - the current file.
	 * @param name - the property name.
	 * @param value - the property value.
	 *
	 * @throws TeamRepositoryException
	 */
	private void addProperty(IVersionable version, String name, String value) throws TeamRepositoryException {
		// In preview no rule element is built; the caller still logs the match.
		if (!this.preview) {
			/*
			 * 84: addProperty() - Add the folder metadata rule as an Ant element.
			 */
			Element taskElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit",
					"remoteFolderMetadataRule");
			taskElement.setPrefix("xt");
			String path = SCMFileUtils.getFileAncestors(this.wsConnection, this.componentHandle,
					version, this.monitor, this.dbg);
			if (this.zOSsrc) {
				// The path becomes an anchored regex with dots and dollar signs escaped to match
				// literally, e.g. a/b.cbl becomes ^a/b\.cbl$ and x$y becomes ^x\$y$.
				taskElement.setAttribute("match",
						"^" + FileUtil.getZOSsrcPath(path).replaceAll("\\.", "\\\\.").replaceAll("\\$", "\\\\\\$")
								+ "$");
			} else {
				taskElement.setAttribute("match", "^"
						+ FileUtil.getProjectPath(path, this.projectName).replaceAll("\\.", "\\\\.").replaceAll("\\$",
								"\\\\\\$") + "$");
			}
			taskElement.setAttribute("name", name);
			/*
			 * 85: addProperty() - If the export does not have the asis flag set
			 * and a resolver exists for the property keyword.
			 */
			if (!exportAsis && resolverMap.containsKey(name)) {
				IPropertyResolver resolver = resolverMap.get(name);
				String valueText = resolver.getValueText(value);
				/*
				 * 86: addProperty() - If the resolver returned a valueText.
				 */
				if (valueText != null) {
					value = valueText;
					taskElement.setAttribute("value", value);
				} else {
					taskElement.setAttribute("value", value);
				}
			} else {
				taskElement.setAttribute("value", value);
			}
			// With exportProject set, the rule is tied to the project it was found in.
			if (isExportProject()) {
				taskElement.setAttribute("projectName", projectName);
			}
			// Each rule is appended under the remoteFolderMetadata task element made in
			// createDocument.
			taskNode.appendChild(taskElement);
		}
	}

	/**
	 * exportAsis accessor.
	 *
	 * @return exportAsis
	 */
	public final boolean getExportAsis() {
		return exportAsis;
	}

	/**
	 * exportAsis modifier.
	 *
	 * @param exportAsis
	 */
	public final void setExportAsis(boolean exportAsis) {
		this.exportAsis = exportAsis;
		if (dbg.isFlow())
		{
			Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(exportAsis) });
		}
	}

	/**
	 * exportClean accessor.
	 *
	 * @return exportClean
	 */
	public final boolean getExportClean() {
		return exportClean;
	}

	/**
	 * exportClean modifier.
	 *
	 * @param exportClean
	 */
	public final void setExportClean(boolean exportClean) {
		this.exportClean = exportClean;
		if (dbg.isFlow())
		{
			Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(exportClean) });
		}
	}

	/**
	 * exportFile accessor.
	 *
	 * @return exportFile
	 */
	public final String getExportFile() {
		return exportFile;
	}

	/**
	 * exportFile modifier.
	 *
	 * @param exportFile
	 */
	public final void setExportFile(String exportFile) {
		this.exportFile = exportFile;
		if (dbg.isFlow())
		{
			Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(exportFile) });
		}
	}

	/**
	 * exportFolder accessor.
	 *
	 * @return exportFolder
	 */
	public final String getExportFolder() {
		return exportFolder;
	}

	/**
	 * exportFolder modifier.
	 *
	 * @param exportFolder
	 */
	public final void setExportFolder(String exportFolder) {
		this.exportFolder = exportFolder;
		if (dbg.isFlow())
		{
			Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(exportFolder) });
		}
	}

	/**
	 * exportFormat accessor.
	 *
	 * @return exportFormat
	 */
	public final boolean getExportFormat() {
		return exportFormat;
	}

	/**
	 * exportFormat accessor.
	 *
	 * @return exportFormat
	 */
	public final boolean isExportFormat() {
		return exportFormat;
	}

	/**
	 * exportFormat modifier.
	 *
	 * @param exportFormat
	 */
	public final void setExportFormat(boolean exportFormat) {
		this.exportFormat = exportFormat;
		if (dbg.isFlow())
		{
			Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(exportFormat) });
		}
	}

	/**
	 * exportLog accessor.
	 *
	 * @return exportLog
	 */
	public final boolean getExportLog() {
		return exportLog;
	}

	/**
	 * exportLog accessor.
	 *
	 * @return exportLog
	 */
	public final boolean isExportLog() {
		return exportLog;
	}

	/**
	 * exportLog modifier.
	 *
	 * @param exportLog
	 */
	public final void setExportLog(boolean exportLog) {
		this.exportLog = exportLog;
		if (dbg.isFlow())
		{
			Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(exportLog) });
		}
	}

	/**
	 * exportProject accessor.
	 *
	 * @return exportProject
	 */
	public final boolean getExportProject() {
		return exportProject;
	}

	/**
	 * exportProject accessor.
	 *
	 * @return exportProject
	 */
	public final boolean isExportProject() {
		return exportProject;
	}

	/**
	 * exportProject modifier.
	 *
	 * @param exportProject
	 */
	public final void setExportProject(boolean exportProject) {
		this.exportProject = exportProject;
		if (dbg.isFlow())
		{
			Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(exportProject) });
		}
	}

}
