/*
 * Turns a work-item build-subset rule into a buildable subset, a labelled list of files to build
 * for a stream. Each work item (plus, on request, its descendants through parent links) is
 * followed to its linked change sets. Their file changes are fetched and kept only when the file's
 * language definition has translators. Each kept file gets an SCM path from its ancestors,
 * combined with the work item by WorkItemHelper. Impacted files from the build map can be added,
 * then files linked to the work items by URI, and finally files deleted in the change sets are
 * dropped. The applyRule variants fill IBuildableSubset with UUID strings, the applyRule2 variants
 * fill IBuildableSubset2 with component and file objects, and one ItemHandleAwareHashSet threaded
 * through every step keeps each file from being added twice.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleProcessor;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.InvalidRuleException;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetFactory;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubset;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.internal.buildablesubset.service.nls.Messages;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A Rule strategy for Work Items.
 */
public class WorkItemBuildSubsetRuleProcessor extends AbstractBuildSubsetRuleProcessor implements IBuildSubsetRuleProcessor {

    // Reference to the Work Item service.
    private IWorkItemServer workItemService;
    
    /**
     * getItem prepends this prefix to a bare workspace identifier so it can be parsed as a
     * repository Location.
     */
    private static final String WORKSPACE_OID_PREFIX = "itemOid/com.ibm.team.scm.Workspace/"; //$NON-NLS-1$
    /**
     * getItem prepends this prefix to a bare component identifier, as used by both URI forms in
     * getBuildableFileFromURI.
     */
    private static final String COMPONENT_OID_PREFIX = "itemOid/com.ibm.team.scm.Component/"; //$NON-NLS-1$
    /**
     * getItem treats a string of exactly this length that lacks the expected prefix as a bare
     * identifier and prepends the prefix.
     */
    private static final int UUID_LEN = 23;
    /**
     * Separator used by getPathSegments to split a linked-file path into the segments handed to
     * ConfigurationUtility.resolvePathFromRoot.
     */
    private static final String SLASH = "/"; //$NON-NLS-1$
    
    /**
     * Shared static logger that writes debug traces in collectLinkedBuildableFiles2 and info
     * messages for linked files that cannot be found.
     */
    public static Log logger = LogFactory.getLog(WorkItemBuildSubsetRuleProcessor.class);
    
	/**
	 * A reference to the versioned content service that can be used to 
	 * resolve component paths.
	 */
	protected IServerSideVersionedContentService serverSideVersionedContentService;


    /**
     * The first five services go to the base class, which exposes scmService,
     * repositoryItemService, linkService, buildMapService and systemDefinitionService. The
     * versioned content service is used only to build ConfigurationUtility instances when
     * resolving linked files.
     */
    public WorkItemBuildSubsetRuleProcessor(IServerSideSystemDefinitionService systemDefinitionService, final IScmService scmService,
            IServerSideVersionedContentService serverSideVersionedContentService, IRepositoryItemService repositoryItemService, ILinkService linkService,
            IBuildMapService buildMapService, IWorkItemServer workItemService) {
        super(systemDefinitionService, scmService, repositoryItemService, linkService, buildMapService);
		this.serverSideVersionedContentService = serverSideVersionedContentService;
        this.workItemService =  workItemService;
    }

	/**
	 * Each work item is processed on its own, so a file changed by several work items is listed
	 * once and carries the path of the first work item that reaches it. Deletes seen across all
	 * work items are applied only at the very end.
	 */
	@Override
	public IBuildableSubset applyRule(IBuildSubsetRule rule, IWorkspaceHandle streamHandle) throws TeamRepositoryException {
	    
		// Rejecting a null or invalid rule here means no repository or link lookups happen for bad
		// input.
		if (rule == null || !(rule.isValid())) {
			throw new InvalidRuleException(Messages.WorkItemBuildSubsetRuleProcessor_INVALID_RULE);
		}

		// Create the result that we will return
		IBuildableSubset subset = new BuildableSubset();
		// The subset label is just the rule's string form, so two rules that print the same give
		// identically labelled subsets.
		subset.setLabel(rule.toString());

		// The buildable files will be put here
		subset.setBuildableFileDescs(new ArrayList<IBuildableFileDesc>());

		// Use ItemHandleAwareHashSet so that a file changed in several change sets is only built once
		Set<IVersionableHandle> totalBuildableFiles = new ItemHandleAwareHashSet();
		
		// collect changesets
		IWorkItemBuildSubsetRule workItemRule = (IWorkItemBuildSubsetRule) rule;
		// Without children, the rule's list is returned as given and a repeated handle is
		// processed twice; with children, a handle-aware set removes duplicates.
		Collection<IWorkItemHandle> workItemHandles = collectWorkItemHandles(workItemRule.getWorkItemHandles(), workItemRule.isIncludeChildren());
		
		// Shared across the loop. collectBuildableFiles adds a UUID when a file is deleted and
		// removes it when a later change in the same call brings the file back.
		Set<String> deletedBuildableFileUuids = new HashSet<String>();

		for(IWorkItemHandle workItemHandle : workItemHandles) {
		    
	        List<IChangeSetHandle> changeSetHandles = getChangeSets(workItemHandle);
	        List<IChangeSet> changeSets = fetchChangeSets(changeSetHandles);        
            // No change-set map, impacts, build definition or components are passed, so this path
            // never runs the impact query.
            collectBuildableFiles(workItemHandle, null, changeSets, totalBuildableFiles, deletedBuildableFileUuids, streamHandle, subset, false, null, null);
		    
		}

		// The complete stream is needed because linked-file resolution builds ConfigurationUtility
		// and ServiceConfigurationProvider objects from an IWorkspace.
		IWorkspace stream = (IWorkspace) repositoryItemService.fetchItem(streamHandle,
				IRepositoryItemService.COMPLETE);
				
		// collect linked buildable files
		Set<IBuildableFileDesc> bfs = collectLinkedBuildableFiles(totalBuildableFiles, workItemHandles, stream);
		// Linked files are appended after the change-set files. Only files not already in
		// totalBuildableFiles are returned, so nothing already listed is duplicated.
		subset.getBuildableFileDescs().addAll(bfs);
		
		// Running this last also drops any linked file whose item UUID was deleted in one of the
		// change sets.
		removeDeletedBuildableFiles(subset, deletedBuildableFileUuids);

		return subset;
	}


	/**
	 * Same flow as the stream-based applyRule, but builds the DTO subset through the factory and
	 * uses collectBuildableFiles2, which handles each change set separately.
	 */
	public IBuildableSubset2 applyRule2(IBuildSubsetRule rule, IWorkspaceHandle streamHandle) throws TeamRepositoryException {
	    
		if (rule == null || !(rule.isValid())) {
			throw new InvalidRuleException(Messages.WorkItemBuildSubsetRuleProcessor_INVALID_RULE);
		}

		// Create the result that we will return
		IBuildableSubset2 subset = BuildablesubsetFactory.eINSTANCE.createBuildableSubset2();
		subset.setLabel(rule.toString());

		// Use ItemHandleAwareHashSet so that a file changed in several change sets is only built once
		Set<IVersionableHandle> totalBuildableFiles = new ItemHandleAwareHashSet();
		
		// collect changesets
		IWorkItemBuildSubsetRule workItemRule = (IWorkItemBuildSubsetRule) rule;
		// As in applyRule, children are expanded only when the rule asks for them.
		Collection<IWorkItemHandle> workItemHandles = collectWorkItemHandles(workItemRule.getWorkItemHandles(), workItemRule.isIncludeChildren());
		
		// collectBuildableFiles2 only ever adds to this set, so a file deleted in any change set
		// is removed from the final subset.
		Set<String> deletedBuildableFileUuids = new HashSet<String>();
		

		for(IWorkItemHandle workItemHandle : workItemHandles) {
		    
	        List<IChangeSetHandle> changeSetHandles = getChangeSets(workItemHandle);
	        List<IChangeSet> changeSets = fetchChangeSets(changeSetHandles);        
            // Passed with no impacts and no build definition, so the impact query is skipped.
            collectBuildableFiles2(workItemHandle, changeSets, totalBuildableFiles, deletedBuildableFileUuids, streamHandle, subset, false, null, null);
		    
		}
		
		// Fetched in full because collectLinkedBuildableFiles2 needs the IWorkspace for path
		// resolution.
		IWorkspace stream = (IWorkspace) repositoryItemService.fetchItem(streamHandle,
				IRepositoryItemService.COMPLETE);
				
		// collect linked buildable files
		Set<IBuildableFileDesc2> bfs = collectLinkedBuildableFiles2(totalBuildableFiles, workItemHandles, stream);
		// The live list of the subset is extended in place with the linked files found.
		subset.getBuildableFileDescs().addAll(bfs);
		
		// The IBuildableSubset2 overload is chosen here; it matches on the file item's UUID.
		removeDeletedBuildableFiles(subset, deletedBuildableFileUuids);

		return subset;
	}

	/**
	 * Unlike the stream variant, change sets from all work items are merged into one deduplicated
	 * list and sorted by modification time. A single collectBuildableFiles pass then lets a delete
	 * and a later change to the same file cancel out in time order across work items.
	 */
	@Override
	public IBuildableSubset applyRule(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinitionHandle, boolean includeImpacts) throws TeamRepositoryException {
	    
		// Validation comes before resolving the stream so an invalid rule fails without touching
		// the build definition.
		if (rule == null || !(rule.isValid())) {
			throw new InvalidRuleException(Messages.WorkItemBuildSubsetRuleProcessor_INVALID_RULE);
		}

		// The stream is the one the base class associates with the build definition, and all paths
		// are resolved against it.
		IWorkspaceHandle streamHandle = retrieveAssociatedStream(buildDefinitionHandle);

        // Create the result that we will return
        IBuildableSubset subset = new BuildableSubset();
        subset.setLabel(rule.toString());

        // The buildable files will be put here
        subset.setBuildableFileDescs(new ArrayList<IBuildableFileDesc>());
        
        // Stays null when impacts are not requested, and collectBuildableFiles then never uses it.
        IComponent[] components = null;
        if (includeImpacts) {
	        // Get the components of the stream for the impact query
	        IComponentHandle[] componentHandles = scmService.getComponentsForWorkspace(streamHandle, null);
	        // Only item id and name are fetched per component, which is enough for name-or-UUID
	        // lookups.
	        components = fetchComponentNameIds(componentHandles);
        }
        
        Set<IVersionableHandle> totalBuildableFiles = new ItemHandleAwareHashSet();
        
	    // collect changeSets
	    IWorkItemBuildSubsetRule workItemRule = (IWorkItemBuildSubsetRule) rule;
	    Collection<IWorkItemHandle> workItemHandles = collectWorkItemHandles(workItemRule.getWorkItemHandles(), workItemRule.isIncludeChildren());
	    
	    // Work items are resolved in the small profile in one batch, so each change set can be
	    // mapped to a full IWorkItem rather than a handle.
	    List<IWorkItem> workItems = workItemService.getAuditableCommon().resolveAuditables(new ArrayList<IWorkItemHandle>(workItemHandles), 
	                                                                                        IWorkItem.SMALL_PROFILE, null);
	    
	    // Keyed by change-set item id; collectBuildableFiles looks the work item up here because
	    // no single work item handle is passed.
	    Map<UUID, IWorkItem> changeSetWorkItemMap = new HashMap<UUID, IWorkItem>();

	    Set<String> deletedBuildableFileUuids = new HashSet<String>();
	    
	    List<IChangeSetHandle> changeSetHandles = new ArrayList<IChangeSetHandle>();
	    for(IWorkItem workItem : workItems) {
	    	List<IChangeSetHandle> tempChangeSetHandles = getChangeSets(workItem);
	        for(IChangeSetHandle tempChangeSetHandle : tempChangeSetHandles) {
	            // A change set linked to several work items is kept once and stays mapped to the
	            // first work item that listed it.
	            if(!changeSetHandles.contains(tempChangeSetHandle)) {
	                changeSetHandles.add((IChangeSetHandle) tempChangeSetHandle);
	                changeSetWorkItemMap.put(tempChangeSetHandle.getItemId(), workItem);
	            }
	        }
	        	    
	    }
	    List<IChangeSet> changeSets = fetchChangeSets(changeSetHandles);
        // Sorting by modified time matters. If X is deleted in an earlier set and changed in a
        // later one, the later change clears the delete; in the reverse order the delete removes X
        // from the changed files.
        List<IChangeSet> orderedChangeSets = orderChangeSets(changeSets);
        // Passing a null handle makes collectBuildableFiles take the work item from
        // changeSetWorkItemMap instead.
        collectBuildableFiles(null, changeSetWorkItemMap, orderedChangeSets, totalBuildableFiles, deletedBuildableFileUuids, streamHandle, subset, includeImpacts, buildDefinitionHandle, components);

		IWorkspace stream = (IWorkspace) repositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);
		// collect linked buildable files
		Set<IBuildableFileDesc> bfs = collectLinkedBuildableFiles(totalBuildableFiles, workItemHandles, stream);
		subset.getBuildableFileDescs().addAll(bfs);

		return subset;
	}


	/**
	 * Combines the per-work-item processing of the stream variant with an optional impact query.
	 * Each work item's change sets get their own impact query, and the stream comes from the build
	 * definition.
	 */
	@Override
	public IBuildableSubset2 applyRule2(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinitionHandle, boolean includeImpacts) throws TeamRepositoryException {
	    
		if (rule == null || !(rule.isValid())) {
			throw new InvalidRuleException(Messages.WorkItemBuildSubsetRuleProcessor_INVALID_RULE);
		}

		// The returned stream is used directly as both workspace handle and full IWorkspace below,
		// with no separate fetch.
		IWorkspace stream = retrieveAssociatedStream(buildDefinitionHandle);
		
		// Create the result that we will return
		IBuildableSubset2 subset = BuildablesubsetFactory.eINSTANCE.createBuildableSubset2();
		subset.setLabel(rule.toString());

        // Stays null unless impacts are requested; the array is passed on to QueryImpactedFiles2.
        IComponent[] components = null;
        if (includeImpacts) {
	        // Get the components of the stream for the impact query
	        IComponentHandle[] componentHandles = scmService.getComponentsForWorkspace(stream, null);
	        components = fetchComponentNameIds(componentHandles);
        }
		
        Set<IVersionableHandle> totalBuildableFiles = new ItemHandleAwareHashSet();
        
		// collect changesets
		IWorkItemBuildSubsetRule workItemRule = (IWorkItemBuildSubsetRule) rule;
		// Children are expanded only when the rule's include-children flag is set.
		Collection<IWorkItemHandle> workItemHandles = collectWorkItemHandles(workItemRule.getWorkItemHandles(), workItemRule.isIncludeChildren());
		
		Set<String> deletedBuildableFileUuids = new HashSet<String>();
		

		for(IWorkItemHandle workItemHandle : workItemHandles) {
		    
	        List<IChangeSetHandle> changeSetHandles = getChangeSets(workItemHandle);
	        List<IChangeSet> changeSets = fetchChangeSets(changeSetHandles);        
            // Impacts are computed per work item here, so a file impacted through several work
            // items may appear more than once.
            collectBuildableFiles2(workItemHandle, changeSets, totalBuildableFiles, deletedBuildableFileUuids, stream, subset, includeImpacts, buildDefinitionHandle, components);
	        
		}
		
		// collect linked buildable files
		Set<IBuildableFileDesc2> bfs2 = collectLinkedBuildableFiles2(totalBuildableFiles, workItemHandles, stream);
		subset.getBuildableFileDescs().addAll(bfs2);
		
		// Final pass removes every listed file whose UUID was deleted in any processed change set.
		removeDeletedBuildableFiles(subset, deletedBuildableFileUuids);

		return subset;
	}
	
	
	/**
	 * Processes the changes of all given change sets as one timeline. A LinkedHashMap from file
	 * UUID to latest handle absorbs repeated edits, and deletes either cancel an earlier change or
	 * are recorded for later removal. The surviving states are fetched in one call, filtered for
	 * buildability and deduplicated against totalBuildableFiles. Each is then described with its
	 * component and a work-item-qualified path. When impacts are wanted, every fetched state is
	 * also fed to QueryImpactedFiles.
	 */
	private void collectBuildableFiles(IWorkItemHandle workItemHandle, Map<UUID, IWorkItem> changeSetWorkItemMap, List<IChangeSet> changeSets, Set<IVersionableHandle> totalBuildableFiles, Set<String> deletedBuildableFileUuids,
									   IWorkspaceHandle workspaceHandle, IBuildableSubset subset, boolean includeImpacts, IBuildDefinitionHandle buildDefinitionHandle, IComponent[] components) throws TeamRepositoryException {

		// Null and empty lists return at once, so no work item lookup or fetch happens.
		if (changeSets == null || changeSets.size() == 0) {
			return;
		}
		
		IWorkItem workItem = null;
		
		// When a handle is given, the single work item is resolved once and used for every file;
		// otherwise it comes from changeSetWorkItemMap.
		if(workItemHandle != null) {
			workItem = (IWorkItem) workItemService.getAuditableCommon().resolveAuditable(workItemHandle, IWorkItem.SMALL_PROFILE, null);
		}
		
		// Impacts need both the flag and a build definition, so the stream-only callers never
		// trigger the query.
		boolean shouldComputeImpacts = includeImpacts && buildDefinitionHandle != null;
		// Collects every fetched state, buildable or not, as input for the impact query.
		Set<IVersionableHandle> allVersionableHandles = new ItemHandleAwareHashSet();

		// Insertion order is kept so the batch fetch sees files in first-seen order. A later
		// change to the same UUID overwrites the value with the newer state without moving it.
		Map<String, IVersionableHandle> changedFileHandlesMap = new LinkedHashMap<String, IVersionableHandle>();
		// Remembers the change set component for each file UUID so the descriptor can name the
		// component even after several change sets touched the file.
		Map<String, IComponentHandle> fileComponentMap = new HashMap<String, IComponentHandle>();

		// gather all changed files for current workspace, filter out deleted ones later.  
		for (IChangeSet changeSet : changeSets) {
		    
			// The map is keyed by change-set id, so the work item is picked per change set only
			// while none has been resolved yet.
			if(workItem == null && changeSetWorkItemMap != null) {
				workItem = changeSetWorkItemMap.get(changeSet.getItemId());	
			}
			
			IComponentHandle component = changeSet.getComponent();
			
			List<IChange> changes = changeSet.changes();
			for (IChange change : changes) {
			    
				int changeKind = change.kind();
				
			    // 16 is the delete change kind
			    if (16 == changeKind) {
			        IVersionableHandle deleteFileHandle = (IVersionableHandle) change.beforeState();
			        String deletedFileUUID = deleteFileHandle.getItemId().getUuidValue();
			        
			        // A file changed earlier in this pass and now deleted is dropped entirely. If
			        // the file was not seen before, its before-state is kept so it is fetched and
			        // can feed the impact query, and its UUID is recorded so it is removed from
			        // the subset later.
			        if (changedFileHandlesMap.containsKey(deletedFileUUID)) {
			        	changedFileHandlesMap.remove(deletedFileUUID);
			        } else {
			        	deletedBuildableFileUuids.add(deletedFileUUID);
			        	changedFileHandlesMap.put(deletedFileUUID, deleteFileHandle);
			        }
			        
			        // For deletes, the first component seen is kept; the non-delete branch below
			        // always overwrites it.
			        if (!fileComponentMap.containsKey(deletedFileUUID)) {
			        	fileComponentMap.put(deletedFileUUID, component);
			        }
			    } else {
			    	// add if the file is not deleted
			    	if(change.afterState() != null && change.afterState() instanceof IFileItemHandle) { 
				    	IVersionableHandle changedFileHandle = (IVersionableHandle) change.afterState();
				    	String changedFileUUID = changedFileHandle.getItemId().getUuidValue();
				    	
				    	// Overwrites any earlier entry, so the latest state in change-set order is
				    	// what gets fetched.
				    	changedFileHandlesMap.put(changedFileUUID, changedFileHandle);
				    	
				    	// A file that reappears after a delete is no longer treated as deleted, so
				    	// the final removal pass keeps it.
				    	if (deletedBuildableFileUuids.contains(changedFileUUID)) {
				        	deletedBuildableFileUuids.remove(changedFileUUID);	
				        }
				    	
				        fileComponentMap.put(changedFileUUID, component);
			    	}
			    }
			}
		}
		
	    if (changedFileHandlesMap.size() > 0) {
	    	// One batched fetch of full states for all surviving handles rather than one call per
	    	// file.
	    	IVersionable[] versionables = scmService.fetchStates(changedFileHandlesMap.values().toArray(new IVersionableHandle[changedFileHandlesMap.size()]),
	  	      		  IScmService.COMPLETE, null);
	    	
			// We can retrieve the components in the particular workspace
			Map<IComponentHandle, ServiceConfigurationProvider> scpMap = new HashMap<IComponentHandle, ServiceConfigurationProvider>();    	
			
	    	for (IVersionable versionable : versionables) { 
			    if (isBuildableFile(versionable)) {
			    	// determine if this version has already been added to the output
			        if (totalBuildableFiles.add(versionable)) {
			        	String versionUUID = versionable.getItemId().getUuidValue();
			        	IComponentHandle component = fileComponentMap.get(versionUUID);
			        	
				        // Construct the ServiceConfigurationProvider for inspecting the ancestors.
					    ServiceConfigurationProvider scp = scpMap.get(component);
					    if (scp == null) {
					    	// The provider pairs the target stream with the file's component, so
					    	// ancestor paths reflect the file's place in that stream.
					    	scp = ServiceConfigurationProvider.FACTORY.create(workspaceHandle, component);
					    	scpMap.put(component, scp);
					    }
					    
					    String pathValue = null;
					    // getPath returns an empty path when ancestors cannot be located, and the
					    // bare file name is then used instead.
					    IPath path = getPath(versionable, scp);			
						if(path != null  && !path.isEmpty()) {
							pathValue = path.toString();
						} else {
							pathValue = versionable.getName();
						}
					        
				    	// Identifies the file by the UUID strings of its component and its item.
				    	IBuildableFileDesc buildableFile = new BuildableFileDesc(component.getItemId().getUuidValue(), versionable.getItemId().getUuidValue());
				    	
				    	// workItem may still be null here when no work item was found for the
				    	// change set.
				    	buildableFile.setScmPath(WorkItemHelper.constructScmPathWithWorkItem(pathValue, workItem));
				    	
					    subset.getBuildableFileDescs().add(buildableFile);
					}
			    }
			    
			    // Added even for non-buildable or already-listed files, so their dependents can
			    // still be found.
			    if (shouldComputeImpacts) {
			    	allVersionableHandles.add(versionable);
			    }
	      	}
	    }
	    
	    // add the impacted files
		if (shouldComputeImpacts) {
		    // Impacted files are appended as returned and are not checked against the files
		    // already listed.
		    QueryImpactedFiles query = new QueryImpactedFiles(buildDefinitionHandle, buildMapService, components);
		    Set<IBuildableFileDesc> impactedFileDescs = query.findImpactedFiles(allVersionableHandles);
		    subset.getBuildableFileDescs().addAll(impactedFileDescs);
		}
	}
	
	/**
	 * Sorts change sets into ascending modified time by pushing them all into a priority queue and
	 * polling until empty. Modified times t3, t1, t2 come out as t1, t2, t3. Sets with equal times
	 * come out in no defined order. The count check throws IllegalStateException if the output
	 * size differs from the input size.
	 */
	private ArrayList<IChangeSet> orderChangeSets(List<IChangeSet> csStates) {
		
        // sort so that change sets are in chronological order
		int size = csStates.size();
		ArrayList<IChangeSet> ordered= new ArrayList<IChangeSet>(size);
		
		// The capacity of 2 is only an initial size; the queue grows as needed.
		PriorityQueue<IChangeSet> startQueue = new PriorityQueue<IChangeSet>(2,
	    		new Comparator<IChangeSet>() {
	    			public int compare(IChangeSet o1, IChangeSet o2) {
	    				return o1.modified().compareTo(o2.modified());
	    			}
	    	});
		
	  for (IChangeSet csState : csStates) {
		  startQueue.offer(csState);
	  }
	  
	  IChangeSet next;
	  while ((next = startQueue.poll()) != null) {
		  ordered.add(next);
	  }
	    
	  if (ordered.size() != size)
		  throw new IllegalStateException();
	  
	 return ordered;
}
	
	/**
	 * Retrieve the complete path for the IVersionable.
	 *
	 * @param versionable
	 *            A IVersionable
	 * @param scp
	 *            The <code>ServiceConfigurationProvider</code> that describes the component and
	 *            workspace to display.
	 */
	private IPath getPath(final IVersionable versionable, final ServiceConfigurationProvider scp) throws TeamRepositoryException {
		// Starts empty; when no ancestor report is found this empty path is returned, and callers
		// then fall back to the file name.
		IPath path = new Path(""); //$NON-NLS-1$

		IAncestorReport[] reports = locateAncestors(scp, versionable);
		// A null report array comes from locateAncestors swallowing an error; both null and empty
		// give the empty path.
		if (reports == null || reports.length == 0)
			return path;
		// Only the first report is read because exactly one versionable was passed to the lookup.
		List<INameItemPair> pathnamePairs = reports[0].getNameItemPairs();

		// Build the path from the name of each ancestor
		for (INameItemPair pair : pathnamePairs) {
			// Entries without a name add nothing. Names proj, src and a.cbl give the path
			// proj/src/a.cbl.
			if (pair.getName() != null) {
				path = path.append(pair.getName());
			}
		}

		return path;
	}

	/**
	 * Locate ancestors.
	 *
	 * @param scp
	 *            The <code>ServiceConfigurationProvider</code> that determines what items and paths are seen by the locate operation.
	 * @param versionable
	 *            The <code>IVersionable</code> for which ancestors are sought.
	 * @return an <code>IAncestorReport</code> for the specified versionable. A <code>null</code> return value indicates that the operation failed.
	 */
	private IAncestorReport[] locateAncestors(final ServiceConfigurationProvider scp, final IVersionable versionable) {
		// Every exception is caught and turned into null, so a failed ancestor lookup never aborts
		// building the subset.
		try {
			return scmService.configurationLocateAncestors(scp, new IVersionableHandle[] { versionable }, null,null);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get the changesets associated with the workItem
	 * 
	 * @param workItemHandle
	 * @return List of changesets
	 */
	private List<IChangeSetHandle> getChangeSets(IWorkItemHandle workItemHandle) throws TeamRepositoryException {
		// Finds links of the work-item change-set type whose target is the work item. The source
		// of each link that is an item reference is a change set handle, and URI-reference sources
		// are skipped. No links yields an empty list.
		IReferenceFactory referenceFactory = IReferenceFactory.INSTANCE;
		List<IChangeSetHandle> changeSetHandles = new ArrayList<IChangeSetHandle>();

		// get the change sets associated with this workItem
		IReference workItemReference = (IReference) referenceFactory.createReferenceToItem(workItemHandle);

		ILink[] links = (ILink[]) linkService.findAuditableLinksByNamesByTarget(
				new String[] { "com.ibm.team.filesystem.workitems.change_set" }, workItemReference); //$NON-NLS-1$

		for (ILink link : links) {
			IReference sourceReference = link.getSourceRef();
			if (sourceReference.isItemReference()) {
				IChangeSetHandle changeSetHandle = (IChangeSetHandle) ((IItemReference) (sourceReference)).getReferencedItem();
				changeSetHandles.add(changeSetHandle);
			}
		}
		return changeSetHandles;
	}

	/**
	 * Get complete changesets for the changesetHandles
	 * 
	 * @param changeSetHandles
	 * @return List of changesets
	 * @throws TeamRepositoryException
	 */
	private List<IChangeSet> fetchChangeSets(List<IChangeSetHandle> changeSetHandles) throws TeamRepositoryException {
		// Fetches all change sets in one call with complete content, and every returned item is
		// cast to IChangeSet.
		List<IChangeSet> changeSets = new ArrayList<IChangeSet>(changeSetHandles.size());
		IItem[] items = repositoryItemService.fetchItems(changeSetHandles.toArray(new IChangeSetHandle[changeSetHandles.size()]), IRepositoryItemService.COMPLETE);
		
		for (IItem item : items) {
			changeSets.add((IChangeSet) item);
		}

		return changeSets;
	}
	
	/**
	 * Test wheter the file is a buildable file
	 * 
	 * @param file
	 * @return true if the file is a buildable file
	 * @throws TeamRepositoryException
	 */
	private boolean isBuildableFile(IVersionable file) throws TeamRepositoryException {
		
		// A file counts as buildable only when its language definition exists and has at least one
		// translator.
		ILanguageDefinition langdef = getLanguageDefinition(file);

		if (langdef != null) {
			if(langdef.getTranslators().size() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Get the language definition associated with the file
	 *  
	 * @param file
	 * @return lang def
	 * @throws TeamRepositoryException
	 */
	private ILanguageDefinition getLanguageDefinition(IVersionable file) throws TeamRepositoryException {
		ILanguageDefinition langdef = null;
		
		// Reads the file's language definition user property. If it holds a parsable UUID, that
		// definition is looked up by id; if it is missing, invalid or not found, the default
		// definition for the file name is used.
		String langdefValue = (String) file.getUserProperties().get("team.enterprise.language.definition"); //$NON-NLS-1$

		if (isValidUUID(langdefValue)) {
			langdef = systemDefinitionService.getLanguageDefinition(UUID.valueOf(langdefValue));
		}

		if(langdef == null) {
			langdef = systemDefinitionService.getDefaultLanguageDefinition(file.getName());
		}
	
		return langdef;
	}
	
    /**
     * Empty or null input is rejected without parsing, and any parse exception counts as invalid
     * rather than propagating.
     */
    private boolean isValidUUID(String uuidValue) {
        if (uuidValue == null || uuidValue.equals("")) { //$NON-NLS-1$
            return false;
        }
        
        try {
            UUID.valueOf(uuidValue);
        } catch (Exception e) {
            return false;
        }
        
        return true;
    }
    
    
    /**
     * Only work-item rules are accepted; the applyRule methods cast to IWorkItemBuildSubsetRule
     * without checking.
     */
    public boolean canProcessRule(IBuildSubsetRule rule) {
        return rule instanceof IWorkItemBuildSubsetRule ? true : false;
    }
    
    /**
     * Partial fetch of only id and name, which keeps the impact query's component list light.
     */
    private IComponent[] fetchComponentNameIds(IComponentHandle[] componentHandles) throws TeamRepositoryException {
        List<IComponent> components = new ArrayList<IComponent>();
        
        IItem[] items = repositoryItemService.fetchItems((IItemHandle[]) componentHandles, new String[] { IComponent.ITEM_ID_PROPERTY, IComponent.NAME_PROPERTY });
        
        for (IItem item : items) {
            components.add((IComponent) item);
        }
        
        return components.toArray(new IComponent[components.size()]);
    }
    
    /**
     * Scans the array in order and returns the first component whose UUID matches (when a UUID is
     * given) or whose name matches. With components [A named core, B with UUID u], asking for name
     * core and UUID u returns A, because A's name matches before B is reached. A null array gives
     * null.
     */
    public static IComponent getComponentByNameOrUUID(String componentName, String componentUUID, IComponent[] components) {
        IComponent result = null;
        
        boolean containedUUID = (componentUUID != null && !componentUUID.isEmpty());
        if(components != null) {
	        for(IComponent component : components) {
	            if(containedUUID && component.getItemId().getUuidValue().equals(componentUUID)) {
	                result = component;
	                break;
	            }
	            if(component.getName().equals(componentName)) {
	                result = component;
	                break;
	            }
	        }
        }
        return result;
    }
    
    /**
     * Without children the caller's list is returned as is; with children a handle-aware set
     * gathers the given items and all their descendants.
     */
    private Collection<IWorkItemHandle> collectWorkItemHandles(List<IWorkItemHandle> workItemHandles, boolean includeWorkItemChildren) throws TeamRepositoryException {
        if(!includeWorkItemChildren) {

            return workItemHandles;
            
        } else {
            
            Set<IWorkItemHandle> workItemHandleSet = new ItemHandleAwareHashSet();
            
            recursivelyCollectChildren(workItemHandles, workItemHandleSet);
            
            return workItemHandleSet;
        }
    }
    
    /**
     * Depth-first walk: each handle is added before its children are looked up and walked in turn.
     */
    private void recursivelyCollectChildren(List<IWorkItemHandle> workItemHandles, Set<IWorkItemHandle> workItemHandleSet) throws TeamRepositoryException {
        
        for(IWorkItemHandle workItemHandle : workItemHandles) {
            workItemHandleSet.add(workItemHandle);
            
            List<IWorkItemHandle> children = findChildren(workItemHandle);
            
            if(children.size() > 0) {
                recursivelyCollectChildren(children, workItemHandleSet);
            }           
        }
    }
    
    /**
     * Looks up links of the parent work-item type whose target is this work item and treats the
     * source of each item-reference link as a child. URI references are skipped.
     */
    private List<IWorkItemHandle> findChildren(IWorkItemHandle workItemHandle) throws TeamRepositoryException {
        IReference reference = IReferenceFactory.INSTANCE.createReferenceToItem(workItemHandle);
        
        ILink[] links = (ILink[]) linkService.findAuditableLinksByNamesByTarget(new String[] { "com.ibm.team.workitem.linktype.parentworkitem" }, reference); //$NON-NLS-1$
        
        List<IWorkItemHandle> children = new ArrayList<IWorkItemHandle>(links.length);
        
        for (ILink link : links) {
            IReference linkReference = link.getSourceRef();
            if (linkReference.isItemReference()) {
                IWorkItemHandle temp = (IWorkItemHandle) ((IItemReference) linkReference).getReferencedItem();
                children.add(temp);
            }
        }
        
        return children;
    }

	
    
	/**
	 * Handles each change set separately. One provider is built per change set, and the changed
	 * file states of that set are fetched in one call. Buildable files not yet in
	 * totalBuildableFiles are described with the change set component and a work-item-qualified
	 * path. Every delete adds its UUID to the deleted set with no reconciling against other change
	 * sets, and impacts are queried once over all fetched states.
	 */
	private void collectBuildableFiles2(IWorkItemHandle workItemHandle, List<IChangeSet> changeSets, Set<IVersionableHandle> totalBuildableFiles, Set<String> deletedBuildableFileUuids,
				IWorkspaceHandle workspaceHandle, IBuildableSubset2 subset, boolean includeImpacts, IBuildDefinitionHandle buildDefinitionHandle, IComponent[] components) throws TeamRepositoryException {

		// A null list is not checked here; fetchChangeSets always returns a list.
		if (!(changeSets.size() > 0)) {
			return;
		}
		
		IWorkItem workItem = null;
		
		// Also guards against a processor built without a work item service; the path is then
		// qualified with a null work item.
		if(workItemHandle != null && workItemService != null) {
			workItem = (IWorkItem) workItemService.getAuditableCommon().resolveAuditable(workItemHandle, IWorkItem.SMALL_PROFILE, null);
		}
		
		boolean shouldComputeImpacts = includeImpacts && buildDefinitionHandle != null;
		Set<IVersionableHandle> allVersionableHandles = new ItemHandleAwareHashSet();
		
		for (IChangeSet changeSet : changeSets) {
			
			// Construct the ServiceConfigurationProvider for inspecting the ancestors.
		    ServiceConfigurationProvider scp = ServiceConfigurationProvider.FACTORY.create(workspaceHandle, changeSet.getComponent());
			
			List<IVersionableHandle> fileItemHandles = new ArrayList<IVersionableHandle>();
			List<IChange> changes = changeSet.changes();
			for (IChange change : changes) {
			    // 16 is the delete change kind
			    if (change.kind() == 16) {
			    	// The before-state UUID is recorded even when another change set in this call
			    	// modifies the same file.
			    	deletedBuildableFileUuids.add(change.beforeState().getItemId().getUuidValue());
			    } else {
			    	if(change.afterState() != null && change.afterState() instanceof IFileItemHandle) {
			    		fileItemHandles.add((IVersionableHandle) change.afterState());
		    		}
			    }
			}
			
			if(fileItemHandles.size() > 0) {
				IVersionable[] versionables = scmService.fetchStates(fileItemHandles.toArray(new IVersionableHandle[fileItemHandles.size()]),
			      		  IScmService.COMPLETE, null);
		    	for (IVersionable versionable : versionables) { 
				    // The buildability test runs first, so non-buildable files never enter
				    // totalBuildableFiles.
				    if (isBuildableFile(versionable) && totalBuildableFiles.add(versionable)) {
				        IPath path = getPath(versionable, scp);
						// getPath never returns null, so only emptiness needs checking before
						// falling back to the name.
						if(path.isEmpty()) {
							path = new Path(versionable.getName());
						}
				        
				    	// The DTO holds the component and file objects rather than UUID strings.
				    	IBuildableFileDesc2 buildableFile = BuildablesubsetFactory.eINSTANCE.createBuildableFileDesc();
				    	buildableFile.setComponent(changeSet.getComponent());
				    	buildableFile.setFileItem(versionable);
				    	buildableFile.setScmPath(WorkItemHelper.constructScmPathWithWorkItem(path.toString(), workItem));
				        
					    subset.getBuildableFileDescs().add(buildableFile);
					}
				    
				    if (shouldComputeImpacts) {
				    	allVersionableHandles.add(versionable);
				    }
		      	}
		   }
		}
		
		// add the impacted files
		if (shouldComputeImpacts) {
		    QueryImpactedFiles2 query = new QueryImpactedFiles2(buildDefinitionHandle, buildMapService, components);
		    Set<IBuildableFileDesc2> impactedFileDescs = query.findImpactedFiles(allVersionableHandles);
		    subset.getBuildableFileDescs().addAll(impactedFileDescs);
		}
	}

	/**
	 * Adapts the DTO results into BuildableFileDesc objects built from component and file UUID
	 * strings, with the SCM path copied over.
	 */
	private Set<IBuildableFileDesc> collectLinkedBuildableFiles(Set<IVersionableHandle> buildableFileHandles, Collection<IWorkItemHandle> workItemHandles, IWorkspace sourceStream)
			throws TeamRepositoryException {
		Set<IBuildableFileDesc2> bfs = collectLinkedBuildableFiles2(buildableFileHandles, workItemHandles, sourceStream);
		Set<IBuildableFileDesc> result = new HashSet<IBuildableFileDesc>();
		for(IBuildableFileDesc2 bf : bfs) {
		    IBuildableFileDesc buildableFile = new BuildableFileDesc(bf.getComponent().getItemId().getUuidValue(), bf.getFileItem().getItemId().getUuidValue());
	        buildableFile.setScmPath(bf.getScmPath());
	        result.add(buildableFile);
		}
		return result;
	}

	/**
	 * Follows related-artifact links from each work item and resolves their URI targets to
	 * buildable files in the source stream. A file already among the change-set files, or already
	 * found through another link, is skipped. New files are also added to the caller's
	 * buildableFileHandles, so that set grows as a side effect.
	 */
	private Set<IBuildableFileDesc2> collectLinkedBuildableFiles2(Set<IVersionableHandle> buildableFileHandles, Collection<IWorkItemHandle> workItemHandles, IWorkspace sourceStream)
			throws TeamRepositoryException {
		logger.debug("enter collectLinkedBuildableFiles");             //$NON-NLS-1$
		// A copy seeded with the change-set files is used for dedup, so linked duplicates of those
		// files are skipped.
		Set<IVersionableHandle> allVersionables = new ItemHandleAwareHashSet(buildableFileHandles);
		Set<IBuildableFileDesc2> result = new HashSet<IBuildableFileDesc2>();
		
		for(IWorkItemHandle workItemHandle : workItemHandles) {
		    
			IReference reference = IReferenceFactory.INSTANCE.createReferenceToItem(workItemHandle);
			// Links are found by endpoint rather than by target, and only their target references
			// are inspected.
			ILink[] links = (ILink[]) linkService.findAuditableLinksByNameByEndpoint("com.ibm.team.workitem.linktype.relatedartifact", reference); //$NON-NLS-1$
			for (ILink link : links) {
				IReference linkReference = link.getTargetRef();
				if (linkReference.isURIReference()) {
					URI uri = ((IURIReference)linkReference).getURI();
					IBuildableFileDesc2 buildableFile = getBuildableFileFromURI(uri, sourceStream);
					if (buildableFile != null) {
						IVersionableHandle bf = buildableFile.getFileItem();
						if (bf != null && allVersionables.add(bf)) {
							buildableFileHandles.add(bf);
							// Only full versionables go into the result, although the handle is
							// recorded in both sets before this check.
							if (bf instanceof IVersionable) {
								logger.debug("found " + buildableFile.getScmPath());
								result.add(buildableFile);
							}
						}
					}
				}
			}
		}
		logger.debug("exit collectLinkedBuildableFiles");
		return result;
	}


	/**
	 * Returns the value of a query argument, or an empty string when absent. For
	 * ?a=1&itemId=xyz&b=2 and name itemId, the value starts after &itemId= (length plus 2) and
	 * ends before the next ampersand, giving xyz. An argument right after the question mark has no
	 * leading ampersand and is not found.
	 */
	private String extractArgument(String uri, String name) {
		int index = uri.indexOf("&"+name+"=");
		if (index < 0) {
			return "";
		} else {
			int indexOfNextArg = uri.indexOf("&", index+1);
			if (indexOfNextArg > 0) {
				return uri.substring(index+name.length()+2,indexOfNextArg);
			} else {
				return uri.substring(index+name.length()+2);
			}
		}
	}


	/**
	 * String.split keeps a leading empty segment for a path starting with a slash and drops
	 * trailing empty ones.
	 */
	private String[] getPathSegments(String path) {
		return path.split(SLASH);
	}


	/**
	 * Accepts either a full item-oid URI or, when the string has exactly UUID_LEN characters, a
	 * bare identifier that is prefixed. The result is parsed as a Location and its item is fetched
	 * in full, and a malformed URI is rethrown wrapped as a TeamRepositoryException.
	 */
	private IItem getItem(String itemURI, String oidPrefix)
		throws TeamRepositoryException {

		if (!itemURI.startsWith(oidPrefix)) {
			if (itemURI.length() == UUID_LEN) {
				// this is probably just a UUID
				itemURI = oidPrefix + itemURI;
			}
		}

		try {
			Location loc = Location.location(new URI(itemURI));
			return repositoryItemService.fetchItem(loc.getItemHandle(),
							  IRepositoryItemService.COMPLETE);
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		}
	}
	

	/**
	 * Handles two URI forms. An item-path versionable URI is resolved by walking its path from the
	 * root of the named component in the source stream. A URI carrying workspace and component
	 * item ids with a file item type is fetched by id and its path recomputed from its ancestors.
	 * Unknown forms, inaccessible components, files missing from the workspace and non-buildable
	 * files all yield null.
	 */
	private IBuildableFileDesc2 getBuildableFileFromURI(URI uri, IWorkspace sourceStream) throws TeamRepositoryException {
		String uriString = uri.toString(); 
		// indexOf must be above zero, so the marker has to follow some prefix in the URI, not
		// begin it.
		if (uriString.indexOf("resource/itemPath/com.ibm.team.scm.Versionable/") > 0) {
			Location location = Location.location(uri);
			String path = location.getPath();
			Map<String, String[]> queryParms = location.getQueryParms();
			// Only the first value of the component query parameter is used.
			String componentUri = queryParms.get("component")[0];
			IComponent component = null;
			try {
				component = (IComponent) getItem(componentUri,COMPONENT_OID_PREFIX);
			} catch (TeamRepositoryException e) {
				// Component might not be accessible or not exist
				return null;
			}
			// The location path is split into segments that ConfigurationUtility resolves from the
			// component root.
			String[] pathSegments = getPathSegments(path);
			
			ConfigurationUtility config =
				new ConfigurationUtility(component, scmService, serverSideVersionedContentService, sourceStream);
			
			try {
				IVersionableHandle versionableHandle = config.resolvePathFromRoot(pathSegments);
				if (versionableHandle == null) {
					return null;
				}
				IVersionable versionable = config.fetchCompleteItem(versionableHandle);
				if (! isBuildableFile(versionable)) {
      	      		return null;
                }
				
				IBuildableFileDesc2 buildableFile = BuildablesubsetFactory.eINSTANCE.createBuildableFileDesc();
				buildableFile.setComponent(component);
				buildableFile.setFileItem(versionable);
				// The path from the link URI is used as given, whereas the other form recomputes
				// it from ancestors.
				buildableFile.setScmPath(path.toString());
				return buildableFile;
			} catch (ComponentNotInWorkspaceException e) {
				return null;
			} catch (ItemNotFoundException e) {
				// resource not found
				String msg = NLS.bind(Messages.WorkItemBuildSubsetRuleProcessor_LinkedFileNotFound, uriString, new Object[0]);
				logger.info(msg);
				return null;
			}
		} else if (uriString.indexOf("workspaceItemId") > 0 &&  uriString.indexOf("componentItemId") > 0) {
			String itemType = extractArgument(uriString, "itemType");
			// Only file items are handled; any other item type falls through to the final null.
			if (itemType.equals("com.ibm.team.filesystem.FileItem")) {
				String componentId = extractArgument(uriString, "componentItemId");
				String fileId = extractArgument(uriString, "itemId");
				// The file handle is built from the itemId argument without a state id, and the
				// complete item is fetched through the stream configuration below.
				IFileItemHandle fileItemHandle = (IFileItemHandle)
					IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(fileId), null);
				IComponent component = null;
				try {
					component = (IComponent) getItem(componentId,COMPONENT_OID_PREFIX);
				} catch (TeamRepositoryException e) {
					// Component might not be accessible or not exist
					return null;
				}
				ConfigurationUtility config =
					new ConfigurationUtility(component, scmService, serverSideVersionedContentService, sourceStream);
				try {
					IVersionable versionable = config.fetchCompleteItem(fileItemHandle);
					if (! isBuildableFile(versionable)) {
	      	      		return null;
	                }
					
					IBuildableFileDesc2 buildableFile = BuildablesubsetFactory.eINSTANCE.createBuildableFileDesc();
					buildableFile.setComponent(component);
					buildableFile.setFileItem(versionable);
					// Paths are recomputed against the source stream, with the file name as
					// fallback when no ancestors are found.
					ServiceConfigurationProvider scp = ServiceConfigurationProvider.FACTORY.create(sourceStream, component);
					IPath path = getPath(versionable, scp);
					if(path.isEmpty()) {
						path = new Path(versionable.getName());
					}
					
					buildableFile.setScmPath(path.toString());
					return buildableFile;
				} catch (ComponentNotInWorkspaceException e) {
					return null;
				}
			}
		}
		return null;
	}

	
	/**
	 * Returns at once when either the subset or the deleted set is empty. Otherwise it copies the
	 * list, removes from the copy each entry whose file item UUID was deleted, and refills the
	 * subset's live list only if something was removed.
	 */
	private void removeDeletedBuildableFiles(IBuildableSubset2 subset, Set<String> deletedBuildableFileUuids) {
		if(subset.getBuildableFileDescs().size() == 0 || deletedBuildableFileUuids.size() == 0) {
			return;
		}
		
		List<IBuildableFileDesc2> oriList = subset.getBuildableFileDescs();
		List<IBuildableFileDesc2> newList = new ArrayList<IBuildableFileDesc2>();
		newList.addAll(subset.getBuildableFileDescs());
		
		for(int i = 0 ; i < oriList.size() ; i++) {
			if(deletedBuildableFileUuids.contains(oriList.get(i).getFileItem().getItemId().getUuidValue())) {
				// remove takes out the first entry equal to this one, so duplicates are each
				// handled on their own pass through the loop.
				newList.remove(oriList.get(i));
			}
		}
		
		if(oriList.size() != newList.size()) {
			// The subset's own list is cleared and refilled rather than replaced, because this
			// subset type is changed through its list.
			subset.getBuildableFileDescs().clear();
			subset.getBuildableFileDescs().addAll(newList);
		}
	}
	
	/**
	 * Same filter for the older subset type, matching on the stored file item UUID string and
	 * replacing the list through the setter.
	 */
	private void removeDeletedBuildableFiles(IBuildableSubset subset, Set<String> deletedBuildableFileUuids) {
		if(subset.getBuildableFileDescs().size() == 0 || deletedBuildableFileUuids.size() == 0) {
			return;
		}
		
		List<IBuildableFileDesc> oriList = subset.getBuildableFileDescs();
		List<IBuildableFileDesc> newList = new ArrayList<IBuildableFileDesc>();
		newList.addAll(subset.getBuildableFileDescs());
		
		for(int i = 0 ; i < oriList.size() ; i++) {
			if(deletedBuildableFileUuids.contains(oriList.get(i).getFileItemId())) {
				newList.remove(oriList.get(i));
			}
		}
		
		if(oriList.size() != newList.size()) {
			subset.setBuildableFileDescs(newList);
		}
	}

}
