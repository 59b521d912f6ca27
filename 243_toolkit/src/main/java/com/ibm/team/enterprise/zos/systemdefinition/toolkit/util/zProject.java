package com.ibm.team.enterprise.zos.systemdefinition.toolkit.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;
import com.ibm.team.enterprise.common.common.AntzBuildNature;
import com.ibm.team.enterprise.common.common.ZComponentNature;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Resolves an Ant project's root directory and checks that it holds a project with both the Antz
 * build and z component natures and a shared zOSsrc folder. Derived paths, file objects,
 * container, location and sandbox are computed on first use and cached.
 */
public class zProject {

	private static final String cls = zProject.class.getSimpleName();
	private          IDebugger  dbg;

	/**
	 * Null when the root was given as an absolute path, since the base directory is then never
	 * consulted.
	 */
	private final File baseDir;

	private File      projectFileObject;
	private File      projectZOSsrcObject;
	private IContainer    projectContainer;
	private ILocation     projectRootLocation;

	protected ISandbox projectSandbox;

	private String errorText;
	private String projectFile;
	private String projectRoot;
	private String projectZOSsrc;

	/**
	 * Validate a project from within an ANT Task.
	 *
	 * @param Task
	 * @throws BuildException
	 */
	public zProject(Task task) throws BuildException {

		this(task, null, null);
	}

	/**
	 * Validate a project from within an ANT Task.
	 *
	 * @param Task
	 * @param IDebugger
	 * @throws BuildException
	 */
	public zProject(Task task, IDebugger dbg) throws BuildException {

		this(task, null, dbg);
	}

	/**
	 * Validate a project from a user specified root.
	 *
	 * @param Task
	 * @param String
	 * @throws BuildException
	 */
	public zProject(Task task, String projectRoot) throws BuildException {

		this(task, projectRoot, null);
	}

	/**
	 * Validate a project from a user specified root.
	 *
	 * @param Task
	 * @param String
	 * @param IDebugger
	 * @throws BuildException
	 */
	public zProject(Task task, String projectRoot, IDebugger dbg) throws BuildException {

		// Without a supplied debugger, one is built on the task so debug output goes through Ant.
		if (dbg == null) {
			this.dbg = new DebuggerAnt(task);
		} else {
			this.dbg = dbg;
		}

		File   baseDir = null;
		String root    = projectRoot;
		try {

			// A null root means the Ant base directory, and a relative root is resolved against
			// it. An absolute root is kept exactly as given, without canonicalizing.
			if (root == null) {

				baseDir = task.getProject().getBaseDir();
				root = baseDir.getCanonicalPath();

			} else if (!new File(root).isAbsolute()) {

				// Project root is relative to the base directory.
				baseDir = task.getProject().getBaseDir();
				// Example: base dir "/ws/build" and root "../app" give "/ws/app".
				root = new File(baseDir, projectRoot).getCanonicalPath();

			}
		} catch (IOException e) {

			// Canonicalizing reads the file system, so an I/O failure here aborts the build.
			throw new BuildException(e);

		}
		this.baseDir     = baseDir;
		this.projectRoot = root;

		if (this.dbg.isFlow()) {

			Debug.setup(this.dbg, new String[] { cls });

		}

	}

	/**
	 * Return true if the Project File exists, is readable and is a valid
	 * zProject.
	 *
	 * @param none
	 * @return boolean
	 * @throws BuildException
	 */
	public boolean isValid() throws BuildException {

		String mnm = new MethodName() {
		}.getName();
		if (dbg.isFlow()) {

			Debug.enter(dbg, new String[] { cls, mnm });

		}

		boolean antzBuild  = false;
		boolean zComponent = false;
		boolean result     = false;

		// On each failure the error text is set and false is returned, so getErrorText holds the
		// most recent reason.
		File projectFile = this.getProjectFileObject();
		if (!projectFile.exists()) {

			this.setErrorText(NLS.bind(Messages.UTIL_PROJECT_FILE_NOT_FOUND, getProjectRoot()));
			return result;

		}
		if (!projectFile.canRead()) {

			this.setErrorText(NLS.bind(Messages.UTIL_PROJECT_FILE_NOT_READABLE, getProjectRoot()));
			return result;

		}

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder        db  = null;
		try {

			// Do not resolve external entities or DTDs.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);

			// The feature settings above must come before this call, as a builder keeps the
			// settings its factory had when it was created.
			db = dbf.newDocumentBuilder();

			Document doc = db.parse(projectFile);

			NodeList nl_projdesc = doc.getElementsByTagName("projectDescription");
			// Only the first projectDescription and first natures elements are read. If either is
			// absent, item(0) is null and the call on it fails, which the catch below turns into a
			// BuildException rather than a false result.
			Element  e_projdesc  = (Element) nl_projdesc.item(0);

			NodeList nl_natures = e_projdesc.getElementsByTagName("natures");
			Element  e_natures  = (Element) nl_natures.item(0);

			NodeList nl_nature = e_natures.getElementsByTagName("nature");
			for (int i = 0; i < nl_nature.getLength(); i++) {

				Element e_nature = (Element) nl_nature.item(i);
				// Whitespace around the nature text is ignored, and the order and repetition of
				// natures do not matter.
				String  nature   = e_nature.getTextContent().trim();
				if (AntzBuildNature.ID.equals(nature)) {

					antzBuild = true;

				} else if (ZComponentNature.ID.equals(nature)) {

					zComponent = true;

				}

			}

		} catch (Exception e) {

			throw new BuildException(e);

		}

		// Both natures are required; either one alone is reported as not a zProject.
		if (antzBuild && zComponent) {
			result = true;
		} else {
			this.setErrorText(NLS.bind(com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages.UTIL_PROJECT_FILE_NOT_ZPROJECT,
					getProjectRoot()));
		}

		if (dbg.isFlow()) {

			Debug.leave(dbg, new String[] { cls, mnm, Boolean.toString(result) });

		}

		return result;

	}

	/**
	 * Return true if the z/OS source directory exists, is a directory and is
	 * shared.
	 *
	 * @param none
	 * @return boolean
	 * @throws BuildException
	 */
	public boolean isZOSsrcValid() throws BuildException {

		String mnm = new MethodName() {
		}.getName();
		if (dbg.isFlow()) {

			Debug.enter(dbg, new String[] { cls, mnm });

		}

		boolean result = false;

		File zOSsrc = this.getProjectZOSsrcObject();
		if (!zOSsrc.exists()) {

			this.setErrorText(NLS.bind(com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages.UTIL_PROJECT_ZOSSRC_NOT_FOUND,
					this.getProjectRoot()));
			return result;

		}
		if (!zOSsrc.isDirectory()) {

			this.setErrorText(NLS.bind(com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages.UTIL_PROJECT_ZOSSRC_NOT_DIRECTORY,
					this.getProjectRoot()));
			return result;

		}

		/*
		 * Look for the 'zOSsrc' folder to see if it has been shared.
		 */
		IWorkspaceRoot  root         = ResourcesPlugin.getWorkspace().getRoot();
		IPath           sourceFilePath  = new Path(zOSsrc.getAbsolutePath());
		// Outside the workspace the lookup yields null, and the method returns false without
		// setting the error text, so any earlier text remains.
		IResource       eclipseResource = root.getFileForLocation(sourceFilePath);
		if (eclipseResource != null) { // resource is in the workspace

			IShareable sourceShareable = (IShareable) eclipseResource.getAdapter(IShareable.class);
			try {

				IShare share = sourceShareable.getShare(new NullProgressMonitor());
				if (share == null) {

					this.setErrorText(NLS.bind(com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages.UTIL_PROJECT_ZOSSRC_NOT_SHARED,
							this.getProjectRoot()));

				} else {

					result = true;

				}

			} catch (FileSystemException e) {

				throw new BuildException(e);

			}

		}

		if (dbg.isFlow()) {

			Debug.leave(dbg, new String[] { cls, mnm, Boolean.toString(result) });

		}

		return result;

	}

	/**
	 * Returns the base directory.
	 *
	 * @param none
	 * @return File
	 */
	public File getBaseDir() {

		return baseDir;

	}

	/**
	 * Returns the error text.
	 *
	 * @param none
	 * @return String
	 */
	public String getErrorText() {

		return errorText;

	}

	/**
	 * Returns the Project Container.
	 *
	 * @param none
	 * @return IContainer
	 */
	public IContainer getProjectContainer() {

		// Cached values are derived from projectRoot on first use. Calling setProjectRoot
		// afterwards does not recompute them.
		if (projectContainer == null) this.setProjectContainer();

		return projectContainer;

	}

	/**
	 * Returns the Project File.
	 *
	 * @param none
	 * @return String
	 */
	public String getProjectFile() {

		if (projectFile == null) this.setProjectFile();

		return projectFile;

	}

	/**
	 * Returns the Project File object.
	 *
	 * @param none
	 * @return File
	 */
	public File getProjectFileObject() {

		if (projectFileObject == null) this.setProjectFileObject();

		return projectFileObject;

	}

	/**
	 * Returns the Project Root.
	 *
	 * @param none
	 * @return String
	 */
	public String getProjectRoot() {

		return projectRoot;

	}

	/**
	 * Returns the Project Root Location.
	 *
	 * @param none
	 * @return ILocation
	 */
	public ILocation getProjectRootLocation() {

		if (projectRootLocation == null) {

			this.setProjectRootLocation();

		}

		return projectRootLocation;

	}

	/**
	 * Returns the Project Sandbox.
	 *
	 * @param none
	 * @return ISandbox
	 */
	public ISandbox getProjectSandbox() {

		if (projectSandbox == null) {

			this.setProjectSandbox();

		}

		return projectSandbox;

	}

	/**
	 * Returns the z/OS source Directory Name.
	 *
	 * @param none
	 * @return String
	 */
	public String getProjectZOSsrc() {

		if (projectZOSsrc == null) {

			this.setProjectZOSsrc();

		}

		return projectZOSsrc;

	}

	/**
	 * Returns the z/OS source Directory object.
	 *
	 * @param none
	 * @return File
	 */
	public File getProjectZOSsrcObject() {

		if (projectZOSsrcObject == null) {

			this.setProjectZOSsrcObject();

		}

		return projectZOSsrcObject;

	}

	/**
	 * Set the error text.
	 *
	 * @param String
	 */
	protected void setErrorText(String errorText) {

		this.errorText = errorText;
		if (dbg.isFlow()) Debug.inout(dbg, new String[] { cls, new MethodName() {
		}.getName(), this.errorText });

	}

	/**
	 * Set the Project Container.
	 *
	 * @param none
	 */
	protected void setProjectContainer() {

		try {

			IPath projectFilePath = new Path(new File(projectRoot).getCanonicalPath());
			IWorkspaceRoot  root         = ResourcesPlugin.getWorkspace().getRoot();
			// Null when no workspace container maps to this location.
			projectContainer = root.getContainerForLocation(projectFilePath);

		} catch (IOException e) {

			throw new BuildException(e);

		}

		if (dbg.isFlow()) {

			Debug.inout(dbg, new String[] { cls, new MethodName() {
			}.getName(), projectContainer.toString() });

		}

	}

	/**
	 * Set the Project File.
	 *
	 * @param none
	 */
	protected void setProjectFile() {

		// Example: root "/ws/app" gives "/ws/app/.project".
		projectFile = new StringBuffer(this.getProjectRoot()).append(File.separator).append(".project").toString();
		if (dbg.isFlow()) {

			Debug.inout(dbg, new String[] { cls, new MethodName() {
			}.getName(), projectFile });

		}

	}

	/**
	 * Set the Project File object.
	 *
	 * @param none
	 */
	protected void setProjectFileObject() {

		projectFileObject = new File(this.getProjectFile());
		if (dbg.isFlow()) {

			Debug.inout(dbg, new String[] { cls, new MethodName() {
			}.getName(), projectFileObject.toString() });

		}

	}

	/**
	 * Set the Project Root.
	 *
	 * @param String
	 */
	protected void setProjectRoot(String projectRoot) {

		this.projectRoot = projectRoot;
		if (dbg.isFlow()) Debug.inout(dbg, new String[] { cls, new MethodName() {
		}.getName(), this.projectRoot });

	}

	/**
	 * Set the Project Root Location.
	 *
	 * @param none
	 */
	protected void setProjectRootLocation() {

		try {

			// The location is the parent of the project root, e.g. "/ws" for "/ws/app". A root
			// with no parent makes getParentFile return null, and this line then throws
			// NullPointerException.
			projectRootLocation = new PathLocation(new Path(new File(projectRoot).getParentFile().getCanonicalPath()));

		} catch (IOException e) {

			throw new BuildException(e);

		}

		if (dbg.isFlow()) {

			Debug.inout(dbg, new String[] { cls, new MethodName() {
			}.getName(), projectRootLocation.toString() });

		}

	}

	/**
	 * Set the Project Sandbox.
	 *
	 * @param none
	 */
	protected void setProjectSandbox() {

		projectSandbox = SharingManager.getInstance().getSandbox(this.getProjectRootLocation(), false);
		if (dbg.isFlow()) {

			Debug.inout(dbg, new String[] { cls, new MethodName() {
			}.getName(), projectSandbox.toString() });

		}

	}

	/**
	 * Set the z/OS source Directory Name.
	 *
	 * @param none
	 */
	protected void setProjectZOSsrc() {

		// Example: root "/ws/app" gives "/ws/app/zOSsrc".
		projectZOSsrc = new StringBuffer(this.getProjectRoot()).append(File.separator).append("zOSsrc")
				.toString();
		if (dbg.isFlow()) {

			Debug.inout(dbg, new String[] { cls, new MethodName() {
			}.getName(), projectZOSsrc });

		}

	}

	/**
	 * Set the z/OS source Directory object.
	 *
	 * @param none
	 */
	protected void setProjectZOSsrcObject() {

		projectZOSsrcObject = new File(this.getProjectZOSsrc());
		if (dbg.isFlow()) {

			Debug.inout(dbg, new String[] { cls, new MethodName() {
			}.getName(), projectZOSsrcObject.toString() });

		}

	}

}
