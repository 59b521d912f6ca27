package team.ant.task;

import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.RegularExpression;
import org.apache.tools.ant.util.regexp.Regexp;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

import team.ant.type.FileMetadataRule;
import team.ant.type.LineDelimiterRule;

/**
 * Ant task that sets metadata properties and line delimiters on files under a project root. It
 * does this by matching regular-expression rules against short path names. Each file is resolved
 * either through the Eclipse workspace or through a local sandbox.
 */
public abstract class AbstractFileMetadataTask extends Task {

	private static final String ZERO_LENGTH_STRING = "";

	private static final int DEFAULT_ARRAY_SIZE = 5;

	private static final char SLASH = '/';

	private static final String DOT = ".";

	/**
	 * Rules are kept in the order they were added, and that order decides which rule wins when
	 * several match.
	 */
	private final ArrayList<FileMetadataRule> filemetadatarules = new ArrayList<FileMetadataRule>(
			DEFAULT_ARRAY_SIZE);

	private final ArrayList<LineDelimiterRule> linedelimiterrules = new ArrayList<LineDelimiterRule>(
			DEFAULT_ARRAY_SIZE);

	private String projectRoot; // a project major output location/project root
								// to start processing

	protected ISandbox sandbox;
	protected ILocation rootLocation;

	/**
	 * Creates a new instance of the Metadata task.
	 */
	public AbstractFileMetadataTask() {
	}

	public void execute() throws BuildException {

		projectRoot = AbstractResolveMetadataTask.initProjectRoot(this, getProjectRoot());

		// Configure SCM elements

		try {
			IContainer projectContainer = getProjectContainer(projectRoot);
			// We need to manage this task from a local sandbox. So, create the
			// local sandbox.

			if (projectContainer == null) {
				// The project root is not a container in the workspace, so the sandbox is rooted
				// at the parent of its canonical path. When the container is found, sandbox stays
				// null and files are resolved through the workspace instead.
				rootLocation = new PathLocation(new File(projectRoot)
						.getParentFile().getCanonicalPath());
				sandbox = SharingManager.getInstance().getSandbox(rootLocation,
						false);
			}
		} catch (IOException e) {
			throw new BuildException(e);
		}

		log(NLS.bind(Messages.SET_FILE_METADATA, projectRoot),
				Project.MSG_INFO); 

		File[] listdirs = processProjectRootDir(projectRoot);
		// A null listing means there are no ordinary directories to process.
		if (listdirs != null) {
			for (File dir : listdirs) {
				processDir(dir);
			}
		}

		listdirs = processProjectRootHFSDir(projectRoot);
		try {
			// Each top-level HFS directory's own name starts the logical prefix. For example,
			// SRC/A/B.cbl is matched as "SRC/A/B.cbl".
			for (File dir : listdirs) {
				processHFSDir(dir, dir.getName());
			}
		} catch (IllegalArgumentException e) {
			throw new BuildException(e);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}

	}

	/**
	 * Returns the workspace container mapped to the canonical path, or null when that location is
	 * not in the workspace.
	 */
	public static final IContainer getProjectContainer(String projectRoot)
			throws IOException {
		IPath projectFilePath = new Path(new File(projectRoot)
				.getCanonicalPath());
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		return root.getContainerForLocation(projectFilePath);
	}

	protected abstract File[] processProjectRootDir(String projectRoot);

	protected abstract File[] processProjectRootHFSDir(String projectRoot);

	/**
	 * Process the files which could potential be given file metadata.
	 * Directories whose names begin with "." are bypassed. Then, the matching
	 * rules are applied to each entry of the directory.
	 * 
	 * @param dir
	 *            the directory that is to be processed.
	 */

	private void processDir(File dir) {
		// short-circuit an obviously bad situation
		if (isHiddenDir(dir.getName()) || (!dir.isDirectory())) {
			return;
		}

		File[] files;

		if (dir != null) {
			files = dir.listFiles();
			// Only direct children are matched here, with no recursion. Each child is matched as
			// "parentName/fileName".
			for (File f : files) {
				findMatchingRules(f);
			}
		}
	}

	/**
	 * Process the files in nested HFS subdirectories which could potentially be
	 * given file metadata. Directories whose names begin with "." are bypassed.
	 * Then, file metadata is set. Subdirectories are recursively processed.
	 * 
	 * @param dir
	 *            the directory that is to be processed.
	 * @param prefix
	 *            used to produce a logical name for the folder
	 */
	private void processHFSDir(File dir, String prefix)
			throws IllegalArgumentException, TeamRepositoryException {
		// short-circuit an obviously bad situation
		if (isHiddenDir(dir.getName()) || (!dir.isDirectory())) {
			return;
		}

		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				// The prefix grows by one segment per level, so nested files are matched on their
				// full logical path rather than just parent and name.
				processHFSDir(f, prefix + SLASH + f.getName());
			} else {
				findMatchingRules(f, false, prefix);
			}
		}

	}

	public void setProjectRoot(String projectRoot) {
		this.projectRoot = projectRoot;
	}

	public String getProjectRoot() {
		return this.projectRoot;
	}

	/**
	 * Empty and null values both mean "remove the key". Nothing runs if the property already has
	 * the wanted state.
	 */
	private void setFileProperty(File f, String metadataKey,
			String metadataValue) {
		String path = f.getAbsolutePath();

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPath sourceFilePath = new Path(path);

		IShareable sourceShareable;
		if (sandbox == null) {
			IResource eclipseResource = root.getFileForLocation(sourceFilePath);
			sourceShareable = (IShareable) eclipseResource
					.getAdapter(IShareable.class);
		} else {
			ILocation location = new PathLocation(sourceFilePath);
			IRelativeLocation relativeLocation = location
					.getLocationRelativeTo(rootLocation);
			ResourceType typeHint = ResourceType.FILE;
			sourceShareable = this.sandbox.findShareable(relativeLocation,
					typeHint);
		}
		IMetadataProperties versionableProperties;
		try {
			versionableProperties = sourceShareable
					.getMetadataProperties(new NullProgressMonitor());
			IChangePropertiesOperation operation = IOperationFactory.instance
					.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());
			Map<String, String> propertyMap = versionableProperties
					.getCurrentProperties();
			String currentValue = propertyMap.get(metadataKey);
			// For example, a key that is absent and asked to be "" returns here without any
			// repository operation.
			if ((metadataValue != null && metadataValue.equals(currentValue))
					|| (currentValue == null && (metadataValue == null || metadataValue
							.length() == 0))) { // no change needs to be made
												// (either it's already set to
												// the given value,
												// or it is not set but is
												// supposed to be removed)
				return;
			}
			// The whole map is handed to setProperties, so every other existing key has to be
			// copied across or it would be lost.
			Map<String, String> newPropertyMap = new HashMap<String, String>();
			newPropertyMap.putAll(propertyMap);
			if (metadataValue == null || metadataValue.length() == 0) {
				newPropertyMap.remove(metadataKey);
			} else {
				newPropertyMap.put(metadataKey, metadataValue);
			}

			operation.setProperties(sourceShareable, newPropertyMap);
			operation.run(new NullProgressMonitor());
			log(NLS.bind(Messages.SET_FILE_METADATA_TO, new String[] { metadataKey,
					metadataValue, path }), Project.MSG_INFO);

		} catch (FileSystemException e) {
			throw new BuildException(e);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
	}

	protected void findMatchingRules(File file) {
		findMatchingRules(file, false);
	}

	protected void findMatchingRules(File file, boolean isRoot) {
		findMatchingRules(file, isRoot, null);
	}

	/**
	 * Builds the name the rules see. For example, /p/src/a.cbl gives "src/a.cbl", or "/a.cbl" when
	 * isRoot. With the prefix "SRC/A", B.cbl gives "SRC/A/B.cbl".
	 */
	protected void findMatchingRules(File file, boolean isRoot, String pathPrefix) {
		String pathNameToMatch;
		if (pathPrefix != null) {
			// then we're dealing with HFS
			pathNameToMatch = pathPrefix + SLASH + file.getName();
		} else {
			pathNameToMatch = (isRoot ? ZERO_LENGTH_STRING : file
					.getParentFile().getName())
					+ SLASH + file.getName();
		}

		boolean metadataRuleFound = false;
		// Only the first matching rule for a given property name is applied to this file. Later
		// rules with the same name are ignored.
		HashSet<String> namesSet = new HashSet<String>(DEFAULT_ARRAY_SIZE);
		for (FileMetadataRule rule : this.filemetadatarules) {
			RegularExpression regexp = new RegularExpression();
			String match = rule.getMatch();
			regexp.setPattern(match);
			Regexp re = regexp.getRegexp(getProject());
			log(NLS.bind(Messages.TRYING_TO_MATCH_REGEXP,
					match, pathNameToMatch),
					Project.MSG_DEBUG);

			String name = rule.getName();
			if (re.matches(pathNameToMatch) && !namesSet.contains(name)) {
				metadataRuleFound = true;
				setFileProperty(file, name, rule.getValue());
				namesSet.add(name);
			}
		}

		boolean lineDelimiterRuleFound = false;
		// The first matching delimiter rule wins, and the rest are not tried.
		for (LineDelimiterRule rule : this.linedelimiterrules) {
			RegularExpression regexp = new RegularExpression();
			String match = rule.getMatch();
			regexp.setPattern(match);
			Regexp re = regexp.getRegexp(getProject());
			log(NLS.bind(Messages.TRYING_TO_MATCH_REGEXP,
					match, pathNameToMatch),
					Project.MSG_DEBUG);
			if (re.matches(pathNameToMatch)) {
				setLineDelimiter(file, rule.getFileLineDelimiter());
				lineDelimiterRuleFound = true;
				break;
			}
		}

		// Without a delimiter rule, a non-HFS file always falls back to the platform delimiter. An
		// HFS file falls back only when some metadata rule matched it, otherwise its delimiter is
		// left untouched.
		if (!lineDelimiterRuleFound
				&& (metadataRuleFound || pathPrefix == null)) {
			setLineDelimiter(file,
					FileLineDelimiter.LINE_DELIMITER_PLATFORM);
		}
	}

	private void setLineDelimiter(File f, FileLineDelimiter fileLineDelimiter) {

		String path = f.getAbsolutePath();

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPath sourceFilePath = new Path(path);
		IShareable sourceShareable;
		if (sandbox == null) {
			IResource eclipseResource = root.getFileForLocation(sourceFilePath);
			sourceShareable = (IShareable) eclipseResource
					.getAdapter(IShareable.class);
		} else {
			ILocation location = new PathLocation(sourceFilePath);
			IRelativeLocation relativeLocation = location
					.getLocationRelativeTo(rootLocation);
			ResourceType typeHint = ResourceType.FILE;
			sourceShareable = this.sandbox.findShareable(relativeLocation,
					typeHint);
		}

		try {
			FileLineDelimiter delimiter = sourceShareable
					.getLineDelimiter(new NullProgressMonitor());

			// The change operation runs only when the stored delimiter differs from the requested
			// one.
			if (!fileLineDelimiter.equals(delimiter)) {
				IChangePropertiesOperation operation = IOperationFactory.instance
						.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());

				operation.setLineDelimiter(sourceShareable, fileLineDelimiter);
				operation.run(new NullProgressMonitor());
				log(NLS.bind(Messages.SET_LINE_DELIMITER_TO,
						path, fileLineDelimiter.toString()),
						Project.MSG_INFO);
			}
		} catch (FileSystemException e) {
			throw new BuildException(e);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
	}

	/**
	 * Add a required fileMetadataRule object to this fileMetadataTask object.
	 * 
	 * @param filepropertyrule
	 *            the fileMetadataRule object to add to this fileMetadataTask
	 *            object
	 */
	public final void add(FileMetadataRule filepropertyrule) {
		this.filemetadatarules.add(filepropertyrule);
	}

	public final void add(LineDelimiterRule linedelimiterrule) {
		this.linedelimiterrules.add(linedelimiterrule);
	}

	/**
	 * Determine whether the "dir" parameter denotes a hidden directory name.
	 * A directory is hidden if its name begins with a period character (".").
	 * 
	 * @param dir
	 *            the directory name to be checked
	 * 
	 * @return true if the name begins with ".", otherwise false.
	 */
	private static boolean isHiddenDir(String dir) {
		// A null name is treated as not hidden.
		if ((dir != null) && dir.startsWith(DOT)) {
			return true;
		}

		return false;
	}
}
