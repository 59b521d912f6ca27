/*
 * Produces the recent deliveries and the current and previous change histories for a workspace
 * namespace's component, caching results per namespace in a shared MRU cache. A cached entry is
 * reused only while the component's change-history sync time still matches the one stored with it.
 * Contexts without a workspace connection are answered from their era descriptor and are not
 * cached. Missing items, components absent from the workspace and illegal arguments all yield an
 * empty result.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.internal.filesystem.ui.queries.MruCache;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IChangeHistoryDescriptor;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.dto.ISyncTime;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class LiveChangeHistoryCache {

	public final static class CachedChangeHistory {
		
		/**
		 * Null for results not tied to a workspace sync time; only results carrying a sync time
		 * are put in the cache.
		 */
		private ISyncTime syncTime;
		private List<DeliveryInfo> recent;
		private IChangeHistory previous;
		private IChangeHistory current;
		
		public CachedChangeHistory(ISyncTime syncTime, List<DeliveryInfo> recent, IChangeHistory previous, IChangeHistory current) {
			this.syncTime = syncTime;
			this.recent = recent;
			this.previous = previous;
			this.current = current;
		}

		public ISyncTime getSyncTime() {
			return syncTime;
		}

		public List<DeliveryInfo> getRecent() {
			return recent;
		}

		public IChangeHistory getPrevious() {
			return previous;
		}

		public IChangeHistory getCurrent() {
			return current;
		}
		
	}

	private static MruCache<WorkspaceNamespace, CachedChangeHistory> cache = new MruCache<WorkspaceNamespace, CachedChangeHistory>();
	
	/**
	 * Converts each history entry change into a DeliveryInfo, keeping their order.
	 */
	private static List<DeliveryInfo> getDeliveries(List<IChangeHistoryEntryChange> recent) {
		ArrayList<DeliveryInfo> changeSets = NewCollection.arrayList();
		for (Iterator iter = recent.iterator(); iter.hasNext();) {
			IChangeHistoryEntryChange next = (IChangeHistoryEntryChange) iter.next();
			changeSets.add(new DeliveryInfo(next));
		}
		return changeSets;
	}

	public static CachedChangeHistory fetchRecent(WorkspaceNamespace namespace, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IItemContext context = namespace.createContext(progress.newChild(50));
		IConnection connection = context.getConnection();
		IWorkspaceConnection wc = null;
		// Any other connection, including the null one that EraContext returns, takes the
		// era-based branch.
		if (connection instanceof IWorkspaceConnection) {
			wc = (IWorkspaceConnection) connection;
		} else {
			// Fake up a change history here.
			EraDescriptor era = context.getChangeSets(progress.newChild(20));
			EraDescriptor prev = era.getPreviousEra(progress.newChild(20));
			IChangeHistory current = era.getChangeHistory();
			IChangeHistory previous = prev == null ? null : prev.getChangeHistory();
			// Progress shares are 50 for the context, 20 each for the era and its predecessor, and
			// 10 for the deliveries.
			return new CachedChangeHistory(null, era.getDeliveries(progress.newChild(10)), previous, current);
		}
		IComponentHandle component = (IComponentHandle) context.getComponent().toHandle();
		ICurrentComponentInfo componentInfo = wc.getComponentInfo(component);
		// The cache lock is held only for this lookup, not for the remote fetch below.
		synchronized (cache) {
			CachedChangeHistory result = cache.get(namespace);
			if (result != null) {
				ISyncTime syncTime = componentInfo.changeHistoryTime();
				// Sync times are compared by their string forms.
				if (compareSyncTimes(syncTime, result.getSyncTime())) {
					return result;
				}
			}
		}
		// Reads the sync time before and after fetching. If the two differ, the history changed
		// mid-fetch and the loop fetches again instead of caching a mixed result.
		while (true) {
			// Each attempt restarts the progress budget at 100 and gives 94 of it to the
			// descriptor fetch.
			progress.setWorkRemaining(100);
			ISyncTime syncTime = componentInfo.changeHistoryTime();
			if (!ConnectionUtil.hasComponent(wc, context.getComponent())) {
				// A component that is no longer in the workspace yields an empty result, which is
				// not cached.
				return new CachedChangeHistory(null, Collections.emptyList(), null, null);
			}
			IChangeHistory changeHistory = wc.changeHistory(component);
			IChangeHistoryDescriptor descriptor = changeHistory.getHistoryDescriptor(true, progress.newChild(94));
			IChangeHistory previous = descriptor.previousHistory();
			List<IChangeHistoryEntryChange> changeSets = descriptor.recent();
			ISyncTime syncTime2 = componentInfo.changeHistoryTime();
			if (compareSyncTimes(syncTime, syncTime2)) {
				synchronized (cache) {
					CachedChangeHistory result = new CachedChangeHistory(syncTime, getDeliveries(changeSets), previous, changeHistory);
					cache.put(namespace, result);
					return result;
				}
			}
			// don't cache stale results.
		}
		} catch (ItemNotFoundException e) {
			// These failures report an empty history instead of propagating.
			return new CachedChangeHistory(null, Collections.emptyList(), null, null);
		} catch (ComponentNotInWorkspaceException e) {
			return new CachedChangeHistory(null, Collections.emptyList(), null, null);
		} catch (IllegalArgumentException e) {
			 return new CachedChangeHistory(null, Collections.emptyList(), null, null);
		}
	}

	private static boolean compareSyncTimes(ISyncTime syncTime, ISyncTime syncTime2) {
		return syncTime.toString().equals(syncTime2.toString());
	}
	
}
