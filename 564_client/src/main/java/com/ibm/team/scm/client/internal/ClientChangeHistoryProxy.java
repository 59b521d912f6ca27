/*
 * Provides the client-side view of one component's change history, either on a workspace or
 * baseline connection or pinned to a specific era handle. Each query gets the server configuration
 * service from the connection's workspace manager and passes it a history provider. The server
 * results are then wrapped as client entries, descriptors or proxies. The provider is either fixed
 * by setHistoryHandle or built lazily from the connection's kind, and it is guarded by a shared
 * lock. Comparisons across repositories fetch a remote descriptor for the other side and retry
 * after authentication failures.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IChangeHistoryDescriptor;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.InvalidAuthenticationTokenException;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.dto.EraDescriptor;
import com.ibm.team.scm.common.internal.dto.HistoryProvider;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ClientChangeHistoryProxy implements IChangeHistory {

	private final Connection connection;
	/**
	 * Null until setHistoryHandle runs or getHistoryProvider first derives one from the
	 * connection; reads and writes go through lock.
	 */
	private ServiceHistoryProvider provider= null;
	private final ComponentHandle compHandle;
	private final Object lock= new Object();
	
	private boolean isLive;

	/**
	 * Leaves provider null, so the history resolves from the connection's current state each time
	 * it is first needed.
	 */
	ClientChangeHistoryProxy(Connection connection, ComponentHandle compHandle, boolean isLive) {
		this.connection= connection;
		this.isLive= isLive;
		this.compHandle= compHandle;
	}
	
	/**
	 * Pins this proxy to the given era and marks it not live; comp must be a ComponentHandle or
	 * the cast fails.
	 */
	public ClientChangeHistoryProxy(Connection connection, IComponentHandle comp, ChangeHistoryHandle era) {
		this.connection= connection;
		this.compHandle= (ComponentHandle) comp;
		this.isLive= false;
		setHistoryHandle(era, false);
	}
	
    public ITeamRepository teamRepository() {
    	return connection.teamRepository();
    }
    
    public boolean isLive() {
    	return isLive;
    }

    /**
     * With no sync info there are no sync times to go stale, so a StaleDataException is rethrown
     * unchecked.
     */
    public boolean isAvailable(IProgressMonitor monitor) {
        try {
            return isAvailable(null, monitor);
        } catch (StaleDataException e) {
			throw new IllegalStateException(e); // should not happen
		}
    }
    
    public boolean isAvailable(ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws StaleDataException {
    	monitor= SCMClientUtil.getMonitor(monitor, 100);
    	try {
	        // A logged-out repository reports unavailable without contacting the server.
	        if (!teamRepository().loggedIn())
	            return false;
	
	        try {
	            IScmService service= workspaceManager().getServerConfigurationService();
	            SCMClientUtil.checkMonitor(monitor);
	            return service.isAvailable(getHistoryProvider(), Connection.getSyncTimes(syncInfo), monitorFor(monitor));
	        } catch (StaleDataException e) {
	        	throw e;
            } catch (TeamRepositoryException e) {
		        // Any other server failure is treated as the history being unavailable.
		        return false;
            }
    	} finally {
    		monitor.done();
    	}
    }

    public List recent(IProgressMonitor monitor) throws TeamRepositoryException {
    	return recent(null, monitor);
    }
    
    public List recent(ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
    	monitor= SCMClientUtil.getMonitor(monitor, 100);
    	try {
    	    IScmService service= workspaceManager().getServerConfigurationService();
    	    // Each returned entry is wrapped in a ClientChangeSetEntry, keeping server order.
    	    ChangeHistoryEntry[] recentChanges= service.recentEntries(getHistoryProvider(), Connection.getSyncTimes(syncInfo), monitorFor(monitor));
    	    monitor.worked(70);
    	    SCMClientUtil.checkMonitor(monitor);
    	    List result= new ArrayList(recentChanges.length);
    	    for (int i= 0; i < recentChanges.length; i++) {
    	    	result.add(new ClientChangeSetEntry(recentChanges[i]));
    	    }
    	    return result;
    	} finally {
    		monitor.done();
    	}
    }
    
    public IChangeHistoryDescriptor getHistoryDescriptor(boolean requireStateHandles, IProgressMonitor monitor) throws TeamRepositoryException {
    	monitor= SCMClientUtil.getMonitor(monitor, 100);
    	try {
    	    IScmService service= workspaceManager().getServerConfigurationService();
    	    ServiceHistoryProvider p= getHistoryProvider();
    	    // The third argument is passed as null here, while the other service calls pass the
    	    // caller's sync times.
    	    EraDescriptor descriptor= service.getChangeHistoryDescriptor(p, requireStateHandles, null, monitorFor(monitor));
    	    monitor.worked(70);
    	    SCMClientUtil.checkMonitor(monitor);
    	    ClientEraDescriptor result= new ClientEraDescriptor(descriptor, connection, compHandle);
    	    return result;
    	} finally {
    		monitor.done();
    	}
    }

	public List<IChangeHistoryDescriptor> getHistoryDescriptors(int numberOfChangeSets, boolean requireStateHandles, IProgressMonitor monitor) throws TeamRepositoryException {
    	monitor= SCMClientUtil.getMonitor(monitor, 100);
    	try {
    		// A request for zero change sets returns an empty list without a server call; other
    		// values, including negative ones, go to the server.
    		if (numberOfChangeSets == 0)
    			return Collections.emptyList();
    	    IScmService service= workspaceManager().getServerConfigurationService();
    	    EraDescriptor[] desc= service.getChangeHistoryDescriptors(getHistoryProvider(), numberOfChangeSets, requireStateHandles, null, monitorFor(monitor));
    	    monitor.worked(70);
    	    SCMClientUtil.checkMonitor(monitor);
    	    ArrayList<IChangeHistoryDescriptor> result= new ArrayList<IChangeHistoryDescriptor>();
    	    for (int i= 0; i < desc.length; i++) {
    	    	EraDescriptor descriptor= desc[i];
    	    	result.add(new ClientEraDescriptor(descriptor, connection, compHandle));
    	    }
    	    return result;
    	} finally {
    		monitor.done();
    	}
    }

    public IChangeHistory previousHistory(IProgressMonitor monitor) throws TeamRepositoryException {
    	return previousHistory(null, monitor);
    }

    public IChangeHistory previousHistory(ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
    	monitor= SCMClientUtil.getMonitor(monitor, 100);
    	try {
    		IScmService service= workspaceManager().getServerConfigurationService();
    		ChangeHistoryHandle previous= service.previousHistory(getHistoryProvider(), Connection.getSyncTimes(syncInfo), monitorFor(monitor));
    		monitor.worked(70);
    		SCMClientUtil.checkMonitor(monitor);
    		// The server returns null when this era has no predecessor, and the caller gets null
    		// as well.
    		if (previous == null)
    			return null;
    		// The new proxy is not live and is fixed to the predecessor handle, so it does not
    		// follow the connection's current state.
    		ClientChangeHistoryProxy history= new ClientChangeHistoryProxy(connection, compHandle, false);
	    	history.setHistoryHandle(previous, false);
	    	return history;
    	} finally {
    		monitor.done();
    	}
    }

    public IChangeHistorySyncReport compareChangeHistories(IChangeHistory other, IProgressMonitor m) throws TeamRepositoryException {
    	return compareChangeHistories(other, null, m);
    }
    
    public IChangeHistorySyncReport compareChangeHistories(IChangeHistory other, ISynchronizationInfo syncInfo, IProgressMonitor m) throws TeamRepositoryException {
    	// SubMonitor is used here so the work can be reset on each retry.
    	SubMonitor monitor= SubMonitor.convert(m, 100);
    	try {
    		// other must also be a ClientChangeHistoryProxy, because it is cast below to reach its
    		// history provider.
    		if (other == null)
    			throw new IllegalArgumentException();
    		IScmService service= workspaceManager().getServerConfigurationService();
              RemoteRepoDescriptor remoteDescriptor = null;
              InvalidAuthenticationTokenException authEx = null; // Used to detect if more than one auth error occurs

              // Retries after authentication failures. For example, if the first call fails, the
              // other repository's cached descriptor is reset and the loop fetches a new one. If
              // that descriptor's token truth matches the one that just failed, the saved error is
              // thrown; otherwise the call is tried again.
              while (true) {
                  // Get right remote descriptor.
                  RemoteRepoDescriptor newDescriptor = extractRemoteDescriptor((ClientChangeHistoryProxy)other, monitor.newChild(5));
                  // On the first pass remoteDescriptor is still null, so the comparison only
                  // happens on retries.
                  if (remoteDescriptor != null) {
                    if (newDescriptor.getAuthToken().getTruth().equals(remoteDescriptor.getAuthToken().getTruth())) {
                      // The descriptor truth is unchanged - just fail.
                      throw authEx;
                    }
                  }
                  remoteDescriptor = newDescriptor;

                  try {
                      IChangeHistorySyncReport r = service.compareChangeHistories(getHistoryProvider(), 
                              ((ClientChangeHistoryProxy)other).getHistoryProvider(), remoteDescriptor, Connection.getSyncTimes(syncInfo), monitorFor(monitor));
                      return r;
                  } catch (InvalidAuthenticationTokenException e) {
                      // A null descriptor means both histories are on the same repository, so a
                      // fresh token cannot help.
                      if (remoteDescriptor == null) {
                        throw e;
                      }
                      RemoteRepoDescriptorUtils.resetRemoteDescriptor(other.teamRepository());

                      // we failed - go ahead and try again.
                      authEx = e;
                      // Each retry gets a full 100 units again, because the descriptor fetch and
                      // the service call consume the monitor.
                      monitor.setWorkRemaining(100);
                  }
              }
    	} finally {
    		monitor.done();
    	}
    }
    
    /**
     * Returns null when both proxies share a repository id; otherwise it fetches the descriptor of
     * the other proxy's repository.
     */
    private RemoteRepoDescriptor extractRemoteDescriptor(ClientChangeHistoryProxy proxy, IProgressMonitor monitor) throws TeamRepositoryException {
    	RemoteRepoDescriptor remoteDescriptor= null;
    	if (!proxy.teamRepository().getId().equals(teamRepository().getId())) {
    		remoteDescriptor= RemoteRepoDescriptorUtils.getRemoteDescriptor(proxy.teamRepository(), monitor);
    	}
    	return remoteDescriptor;
    }
    
    /**
     * Copies the field under lock and builds outside it. A baseline connection supplies its
     * history handle, and a workspace connection supplies its resolved workspace plus this
     * component. Any other connection type throws IllegalStateException. The result is stored so
     * later calls reuse it.
     */
    ServiceHistoryProvider getHistoryProvider() {
    	ServiceHistoryProvider prov= null;
    	synchronized (lock) {
    		prov= provider;
    	}
    	if (prov == null) {
    		if (connection instanceof IBaselineConnection) {
    			prov= ServiceHistoryProvider.FACTORY.create(((BaselineConnection) connection).getHistoryHandle());
    		} else if (connection instanceof IWorkspaceConnection) {
    			prov= ServiceHistoryProvider.FACTORY.create(((IWorkspaceConnection) connection).getResolvedWorkspace(), compHandle);
    		} else {
    			throw new IllegalStateException();
    		}
    	}
    	synchronized (lock) {
    		provider= prov;
    	}
    	return prov;
    }
    
    /**
     * Provider and live flag change together under the lock, so readers never see a new era paired
     * with the old flag.
     */
    void setHistoryHandle(ChangeHistoryHandle history, boolean isLive) {
    	synchronized (lock) {
    		this.provider= createHistoryProvider(history);
    		this.isLive= isLive;
    	}
    }
    
    /**
     * A workspace connection keeps the workspace and component context alongside the era.
     * Otherwise the provider is built from the history handle alone.
     */
    private ServiceHistoryProvider createHistoryProvider(ChangeHistoryHandle history) {
		if (connection instanceof IWorkspaceConnection) {
			return ServiceHistoryProvider.FACTORY.create(((IWorkspaceConnection) connection).getResolvedWorkspace(), compHandle, history);
		} else {
			return ServiceHistoryProvider.FACTORY.create(history);
		}
    }

    public IComponentHandle getComponent() {
    	return compHandle;
    }
    
    private WorkspaceManager workspaceManager() {
    	return connection.workspaceManager();
    }

	public UUID getEraIdentifier() {
		return getHistoryHandle().getItemId();
	} 

    /**
     * An explicit era in the provider takes precedence. Failing that, it falls back to the
     * workspace connection's current handle for the component, which needs the connection to be a
     * WorkspaceConnection.
     */
    private ChangeHistoryHandle getHistoryHandle() {
    	HistoryProvider prov= (HistoryProvider) getHistoryProvider();
    	if (prov.getChangeHistory() != null)
    		return prov.getChangeHistory();
    	return ((WorkspaceConnection)connection).getHistoryHandle(compHandle);
    }

    public List getRelatedEntries(IChangeSetHandle cs, IProgressMonitor monitor) throws TeamRepositoryException {
    	return getRelatedEntries(cs, null, monitor);
    }
    
    public List getRelatedEntries(IChangeSetHandle cs, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
    	monitor= SCMClientUtil.getMonitor(monitor, 100);
    	try {
    		IScmService service= workspaceManager().getServerConfigurationService();
    		// The server finds the entries in this history that relate to cs; each is wrapped for
    		// the client.
    		ChangeHistoryEntry related[]= service.getRelatedChangeEntries(getHistoryProvider(), cs, Connection.getSyncTimes(syncInfo), monitorFor(monitor));
    		monitor.worked(90);
    		SCMClientUtil.checkMonitor(monitor);
    		List relatedList= new ArrayList(related.length);
    		for (int i= 0; i < related.length; i++) {
    			relatedList.add(new ClientChangeSetEntry(related[i]));
    		}
    		return relatedList;
    	} finally {
    		monitor.done();
    	}
    }

    public IConnection getConnection() {
    	return connection;
    }

    /**
     * Compares this proxy's history handle with the connection's current one for the component.
     * When they match, or ours is null, the connection's own configuration is returned. Otherwise,
     * or if the workspace lookup fails, an era-based configuration built on ours is returned.
     */
    public IConfiguration configuration() {
    	ChangeHistoryHandle ours= null;
    	synchronized (lock) {
    		ours= getHistoryHandle();
		}
    	ChangeHistoryHandle theirs= null;
    	if (connection instanceof IBaselineConnection) {
    		theirs= ((BaselineConnection)connection).getHistoryHandle();
    	} else if (connection instanceof IWorkspaceConnection) {
    		theirs= ((WorkspaceConnection)connection).getHistoryHandle(compHandle);
    	} else {
    		throw new IllegalStateException();
    	}
    	// The ours != null test is redundant after the ours == null check, so this is just "ours
    	// is null or equals theirs".
    	if (ours == null || (ours != null && ours.equals(theirs))) {
    		if (connection instanceof IBaselineConnection) {
    			return ((IBaselineConnection)connection).configuration();
    		} else if (connection instanceof IWorkspaceConnection) {
    			try {
					return ((IWorkspaceConnection)connection).configuration(compHandle);
				} catch (TeamRepositoryException e) {
					// Fall through and create an era based configuration.
				}
    		}
    	}
    	// Reached for a pinned older era, and for a workspace connection whose configuration call
    	// threw.
    	return new EraBasedClientConfigurationProxy(ours, teamRepository(), compHandle);
    }

    /**
     * versionableHandle must be non-null and limit at least 1, or IllegalArgumentException is
     * thrown before any server call.
     */
    public List getHistoryFor(final IVersionableHandle versionableHandle, final int limit, final boolean examineEras, IProgressMonitor monitor) throws TeamRepositoryException {
    	monitor= SCMClientUtil.getMonitor(monitor, 100);
    	try {
	        if (versionableHandle == null) {
	            throw new IllegalArgumentException();
	        }
	        if (limit <= 0) {
	            throw new IllegalArgumentException();
	        }
	        SCMClientUtil.checkMonitor(monitor);
	        final IScmService service= workspaceManager().getServerConfigurationService();
	        monitor.worked(10);
	        // The service call runs through the client library context, so cancelling the monitor
	        // can interrupt it.
	        ChangeHistoryEntry[] results= (ChangeHistoryEntry[]) connection.getContext().callCancelableService(new IClientLibraryContext.IServiceRunnable() {
                public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                	return service.getHistoryForVersionable(getHistoryProvider(), versionableHandle, limit, examineEras, null, monitorFor(monitor));
                }
            }, monitor);
	        monitor.worked(50);
	        List<IChangeHistoryEntryChange> entries= new ArrayList<IChangeHistoryEntryChange>(results.length);
	        for (ChangeHistoryEntry entry : results) {
				ClientChangeSetEntry clientEntry= new ClientChangeSetEntry(entry);
				entries.add(clientEntry);
			}
			// Callers get an unmodifiable list; the entries are in the order the server returned
			// them.
			List result= Collections.unmodifiableList(entries);
	        SCMClientUtil.checkMonitor(monitor);
	        
	        return result;
    	} finally {
    		monitor.done();
    	}
    }
    
    public List getHistoryFor(IVersionableHandle versionableHandle, int limit, IProgressMonitor monitor) throws TeamRepositoryException {
    	// Defaults examineEras to true.
    	return getHistoryFor(versionableHandle, limit, true, monitor);
    }

	/**
	 * Wraps the Eclipse monitor so it can be passed to the service calls.
	 */
	private IRepositoryProgressMonitor monitorFor(IProgressMonitor monitor) {
		return IRepositoryProgressMonitor.ITEM_FACTORY.createItem( monitor );
	}

	/**
	 * Checks its arguments the same way as getHistoryFor but uses a 10-unit monitor: 1 unit before
	 * the call, 8 after, and the remainder when done is called.
	 */
	public List getHistoryForFolder(final IFolderHandle folderHandle, final int limit, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 10);
		try {
			if (folderHandle == null) {
				throw new IllegalArgumentException();
			}
			if (limit <= 0) {
				throw new IllegalArgumentException();
			}
			SCMClientUtil.checkMonitor(monitor);
			final IScmService service = workspaceManager().getServerConfigurationService();
			monitor.worked(1);
			ChangeHistoryEntry[] results = (ChangeHistoryEntry[])connection
					.getContext().callCancelableService(
							new IClientLibraryContext.IServiceRunnable() {
								public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
									return service.getHistoryForFolder(getHistoryProvider(),
											folderHandle, limit, 0, null,
											monitorFor(monitor));
								}
							}, monitor);
			monitor.worked(8);
			List<IChangeHistoryEntryChange> entries = new ArrayList<IChangeHistoryEntryChange>(results.length);
			for (ChangeHistoryEntry entry : results) {
				ClientChangeSetEntry clientEntry = new ClientChangeSetEntry(entry);
				entries.add(clientEntry);
			}
			List result = Collections.unmodifiableList(entries);
			SCMClientUtil.checkMonitor(monitor);

			return result;
		} finally {
			monitor.done();
		}
	}
	
}
