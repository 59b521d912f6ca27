/*
 * Adapts a repository workspace to the WVCM workspace model: read and write property requests,
 * merge, update, check-in, component lookup and snapshot creation all go through a workspace
 * connection obtained from the item handle. getThisProperty and setPropertyFromClient dispatch
 * each property to a helper that reads or edits the workspace flow table, its component list or
 * its active change sets. doMerge and doUpdate compare a stream with this workspace, accept or
 * deliver change sets, then add or replace components through component operations. A static map
 * shared by every instance, keyed by workspace location, holds change sets closed here so that
 * later activity-list reads can report them until the list is cleared.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.rational.wvcm.ri.impl.PropValue;
import com.ibm.rational.wvcm.ri.impl.WorkspaceImpl;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.connector.scm.client.JzLocation.Kind;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.DeliveryRequiresHistoryReorderingException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IFlowNodeConnection.IComponentOp;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wvcm.Configuration;
import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.ControllableResource.CheckinFlag;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.PropertyNameList.PropertyName;
import javax.wvcm.Resource;
import javax.wvcm.Workspace;
import javax.wvcm.Workspace.MergeFlag;
import javax.wvcm.WvcmException;
import javax.wvcm.WvcmException.ReasonCode;

public class JzRepoWorkspace extends JzRepoResource {

	/**
	 * Interpolates a progress value between b and e for step s of t, using integer arithmetic; for
	 * b=30, e=50, s=1, t=4 it gives 30+20*1/4 = 35.
	 */
	public static int FB_BASE(final int b, final int e, final int s, final int t) { return b+(e-b)*s/t;}

	// current activities recorded per workspace location
	private static Map<JzLocation,List<JzRepoChangeSet>> RepoWorkspacesLocations2CurrentActivities=
			new HashMap<JzLocation, List<JzRepoChangeSet>>();

	public JzRepoWorkspace(final JzProvider jzProvider, final JzLocation ourLoc) {
		super(jzProvider, ourLoc);
	}

	/**
	 * Set by doWorkspaceConfigurationCheckin and returned first by lookupLatestSnapshot, so a
	 * snapshot made through this instance is found without a server search.
	 */
	private JzRepoBaseline justCreatedSnapshot=null;

	@Override public Class<?> get_proxyClass() { return  WorkspaceImpl.class;}

	@Override protected Object getThisProperty(
			final PropertyNameList.PropertyName<?> key,
			final SrvcResource conn,
			final SrvcFeedback fb
	) throws WvcmException {
		// Each property key is tested in turn and the first match returns; any key not listed here
		// falls through to the superclass.
		if (key.equals(Resource.RESOURCE_IDENTIFIER))				return location().string();
		if(key.equals(Workspace.BASELINE_CONTROLLED_FOLDER_LIST))	return computeBcfList(fb);
		if(key.equals(Workspace.CONTROLLABLE_RESOURCE_HOME))		return lookupCRH(fb);
		// The workspace acts as its own configuration root folder home.
		if(key.equals(Workspace.CONFIGURATION_ROOT_FOLDER_HOME))	return this;
		if(key.equals(ControllableResource.IS_VERSION_CONTROLLED))	return false;
		if(key.equals(ControllableFolder.ROOT_FOLDER_OF))			return null;
		if(key.equals(Folder.CHILD_MAP))							return getChildMap(fb);
		if(key.equals(Folder.CHILD_LIST))							return getChildList(fb);
		if(key.equals(Workspace.CURRENT_ACTIVITY_LIST))				return getCurrentActivityList(fb);
		if(key.equals(Workspace.STREAM))							return getWorkspaceStream(fb);
		if(key.equals(Workspace.TARGET))							return getTarget(fb);
		if(key.equals(Workspace.SOURCE_LIST))						return getSourceList(fb);
		// Builds a fresh configuration wrapper from the resolved workspace on every read rather
		// than caching one.
		if(key.equals(Workspace.CONFIGURATION))						return createWorkspaceConfiguration(provider(), getResolvedWorkspace(fb));

		return super.getThisProperty(key, conn, fb);
	}

	/**
	 * Replaces the accept sources with the given list while keeping the current accept flow, then
	 * saves the edited working copy of the flow table in one call.
	 */
	private void setSourceList(final List<JzRepoResource> newSources, final SrvcFeedback fb) throws WvcmException {
		final IWorkspaceConnection wsConn = this.getConnection(fb);
		final IFlowTable flowTable = wsConn.getFlowTable().getWorkingCopy();

		// get the current accept source
		final IFlowEntry currentFlowEntry = flowTable.getCurrentAcceptFlow();
		// With no current accept flow the handle stays null, and the loop below then skips every
		// entry, so no existing source is removed.
		final IFlowNodeHandle currentHandle = (currentFlowEntry == null) ? null : currentFlowEntry.getFlowNode();

		// Copied so the loop can remove flows from the table without iterating the table's own
		// source list.
		final List<IFlowEntry> currentSources = new ArrayList<IFlowEntry>(flowTable.acceptSources());

		// remove all accept flows that are not the current accept flow
		for (final IFlowEntry flowEntry : currentSources) {
			final IFlowNodeHandle flowHandle = flowEntry.getFlowNode();
			// For example, with current flow A and sources A, B, C, only B and C are removed; A
			// stays and the new sources are appended after it.
			if ((currentHandle ==  null) || (ItemUtil.equivItemRef(flowHandle, currentHandle))) {
				continue;
			}
			flowTable.removeAcceptFlow(flowHandle);
		}

		// convert sources to workspace handles
		final List<IWorkspaceHandle> sourceHandles = resolveSources(newSources, fb);
		// finally add all the sources provided by the client
		addFlowSources(wsConn, flowTable, sourceHandles, fb);
	}

	/**
	 * Wraps each source handle as a stream or workspace resource, preserving the order returned by
	 * getSources.
	 */
	private List<JzRepoResource> getSourceList(final SrvcFeedback fb) throws WvcmException {
		final List<IWorkspaceHandle> sources = this.getSources(fb);
		final List<JzRepoResource> result = new ArrayList<JzRepoResource>(sources.size());
		for (final IWorkspaceHandle source : sources) {
			final JzRepoResource r = this.createJRR(source, fb);
			result.add(r);
		}
		return result;
	}

	private List<IWorkspaceHandle> getSources(final SrvcFeedback fb) throws WvcmException {
		final IWorkspaceConnection conn = getConnection(fb);
		final IWorkspaceHandle deliverFlowHandle = getTargetHandle(fb);
		// The current deliver target is passed in so it is left out of the result.
		return getSources(conn, deliverFlowHandle, fb);
	}

	// accept sources and deliver targets, without the given deliver flow
	public static List<IWorkspaceHandle> getSources(final IFlowNodeConnection conn, final IWorkspaceHandle deliverFlowHandle, final SrvcFeedback fb) throws WvcmException {
		// Rather than get all flow nodes, we select those that can be targets for accepts
		final IFlowTable flowTable = conn.getFlowTable();
		// Accept sources come first, then deliver targets; a node that is both appears once for
		// each list.
		final List<IFlowEntry> flowEntries=new ArrayList<IFlowEntry>(flowTable.acceptSources());
		flowEntries.addAll(flowTable.deliverTargets());

		final List<IWorkspaceHandle> flowHandles = new ArrayList<IWorkspaceHandle>(flowEntries.size());
		for (final IFlowEntry iFlowEntry : flowEntries) flowHandles.add((IWorkspaceHandle)iFlowEntry.getFlowNode());

		// With no deliver target the combined list is returned as is; otherwise every reference to
		// the deliver target is removed by item identity.
		final List<IWorkspaceHandle> sources = deliverFlowHandle==null?flowHandles :
			(List<IWorkspaceHandle>)ItemUtil.removeAll(
					flowHandles, Collections.singletonList(deliverFlowHandle));
		return sources;
	}

	private JzRepoResource getTarget(final SrvcFeedback fb) throws WvcmException {
		// Half of the feedback range is given to finding the handle.
		final IWorkspaceHandle targetHandle = getTargetHandle(fb.nest(50));
		final JzRepoResource result = (targetHandle==null)?null:createJRR(targetHandle, fb);
		return result;
	}

	private IWorkspaceHandle getTargetHandle(final SrvcFeedback fb) throws WvcmException {
		final IFlowEntry currentDeliverFlow = getConnection(fb).getFlowTable().getCurrentDeliverFlow();
		// Null when the flow table has no current deliver flow, which makes getTarget return null.
		final IWorkspaceHandle targetHandle = currentDeliverFlow==null?null:(IWorkspaceHandle)currentDeliverFlow.getFlowNode();
		return targetHandle;
	}

	private JzRepoResource createJRR(final IWorkspaceHandle targetHandle, final SrvcFeedback fb) throws WvcmException {
		final JzProvider provider = provider();
		try {
			final IWorkspaceManager workspaceManager=this.getWorkspaceManager();
			// Opening a connection to the handle tells whether it is a stream, which chooses
			// between the stream wrapper and a plain workspace wrapper.
			final JzRepoResource result =
					workspaceManager.getWorkspaceConnection(targetHandle, JzProvider.getMonitor(fb, 100)).isStream()?
							JzRepoStream.create(provider, targetHandle):
								create(provider, targetHandle);
			return result;
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	/**
	 * Builds the activity list from two places: change sets the server reports as active in each
	 * component, then change sets recorded locally in the shared map for this location.
	 */
	private List<JzRepoChangeSet> getCurrentActivityList(final SrvcFeedback fb) throws WvcmException {
		final List<JzRepoChangeSet> result = new ArrayList<JzRepoChangeSet>();

		final JzProvider provider = provider();

		final IWorkspaceConnection wsConn = this.getConnection(fb);

		final List<IComponentHandle> knownComponents = getComponentHandles(provider, this.getConnection(fb));
		for (final IComponentHandle componentHandle : knownComponents) {
			final List<IChangeSetHandle> sets=wsConn.activeChangeSets(componentHandle);
			for (final IChangeSetHandle changeSetHandle : sets) {
				final String displayName=this.getCurrentStateDisplayName(changeSetHandle);
				// Each active change set is turned into a change set location from its display
				// name and resolved through the provider.
				final JzLocation csLoc=JzLocation.createChangeSetLocation(displayName);
				result.add((JzRepoChangeSet)provider.get(csLoc, fb));
			}
		}

		final List<JzRepoChangeSet> currentActivities = RepoWorkspacesLocations2CurrentActivities.get(location());
		// Recorded change sets are appended after the server's active ones; the map is not
		// consulted for duplicates.
		if (currentActivities != null) result.addAll(currentActivities);
		return result;
	}

	private JzRepoStream getWorkspaceStream(final SrvcFeedback fb) throws WvcmException {
		JzRepoStream result=null;
		// The stream location is derived from this workspace's location and resolved through the
		// provider.
		final JzLocation wsLoc= JzLocation.createWorkspaceStreamLoc(location());
		result=(JzRepoStream)provider().get(wsLoc, fb);
		return result;
	}

	/**
	 * Returns the same connection as getConnection but refreshes it first; a failed refresh is
	 * only logged by refresh, so the connection is still returned.
	 */
	public IWorkspaceConnection getRefreshedConnection(final SrvcFeedback fb) throws WvcmException {
		final IWorkspaceConnection result = this.getConnection(fb.nest(50));
		// always refresh so that changes made elsewhere are seen
		refresh(provider(), result, fb);
		return result;
	}

	public IWorkspaceConnection getConnection(final SrvcFeedback fb) throws WvcmException {
		final IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) getItemHandle(fb);
		// Passes true so a missing workspace raises an exception from lookupConnection instead of
		// returning null.
		final IWorkspaceConnection wsConn = lookupConnection(provider(), workspaceHandle,true, fb);
		if (wsConn ==null){
			throw new WvcmException(NLS.bind(Messages.JzRepoWorkspace_ERROR_GET_CONN_FAILED_WITH_UUID, workspaceHandle.getItemId()),
					ReasonCode.NOT_FOUND);
		}
		return wsConn;
	}

	/**
	 * Reads the optional comment, target and owner requests from updates, records each consumed
	 * key in updated, then delegates to the overload that creates the workspace.
	 */
	public static JzRepoWorkspace doCreateGeneratedWorkspace(
			final JzProvider provider,
			final JzLocation locationHint,
			final Map<PropertyNameList.PropertyName<?>, PropValue> updates,
			final List<PropertyNameList.PropertyName<?>> updated,
			final SrvcFeedback fb
	) throws WvcmException {
		// Both updates and updated may be touched here: updates is checked for null, but updated
		// must be non-null whenever a matching key is present.
		final PropValue commentValue=updates!=null?updates.get(Resource.COMMENT):null;
		String comment=JzProvider.EMPTY_STRING;
		if(commentValue!=null)	{
			comment=(String)commentValue.get_value();
			updated.add(Resource.COMMENT);
		}
		Location targetLoc=null;
		if(updates!=null){
			PropValue targetValue = updates.get(Workspace.TARGET);
			// TARGET is checked before ISOLATED_TARGET, so when both are given only TARGET is used
			// and recorded.
			if (targetValue!=null) {
				targetLoc=(Location)targetValue.get_value();
				updated.add(Workspace.TARGET);
			}
			else {
				targetValue = updates.get(Workspace.ISOLATED_TARGET);
				if (targetValue!=null) {
					targetLoc=(Location)targetValue.get_value();
					updated.add(Workspace.ISOLATED_TARGET);
				}
			}
		}

		// The target location is resolved as a stream; its handle becomes the source for the new
		// workspace's flows.
		final JzRepoStream targetStream=targetLoc==null?null:JzRepoStream.lookup(provider, JzLocation.create(targetLoc), fb);

		final IWorkspaceHandle targetHandle=targetStream==null?null:(IWorkspaceHandle)targetStream.getItemHandle(fb);

		final PropValue ownerUserIdValue = updates!=null?updates.get(InteropCore.PN_RESERVE_FOR_INTEROP):null;
		IContributor owner=null;
		// Only the presence of the reserve key matters; its value is not read and the owner is
		// always the provider's sync user.
		if(ownerUserIdValue!=null){
			owner=getSyncUser(provider, fb);
			updated.add(InteropCore.PN_RESERVE_FOR_INTEROP);
		}
		final JzRepoWorkspace result = doCreateGeneratedWorkspace(provider, locationHint, updates, updated, comment, targetHandle, owner ,fb);

		return result;
	}

	private void setWorkspaceOwner(final IContributorHandle owner, final SrvcFeedback fb) throws WvcmException{
		final IWorkspaceConnection wsConn = getConnection(fb);
		try {
			wsConn.setOwner(owner, JzProvider.getMonitor(fb, 100));
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	/**
	 * Resolves the provider's configured sync user id to a contributor through the provider.
	 */
	private static IContributor getSyncUser(final JzProvider provider, final SrvcFeedback fb) throws WvcmException {
		final String ownerUserIdString = provider.getSyncUserId();
		final IContributor result = provider.getContributor(ownerUserIdString, fb);
		return result;
	}

	public IWorkspace getResolvedWorkspace(final SrvcFeedback fb) throws WvcmException{
		final IWorkspaceConnection wsConn = this.getConnection(fb);
		return wsConn.getResolvedWorkspace();
	}

	/**
	 * Creates a workspace named after the last segment of the location hint, flowing to and from
	 * the optional source, makes it public with the requested or logged-in owner, and adds any
	 * extra source streams from updates.
	 */
	public static JzRepoWorkspace doCreateGeneratedWorkspace(
			final JzProvider provider,
			final JzLocation locationHint,
			final Map<PropertyNameList.PropertyName<?>, PropValue> updates,
			final List<PropertyNameList.PropertyName<?>> updated,
			final String comment,
			final IWorkspaceHandle sourceHandle,
			final IContributor requestedOwner,
			final SrvcFeedback fb
	) throws WvcmException {
		// Formatted current time used only to make the name unique.
		final String randomizer = JzProvider.timeFormatter.format(new Date());
		final String basename = locationHint.lastSegment();

		// If already a workspace with this name, append a time stamp
		boolean workspaceWithBasenameExists = false;
		final List<?> workspacesFoundByBasename = findAllStreamsOrWorkspacesByName(
				provider, basename, false, JzProvider.getMonitor(fb, 50));
		// Any stream or workspace already using the base name, even one, triggers the suffix; for
		// example base name "dev" becomes "dev_" followed by the formatted time.
		workspaceWithBasenameExists = workspacesFoundByBasename.size() > 0;

		final String workspaceName = (workspaceWithBasenameExists)?
				basename + JzProvider.UNDERSCORE + randomizer : basename;

		final ITeamRepository repo=provider.getRepo();
		final IContributor owner = repo.loggedInContributor();
		try {
			// No source handle means the workspace is created with no source connection.
			final IWorkspaceConnection sourceConection=sourceHandle==null?null:
				SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(sourceHandle,JzProvider.getMonitor(fb, 10));

			// create with owner
			final IWorkspaceConnection wsConn=
					SCMPlatform.getWorkspaceManager(repo). createWorkspace(owner,workspaceName,comment,sourceConection,sourceConection,JzProvider.getMonitor(fb, 90));

			//set visibility to public and requested owner if provided
			StringBuilder sb = new StringBuilder();
			IContributor anOwner=owner;
			// A requested owner, such as the sync user, replaces the logged-in user only in the
			// owner-and-visibility call below.
			if(requestedOwner!=null){
				anOwner=requestedOwner;
			}
			// Builds the text recorded with the creation log entry.
			sb = sb.append("owned by: ").append(anOwner.getUserId());
			wsConn.setOwnerAndVisibility(anOwner,IReadScope.FACTORY.createPublicScope(),JzProvider.getMonitor(fb, 100));

			final IWorkspace resolvedWorkspace=wsConn.getResolvedWorkspace();
			// The wrapper is built from the resolved workspace so its location uses the
			// workspace's current display name.
			final JzRepoWorkspace result =create(provider,resolvedWorkspace);

			provider.logCreation("Workspace", JzLocation.createWorkspaceLoc(getCurrentStateDisplayName(resolvedWorkspace)), workspaceName, sb.toString());

			// Check for extender's request to include additional source streams
			final PropValue additionalSourceStreamsValue =
					updates!=null?updates.get(Workspace.SOURCE_LIST):null;
			// Extra sources are a list of stream locations; each is looked up as a stream,
			// converted to a handle and added as an accept flow, and the key is then recorded as
			// consumed.
			if(additionalSourceStreamsValue!=null){
				final List<JzLocation> additionalSourceStreamLocs =
						(List<JzLocation>)additionalSourceStreamsValue.get_value();
				final List<JzRepoResource> streams =
						new ArrayList<JzRepoResource>(additionalSourceStreamLocs.size());
				for (final JzLocation streamLoc : additionalSourceStreamLocs) {
					final JzRepoStream stream = JzRepoStream.lookup(provider, streamLoc, fb);
					streams.add(stream);
				}
				final List<IWorkspaceHandle> sourceHandles = result.resolveSources(streams, fb);
				result.addFlowSources(sourceHandles, fb);
				updated.add(Workspace.SOURCE_LIST);
			}

			return result;
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	/**
	 * Each resource must yield a workspace handle; the result keeps the input order.
	 */
	private List<IWorkspaceHandle> resolveSources(final List<JzRepoResource> sources, final SrvcFeedback fb)
			throws WvcmException {
		final List<IWorkspaceHandle> results =new ArrayList<IWorkspaceHandle>(sources.size());
		for (final JzRepoResource sourceStream : sources)
			results.add((IWorkspaceHandle)sourceStream.getItemHandle(fb));
		return results;
	}

	/**
	 * Builds a configuration wrapper at a location derived from the workspace's display name; no
	 * server call is made here.
	 */
	public static JzRepoConfiguration createWorkspaceConfiguration(
			final JzProvider provider,
			final IWorkspaceHandle workspaceHandle) {

		final String displayName=getCurrentStateDisplayName(workspaceHandle);
		final JzLocation myLoc = JzLocation.createWorkspaceConfigurationLoc(displayName);
		final JzRepoConfiguration result=new JzRepoConfiguration(provider, myLoc);
		return result;
	}

	/**
	 * Builds a wrapper at a location derived from the handle's display name; the handle itself is
	 * not stored on the new instance.
	 */
	public static JzRepoWorkspace create(final JzProvider jzProvider, final IWorkspaceHandle workspaceHandle) {
		final String displayName=getCurrentStateDisplayName(workspaceHandle);
		final JzLocation myLoc=JzLocation.createWorkspaceLoc(displayName);
		final JzRepoWorkspace result=new JzRepoWorkspace(jzProvider, myLoc);
		return result;
	}

	/**
	 * Fetches a working copy of this workspace's flow table so the shared overload can add flows
	 * and save it.
	 */
	private void addFlowSources(final List<IWorkspaceHandle> sources, final SrvcFeedback fb)
	throws WvcmException {
		final IWorkspaceConnection wsConn = this.getConnection(fb);
		final IFlowTable flowTable = wsConn.getFlowTable().getWorkingCopy();
		addFlowSources(wsConn, flowTable, sources, fb);
	}

	private void addFlowSources(final IWorkspaceConnection wsConn, final IFlowTable flowTable, final List<IWorkspaceHandle> sources, final SrvcFeedback fb)
	throws WvcmException {
		// Each source is added as an accept flow with empty description values; the table is then
		// saved once for all sources.
		for(final IWorkspaceHandle source:sources)	flowTable.addAcceptFlow(source, null, "", Collections.EMPTY_LIST, "");
		try {
			wsConn.setFlowTable(flowTable,JzProvider.getMonitor(fb, 100));
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	/**
	 * Maps each component name to a baseline-controlled folder located under this workspace; the
	 * component item is fetched to read its name.
	 */
	public Map<String, SrvcResource> getChildMap(final SrvcFeedback fb) throws WvcmException {
		final JzProvider provider=provider();
		final JzLocation myLoc=location();
		try {
			final List<IComponentHandle> knownComponents = getConnection(fb).getComponents();
			final Map<String, SrvcResource> results=new HashMap<String, SrvcResource>(knownComponents.size());
			for (final IComponentHandle componentHandle : knownComponents) {
				final JzRepoComponent jzRepoComponent = JzRepoComponent.create(componentHandle,provider);
				final IComponent comp = jzRepoComponent.getComponentItem(fb);
				final String compName=comp.getName();

				final JzLocation bcfLoc=JzLocation.createBCFLoc(myLoc,jzRepoComponent.location());
				final JzRepoBaselineControlledFolder bcf=
						new JzRepoBaselineControlledFolder(provider,bcfLoc);
				// If two components share a name, the later one overwrites the earlier entry, so
				// the map can hold fewer entries than there are components.
				results.put(compName,bcf);
			}
			return results;
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	/**
	 * Values of getChildMap, so the list has one folder per distinct component name, in hash-map
	 * order.
	 */
	public List<SrvcResource> getChildList(final SrvcFeedback fb) throws WvcmException {
		final Map<String, SrvcResource> childMap=getChildMap(fb);
		final List<SrvcResource> list =new ArrayList<SrvcResource>(childMap.size());
		list.addAll(childMap.values());
		return list;
	}

	/**
	 * Opens a connection to the handle; only an item-not-found failure can return null, and only
	 * when throwIfNotFound is false; every other repository failure is wrapped and thrown.
	 */
	protected static IWorkspaceConnection lookupConnection(final JzProvider provider, final IWorkspaceHandle connectableHandle, final boolean throwIfNotFound,
			final SrvcFeedback fb)
			throws WvcmException {
		try {
			final IWorkspaceConnection conn = SCMPlatform.getWorkspaceManager(provider.getRepo()).getWorkspaceConnection(connectableHandle,JzProvider.getMonitor(fb, 100));
			return conn;
		} catch (final ItemNotFoundException e) {
			if(throwIfNotFound) throw JzProvider.wrapException(e);
			return null;
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	// callers responsibility to check returned object for null
	public static JzRepoWorkspace lookupByPathname(final JzProvider jzProvider, final String handleUuid) {
		JzRepoWorkspace result=null;
		final UUID uuid=UUID.valueOf(handleUuid);

		// The wrapper location is derived from the handle and the handle is stored so later calls
		// can skip resolving the location.
		final IWorkspaceHandle myItemHandle=(IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(uuid,null);
		if(myItemHandle!=null){
			result=create(jzProvider, myItemHandle);
			result.setItemHandle(myItemHandle);
		}
		return result;
	}

	// callers responsibility to check returned object for null
	public static JzRepoWorkspace lookup(final JzProvider provider, final JzLocation myLoc, final SrvcFeedback fb) throws WvcmException {
		JzRepoWorkspace result=null;

		final IItemHandle myItemHandle=lookupItemHandle(provider, myLoc);
		if(myItemHandle!=null){
			// Passes false so a workspace that no longer exists yields null instead of an
			// exception.
			final IWorkspaceConnection wsConn = lookupConnection(provider, (IWorkspaceHandle)myItemHandle,false, fb);
			if(wsConn!=null){
				result=new JzRepoWorkspace(provider, myLoc);
				result.setItemHandle(myItemHandle);
			}
		}
		return result;
	}

	/**
	 * Searches this workspace's components for one whose name matches the name encoded in the
	 * location; returns null when the location has no name or nothing matches.
	 */
	private JzRepoComponent lookupComponentByNameInLocation(final JzLocation compLoc, final SrvcFeedback fb) throws WvcmException{
		JzRepoComponent result=null;
		final String compName = JzRepoComponent.lookupComponentNameStringLoc(compLoc);
		if(compName==null)	return null;
		try {
			final JzProvider provider=provider();

			final IItemManager itemManager = provider.getRepo().itemManager();
			for (final IComponentHandle cH : this.getComponentHandles(provider, getConnection(fb))) {
				// Each component is fetched in full to read its name, so the cost grows with the
				// number of components.
				final IComponent c =(IComponent)itemManager.fetchCompleteItem( cH, 0, JzProvider.getMonitor(fb, 100));
				if(c.getName().equals(compName)){
					// A second match raises a FORBIDDEN exception; it passes through the catch
					// below because only NOT_FOUND is swallowed there.
					if(result!=null)
						throw new WvcmException(NLS.bind(Messages.JzRepoWorkspace_ERROR_AMBIG_COMP_NAME_WITH_NAME, compName), ReasonCode.FORBIDDEN);
					result=JzRepoComponent.create(cH,provider);
				}
			}

			return result;
		} catch (final ItemNotFoundException e) {
			logIgnoredExceptionAsNotAlwaysVisible("JzRepoWorkspace.lookupComponentByName", e, null);
			result=null;
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		} catch (final WvcmException e) {
			// A NOT_FOUND failure is logged and turned into a null result; any other reason code
			// is rethrown.
			if(!ReasonCode.NOT_FOUND.equals(e.getReasonCode())) throw e;
			logIgnoredExceptionAsNotAlwaysVisible("JzRepoWorkspace.lookupComponentByName", e, null);
			result=null;
		}
		return result;
	}

	/**
	 * Uses the first component's baseline-controlled folder as the controllable resource home, or
	 * null when the workspace has no components.
	 */
	private JzRepoBaselineControlledFolder lookupCRH(final SrvcFeedback fb) throws WvcmException {
		final List<IComponentHandle> knownComponents = getComponentHandles(provider(), getConnection(fb));
		final JzRepoBaselineControlledFolder result = knownComponents.size() < 1 ?
				null :
					computeBcf(knownComponents.get(0));
				return result;
	}

	/**
	 * Gets the list of components in the workspace as handles.
	 */
	private static List<IComponentHandle> getComponentHandles(final JzProvider provider,
			final IFlowNodeConnection conn) throws WvcmException {
		try {
			final List<IComponentHandle> knownComponents= conn.getComponents();
			return knownComponents;
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	public JzRepoBaselineControlledFolder computeBcf(final IComponentHandle compH) throws WvcmException {
		final JzLocation bcfLoc=computeBcfLoc(compH);
		final JzRepoBaselineControlledFolder result=
				new JzRepoBaselineControlledFolder(provider(),bcfLoc);
		return result;
	}

	/**
	 * Resolves the configuration location made from this workspace's location and the component's
	 * location through JzRepoConfiguration.lookup.
	 */
	public JzRepoConfiguration computeConfig(final JzRepoComponent comp, final SrvcFeedback fb) throws WvcmException {
		return computeConfig(comp.location(), fb);
	}

	private JzRepoConfiguration computeConfig(final JzLocation compLoc, final SrvcFeedback fb) throws WvcmException {
		final JzLocation configLoc=JzLocation.createConfigurationLoc(this.location(), compLoc);
		return JzRepoConfiguration.lookup(provider(),configLoc,fb);
	}

	public JzRepoConfiguration computeConfig(final IComponentHandle compHandle, final SrvcFeedback fb) throws WvcmException {
		return computeConfig(JzRepoComponent.createComponentLocation(compHandle),fb);
	}

	/**
	 * Combines this workspace's location with the component's location; no server call is made.
	 */
	public JzLocation computeBcfLoc(final JzRepoComponent comp) {
		final JzLocation bcfLoc= JzLocation.createBCFLoc(location(), comp.location());
		return bcfLoc;
	}

	public JzLocation computeBcfLoc(final IComponentHandle compH)
	throws WvcmException {
		final JzLocation compLoc=JzRepoComponent.createComponentLocation(compH);

		final JzLocation bcfLoc= JzLocation.createBCFLoc(location(), compLoc);
		return bcfLoc;
	}

	/**
	 * Returns one baseline controlled folder per component of this workspace.
	 */
	public List<JzRepoBaselineControlledFolder> computeBcfList(
			final SrvcFeedback fb
	) throws WvcmException {
		// Folders are built in the component order the connection returns, one per component with
		// no name check.
		try {

			final IWorkspaceConnection wsConn  =getConnection(fb);
			final List<IComponentHandle> knownComponents = wsConn.getComponents();

			final List<JzRepoBaselineControlledFolder> result =
					new ArrayList<JzRepoBaselineControlledFolder>(knownComponents.size());

			for (final IComponentHandle c : knownComponents) {
				final JzRepoBaselineControlledFolder bcf = this.computeBcf(c);
				result.add(bcf);
			}
			return result;
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	/**
	 * Ignores the resources, comment and flags: only the provider's deferred content commits are
	 * applied.
	 */
	public <T extends SrvcResource> void doCheckin(
			final List<T> checkinResources,
			final String checkinComment,
			final CheckinFlag[] preconditionFlags,
			final SrvcFeedback fb
	) throws WvcmException {
		// only applies the deferred content commits
		this.provider().applyDeferredContentCommits(fb);
	}

	/**
	 * Ignores comment and flags, doing the same as doCheckin.
	 */
	public void doCheckinAll(
			final String checkinComment,
			final CheckinFlag[] preconditionFlags,
			final SrvcFeedback fb
	) throws WvcmException {
		// only applies the deferred content commits
		this.provider().applyDeferredContentCommits(fb);
	}

	@Override public void setPropertyFromClient(
			final PropertyName<?> key,
			final Object valueFromClient,
			final boolean clientWantReplaceValue,
			final SrvcFeedback fb
	) throws WvcmException {
		// The client list replaces the current sources while keeping the current accept flow.
		if(key.equals(Workspace.SOURCE_LIST)){
			setSourceList((List<JzRepoResource>)valueFromClient, fb);
		}
		else if(key.equals(Workspace.CURRENT_ACTIVITY_LIST)){
			List<JzRepoChangeSet> changeSetList=(List<JzRepoChangeSet>) valueFromClient;
			// Only an empty list is accepted; null or a non-empty list throws before anything is
			// closed.
			if (changeSetList == null || changeSetList.size() > 0)
				throw new IllegalArgumentException("Setting a workspace's activity to a value other than the empty list is NYI");
			// Closes every component's current activity first, then drops this location's recorded
			// change sets so later reads report only what the server returns.
			this.closeAllCurrentActivities(fb);
			RepoWorkspacesLocations2CurrentActivities.remove(this.location());
		}
		else if (key.equals(InteropCore.PN_RESERVE_FOR_INTEROP)) {
			// As on creation, the value is ignored and ownership moves to the sync user.
			final IContributor owner = getSyncUser(provider(), fb);
			setWorkspaceOwner(owner,fb);
		}
		else{
			super.setPropertyFromClient(key, valueFromClient, clientWantReplaceValue, fb);
		}
	}

	// close the current activity of every component's configuration
	public void closeAllCurrentActivities(final SrvcFeedback fb) throws WvcmException {
		// Each component's configuration is resolved and asked to close its current activity, one
		// component at a time.
		final List<IComponentHandle> componentHandles = getComponentHandles(provider(), this.getConnection(fb));
		for (final IComponentHandle compHandle : componentHandles) {
			final JzRepoConfiguration config = computeConfig(compHandle, fb);
			config.closeCurrentActivity(fb);
		}
	}

	public IBaselineHandle createBaselineIfNeeded(
			final IComponent comp, final String name, final IBaselineHandle baselineHandle, final SrvcFeedback fb)
			throws WvcmException {

		// Closing the current activity first makes pending work part of the history the baseline
		// will capture.
		final JzRepoConfiguration config = computeConfig(comp, fb);
		config.closeCurrentActivity(fb);

		final IWorkspaceConnection wsConn=getConnection(fb);
		try {
			// Without a previous baseline a new one is always created; with one, a baseline is
			// created only when this component has outgoing change sets against it.
			if(baselineHandle!=null){
				// check for changes
				final IChangeHistorySyncReport changes=wsConn.compareToBaseline(baselineHandle, JzProvider.getMonitor(fb, 50));

				// if none, don't create a baseline
				if (changes.outgoingChangeSets(comp).size() == 0)	return null;
			}

			final IBaselineHandle result=wsConn.createBaseline(comp, name, null, JzProvider.getMonitor(fb, 100)).getBaseline();

			return result;
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	/**
	 * The display name comes from the server connection, not from the location.
	 */
	@Override public String getDisplayName(final SrvcFeedback fb) throws WvcmException{
		final String result=this.getConnection(fb).getName();
		return result;
	}

	@Override
	public JzLocation getPathnameLocation(final SrvcFeedback fb) throws WvcmException {
		final String uuidString=this.getConnection(fb).getResolvedWorkspace().getItemId().getUuidValue();
		// The result has the form root/workspace/<item UUID> of the resolved workspace.
		final JzLocation result=JzLocation.root().child("workspace").child(uuidString);
		return result;
	}

	/**
	 * Ignores the locations and applies the provider's deferred content commits.
	 */
	public void doVersionControl(final List<Location> locations, final SrvcFeedback fb) throws WvcmException {
		// only applies the deferred content commits
		this.provider().applyDeferredContentCommits(fb);
	}

	public <T extends SrvcResource> void doMerge(final List<T> sourceList, final MergeFlag[] mergeFlags,
			final SrvcFeedback fb) throws WvcmException {

		// Sources are merged in list order; a non-stream source throws after any earlier streams
		// have already been merged.
		for (final Iterator<T> iterator = sourceList.iterator(); iterator.hasNext();) {
			final SrvcResource resource = iterator.next();
			if (resource instanceof JzRepoStream) doMerge((JzRepoStream)resource,mergeFlags,fb);
			else {
				throw new IllegalArgumentException(NLS.bind("Unsupported source for Workspace.doMerge operation: ''{0}''",
						resource.getClass().getName()));
			}
		}
	}

	/**
	 * Streams take the workspace-to-workspace update path and baselines the baseline path; any
	 * other type throws after earlier sources have been applied.
	 */
	public <T extends SrvcResource> void doUpdate(final List<T> sourceList, final SrvcFeedback fb) throws WvcmException {

		for (final Iterator<T> iterator = sourceList.iterator(); iterator.hasNext();) {
			final SrvcResource resource = iterator.next();
			if (resource instanceof JzRepoStream) doUpdate((JzRepoStream)resource,fb);
			else if (resource instanceof JzRepoBaseline) {
				final JzRepoBaseline source = (JzRepoBaseline)resource;
				// The baseline path only adds or replaces the baseline's component and skips the
				// active change set checks done for streams.
				doUpdate(
						this.provider(),
						this.location(),
						(IFlowNodeConnection)this.getConnection(fb.nest(10)),
						source.getConnection(fb.nest(20)),
						fb);
			}
			else {
				throw new IllegalArgumentException(NLS.bind("Unsupported source for Workspace.doUpdate operation: ''{0}''",
						resource.getClass().getName()));
			}
		}
	}

	/**
	 * Brings this workspace up to date with a stream: both connections are refreshed, the stream's
	 * active change sets are closed, and this workspace must have none before components are
	 * updated.
	 */
	private void doUpdate(final JzRepoStream sourceStream, final SrvcFeedback fb) throws WvcmException {
		final JzProvider provider=provider();
		final JzLocation myLoc=this.location();

		final IWorkspaceConnection wsConn = this.getRefreshedConnection(fb.nest(5));
		final IWorkspaceConnection sourceConnection = sourceStream.getRefreshedConnection(fb.nest(20));
		List<IChangeSetHandle> sourceActivities = sourceConnection.activeChangeSets();
		int sourceCount = sourceActivities.size();
		// The warning and the closing of the stream's change sets happen only when feedback is
		// given; with null feedback the stream's active change sets are left open.
		if ( sourceCount > 0 && fb != null ) {
			// There are active changesets still in the source stream.
			String name = wsConn.getName();
			fb.notifyWarning( NLS.bind(Messages.JzRepoWorkspace_WARNING_CLOSING_ACTIVE_CS, Integer.valueOf(sourceCount), name));
			// close all changesets in the stream so we can update without issue
			sourceStream.getStreamWorkspace(fb.nest(30)).closeAllCurrentActivities(fb.nest(40));
		}
		logDebug("updating ws: "+myLoc.string()+" from stream: "+sourceStream.location().string());

		// make sure workspace has no active change sets
		List<IChangeSetHandle> targetActivities = wsConn.activeChangeSets();
		int targetCount = targetActivities.size();
		// Unlike the source, this workspace's change sets are not closed automatically; the update
		// stops with an exception instead.
		if ( targetCount > 0 ) {
			// the workspace's changesets must be closed before an update
			String name = wsConn.getName();
			throw new IllegalStateException(String.format("Workspace: %s has %d active changes sets.  It should have 0.", name, targetCount));
		}

		// Passes true so components in both are reconciled by delivering or replacing, not only
		// added.
		doUpdate(provider, myLoc, wsConn, sourceConnection, true, fb);
	}

	// Low-level update of a stream or workspace from a baseline.
	// Callers are responsible for any preflight and other setup or cleanup
	public static void doUpdate(
			final JzProvider provider,
			final JzLocation targetLocationForException,
			final IFlowNodeConnection targetConnection,
			final IBaselineConnection sourceConnection,
			final SrvcFeedback fb)
			throws WvcmException {
		// Adds the baseline's single component to the target, or replaces it when the target
		// already has that component.
		provider.logDebug("updating : "+targetConnection.getName()+" ("+targetLocationForException.string()+") from : "+sourceConnection.getName());
		try {

			final List<IComponentHandle> targetComponents = targetConnection.getComponents();

			final IComponentHandle sourceComponent=sourceConnection.getComponent();

			// create operation for the target component
			final IFlowNodeConnection.IComponentOpFactory fty = targetConnection.componentOpFactory();

			IFlowNodeConnection.IComponentOp op=null;
			// we can either replace it or add it
			if(ItemUtil.itemInCollection(sourceComponent, targetComponents)){
				// if there is an existing component with the same identity, replace it
				op = fty.replaceComponent(sourceComponent, sourceConnection, false);
			} else {
				// add the new component
				op = fty.addComponent(sourceComponent, sourceConnection, false);
				provider.logDebug("added component: "+sourceComponent.getItemId().toString()+" to: "+targetConnection.getName());
			}

			// apply the operation to the target connection
			targetConnection.applyComponentOperationsWithoutBackupBaselines(Collections.singletonList(op), JzProvider.getMonitor(fb, 100));
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	// Low-level update between streams and workspaces.
	// Callers are responsible for any preflight and other setup or cleanup
	public static void doUpdate(
			final JzProvider provider,
			final JzLocation targetLocationForException,
			final IWorkspaceConnection targetConnection,
			final IWorkspaceConnection sourceConnection,
			final boolean replaceComponents,
			final SrvcFeedback fb)
			throws WvcmException {

		// Updating a workspace from itself is a no-op and is only logged.
		if(ItemUtil.equivItemRef(sourceConnection.getResolvedWorkspace(),targetConnection.getResolvedWorkspace())){
			provider.logDebug("not updating : "+targetConnection.getName()+" ("+targetLocationForException.string()+") since its source is the same: "+sourceConnection.getName());
			return;
		}

		provider.logDebug("updating : "+targetConnection.getName()+" ("+targetLocationForException.string()+") from : "+sourceConnection.getName());
		try {

			// Processes each source component: missing ones are added; present ones are left alone
			// unless replaceComponents is true, in which case outgoing-only changes are delivered
			// and anything else forces a replacement.
			final List<IComponentHandle> targetComponents = targetConnection.getComponents();
			final List<IComponentHandle> sourceComponents = sourceConnection.getComponents();

			// fetch a change report so we can look for collisions (incoming changes after merge base)
			IChangeHistorySyncReport changes = null;
			// The compare report is only fetched when replacing, and changes stays null otherwise;
			// it is only read inside the replaceComponents branch.
			if (replaceComponents) {
				changes = sourceConnection.compareTo(targetConnection, 0, Collections.EMPTY_LIST, JzProvider.getMonitor(fb, 30));
			}

			// create operations for all of the source components
			final IFlowNodeConnection.IComponentOpFactory fty = targetConnection.componentOpFactory();

			final List<IComponentOp> opList = new ArrayList<IComponentOp>(sourceComponents.size());

			// Counts deliveries so progress rises from 30 toward 50; with 4 source components the
			// successive deliveries report 35, 40, 45 and 50.
			int monitorIndex = 0;  // For updating the monitor on every loop iteration.
			for(final IComponentHandle componentHandle:sourceComponents) {

				// we can either replace it or add it
				if(ItemUtil.itemInCollection(componentHandle, targetComponents)){
					if (replaceComponents) {

						boolean forceReplaceComponent = false;
						// No incoming change sets means the target holds nothing the source lacks,
						// so outgoing changes can be delivered without replacing the component.
						if (changes.incomingChangeSets(componentHandle).isEmpty()) {

							// do not add to the object list if there is nothing to do
							if (!changes.outgoingChangeSets(componentHandle).isEmpty()) {

								// no incoming changes so just deliver the outgoing changes
								try {
									sourceConnection.deliver(targetConnection,
											changes,
											Collections.EMPTY_LIST, changes.outgoingChangeSets(componentHandle),
											JzProvider.getMonitor(fb, 30+(++monitorIndex*20)/sourceComponents.size()));
								} catch (final TeamRepositoryException e) {
									// A failed delivery falls back to replacing the whole
									// component with the source's configuration.
									forceReplaceComponent = true;
								}
							}
						} else {
							// Incoming change sets mean the target has diverged, so the component
							// is replaced.
							forceReplaceComponent = true;
						}
						if (forceReplaceComponent)
							opList.add(fty.replaceComponent(componentHandle, sourceConnection, false));
					}
					// else do nothing
				} else {
					// add
					opList.add(fty.addComponent(componentHandle, sourceConnection, false));
					provider.logDebug("added component: "+componentHandle.getItemId().toString()+" to: "+targetConnection.getName());
				}
			}

			// apply all operations to the target connection
			if(opList.size()>0){
				// All collected operations are applied together, and only when there is at least
				// one.
				targetConnection.applyComponentOperationsWithoutBackupBaselines(opList, JzProvider.getMonitor(fb, 100));
			}
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	/**
	 * Merges the given stream into this workspace and, if requested, updates the stream from it.
	 */
	private void doMerge(final JzRepoStream sourceStream, final MergeFlag[] mergeFlags,
			final SrvcFeedback fb) throws WvcmException {

		// Steps: compare, preflight accept, real accept, mark each conflict as merged, add any
		// components the workspace lacks, and optionally push back to the stream.
		final JzProvider p = provider();
		final JzLocation targetLocation=location();
		final JzLocation sourceStreamLoc=sourceStream.location();

		final IWorkspaceConnection wsConn = this.getConnection(fb.nest(10));
		final IWorkspaceConnection sourceStreamConnection = sourceStream.getConnection(fb.nest(20));

		// Merging a stream into its own workspace is a no-op and is only logged.
		if(ItemUtil.equivItemRef(sourceStreamConnection.getResolvedWorkspace(),wsConn.getResolvedWorkspace())){
			p.logDebug("not merging into : "+wsConn.getName()+" ("+targetLocation.string()+") since its source is the same: "+sourceStreamConnection.getName());
			return;
		}

		logDebug("merging to ws: "+targetLocation.string()+" from stream: "+sourceStreamLoc.string());

		final IItemManager itemManager = provider().getRepo().itemManager();
		try {
			// first compare the source to the target
			final IChangeHistorySyncReport changes = wsConn.compareTo(sourceStreamConnection, 0, Collections.EMPTY_LIST, JzProvider.getMonitor(fb, 30));
			final List<IChangeSetHandle> incomingChangeSets = changes.incomingChangeSets();
			// When nothing is incoming, the accept and conflict steps are skipped and only the
			// component update and optional stream update run.
			if (!incomingChangeSets.isEmpty()) {

				// get an accept report first (preflight)
				final IUpdateReport preflightReport = wsConn.accept(1, sourceStreamConnection, changes,
						Collections.EMPTY_LIST,
						incomingChangeSets, JzProvider.getMonitor(fb, 40));

				final int preflightConflictCount = preflightReport.conflicts().size();
				// Preflight conflicts are tolerated only when the provider allows mod-mod merge
				// and neither NO_AUTO_MERGE nor NO_CHECKOUT is among the flags; otherwise nothing
				// has been accepted yet when the exception is thrown.
				if (preflightConflictCount > 0) {

					// conflicts are only allowed when mod-mod merging is enabled and the flags permit it
					final List<MergeFlag> flagList = (mergeFlags != null) ? Arrays.asList(mergeFlags) : Collections.<MergeFlag> emptyList();
					if (!p.allowModModMerge() || flagList.contains(MergeFlag.NO_AUTO_MERGE) ||
							flagList.contains(MergeFlag.NO_CHECKOUT)) {
						throw new WvcmException("unexpected conflicting changes found during \"preflight\". conflict count: " + Integer.toString(preflightConflictCount),
								ReasonCode.CANNOT_MERGE_CHECKOUT_NOT_ALLOWED);
					}
				}

				// all looks good so accept the merge
				final IUpdateReport acceptReport = wsConn.accept(0, sourceStreamConnection, changes,
						Collections.EMPTY_LIST, incomingChangeSets, JzProvider.getMonitor(fb, 50));

				final int actualConflictCount = acceptReport.conflicts().size();
				// If conflicts appear anyway and mod-mod merge is off, the accepted change sets
				// are discarded before the exception so the workspace is left as it was.
				if (actualConflictCount > 0 && !p.allowModModMerge()) {
					// undo the accepted change sets
					wsConn.discardChangeSets(false, incomingChangeSets, JzProvider.getMonitor(fb, 60));
					throw new WvcmException("unexpected conflicting changes count: " + Integer.toString(actualConflictCount),
							ReasonCode.CANNOT_MERGE_CHECKOUT_NOT_ALLOWED);
				}

				final Iterator<IItemConflictReport> conflictIterator = acceptReport.conflicts().iterator();
				// Each conflict is resolved in its own new change set, created in the component of
				// the first incoming change set, that records the selected and proposed states as
				// merged.
				while (conflictIterator.hasNext()) {
					final IItemConflictReport c = conflictIterator.next();
					final IVersionableHandle ver = c.item();

					// mark each conflicting item as merged in a new change set
					closeAllCurrentActivities(fb.nest(63));
					final IChangeSetHandle cH=incomingChangeSets.get(0);
					final IChangeSet changeSet = (IChangeSet)itemManager.fetchCompleteItem(cH, 0, JzProvider.getMonitor(fb, 70));

					wsConn.commit(
							wsConn.createChangeSet(changeSet.getComponent(), JzProvider.getMonitor(fb, 75)),
							Arrays.asList(
									new Object[] {
											wsConn.configurationOpFactory().markAsMerged(ver, c.getSelectedContributorState(), c.getProposedContributorState()) }),
											JzProvider.getMonitor(fb, 80));
				}
			}
			// update target from the stream
		doUpdate(p, targetLocation, wsConn, sourceStreamConnection, false, fb.nest(85));

		// With UPDATE_STREAM the stream first gains any components only the workspace has, then
		// receives the workspace's outgoing change sets from the compare report made before
		// accepting.
		if (mergeFlags != null && Arrays.asList(mergeFlags).contains(MergeFlag.UPDATE_STREAM)) {
			// client wants to update stream - so pass it along
			doUpdate(p, sourceStreamLoc, sourceStreamConnection, wsConn, false, fb.nest(90));
			try {
				final List<IChangeSetHandle> outgoingChangeSets = changes.outgoingChangeSets();
				if(!outgoingChangeSets.isEmpty()) {
					wsConn.deliver(sourceStreamConnection, changes, Collections.EMPTY_LIST, outgoingChangeSets, JzProvider.getMonitor(fb, 100));
				}
			} catch (DeliveryRequiresHistoryReorderingException ex) {
				// When delivery needs history reordering, the histories of the failing component
				// are harmonized instead of delivered.
				wsConn.harmonizeHistory(sourceStreamConnection, ex.getComponent(), JzProvider.getMonitor(fb, 100));
			}
		}  // <-- deliver to stream request
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	/**
	 * Creates a new public component named from the location, adds it to this workspace, applies
	 * remaining property updates to it and returns its actual location, which can differ from
	 * compLoc.
	 */
	public JzLocation doCreateComponent(
			final JzLocation compLoc,
			final Map<PropertyNameList.PropertyName<?>, PropValue> updates,
			final List<PropertyNameList.PropertyName<?>> updated,
			final SrvcFeedback fb
	)
	throws WvcmException {
		final String compName = JzRepoComponent.lookupComponentNameStringLoc(compLoc);
		if(compName==null) throw new IllegalArgumentException(
				NLS.bind("could not find component name in location",
						compLoc.string()));
		final JzProvider provider=provider();

		final IWorkspaceManager workspaceManager=getWorkspaceManager();

		final IContributor owner=provider.getRepo().loggedInContributor();

		try {

			final IComponent component = workspaceManager.createComponent(compName,owner,JzProvider.getMonitor(fb, 30));

			//set visibility to public
			workspaceManager.setComponentOwnerAndVisibility(component, IScmService.NOOP_OWNER, IReadScope.FACTORY.createPublicScope(), JzProvider.getMonitor(fb, 50));

			final IWorkspaceConnection conn = this.getConnection(fb.nest(60));
			final IFlowNodeConnection.IComponentAdditionOp op = conn.componentOpFactory().addComponent(component, false);
			conn.applyComponentOperations(Collections.singletonList(op), JzProvider.getMonitor(fb, 80));

			final JzRepoComponent comp = JzRepoComponent.create(component, provider);
			// The remaining updates are applied after the component is in the workspace; consumed
			// keys are recorded in updated by the helper.
			comp.doCreateResourceHelper(updates, updated, fb.nest(90));
			final JzLocation actualCompLoc=comp.location();
			provider.logCreation("Component", compLoc, actualCompLoc.string(),
					new StringBuilder("rootFolder ItemId: ").append(component.getRootFolder().getItemId().toString()).toString());

			return actualCompLoc;
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	public JzRepoComponent lookupJzRepoComponent(final JzLocation componentLocation, final SrvcFeedback fb) throws WvcmException {
		final JzProvider p = provider();
		// The location is narrowed to its component part before lookup.
		final JzLocation compLoc = componentLocation.lookupContextLocation(Kind.Component);
		JzRepoComponent result = (JzRepoComponent)p.lookup(compLoc, fb);
		// When the provider cannot resolve the location, the component is searched for by name
		// among this workspace's components.
		if(result==null){
			result = lookupComponentByNameInLocation(compLoc, fb);
		}

		return result;
	}

	/**
	 * Same as lookupJzRepoComponent but a missing component raises NOT_FOUND instead of returning
	 * null.
	 */
	public JzRepoComponent getJzRepoComponent(final JzLocation loc, final SrvcFeedback fb) throws WvcmException {
		final JzRepoComponent result=lookupJzRepoComponent(loc, fb );
		if (result == null)
			throw new WvcmException(NLS.bind(Messages.JzRepoWorkspace_ERROR_COMP_NOT_FOUND_WITH_LOCSTRING, loc.string()), null, ReasonCode.NOT_FOUND);
		return result;
	}

	/**
	 * Returns null when either the component wrapper or its item cannot be found.
	 */
	public IComponent lookupComponent(final JzLocation componentLocation, final SrvcFeedback fb) throws WvcmException {
		IComponent result=null;
		final JzRepoComponent comp=this.lookupJzRepoComponent(componentLocation, fb);
		if(comp!=null)	result=comp.lookupComponentItem(fb);
		return result;
	}

	public IComponent getComponent(final JzLocation componentLocation, final SrvcFeedback fb) throws WvcmException {
		final IComponent result=lookupComponent(componentLocation, fb);
		if (result == null)
			throw new WvcmException("getComponent failed", null, ReasonCode.NOT_FOUND);
		return result;
	}

	public IComponentHandle lookupComponentHandle(final JzLocation componentLocation, final SrvcFeedback fb) throws WvcmException {
		final JzRepoComponent comp=this.lookupJzRepoComponent(componentLocation, fb);
		final IComponentHandle result=
			comp==null?null:
				comp.getComponentItemHandle(fb);
		return result;
	}

	/**
	 * Finds the version of a history that this workspace's configuration selects for the history's
	 * component; a component not in the workspace or a missing item yields null.
	 */
	public static JzRepoVersion locateByHistory(
			final JzProvider provider,
			final IWorkspaceConnection connection,
			final JzRepoVersionHistory vh,
			final SrvcFeedback fb
	) throws WvcmException {
		JzRepoVersion result=null;
		final IComponentHandle compH = JzRepoComponent.getComponentItemHandle(provider,vh.location().getComponentLocation(),fb);
		try {
			final IConfiguration configuration = connection.configuration(compH);
			// A null configuration also leaves the result null.
			if(configuration!=null)	result=vh.lookupVersion(configuration, fb);
		} catch (final ItemNotFoundException e) {
			provider.logIgnoredExceptionAsNotAlwaysVisible("JzRepoWorkspace.locateByHistory", e);
			result=null;
		} catch (final ComponentNotInWorkspaceException e) {
			provider.logIgnoredExceptionAsNotAlwaysVisible("JzRepoWorkspace.locateByHistory", e);
			result=null;
		}  catch (final WvcmException e) {
			// Only NOT_FOUND is turned into null; other reason codes propagate.
			if(!ReasonCode.NOT_FOUND.equals(e.getReasonCode())) throw e;
			provider.logIgnoredExceptionAsNotAlwaysVisible("JzRepoWorkspace.locateByHistory", e, null);
			result=null;
		}
		return result;
	}

	protected SrvcResource locateByHistory(
			final SrvcResource genericVersionHistory,
			final SrvcFeedback fb
	) throws WvcmException {
		return locateByHistory(provider(), this.getConnection(fb), (JzRepoVersionHistory)genericVersionHistory, fb);
	}

	/**
	 * The child map is read from this workspace's configuration of the folder's component, so the
	 * children reflect what this workspace selects.
	 */
	@Override
	public Map<String, SrvcResource> getFolderVersionChildMap(
			final SrvcResource genericFolderVersion,
			final SrvcFeedback fb
	) throws WvcmException {
		final JzRepoFolderItem folderVersion=(JzRepoFolderItem)genericFolderVersion;
		final IComponentHandle compH =JzRepoComponent.getComponentItemHandle(provider(), folderVersion.location().getComponentLocation(), fb);
		try {
			final IConfiguration configuration = getConnection(fb).configuration(compH);
			final Map<String, JzRepoResource> childMap = folderVersion.childMap(true, configuration,fb);

			//convert return type
			final Map<String, SrvcResource> results=new HashMap<String, SrvcResource>(childMap);
			return results;
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	public List<SrvcResource> getFolderVersionChildList(
			final SrvcResource folderVersion,
			final SrvcFeedback fb
	) throws WvcmException {
		return new ArrayList<SrvcResource>(getFolderVersionChildMap(folderVersion,fb).values());
	}

	/**
	 * Unbinding all deletes this workspace on the server.
	 */
	public void doUnbindAll(final SrvcFeedback fb) throws WvcmException {
		delete(provider().getRepo(),(IWorkspaceHandle)this.getItemHandle(fb.nest(50)),fb);
	}

	public static void delete(final ITeamRepository repo, final IWorkspaceHandle handle, final SrvcFeedback fb) throws WvcmException {
		final IWorkspaceManager workspaceManager=SCMPlatform.getWorkspaceManager(repo);
		try {
			// remove workspace from the server
			workspaceManager.deleteWorkspace(handle, JzProvider.getMonitor(fb, 100));
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	/**
	 * Resolves the versionable selected by this workspace's configuration of the given component;
	 * null when the component or item is not found.
	 */
	public IVersionableHandle lookupVersionableHandle(
			final JzLocation componentLocation,
			final URI versionHistoryUri,
			final SrvcFeedback fb
	) throws WvcmException {
		IVersionableHandle result=null;
		final IComponent comp = this.lookupComponent(componentLocation, fb.nest(10));
		if(comp!=null){
			final JzProvider provider = provider();
			// The handle is derived from the version history URI and then fetched through the
			// configuration, which returns the state this workspace selects.
			final IVersionableHandle versionableHandle=(IVersionableHandle)lookupItemHandle(provider, versionHistoryUri);
			try {
				final IWorkspaceConnection wsConn=this.getConnection(fb.nest(20));
				result = (IVersionableHandle)wsConn.configuration(comp).fetchPartialItem(versionableHandle,null,JzProvider.getMonitor(fb, 100));
			} catch (final ItemNotFoundException e) {
				logIgnoredExceptionAsNotAlwaysVisible("JzRepoWorkspace.lookupVersionableHandle", e, null);
				result=null;
			} catch (final TeamRepositoryException e) {
				throw JzProvider.wrapException(e);
			}  catch (final WvcmException e) {
				if(!ReasonCode.NOT_FOUND.equals(e.getReasonCode())) throw e;
				provider.logIgnoredExceptionAsNotAlwaysVisible("JzRepoWorkspace.lookupVersionableHandle", e, null);
				result=null;
			}
		}
		return result;
	}

	public JzLocation getUriComponentLocation(
			final JzLocation componentLocation,
			final SrvcFeedback fb
	) throws WvcmException {
		// Returns the component's resolved location, or raises NOT_FOUND when the component cannot
		// be found.
		final JzRepoComponent comp = this.lookupJzRepoComponent(componentLocation, fb);
		if(comp!=null)	return comp.location();
		throw new WvcmException(NLS.bind("component not found: {0}", componentLocation), null, ReasonCode.NOT_FOUND);
	}

	public static IChangeSetHandle doCreateGeneratedChangeSet(
			final JzProvider provider,
			final JzLocation locationHint,
			final Map<PropertyNameList.PropertyName<?>, PropValue> updates,
			final List<PropertyNameList.PropertyName<?>> updated,
			final SrvcFeedback fb
	) throws WvcmException {
		// The workspace is found from the workspace part of the hint and the change set is created
		// in it.
		final JzRepoWorkspace ws=lookup(provider, locationHint.getWorkspaceLocation(), fb);
		return ws.createGeneratedChangeSet(provider, locationHint, updates, updated, fb);
	}

	private IChangeSetHandle createGeneratedChangeSet(
			final JzProvider provider,
			final JzLocation locationHint,
			final Map<PropertyNameList.PropertyName<?>, PropValue> updates,
			final List<PropertyNameList.PropertyName<?>> updated,
			final SrvcFeedback fb
	) throws WvcmException {
		// The component is taken from the hint; a missing component raises NOT_FOUND through
		// getJzRepoComponent before any change set is created.
		final JzLocation compLoc=locationHint.getComponentLocation();
		final JzRepoComponent comp=this.getJzRepoComponent(compLoc, fb);
		final JzRepoConfiguration config=this.computeConfig(comp, fb);
		final IChangeSetHandle result=config.createChangeSet(fb);
		return result;
	}

	public IComponentHandle lookupComponentHandleInWorkspace(final JzLocation componentLocation, final SrvcFeedback fb) throws WvcmException {
		// The component is resolved with null feedback, then matched against this workspace's
		// components by both item id and state id.
		final IComponentHandle cHByLocation = this.lookupComponent(componentLocation, null);
		boolean found=false;
		for (final IComponentHandle cHInWs: this.getComponentHandles(provider(),this.getConnection(fb))) {
			if(cHByLocation.sameItemId(cHInWs) && cHByLocation.sameStateId(cHInWs)){
				found=true; break;
			}

		}
		// Returns the looked-up handle only if this workspace holds the same item in the same
		// state; otherwise null.
		return found?cHByLocation:null;
	}

	public IConfiguration lookupConfiguration(final JzLocation loc,final SrvcFeedback fb) throws WvcmException {
		IConfiguration config=null;
		final JzProvider provider=provider();
		// Locations without a component part, or whose component cannot be resolved, give a null
		// configuration.
		final JzLocation compLoc=loc.lookupContextLocation(Kind.Component);
		if(compLoc!=null){
			final IComponentHandle componentHandle = this.lookupComponentHandle(compLoc, fb);
			if(componentHandle!=null)	try {
				// A component not in the workspace, a missing item or a NOT_FOUND failure all end
				// as null; other failures propagate.
				config=this.getConnection(fb).configuration(componentHandle);
			} catch (final ItemNotFoundException e) {
				provider.logIgnoredExceptionAsNotAlwaysVisible("JzRepoWorkspace.lookupConfiguration", e);
				config=null;
			} catch (final ComponentNotInWorkspaceException e) {
				provider.logIgnoredExceptionAsNotAlwaysVisible("JzRepoWorkspace.lookupConfiguration", e);
				config=null;
			}  catch (final WvcmException e) {
				if(!ReasonCode.NOT_FOUND.equals(e.getReasonCode())) throw e;
				provider.logIgnoredExceptionAsNotAlwaysVisible("JzRepoWorkspace.lookupConfiguration", e, null);
				config=null;
			}
		}
		return config;
	}

	/**
	 * if the component is not yet in the workspace, it adds the component, and it returns the configuration
	 */
	public IConfiguration ensureComponentInConfiguration(final JzRepoComponent comp,final SrvcFeedback fb)throws WvcmException {
		final IWorkspaceConnection wsConn=this.getConnection(fb.nest(10));
		final IComponentHandle componentHandle = comp.getComponentItemHandle(fb.nest(20));
		IConfiguration result=null;
		try {
			// The first attempt succeeds when the component is already in the workspace; the catch
			// below handles the case where it is not.
			result = wsConn.configuration(componentHandle);
		} catch (final ItemNotFoundException e) {
			// An item that does not exist is an error here, unlike a component that is merely
			// absent from the workspace.
			throw JzProvider.wrapException(e);
		} catch (final ComponentNotInWorkspaceException e) {
			try {
				// The component is added and the configuration is read again, so the caller always
				// gets a configuration or an exception.
				wsConn.addComponent(componentHandle, false, JzProvider.getMonitor(fb, 100));
				this.logDebug("added component to workspace: "+comp.location().string());
				result =wsConn.configuration(componentHandle);
			} catch (final TeamRepositoryException e1) {
				throw JzProvider.wrapException(e1);
			}
		}
		return result;
	}

	// record the ChangeSet as a current activity of this workspace
	public void recordChangeSet(final JzRepoChangeSet cs) {
		// Creates this location's list on first use; duplicates are not filtered, so recording the
		// same change set twice lists it twice.
		List<JzRepoChangeSet> currentList=null;
		currentList = RepoWorkspacesLocations2CurrentActivities.get(this.location());
		if(currentList == null) {
			currentList = new ArrayList<JzRepoChangeSet>();
			RepoWorkspacesLocations2CurrentActivities.put(this.location(), currentList);
		}
		currentList.add(cs);
	}

	/**
	 * Closes each active change set of one component through that component's configuration,
	 * passing this workspace along.
	 */
	public void closeCurrentActivities(final JzRepoComponent comp, final SrvcFeedback fb) throws WvcmException {
		final IWorkspaceConnection wsConn = this.getConnection(fb.nest(10));
		final JzRepoConfiguration config = computeConfig(comp, fb.nest(20));
		final List<IChangeSetHandle> activeCSs = wsConn.activeChangeSets(comp.getComponentItemHandle(fb.nest(50)));
		for(final IChangeSetHandle changeSetHandle:activeCSs)
			config.closeChangeSet(this,changeSetHandle,fb);
	}

	public void closeChangeSets(final SrvcFeedback fb, final IChangeSetHandle... changeSetHandles) throws WvcmException {
		final IWorkspaceConnection wsConn = this.getConnection(fb.nest(10));
		try {
			// All handles are closed in one server call before any is recorded, so a failed close
			// records nothing.
			wsConn.closeChangeSets(Arrays.asList(changeSetHandles), JzProvider.getMonitor(fb, 10));

			// record the closed change sets so extensions know
			// there is new content in this workspace
			for (final IChangeSetHandle handle : changeSetHandles)
				recordChangeSet(JzRepoChangeSet.create(this.provider(), handle, fb.nest(90)));

		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	/**
	 * Refresh failures are logged as visible and not thrown, so callers continue with the possibly
	 * stale connection.
	 */
	protected static void refresh(final JzProvider provider,final IWorkspaceConnection conn, final SrvcFeedback fb) throws WvcmException {
		try {
			conn.refresh(JzProvider.getMonitor(fb, 100));
		} catch (final TeamRepositoryException e) {
			provider.logIgnoredExceptionAsAlwaysVisible("refresh workspace connection failed", e);
		}
	}

	public void doWorkspaceConfigurationCheckin(
			final CheckinFlag[] flags,
			final Map<PropertyName<?>, PropValue> updates,
			final List<PropertyName<?>> updated,
			final SrvcFeedback fb
	) throws WvcmException {
		// updates must be non-null; updated may be null, in which case consumed keys are not
		// recorded.
		final PropValue displayNamePVal=updates.get(Configuration.DISPLAY_NAME);
		final String displayName=displayNamePVal!=null?(String)displayNamePVal.get_value():null;
		if(displayName!=null && updated!=null)	updated.add(Configuration.DISPLAY_NAME);
		final PropValue commentPVal=updates.get(Resource.COMMENT);
		final String comment=commentPVal!=null?(String)commentPVal.get_value():null;
		if(comment!=null && updated!=null)	updated.add(Resource.COMMENT);
		final IWorkspaceConnection wsConn = getWorkspaceConnection(fb);
		try {
			// create a snapshot of the workspace
			final IBaselineSetHandle snapshotHandle = wsConn.createBaselineSet(Collections.emptyList(), displayName, comment, 1, JzProvider.getMonitor(fb, 100));
			this.justCreatedSnapshot = JzRepoBaseline.createSnapshot(provider(), snapshotHandle);
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	public JzRepoBaseline lookupLatestSnapshot(final SrvcFeedback fb) throws WvcmException {
		// A snapshot created through this instance takes precedence over any server search.
		if(justCreatedSnapshot != null) return justCreatedSnapshot;

		JzRepoBaseline result = null;
		final JzProvider p = provider();
		// Searches baseline sets owned by this workspace, asking for at most 2 results, and takes
		// the first.
		final IBaselineSetSearchCriteria crit =
				IBaselineSetSearchCriteria.FACTORY.newInstance()
				.setOwnerWorkspaceOptional(this.getResolvedWorkspace(fb.nest(10)));
		try {
			final List<IBaselineSetHandle> sets = SCMPlatform.getWorkspaceManager(p.getRepo())
					.findBaselineSets(crit, 2, JzProvider.getMonitor(fb, 100));
			// An empty search leaves the result null.
			if(sets.size() > 0) {
				final IBaselineSetHandle LatestSnapshot=sets.get(0);
				result =
						JzRepoBaseline.createSnapshot(p, LatestSnapshot);
			}
			return result;
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}
}
