/*
 * Collects IBM i source-member dependencies from a Jazz repository as filter strings, either one
 * level deep or as a transitive closure. A direct lookup finds the stream, component and project
 * mapping by UUID, then walks the project folder to find the member's versioned file. It then
 * takes the node the workspace accepts changes from and runs a logical-dependency query, turning
 * each returned path into a filter string. The closure starts in getFileDependencyMetadata, which
 * resets the shared result list and root member and then recurses; each level keeps only entries
 * not yet collected (via addDependencyMetadata) and descends into those that resolve to a member.
 */
package com.ibm.team.enterprise.internal.ibmi.metadata.collection.client;

import com.ibm.etools.iseries.comm.filters.ISeriesAbstractFilterString;
import com.ibm.etools.iseries.comm.filters.ISeriesLibraryFilterString;
import com.ibm.etools.iseries.comm.filters.ISeriesMemberFilterString;
import com.ibm.etools.iseries.comm.filters.ISeriesObjectFilterString;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberBrief;
import com.ibm.etools.iseries.comm.interfaces.ISeriesHostMemberBasic;
import com.ibm.team.enterprise.ibmi.metadata.collection.client.IIBMiMetadataCollectionClient;
import com.ibm.team.enterprise.internal.metadata.client.collection.MetadataCollectionClient;
import com.ibm.team.enterprise.rdf.query.client.ClientFactory;
import com.ibm.team.enterprise.rdf.query.client.IDependencyQueryClient;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.teami.filesystem.client.util.FileSystemIUtil;
import com.ibm.teami.scm.client.IScmIClientLibrary;
import com.ibm.teami.scm.common.IProjectToLibraryMap;
import com.ibm.teami.scm.common.IProjectToLibraryMapHandle;
import com.ibm.teami.scm.common.IWorkspaceIHandle;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implementation for IBMi metadata collection.
 * 
 * @see IIBMiMetadataCollectionClient
 * 
 * @nooverride This class is not intended to be overridden by clients.
 */
public class IBMiMetadataCollectionClient extends MetadataCollectionClient implements IIBMiMetadataCollectionClient {
	
	/**
	 * Accumulated results of the running closure. getFileDependencyMetadata clears it on entry and
	 * returns this same list object, so a later call empties a list a caller may still hold.
	 */
	private final List<ISeriesAbstractFilterString> allDependencyMetadata = new ArrayList<ISeriesAbstractFilterString>();
	
	/**
	 * The member the closure started from. addDependencyMetadata compares candidates with it by
	 * toString, so a dependency chain leading back to the start does not report the start as its
	 * own dependency.
	 */
	private IISeriesHostMemberBrief rootMember;
	
	/**
	 * Set by the component-scoped getProjectMappings and read by the stream-wide overload;
	 * getDirectDependencyMetadata always calls the component-scoped one first.
	 */
	private IScmIClientLibrary clientLibrary;
	
	/**
	 * Constructor.
	 * 
	 * @param context The context to use
	 */
	public IBMiMetadataCollectionClient(IClientLibraryContext context) {
		super(context);
	}
	
	public List<ISeriesAbstractFilterString> getFileDependencyMetadata(String repositoryURI, String repositoryWorkspaceUUID, 
			String componentUUID, String projectUUID, IISeriesHostMemberBrief sourceMember, IProgressMonitor progressMonitor) throws TeamRepositoryException {
		
		// Clearing first makes each call start a fresh closure; the root is recorded so it can be
		// excluded from the results.
		allDependencyMetadata.clear();
		if(allDependencyMetadata.isEmpty()) {
			rootMember = sourceMember;
		}
		
		return getAllFileDependencyMetadata(repositoryURI, repositoryWorkspaceUUID, componentUUID, projectUUID, sourceMember, progressMonitor);
		
	}
	
	/**
	 * Depth-first recursion: fetches the member's direct dependencies, keeps only new ones,
	 * records them in allDependencyMetadata and recurses into each that resolves to a member.
	 * Because addDependencyMetadata drops entries already collected, a dependency reached twice is
	 * expanded only once, which ends the recursion on cycles. Return values of the recursive calls
	 * are ignored, since every result lands in the shared list.
	 */
	private List<ISeriesAbstractFilterString> getAllFileDependencyMetadata(String repositoryURI, String repositoryWorkspaceUUID, 
			String componentUUID, String projectUUID, IISeriesHostMemberBrief sourceMember,IProgressMonitor progressMonitor) throws TeamRepositoryException {
		List<ISeriesAbstractFilterString> directDependencyMetadata = new ArrayList<ISeriesAbstractFilterString>();
		directDependencyMetadata = getDirectDependencyMetadata(repositoryURI, repositoryWorkspaceUUID, componentUUID, 
				projectUUID, sourceMember, progressMonitor);
		if(directDependencyMetadata!=null && directDependencyMetadata.size()>0){
			directDependencyMetadata = addDependencyMetadata(directDependencyMetadata,sourceMember);
			
			for (ISeriesAbstractFilterString dependency : directDependencyMetadata) {
				// *LIBL and * in the filter are resolved against the current member's library and
				// type, not the root's, so each level inherits from its parent. Object and library
				// filters give null and are not followed.
				IISeriesHostMemberBrief dependMember = getIBMISrcMemberDependency(dependency, sourceMember.getLibrary(), sourceMember.getType());
				if (dependMember != null) {
					getAllFileDependencyMetadata(repositoryURI, repositoryWorkspaceUUID, 
					componentUUID, projectUUID, dependMember, progressMonitor);
				}
				
		}
	  }
	return allDependencyMetadata;
	}
	
	public List<ISeriesAbstractFilterString> getDirectDependencyMetadata(String repositoryURI, String repositoryWorkspaceUUID, 
			String componentUUID, String projectUUID, IISeriesHostMemberBrief sourceMember,IProgressMonitor progressMonitor) throws TeamRepositoryException {
		
		IWorkspaceHandle workspaceHandle = null;
		IComponentHandle componentHandle = null;
		IFolderHandle projectHandle = null;
		List<ISeriesAbstractFilterString> dependencyMetadata = new ArrayList<ISeriesAbstractFilterString>();
		
		// Get the repository connection
		if (!TeamPlatform.isStarted()) TeamPlatform.startup();
		// Reaches the repository by URI, starting the platform and logging in only when needed.
		ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();
		ITeamRepository teamRepository = teamRepositoryService.getTeamRepository(repositoryURI);
		if (!teamRepository.loggedIn())  teamRepository.login(progressMonitor);
		
		//----------------------------------------------------------------------------------------
		// Step 1: 
		// Get workspace objects. The list of existing streams is retrieved from the repository
		// and the stream UUID passed in as a parameter is used to pick the matching one.
		//----------------------------------------------------------------------------------------
		
		// Get all streams (kind 2)
		IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
		criteria.setKind(2);
		// Asks for at most 100 streams. The loop keeps the last stream whose UUID equals the
		// argument, ignoring case, and leaves workspaceHandle null when none does.
		@SuppressWarnings("deprecation")
		List<IWorkspaceHandle> workspaces = SCMPlatform.getWorkspaceManager(teamRepository).findWorkspaces(criteria, 100, progressMonitor);
		
		// Find the correct stream
		for (IWorkspaceHandle workspace : workspaces) {
			if(workspace.getItemId().getUuidValue().equalsIgnoreCase(repositoryWorkspaceUUID)){
				workspaceHandle = workspace;
			}
		}
		
		//----------------------------------------------------------------------------------------
	    // Step 2: 
		// Get components objects. The components retreived will come from the stream 
		// specified by the caller.
		//----------------------------------------------------------------------------------------
		IScmService fSCMService = (IScmService) getService(IScmService.class);
		// The component is matched the same way: the last case-insensitive UUID match wins.
		IComponentHandle[] components = fSCMService.getComponentsForWorkspace(workspaceHandle,null);
		
		// Find the correct component
		for (IComponentHandle component : components) {
			if(component.getItemId().getUuidValue().equalsIgnoreCase(componentUUID)){
				componentHandle = component;
			}
		}
		
		//----------------------------------------------------------------------------------------
		// Step 3: 
		// Get the source member's project mapping. The project mapping will come from the 
		// stream and component specified by the caller.
		//----------------------------------------------------------------------------------------
		List<IProjectToLibraryMapHandle> projectMappings = getProjectMappings(teamRepository, workspaceHandle, componentHandle, progressMonitor);
		
		// Find the correct project
		projectHandle = getIProjectMatch(teamRepository, projectMappings, projectUUID, sourceMember, progressMonitor);
		
		// Find the correct project
		if (projectHandle==null) {
			// Get the source member's project mapping. The project mapping will come from 
			// all projects of the stream.
			projectMappings = getProjectMappings(teamRepository, workspaceHandle, progressMonitor);
			
			// Fallback when no mapping in the component matches both the project UUID and the
			// member's library. It searches the mappings of every project in the stream and takes
			// the first whose library alone matches.
			projectHandle = getIProjectMatch(teamRepository, projectMappings, sourceMember, progressMonitor);
		}
		
		//----------------------------------------------------------------------------------------
		// Step 4: 
		// Get the source file handle for the source member we wish to retrive the dependencies for.
		// Once retrieved we will extract its item uuid from this object.
		//----------------------------------------------------------------------------------------
	    IVersionable repoFile = getRepositoryFile(teamRepository, workspaceHandle, componentHandle, projectHandle, sourceMember, progressMonitor);
	    
	    // If the member's file is not found, the method returns an empty list rather than
	    // throwing.
	    if (repoFile!=null) {
	    	String fileItemUUID = repoFile.getItemId().getUuidValue();
	    	
			//----------------------------------------------------------------------------------------
			// Step 5: 
			// Get the stream object that the workspace currently accepts changes from.
			//----------------------------------------------------------------------------------------	
			IWorkspaceConnection workspaceConnection = SCMPlatform.getWorkspaceManager(teamRepository).getWorkspaceConnection(workspaceHandle, null);
			// The query runs against the node the workspace currently accepts changes from, not
			// the stream passed in. It runs only when that node is a workspace handle; otherwise
			// the empty list is returned.
			IFlowTable flowTable = workspaceConnection.getFlowTable();
			IFlowEntry flowEntry = flowTable.getCurrentAcceptFlow();
			IFlowNodeHandle flowNodeHandle = flowEntry.getFlowNode();
			
			if (flowNodeHandle instanceof IWorkspaceHandle) {
				String streamUUID = flowNodeHandle.getItemId().getUuidValue();
				
				// Get the dependency paths for this member and turn each into a filter string
				@SuppressWarnings("deprecation")
				String[] sourceFileDependencies = getLogicalDependencies(repositoryURI, streamUUID, componentUUID, fileItemUUID);
				if (sourceFileDependencies!=null) {
					for(String dependency : sourceFileDependencies){
						// Each path is parsed into a filter-string subtype (member, object or
						// library). That subtype later decides whether the closure can follow the
						// dependency.
						ISeriesAbstractFilterString dependencyString = ISeriesAbstractFilterString.createFilterStringObject(dependency);
						dependencyMetadata.add(dependencyString);
					}
					
					return dependencyMetadata;
				}
			}
	    }
	    
	    return dependencyMetadata;
	}
	
	
	/**
	 * Gets the project-to-library mappings for the i projects of one component. A
	 * TeamRepositoryException is printed and null is returned, which getIProjectMatch treats as no
	 * match.
	 */
	private List<IProjectToLibraryMapHandle> getProjectMappings(ITeamRepository repository, IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle, IProgressMonitor monitor) {
		List<IFolderHandle> iProjectHandles = null;
		List<IProjectToLibraryMapHandle> projectToLibraryMappings = null;
		
		try {
			clientLibrary = (IScmIClientLibrary) repository.getClientLibrary(IScmIClientLibrary.class);
			iProjectHandles = FileSystemIUtil.getInstance().getIProjects(workspaceHandle, componentHandle, repository, monitor);
			IWorkspaceIHandle workspaceIHandle = clientLibrary.getWorkspaceI(workspaceHandle, monitor);
			projectToLibraryMappings = clientLibrary.getProjectToLibraryMappings(workspaceIHandle, iProjectHandles, monitor);
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}
		
		return projectToLibraryMappings;
	}
	
	/**
	 * Variant covering the i projects of the whole stream, with the same null-on-failure
	 * behaviour. It reads clientLibrary before assigning it, so it depends on the component-scoped
	 * overload having stored it.
	 */
	private List<IProjectToLibraryMapHandle> getProjectMappings(ITeamRepository repository, IWorkspaceHandle workspaceHandle, IProgressMonitor monitor) {
		List<IFolderHandle> iProjectHandles = null;
		List<IProjectToLibraryMapHandle> projectToLibraryMappings = null;
		
		try {
			iProjectHandles = FileSystemIUtil.getInstance().getIProjects(workspaceHandle, repository, monitor);
			IWorkspaceIHandle workspaceIHandle = clientLibrary.getWorkspaceI(workspaceHandle, monitor);
			
			clientLibrary = (IScmIClientLibrary) repository.getClientLibrary(IScmIClientLibrary.class);
			projectToLibraryMappings = clientLibrary.getProjectToLibraryMappings(workspaceIHandle, iProjectHandles, monitor);
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}
		
		return projectToLibraryMappings;
	}
	
	/**
	 * Fetches each mapping in full, one repository call per mapping. Returns the folder of the
	 * first mapping whose folder UUID and library both match, ignoring case; for example, a
	 * mapping with library srclib matches a member in SRCLIB. Returns null for a null list or when
	 * nothing matches.
	 */
	private IFolderHandle getIProjectMatch(ITeamRepository repository, List<IProjectToLibraryMapHandle> mappingHandles, String projectUUID, IISeriesHostMemberBrief sourceMember, IProgressMonitor monitor) throws TeamRepositoryException {
		IFolderHandle projectHandle = null;
		
		if (mappingHandles==null) {
			return projectHandle;
		}
		
		for (IProjectToLibraryMapHandle	mapHandle : mappingHandles) {
			IProjectToLibraryMap temp = (IProjectToLibraryMap) repository.itemManager().fetchCompleteItem(mapHandle, 1, monitor);		
			projectHandle = temp.getFolder();
			String library = temp.getLibrary();
			String projectHandleUUID = projectHandle.getItemId().getUuidValue();
			
			if (projectHandleUUID.equalsIgnoreCase(projectUUID) && library.equalsIgnoreCase(sourceMember.getLibrary())) {
				return projectHandle;
			}
		}
		
		return null;
	}
	
	/**
	 * Same scan but matching on library alone, so when several projects map to one library the
	 * first in list order wins.
	 */
	private IFolderHandle getIProjectMatch(ITeamRepository repository, List<IProjectToLibraryMapHandle> mappingHandles, IISeriesHostMemberBrief sourceMember, IProgressMonitor monitor) throws TeamRepositoryException {
		IFolderHandle projectHandle = null;
		
		if (mappingHandles==null) {
			return projectHandle;
		}
		
		for (IProjectToLibraryMapHandle	mapHandle : mappingHandles) {
			IProjectToLibraryMap temp = (IProjectToLibraryMap) repository.itemManager().fetchCompleteItem(mapHandle, 1, monitor);		
			projectHandle = temp.getFolder();
			String library = temp.getLibrary();
			
			if (library.equalsIgnoreCase(sourceMember.getLibrary())) {
				return projectHandle;
			}
		}
		
		return null;
	}
	
	@SuppressWarnings("deprecation")
	private IVersionable getRepositoryFile(ITeamRepository repository, IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle, IFolderHandle projectHandle, IISeriesHostMemberBrief sourceMember, IProgressMonitor monitor) throws TeamRepositoryException {
		IVersionable repositoryFile = null;
		// Without a project folder there is nowhere to search, so the member is reported as not
		// found.
		if(projectHandle==null){
			return null;
		}
				
		IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repository);
		IWorkspaceConnection wsConn = manager.getWorkspaceConnection(workspaceHandle,monitor);
		IConfiguration configuration = wsConn.configuration(componentHandle);
		
		// The repository file name is member name plus type; for example, member ORDERS of type
		// RPGLE is looked for as ORDERS.RPGLE, compared ignoring case.
		String sourceMemberName = sourceMember.getName() +"."+
				  sourceMember.getType(); //$NON-NLS-1$
		try {
			Map<String, IVersionableHandle> folders = null;
			Map<String, IVersionableHandle> files = null;
			folders = findAllChildrenEntry(configuration, projectHandle, monitor);
			
			// Two-level walk: first the child folder named like the member's source file, then the
			// file inside it. The break leaves only the inner loop; other folders are then skipped
			// by the name check.
			for (String folderName : folders.keySet()) {
				IVersionableHandle versionableHandle = folders.get(folderName);
				
				if (versionableHandle instanceof IFolderHandle) {
					IFolderHandle folderHandle = (IFolderHandle) versionableHandle;
					
					if (!sourceMember.getFile().equalsIgnoreCase(folderName)) {
						continue;
					}					
					
					files = findAllChildrenEntry(configuration, folderHandle, monitor);
					
					for (String name : files.keySet()) {
						IVersionableHandle fileHandle = files.get(name);
						
						if (fileHandle!=null && fileHandle instanceof IFileItemHandle) {
							if (sourceMemberName.equalsIgnoreCase(name)) {
								repositoryFile = configuration.fetchCompleteItem(fileHandle, monitor);
								break;
							} 
							else {
								continue;
							}
						}
					}
				}
			}
		}
		catch (TeamRepositoryException e) {
			// Errors during the walk are printed, and whatever was found so far is returned.
			e.printStackTrace();
		}
		return repositoryFile;
	}
	
	// Returns the dependencies not collected yet (skipping the root member) and adds them to the collected ones.
	private List<ISeriesAbstractFilterString> addDependencyMetadata(List<ISeriesAbstractFilterString> dependencies, IISeriesHostMemberBrief dependencyParent) {
		List<ISeriesAbstractFilterString> dependencyMetadata =new ArrayList<ISeriesAbstractFilterString>();
		
		for(ISeriesAbstractFilterString dependency : dependencies){
			// Member filters are kept only if they are new and do not resolve to the root member;
			// other filters only need to be new. The contains check relies on the filter strings'
			// equals.
			if(dependency instanceof ISeriesMemberFilterString){
				IISeriesHostMemberBrief dependMember = getIBMISrcMemberDependency(dependency, dependencyParent.getLibrary(), dependencyParent.getType());
				if((dependMember != null) && (!allDependencyMetadata.contains(dependency)) && (!dependMember.toString().equals(rootMember.toString()))){
					dependencyMetadata.add(dependency);
				}
			}else{
				if(!allDependencyMetadata.contains(dependency))
					dependencyMetadata.add(dependency);
			}
		}
		// New entries are recorded before the caller recurses, so deeper levels already see them
		// as collected.
		allDependencyMetadata.addAll(dependencyMetadata);
		return dependencyMetadata;
	}
	
	/**
	 * Builds a host member from a member filter, using the parent's library for *LIBL and the
	 * parent's type for *. For example, a filter with library *LIBL and type * under a parent in
	 * SRCLIB of type RPGLE gives a member in SRCLIB of type RPGLE. Object and library filters give
	 * null; any other filter kind gives a member with no fields set.
	 */
	private IISeriesHostMemberBrief getIBMISrcMemberDependency(ISeriesAbstractFilterString filter, String srcLibrary, String srcType) {
		IISeriesHostMemberBrief srcMember = new ISeriesHostMemberBasic();
		
		if(filter instanceof ISeriesMemberFilterString) {
			String lib = ((ISeriesMemberFilterString)filter).getLibrary();						
			String type = ((ISeriesMemberFilterString)filter).getMemberType();
			
			//Update library value
			if(lib.equalsIgnoreCase("*LIBL")) { //$NON-NLS-1$
				srcMember.setLibrary(srcLibrary);
			}
			else {
				srcMember.setLibrary(lib);
			}
			
			//Members file will not have * but pgms, srvpgm, etc. could have it
			srcMember.setFile(((ISeriesMemberFilterString)filter).getFile());		
			srcMember.setName(((ISeriesMemberFilterString)filter).getMember());
			
			//Get proper type
			if(type.equalsIgnoreCase("*")) { //$NON-NLS-1$
				srcMember.setType(srcType);
			}
			else {
				srcMember.setType(type);
			}
		}
		
		//Library and Object alone are not members
		else if (filter instanceof ISeriesObjectFilterString){
			return null;
		}
		else if (filter instanceof ISeriesLibraryFilterString) {
			return null;
		}
		
		return srcMember;
	}

	/**
	 * Returns the folder's child entries keyed by name, as the configuration reports them; both
	 * levels of getRepositoryFile use it.
	 */
	private Map<String, IVersionableHandle> findAllChildrenEntry(IConfiguration wsConfiguration, IFolderHandle folder, IProgressMonitor monitor) throws TeamRepositoryException, ItemNotFoundException {
		return wsConfiguration.childEntries(folder, monitor);

	}
	
	/**
	 * Runs the logical-dependencies query for the file item in the given stream and returns each
	 * result's dependencyPath binding value. A null response or an empty parse result gives an
	 * empty array. When a result has several dependencyPath bindings, the last one wins. Any
	 * exception while parsing is rethrown as a TeamRepositoryException carrying only its message.
	 */
	protected String[] getLogicalDependencies(String repositoryURI, String streamUUID, String componentUUID, String fileItemUUID) throws TeamRepositoryException {
		
		if (!TeamPlatform.isStarted()) TeamPlatform.startup();
		ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();
		ITeamRepository teamRepository = teamRepositoryService.getTeamRepository(repositoryURI);
		// Logs in without a progress monitor, unlike getDirectDependencyMetadata.
		if (!teamRepository.loggedIn())  teamRepository.login(null);		
		
		//Get the dependency query client
		IDependencyQueryClient dependencyQueryClient = ClientFactory.getDependencyQueryClient(teamRepository);
		
		//Execute the logical dependencies query
		// None exist, return an empty array
		String results = dependencyQueryClient.executeLogicalDependenciesQuery(UUID.valueOf(streamUUID), UUID.valueOf(fileItemUUID), null);
		
		if(results==null) {
			return new String[0];
		}
		
		List<SelectResult> logicalDependencies = null;
		ArrayList<String> dependencyNames = new ArrayList<String>();
		
		try {
			SelectResultFeedParser parser = new SelectResultFeedParser();
			logicalDependencies = parser.parse(new ByteArrayInputStream(results.getBytes()));
			
			if(logicalDependencies.size()==0) {
				return new String[0];
			}
			
			for(SelectResult logicalDependency : logicalDependencies) {
				List<Binding> dependencyFields = logicalDependency.getBindings();
				String dependencyPath = "";				     //$NON-NLS-1$
				
				for(Binding dependencyField : dependencyFields){
					if(dependencyField.getName().equals("dependencyPath")) { //$NON-NLS-1$
						dependencyPath = dependencyField.getValue();
					}
				}
				
				dependencyNames.add(dependencyPath);
				
			}  
			
			return dependencyNames.toArray(new String[dependencyNames.size()]);
			
		} catch (Exception e) {
			throw new TeamRepositoryException(e.getMessage());
		}
	}
	
	/**
	 * Appends "_itemId=" and the object UUID directly to the given URI with no separator; for
	 * example, base B and UUID U give B_itemId=U.
	 */
	private String generateFileResourceURI(String objectUUID, String scdURI) {
		StringBuffer slugBuffer = new StringBuffer("_itemId="); //$NON-NLS-1$
		slugBuffer.append(objectUUID);
		
		return new StringBuffer(scdURI).append(slugBuffer).toString();
	}
}
