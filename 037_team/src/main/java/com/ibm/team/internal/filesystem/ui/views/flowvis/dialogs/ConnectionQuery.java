/*
 * Pages through workspace and stream handles, turning at most one page of handles at a time into
 * connections with owner names, and returns every connection realized so far. Handles are kept in
 * a LinkedHashMap keyed by item id, so duplicate handles collapse to one and insertion order
 * decides fetch order; each handle is removed once fetched. With streams-first on, a single
 * lightweight fetch of the stream flag counts the streams and moves workspaces behind them.
 * numStreams stays -1 until that count is made or all handles are fetched.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.dialogs;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.FlowNodesCommand;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.query.PagedQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ConnectionQuery extends PagedQuery<Entry<IWorkspaceConnection, String>> {

	private LinkedHashMap<UUID, IWorkspaceHandle> handles;	//ensures no repeats.  All operations are linear to mimic WQ order
	private Map<IWorkspaceConnection, String> connections;	//owner name cache. Map {IWorkspaceConnection : OwnerName}
	private boolean queryStreamsFirst;
	/**
	 * -1 means unknown. It is set by the streams-first pass, or by numStreams() once no handles
	 * remain.
	 */
	private int numStreams = -1;

	public ConnectionQuery(List<IWorkspaceHandle> handles, ITeamRepository repository,
			IOperationRunner runner) {
		super(repository, runner);
		this.handles = new LinkedHashMap<UUID, IWorkspaceHandle>(handles.size());  
		for (IWorkspaceHandle handle : handles) {
			this.handles.put(handle.getItemId(), handle);
		}
		connections = new HashMap<IWorkspaceConnection, String>();
	}

	@Override
	protected QueryResult<Entry<IWorkspaceConnection, String>> fetchNextPage(
			int pageSize, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor sub = SubMonitor.convert(monitor, Messages.ConnectionQuery_0, 3);
		sub.setTaskName(Messages.ConnectionQuery_0);
		
		// Runs at most once, and only when more than one page remains; counting starts from the
		// streams already realized. Example: handles A (workspace), B and C (streams) with page
		// size 2. Remove-and-put moves A to the end, giving B, C, A and a count of 2, so the first
		// page holds both streams.
		if (queryStreamsFirst && numStreams < 0 && handles.size() > pageSize) { //ignore re-fetching streams if the operation has already been run / if is unecessary
			List<IWorkspace> workspaces = getRepository().itemManager().fetchPartialItems(
					new ArrayList<IWorkspaceHandle>(handles.values()), 0, Collections.singletonList(IWorkspace.STREAM_PROPERTY), sub.newChild(1));
			numStreams = numStreamConnections();
			for (IWorkspace workspace : workspaces) {
				if (workspace.isStream()) {
					numStreams++;
				} else {
					//move non-streams to most recently added
					UUID uuid = workspace.getItemId();
					IWorkspaceHandle handle = handles.get(uuid);
					if (handle != null) {
						handles.remove(uuid);
						handles.put(uuid, handle);
					}
				}
			}
		}
		
		// Progress is reset to 2 units whether or not the stream pass used one.
		sub.setWorkRemaining(2);
		
		List<IWorkspaceHandle> toFetch = new ArrayList<IWorkspaceHandle>();
		// Takes at most pageSize handles from the front and removes each, so no handle is fetched
		// twice.
		for (Iterator<Map.Entry<UUID, IWorkspaceHandle>> iter = handles.entrySet()
				.iterator(); iter.hasNext() && iter.hasNext() && toFetch.size() < pageSize;) {
			IWorkspaceHandle handle = iter.next().getValue();
			iter.remove();
			toFetch.add(handle);
		}
		
		List<IWorkspaceConnection> workspaceConnections = getWorkspaceConnectionsFromHandles(
					getRepository(), toFetch, sub.newChild(1));
		
		sub.setWorkRemaining(workspaceConnections.size());
		Map<IWorkspaceConnection, String> ownerNames = FlowNodesCommand.getOwnerNames(workspaceConnections, sub.newChild(1));
		
		// Owner names build up in the cache, and the result lists every cached entry, not only
		// this page. The total is remaining handles plus realized connections, and more pages are
		// reported while any handle remains.
		connections.putAll(ownerNames);

		QueryResult<Entry<IWorkspaceConnection, String>> result = new QueryResult<Entry<IWorkspaceConnection, String>>(
				new ArrayList<Entry<IWorkspaceConnection, String>>(connections.entrySet()), handles.size() + connections.size(), handles.size() > 0);
		
		return result;
	}
	
	/**
	 * Expects the returned list to line up by index with workspaceHandles. A null entry means that
	 * handle was not found; it is logged and dropped, so the result can be shorter than the input.
	 */
	private static List<IWorkspaceConnection> getWorkspaceConnectionsFromHandles(ITeamRepository repo,
			List<? extends IWorkspaceHandle> workspaceHandles, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor sub = SubMonitor.convert(monitor, workspaceHandles.size());
		IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
		List<? extends IWorkspaceConnection> fetched = workspaceManager.getWorkspaceConnections(workspaceHandles,
				sub.newChild(workspaceHandles.size()));
		List<IWorkspaceConnection> connections = new ArrayList<IWorkspaceConnection>();
		for (int i = 0; i < fetched.size(); i++) {
			IWorkspaceConnection connection = fetched.get(i);
			if (connection == null) {
				ItemNotFoundException e = new ItemNotFoundException(workspaceHandles.get(i));
				StatusUtil.log(StatusUtil.newStatus(FlowNodesCommand.class, e));
			} else
				connections.add(connection);
		}
		return connections;
	}
	
	/**
	 * No listeners are attached, so results change only through fetchNextPage.
	 */
	@Override
	protected void attachListeners() {
	}

	@Override
	protected void detachListeners() {
	}

	@Override
	public String getName() {
		return Messages.ConnectionQuery_0;
	}
	
	/**
	 * Once every handle has been fetched, the count is recomputed from the realized connections,
	 * replacing any earlier value or -1.
	 */
	public int numStreams() {
		if (handles.isEmpty()) {
			numStreams = numStreamConnections();			//already fetched all streams and the connection object is available
		}
		return numStreams;
	}
	
	public int numHandles() {
		return handles.size();
	}
	
	public int numStreamConnections() {		//number of streams already realized as IWorkspaceConnections
		int numStreams = 0;
		for (IWorkspaceConnection connection : connections.keySet()) {
			if (connection.isStream()) {
				numStreams++;
			}
		}
		return numStreams;
	}

	public void setQueryStreamsFirst(boolean queryStreamsFirst) {
		this.queryStreamsFirst = queryStreamsFirst;
	}

}
