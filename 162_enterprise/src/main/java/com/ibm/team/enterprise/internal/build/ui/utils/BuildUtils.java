package com.ibm.team.enterprise.internal.build.ui.utils;

import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.Workspace;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Utility class to build a tree structure of buildable files
 */
public class BuildUtils {
	// Source folder looked up first inside each project
	private final String Z_SOURCE_DIR = "zOSsrc"; //$NON-NLS-1$

    /** 
     * Get a WorkspaceConnection for a workspace handle
     *  
     * @param repo ITeamRepository
     * @param workspace IWorkspaceHandle of a workspace or stream
     * @param progress IProgressMonitor
     * @return the workspace connection
     */
    public static IWorkspaceConnection getWorkspaceConnection(ITeamRepository repo, IWorkspaceHandle workspace, IProgressMonitor progress) throws TeamRepositoryException
    {
         return SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspace, progress);
    }
    
    /** 
     * Returns the list of component handles for all components
     *  
     * @param wksConn IWorkspaceConnection
     * @param progress IProgressMonitor
     * @return component list for workspace connection
     */
    public List<IComponentHandle> getAllComponentHandles(IWorkspaceConnection wksConn, IProgressMonitor progress) throws TeamRepositoryException {
    	// Refreshing first makes the component list reflect the repository rather than a cached
    	// connection state.
    	wksConn.refresh(progress);
    	return wksConn.getComponents();
    }		
    
    /** 
     * Creates buildable files tree
     *  
     * @param repo ITeamRepository
     * @param workspaceHandle IWorkspaceHandle of a workspace or stream
     * @param monitor IProgressMonitor
     * @return BuildableFilesNode which is root of buildable files tree
     */
    public BuildableFilesNode createBuildableFilesTree(ITeamRepository repo, IWorkspaceHandle workspaceHandle, IProgressMonitor monitor) throws TeamRepositoryException
    	{
    	// If the workspace's default accept flow targets a stream, the tree is built from that
    	// stream instead of the given workspace. Otherwise the given handle is used as is.
    	IWorkspace stream = getWorkspaceStream(workspaceHandle, repo);
    	IWorkspaceHandle workspace = (stream != null) ? stream : workspaceHandle;
    	IWorkspaceConnection connection = getWorkspaceConnection(repo, workspace, monitor);
        // The root node has a null label, so hasErrors never appends "*" to it.
        BuildableFilesNode tree = BuildableFilesNode.createTreeNode(null);
        List<IComponentHandle> componentHandles = getAllComponentHandles(connection, monitor);

        for (IComponentHandle componentHandle : componentHandles) {
			IConfiguration config = connection.configuration(componentHandle);
			// Components without a configuration are skipped and get no node in the tree.
			if (config != null) {
				IComponent currentComponent = (IComponent) config.teamRepository().itemManager()
						.fetchCompleteItem(componentHandle, IItemManager.DEFAULT, monitor);
				BuildableFilesNode componentTree = BuildableFilesNode.createTreeNode(currentComponent.getName());
				tree.getChildren().add(componentTree);

		        /* fetch all projects in the component */
		        Map projectMap = config.childEntriesForRoot(monitor);
		        // A component with no root entries still keeps its (empty) node.
		        if (projectMap != null) {
		        	processProjects(componentTree, projectMap, config, monitor, repo);
		        }   
			}
        }   
        return (tree);
    }
    
    /** 
     * Process projects map in each component.
     *  
     * @param componentTree BuildableFilesNode in buildable files tree
     * @param projectMap Map of projects in component
     * @param config IConfiguration is current Configuration
     * @param monitor IProgressMonitor
     */
    public void processProjects(BuildableFilesNode componentTree, Map projectMap, IConfiguration config, IProgressMonitor monitor, ITeamRepository repo) throws TeamRepositoryException {
	   // All root entries are fetched in one call. Only folders become project nodes, and files at
	   // the component root are left out.
	   List<IVersionable> projects =   config.fetchCompleteItems(new ArrayList<IVersionable>(projectMap.values()), monitor);
	   for (IVersionable project : projects ) {
        	if (project instanceof IFolderHandle) {
        		BuildableFilesNode projectTree = BuildableFilesNode.createTreeNode(project.getName());
        		componentTree.getChildren().add(projectTree);
        		processFolders(projectTree, (IFolderHandle) project, config, monitor, repo);
        	}
    	}
    }
    
    
    /** 
     * Process folders list in each project.
     *  
     * @param projectTree BuildableFilesNode representing the project
     * @param project IFolderHandle of the current project
     * @param config IConfiguration is current Configuration
     * @param monitor IProgressMonitor
     */
    public void processFolders(BuildableFilesNode projectTree, IFolderHandle project, IConfiguration config, IProgressMonitor monitor, ITeamRepository repo) throws TeamRepositoryException {
    	List<IVersionable> folders = getProjectFolders(project, config, monitor);
    	for (IVersionable folder : folders ) {
    		BuildableFilesNode folderTree = BuildableFilesNode.createTreeNode(folder.getName());
    		projectTree.getChildren().add(folderTree);
    		// The cast holds because getProjectFolders returns only folder items.
    		processFiles(folderTree, (IFolderHandle) folder, config, monitor, repo);
    	}
    }
    
    /** 
     * Process files list in each folder.
     *  
     * @param folderTree BuildableFilesNode representing the folder
     * @param folder IFolderHandle of the current folder
     * @param config IConfiguration is current Configuration
     * @param monitor IProgressMonitor
     * @param repo repository
     * @throws TeamRepositoryException passed through
     */
    public void processFiles(BuildableFilesNode folderTree, IFolderHandle folder, IConfiguration config, 
    						 IProgressMonitor monitor, ITeamRepository repo) throws TeamRepositoryException {
    	// The language definition client is looked up once per folder and shared by all its files.
    	ISystemDefinitionModelClient langDefClient =
    		(ISystemDefinitionModelClient) repo.getClientLibrary(ISystemDefinitionModelClient.class);
    	List<IVersionable> files = getFiles(folder, config, monitor);
    	for (IVersionable file : files) {
			if (file instanceof IFileItemHandle) {
				try {
					// Files that are not buildable get no node. A TeamRepositoryException from the
					// language definition lookup or the ancestor lookup turns the file into an
					// error node, and the loop goes on with the next file.
					if (isBuildableFile(file, langDefClient)) {
						List<IVersionable> singleFileList = new ArrayList<IVersionable>();
						singleFileList.add(file);
						List<IAncestorReport> ancestorReports = config.locateAncestors(singleFileList, monitor);
						IPath filePath = null;
						for (IAncestorReport report : ancestorReports) {
							List<INameItemPair> itemPairs = report.getNameItemPairs();
							if (!itemPairs.isEmpty()) {
								for (INameItemPair pairItem: itemPairs) {
									// A pair with a null name starts the path, and later names are
									// appended to it. Names that come before any null-named pair
									// are dropped because filePath is still null. For example, the
									// pairs (null, "proj", "zOSsrc", "COBOL", "A.cbl") end up as
									// "proj/zOSsrc/COBOL/A.cbl" after convert2ScmPath.
									if (pairItem.getName() == null) {
										filePath = new Path("\\");
									} 
									else {
										if (filePath != null) {
											filePath = filePath.append(pairItem.getName());
										}
									}
								}
							}
						}
						BuildableFilesNode leafNode = BuildableFilesNode.createLeafNode(file.getName(), 
								   										  			 file.getItemId().getUuidValue(),
								   										  			 config.component().getItemId().getUuidValue());
						// Without a null-named pair the leaf keeps a null SCM path.
						if (filePath != null) {
							leafNode.setScmPath(convert2ScmPath(filePath));
						}
						folderTree.getChildren().add(leafNode);
					}
				}
				catch (TeamRepositoryException tre) {
					// create error node for files where LD error occurs
					String label = file.getName() + " - " + Messages.BuildUtils_ERROR_LANG_DEF_NOT_FOUND; //$NON-NLS-1$
					// The error node keeps the file and component ids so it can still be located,
					// and the error is shown through its label.
					folderTree.getChildren().add(BuildableFilesNode.createErrorNode(label, 
					   		  						   					file.getItemId().getUuidValue(),
					   		  						   					config.component().getItemId().getUuidValue()));
					
				}
			}
    	}
    }
    
    /**
     * Converts a Path to scm path.
     * 
     * @param path the path to convert to SCM path
     * @return the SCM path string
     */
    private String convert2ScmPath(IPath path) {
    	// All leading backslashes and slashes are stripped, so "\\/a/b" becomes "a/b". An empty
    	// path stays empty.
    	String temp = path.toString();
    	while (temp.startsWith("\\") || //$NON-NLS-1$
    		   temp.startsWith("/")) {  //$NON-NLS-1$
    		temp = temp.substring(1);
    	}
    	return (temp);
    }
     
    /** 
     * Get project subfolders for the current project.
     *  
     * @param project IFolderHandle of the current project
     * @param configuration IConfiguration
     * @param monitor IProgressMonitor
     * @return folders for the given project
     */
    public List<IVersionable> getProjectFolders(IFolderHandle project, IConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
    	List<IVersionable> folders = new ArrayList<IVersionable>();
    	
    	// A null project yields an empty list.
    	if(project instanceof IFolderHandle) {
    		// If the project has a child folder named zOSsrc, its subfolders are listed. Otherwise
    		// the project's own direct subfolders are used.
    		IFolderHandle srcDir = getChildFolderHandle(Z_SOURCE_DIR,project,configuration ,monitor);
    		if (srcDir == null) {
    			srcDir = project;
    		}
    		// Only one level is read. Files sitting directly in the source folder and folders
    		// nested deeper are not part of the tree, which keeps the depth at project, folder,
    		// file.
    		Map<String, IVersionableHandle> srcFolderMap = configuration.childEntries(srcDir, monitor);
    		List<IVersionable> children = 
    			configuration.fetchCompleteItems(new ArrayList<IVersionableHandle>(srcFolderMap.values()), monitor); 
    		for (IVersionable child : children ) {
    			if (child instanceof IFolderHandle) {
    				folders.add(child);
    			}
    			
    		}
    		return folders; 
    	}
    	
    	return folders;
    }
    
    /**
     * Utility to retrieve folder object by name
     * @param child Name of the desired folder
     * @param parentFolder the folder object that is the parent of the requested folder
     * @param config configuration for the operation
     * @param monitor progress monitor
     * @return folder handler or null if parent does not contain folder with the given name
     */
    @SuppressWarnings("unchecked")
	public IFolderHandle getChildFolderHandle(String child, IFolderHandle parentFolder, 
    										  IConfiguration config, IProgressMonitor monitor) throws TeamRepositoryException {
    	// A null entries map, a missing name, or an entry with that name that is a file all give
    	// null. The name must match exactly.
    	Map<String,IVersionableHandle> entries = config.childEntries(parentFolder, monitor);
    	if (entries == null) {
    		return null;
    	}
    	IVersionableHandle folder = entries.get(child);
    	if (folder instanceof IFolderHandle) {
    		return (IFolderHandle)folder;
    	} else {
    		return null;
    	}
    }   
         
    /** 
     * Get files list for the current folder.
     *  
     * @param folder IFolderHandle of current folder
     * @param configuration IConfiguration
     * @param monitor IProgressMonitor
     * @return files for the given folder
     */
    public List<IVersionable> getFiles(IFolderHandle folder, IConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
    	List<IVersionable> files = new ArrayList<IVersionable>();
    	
    	// Only direct children are read. Subfolders are skipped and not descended into.
    	Map<String, IVersionableHandle> folderMap = configuration.childEntries(folder, monitor);
    	List<IVersionable> children = 
    		configuration.fetchCompleteItems(new ArrayList<IVersionableHandle>(folderMap.values()), monitor); 
    	for (IVersionable child : children ) {
			if (child instanceof IFileItemHandle) {
				files.add(child);
			}
    	}
    	
    	return files; 
    }
    
    /** 
     * Get language definition id for the current file.
     *  
     * @param file IVersionable file
     * @return language definition id of the file
     */
    public String getLanguageDefinitionUUID(IVersionable file) {
    	
    	// This key must match LANGDEF_PROPNAME in getLanguageDefinition. Returns null when the
    	// file has no such property.
    	String LANGUAGE_DEFINITION_PROPERTY_NAME = "team.enterprise.language.definition";
    	Map<String, String> properties = file.getUserProperties();
    	return properties.get(LANGUAGE_DEFINITION_PROPERTY_NAME);
    }
    
    /**
     * Find the workspace stream for the given workspace.
     * 
     * @param workspaceHandle IWorkspaceHandle of a workspace or stream
     * @param repo repository
     * @return current workspace stream, or null.
     */
    public IWorkspace getWorkspaceStream(IWorkspaceHandle workspaceHandle, ITeamRepository repo) throws TeamRepositoryException {
    	
    	IWorkspace workspace = (IWorkspace) repo.itemManager().fetchCompleteItem(workspaceHandle, IItemManager.DEFAULT, null);
        // A stream is returned as itself.
        if (workspace.isStream()) {
        	return workspace;
        }
        
        IWorkspace stream = null;
        // The internal Workspace type is needed to read the current flows. Only the default accept
        // flow is considered. The result is null when there are no flows, no default, or the flow
        // target is not a stream.
        Workspace ws = (Workspace)workspace;
        CurrentFlows flows = ws.getCurrentFlows();
        if (flows != null) {
        	UUID defaultFlow = flows.getDefaultAcceptFlow();
        	if (defaultFlow != null) {
        		IWorkspaceHandle flowTargetHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(defaultFlow, null);
        		if (flowTargetHandle != null) {
        			IWorkspace flowTarget = (IWorkspace) repo.itemManager().fetchCompleteItem(flowTargetHandle, IItemManager.DEFAULT, null);
        			if (flowTarget.isStream()) {
        	        	stream = flowTarget;	
        			}
        		}
        	}
        }
        return stream;
    }
    
    /**
     * Checks if a file is buildable, as viewed by the Language Definition settings.
     * 
     * @param file IVersionable file object
     * @param langDefClient ISystemDefinitionModelClient language definition client
     * @return boolean indicating whether a file is buildable or not
     * @throws TeamRepositoryException
     */
    public static boolean isBuildableFile(IVersionable file, ISystemDefinitionModelClient langDefClient) throws TeamRepositoryException {
		ILanguageDefinition langdef = getLanguageDefinition(file, langDefClient);
    	if (langdef != null) {
    		// A file counts as buildable only when a language definition is found and it has at
    		// least one translator.
    		if (langdef.getTranslators().size() > 0) {
    			return true;
    		}
    		else {
    			return false;
    		}
		}
		else {
			return false;
		}
    }
    
    /**
     * Retrieves the ILanguageDefinition object for an IVersionable object
     * @param file IVersionable file object
     * @param langDefClient language definition client
     * @return ILanguageDefinition object or null if one is not defined
     * @throws TeamRepositoryException 
     */
    @SuppressWarnings("unchecked")
	private static ILanguageDefinition getLanguageDefinition(IVersionable file, ISystemDefinitionModelClient langDefClient) 
    																			throws TeamRepositoryException {
    	ILanguageDefinition langdef = null;
    	final String LANGDEF_PROPNAME = "team.enterprise.language.definition"; //$NON-NLS-1$
    	Map<String, String> properties = file.getUserProperties();
    	String langdefValue = properties.get(LANGDEF_PROPNAME);
    	// The property value is used only if it parses as a UUID. If it is absent or invalid, or
    	// the lookup finds nothing, the default language definition for the file name is tried.
    	if (isValidUUID(langdefValue)) {
            langdef = (ILanguageDefinition) langDefClient.findSystemDefinitionComplete(langdefValue, null,
            						ILanguageDefinition.ITEM_TYPE, new NullProgressMonitor());
    	}
		if (langdef == null && file instanceof IFileItemHandle) {
			langdef = langDefClient.getDefaultLanguageDefinition(file.getName(), null);
		}
		return (langdef);
    }
    
    /**
     * Validate the given string is in a UUID format
     * @param uuidValue string to be checked
     * @return boolean indicating whether it is in UUID valid format
     */
    private static boolean isValidUUID(String uuidValue) {
    	
    	// Null or empty values are rejected without parsing. Any exception from UUID.valueOf also
    	// means invalid.
    	if ((uuidValue == null) || uuidValue.equals("")) {
    		return false;
    	}
    	
    	try {
    		UUID.valueOf(uuidValue);
    	}
    	catch (Exception e) {
    		return false;
    	}
    	return true;
	}    

    /**
	 * Convenient method to adapt the given element into 
	 * a shareable object.  
	 * @param adaptable the adaptable
	 * @return the shareable object or null if the element can not
	 * be adapted to a shareable object.
	 */
	public static IShareable getShareable(IAdaptable adaptable) {
		if (adaptable != null) {
			// The direct adapter is tried first, then the adapter reached through an
			// AbstractAdaptableRemoteResource. A null adaptable gives null.
			IShareable shareable = (IShareable)adaptable.getAdapter(IShareable.class);
			if (shareable != null) {
				return shareable;
			}
			AbstractAdaptableRemoteResource aarr = (AbstractAdaptableRemoteResource)adaptable.getAdapter(AbstractAdaptableRemoteResource.class);
			if (aarr != null) {
				shareable = (IShareable)aarr.getAdapter(IShareable.class);
				if (shareable != null) {
						return shareable;
				}
			}
			if (aarr != null) {
				shareable = (IShareable)aarr.getAdapter(IShareable.class);
				if (shareable != null) {
						return shareable;
				}
			}
		}
		return null;
	}
	
		/**
	 * Utility method for getting access to the input stream for uploaded build results.
	 * @param repository
	 * @param content
	 * @return InputStream or null
	 */
	public static InputStream getInputStreamFromBuildResults(ITeamRepository repository, IContent content) throws TeamRepositoryException {
		InputStream result = null;
		// The caller owns the returned stream and must close it.
		result = repository.contentManager().retrieveContentStream(content, null);
		return result;
	}
}
