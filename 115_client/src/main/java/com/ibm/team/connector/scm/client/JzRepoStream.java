/*
 * Wraps one SCM stream as a WVCM stream resource, holding the provider and location from its
 * superclass plus an item handle that the factories set. Static methods create a new stream on the
 * server under the provider's process area, look streams up by location or by name, and build
 * locations from a stream's current display name. Instance methods reach the server through
 * getConnection, which resolves the item handle to a workspace connection on each call. They use
 * it to answer property reads, rename, update from workspaces, streams or baselines, compare with
 * another stream, list baselines and delete the stream.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.ri.impl.PropValue;
import com.ibm.rational.wvcm.ri.impl.StreamImpl;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentInfo;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.PropertyRequestItem;
import javax.wvcm.Resource;
import javax.wvcm.Stream;
import javax.wvcm.VersionSet;
import javax.wvcm.Workspace;
import javax.wvcm.WvcmException;

public class JzRepoStream extends JzRepoResource {
	/**
	 * Sets no item handle; the three-argument create factory attaches one right after
	 * construction.
	 */
	public JzRepoStream(JzProvider provider,
			Location loc) {
		super(provider, loc);
	} /* JzRepoStream */

	/**
	 * Reports StreamImpl as the proxy class paired with this resource.
	 */
	@Override
	public Class<?> get_proxyClass() {
		return (StreamImpl.class);
	} /* get_proxyClass */

	/**
	 * Creates the stream, derives its location from the name the server resolved, and hands the
	 * remaining updates to doCreateResourceHelper with the same updated list. The name search gets
	 * 20 monitor units and stream creation gets 90.
	 */
	public static SrvcResource doCreateGeneratedResource(JzProvider provider, JzLocation locationHint,
			Map<PropertyNameList.PropertyName<?>, PropValue> updates, List<PropertyNameList.PropertyName<?>> updated,
			SrvcFeedback feedback) throws WvcmException {
		IProcessArea processArea = provider.getProcessArea(feedback);
		// Only used when the base name is already taken, as a suffix making the new name distinct.
		String randomizer = JzProvider.timeFormatter.format(new Date());
		String basename = locationHint.lastSegment();
		List<IWorkspaceHandle> existingWorkspaces = findAllStreamsOrWorkspacesByName(provider, basename, true,
				JzProvider.getMonitor(feedback, 20));
		// a timestamp is appended if a stream with the base name already exists
		boolean streamWithBasenameExists = existingWorkspaces.size() > 0;
		// Example: if a stream named "dev" already exists, the new name is "dev" followed by
		// UNDERSCORE and the formatted current time; otherwise it is just "dev".
		String streamName = streamWithBasenameExists
				? basename + JzProvider.UNDERSCORE + randomizer
				: basename;
		// updates may be null, in which case the comment stays "." and nothing is appended to
		// updated.
		PropValue commentValue = (updates != null) ? updates.get(Resource.COMMENT) : null;
		String comment = ".";
		if (commentValue != null) {
			comment = (String)commentValue.get_value();
			updated.add(Resource.COMMENT);
		}
		// TARGET takes precedence: ISOLATED_TARGET is looked at and recorded as updated only when
		// TARGET is absent.
		if (updates != null) {
			PropValue targetValue = updates.get(Workspace.TARGET);
			if (targetValue != null) {
				Location location = (Location)targetValue.get_value();
				updated.add(Workspace.TARGET);
			} else {
				targetValue = updates.get(Workspace.ISOLATED_TARGET);
				if (targetValue != null) {
					Location location = (Location)targetValue.get_value();
					updated.add(Workspace.ISOLATED_TARGET);
				}
			}
		}
		ITeamRepository repo = provider.getRepo();
		IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
		IWorkspaceConnection newStreamConnection;
		try {
			// The process area from the provider becomes the owner; a TeamRepositoryException is
			// rethrown as a WvcmException.
			newStreamConnection = workspaceManager.createStream(processArea, streamName, comment,
					JzProvider.getMonitor(feedback, 90));
		} catch (TeamRepositoryException e) {
			throw (JzProvider.wrapException(e));
		}
		// The location comes from the resolved stream, not from the hint, so it carries the name
		// actually stored, including any timestamp suffix.
		IWorkspace resolvedStream = newStreamConnection.getResolvedWorkspace();
		JzLocation resultLoc = createStreamLocation(resolvedStream);
		JzRepoResource result = new JzRepoStream(provider, resultLoc);
		result.doCreateResourceHelper(updates, updated, feedback);
		provider.logCreation("stream", resultLoc, streamName, " owned by: " + processArea.getName());
		return (result);
	} /* doCreateGeneratedResource */

	/**
	 * Checks five stream-specific property names in turn and delegates every other name to the
	 * superclass.
	 */
	@Override
	public Object getThisProperty(PropertyNameList.PropertyName<?> pn,
			SrvcResource myProxy, SrvcFeedback feedback)
			throws WvcmException {
		if (pn.equals(JzProvider.PN_PROCESS_AREA_ID))
			return (getTeamAreaId(feedback));
		if (pn.equals(Stream.LATEST_VERSION_LIST))
			return (doGetBaselines(feedback));
		if (pn.equals(Stream.VERSION_LIST))
			return (getVersionList(feedback));
		if (pn.equals(Stream.WORKSPACE))
			return (getStreamWorkspace(feedback));
		if (pn.equals(JzProvider.PN_OWNER_PROCESS_AREA_PATHNAME))
			return(getStreamOwnerPathname(feedback));
		return (super.getThisProperty(pn, myProxy, feedback));
	} /* getThisProperty */

	/**
	 * Fetches the owner handle with a nested feedback of 10 and lets the provider turn it into a
	 * pathname.
	 */
	private String getStreamOwnerPathname(SrvcFeedback feedback) throws WvcmException {
		IProcessAreaHandle ownerHandle = getOwner(feedback.nest(10));
		String result = provider().getAreaPathname(ownerHandle, feedback);
		return result;
	}

	/**
	 * Returns the current-state display name of the owning process area handle.
	 */
	private Object getTeamAreaId(SrvcFeedback feedback) throws WvcmException {
		IProcessAreaHandle owner = getOwner(feedback);
		return getCurrentStateDisplayName(owner);
	} /* getTeamAreaId */

	/**
	 * For each component of the stream, builds a JzRepoComponent and that component's
	 * configuration in this stream, then lets the five-argument overload append its versions into
	 * the shared result list. getConnection is called again for every component, so each iteration
	 * performs a fresh connection lookup.
	 */
	private List<JzRepoVersion> getVersionList(SrvcFeedback feedback)
			throws WvcmException {
		List<JzRepoVersion> result = new ArrayList<JzRepoVersion>();
		JzProvider provider  = provider();
		try {
			List<IComponentHandle> componentHandles = getConnection(feedback)
					.getComponents();
			Iterator<IComponentHandle> iter = componentHandles.iterator();
			while(iter.hasNext()) {
				IComponentHandle componentHandle = iter.next();
				JzRepoComponent comp = JzRepoComponent.create(componentHandle, provider);
				IConfiguration config = getConnection(feedback).configuration(componentHandle);
				this.getVersionList(provider, comp, config, result, feedback);
			}
		} catch (TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}

		return result;
	} /* getVersionList */

	/**
	 * Collects at most one baseline per component, the latest one, in the order getComponents
	 * returns the components.
	 */
	private List<JzRepoBaseline> doGetBaselines(SrvcFeedback feedback)
			throws WvcmException {
		List<JzRepoBaseline> results = new ArrayList<JzRepoBaseline>();
		IWorkspaceConnection sConn = getConnection(feedback);
		logDebug("getting baselines from stream: " + sConn.getName() + " (" + 
				location().string() + ")");
		try {
			List<IComponentHandle> knownComponents = sConn.getComponents();
			for (IComponentHandle componentHandle : knownComponents) {
				JzRepoComponent comp = JzRepoComponent
						.create(componentHandle, provider());
				// components without a latest baseline are skipped
				JzRepoBaseline latestBaseline = comp
						.lookupLatestBaseline(sConn, feedback);
				if (latestBaseline != null) {
					results.add(latestBaseline);
				}
			}
		} catch (TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
		return (results);
	} /* doGetBaselines */

	/**
	 * Derives the workspace location from this stream's location and resolves it through the
	 * provider; a resolved resource that is not a JzRepoWorkspace makes the cast throw
	 * ClassCastException.
	 */
	public JzRepoWorkspace getStreamWorkspace(SrvcFeedback feedback)
			throws WvcmException {
		JzRepoWorkspace result = null;
		JzLocation wsLoc = JzLocation.createStreamWorkspaceLoc(location());
		result = (JzRepoWorkspace)provider().lookup(wsLoc, feedback);
		return (result);
	} /* getStreamWorkspace */

	/**
	 * The namespace check comes first, so any namespaced property, even one named like
	 * DISPLAY_NAME, is stored as a custom property with its value cast to String.
	 */
	@Override
	public void setPropertyFromClient(PropertyNameList.PropertyName<?> pn, Object propValue,
			boolean ignoreProtection, SrvcFeedback feedback)
			throws WvcmException {
		if (pn.getNamespace() != null) {
			storeCustomProperty(pn, (String)propValue, ignoreProtection, feedback);
		} else if (pn.equals(Resource.DISPLAY_NAME)) {
			// Renaming happens on the server through the stream connection rather than by changing
			// a stored field.
			rename((String)propValue, feedback);
		} else {
			super.setPropertyFromClient(pn, propValue, ignoreProtection, feedback);
		}
	} /* setPropertyFromClient */

	/**
	 * Sets the new name on the server with the full 100 monitor units; the server's exception is
	 * wrapped as a WvcmException.
	 */
	private void rename(String value, SrvcFeedback feedback)
			throws WvcmException {
		try {
			IFlowNodeConnection conn = getConnection(feedback);
			conn.setName(value, JzProvider.getMonitor(feedback, 100));
		} catch (TeamRepositoryException e) {
			throw (JzProvider.wrapException(e));
		}
	} /* rename */

	@Override
	public Location getPathnameLocation(SrvcFeedback feedback) throws WvcmException {
		// Built from the live display name, so for a stream named "dev" the result is
		// root().child("stream").child("dev"), and it follows renames.
		JzLocation result = JzLocation.root().child("stream").child(getDisplayName(feedback));
		return (result);
	} /* getPathnameLocation */

	/*************************************************************************
	 * 
	 * static lookup / creator methods
	 * 
	 ************************************************************************/

	/**
	 * Just as create but returns null if not found.
	 */
	public static JzRepoStream lookup(JzProvider provider,
			JzLocation loc, SrvcFeedback feedback) throws WvcmException {
		// Returns null when no item handle matches the location, or when the connection lookup
		// with its flag set to false yields none; only when both succeed is an instance created
		// with that handle.
		JzRepoStream result = null;
		IItemHandle myItemHandle = lookupItemHandle(provider, loc);
		if (myItemHandle != null) {
			IWorkspaceConnection wsConn = JzRepoWorkspace.lookupConnection(provider, 
						(IWorkspaceHandle)myItemHandle, false, feedback);
			if (wsConn != null)
				result = create(provider, loc, myItemHandle);
		}
		return (result);
	} /* lookup */

	/**
	 * Unlike lookup, never returns null: a missing stream raises a WvcmException with reason
	 * NOT_FOUND naming the location string.
	 */
	public static JzRepoStream create(Stream streamProxy, SrvcFeedback feedback)
			throws WvcmException {
		JzProvider p = (JzProvider) streamProxy.provider();
		JzLocation syncStreamLocation = JzLocation.create(streamProxy.location());
		JzRepoStream syncStream = JzRepoStream.lookup(p, syncStreamLocation, feedback);
		if (syncStream == null) {
			throw (new WvcmException(NLS.bind(Messages.JzRepoStream_ERROR_STREAM_NOT_FOUND_WITH_LOCSTRING,
					syncStreamLocation.string()), (Throwable) null,
					WvcmException.ReasonCode.NOT_FOUND));
		}
		return (syncStream);
	} // create

	public static JzRepoStream create(JzProvider provider,
			JzLocation loc, IItemHandle myItemHandle) {
		// Attaches the given handle so later getItemHandle calls have it.
		JzRepoStream result = new JzRepoStream(provider, loc);
		result.setItemHandle(myItemHandle);
		return (result);
	} /* create */

	public static JzRepoStream create(JzProvider provider,
			IItemHandle itemHandle) {
		// Derives the location from the handle's current display name before delegating to the
		// three-argument factory.
		JzLocation resultLoc = createStreamLocation(itemHandle);
		return create(provider, resultLoc, itemHandle);
	} /* create */

	/**
	 * Builds the stream location from the current display name of the given
	 * stream handle.
	 */
	public static JzLocation createStreamLocation(IItemHandle itemHandle) {
		// Because only the display name goes into the location, two streams with the same name
		// produce the same location.
		String displayName = getCurrentStateDisplayName(itemHandle);
		JzLocation resultLoc = JzLocation.createStreamLoc(displayName);
		return (resultLoc);
	} /* createStreamLocation */

	/**
	 * The item handle is cast to IWorkspaceHandle and looked up with the flag set to true; a null
	 * connection becomes a WvcmException with reason NOT_FOUND carrying the item id.
	 */
	public IWorkspaceConnection getConnection(SrvcFeedback feedback) throws WvcmException {
		IWorkspaceHandle streamHandle = (IWorkspaceHandle)getItemHandle(feedback);
		IWorkspaceConnection result = 
				JzRepoWorkspace.lookupConnection(provider(), streamHandle, true, feedback);
		if (result == null)
			throw (new WvcmException(NLS.bind(Messages.JzRepoStream_ERROR_CANT_GET_STREAM_CONN_WITH_UUID,
					streamHandle.getItemId()), WvcmException.ReasonCode.NOT_FOUND));
		return (result);
	} /* getConnection */

	@Override
	public String getDisplayName(SrvcFeedback feedback) throws WvcmException {
		// Reads the name from the server connection on each call instead of from the location.
		String result = getConnection(feedback).getName();
		return (result);
	} /* getDisplayName */

	/**
	 * Picks a source connection per resource type and merges it into this stream. A workspace
	 * first has its open activities closed; workspaces and streams supply refreshed connections. A
	 * single baseline supplies its own connection, and a baseline set is expanded into its
	 * sub-baselines, which are processed recursively. Any other resource type throws
	 * IllegalArgumentException.
	 */
	public <T extends SrvcResource> void doUpdate(List<T> sourceList,
			SrvcFeedback feedback) throws WvcmException {
		for (SrvcResource resource : sourceList) {
			IConnection source = null;
			if (resource instanceof JzRepoWorkspace) {
				JzRepoWorkspace ws = (JzRepoWorkspace)resource;
				// open activities are closed before the workspace is refreshed
				ws.closeAllCurrentActivities(feedback.nest(10));
				source = ws.getRefreshedConnection(feedback.nest(20));
			}
			else if (resource instanceof JzRepoStream) {
				source = ((JzRepoStream)resource).getRefreshedConnection(feedback.nest(20));
			}
			else if (resource instanceof JzRepoBaseline) {
				JzRepoBaseline jzRepoBaseline = (JzRepoBaseline) resource;
				IItemHandle itemHandle = jzRepoBaseline.getItemHandle(feedback.nest(5));
				if (itemHandle instanceof IBaselineHandle) {
					source = jzRepoBaseline.getConnection(feedback.nest(20));
				} else if (itemHandle instanceof IBaselineSetHandle) {
					List<JzRepoBaseline> baselines = jzRepoBaseline
							.getSubBaselineList(feedback.nest(20));
					doUpdate(baselines, feedback);
					// Skips the final call to the private doUpdate, since the recursive call has
					// already handled every sub-baseline.
					continue;
				}
			}
			else {
				throw (new IllegalArgumentException(NLS.bind("Unsupported " +
						"source for Stream.doUpdate operation: ''{0}''", 
						resource.getClass().getName())));
			}
			// source stays null for a baseline whose handle is neither a baseline nor a baseline
			// set; the private overload then does nothing.
			doUpdate(source, feedback);
		} /* for */
	} /* doUpdate */

	/**
	 * A workspace-connection source is merged into a refreshed connection of this stream with the
	 * flag set to true. A baseline-connection source uses this stream's connection without a
	 * refresh. Any other value, including null, is ignored.
	 */
	private void doUpdate(IConnection source,
			SrvcFeedback feedback) throws WvcmException {
		if (source instanceof IWorkspaceConnection)
			JzRepoWorkspace.doUpdate(provider(), location(), getRefreshedConnection(feedback.nest(30)),
						(IWorkspaceConnection)source, true, feedback);
		else if (source instanceof IBaselineConnection)
			JzRepoWorkspace.doUpdate(provider(), location(), getConnection(feedback.nest(30)), 
					(IBaselineConnection)source, feedback);
	} /* doUpdate */

	@Override
	public Map<String, SrvcResource> getFolderVersionChildMap(
			SrvcResource genericFolderVersion, SrvcFeedback feedback)
			throws WvcmException {
		JzRepoFolderItem folderVersion = (JzRepoFolderItem) genericFolderVersion;
		// The component handle is resolved from the folder's component location, so the children
		// are read from this stream's configuration of that component.
		IComponentHandle compH = JzRepoComponent.getComponentItemHandle(provider(), folderVersion.location().getComponentLocation(), feedback);
		try{
			Map<String, JzRepoResource> childMap = folderVersion.childMap(true, getConnection(feedback).configuration(compH), feedback);
			// The copy is needed because Map<String, JzRepoResource> is not assignable to
			// Map<String, SrvcResource> under Java's generic invariance.
			Map<String, SrvcResource> results = new HashMap<String, SrvcResource>(childMap);
			return results;
		} catch(TeamRepositoryException e){
			throw JzProvider.wrapException(e);
		}
	} /* getFolderVersionChildMap */

	public List<SrvcResource> getFolderVersionChildList(
			SrvcResource folderVersion, SrvcFeedback feedback)
			throws WvcmException {
		// The list order is the HashMap's iteration order, so no particular child order is
		// guaranteed.
		return new ArrayList<SrvcResource>(getFolderVersionChildMap(folderVersion, feedback).values());
	} /* getFolderVersionChildList */

	/**
	 * Removes this stream from its own flow table and deletes it.
	 */
	public void doUnbindAll(SrvcFeedback feedback) throws WvcmException {
		IWorkspaceManager workspaceManager = getWorkspaceManager();
		try {
			IWorkspaceConnection conn = getConnection(feedback);
			IWorkspaceHandle wsHandle = (IWorkspaceHandle)getItemHandle(feedback);
			// Entries for this stream's own handle are removed from a working copy of the flow
			// table, and that copy is written back with 50 monitor units before the stream is
			// deleted with 100.
			IFlowTable flowTable = conn.getFlowTable().getWorkingCopy();
			flowTable.removeAll(wsHandle);
			conn.setFlowTable(flowTable, JzProvider.getMonitor(feedback, 50));
			workspaceManager.deleteWorkspace(wsHandle, JzProvider.getMonitor(feedback, 100));
		} catch (TeamRepositoryException e) {
			throw (JzProvider.wrapException(e));
		}
	} /* doUnbindAll */

	public List<SrvcResource.SrvcCompareReport> doCompareReport(SrvcResource resource, VersionSet.CompareFlag[] flags, SrvcFeedback feedback) throws WvcmException {
		// Only another JzRepoStream can be compared; anything else raises a WvcmException with
		// reason FORBIDDEN.
		if (!(resource instanceof JzRepoStream)) {
			throw (new WvcmException("JzRepoStream.doCompareReport is not " +
					"supported for resource other than JzRepoStreams", 
					WvcmException.ReasonCode.FORBIDDEN));
		}
		List<SrvcResource.SrvcCompareReport> reports;
		try {
			IFlowNodeConnection thisConnection = getConnection(feedback);
			// TreeSets ordered by itemIdComparator treat two handles of the same item as equal, so
			// the set operations below match components by item id rather than by handle instance.
			Set<IComponentHandle> thisStreamComponents = new TreeSet<IComponentHandle>(ItemUtil.itemIdComparator);
			thisStreamComponents.addAll(thisConnection.getComponents());
			IFlowNodeConnection otherConnection = ((JzRepoStream) resource).getConnection(feedback);
			Set<IComponentHandle> otherStreamComponents = new TreeSet<IComponentHandle>(ItemUtil.itemIdComparator);
			otherStreamComponents.addAll(otherConnection.getComponents());
			// components present in both streams
			Set<IComponentHandle> includedComponents = new TreeSet<IComponentHandle>(ItemUtil.itemIdComparator);
			includedComponents.addAll(thisStreamComponents);
			// Example: if this stream has components {A, B} and the other has {B, C}, the
			// intersection here is {B}.
			includedComponents.retainAll(otherStreamComponents);
			// components present in only one of the streams
			Set<IComponentHandle> excludedComponents = new TreeSet<IComponentHandle>(ItemUtil.itemIdComparator);
			excludedComponents.addAll(thisStreamComponents);
			excludedComponents.addAll(otherStreamComponents);
			// Continuing the example, the union {A, B, C} minus {B} leaves {A, C}.
			excludedComponents.removeAll(includedComponents);
			// Name lists are only built when debug logging is on, because each one resolves
			// component names through the feedback.
			if (isDebugLogEnabled()) {
				logDebug("this components: " + commaSeparatedComponentNames(thisStreamComponents, feedback));
				logDebug("other components: " + commaSeparatedComponentNames(otherStreamComponents, feedback));
				logDebug("included components (intersection): " + commaSeparatedComponentNames(includedComponents, feedback));
				logDebug("excluded components (): " + commaSeparatedComponentNames(excludedComponents, feedback));
			}
			reports = computeWvcmCompareReport(thisConnection, otherConnection, 
					new ArrayList<IComponentHandle>(includedComponents), new ArrayList<IComponentHandle>(excludedComponents), 
					flags, feedback);
		} catch (TeamRepositoryException e) {
			throw (JzProvider.wrapException(e));
		}
		return reports;
	} /* doCompareReport */

	protected SrvcResource locateByHistory(SrvcResource genericVersionHistory,
			SrvcFeedback feedback) throws WvcmException {
		// Delegates to the workspace implementation, passing this stream's connection.
		return JzRepoWorkspace.locateByHistory(provider(), getConnection(feedback), (JzRepoVersionHistory)genericVersionHistory, feedback);
	} /* locateByHistory */

	public IProcessAreaHandle getOwner(SrvcFeedback feedback) throws WvcmException {
		// The connection's owner is cast to a process area handle.
		return (IProcessAreaHandle)getConnection(feedback).getOwner();
	} /* getOwner */

	/**
	 * Returns a proxy of the single stream found for given name - null if nothing found.
	 * @param provider
	 * @param name
	 * @param propertyRequest
	 * @param feedback
	 * @return single stream proxy or null if nothing found with matching name
	 * @throws WvcmException if more than one stream found with <code>name</code> or if search fails.
	 */
	public static Stream lookupStreamByName(JzProvider provider, String name, PropertyRequestItem.PropertyRequest propertyRequest, SrvcFeedback feedback) throws WvcmException {
		// Zero matches return null; more than one raises a WvcmException with reason NOT_FOUND,
		// carrying the name and the match count. Exactly one match is turned into a location by
		// display name, and the provider builds a proxy for it with the requested properties.
		Stream result = null;
		List<IWorkspaceHandle> streams = findAllStreamsOrWorkspacesByName(provider, name, true, JzProvider.getMonitor(feedback, 20));
		int resultSize = streams.size();
		if (resultSize == 0)
			return null;
		if (resultSize > 1)
			throw (new WvcmException(NLS.bind(Messages.JzRepoStream_ERROR_AMBIGUOUS_STREAM_NAME, name, resultSize),
					null, WvcmException.ReasonCode.NOT_FOUND));
		JzLocation streamLoc = createStreamLocation(streams.get(0));
		result = (Stream)provider.buildProxy(streamLoc, propertyRequest, feedback);
		return result;
	} /* lookupStreamByName */

	@SuppressWarnings({"unchecked"})
	public List<SrvcResource> getAllBaselines(JzRepoComponent jzComp, SrvcFeedback feedback) throws WvcmException {
		IFlowNodeConnection conn = getConnection(feedback);
		IComponentHandle compHandle = jzComp.getComponentItemHandle(feedback);
		List<SrvcResource> results = new ArrayList<SrvcResource>();
		try {
			// the component history is read in chunks of at most 100 entries
			long size = conn.getComponentInfo(compHandle).numBasisInHistory();
			// Example with a history of 250 entries: the chunks are (0, 100), (100, 100) and (200,
			// 50), and the monitor receives 40, 80 and 100. With a size of zero the loop never
			// runs, so the percentage division is never reached and the list stays empty.
			for (long start = 0; start < size;) {
				long max = Math.min(100, size - start);
				List<IComponentInfo> componentInfos = 
					conn.getComponentAuditTrail(compHandle, start, max, JzProvider.getMonitor(feedback, (int)((start + max) * 100 / size)));
				for (IComponentInfo componentInfo : componentInfos) {
					// Each audit-trail entry's basis becomes one baseline tied to the given
					// component.
					JzRepoBaseline jzBl = JzRepoBaseline.create(jzComp, componentInfo.basis());
					results.add(jzBl);
				}
				start += max;
			}
		} catch (TeamRepositoryException e) {
			throw (JzProvider.wrapException(e));
		}
		// Reversing puts the baselines in the opposite order from the one the audit trail returned
		// them in.
		Collections.reverse(results);
		return results;
	} /* getAllBaselines */

	/**
	 * Uses half of the feedback for the connection lookup and the rest for the refresh, then
	 * returns the same connection object.
	 */
	public IWorkspaceConnection getRefreshedConnection(SrvcFeedback feedback) throws WvcmException {
		IWorkspaceConnection result = getConnection(feedback.nest(50));
		JzRepoWorkspace.refresh(provider(), result, feedback);
		return result;
	} /* getRefreshedConnection */

} /* JzRepoStream */
