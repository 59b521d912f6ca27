package com.ibm.team.enterprise.common.client.util;

import com.ibm.team.enterprise.common.common.ZComponentNature;
import com.ibm.team.enterprise.common.common.ZHfsComponentNature;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IFileContentManager;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * General Utility class used to check the property and structure of the RAD for
 * z/OS components and objects.
 * 
 */
public class ZComponentUtils {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private ZComponentUtils() {
	}

	/**
	 * Gets the zOS project for the given project name
	 * 
	 * @param projectName
	 *            The name of project
	 * @return The IProject of the given name
	 */
	public static IProject getProject(String projectName) {
		// Returns a handle even when no such project exists, so callers must check existence
		// separately.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	}

	/**
	 * Gets the folder with the given container name inside the
	 * <strong>zOSsrc</strong> folder of the given project.
	 * 
	 * @param projectName
	 * @param containerName
	 * @return the container folder, or <code>null</code> if there is no project
	 */
	public static IFolder getContainer(String projectName, String containerName) {
		IFolder container = null;
		IProject project = getProject(projectName);
		if (project != null) {
			// For example, ("P", "COBOL") gives P/zOSsrc/COBOL. The folder itself may not exist.
			container = project.getFolder(new Path("zOSsrc/" + containerName));

		}
		return container;
	}

	/**
	 * Returns true if the given project name is a Z component project in the
	 * local workspace, false otherwise.
	 * 
	 * @param projectName
	 * @return
	 */
	public static boolean isZComponentProject(String projectName) {
		return isZComponentProject(projectName, ZComponentNature.ID);
	}

	/**
	 * Returns true if the given project name is a Z HFS component project in
	 * the local workspace, false otherwise.
	 * 
	 * @param projectName
	 * @return
	 */
	public static boolean isZHfsComponentProject(String projectName) {
		return isZComponentProject(projectName, ZHfsComponentNature.ID);
	}

	/**
	 * Helper method to return true if the given project name of the type with
	 * the specified nature id.
	 * 
	 * @param projectName
	 * @param nature
	 * @return
	 */
	private static boolean isZComponentProject(String projectName, String nature) {
		boolean hasNature = false;
		IProject project = getProject(projectName);
		if (project != null && project.exists()) {
			try {
				// hasNature throws for a closed project, and that case is reported as false.
				hasNature = project.hasNature(nature);
			} catch (CoreException e) {
				// Ignore -> Return hasNature=false
			}
		}
		return hasNature;
	}

	/**
	 * Returns true if the given file handle represents a Z component project,
	 * false otherwise.
	 * 
	 * @param configuration
	 * @param contentManager
	 * @param fileItemHandle
	 * @return
	 */
	public static boolean isZComponentProject(IConfiguration configuration,
			IFileContentManager contentManager, IFileItemHandle fileItemHandle)
			throws Exception {
		return isZComponentProject(configuration, contentManager,
				fileItemHandle, ZComponentNature.ID);
	}

	/**
	 * Returns true if the given file handle represents a Z HFS component
	 * project, false otherwise.
	 * 
	 * @param configuration
	 * @param contentManager
	 * @param fileItemHandle
	 * @return
	 */
	public static boolean isZHfsComponentProject(IConfiguration configuration,
			IFileContentManager contentManager, IFileItemHandle fileItemHandle)
			throws Exception {
		return isZComponentProject(configuration, contentManager,
				fileItemHandle, ZHfsComponentNature.ID);
	}

	/**
	 * Returns true if the given FileItemHandle is a .project file which
	 * represents a Z component of the specified nature type, false otherwise.
	 * 
	 * @param configuration
	 * @param contentManager
	 * @param fileItemHandle
	 * @param nature
	 * @return
	 */
	private static boolean isZComponentProject(IConfiguration configuration,
			IFileContentManager contentManager,
			IFileItemHandle fileItemHandle, String nature) throws Exception {
		boolean result = false;

		Document doc;
		// Fetches with a null monitor. Any fetch, read or parse failure is thrown to the caller
		// rather than reported as false.
		IFileItem fileItem = (IFileItem) configuration.fetchCompleteItem(
				fileItemHandle, null);
		// Retrieve the content of the file
		InputStream inputStream = contentManager
				.retrieveContentStream(fileItem, fileItem.getContent(), null);

		// Parse the content and look for the nature
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// Do not process DTDs or external entities
		docBuilderFactory.setFeature(
				"http://apache.org/xml/features/disallow-doctype-decl", true);
		// Because DOCTYPE declarations are disallowed above, a .project file that contains one
		// fails to parse with an exception.
		docBuilderFactory.setXIncludeAware(false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		doc = docBuilder.parse(inputStream);
		// Every nature element anywhere in the document counts, whatever its parent element.
		NodeList list = doc.getElementsByTagName("nature");
		for (int i = 0; i < list.getLength() && result == false; i++) {
			Node node = list.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element el = (Element) node;
				// The whole text content must match exactly and case-sensitively, so surrounding
				// whitespace prevents a match. The loop stops at the first match.
				if (el.getTextContent().equals(nature)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Used to return all the projects which are z component zProjects in the
	 * current workspace.
	 * 
	 * @return
	 */
	public static IProject[] getZComponentProjects() {
		return getZComponentProjects(ZComponentNature.ID);
	}

	/**
	 * Used to return all the projects which are z HFS component projects in
	 * the current workspace.
	 * 
	 * @return
	 */
	public static IProject[] getZHfsComponentProjects() {
		return getZComponentProjects(ZHfsComponentNature.ID);
	}

	/**
	 * Used to return all the projects in the current workspace which have
	 * the given nature.
	 * 
	 * @return
	 */
	private static IProject[] getZComponentProjects(String nature) {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();
		ArrayList<IProject> projectList = new ArrayList<IProject>();
		for (int i = 0; i < projects.length; i++) {
			try {
				// A closed or missing project throws here and is left out. When nothing matches,
				// the result is an empty array, not null.
				if (projects[i].hasNature(nature)) {
					projectList.add(projects[i]);
				}
			} catch (CoreException e) {
				// Ignore. Project does not have nature
			}
		}
		IProject[] buildZProjects = new IProject[projectList.size()];
		return projectList.toArray(buildZProjects);
	}

	/**
	 * Used to return all the marked z folders in a given z project
	 * 
	 * @param projectName
	 * @return
	 */
	public static IFolder[] getZFolders(String projectName) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(projectName);

		try {
			// Only the z component nature is checked here, not the HFS nature.
			if (project != null && project.hasNature(ZComponentNature.ID)) {
				IFolder buildZResourceFolder = project.getFolder("zOSsrc");
				// This throws if zOSsrc does not exist, so the method returns null rather than an
				// empty array.
				IResource[] resources = buildZResourceFolder.members();
				ArrayList<IResource> containerList = new ArrayList<IResource>();
				for (int i = 0; i < resources.length; i++) {
					// Only direct child folders are returned; files and deeper folders are
					// skipped.
					if (resources[i].getType() == IResource.FOLDER) {
						containerList.add(resources[i]);
					}

				}
				IFolder[] containers = new IFolder[containerList.size()];
				return containerList.toArray(containers);
			}
		} catch (CoreException ce) {
			return null;
		}
		return null;

	}

	/**
	 * Builds a string of the given elements, each followed by a comma.
	 * 
	 * @param elements
	 * @return
	 */
	public static String buildCSList(List<String> elements) {
		StringBuffer sBuf = new StringBuffer();
		int numElements = elements == null ? 0 : elements.size();
		for (int i = 0; i < numElements; i++) {
			// Every element, including the last, is followed by a comma: [a, b] gives "a,b,". A
			// null or empty list gives "", and a null element appears as "null".
			sBuf.append(elements.get(i) + ",");
		}
		return sBuf.toString();
	}

	/**
	 * Check to see if the element is a project with the z component nature.
	 * 
	 * @param element
	 * @return
	 * @throws CoreException
	 */
	public static boolean isZComponentProject(Object element)
			throws CoreException {
		// A CoreException from hasNature, for example on a closed project, reaches the caller.
		if (element != null && element instanceof IProject
				&& ((IProject) element).hasNature(ZComponentNature.ID)) {
			return true;
		}
		return false;
	}

	/**
	 * Check to see if the element is a project with the z HFS component
	 * nature.
	 * 
	 * @param element
	 * @return
	 * @throws CoreException
	 */
	public static boolean isZHfsComponentProject(Object element)
			throws CoreException {
		if (element != null && element instanceof IProject
				&& ((IProject) element).hasNature(ZHfsComponentNature.ID)) {
			return true;
		}
		return false;
	}

	/**
	 * Check to see if the element is a z source folder. A z source folder must
	 * have the <strong>zOSsrc</strong> name and be in a z component project
	 * folder.
	 * 
	 * @param element
	 * @return
	 * @throws CoreException
	 */
	public static boolean isZSourceFolder(Object element) throws CoreException {
		boolean flag = false;
		if (element != null && element instanceof IFolder) {
			IFolder folder = (IFolder) element;
			if (folder.getParent() == folder.getProject()) {
				// The name match is exact and case-sensitive. Only the z component nature
				// qualifies, not the HFS nature.
				if (isZComponentProject(folder.getProject())
						&& folder.getName().equals("zOSsrc")) {
					flag = true;
				}
			}
		}

		return flag;
	}

	/**
	 * Check to see if the element is a z binary folder. A z binary folder must
	 * have the <strong>.zOSbin</strong> name and be in a z component project
	 * folder.
	 * 
	 * @param element
	 * @return
	 * @throws CoreException
	 */
	public static boolean isZBinSourceFolder(Object element)
			throws CoreException {
		boolean flag = false;
		if (element != null && element instanceof IFolder) {
			IFolder folder = (IFolder) element;
			if (folder.getParent() == folder.getProject()) {
				if (isZComponentProject(folder.getProject())
						&& folder
								.getName()
								.equals(".zOSbin")) {
					flag = true;
				}
			}
		}

		return flag;
	}

	/**
	 * Check to see if the element is a z folder. A z folder must reside in the
	 * zSourceFolder for a z component project.
	 * 
	 * @param element
	 * @return
	 * @throws CoreException
	 */
	public static boolean isZFolder(Object element) throws CoreException {

		if (element != null && element instanceof IFolder) {
			IFolder folder = (IFolder) element;
			// Only a direct child of a z source folder qualifies. P/zOSsrc/COBOL is a z folder,
			// but P/zOSsrc/COBOL/sub is not.
			if (isZSourceFolder(folder.getParent())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Check to see if the element is a z bin folder. A z bin folder must
	 * reside in the z binary folder for a z component project.
	 * 
	 * @param element
	 * @return
	 * @throws CoreException
	 */
	public static boolean isZBinFolder(Object element) throws CoreException {

		if (element != null && element instanceof IFolder) {
			IFolder folder = (IFolder) element;
			if (isZBinSourceFolder(folder.getParent())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Check to see if the element is our Z object. A z object must reside in
	 * the a z folder which resides in a z source folder in a z component
	 * project.
	 * 
	 * @param element
	 * @return
	 * @throws CoreException
	 */
	public static boolean isZFile(Object element) throws CoreException {

		if (element != null && element instanceof IFile) {
			IFile file = (IFile) element;
			// A z file therefore sits exactly two levels below zOSsrc, for example
			// P/zOSsrc/COBOL/A.cbl.
			if (isZFolder(file.getParent())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Check to see if the element is our Z object: a z component project, a z
	 * source or binary folder, a z folder, a z bin folder, a z file or a USS
	 * folder.
	 * 
	 * @param element
	 * @return
	 * @throws CoreException
	 */
	public static boolean isZObject(Object element) throws CoreException {

		// The checks run in order and stop at the first true one. A CoreException from any nature
		// check is thrown to the caller instead of counting as false.
		if (isZComponentProject(element) || isZSourceFolder(element)
				|| isZBinSourceFolder(element) || isZFolder(element)
				|| isZBinFolder(element) || isZFile(element)
				|| isUSSFolder(element)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the properties folder for the given z folder, located under
	 * <strong>.antzBuild/zOSsrc</strong>, or <code>null</code> if not
	 * available.
	 * 
	 * @param zFolder
	 * @return
	 * @throws CoreException
	 */
	public static IFolder getZFolderPropertiesFolder(IFolder zFolder)
			throws CoreException {
		IFolder propertiesFolder = null;
		if (isZFolder(zFolder)) {

			IProject project = zFolder.getProject();
			IFolder ant = project.getFolder(".antzBuild");
			// Only the parent folders are checked for existence; the returned folder may not
			// exist. For example, P/zOSsrc/COBOL maps to P/.antzBuild/zOSsrc/COBOL.
			if (ant != null && ant.exists()) {
				IFolder srcFolder = ant.getFolder("zOSsrc");
				if (srcFolder != null && srcFolder.exists()) {
					propertiesFolder = srcFolder
							.getFolder(zFolder.getName());
				}
			}

		}

		return propertiesFolder;
	}

	/**
	 * Returns the properties source folder <strong>.antzBuild/zOSsrc</strong>
	 * for the given z source folder, or <code>null</code> if not available.
	 * 
	 * @param zSrcFolder
	 * @return
	 * @throws CoreException
	 */
	public static IFolder getZSrcFolderPropertiesSrcFolder(IFolder zSrcFolder)
			throws CoreException {
		IFolder propertiesZSrcFolder = null;
		if (isZSourceFolder(zSrcFolder)) {

			IProject project = zSrcFolder.getProject();
			IFolder ant = project.getFolder(".antzBuild");
			if (ant != null && ant.exists()) {
				// Only .antzBuild is checked for existence, so the returned zOSsrc folder may be
				// missing.
				propertiesZSrcFolder = ant.getFolder("zOSsrc");
			}

		}

		return propertiesZSrcFolder;
	}

	/**
	 * Returns the properties file for the given z file, located under
	 * <strong>.antzBuild/zOSsrc</strong>, or <code>null</code> if not
	 * available.
	 * 
	 * @param zFile
	 * @return
	 * @throws CoreException
	 */
	public static IFile getZFilePropertiesFile(IFile zFile)
			throws CoreException {
		IFile propertiesFile = null;
		if (isZFile(zFile)) {

			IProject project = zFile.getProject();
			IFolder ant = project.getFolder(".antzBuild");
			if (ant != null && ant.exists()) {
				IFolder srcFolder = ant.getFolder("zOSsrc");
				if (srcFolder != null && srcFolder.exists()) {
					IFolder propertiesFolder = srcFolder
							.getFolder(zFile.getParent().getName());
					if (propertiesFolder != null && propertiesFolder.exists()) {
						// For example, P/zOSsrc/COBOL/A.cbl maps to
						// P/.antzBuild/zOSsrc/COBOL/A.cbl.properties. The properties folder must
						// exist, but the file need not.
						propertiesFile = propertiesFolder
								.getFile(zFile.getName() + ".properties");
					}
				}
			}

		}

		return propertiesFile;
	}

	/**
	 * Method to check if the element is a USS folder.
	 * 
	 * @param element
	 * @return
	 * @throws CoreException
	 */
	public static boolean isUSSFolder(Object element) throws CoreException {
		boolean result = false;
		// The first branch accepts any folder directly under a z component project other than
		// zOSsrc, such as .zOSbin or .antzBuild. isZFolder is false for these because their parent
		// is the project. The second branch accepts any folder directly under an HFS component
		// project.
		if (element instanceof IFolder && !isZFolder(element)
				&& !isZSourceFolder(element)
				&& isZComponentProject(((IFolder) element).getParent())) {
			result = true;
		} else if (element instanceof IFolder
				&& isZHfsComponentProject(((IFolder) element).getParent())) {
			result = true;
		}
		return result;
	}

	/**
	 * @param shareable
	 * @return the ITeamRepository for the shareable
	 */
	public static ITeamRepository getTeamRepository(IShareable shareable) {
		if (shareable == null)
			return null;

		IShare share = null;
		try {
			// A failure to get the share is treated the same as having no share.
			share = shareable.getShare(new NullProgressMonitor());
		} catch (FileSystemException e) {
			// Return null
		}
		if (share == null)
			return null;

		// The share is expected to always have a sharing descriptor; it is used without a null
		// check.
		ISharingDescriptor descriptor = share.getSharingDescriptor();
		return getTeamRepository(descriptor.getRepositoryId());
	}

	/**
	 * @param desc
	 * @return the ITeamRepository for the sharing description
	 */
	public static ITeamRepository getTeamRepository(ISharingDescriptor desc) {
		// desc must not be null.
		return getTeamRepository(desc.getRepositoryId());
	}

	/**
	 * @param repositoryId
	 *            Repository Id uuid
	 * @return the ITeamRepository for the provided repository id
	 */
	public static ITeamRepository getTeamRepository(UUID repositoryId) {
		// Only repositories registered with the team platform are found. A null id throws
		// NullPointerException at the equals call.
		ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService()
				.getTeamRepositories();
		for (ITeamRepository repository : repositories) {
			if (repositoryId.equals(repository.getId())) {
				return repository;
			}
		}
		return null;
	}

	/**
	 * @param resource
	 *            Eclipse Resource
	 * @return Adapter to IShareable interface
	 */
	public static IShareable getSharable(IAdaptable resource) {
		if (resource == null)
			return null;
		// Null when the resource has no IShareable adapter.
		return (IShareable) resource.getAdapter(IShareable.class);
	}

	/**
	 * @param project
	 *            Eclipse Project
	 * @return Adapter to IShareable interface
	 */
	public static IShareable getSharable(IProject project) {
		if (project == null)
			return null;

		return (IShareable) project.getAdapter(IShareable.class);
	}

	/**
	 * @param resource
	 *            Eclipse Resource
	 * @return Adapter to IShareable interface
	 */
	public static IShareable getSharable(IResource resource) {
		if (resource == null)
			return null;

		return (IShareable) resource.getAdapter(IShareable.class);
	}

	/**
	 * Check if IResource adapter is associated with a Team Repository
	 * 
	 * @param adaptable
	 * @return true if resource is in repository, false if not
	 */
	public static boolean isShared(IAdaptable adaptable) {
		if (adaptable == null)
			return false;

		IShareable share = (IShareable) adaptable.getAdapter(IShareable.class);
		// Returns true only if the share's repository is registered with the team platform, unlike
		// isShared(IProject), which only needs a share.
		if (getTeamRepository(share) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the project is shared
	 * 
	 * @param project
	 * @return true if the project has a share, false if not
	 */
	public static boolean isShared(IProject project) {
		IShareable shareable = getSharable(project);
		if (shareable == null)
			return false;

		IShare share = null;
		try {
			share = shareable.getShare(new NullProgressMonitor());
		} catch (FileSystemException e) {
			// Treated as not shared
		}
		// Only the existence of a share counts here. Its repository need not be registered, unlike
		// isShared(IAdaptable).
		if (share == null) {
			return false;
		} else {
			return true;
		}
	}
}
