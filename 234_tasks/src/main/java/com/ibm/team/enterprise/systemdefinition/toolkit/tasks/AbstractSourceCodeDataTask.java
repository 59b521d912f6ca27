/*
 * An Ant task that makes the project's streams' scanning flags agree with the scan attribute, then
 * attaches dependency data to source file metadata. execute resolves the project root and
 * registers a sandbox at the root's parent when no project container exists. It then updates the
 * stream flags through the metadata collection client. If any SourceCodeDataRule was nested, it
 * matches each entry of the subclass's non-hidden directories against every rule and writes that
 * rule's dependencies. Any exception is rethrown as a BuildException.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.metadata.collection.client.ClientFactory;
import com.ibm.team.enterprise.metadata.collection.client.IMetadataCollectionClient;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.metadata.collection.ui.utils.MetadataCollectionUIUtils;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.DependencyData;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.SourceCodeDataRule;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.RegularExpression;
import org.apache.tools.ant.util.regexp.Regexp;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public abstract class AbstractSourceCodeDataTask extends Task {
	private static final String _PROJECT = ".project"; //$NON-NLS-1$
	/**
	 * Capacity for the four child properties built in createDependencyProperty.
	 */
	private static final int ARRAY_SIZE = 4;
	/**
	 * The local name used both to create dependency properties and to find them again for removal.
	 */
	private static final String DEPENDENCY = "dependency"; //$NON-NLS-1$
	private static final String DEPENDENCY_PATH = "dependencyPath"; //$NON-NLS-1$
	private static final String DEPENDENCY_REFERENCE_TYPE = "dependencyReferenceType"; //$NON-NLS-1$
	private static final String DEPENDENCY_LOGICAL_NAME = "dependencyLogicalName"; //$NON-NLS-1$
	private static final String DEPENDENCY_FILE_TYPE = "dependencyFileType"; //$NON-NLS-1$
	private static final String DEPENDENCY_NS = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/"; //$NON-NLS-1$
	private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
	private static final int DEFAULT_ARRAY_SIZE = 5;
	private static final char SLASH = '/';
	private static final String DOT = "."; //$NON-NLS-1$

	/**
	 * Defaults to true; compared with each stream's scanFlag in setStreamScanning.
	 */
	private boolean scan = true;
	/**
	 * Every matching rule applies to a file, not just the first, so one file can receive
	 * dependencies from several rules.
	 */
	private ArrayList<SourceCodeDataRule> sourceCodeDataRules = new ArrayList<SourceCodeDataRule>(DEFAULT_ARRAY_SIZE);
	private String projectRoot;

	/**
	 * Set only when the project root has no project container; it is registered before the walk
	 * and deregistered after it.
	 */
	protected ISandbox sandbox;
	protected ILocation rootLocation;

	/**
	 * The execute method for the task.
	 */
	public void execute() throws BuildException {
		projectRoot = AbstractResolveMetadataTask.initProjectRoot(this, projectRoot);
		try {
			
			// The call to getProjectContainer() is invoked in part to determine if the sandbox exists or not.
			if (AbstractFileMetadataTask.getProjectContainer(projectRoot) == null) {
				rootLocation = new PathLocation(new Path(new File(projectRoot).getParentFile().getCanonicalPath()));
				sandbox = SharingManager.getInstance().getSandbox(rootLocation, false);
				// Registration makes the sandbox usable for the findShareable lookups in
				// setDependencyData.
				SharingManager.getInstance().register(sandbox, true, null /*progress monitor*/);
			}

			// Stream scanning is brought in line even when no rules are nested.
			setStreamScanning();

			// Without rules, no directory is walked.
			if (sourceCodeDataRules.size() > 0) {
				projectRoot = AbstractResolveMetadataTask.initProjectRoot(this, projectRoot);
				log(NLS.bind(Messages.ADD_DEPENDENCY_DATA, projectRoot), Project.MSG_INFO);
				File[] dirs = processProjectRootDir(projectRoot);
				// A null array from the subclass means nothing to process.
				if (dirs != null) {
					for (File dir : dirs) {
						processDir(dir);
					}
				}
			}

			if (sandbox != null) {
				SharingManager.getInstance().deregister(sandbox, null /*progress monitor*/);
			}

		} catch (Exception e) {
			throw new BuildException(e);
		}
	}

	/**
	 * Fetches a JSON array of streams, each with "name", "UUID" and "scanFlag". Any flag that
	 * differs from scan is flipped, and the whole array is sent back once if anything changed. For
	 * example, with scan true and flags "false" and "true", only the first is changed and one
	 * update is sent.
	 */
	private void setStreamScanning() throws TeamRepositoryException, IOException {
		String jsonString = "{}"; //$NON-NLS-1$
		IMetadataCollectionClient client = ClientFactory.getMetadataCollectionClient(AbstractInitTask.getInstance().getTeamRepository());
		jsonString = client.getScanningStatusForStreams(AbstractInitTask.getInstance().getProjectAreaHandle(), new NullProgressMonitor());

		JSONArray jsonArray = JSONArray.parse(new StringReader(jsonString));		
		// The maps are the array's own elements, so the put below edits jsonArray itself, which is
		// what gets sent back.
		List<Map<String, String>> streams = jsonArray;

		boolean needToChange = false;
		if (streams != null) {
	        for (int i=0, nSize=streams.size(); i<nSize; i++) {
	        	Map<String, String> stream = streams.get(i);

	        	String name = stream.get("name"); //$NON-NLS-1$
	        	String uuid = stream.get("UUID");//$NON-NLS-1$
	        	String scanFlag = stream.get("scanFlag");//$NON-NLS-1$
	        	log("Stream name:" + name + " UUID:" + uuid + " scanFlag:" + scanFlag, Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

                // parseBoolean treats null or any text other than "true" (ignoring case) as false,
                // so a missing flag counts as off.
                if (Boolean.parseBoolean(scanFlag) != isScan()) {
                	stream.put("scanFlag", Boolean.toString(isScan())); //$NON-NLS-1$
                	needToChange = true;
                }
	        }
	        if (needToChange) {
	    		if (isScan()) {
	    			log(Messages.ENABLING_SOURCE_CODE_DATA_SCANNING, Project.MSG_INFO);
	    		} else {
	    			log(Messages.DISABLING_SOURCE_CODE_DATA_SCANNING, Project.MSG_INFO);
	    		}
		    	client.updateScanningStatusForStreams(jsonArray.toString(), new NullProgressMonitor());
	        }
		}
	}

	protected abstract File[] processProjectRootDir(String projectRoot);

	/**
	 * Uses the same hidden-name rule as the metadata task, and looks at one level only.
	 */
	private void processDir(File dir) {
		if (!isHiddenDir(dir.getName())) { // Do NOT decorate metadata folders/files.
			if (dir.isDirectory()) {
				if (dir != null) {
					for (File file : dir.listFiles()) {
						findMatchingRules(file);
					}
				}
			}
		}
	}

	public void setProjectRoot(String projectRoot) {
		this.projectRoot = projectRoot;
	}

	public String getProjectRoot() {
		return projectRoot;
	}

	/**
	 * A non-empty list adds each missing dependency property, creating the file's metadata if none
	 * exists yet. A null or empty list removes every user-added dependency property. The file is
	 * found the same two ways as in the metadata task.
	 */
	private void setDependencyData(File f, List<DependencyData> deps) {
		String path = f.getAbsolutePath();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPath sourceFilePath = new Path(path);
		IShareable sourceShareable;

		if (sandbox == null) {
			IResource eclipseResource = root.getFileForLocation(sourceFilePath);
			sourceShareable = (IShareable) eclipseResource.getAdapter(IShareable.class);
		} else {
			IRelativeLocation relativeLocation = new PathLocation(sourceFilePath).getLocationRelativeTo(rootLocation);
			ResourceType typeHint = ResourceType.FILE;
			sourceShareable = sandbox.findShareable(relativeLocation, typeHint);
		}

		try{
			// Resolves the repository, stream, component and file item needed to read the file's
			// stored metadata.
			MetadataCollectionUIUtils.MetadataClientArgs args = MetadataCollectionUIUtils.getMetadataClientArgs(sourceShareable);
			
			TransportFile metadata = MetadataCollectionUIUtils.getSourceFileMetadata(args.getTeamRepository(), args.getStreamId(), args.getComponentId(), 
																							args.getFileItemId(), new NullProgressMonitor());

			if (deps != null && !deps.isEmpty()) {
				if (metadata == null) {
					IRelativeLocation localPath = sourceShareable.getLocalPath();
					metadata = MetadataCollectionUIUtils.createSourceFileMetadata(sourceShareable, localPath.getName(), localPath.toString());
				}
				List<TransportProperty> props = metadata.getProperties();
				for (Iterator<DependencyData> it = deps.iterator(); it.hasNext();) {
					DependencyData dep = it.next();
					TransportProperty dependencyProperty = createDependencyProperty(dep);
					// Skipping equal properties keeps repeated runs from adding the same
					// dependency twice.
					if (!contains(props, dependencyProperty)) {
						props.add(dependencyProperty);
						// Metadata is saved after each added property rather than once at the end.
						MetadataCollectionUIUtils.setSourceFileMetadata(sourceShareable, metadata, new NullProgressMonitor());
						log(NLS.bind(Messages.ADD_DEPENDENCY_DATA_TO, new String[] {dep.getLogicalName(), dep.getFileType(), dep.getPath(), dep.getReferenceType(), path}), Project.MSG_INFO);
					}
				}
			} else if (metadata != null) {
				boolean updated = false;
				List<TransportProperty> properties = metadata.getProperties();
				// Removing through the iterator keeps the loop valid while entries are dropped.
				for (Iterator<TransportProperty> it = properties.iterator(); it.hasNext();) {
					TransportProperty dependencyProperty = it.next();
					// Only user-added dependency properties are removed; others stay.
					if (DEPENDENCY.equals(dependencyProperty.getLocalName()) && dependencyProperty.isUserAdded()) {
						it.remove();
						updated = true;
					}
				}
				if (updated) {
				    MetadataCollectionUIUtils.setSourceFileMetadata(sourceShareable, metadata, new NullProgressMonitor());
				    log(NLS.bind(Messages.REMOVE_DEPENDENCY_DATA, path), Project.MSG_INFO);
				}
			}

		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
	}

	/**
	 * Returns false when either argument is null.
	 */
	private boolean contains(List<TransportProperty> props, TransportProperty dependencyProperty) {
		boolean found = false;
		if (props != null && dependencyProperty != null) {
			for (TransportProperty prop: props) {
				if (dependencyProperty.equals(prop)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Builds one dependency property whose value is a list of four children in a fixed order: file
	 * type, logical name, reference type and path.
	 */
	private TransportProperty createDependencyProperty(DependencyData dep) {
		List<TransportProperty> list = new ArrayList<TransportProperty>(ARRAY_SIZE);
		list.add(new TransportProperty(DEPENDENCY_NS, DEPENDENCY_FILE_TYPE, new TransportPropertyValue(dep.getFileType())));
		list.add(new TransportProperty(DEPENDENCY_NS, DEPENDENCY_LOGICAL_NAME, new TransportPropertyValue(dep.getLogicalName())));
		list.add(new TransportProperty(DEPENDENCY_NS, DEPENDENCY_REFERENCE_TYPE, new TransportPropertyValue(dep.getReferenceType())));
		list.add(new TransportProperty(DEPENDENCY_NS, DEPENDENCY_PATH, new TransportPropertyValue(dep.getPath())));
		return new TransportProperty(DEPENDENCY_NS, DEPENDENCY, new TransportPropertyValue(list), true);
	}

	protected void findMatchingRules(File file) {
		findMatchingRules(file, false);
	}

	protected void findMatchingRules(File file, boolean isRoot) {
		// The regex sees "parent/name", or "/name" when isRoot is true.
		String pathNameToMatch = new StringBuilder(isRoot? ZERO_LENGTH_STRING : file.getParentFile().getName()).append(SLASH).append(file.getName()).toString();
		for (SourceCodeDataRule sourceCodeDataRule : sourceCodeDataRules) {
			RegularExpression regexp = new RegularExpression();
			String match = sourceCodeDataRule.getMatch();
			regexp.setPattern(match);
			Regexp re = regexp.getRegexp(getProject());
			log(NLS.bind(Messages.TRYING_TO_MATCH_REGEXP, match, pathNameToMatch), Project.MSG_DEBUG);
			if (re.matches(pathNameToMatch)) {
				// Each matching rule writes its own list, so an empty list from a later rule
				// removes dependencies added by an earlier one.
				setDependencyData(file, sourceCodeDataRule.getDependencyDataList());
			}
		}
	}

	public boolean isScan() {
		return scan;
	}

	public void setScan(boolean scan) {
		this.scan = scan;
	}

	/**
	 * Ant calls this for each nested SourceCodeDataRule element.
	 */
	public final void add(SourceCodeDataRule sourceCodeDataRule) {
		this.sourceCodeDataRules.add(sourceCodeDataRule);
	}

	private static boolean isHiddenDir(String dir) {
		if (dir != null && dir.startsWith(DOT)) {
			return true;
		}
		return false;
	}

}
