/*
 * Runs a snapshot search against one repository and keeps the result current. fetchResult asks the
 * workspace manager for baseline sets matching the criteria's owner and name prefix, then fetches
 * their current state through a filtered fetcher. Each set is wrapped with its owner's workspace
 * connection when that connection can be found. A fetcher listener, attached and detached together
 * with the inherited listeners, re-runs the query when a baseline set appears or disappears.
 */
package com.ibm.team.internal.filesystem.ui.views.search.snapshot;

import com.ibm.team.filesystem.rcp.core.internal.FilteredFetcher;
import com.ibm.team.filesystem.rcp.core.internal.ItemChangeEvent;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.OwnerSearchQuery;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class SnapshotSearchQuery extends OwnerSearchQuery {
    /**
     * Upper bound on the number of baseline sets requested per search.
     */
    private static final int MAX_TO_SHOW= 1024;
    private SnapshotSearchCriteria criteria;
    private FilteredFetcher fetcher;
    private IChangeListener<FilteredFetcher, List<ItemChangeEvent>> listener= new IChangeListener<FilteredFetcher, List<ItemChangeEvent>>() {
        public void changed(FilteredFetcher source, List<ItemChangeEvent> events) {
            boolean refresh= false;
            for (ItemChangeEvent event : events) {
                // A missing before or after state means a baseline set was created or deleted,
                // which can change the result set. Edits to existing sets do not trigger a
                // refresh, and one such event is enough to stop scanning.
                if (event.getAfterState() == null || event.getBeforeState() == null){
                    refresh= true;
                    break;
                }
            }
            if (refresh){
                update();
            }
        }
    };

    public SnapshotSearchQuery(ITeamRepository repository, IOperationRunner runner, SnapshotSearchCriteria searchCriteria, IConnectedProjectAreaRegistry registry) {
        super(Realm.getDefault(), repository, runner, null, registry);
        this.criteria= searchCriteria;
        this.fetcher= new FilteredFetcher(repository);
    }

    protected List fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        // Progress is split 70/30: finding the baseline sets takes the first 70 units, and
        // fetching their current state takes the remaining 30.
        SubMonitor progress= SubMonitor.convert(monitor, 100);

        ITeamRepository repo = getRepository();
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);

        List<ItemId<IBaselineSet>> baselineSets = new ArrayList<ItemId<IBaselineSet>>();
        IBaselineSetSearchCriteria crit = IBaselineSetSearchCriteria.FACTORY.newInstance();
        // The owner may be null here, since the criteria treat null as any owner.
        crit.setOwnerWorkspaceOptional(criteria.getSnapshotOwner());
        crit.setPartialName(criteria.getStartsWith());

        baselineSets.addAll(ItemLists.handlesToIds(workspaceManager.findBaselineSets(crit, MAX_TO_SHOW, progress.newChild(70))));

        Map<ItemId<IBaselineSet>, IBaselineSet> fetched = fetcher.fetchCurrents(baselineSets, needsRefresh, progress.newChild(30));
        List<SnapshotWrapper> baselineWrappers = new ArrayList<SnapshotWrapper>();
        for (IBaselineSet next : fetched.values()) {
        	IWorkspaceConnection workspaceConnection = null;
        	try {
        		// If the owning workspace is not found, the snapshot is still listed, wrapped with
        		// a null connection.
        		workspaceConnection = workspaceManager.getWorkspaceConnection(next.getOwner(), progress);
        	}
        	catch (ItemNotFoundException e){
        		// workspace connection is not essential for a snapshot search
        	}
            baselineWrappers.add(new SnapshotWrapper(workspaceConnection, next));
        }
        return baselineWrappers;
    }

    protected void attachListeners() {
        // The fetcher listener is added before the inherited listeners and removed after them,
        // mirroring the order in detachListeners.
        fetcher.addListener(IBaselineSet.ITEM_TYPE, listener);
        super.attachListeners();
    }

    protected void detachListeners() {
        super.detachListeners();
        fetcher.removeListener(IBaselineSet.ITEM_TYPE, listener);
    }

    public String getName() {
        return Messages.SnapshotSearchQuery_queryName;
    }

}
