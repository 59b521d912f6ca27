/*
 * Builds a buildable subset, which is a list of buildable file descriptors, from a work-item rule.
 * Each selected work item, plus its child work items when the rule asks for them, is followed to
 * its linked change sets. Their changed files are fetched, and those whose language definition has
 * a translator are recorded with an SCM path. Files attached to the work items through
 * related-artifact URI links are then resolved against the stream and added. One set of handles is
 * shared through the whole run, so a file found in a change set is not added again from a link.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleProcessor;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule;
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
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class WorkItemBuildSubsetRuleProcessor extends
		AbstractBuildSubsetRuleProcessor implements IBuildSubsetRuleProcessor {

	// Constants for extracting itemOIDs from supplied URIs
	private static final String WORKSPACE_OID_PREFIX = "itemOid/com.ibm.team.scm.Workspace/"; //$NON-NLS-1$
	/**
	 * Prefix that getItem puts in front of a bare component id to turn it into an item location
	 * path.
	 */
	private static final String COMPONENT_OID_PREFIX = "itemOid/com.ibm.team.scm.Component/"; //$NON-NLS-1$
	/**
	 * A string of exactly this length that lacks the prefix is treated by getItem as a bare item
	 * id.
	 */
	private static final int UUID_LEN = 23;
	private static final String SLASH = "/"; //$NON-NLS-1$

	public static Log logger = LogFactory.getLog(WorkItemBuildSubsetRuleProcessor.class);
	/**
	 * Passed to each ConfigurationUtility built in getBuildableFileFromURI when a linked file is
	 * resolved in the source stream.
	 */
	protected IServerSideVersionedContentService serverSideVersionedContentService;

	/**
	 * Constructor
	 * 
	 * @param systemDefinitionService
	 * @param scmService
	 * @param serverSideVersionedContentService
	 * @param repositoryItemService
	 * @param linkService
	 * @param buildMapService
	 */
	public WorkItemBuildSubsetRuleProcessor(
			IServerSideSystemDefinitionService systemDefinitionService,
			IScmService scmService,
			IServerSideVersionedContentService serverSideVersionedContentService,
			IRepositoryItemService repositoryItemService,
			ILinkService linkService, IBuildMapService buildMapService) {
		// The base class keeps the other services, such as scmService, repositoryItemService,
		// linkService and buildMapService, which the methods below use.
		super(systemDefinitionService, scmService, repositoryItemService,
				linkService, buildMapService);
		this.serverSideVersionedContentService = serverSideVersionedContentService;
	}

	/**
	 * Create a buildable subset from a rule
	 * 
	 * @param rule
	 *            the rule used to define the work items
	 * @param streamHandle
	 *            the stream associated with the rule
	 * @return the buildable subset, or null if the rule is missing or invalid
	 * @throws TeamRepositoryException
	 */
	@Override
	public IBuildableSubset applyRule(IBuildSubsetRule rule,
			IWorkspaceHandle streamHandle) throws TeamRepositoryException {
		// A null or invalid rule gives null rather than an empty subset.
		if (rule == null || !rule.isValid()) {
			return null;
		}
		IBuildableSubset subset = new BuildableSubset();
		subset.setLabel(rule.toString());
		subset.setBuildableFileDescs(new ArrayList<IBuildableFileDesc>());
		// Shared by every work item below and by collectLinkedBuildableFiles. A file already in it
		// is not described again.
		Set<IVersionableHandle> totalBuildableFiles = new ItemHandleAwareHashSet<IVersionableHandle>();

		// The cast relies on canProcessRule having accepted this rule. Any other rule type throws
		// ClassCastException here.
		IWorkItemBuildSubsetRule workItemRule = (IWorkItemBuildSubsetRule) rule;

		// Without children this is the rule's own list. With children it is a set that also holds
		// every descendant.
		Collection<IWorkItemHandle> workItemHandles = collectWorkItemHandles(
				workItemRule.getWorkItemHandles(),
				workItemRule.isIncludeChildren());

		// Impacts are off in this overload, so collectBuildableFiles only adds files that appear
		// in the change sets.
		for (IWorkItemHandle workItemHandle : workItemHandles) {
			List<IChangeSetHandle> changeSetHandles = getChangeSets(workItemHandle);
			List<IChangeSet> changeSets = fetchChangeSets(changeSetHandles);

			collectBuildableFiles(changeSets, totalBuildableFiles,
					streamHandle, subset, false, null, null);
		}
		// The complete stream item is needed because linked URIs are resolved against the stream's
		// configuration.
		IWorkspace stream = (IWorkspace) repositoryItemService.fetchItem(
				streamHandle, IRepositoryItemService.COMPLETE);
		// Linked files come after all change-set files, so a file found both ways keeps its
		// change-set descriptor.
		Set<IBuildableFileDesc> bfs = collectLinkedBuildableFiles(totalBuildableFiles,
				workItemHandles, stream);
		subset.getBuildableFileDescs().addAll(bfs);
		return subset;
	}

	/**
	 * Same flow as the stream overload, but the stream comes from the build definition and
	 * impacted files can also be added.
	 */
	@Override
	public IBuildableSubset applyRule(IBuildSubsetRule rule,
			IBuildDefinitionHandle buildDefinitionHandle, boolean includeImpacts) throws TeamRepositoryException {
		if (rule == null || !rule.isValid()) {
			return null;
		}
		IWorkspaceHandle streamHandle = retrieveAssociatedStream(buildDefinitionHandle);
		IBuildableSubset subset = new BuildableSubset();
		subset.setLabel(rule.toString());
		subset.setBuildableFileDescs(new ArrayList<IBuildableFileDesc>());
		
		IComponent[] components = null;
		// The component ids and names are fetched only when impacts are wanted. Otherwise
		// components stays null.
		if (includeImpacts) {
			IComponentHandle[] componentHandles = scmService.getComponentsForWorkspace(streamHandle, null);
			components = fetchComponentNameIds(componentHandles);
		}
		Set<IVersionableHandle> totalBuildableFiles = new ItemHandleAwareHashSet<IVersionableHandle>();	

		
		IWorkItemBuildSubsetRule workItemRule = (IWorkItemBuildSubsetRule) rule;

		Collection<IWorkItemHandle> workItemHandles = collectWorkItemHandles(
				workItemRule.getWorkItemHandles(),
				workItemRule.isIncludeChildren());

		for (IWorkItemHandle workItemHandle : workItemHandles) {
			List<IChangeSetHandle> changeSetHandles = getChangeSets(workItemHandle);
			List<IChangeSet> changeSets = fetchChangeSets(changeSetHandles);

			// With includeImpacts, the impact query runs once for each work item's change sets,
			// not once for the whole rule.
			collectBuildableFiles(changeSets, totalBuildableFiles,
					streamHandle, subset, includeImpacts, buildDefinitionHandle, components);
		}
		
		IWorkspace stream = (IWorkspace) repositoryItemService.fetchItem(
				streamHandle, IRepositoryItemService.COMPLETE);
		Set<IBuildableFileDesc> bfs = collectLinkedBuildableFiles(totalBuildableFiles,
				workItemHandles, stream);
		subset.getBuildableFileDescs().addAll(bfs);
		return subset;
	}

	/**
	 * Appends a descriptor to the subset for each buildable file state reached by the given change
	 * sets that is not yet in totalBuildableFiles. When impacts are requested and a build
	 * definition is given, it then adds the files that QueryImpactedFiles finds for all fetched
	 * file states. An empty change set list adds nothing and runs no impact query.
	 */
	@SuppressWarnings("unchecked")
	private void collectBuildableFiles(List<IChangeSet> changeSets,
			Set<IVersionableHandle> totalBuildableFiles,
			IWorkspaceHandle workspaceHandle, IBuildableSubset subset,
			boolean includeImpacts,
			IBuildDefinitionHandle buildDefinitionHandle, IComponent[] components) throws TeamRepositoryException {
		if (changeSets.size() > 0){
			// The first applyRule passes a null build definition, so impacts stay off there even
			// if the flag were true.
			boolean shouldComputeImpacts = includeImpacts && buildDefinitionHandle != null;
			// Gathers every fetched file state, buildable or not, as input for the impact query.
			Set<IVersionableHandle> allVersionableHandles = new ItemHandleAwareHashSet<IVersionableHandle>();
			for (IChangeSet changeSet : changeSets) {
				// Paths are resolved within the given stream for the change set's component.
				ServiceConfigurationProvider scp = ServiceConfigurationProvider.FACTORY
						.create(workspaceHandle, changeSet.getComponent());
				List<IVersionableHandle> fileItemHandles = new ArrayList<IVersionableHandle>();
				List<IChange> changes = changeSet.changes();
				for (IChange change : changes) {
					// Deletions have no after state and are skipped, and folder changes fail the
					// file-item test.
					if (change.afterState() != null)
						if (change.afterState() instanceof IFileItemHandle) { // only accept files, not folders	
							fileItemHandles.add((IVersionableHandle) change.afterState());
				}
			}
			// One fetchStates call for all the file states in this change set. A set with no file
			// changes makes no call.
			if (fileItemHandles.size() > 0) {
				IVersionable[] versionables = scmService.fetchStates(
						fileItemHandles
								.toArray(new IVersionableHandle[fileItemHandles
										.size()]), IScmService.COMPLETE, null);
				for (IVersionable versionable : versionables) {
					if (isBuildableFile(versionable)) {
						// add returns false for a file that an earlier change set or work item
						// already supplied, so no duplicate descriptor is made.
						if (totalBuildableFiles.add(versionable)){		
							IPath path = getPath(versionable, scp);
							// When the ancestor lookup fails or finds nothing, the bare file name
							// is used as the path.
							if (path.isEmpty()) {
								path = new Path(versionable.getName());
							}
							
							// The descriptor holds the change set's component UUID and the file's
							// item UUID as strings.
							IBuildableFileDesc buildableFile = new BuildableFileDesc(changeSet
									.getComponent().getItemId().getUuidValue(), versionable.getItemId()
									.getUuidValue());
							buildableFile.setScmPath(path.toString());	
							subset.getBuildableFileDescs().add(buildableFile);
						}					
					}
					if (shouldComputeImpacts){
						allVersionableHandles.add(versionable);
					}
				}

			}

		}
		// Checked once after every change set in this call has been read, so a single query covers
		// all of their file states.
		if (shouldComputeImpacts){
			QueryImpactedFiles query = new QueryImpactedFiles(buildDefinitionHandle, buildMapService,components);
			Set<IBuildableFileDesc> impactedFileDescs = query.findImpactedFiles(allVersionableHandles);
			subset.getBuildableFileDescs().addAll(impactedFileDescs);		
		}
		}
	}

	/**
	 * Builds a path from the first ancestor report's name and item pairs, skipping pairs with no
	 * name. For example, pairs named null, "src" and "a.cbl" give "src/a.cbl". With no report it
	 * returns an empty path, and callers then use the file name.
	 */
	private IPath getPath(IVersionable versionable,
			ServiceConfigurationProvider scp) throws TeamRepositoryException {
		IPath path = new Path(""); //$NON-NLS-1$

		IAncestorReport[] reports = locateAncestors(scp, versionable);

		if (reports == null || reports.length == 0) {
			return path;
		}

		@SuppressWarnings("unchecked")
		List<INameItemPair> pathnamePairs = reports[0].getNameItemPairs();
		for (INameItemPair pair : pathnamePairs) {
			if (pair.getName() != null) {
				path = path.append(pair.getName());
			}
		}

		return path;
	}

	/**
	 * Any exception from the ancestor lookup is swallowed and returned as null, which getPath
	 * treats as "no path".
	 */
	@SuppressWarnings("unchecked")
	private IAncestorReport[] locateAncestors(
			ServiceConfigurationProvider serviceConfig,
			IVersionable toLocate) {
		try {
			IAncestorReport[] reports = scmService
					.configurationLocateAncestors(serviceConfig,
							new IVersionableHandle[] { toLocate }, null, null);
			return reports;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get the changesets associated with a workItem
	 * 
	 * @param workItemHandle
	 * @return
	 * @throws TeamRepositoryException
	 */
	private List<IChangeSetHandle> getChangeSets(IWorkItemHandle workItemHandle)
	throws TeamRepositoryException {
		IReferenceFactory referenceFactory = IReferenceFactory.INSTANCE;
		List<IChangeSetHandle> changeSetHandles = new ArrayList<IChangeSetHandle>();
		IReference workItemReference = referenceFactory
		.createReferenceToItem(workItemHandle);
		// Change-set links have the work item as target. The change set is the source end.
		ILink[] links = linkService.findAuditableLinksByNamesByTarget(
				new String[] { "com.ibm.team.filesystem.workitems.change_set" }, //$NON-NLS-1$
				workItemReference);
		for (ILink link : links) {
			IReference sourceReference = link.getSourceRef();
			// Source ends that are not item references are ignored.
			if (sourceReference.isItemReference()) {
				IChangeSetHandle changeSetHandle = (IChangeSetHandle) ((IItemReference) sourceReference)
				.getReferencedItem();
				changeSetHandles.add(changeSetHandle);
			}
		}
		return changeSetHandles;
	}

	/**
	 * Fetch the list of change set handles
	 * 
	 * @param changeSetHandles
	 * @return
	 * @throws TeamRepositoryException
	 */
	private List<IChangeSet> fetchChangeSets(List<IChangeSetHandle> changeSetHandles)
	throws TeamRepositoryException {
		// All change sets are fetched in one call and cast to IChangeSet in the order returned.
		List<IChangeSet> changeSets = new ArrayList<IChangeSet>(changeSetHandles.size());
		IItem[] items = repositoryItemService.fetchItems(changeSetHandles.
				toArray(new IChangeSetHandle[changeSetHandles.size()]),IRepositoryItemService.COMPLETE);
		for (IItem item : items) {
			IChangeSet changeSet = (IChangeSet) item;
			changeSets.add(changeSet);	
		}
		return changeSets;
	}

	/**
	 * Determine whether this versionable is a buildable file (has a translator)
	 * 
	 * @param file
	 * @return
	 * @throws TeamRepositoryException
	 */
	private boolean isBuildableFile(IVersionable file) throws TeamRepositoryException {
		// determine language definition and match to see if the file is
		// buildable
		ILanguageDefinition langdef = getLanguageDefinition(file);
		// A file counts as buildable only if its language definition exists and lists at least one
		// translator.
		if (langdef != null) {
			if (langdef.getTranslators().size() > 0) {
				return true;
			} 
		} 
		return false;
	}

	/**
	 * Get the language definition of this file
	 * 
	 * @param file
	 *            The IVersionable for the file
	 * @return The language definition
	 * @throws TeamRepositoryException 
	 */
	private ILanguageDefinition getLanguageDefinition(IVersionable file) throws TeamRepositoryException {
		// The user property, when it holds a parsable UUID, picks the definition. If it is absent,
		// unparsable or not found, the default definition for the file name is used.
		ILanguageDefinition langdef = null;

		// check for language definition attribute
		String langdefValue = (String) file.getUserProperties().get(
		"team.enterprise.language.definition");//$NON-NLS-1$

		// retrieve using language definition uuid
		if (isValidUUID(langdefValue))
			langdef = systemDefinitionService
			.getLanguageDefinition(UUID.valueOf(langdefValue));

			// retrieve based on default language definition technique
			if (langdef == null)
				langdef = systemDefinitionService
			.getDefaultLanguageDefinition(file.getName());

			return langdef;
	}

	/**
	 * Ensure that the string passed in is a valid UUID
	 * 
	 * @param uuidValue
	 *            String uuid to validate
	 * @return Flag indicating whether the string is valid UUID or not
	 */
	private boolean isValidUUID(String uuidValue) {
		// Null and empty strings are rejected before parsing. Any exception from UUID.valueOf also
		// gives false.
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
	 * This is the only rule type that applyRule can cast without failing.
	 */
	@Override
	public boolean canProcessRule(IBuildSubsetRule rule) {
		return (rule instanceof IWorkItemBuildSubsetRule);
	}

	/*
	 * based on the componentHandle list, get the list of components with id and name
	 */
	private IComponent[] fetchComponentNameIds(IComponentHandle[] componentHandles)
	throws TeamRepositoryException {
		List<IComponent> components = new ArrayList<IComponent>();
		// Only the item id and name properties are requested. That is enough for
		// getComponentByName but not for other attributes.
		IItem[] items = repositoryItemService.fetchItems(componentHandles,
					new String[] { IComponent.ITEM_ID_PROPERTY, IComponent.NAME_PROPERTY });
		for (IItem item : items) {
			components.add((IComponent)item);
		}
		return components.toArray(new IComponent[components.size()]);
	}

	/**
	 * Returns the first component whose name equals componentName, or null when there is no match
	 * or the array is null.
	 */
	public static IComponent getComponentByName(String componentName, IComponent[] components) {
		if (components != null){
			for(IComponent component: components){
				if (component.getName().equals(componentName)) return component;
			}
			return null;
		}else{
			return null;
		}
	}

	private Collection<IWorkItemHandle> collectWorkItemHandles(
			List<IWorkItemHandle> workItemHandles, boolean includeWorkItemChildren)
	throws TeamRepositoryException {
		// The caller's list is returned as is, so any duplicates in it are kept.
		if (!includeWorkItemChildren) {
			return workItemHandles;
		}

		// The set keeps a work item reached both directly and as a child from being processed
		// twice.
		Set<IWorkItemHandle> workItemHandleSet = new ItemHandleAwareHashSet<IWorkItemHandle>();		
		recursivelyCollectChildren(workItemHandles, workItemHandleSet);

		return workItemHandleSet;
	}

	/**
	 * Depth first: each item is added, then its children, then their children, all into the same
	 * set.
	 */
	private void recursivelyCollectChildren(List<IWorkItemHandle> workItemHandles,
			Set<IWorkItemHandle> workItemHandleSet) throws TeamRepositoryException {
		for (IWorkItemHandle workItemHandle : workItemHandles) {
			workItemHandleSet.add(workItemHandle);
			List<IWorkItemHandle> children = findChildren(workItemHandle);
			if (children.size() > 0) {
				recursivelyCollectChildren(children, workItemHandleSet);
			}
		}
	}

	private List<IWorkItemHandle> findChildren(IWorkItemHandle workItemHandle) throws TeamRepositoryException{
		IReference reference = IReferenceFactory.INSTANCE
		.createReferenceToItem(workItemHandle);
		// Parent links are looked up with this item as target, and their source ends are taken as
		// its children.
		ILink[] links = linkService.findAuditableLinksByNamesByTarget(
				new String[] { "com.ibm.team.workitem.linktype.parentworkitem" }, //$NON-NLS-1$
				reference);
		List<IWorkItemHandle> children = new ArrayList<IWorkItemHandle>(links.length);
		for (ILink link : links) {
			IReference linkReference = link.getSourceRef();
			if (linkReference.isItemReference()) {
				children.add((IWorkItemHandle)((IItemReference) linkReference).getReferencedItem());
			}
		}
		return children;
	}

	/**
	 * Converts the linked-file results into descriptors that hold the component UUID, the file
	 * UUID and the SCM path.
	 */
	private Set<IBuildableFileDesc> collectLinkedBuildableFiles(
			Set<IVersionableHandle> buildableFileHandles,
			Collection<IWorkItemHandle> workItemHandles, IWorkspace sourceStream) 
	throws TeamRepositoryException {
		Set<IBuildableFileDesc2> bfs = collectLinkedBuildableFiles2(buildableFileHandles, workItemHandles, sourceStream);
		Set<IBuildableFileDesc> result = new HashSet<IBuildableFileDesc>();
		for (IBuildableFileDesc2 bf: bfs) {
			IBuildableFileDesc buildableFile = new BuildableFileDesc(bf.getComponent().getItemId().getUuidValue(), bf.getFileItem().getItemId().getUuidValue());
			buildableFile.setScmPath(bf.getScmPath());	
			result.add(buildableFile);
		}
		return result;
		
	}
	/**
	 * For each work item, follows related-artifact links with URI targets. It keeps the buildable
	 * files they resolve to in the stream that are not yet known.
	 */
	private Set<IBuildableFileDesc2> collectLinkedBuildableFiles2(
			Set<IVersionableHandle> buildableFileHandles,
			Collection<IWorkItemHandle> workItemHandles, IWorkspace sourceStream) 
	throws TeamRepositoryException {
		logger.debug("enter collectLinkedBuildableFiles"); //$NON-NLS-1$
		// A working copy, so the link results are tested against files already found in change
		// sets and links met earlier.
		Set<IVersionableHandle> allVersionables = new ItemHandleAwareHashSet<IVersionableHandle>(buildableFileHandles);
		Set<IBuildableFileDesc2> result = new HashSet<IBuildableFileDesc2>();
		for (IWorkItemHandle workItemHandle : workItemHandles) {
			IReference reference = IReferenceFactory.INSTANCE.createReferenceToItem(workItemHandle);
			// Links are matched by endpoint, so either end may be the work item. Only the target
			// end is read.
			ILink[] links = linkService.findAuditableLinksByNameByEndpoint("com.ibm.team.workitem.linktype.relatedartifact", reference); //$NON-NLS-1$
			for (ILink link : links) {
				IReference linkReference = link.getTargetRef();
				if (linkReference.isURIReference()) {
					URI uri = ((IURIReference) linkReference).getURI();
					IBuildableFileDesc2 buildableFile = getBuildableFileFromURI(uri, sourceStream);
					if (buildableFile != null) {
						IVersionableHandle bf = buildableFile.getFileItem();		
						// A new file is also added to the caller's set, which is the
						// totalBuildableFiles built by applyRule.
						if (bf != null && allVersionables.add(bf)) {	
							buildableFileHandles.add(bf);
							if (bf instanceof IVersionable) {
								logger.debug("found " + buildableFile.getScmPath());		 //$NON-NLS-1$
								result.add(buildableFile); 
							}
						}
					}
				}
			}
		}
		logger.debug("exit collectLinkedBuildableFiles");		 //$NON-NLS-1$
		return result;
	}

	/**
	 * Returns the value of "&name=" in the URI up to the next "&", or "" if it is absent. For
	 * example, with "...&itemId=ABC&x=1" and name "itemId", the value starts at index+6+2 and the
	 * result is "ABC".
	 */
	private String extractArgument(String uri, String name) {
	    int index= uri.indexOf("&"+name+"="); //$NON-NLS-1$ //$NON-NLS-2$
	    if (index < 0) return ""; //$NON-NLS-1$
	    int indexOfNextArg= uri.indexOf("&", index+1); //$NON-NLS-1$
	    // The search starts past index, so any hit is above zero. Otherwise the value runs to the
	    // end of the string.
	    if (indexOfNextArg > 0) {
	        return uri.substring(index+name.length()+2, indexOfNextArg);
	    } else {        
	        return uri.substring(index+name.length()+2);
	    }
	}
	
	/**
	 * A leading slash in the path gives an empty first segment.
	 */
	private String[] getPathSegments(String path) {
		return path.split(SLASH);
	}

	/**
	 * Accepts either a location path or a bare id of length UUID_LEN, which gets oidPrefix put in
	 * front, and fetches the complete item. A malformed URI is rethrown as
	 * TeamRepositoryException.
	 */
	private IItem getItem(String itemURI, String oidPrefix) throws TeamRepositoryException {
		if (!itemURI.startsWith(oidPrefix) && (itemURI.length()==UUID_LEN)){
			itemURI = oidPrefix + itemURI;
		}
		try {
			Location loc = Location.location(new URI(itemURI));
			return repositoryItemService.fetchItem(loc.getItemHandle(), IRepositoryItemService.COMPLETE);
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Resolves a linked URI to a buildable file in sourceStream. Two forms are handled: an
	 * item-path URI with a component query parameter, and a query URI carrying componentItemId and
	 * itemId. Any other URI, a component that cannot be fetched, or a file that is not buildable
	 * gives null.
	 */
	private IBuildableFileDesc2 getBuildableFileFromURI(URI uri, IWorkspace sourceStream) throws TeamRepositoryException {	
		String uriString = uri.toString();
		//URI for a file in a workspace, stream or baseline.
		if (uriString.indexOf("resource/itemPath/com.ibm.team.scm.Versionable/") > 0) {  //$NON-NLS-1$
			Location location = Location.location(uri);
			String path = location.getPath();
			Map<String,String[]> queryParms = location.getQueryParms();
			// Only the first value of the component parameter is used.
			String componentUri = queryParms.get("component")[0]; //$NON-NLS-1$
			IComponent component = null;
			try {
				// A component that cannot be fetched drops the link silently, not the whole
				// subset.
				component = (IComponent) getItem(componentUri,COMPONENT_OID_PREFIX);
			} catch (TeamRepositoryException e) {
				return null;
			}
			String[] pathSegments = getPathSegments(path);
			// The path is resolved in the component's configuration within sourceStream, not the
			// configuration named by the URI.
			ConfigurationUtility config = new ConfigurationUtility(component, scmService, serverSideVersionedContentService, sourceStream);

			try {
				// A path that does not exist in the stream gives null.
				IVersionableHandle versionableHandle = config.resolvePathFromRoot(pathSegments);
				if (versionableHandle == null) return null;
				IVersionable versionable = config.fetchCompleteItem(versionableHandle);
				if (!isBuildableFile(versionable)) {
					return null; //not a buildable file
				}
				IBuildableFileDesc2 buildableFile = new BuildableFileDesc2();
				buildableFile.setComponent(component);
				buildableFile.setFileItem(versionable);
				buildableFile.setScmPath(path.toString());
				return buildableFile;
			} catch (ComponentNotInWorkspaceException e) {
				return null;
			} catch (ItemNotFoundException e) {
				// A missing item is logged at info level, then skipped.
				logger.info(NLS.bind(Messages.WorkItemBuildSubsetRuleProcessor_LinkedFileNotFound, uriString));
				return null;
			}
		} else if (uriString.indexOf("workspaceItemId") > 0 && uriString.indexOf("componentItemId") > 0) { //$NON-NLS-1$ //$NON-NLS-2$
			String itemType = extractArgument(uriString, "itemType"); //$NON-NLS-1$
			// Links to anything other than a file item, such as a folder, are ignored.
			if (!itemType.equals("com.ibm.team.filesystem.FileItem")){ //$NON-NLS-1$
				return null;
			}
			String componentId = extractArgument(uriString, "componentItemId"); //$NON-NLS-1$
			String fileId = extractArgument(uriString, "itemId"); //$NON-NLS-1$
			IFileItemHandle fileItemHandle = (IFileItemHandle)IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(fileId), null);
			IComponent component = null;
			try {
				component = (IComponent) getItem(componentId,COMPONENT_OID_PREFIX);
			} catch (TeamRepositoryException e) {
				return null;
			}
			ConfigurationUtility config = new ConfigurationUtility(component, scmService, serverSideVersionedContentService, sourceStream);
			try {
				IVersionable versionable = config.fetchCompleteItem(fileItemHandle);
				if (!isBuildableFile(versionable)) {
					return null; //not a buildable file
				}
				IBuildableFileDesc2 buildableFile = new BuildableFileDesc2();
				buildableFile.setComponent(component);
				buildableFile.setFileItem(versionable);
				// This form has no path, so it is rebuilt from the stream's ancestors, falling
				// back to the file name as in collectBuildableFiles.
				ServiceConfigurationProvider scp = ServiceConfigurationProvider.FACTORY
				.create(sourceStream, component);
				IPath path = getPath(versionable, scp);
				if (path.isEmpty()) {
					path = new Path(versionable.getName());
				}		
				buildableFile.setScmPath(path.toString());
				return buildableFile;
			} catch (ComponentNotInWorkspaceException e) {
				return null;
			} 
		}

		// URIs of any other shape are not files this processor can resolve.
		return null;
	}
}
