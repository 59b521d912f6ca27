/*
 * Ties an IBM i Eclipse project's root folder to its source and object libraries by storing the
 * UUIDs of matching resource definitions as versionable properties on that folder.
 * validateProjectFile first requires a readable .project file whose natures include the IBM i
 * perspective nature. processProjectRootDir then finds the folder's shareable and resolves the
 * configured library names against the resource definitions held by the shared InitTask instance.
 * It writes the two properties only when they differ from the current ones, then hands each plain,
 * non-dot file in the root to the inherited per-file processing. Folder-level metadata is not
 * processed.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractResolveMetadataTask;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * IBM i metadata resolver to add / change information in a workspace based on the contents of an Eclipse project.
 *
 */
public class ResolveMetadataTask extends AbstractResolveMetadataTask {
	
	/**
	 * Prefix of hidden file names, which the root-file loop skips.
	 */
	private static final String DOT = "."; //$NON-NLS-1$
	private static final String ZERO_LENGTH_STRING = "";

	/**
	 * File name of the Eclipse project description that validateProjectFile reads.
	 */
	private static final String PROJECT = ".project"; //$NON-NLS-1$
	private static final String PROJECT_DESCRIPTION = "projectDescription"; //$NON-NLS-1$
	private static final String NATURES = "natures"; //$NON-NLS-1$
	private static final String NATURE = "nature"; //$NON-NLS-1$
	/**
	 * Nature that marks the project as IBM i; if it is absent, validation fails.
	 */
	private static final String COM_IBM_ETOOLS_ISERIES_PERSPECTIVE_NATURE = "com.ibm.etools.iseries.perspective.nature"; //$NON-NLS-1$
	
	/**
	 * Names of resource definitions to look up, set as task attributes. The empty default means no
	 * lookup, so the matching property is removed when an update runs.
	 */
	private String sourcelibrary = ZERO_LENGTH_STRING;
	private String objectlibrary = ZERO_LENGTH_STRING;
	
	/**
	 * process the metadata for the specified folder
	 * @param dir
	 */
	@Override
	protected void processFolderMetadata(File dir) {
		//No-Op
	}

	/**
	 * Validate the sourcepath specifies an IBM i project
	 */
	@Override
	protected void validateProjectFile(String projectRoot) {
		// Joins the root and .project with the platform separator; for example, a root of /ws/app
		// gives /ws/app/.project on Unix.
		File projectFile = new File(new StringBuffer(projectRoot).append(File.separator).append(PROJECT).toString());
		if (!projectFile.exists()) {
			throw new BuildException(NLS.bind(Messages.PROJECT_FILE_NOT_FOUND, projectRoot));
		}
		if (!projectFile.canRead()) {
			throw new BuildException(Messages.PROJECT_FILE_NOT_READABLE);
		}

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		Document doc = null;
		try {
			// reject DOCTYPE declarations so no external entities are resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new BuildException(e);
		}
		try {
			doc = db.parse(projectFile);
		} catch (SAXException e) {
			throw new BuildException(e);
		} catch (IOException e) {
			throw new BuildException(e);
		}
		// Only the first projectDescription and the first natures element inside it are used;
		// every nature element under that natures element is then scanned.
		NodeList projectDescriptions = doc.getElementsByTagName(PROJECT_DESCRIPTION);
		Element projectDescription = (Element) projectDescriptions.item(0);
		NodeList naturesNodes = projectDescription.getElementsByTagName(NATURES);
		Element naturesElement = (Element) naturesNodes.item(0);
		NodeList natureNodes = naturesElement.getElementsByTagName(NATURE);		
		int length = natureNodes.getLength();
		boolean antzBuild = false;
		for (int i = 0; i < length; i++) {			
			Element nature = (Element) natureNodes.item(i);
			// Trimming lets a nature written on an indented line with surrounding whitespace still
			// match exactly.
			String text = nature.getTextContent().trim();
			if (COM_IBM_ETOOLS_ISERIES_PERSPECTIVE_NATURE.equals(text)) {
				antzBuild = true;
			}
		}
		// The project passes if any one of its natures equals the IBM i nature.
		if (!antzBuild) {
			throw new BuildException(Messages.NOT_IBMI_PROJECT);
		}
	}

	/**
	 * specialized processing for root directory files in determining
	 * the proper source and object library shareables to associate with
	 * the local files.
	 */
	@Override
	protected File[] processProjectRootDir(String projectRoot) {
		File projectRootDir = new File(projectRoot);
		String path = projectRootDir.getAbsolutePath();
		// Make the target project path relative to the sandbox root
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPath sourceFilePath = new Path(path);
		IShareable sourceShareable;
		// When no sandbox check if IResource objects exist for this file.
		if (sandbox == null) {
			// Without a sandbox, the folder must already be known to the Eclipse workspace, and
			// its shareable comes from the resource's adapter.
			IResource eclipseResource = root.getContainerForLocation(sourceFilePath);
			sourceShareable = (IShareable) eclipseResource.getAdapter(IShareable.class);
		} else {
			// With a sandbox, the path is made relative to the inherited rootLocation and looked
			// up as a folder.
			ILocation location = new PathLocation(sourceFilePath);
			IRelativeLocation relativeLocation = location.getLocationRelativeTo(rootLocation);
			ResourceType typeHint = ResourceType.FOLDER;
			sourceShareable = sandbox.findShareable(relativeLocation, typeHint);
		}
		try {
			IMetadataProperties versionableProperties = sourceShareable.getMetadataProperties(new NullProgressMonitor());
			IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());
			Map<String, String> propertyMap = versionableProperties.getCurrentProperties();
			// Current values of the two library properties, null when the folder has none; they
			// are compared with the resolved values to decide whether to write.
			String currentSourceLibraryValue = propertyMap.get("team.enterprise.source.library"); //$NON-NLS-1$
			String currentObjectLibraryValue = propertyMap.get("team.enterprise.object.library"); //$NON-NLS-1$
			String sourceLibraryValue = null;
			String objectLibraryValue = null;
			if (isClean()) {
				sourceLibraryValue = ZERO_LENGTH_STRING;
				objectLibraryValue = ZERO_LENGTH_STRING;
			} else {
				Set<IResourceDefinition> resDefs = null;
				try {
					// Resource definitions come from the shared InitTask instance, and its checked
					// failures are wrapped in BuildException.
					resDefs = ((InitTask) InitTask.getInstance()).getResourceDefinitions();
				} catch (IllegalArgumentException e) {
					throw new BuildException(e);
				} catch (TeamRepositoryException e) {
					throw new BuildException(e);
				}
				if (resDefs != null) {
					if (sourcelibrary != null && sourcelibrary.length() > 0) {
						boolean found = false;
						// The loop does not stop at the first match, so if several definitions
						// share the name, the UUID of the last one in iteration order is used. If
						// none match, the value stays null.
						for (IResourceDefinition resDef : resDefs) {
							if (sourcelibrary.equals(resDef.getName())) {
								found = true;
								log(NLS.bind(Messages.RES_DEF_FOUND_FOR_SOURCE_LIB, sourcelibrary), Project.MSG_INFO);
								String uuid = resDef.getUuid();
								sourceLibraryValue = uuid;
							}
						}
						if (!found) {
							log(NLS.bind(Messages.RES_DEF_NOT_FOUND_FOR_SOURCE_LIB, sourcelibrary), Project.MSG_INFO);
						}
					}
					if (objectlibrary != null && objectlibrary.length() > 0) {
						boolean found = false;
						for (IResourceDefinition resDef : resDefs) {
							if (objectlibrary.equals(resDef.getName())) {
								found = true;
								log(NLS.bind(Messages.RES_DEF_FOUND_FOR_OBJECT_LIB, objectlibrary), Project.MSG_INFO);
								String uuid = resDef.getUuid();
								objectLibraryValue = uuid;
							}
						}
						if (!found) {
							log(NLS.bind(Messages.RES_DEF_NOT_FOUND_FOR_OBJECT_LIB, objectlibrary), Project.MSG_INFO);
						}
					}
				}
				// Writes only when a value changed or a property is missing. For example, if the
				// current source UUID equals the resolved one but no object property exists, the
				// null check still forces an update that keeps the source value and sets or
				// removes the object key.
				if (currentSourceLibraryValue == null || !currentSourceLibraryValue.equals(sourceLibraryValue)
						|| currentObjectLibraryValue == null || !currentObjectLibraryValue.equals(objectLibraryValue)) {
					Map<String, String> newPropertyMap = new HashMap<String, String>();
					// Starts from a copy of all current properties so that unrelated ones are
					// kept.
					newPropertyMap.putAll(propertyMap);
					// A null or empty resolved value removes the key instead of storing an empty
					// string.
					if (sourceLibraryValue != null && sourceLibraryValue.length() != 0) {
						newPropertyMap.put("team.enterprise.source.library", sourceLibraryValue); //$NON-NLS-1$
					} else {
						newPropertyMap.remove("team.enterprise.source.library"); //$NON-NLS-1$
					}
					if (objectLibraryValue != null && objectLibraryValue.length() != 0) {
						newPropertyMap.put("team.enterprise.object.library", objectLibraryValue); //$NON-NLS-1$
					} else {
						newPropertyMap.remove("team.enterprise.object.library"); //$NON-NLS-1$
					}
					// The new map is applied to the folder's shareable through the properties
					// operation; nothing is written until run is called.
					operation.setProperties(sourceShareable, newPropertyMap);
					operation.run(new NullProgressMonitor());
				}
			}
		} catch (FileSystemException e) {
			throw new BuildException(e);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}


		// Process only the files directly in the project root, skipping directories and dot files
		File[] files = projectRootDir.listFiles();
		try {
			for (File file: files) {			
				// Subfolders are not entered here, and only plain files directly in the root are
				// processed.
				if (!file.isDirectory() && !file.getName().startsWith(DOT)) {
					processFileProperties(file, true);
				}
			}
		} catch (IllegalArgumentException e) {
			throw new BuildException(e);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}		
		
		// The returned array is the unfiltered listing, with directories and dot files included.
		return files;
	}

	/**
	 * @return the sourcelibrary
	 */
	public String getSourcelibrary() {
		return sourcelibrary;
	}

	/**
	 * @param sourcelibrary the sourcelibrary to set
	 */
	public void setSourcelibrary(String sourcelibrary) {
		// Null is accepted; like an empty name, it skips the source library lookup.
		this.sourcelibrary = sourcelibrary;
	}

	/**
	 * @return the objectlibrary
	 */
	public String getObjectlibrary() {
		return objectlibrary;
	}

	/**
	 * @param objectlibrary the objectlibrary to set
	 */
	public void setObjectlibrary(String objectlibrary) {
		// Null is accepted; like an empty name, it skips the object library lookup.
		this.objectlibrary = objectlibrary;
	}	
}
