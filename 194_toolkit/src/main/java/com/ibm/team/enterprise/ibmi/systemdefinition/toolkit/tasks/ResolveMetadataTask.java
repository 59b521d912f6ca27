package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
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
import com.ibm.team.scm.common.internal.util.XMLUtil;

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
 * Ant task for resolving the metadata properties for IBM i-specific source
 * members in a stream.
 */
public class ResolveMetadataTask extends AbstractResolveMetadataTask {

	private static final String DOT = "."; //$NON-NLS-1$
	private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
	private static final String PROJECT = ".project"; //$NON-NLS-1$
	private static final String PROJECT_DESCRIPTION = "projectDescription"; //$NON-NLS-1$
	private static final String NATURES = "natures"; //$NON-NLS-1$
	private static final String NATURE = "nature"; //$NON-NLS-1$
	private static final String COM_IBM_ETOOLS_ISERIES_PERSPECTIVE_NATURE = "com.ibm.etools.iseries.perspective.nature"; //$NON-NLS-1$

	/**
	 * Empty by default, which means no library lookup; a null value set through the setter behaves
	 * the same.
	 */
	private String sourcelibrary = ZERO_LENGTH_STRING;
	private String objectlibrary = ZERO_LENGTH_STRING;

	protected void processFolderMetadata(File dir) {
		// no-op
	}

	protected void validateProjectFile(String projectRoot) {
		// The .project file is looked for directly in projectRoot. A missing file and an
		// unreadable file fail with different messages.
		File projectFile = new File(new StringBuffer(projectRoot)
				.append(File.separator).append(PROJECT).toString());
		if (!projectFile.exists()) {
			throw new BuildException(NLS.bind(
					Messages.PROJECT_FILE_NOT_FOUND, projectRoot));
		}
		if (!projectFile.canRead()) {
			throw new BuildException(Messages.PROJECT_FILE_NOT_READABLE);
		}
		DocumentBuilderFactory dbf;
		DocumentBuilder db = null;
		Document doc = null;
		try {
			dbf = XMLUtil.getSecureDocumentBuilderFactory();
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
		// Only the first projectDescription element and the first natures element are read.
		NodeList nl = doc.getElementsByTagName(PROJECT_DESCRIPTION);
		Element element = (Element) nl.item(0);

		// Get the array of natures declared in the .project file
		NodeList nl2 = element.getElementsByTagName(NATURES);
		Element element2 = (Element) nl2.item(0);
		NodeList nl3 = element2.getElementsByTagName(NATURE);
		int length = nl3.getLength();
		boolean antzBuild = false;
		for (int i = 0; i < length; i++) {
			Element nature = (Element) nl3.item(i);
			// The text is trimmed, so whitespace or line breaks around the nature id still match.
			String text = nature.getTextContent().trim();
			// determine if this project has the iSeries perspective nature
			if (COM_IBM_ETOOLS_ISERIES_PERSPECTIVE_NATURE.equals(text)) {
				antzBuild = true;
			}
		}
		// The project must declare the iSeries perspective nature among its natures; any other
		// project stops the build.
		if (!antzBuild) {
			throw new BuildException(Messages.NOT_IBMI_PROJECT);
		}
	}

	/**
	 * Set the library properties on the project root directory in accordance
	 * with the sourcelibrary and objectlibrary attributes set on the Ant task,
	 * then process the properties of each file in that directory.
	 * 
	 * @param projectRoot
	 *            The absolute path of the directory that is the root of the
	 *            iSeries project.
	 */
	protected File[] processProjectRootDir(String projectRoot) {
		File projectRootDir = new File(projectRoot);
		String path = projectRootDir.getAbsolutePath();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPath sourceFilePath = new Path(path);
		IShareable sourceShareable;

		// Without a sandbox the folder is found through the Eclipse workspace. With one, it is
		// resolved relative to rootLocation and hinted as a folder.
		if (sandbox == null) {
			IResource eclipseResource = root
					.getContainerForLocation(sourceFilePath);
			sourceShareable = (IShareable) eclipseResource
					.getAdapter(IShareable.class);
		} else {
			ILocation location = new PathLocation(sourceFilePath);
			IRelativeLocation relativeLocation = location
					.getLocationRelativeTo(rootLocation);
			ResourceType typeHint = ResourceType.FOLDER;
			sourceShareable = sandbox.findShareable(relativeLocation, typeHint);
		}

		// Now that we have the shareable, set up the properties.
		try {
			IMetadataProperties versionableProperties = sourceShareable
					.getMetadataProperties(new NullProgressMonitor());
			// The operation is created up front but runs only when a library property actually
			// changes.
			IChangePropertiesOperation operation = IOperationFactory.instance
					.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());
			Map<String, String> propertyMap = versionableProperties
					.getCurrentProperties();
			String currentSourceLibraryValue = propertyMap
					.get("team.enterprise.source.library"); //$NON-NLS-1$
			String currentObjectLibraryValue = propertyMap
					.get("team.enterprise.object.library"); //$NON-NLS-1$
			String sourceLibraryValue = null;
			String objectLibraryValue = null;
			if (isClean()) {
				// In clean mode the library values are empty.
				sourceLibraryValue = ZERO_LENGTH_STRING;
				objectLibraryValue = ZERO_LENGTH_STRING;
			} else {
				// Using the resource definitions from the run time, look up
				// the UUIDs of the resource definitions for the source and
				// object libraries.
				Set<IResourceDefinition> resDefs = null;
				try {
					resDefs = ((InitTask) InitTask.getInstance())
							.getResourceDefinitions();
				} catch (IllegalArgumentException e) {
					throw new BuildException(e);
				} catch (TeamRepositoryException e) {
					throw new BuildException(e);
				}
				if (resDefs != null) {
					boolean found = false;
					// A null or empty library attribute skips the lookup and leaves the value
					// null, so the property is removed below.
					if (sourcelibrary != null && sourcelibrary.length() > 0) {
						for (IResourceDefinition resDef : resDefs) {
							// Names match exactly and case-sensitively. If several resource
							// definitions share the name, the one met last in the loop supplies
							// the UUID.
							if (sourcelibrary.equals(resDef.getName())) {
								found = true;
								log(NLS.bind(Messages.RES_DEF_FOUND_FOR_SOURCE_LIB,sourcelibrary), Project.MSG_INFO);
								String uuid = resDef.getItemId()
										.getUuidValue();
								sourceLibraryValue = uuid;
							}
						}
						// A missing definition is only logged. The value stays null and the stored
						// property is removed, rather than the build failing.
						if (!found) {
							log(NLS.bind(Messages.RES_DEF_NOT_FOUND_FOR_SOURCE_LIB,sourcelibrary), Project.MSG_INFO);
						}
					}
					if (objectlibrary != null && objectlibrary.length() > 0) {
						// Reset so that a source library hit does not count as an object library
						// hit.
						found = false;
						for (IResourceDefinition resDef : resDefs) {
							if (objectlibrary.equals(resDef.getName())) {
								found = true;
								log(NLS.bind(Messages.RES_DEF_FOUND_FOR_OBJECT_LIB,objectlibrary), Project.MSG_INFO);
								String uuid = resDef.getItemId()
										.getUuidValue();
								objectLibraryValue = uuid;
							}
						}
						if (!found) {
							log(NLS.bind(Messages.RES_DEF_NOT_FOUND_FOR_OBJECT_LIB,objectlibrary), Project.MSG_INFO);
						}
					}
				}
				// Now, check to see if we have new properties that differ from
				// the old properties.
				// If this the case, set the library properties on the project
				// root directory.

				if (currentSourceLibraryValue == null
						|| !currentSourceLibraryValue.equals(sourceLibraryValue)
						|| currentObjectLibraryValue == null
						|| !currentObjectLibraryValue
								.equals(objectLibraryValue)) {
					// Reached when either stored value is missing or differs from the new one. A
					// missing stored value triggers a write even when the new value is also empty.
					// Example: the stored source value is UUID A and no definition is found now,
					// so A differs from null and the key is dropped.
					Map<String, String> newPropertyMap = new HashMap<String, String>();
					// Copying the whole map keeps every other metadata property; only the two
					// library keys change.
					newPropertyMap.putAll(propertyMap);
					// An empty or null value removes the key instead of storing an empty string.
					if (sourceLibraryValue != null
							&& sourceLibraryValue.length() != 0) {
						newPropertyMap.put("team.enterprise.source.library", //$NON-NLS-1$
								sourceLibraryValue);
					} else {
						newPropertyMap.remove("team.enterprise.source.library"); //$NON-NLS-1$
					}
					if (objectLibraryValue != null
							&& objectLibraryValue.length() != 0) {
						newPropertyMap.put("team.enterprise.object.library", //$NON-NLS-1$
								objectLibraryValue);
					} else {
						newPropertyMap.remove("team.enterprise.object.library"); //$NON-NLS-1$
					}
					operation.setProperties(sourceShareable, newPropertyMap);
					operation.run(new NullProgressMonitor());
				}
			}
		} catch (FileSystemException e) {
			throw new BuildException(e);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}

		// Go through the rest of the non-folder files and set their properties.
		File[] files = projectRootDir.listFiles();
		try {
			for (File file : files) {
				// skip directories and files with names that start with "."
				if (!file.isDirectory() && !file.getName().startsWith(DOT)) {
					processFileProperties(file, true);
				}
			}
		} catch (IllegalArgumentException e) {
			throw new BuildException(e);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
		return files; // all entries of the project root directory
	}

	/**
	 * Processes any HFS directories in the project.
	 * 
	 * This is a stub for iSeries, since iSeries does not have to take HFS
	 * directories into consideration.
	 * 
	 * @param projectRootDir
	 * 
	 * @return An empty array.
	 */
	protected File[] processProjectRootHFSDir(String projectRootDir) {
		return new File[0];
	}

	public String getSourcelibrary() {
		return sourcelibrary;
	}

	public void setSourcelibrary(String sourcelibrary) {
		this.sourcelibrary = sourcelibrary;
	}

	public String getObjectlibrary() {
		return objectlibrary;
	}

	public void setObjectlibrary(String objectlibrary) {
		this.objectlibrary = objectlibrary;
	}

}
