/*
 * Loads every baseline of one component from a repository and turns them into a chain of
 * BaselineHistoryEntry objects. fetchResult searches the baselines, fetches their current states,
 * orders them by creation date and hands them to the first convertToHistoryEntries overload. Each
 * entry is linked to the entry built just before it and numbered by a running index. While
 * listeners are attached, the item listener calls update() when a baseline of this component is
 * added or removed. A second static overload builds entries from audit-trail infos and is used by
 * the workspace baseline query.
 */
package com.ibm.team.internal.filesystem.ui.views.history.queries;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.impl.RepositoryContext;
import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.history.entries.BaselineHistoryEntry;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentInfo;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * A query that retrieves baselines belonging to a component in a repository.
 * 
 */
public class BaselinesInRepositoryQuery extends RepositoryQuery {

	/**
	 * The component id
	 */
	private ItemId<IComponent> component;
	
	/**
	 * Events that carry both a before and an after state are edits to an existing baseline and are
	 * skipped, so only additions and removals count. The first matching baseline triggers a single
	 * update() and the loop stops, so a batch of events causes at most one update.
	 */
	private ISharedItemChangeListener itemListener = new ISharedItemChangeListener() {
		public void itemsChanged(List events) {
			Iterator i = events.iterator();
			while (i.hasNext()) {
				ISharedItemChangeEvent event = (ISharedItemChangeEvent)i.next();
				if (event.getAfterState() != null && event.getBeforeState() != null) {
					continue;
				}
				// The cast holds because the listener is registered only for IBaseline.ITEM_TYPE
				// in attachListeners.
				IBaseline baseLine = (IBaseline)event.getSharedItem();
				if (baseLine.getComponent().getItemId().equals(component.getItemUUID())) {
					update();
					break;
				}
			}
		}
	};
	
	/**
	 * Construct a query for baselines in a repository
	 * 
	 * @param repository the repository
	 * @param component the component whose baselines are queried
	 * @param runner an operation runner used to run remote operations
	 */
	public BaselinesInRepositoryQuery(ITeamRepository repository, ItemId<IComponent> component, IOperationRunner runner) {
		super(repository, runner);
		// The component is required because both the listener and fetchResult dereference it.
		Assert.isNotNull(component);
		this.component = component;
	}

	public String getName() {
		return NLS.bind(Messages.BaselinesInRepositoryQuery_queryName,RepositoryUtils.getLabel(getRepository()));
	}

	protected void attachListeners() {
		getRepository().itemManager().addItemChangeListener(IBaseline.ITEM_TYPE, itemListener);
	}

	/**
	 * Removal must pass the same listener instance that attachListeners added, so the field is
	 * reused rather than recreated.
	 */
	protected void detachListeners() {
		getRepository().itemManager().removeItemChangeListener(IBaseline.ITEM_TYPE, itemListener);
		
	}

	public List fetchResult(boolean shouldRefresh, IProgressMonitor reporter) throws TeamRepositoryException {
		// Two units of work: one for the search and one for fetching the baseline states.
		final SubMonitor progress = SubMonitor.convert(reporter, 2);
		final ITeamRepository repo = getRepository();
		final IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repo);
		
		// Integer.MAX_VALUE is passed as the result limit, so the search does not cap how many
		// baselines of the component come back.
		final List<ItemId<IBaseline>> baselineHandles = ItemLists.handlesToIds(
				manager.findBaselines(IBaselineSearchCriteria.FACTORY.newInstance()
						.setComponentRequired((IComponentHandle) component.toHandle()),
						Integer.MAX_VALUE, progress.newChild(1)));
		// fetchCurrents returns a map keyed by id, and only its values() are kept, so the search
		// order is not relied on and the list is sorted below.
		final Collection<IBaseline> fetchedBaselines = 
			RepoFetcher.fetchCurrents(repo, baselineHandles, shouldRefresh,progress.newChild(1)).values();
		
		final ArrayList<IBaseline> sortedBaselines = NewCollection.arrayList();
		sortedBaselines.addAll(fetchedBaselines);
		// NullUtil.compare is applied to the creation dates, so baselines whose date is missing
		// can still be ordered.
		Collections.sort(sortedBaselines, new Comparator<IBaseline>() {
			@Override
			public int compare(IBaseline o1, IBaseline o2) {
				return NullUtil.compare(o1.getCreationDate(), o2.getCreationDate());
			}
		});
		
		final IItemContext dynContext = new RepositoryContext(repo);
		
		
		return convertToHistoryEntries(dynContext, sortedBaselines, false);
	}
	
	/**
	 * Walks the list front to back, or back to front when reverse is true, and skips any baseline
	 * whose item id was already seen. The index counts only kept entries. For example, with [A, B,
	 * A, C] forward, the entries are A(0, prev none), B(1, prev A) and C(2, prev B). In reverse,
	 * they are C(0), A(1) and B(2), and the first A is dropped.
	 */
	public static List<BaselineHistoryEntry> convertToHistoryEntries(IItemContext dynamicContext,
			List<IBaseline> baselines, boolean reverse) {
		int index = 0;
		BaselineHistoryEntry prev = null;
		final ArrayList<BaselineHistoryEntry> result = NewCollection.arrayList();
		Map<UUID, IBaselineHandle> seenBaselines = new HashMap<UUID, IBaselineHandle>();
		int i = (reverse ? baselines.size()-1 : 0);
		while (reverse ? i >= 0 : i < baselines.size()) {
			final IBaseline baseline = (IBaseline) baselines.get(i);
			if (!seenBaselines.containsKey(baseline.getItemId())){
				BaselineHistoryEntry entry = new BaselineHistoryEntry(dynamicContext, baseline, prev, index);
				prev=entry;
				index++;
				result.add(prev);
				seenBaselines.put(baseline.getItemId(), baseline);
			} 
			if (reverse)
				i--;
			else 
				i++;
		}
		return result;
	}

	/**
	 * converts the baseline information as a list containing baseline history entries.
	 * @param dynamicContext - the dynamic context 
	 * @param componentInfo - the list containing IComponentInfo instances
	 * @param monitor - the progress monitor
	 * @return the list of baseline history entries
	 * @throws TeamRepositoryException
	 */
	public static List<BaselineHistoryEntry> convertToHistoryEntries(IItemContext dynamicContext,
			List<IComponentInfo> componentInfo, IProgressMonitor monitor) throws TeamRepositoryException {
		// 100 units of work: 10 for resolving the component id and 90 for the batch fetch.
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		final ITeamRepository repo = dynamicContext.getNamespace().getRepository();
		final List<ItemId<IBaseline>> baselines = NewCollection.arrayList();
		// The component id is resolved once from the context and shared by every entry built
		// below.
		final ItemId<IComponent> component = dynamicContext.getNamespace().fetchComponentId(progress.newChild(10));
		for (IComponentInfo next : componentInfo) {
			baselines.add(ConnectionUtil.getBaseline(next));
		}
		// All baselines are fetched in a single call and then looked up by id in the loop.
		final Map<ItemId<IBaseline>, IBaseline> fetchedBaselines = 
			RepoFetcher.fetchCurrents(repo, baselines, progress.newChild(90));
		int index = 0;
		BaselineHistoryEntry prev = null;
		final ArrayList<BaselineHistoryEntry> result = NewCollection.arrayList();
		
		// Unlike the other overload, this one keeps the order of componentInfo and does no
		// duplicate filtering. Each entry also carries the deliverer and delivery date from its
		// info.
		for (IComponentInfo baselineInfo : componentInfo) {
			final ItemId<IBaseline> baselineId = ConnectionUtil.getBaseline(baselineInfo);
			final IBaseline baseline = fetchedBaselines.get(baselineId);
			prev  = new BaselineHistoryEntry(dynamicContext, baseline, 
					prev, new ItemId<IContributor>(baselineInfo.deliveredBy()), 
						baselineInfo.deliveryDate(), component, index);
			index++;
			result.add(prev);
		}
		return result;
	}
}
