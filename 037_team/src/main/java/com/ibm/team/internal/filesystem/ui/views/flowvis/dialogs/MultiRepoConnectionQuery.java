/*
 * Merges several per-repository connection queries into one pageable query. The constructor groups
 * the flow entries by repository, builds one ConnectionQuery per group, adds each to the inherited
 * union set and listens to its hasMore, fetchedSize and totalSize values. Any change to those
 * values reruns handleValueChange, which recomputes the three aggregate values exposed through
 * IPageable. Paging advances one child query at a time. dispose must run to detach the listeners
 * from the children.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.dialogs;

import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.FlowNodesCommand;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.query.IPageable;
import com.ibm.team.repository.rcp.ui.internal.viewers.UnionSet;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.databinding.observable.value.WritableValue;

public class MultiRepoConnectionQuery extends UnionSet<Entry<IWorkspaceConnection,String>> implements IPageable, IValueChangeListener {

	private ArrayList<ConnectionQuery> connectionQueries;
	/**
	 * These hold aggregates over all child queries: hasMore is true when any child reports true,
	 * and the two sizes are sums stored as Long.
	 */
	private WritableValue hasMore;
	private WritableValue fetchedSize;
	private WritableValue totalSize;
	
	public MultiRepoConnectionQuery(Collection<IFlowEntry> flowEntries,
			ITeamRepository defaultRepo, IOperationRunner runner) {
		super();
		this.connectionQueries = new ArrayList<ConnectionQuery>();
		this.hasMore = new WritableValue();
		this.fetchedSize = new WritableValue();
		this.totalSize = new WritableValue();
		
		Map<ITeamRepository, List<IWorkspaceHandle>> groupByRepo = FlowNodesCommand.groupByRepository(flowEntries, defaultRepo);
		for (Entry<ITeamRepository, List<IWorkspaceHandle>> entry : groupByRepo.entrySet()) {
			ConnectionQuery cq = new ConnectionQuery(entry.getValue(), entry.getKey(), runner);
			cq.hasMore().addValueChangeListener(this);
			cq.fetchedSize().addValueChangeListener(this);
			cq.totalSize().addValueChangeListener(this);
			this.connectionQueries.add(cq);
			add(cq);
		}
		// Called with a null event, which the method ignores, so the aggregates are filled before
		// any child changes. With no repositories they become false, 0 and 0.
		handleValueChange(null);
	}
	
	
	/**
	 * Pages only the first child, in the map's iteration order, whose hasMore is true, so a later
	 * repository is fetched only after the earlier ones report no more.
	 */
	public void goMore() {
		for (ConnectionQuery cq : this.connectionQueries) {
			if (cq.hasMore().getValue().equals(true)) {
				cq.goMore();
				break;
			}
		}
	}

	public IObservableValue hasMore() {
		return this.hasMore;
	}

	public IObservableValue fetchedSize() {
		return this.fetchedSize;
	}

	public IObservableValue totalSize() {
		return this.totalSize;
	}


	public int numStreams() {
		int result = 0;
		for (ConnectionQuery q : this.connectionQueries)
			result += q.numStreams();
		return result;
	}
	
	public void setQueryStreamsFirst(boolean queryStreamsFirst) {
		for (ConnectionQuery cq : this.connectionQueries)
			cq.setQueryStreamsFirst(queryStreamsFirst);
	}

	@Override
	public void handleValueChange(ValueChangeEvent event) {
		// Values that are not Boolean or Number, such as an unset null, are skipped and count as
		// false or zero. Example: children with fetched sizes 10 and 5, totals 40 and 5, and
		// hasMore false and true give 15, 45 and true.
		boolean aggregateHasMore = false;
		long aggregateFetchedSize = 0;
		long aggregateTotalSize = 0;
		
		for (ConnectionQuery cq : this.connectionQueries) {
			Object hasMore = cq.hasMore().getValue();
			if (hasMore instanceof Boolean) {
				Boolean b = (Boolean) hasMore;
				aggregateHasMore |= b;
			}
			Object fetchedSize = cq.fetchedSize().getValue();
			if (fetchedSize instanceof Number) {
				Number n = (Number) fetchedSize;
				aggregateFetchedSize += n.longValue();
			}
			Object totalSize = cq.totalSize().getValue();
			if (totalSize instanceof Number) {
				Number n = (Number) totalSize;
				aggregateTotalSize += n.longValue();
			}
		}
		
		// Each aggregate is written only when it differs from the stored value, so observers get
		// no change event when a recomputation leaves it unchanged. The first call always writes,
		// since the values start out null.
		Object hasMore = this.hasMore.getValue();
		Boolean newHasMore = Boolean.valueOf(aggregateHasMore);
		if (!newHasMore.equals(hasMore))
			this.hasMore.setValue(aggregateHasMore);
		
		Object fetchedSize = this.fetchedSize.getValue();
		Long newFetchedSize = Long.valueOf(aggregateFetchedSize);
		if (!newFetchedSize.equals(fetchedSize))
			this.fetchedSize.setValue(aggregateFetchedSize);
		
		Object totalSize = this.totalSize.getValue();
		Long newTotalSize = Long.valueOf(aggregateTotalSize);
		if (!newTotalSize.equals(totalSize))
			this.totalSize.setValue(aggregateTotalSize);
	}
	
	/**
	 * Detaches this listener from every child before the superclass disposal, so later child
	 * changes no longer reach the disposed aggregate.
	 */
	public synchronized void dispose() {
		for (ConnectionQuery cq : this.connectionQueries) {
			cq.hasMore().removeValueChangeListener(this);
			cq.fetchedSize().removeValueChangeListener(this);
			cq.totalSize().removeValueChangeListener(this);
		}
		super.dispose();
	}
	
}
