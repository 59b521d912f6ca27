package team.ant.task;

import com.ibm.team.enterprise.metadata.client.collection.MetadataCollectionUtils;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.enterprise.systemdefinition.toolkit.AbstractInitTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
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

import team.ant.type.DependencyData;
import team.ant.type.SourceCodeDataRule;

/**
 * An abstract Ant task which certain tasks that are used to manage {@link SourceCodeDataRule}.
 */
public abstract class AbstractSourceCodeDataTask extends Task {
	
	
	/**
	 * The size of the DependencyData list array
	 */
	private static final int ARRAY_SIZE = 4;
	
	/**
	 * The defined text string for the dependency string
	 */
	private static final String DEPENDENCY = "dependency"; //$NON-NLS-1$
	
	/**
	 * The defined text string for the dependency path string
	 */
	private static final String DEPENDENCY_PATH = "dependencyPath"; //$NON-NLS-1$
	
	/**
	 * The defined text string for the dependency reference type string
	 */
	private static final String DEPENDENCY_REFERENCE_TYPE = "dependencyReferenceType"; //$NON-NLS-1$
	
	/**
	 * The defined text string for the dependency logical name string
	 */
	private static final String DEPENDENCY_LOGICAL_NAME = "dependencyLogicalName"; //$NON-NLS-1$
	
	/**
	 * The defined text string for the dependency file type string
	 */
	private static final String DEPENDENCY_FILE_TYPE = "dependencyFileType"; //$NON-NLS-1$
	
	/**
	 * The Ibm Extended Metadata name space
	 */
	private static final String DEPENDENCY_NS = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/"; //$NON-NLS-1$

	/**
	 * A defined empty string
	 */
	private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
	
	/**
	 * The default size of the source code data rule list
	 */
	private static final int DEFAULT_ARRAY_SIZE = 5;
	
	/** 
	 * Used for slash character '/'
	 */
	private static final char SLASH = '/';
	
	/**
	 * Used for dot character '.'
	 */
	private static final String DOT = "."; //$NON-NLS-1$
	
	/**
	 * Whether stream scanning is turned on (true) or off (false)
	 */
	private boolean scan = true;

	/**
	 * The list of source code data rules
	 */
	private final ArrayList<SourceCodeDataRule> sourceCodeDataRules = new ArrayList<SourceCodeDataRule>(DEFAULT_ARRAY_SIZE);

	/**
	 * root of the file tree
	 */
	private String projectRoot;
	
	/**
	 * the sandbox for this project, if any
	 */
	protected ISandbox sandbox;
	
	/**
	 * the absolute location of this project
	 */
	protected ILocation rootLocation;
	
	/**
	 * Sets stream scanning and adds the dependency data of the matching rules
	 * to the files below the project root.
	 */
	public void execute() throws BuildException {
	    
	    // The returned value replaces the attribute, so every later step uses the root as
	    // initialised here.
	    projectRoot = AbstractResolveMetadataTask.initProjectRoot(this, projectRoot);
	    try {
	        // When the root is outside the Eclipse workspace, the sandbox is rooted at its parent
	        // folder. Relative locations then start with the root folder's own name.
	        if (AbstractFileMetadataTask.getProjectContainer(projectRoot)==null) {
	            // projectRoot is a folder outside the repository
	            // RTC's extended metadata are still used
	            // this is considered as if the "working directory" changes to the projectRoot's parent directory
	            rootLocation = new PathLocation(new Path(new File(projectRoot).getParentFile().getCanonicalPath()));
                // Once sandbox is non-null, setDependencyData resolves files through it instead of
                // the Eclipse workspace root.
                sandbox = SharingManager.getInstance().getSandbox(rootLocation, false);
                SharingManager.getInstance().register(sandbox, true, null);
	        }

			// Scanning is updated even when no rules are nested, so a task with only the scan
			// attribute still turns scanning on or off.
			setStreamScanning();
			
			if (sourceCodeDataRules.size() > 0) {
				// There is a nested element so add data
				projectRoot = AbstractResolveMetadataTask.initProjectRoot(this, projectRoot);
				log(NLS.bind(Messages.ADD_DEPENDENCY_DATA, projectRoot), 2);
				
				// The subclass decides which directories are examined; null means there is nothing
				// to process.
				File[] files = processProjectRootDir(projectRoot);
				if (files != null) {				
					for (File dir : files) {
						// Only the direct children of each directory are matched; processDir does
						// not descend further.
						processDir(dir);
					}
				}
			}
			// Releases the registration made above for a root outside the repository.
			if (sandbox!=null) {
			    SharingManager.getInstance().deregister(sandbox, null);
			}
	    } catch (Exception e) {
	        // Every failure, including repository and I/O errors, is rethrown so Ant reports it as
	        // a build failure.
	        throw new BuildException(e);
	    }
	}

	private void setStreamScanning() throws TeamRepositoryException, IOException
	{
		/* Turn streams scanning on or off as directed by the Scan attribute:
		 * when on, a default scan configuration is created for every stream
		 * that has none; when off, all scan configurations of the streams are deleted.
		 */
	    final ITeamRepository teamRepository = AbstractInitTask.getInstance().getTeamRepository();
	    final IProjectAreaHandle handle = AbstractInitTask.getInstance().getProjectAreaHandle();
 		final IScdClient client = (IScdClient) teamRepository.getClientLibrary(IScdClient.class);  
         
        // Grab the Workspace Manager
        final IWorkspaceManager buildWorkspaceManager = SCMPlatform.getWorkspaceManager(teamRepository);
  
        // Find the streams
        final IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
        criteria.setKind(1);
        // Look for streams owned by this project area
        criteria.getFilterByOwnerOptional().add(handle);
        // Also look for streams owned by this project area's team areas
        IProjectArea projectArea = (IProjectArea) teamRepository.itemManager().fetchCompleteItem(handle, 0, new NullProgressMonitor());
        // A stream matches when it is owned by the project area or by any one of its team areas.
        criteria.getFilterByOwnerOptional().addAll(projectArea.getTeamAreas());

        // Integer.MAX_VALUE puts no limit on the number of streams returned.
        final List<IWorkspaceHandle> streamHandles = buildWorkspaceManager.findWorkspaces(criteria, Integer.MAX_VALUE, null);
        
        // Find the scan configurations of these streams
        IScanConfiguration[] scanConfigurations = client.getScanConfigurations(streamHandles.toArray(new IWorkspaceHandle[streamHandles.size()]));
		
		if (isScan()) {
			// Create streams scanning for any stream that has none
            for (final IWorkspaceHandle buildWorkspaceHandle : streamHandles) {
                // look for a scan configuration of this stream
                boolean hasAScanConfiguration = false;
                // This is a linear scan, so the cost grows with streams times configurations.
                for (IScanConfiguration scanConfiguration : scanConfigurations) {
                    // Streams and configurations are matched by item id, not by handle identity.
                    if ( buildWorkspaceHandle.sameItemId(scanConfiguration.getStream()) ) {
                        // config exists!
                        hasAScanConfiguration = true;
                        break;
                    }
                }

                // Streams that already have a configuration are left alone, so repeated runs do
                // not add a second one.
                if ( !hasAScanConfiguration ) {
                    // create a scan config for the stream
                    final IWorkspace buildWorkspace = (IWorkspace) teamRepository.itemManager().fetchCompleteItem(buildWorkspaceHandle, 0, new NullProgressMonitor());
                    // A default configuration needs the full stream item, hence the fetch just
                    // above.
                    client.createAndSaveDefaultScanConfiguration(buildWorkspace);
                }
            }
		} else {
            // delete streams scan config
            for (IScanConfiguration scanConfig : scanConfigurations) {
                // When scanning is off, every configuration found for these streams is deleted,
                // whoever created it.
                client.deleteScanConfiguration(scanConfig);
            }
        } 
	}
	
	/**
	 * process project root main dir
	 * @param projectRoot the project root directory
	 * @return the directories to process, or null if there are none
	 */
	protected abstract File[] processProjectRootDir(String projectRoot);

	/**
	 * For a supplied directory, process all files in that directory
	 * @param dir The root directory to search 
	 */
	private void processDir(File dir) {
		// we are not interested in processing dot ('.') directories
		if (!isHiddenDir(dir.getName())) {
			// Only the directory itself is tested for a leading dot; dot files inside it are still
			// matched.
			if (dir.isDirectory()) {
				// listFiles returns null on an I/O error; such a directory is skipped.
				File files[] = dir.listFiles();
				if (files != null) {
					for (File file : files) {
						// Files and subdirectories alike are matched against the rules;
						// subdirectories are not entered.
						findMatchingRules(file);
					}
				}
			}
		}
	}

	/**
	 * Sets the project root  - the starting directory to begin searching for matches
	 * @param projectRoot The project root
	 */
	public void setProjectRoot(String projectRoot) {
		this.projectRoot = projectRoot;
	}

	/**
	 * Gets the project root  - the starting directory to begin searching for matches
	 * @return The project root
	 */
	public String getProjectRoot() {
		return projectRoot;
	}

	/**
	 * Dependencies are added to a Properties object, which is used to set the 
	 * MetaData.  This structure has the following format:
	 * 
	 *  <transportProperty
	 *		namespace="http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/"
	 *		localName="dependency" userAdded="true">
	 *			<value>
	 *				<property
	 *          		namespace="http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/"
	 *          		localName="dependencyFileType">
	 *					<value value="SRC"/>
	 *				</property>
	 *          	<property
	 *          		namespace="http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/"
	 *          		localName="dependencyLogicalName">
	 *					<value value="NMSYSPSB"/>
	 *				</property>
	 *          	<property
	 *          		namespace="http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/"
	 *         			localName="dependencyReferenceType">
	 *					<value value="INCLUDE.DSECT"/>
	 *				</property>
	 *          	<property
	 *          		namespace="http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/"
	 *          		localName="dependencyPath">
	 *					<value value="NMSYSPSB.SRC" />
	 *				</property>
	 *    		</value>
	 *		</transportProperty>
	 * 
	 * If no dependencies are supplied, the user added dependency properties are removed.
	 * 
	 * @param f - The File to set the Dependency Data
	 * @param deps - A List of Dependencies
	 */
	private void setDependencyData(File f, List<DependencyData> deps) {

		// The absolute path is used both to locate the file and in log messages.
		String path = f.getAbsolutePath();
		
        IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
        IPath sourceFilePath = new Path(path);
        IShareable file;
        // Without a sandbox, the file is resolved through the Eclipse workspace root.
        if (sandbox==null) {
            IResource sourceFileResource = wsRoot.getFileForLocation(sourceFilePath);
            file = (IShareable)sourceFileResource.getAdapter(IShareable.class);
        } else {
            // For example, with rootLocation /a and the file /a/proj/src/X.cbl, the relative
            // location is proj/src/X.cbl.
            IRelativeLocation aRelativeLocation = new PathLocation(sourceFilePath).getLocationRelativeTo(rootLocation);
            file = sandbox.findShareable(aRelativeLocation, ResourceType.FILE);
        }
		
		try {

			// Get the client args from the source file that is being used or created.
			// These are required to call the static methods below.
			MetadataCollectionUtils.MetadataClientArgs ca = MetadataCollectionUtils.getMetadataClientArgs(file);
			
			// Get the source file metadata from the source file that is being used or created.
			TransportFile transportFile = MetadataCollectionUtils.getSourceFileMetadata(
					ca.getTeamRepository(), 
					ca.getStreamId(), 
					ca.getComponentId(),
					ca.getFileItemId(), 
					new NullProgressMonitor());
			
			// A null or empty list removes the user-added dependency properties; other properties
			// are kept.
			if (deps == null || deps.isEmpty()) {
				// no need to create or update
				// but need to remove existing
				if (transportFile != null) {
					boolean updated = false;
					List<TransportProperty> props = transportFile.getProperties();
					Iterator<TransportProperty> propIter = props.iterator();
					while (propIter.hasNext()) {
						TransportProperty prop = propIter.next();
						// Only the local name and the user-added flag are tested; the namespace is
						// not checked.
						if (DEPENDENCY.equals(prop.getLocalName()) && prop.isUserAdded()) {
							propIter.remove();
							updated = true;
						}
					}
					// The metadata is written back only when something was removed.
					if (updated) {
						// Set the source file metadata
				        MetadataCollectionUtils.setSourceFileMetadata(file, transportFile, new NullProgressMonitor());
	                    log(NLS.bind(Messages.REMOVE_DEPENDENCY_DATA, path), 2);
					}
				}
				return;
			}
			
			// Metadata is created only when there are dependencies to add.
			if (transportFile == null) {
		        // if there is not currently any metadata on the file then need to create the metadata
				IRelativeLocation relLoc = file.getLocalPath();
		        transportFile = MetadataCollectionUtils.createSourceFileMetadata(file, relLoc.getName(), relLoc.toString());
			}
            

			// Set a flag indicating if the source file has been updated (default is false)
            boolean fileUpdated = false;
			
            // Process existing transport file properties 
			List<TransportProperty> props = transportFile.getProperties();

			// Now add the dependency list
			for (DependencyData dep : deps) {
				// The duplicate test below relies on TransportProperty.equals. A dependency
				// already present is neither added again nor logged.
				TransportProperty p = createDependencyProperty(dep);
				// see if this exists
				if (!contains(props, p)) {
					props.add(p);
					// The order of these arguments must match the placeholders of
					// ADD_DEPENDENCY_DATA_TO: logical name, file type, path, reference type, then
					// the file.
					String args[] = { dep.getLogicalName(), dep.getFileType(), dep.getPath(), dep.getReferenceType(), path };
                    log(NLS.bind( Messages.ADD_DEPENDENCY_DATA_TO, args), 2);
                    // file is now updated
                    if (!fileUpdated) {
                        fileUpdated = true;
                    }
				}
			}

			// The metadata is saved only when at least one new dependency was added.
			if (fileUpdated) {
				// Set the source file metadata if file is updated
		        MetadataCollectionUtils.setSourceFileMetadata(file, transportFile, new NullProgressMonitor());
                log(NLS.bind(Messages.SAVE_DEPENDENCY_DATA_UPDATED, path), 2);
			}

		} catch (TeamRepositoryException e) {
			// Only repository errors are wrapped here; runtime exceptions propagate to execute.
			throw new BuildException(e);			
		}
	}
	
	/**
	 * Answer if the dependency property exists within the list of properties
	 * 
	 * @param props - The existing transport properties
	 * @param dependencyProperty - The dependency property to search for
	 * @return True if the dependency was found otherwise False
	 */
	private boolean contains(List<TransportProperty> props, TransportProperty dependencyProperty) {
		boolean found = false;
		// A null list or a null property counts as not found.
		if (props == null || dependencyProperty == null) {
			return found;
		}
		for (TransportProperty prop : props) {
			if (dependencyProperty.equals(prop)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Creates a new Dependency Transport Property
	 * 
	 * @param d - create a new dependency property from the supplied Dependency
	 * @return - The newly created Dependency Transport Property
	 */
	private TransportProperty createDependencyProperty(DependencyData d) {
		// The capacity matches the four child properties added below.
		List<TransportProperty> list = new ArrayList<TransportProperty>(ARRAY_SIZE);
		list.add(new TransportProperty(DEPENDENCY_NS, DEPENDENCY_FILE_TYPE, new TransportPropertyValue(d.getFileType())));
		list.add(new TransportProperty(DEPENDENCY_NS, DEPENDENCY_LOGICAL_NAME, new TransportPropertyValue(d.getLogicalName())));
		list.add(new TransportProperty(DEPENDENCY_NS, DEPENDENCY_REFERENCE_TYPE, new TransportPropertyValue(d.getReferenceType())));
		list.add(new TransportProperty(DEPENDENCY_NS, DEPENDENCY_PATH, new TransportPropertyValue(d.getPath())));

		// The final true marks the property as user-added, which is the flag the removal branch in
		// setDependencyData looks for.
		return new TransportProperty(DEPENDENCY_NS, DEPENDENCY, new TransportPropertyValue(list), true);		
	}

	
	/**
	 * Passthrough method. See {@link #findMatchingRules(File, boolean)} for more information. This method defaults isRoot to false. 
	 * @param f The file to try and match
	 */
	protected void findMatchingRules(File f) {
		findMatchingRules(f, false);	
	}

	/**
	 * Iterate over the list of rules. If a match is found, update the Dependency Data for the supplied file.
	 * @param f The file in question 
	 * @param isRoot true if f is a root directory, in which case regexp matching must be done on "/f" rather than "parentDir/f"
	 */
	protected void findMatchingRules(File f, boolean isRoot) {
		
		// Only the parent folder name and the file name are matched. For example,
		// /ws/proj/src/PROG.cbl gives "src/PROG.cbl", and a root directory named proj gives
		// "/proj".
		final String pathNameToMatch = new StringBuilder()
			.append(isRoot ? ZERO_LENGTH_STRING : f.getParentFile().getName())
			.append(SLASH)
			.append(f.getName())
			.toString();
		
		// Every rule is tried, and several may match. Each match calls setDependencyData in list
		// order, so a later match with no dependencies removes the user-added ones again.
		for (SourceCodeDataRule s : sourceCodeDataRules) {			
			// The pattern is compiled anew for every rule and every file.
			RegularExpression regexp = new RegularExpression();	
			final String match = s.getMatch();
			regexp.setPattern(match);
			Regexp re = regexp.getRegexp(getProject());
			
			log(NLS.bind(Messages.TRYING_TO_MATCH_REGEXP, match, pathNameToMatch), 4);
			
			if (re.matches(pathNameToMatch)) {
				setDependencyData(f, s.getDependencyDataList());
			}
		}
	}
	
	/**
	 * @return ask if we are scanning streams
	 */
	public boolean isScan() {
		return scan;
	}

	/**
	 * If set to true or false, it automatically starts or stops streams scanning<BR>
	 * @param scan to scan the streams or not
	 */
	public void setScan(boolean scan) {
		this.scan = scan;
	}

	/**
	 * Add a rule of matching files to dependency data
	 * @param sourceCodeDataRule The rule to add to the list of rules
	 */
	public final void add(SourceCodeDataRule sourceCodeDataRule) {
		sourceCodeDataRules.add(sourceCodeDataRule);
	}
	
	/**
	 * Is the directory a hidden one or not (eg. '.classpath' is considered to be hidden under Unix OSs) 
	 * @param dir The name of the directory in question
	 * @return True if the directory is hidden otherwise False
	 */
	private static boolean isHiddenDir(String dir) {
		// A null name is not hidden; "." and ".." count as hidden.
		if (dir != null && dir.startsWith(DOT)) {
			return true;
		}
		return false;
	}
}
