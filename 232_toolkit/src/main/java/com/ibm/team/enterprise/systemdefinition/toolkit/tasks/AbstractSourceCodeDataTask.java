package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.metadata.client.collection.MetadataCollectionUtils;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.enterprise.systemdefinition.toolkit.AbstractInitTask;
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
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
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

/**
 * This class implements support for Ant attributes and elements used to 
 * scan a directory structure as part of the update source code data commands.
 * 
 * Derived classes provide a method that return a directory list for scanning
 * for the given target.        
 */
public abstract class AbstractSourceCodeDataTask extends Task {

    /**
     * Initial capacity for the four child properties that createDependencyProperty always builds.
     */
    private static final int ARRAY_SIZE = 4;
    /**
     * Local name of the root dependency property. It is written by createDependencyProperty and
     * also matched when user-added dependencies are removed, so both uses must keep the same
     * value.
     */
    private static final String DEPENDENCY           = "dependency";//$NON-NLS-1$
    private static final String DEPENDENCY_PATH      = "dependencyPath";//$NON-NLS-1$
    private static final String DEPENDENCY_REFERENCE_TYPE = "dependencyReferenceType";//$NON-NLS-1$
    private static final String DEPENDENCY_LOGICAL_NAME   = "dependencyLogicalName";//$NON-NLS-1$
    private static final String DEPENDENCY_FILE_TYPE      = "dependencyFileType";//$NON-NLS-1$
    /**
     * One namespace is shared by the root dependency property and its four child properties.
     */
    private static final String DEPENDENCY_NS = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/";//$NON-NLS-1$
    private static final String ZERO_LENGTH_STRING = "";//$NON-NLS-1$
    /**
     * Scanning defaults to on, so setStreamScanning creates missing scan configurations unless the
     * build sets scan to false.
     */
    private boolean scan = true;
    private final static int DEFAULT_ARRAY_SIZE = 5;
    private final ArrayList<SourceCodeDataRule> sourceCodeDataRules =
      new ArrayList<SourceCodeDataRule>(DEFAULT_ARRAY_SIZE);
    private String projectRoot;
    protected ISandbox sandbox;
    protected ILocation rootLocation;
    private static final char SLASH = '/';
    private static final String DOT = ".";//$NON-NLS-1$

    /**
     * Registers a sandbox when the project root is not in the Eclipse workspace,
     * updates the stream scanning and applies the source code data rules.
     */
    @Override
    public void execute() throws BuildException {
        projectRoot = AbstractResolveMetadataTask.initProjectRoot(this, projectRoot);
        try {
            // When the project root is not in the Eclipse workspace, a sandbox is registered at
            // the project root's parent directory. Files are later located relative to that
            // parent, so /work/sb/proj/src/a.cbl resolves against /work/sb.
            if(AbstractFileMetadataTask.getProjectContainer(projectRoot) == null) {
                rootLocation = new PathLocation(new Path(new File(projectRoot).getParentFile().getCanonicalPath()));
                sandbox = SharingManager.getInstance().getSandbox(rootLocation, false);
                
                SharingManager.getInstance().register(sandbox,true,null);
            }
            
            // Scan configurations are updated on every run, even when no source code data rules
            // are nested in the task.
            setStreamScanning();
            
            // With no rules, no directories are listed and no file metadata is read or changed.
            if (sourceCodeDataRules.size()>0) {
                projectRoot = AbstractResolveMetadataTask.initProjectRoot(this, projectRoot);
                log(NLS.bind(Messages.ADD_DEPENDENCY_DATA, projectRoot), Project.MSG_INFO);
                File[] dirList = processProjectRootDir(projectRoot);
                if(dirList != null){
                    for (File dir : dirList) {
                        processDir(dir);
                    }
                }
            }
            // Deregisters only a sandbox registered above. If an earlier step throws, control goes
            // straight to the catch and this line does not run.
            if(sandbox != null)
                SharingManager.getInstance().deregister(sandbox, null);
            
        } catch (Exception e) {
            // Every failure, checked or unchecked, reaches Ant as a BuildException.
            throw new BuildException(e);
        }
        
    }

    /**
     * Collects the workspaces matched by the criteria that are owned by the project area or any of
     * its team areas. When scan is true, each of them gets a default scan configuration if it has
     * none. When scan is false, every scan configuration found for them is deleted.
     */
    private void setStreamScanning() throws TeamRepositoryException, IOException {
        ITeamRepository teamRepository = AbstractInitTask.getInstance().getTeamRepository();
        IProjectAreaHandle projectAreaHandle = AbstractInitTask.getInstance().getProjectAreaHandle();
        IScdClient scdClient = (IScdClient) teamRepository.getClientLibrary(IScdClient.class);
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(teamRepository);
        IWorkspaceSearchCriteria crit = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
        crit.setKind(1);
        // The owner filter holds the project area here and its team areas below, so a match on any
        // of these owners qualifies.
        crit.getFilterByOwnerOptional().add(projectAreaHandle);
        IProjectArea projectAreaItem = (IProjectArea)teamRepository.itemManager().fetchCompleteItem(projectAreaHandle, IItemManager.DEFAULT, new NullProgressMonitor());
        crit.getFilterByOwnerOptional().addAll(projectAreaItem.getTeamAreas());
        // Integer.MAX_VALUE leaves the number of returned workspaces unlimited.
        List<IWorkspaceHandle> workspaces = workspaceManager.findWorkspaces(crit,Integer.MAX_VALUE,null);
        IScanConfiguration[] scanConfigurations = scdClient.getScanConfigurations(workspaces.toArray(new IWorkspaceHandle[workspaces.size()]));
        
        if(isScan()){
             for(IWorkspaceHandle workspaceHandle : workspaces){
                 boolean containsWorkspace = false;
                 for(IScanConfiguration scanConfiguration : scanConfigurations) {
                     // A workspace counts as configured when any scan configuration's stream has
                     // the same item id.
                     if(workspaceHandle.sameItemId(scanConfiguration.getStream())) {
                         containsWorkspace = true;
                     }
                 }
                 if(!containsWorkspace){
                     IWorkspace workspace = (IWorkspace)teamRepository.itemManager().fetchCompleteItem(workspaceHandle, IItemManager.DEFAULT, new NullProgressMonitor());
                     scdClient.createAndSaveDefaultScanConfiguration(workspace);
                 }
             }
        } else {
            for(IScanConfiguration scanConfiguration : scanConfigurations){
                scdClient.deleteScanConfiguration(scanConfiguration);
            }
        }
        
    }

    /**
     * Each derived class must supply code for this method.
     * There is a method that returns a list of all directories
     * that will be scanned for each target.
     * @param projectRoot2 
     * @return File[]
     */
    protected abstract File[] processProjectRootDir(String projectRoot2);

    /**
     * Match the rules against each entry directly inside the given directory.
     * @param dir
     *            The directory whose entries are matched.
     */
    private void processDir(final File dir) {
        // Only the entries directly inside a non-hidden directory are matched; subdirectories are
        // not walked.
        if (!isHiddenDir(dir.getName())) {
            if (dir.isDirectory()) {
                if (dir != null) {
                    final File[] children = dir.listFiles();
                    for (final File aChild : children) {
                        findMatchingRules(aChild);
                    }
                }
            }
        }
    }

    public void setProjectRoot(final String root) {
        this.projectRoot = root;
    }

    public String getProjectRoot() {
        return (projectRoot);
    }
    /**
     * set added, updated or removed user-defined dependency data extracted from a single source code file. 
     * @param sourceFile the source file
     * @param dependencyDataList list of dependency data items for this source file
     */
	private void setDependencyData(File sourceFile, List<DependencyData> dependencyDataList) {
		
		String filePath = sourceFile.getAbsolutePath();
		IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
		IShareable fileShareable = null;
		IPath sourceFilePath = new Path(filePath);
		// Without a sandbox the file is found through the Eclipse workspace. With one, it is found
		// by its path relative to rootLocation.
		if(sandbox == null) {
			IResource resource = wsRoot.getFileForLocation(sourceFilePath);
			fileShareable = (IShareable)resource.getAdapter(IShareable.class);
		} else {
			PathLocation pLocation = new PathLocation(sourceFilePath);
			IRelativeLocation loc = pLocation.getLocationRelativeTo(rootLocation);
			fileShareable = sandbox.findShareable(loc,ResourceType.FILE);
		}
		try {
			MetadataCollectionUtils.MetadataClientArgs mcArgs = MetadataCollectionUtils
					.getMetadataClientArgs(fileShareable);
			TransportFile tFile = MetadataCollectionUtils.getSourceFileMetadata(
					mcArgs.getTeamRepository(), mcArgs.getStreamId(),
					mcArgs.getComponentId(), mcArgs.getFileItemId(),
					new NullProgressMonitor());
			// A non-empty list adds any missing dependencies. A null or empty list removes every
			// user-added dependency from the file.
			if (dependencyDataList != null && !dependencyDataList.isEmpty()) {
				//add the file if it's new
				if(tFile == null){
					// A file with no stored metadata gets new metadata built from its local path
					// before dependencies are added.
					IRelativeLocation locationRT = fileShareable.getLocalPath();
					tFile = MetadataCollectionUtils.createSourceFileMetadata(fileShareable, locationRT.getName(), locationRT.toString());
				}
				// check to see if update is needed
				// compare what's new against what's known already
				boolean updated = false;
				// New properties are appended to this list and then saved through tFile.
				List<TransportProperty> props = tFile.getProperties();
				for (DependencyData dependencyData : dependencyDataList) {
					TransportProperty dependencyProperty = createDependencyProperty(dependencyData);
					//if it's not already present in file, add it
					if (!this.contains(props, dependencyProperty)) {
						props.add(dependencyProperty);
						log(NLS.bind(Messages.ADD_DEPENDENCY_DATA_TO, new String[] {dependencyData.getLogicalName(),
								dependencyData.getFileType(), dependencyData.getPath(), dependencyData.getReferenceType(), filePath }), Project.MSG_INFO);
						if (!updated)
							updated = true;
					}
				}
				// save the file if it changed
				if (updated) {
					MetadataCollectionUtils.setSourceFileMetadata(fileShareable, tFile, new NullProgressMonitor());
					log(NLS.bind(Messages.SAVE_DEPENDENCY_DATA_UPDATED, filePath), Project.MSG_INFO);
				}

			} else {
				// EMPTY LIST SUPPLIED: remove all user-defined dependency data for this file
				if (tFile != null) {
					boolean updated = false;
					List<TransportProperty> props = tFile.getProperties();
					Iterator<TransportProperty> it = props.iterator();
					while (it.hasNext()) {
						TransportProperty nextProp = it.next();
						// Only dependency properties flagged as user-added are removed; any other
						// properties stay.
						if (DEPENDENCY.equals(nextProp.getLocalName())) {
							if (nextProp.isUserAdded()) {
								it.remove();
								updated = true;
							}
						}
					}
					if (updated) {
						MetadataCollectionUtils.setSourceFileMetadata(fileShareable, tFile, new NullProgressMonitor());
						log(NLS.bind(Messages.REMOVE_DEPENDENCY_DATA, filePath), Project.MSG_INFO);
					}
				}
			}
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
	}

	/** 
	 * check to see if a dependency property has already been set for this source file
	 * @param props List of existing properties for this file
	 * @param dependencyProperty the property in question
	 * @return true if the dependency property is already present in the source file
	 */
	private boolean contains(List<TransportProperty> props, TransportProperty dependencyProperty) {
		// A null property list or a null property gives false.
		boolean result = false;
		if (props != null && dependencyProperty != null) {
			for (TransportProperty property : props) {
				if (dependencyProperty.equals(property)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Builds one root dependency property holding four child properties, in order: fileType,
	 * logicalName, referenceType and path.
	 */
	private TransportProperty createDependencyProperty(DependencyData dependencyData) {
		List<TransportProperty> dependencyProperties = new ArrayList<TransportProperty>(ARRAY_SIZE);
		// fileType
		dependencyProperties.add(new TransportProperty(DEPENDENCY_NS, DEPENDENCY_FILE_TYPE,
				new TransportPropertyValue(dependencyData.getFileType())));
		// logicalName
		dependencyProperties.add(new TransportProperty(DEPENDENCY_NS, DEPENDENCY_LOGICAL_NAME,
				new TransportPropertyValue(dependencyData.getLogicalName())));
		// referenceType
		dependencyProperties.add(new TransportProperty(DEPENDENCY_NS, DEPENDENCY_REFERENCE_TYPE,
				new TransportPropertyValue(dependencyData.getReferenceType())));
		// path
		dependencyProperties.add(new TransportProperty(DEPENDENCY_NS, DEPENDENCY_PATH, new TransportPropertyValue(
				dependencyData.getPath())));
		// root property
		return new TransportProperty(DEPENDENCY_NS, DEPENDENCY, new TransportPropertyValue(dependencyProperties), true);
	}
	
	
  protected void findMatchingRules(File f) {
      findMatchingRules(f, false);
  }
  
  protected void findMatchingRules(File f, boolean projectRoot) {
      // The matched name is the parent directory's name, a slash, then the file name, so
      // /proj/src/a.cbl gives "src/a.cbl". With the projectRoot flag the parent is left out,
      // giving "/a.cbl". The parameter hides the projectRoot field.
      String nameToMatch = (projectRoot ? ZERO_LENGTH_STRING : f.getParentFile().getName()) + SLASH + f.getName();
    // Every rule is tried, and each match applies its list in rule order. A later matching rule
    // with an empty list therefore removes user-added dependencies an earlier rule just added.
    for(SourceCodeDataRule sourceCodeDataRule : sourceCodeDataRules) {
      RegularExpression re = new RegularExpression();
      String pattern = sourceCodeDataRule.getMatch();
      re.setPattern(pattern);
      // The pattern is compiled again for every rule and every file.
      Regexp regexp = re.getRegexp(getProject());
      log(NLS.bind(Messages.TRYING_TO_MATCH_REGEXP,pattern, nameToMatch), Project.MSG_DEBUG);
      boolean matches = regexp.matches(nameToMatch);
      if(matches) {
          setDependencyData(f, sourceCodeDataRule.getDependencyDataList());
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
     * Rules are applied in the order they are added.
     */
    public final void add(SourceCodeDataRule sourceCodeDataRule) {
        this.sourceCodeDataRules.add(sourceCodeDataRule);
    }
    /**
     * Test if the directory name is hidden or not.
     * @param dirName
     *            The directory name to test for hidden (starts with an dot).
     * @return boolean Returns true if dirName is not null and starts with a dot, returns false otherwise.
     */
    private static boolean isHiddenDir(final String dirName) {
        // A null name gives false.
        if (dirName != null && dirName.startsWith(DOT)) {
            return true;
        }
        return false;
    }


}
