package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.TransformerKeys;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver;
import com.ibm.team.enterprise.systemdefinition.common.util.FileUtil;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.GlobalFileMetadataRule;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.filesystem.client.IShareable;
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
import java.util.Iterator;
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
 * Exports file metadata properties of the files in the content list as
 * globalFileMetadataRule elements of an Ant script. The script is written to
 * the export file in the export folder.
 */
public class GlobalFileMetadataExportTask extends AbstractGlobalFileMetadataTask
{

	/**
	 * Holder returned by createDocument: the document plus the project, target and
	 * globalFileMetadata elements, so that rules and the closing target can be appended later.
	 */
	private class XMLDocument
	{
		Document document;

		Element projectElement;
		Element targetElement;
		Element taskElement;
	}

	/**
	 * Written as the importAsis attribute of the generated task.
	 */
	private boolean exportAsis = false;

	private boolean exportClean = false;

	private String exportFile;

	private String exportFolder;

	/**
	 * On by default. formatHeader and the formatTask and formatComment steps run after
	 * serialization.
	 */
	private boolean exportFormat = true;

	private boolean exportLog = false;

	private boolean exportProject = false;

	private boolean exportType = false;

	/**
	 * The globalFileMetadata element that receives every rule.
	 */
	private Node taskNode;

	private Element lineElement;

	/**
	 * Set only when not in preview. addProperty reads it, and in preview it stays unset.
	 */
	private Document document;

	@Override
	protected boolean doProcessItem(File file, Map<String, String> map) throws TeamRepositoryException
	{
		String mnm = dbg.isOn() ? new Mnm() {} .get() : null;
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);

		String key = getPropertyName();
		String value = getPropertyValue();

		// resolve the rule value unless importAsis is set
		if (!importAsis && key!=null && resolverMap.containsKey(key))
		{
			IPropertyResolver resolver = resolverMap.get(key);

			String text = resolver.getValueAsis(value);
			if (text != null)
			{
				value = text;
			}
		}

		if (key==null)
		{
			// Without a rule name, every property of the file is exported, in key order, one rule
			// each. When exportType is set, type attributes land on the last of these rules.
			Map<String, String> sorted = new TreeMap<String, String>(map);
			Iterator<String> it = sorted.keySet().iterator();
			while (it.hasNext())
			{
				key = it.next();
				addProperty(file, key, sorted.get(key));
				log(NLS.bind(Messages.GMT_FILEEXPORT_RULE_MATCHED, key, new Object[] { file.getName() }));
			}
		}
		else if (map.containsKey(key)) // true for null values
		{
			if (value!=null)
			{
				// With a rule value, the file is exported only when its stored value equals the
				// resolved rule value.
				if (value.equals(map.get(key)))
				{
					addProperty(file, key, map.get(key));
					log(NLS.bind(Messages.GMT_FILEEXPORT_RULE_MATCHED, key, new Object[] { file.getName() }));
				}
			}
			else
			{
				addProperty(file, key, map.get(key));
				log(NLS.bind(Messages.GMT_FILEEXPORT_RULE_MATCHED, key, new Object[] { file.getName() }));
			}
		}

		if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
		// Export never alters the file's metadata, so it always reports no change.
		return false;
	}

	@Override
	protected void doProcess() throws TeamRepositoryException
	{
		String mnm = dbg.isOn() ? new Mnm() {} .get() : null;
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);

		// validate 'exportFile' and 'exportFolder' properties
		if (!Verification.isNonBlank(exportFile)) throw new TeamRepositoryException(Messages.GMT_FILEEXPORT_REQUIRED_EXPORTFILE);
		if (!Verification.isNonBlank(exportFolder)) throw new TeamRepositoryException(Messages.GMT_FILEEXPORT_REQUIRED_EXPORTFOLDER);

		// Both export properties are checked before the base processing runs, so a missing one
		// fails the task first.
		super.doProcess();

		if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
	}

	@Override
	protected void doContentList() throws TeamRepositoryException
	{
		String mnm = dbg.isOn() ? new Mnm() {} .get() : null;
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);

		log(Messages.GMT_FILEEXPORT_TASK_ENTER+ISystemDefinitionConstants.FORMAT_NEWLINE);

		// xml stays null in preview. finishDocument, the only later reader of xml, is guarded by
		// the same flag.
		XMLDocument xml = null;
		if (!preview)
		{
			// create document
			xml = createDocument();
			document = xml.document;
			taskNode = xml.taskElement;
		}

		// process component in repository
		Map<String, IComponent> componentSorted = new TreeMap<String, IComponent>();
		Iterator<IComponent> components = contentList.keySet().iterator();
		while (components.hasNext())
		{
			IComponent component = components.next();
			// Components are sorted by name so the generated script has a stable order. Components
			// with the same name collapse to the last one put.
			componentSorted.put(component.getName(), component);
		}
		Iterator<String> componentIterator = componentSorted.keySet().iterator();
		while (componentIterator.hasNext())
		{
			componentName = componentIterator.next();
			IComponent component = componentSorted.get(componentName);

			// process projects in repository
			Map<String, IVersionable> projectSorted = new TreeMap<String, IVersionable>();
			Iterator<IVersionable> projects = contentList.get(component).keySet().iterator();
			while (projects.hasNext())
			{
				IVersionable project = projects.next();
				// Projects are sorted by name for a stable output order. Projects with the same
				// name in a component collapse to one.
				projectSorted.put(project.getName(), project);
			}
			Iterator<String> projectIterator = projectSorted.keySet().iterator();
			while (projectIterator.hasNext())
			{
				projectName = projectIterator.next();
				IVersionable project = projectSorted.get(projectName);

				// process file items in repository
				Map<String, File> fileSorted = new TreeMap<String, File>();
				Iterator<File> files = contentList.get(component).get(project).iterator();
				while (files.hasNext())
				{
					File file = files.next();
					// The sort key is parent folder name plus file name, for example src/a.cbl.
					// Two files with the same parent name and file name in one project collapse to
					// one entry, and only the last is exported.
					String key = file.getParentFile().getName()+"/"+file.getName();
					fileSorted.put(key, file);
				}
				Iterator<String> fileIterator = fileSorted.keySet().iterator();
				while (fileIterator.hasNext())
				{
					String key = fileIterator.next();
					File file = fileSorted.get(key);
					if (dbg.isItems()) Debug.items(dbg, simpleName, mnm, "File", file.getName());

					try
					{
						processRules(file);
					}
					catch (IOException e)
					{
						throw new TeamRepositoryException(e);
					}
				}
			}
		}

		// finish document
		if (!preview) finishDocument(document, xml.projectElement);

		log(Messages.GMT_FILEEXPORT_TASK_LEAVE+ISystemDefinitionConstants.FORMAT_NEWLINE);

		if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
	}

	@Override
	protected String doProcessLine(IShareable shareable, GlobalFileMetadataRule rule) throws TeamRepositoryException
	{
		// The delimiter is recorded only when exportType is set. Otherwise this step adds nothing.
		if (exportType)
		{
			addLineDelimiter(shareable.getLineDelimiter(monitor).toString());
		}
		return null;
	}

	@Override
	protected String doProcessType(IShareable shareable, GlobalFileMetadataRule rule) throws TeamRepositoryException
	{
		// The content type is recorded only when exportType is set.
		if (exportType)
		{
			addContentType(shareable.getContentType(monitor));
		}
		return null;
	}

	/**
	 * Creates a XML document
	 * @return XMLDocument - document, project node, target node and task node
	 */
	private final XMLDocument createDocument() throws TeamRepositoryException
	{
		String mnm = dbg.isOn() ? new Mnm() {} .get() : null;
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);

		Document document = null;

		XMLDocument xml = new XMLDocument();
		try
		{
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			documentFactory.setNamespaceAware(true);
			DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
			document = documentBuilder.newDocument();

			Comment comment = document.createComment(
					"\n\tLicensed Materials - Property of Sample Vendor\n\t(c) Copyright Sample Vendor 2015, 2018. All Rights Reserved.\n\n\tNote to U.S. Government Users Restricted Rights:\n\tUse, duplication or disclosure restricted by GSA ADP Schedule\n\tContract with Sample Vendor.\n");
			document.appendChild(comment);

			Element project = document.createElement("project");
			project.setAttribute("default", "all");
			project.setAttribute("name", "SystemDefinitions");
			// Binds the xt prefix on the root element. The elements built with the same namespace
			// URI and prefix xt then serialize as xt:name.
			Attr attr = document.createAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xt");
			attr.setValue("antlib:com.ibm.team.build.extensions.toolkit");
			project.setAttributeNode(attr);
			document.appendChild(project);

			Element description = document.createElement("description");
			description.setTextContent("System Definitions");
			project.appendChild(description);

			Comment load = document.createComment(" Load Ant Tasks ");
			project.appendChild(load);

			Element loadBuildExtensions = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "loadBuildExtensions");
			loadBuildExtensions.setPrefix("xt");
			project.appendChild(loadBuildExtensions);

			Comment target = document.createComment(" Build Target ");
			project.appendChild(target);

			Element targetElement = document.createElement("target");
			targetElement.setAttribute("description", "Create metadata definitions");
			targetElement.setAttribute("name", "System.Definitions");
			project.appendChild(targetElement);

			Comment init = document.createComment(" Initialization ");
			targetElement.appendChild(init);

			Element initTask = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "init");
			initTask.setPrefix("xt");
			// Ant property references are written, not values, so the script is resolved by Ant
			// when it runs.
			initTask.setAttribute("repositoryAddress", "${repositoryAddress}");
			initTask.setAttribute("userId", "${userId}");
			initTask.setAttribute("password", "${password}");
			initTask.setAttribute("projectArea", "${projectArea}");
			targetElement.appendChild(initTask);

			Comment task = document.createComment(" File Metadata ");
			targetElement.appendChild(task);

			Element taskElement = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "globalFileMetadata");
			taskElement.setPrefix("xt");
			taskElement.setAttribute("repositoryAddress", "${repositoryAddress}");
			taskElement.setAttribute("userId", "${userId}");
			taskElement.setAttribute("password", "${password}");
			taskElement.setAttribute("clean", Boolean.toString(exportClean));
			// The exportAsis setting becomes the importAsis attribute. Values exported unresolved
			// are then imported without resolving.
			taskElement.setAttribute("importAsis", Boolean.toString(exportAsis));
			// The script references workspaceUUID unless a workspace name was given.
			if (workspaceName==null) taskElement.setAttribute("workspaceUUID", "${workspaceUUID}");
			else taskElement.setAttribute("workspaceName", "${workspaceName}");
			taskElement.setAttribute("zOSsrc", Boolean.toString(zOSsrc));
			targetElement.appendChild(taskElement);

			xml.document = document;
			xml.projectElement = project;
			xml.targetElement = targetElement;
			xml.taskElement = taskElement;
		}
		catch (ParserConfigurationException e)
		{
			throw new TeamRepositoryException(NLS.bind(Messages.GMT_FILEEXPORT_EXCEPTION, exportFile), e);
		}

		if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
		return xml;
	}

	/**
	 * Finishes the XML document and writes script file.
	 * @param document Document
	 * @param project Node
	 * @throws TeamRepositoryException
	 */
	private void finishDocument(Document document, Node project) throws TeamRepositoryException
	{
		String mnm = dbg.isOn() ? new Mnm() {} .get() : null;
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);

		try
		{
			Comment target = document.createComment(" Default Target ");
			project.appendChild(target);

			Element targetElement = document.createElement("target");
			targetElement.setAttribute("description", "Default.Target");
			// The closing target is named all and depends on System.Definitions. This matches the
			// default="all" set on the project element.
			targetElement.setAttribute("depends", "System.Definitions");
			targetElement.setAttribute("name", "all");
			project.appendChild(targetElement);

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			// Indent width for the Apache-derived transformers. The standard INDENT key alone does
			// not fix the amount.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(document);
			transformer.transform(source, result);

			String xmlString = result.getWriter().toString();
			// Formatting is applied to the serialized text, after the transform, not to the DOM.
			if (exportFormat)
			{
				xmlString = TransformerKeys.TransformerUtil.formatHeader(xmlString);
				xmlString = TransformerKeys.TransformerUtil.formatTask(xmlString, ISystemDefinitionConstants.SdcUtil.addNs("init"));
				xmlString = TransformerKeys.TransformerUtil.formatTask(xmlString, ISystemDefinitionConstants.SdcUtil.addNs("globalFileMetadata"));
				xmlString = TransformerKeys.TransformerUtil.formatComment1Task(xmlString);
				xmlString = TransformerKeys.TransformerUtil.formatComment2Task(xmlString);
				xmlString = TransformerKeys.TransformerUtil.formatComment3Task(xmlString);
			}

			if (exportLog) System.out.println(xmlString);

			if (exportFile!=null)
			{
				// prepare folder
				File folder = new File(exportFolder);

				// prepare file
				File file = new File(exportFolder, exportFile);
				// mkdirs runs only when the folder is missing. Its false result is treated as
				// failure.
				if (!folder.exists() && (!folder.mkdirs()))
				{
					throw new TeamRepositoryException(NLS.bind(Messages.GMT_FILEEXPORT_IOERROR_MKDIRS, exportFolder));
				}
				if (!file.exists()&& !file.createNewFile())
				{
					throw new TeamRepositoryException(NLS.bind(Messages.GMT_FILEEXPORT_IOERROR_CREATE, file.toString()));
				}

				// write file
				if (!file.canWrite())
				{
					throw new TeamRepositoryException(NLS.bind(Messages.GMT_FILEEXPORT_IOERROR_WRITE, file.toString()));
				}
				else
				{
					// Written explicitly as UTF-8 to agree with the encoding declared in the XML
					// header. An existing file is truncated and overwritten.
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
					bw.write(xmlString);
					bw.close();
				}
			}
		}
		catch (TransformerException e)
		{
			throw new TeamRepositoryException(NLS.bind(Messages.GMT_FILEEXPORT_EXCEPTION, exportFile), e);
		}
		catch (IOException e)
		{
			throw new TeamRepositoryException(NLS.bind(Messages.GMT_FILEEXPORT_EXCEPTION, exportFile), e);
		}

		if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
	}

	/**
	 * Adds a globalFileMetadataRule element to the globalFileMetadata task
	 */
	private void addProperty(File file, String key, String value)
	{
		if (!preview)
		{
			Element metaRule = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "globalFileMetadataRule");
			metaRule.setPrefix("xt");
			// Remembers the newest rule element. addContentType and addLineDelimiter write to it,
			// so type and delimiter go on the most recently added rule for the file.
			setLineElement(metaRule);

			if (zOSsrc)
			{
				String path = FileUtil.getZOSsrcPath(file);
				// Dots and dollar signs are escaped so the match regex matches only this literal
				// path. For example, path src/A.B$C becomes ^src/A\.B\$C$. The backslash before $
				// in the replacement keeps replaceAll from reading it as a group reference.
				String match = "^" + path.replaceAll("\\.", "\\\\.").replaceAll("\\$", "\\\\\\$") + "$";
				metaRule.setAttribute("match", match);
			}
			else
			{
				String path = FileUtil.getProjectPath(file, projectName);
				// The same escaping as for zOSsrc paths, applied to the path relative to the
				// current project.
				String match = "^" + path.replaceAll("\\.", "\\\\.").replaceAll("\\$", "\\\\\\$") + "$";
				metaRule.setAttribute("match", match);
			}
			metaRule.setAttribute("name", key);

			// Unless exportAsis is set, the stored value is turned into its text form. When the
			// resolver gives null, the raw value is written.
			if (!exportAsis && (resolverMap.containsKey(key)))
			{
				IPropertyResolver resolver = resolverMap.get(key);

				String text = resolver.getValueText(value);
				if (text != null)
				{
					metaRule.setAttribute("value", text);
				}
				else
				{
					metaRule.setAttribute("value", value);
				}
			}
			else metaRule.setAttribute("value", value);

			// The projectName attribute is added only when exportProject is set.
			if (isExportProject()) metaRule.setAttribute("projectName", projectName);

			// Rules are appended to the globalFileMetadata task element in the order files and
			// keys are processed.
			taskNode.appendChild(metaRule);
		}
	}

	/**
	 * Adds the contentType attribute to the current globalFileMetadataRule element
	 * @param contentType String
	 */
	private void addContentType(String contentType)
	{
		// In preview no document exists, so the call does nothing.
		if (!preview) getLineElement().setAttribute("contentType", contentType);
	}

	/**
	 * Add the lineDelimiter attribute to the current globalFileMetadataRule element
	 * @param lineDelimiter String
	 */
	private void addLineDelimiter(String lineDelimiter)
	{
		if (!preview) getLineElement().setAttribute("lineDelimiter", lineDelimiter);
	}

	/**
	 * @return the lineElement
	 */
	public Element getLineElement()
	{
		return lineElement;
	}

	/**
	 * @param lineElement the lineElement to set
	 */
	public void setLineElement(Element lineElement)
	{
		this.lineElement = lineElement;
	}

	/**
	 * Gets the exportAsis flag. This flag prevents resolving of property values
	 * during export processing.
	 * @return boolean
	 */
	public final boolean getExportAsis()
	{
		return exportAsis;
	}

	/**
	 * Sets the exportAsis flag. This flag prevents resolving of property values
	 * during export processing.
	 * @param exportAsis boolean
	 */
	public final void setExportAsis(boolean exportAsis)
	{
		this.exportAsis = exportAsis;

		if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm() {} .get(), LogString.valueOf(exportAsis));
	}

	/**
	 * Gets the value of the clean attribute of the generated task.
	 * @return boolean
	 */
	public final boolean getExportClean()
	{
		return exportClean;
	}

	/**
	 * Sets the value of the clean attribute of the generated task.
	 * @param exportClean boolean
	 */
	public final void setExportClean(boolean exportClean)
	{
		this.exportClean = exportClean;

		if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm() {} .get(), LogString.valueOf(exportClean));
	}

	/**
	 * Gets the name of the output file
	 * @return String
	 */
	public final String getExportFile()
	{
		return exportFile;
	}

	/**
	 * Sets the name of the output file
	 * @param exportFile String
	 */
	public final void setExportFile(String exportFile)
	{
		this.exportFile = exportFile;

		if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm() {} .get(), LogString.valueOf(exportFile));
	}

	/**
	 * Gets the name of the output folder
	 * @return String
	 */
	public final String getExportFolder()
	{
		return exportFolder;
	}

	/**
	 * Sets the name of the output folder
	 * @param exportFolder String
	 */
	public final void setExportFolder(String exportFolder)
	{
		this.exportFolder = exportFolder;

		if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm() {} .get(), LogString.valueOf(exportFolder));
	}

	/**
	 * Flag to indicate formatting of output file
	 * @return boolean
	 */
	public final boolean getExportFormat()
	{
		return exportFormat;
	}

	/**
	 * Flag to indicate formatting of output file
	 * @return boolean
	 */
	public final boolean isExportFormat()
	{
		return exportFormat;
	}

	/**
	 * Flag to indicate formatting of output file
	 * @param exportFormat boolean
	 */
	public final void setExportFormat(boolean exportFormat)
	{
		this.exportFormat = exportFormat;

		if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm() {} .get(), LogString.valueOf(exportFormat));
	}

	/**
	 * Flag to indicate output file is written to standard output
	 * @return boolean
	 */
	public final boolean getExportLog()
	{
		return exportLog;
	}

	/**
	 * Flag to indicate output file is written to standard output
	 * @return boolean
	 */
	public final boolean isExportLog()
	{
		return exportLog;
	}

	/**
	 * Flag to indicate output file is written to standard output
	 * @param exportLog boolean
	 */
	public final void setExportLog(boolean exportLog)
	{
		this.exportLog = exportLog;

		if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm() {} .get(), LogString.valueOf(exportLog));
	}

	/**
	 * Flag to indicate inclusion of projectName attribute in globalFileMetadataRule elements
	 * @return boolean
	 */
	public final boolean getExportProject()
	{
		return exportProject;
	}

	/**
	 * Flag to indicate inclusion of projectName attribute in globalFileMetadataRule elements
	 * @return boolean
	 */
	public final boolean isExportProject()
	{
		return exportProject;
	}

	/**
	 * Flag to indicate inclusion of projectName attribute in globalFileMetadataRule elements
	 * @param exportProject boolean
	 */
	public final void setExportProject(boolean exportProject)
	{
		this.exportProject = exportProject;

		if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm() {} .get(), LogString.valueOf(exportProject));
	}

	/**
	 * Flag to indicate extraction of content type and line delimiter. If true, the
	 * contentType and lineDelimiter attributes are included in the globalFileMetadataRule
	 * element for each file.
	 * @return boolean
	 */
	public final boolean getExportType()
	{
		return exportType;
	}

	/**
	 * Flag to indicate extraction of content type and line delimiter. If true, the
	 * contentType and lineDelimiter attributes are included in the globalFileMetadataRule
	 * element for each file.
	 * @param exportType boolean
	 */
	public final void setExportType(boolean exportType)
	{
		this.exportType = exportType;

		if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm() {} .get(), LogString.valueOf(exportType));
	}
}
