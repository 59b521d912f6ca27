package com.ibm.team.internal.filesystem.ui.views.history.queries;

import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.internal.filesystem.ui.configuration.HistoryIndexer;
import com.ibm.team.internal.filesystem.ui.views.history.entries.VersionableHistoryEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * History query listing the change set deliveries of a configuration.
 *
 */
public class ConfigurationHistoryViewQuery extends AbstractHistoryViewQuery {

    
    /**
     * The number of latest change sets dropped before the page of entries is taken.
     */
    private volatile int startPosition = 0;
    /**
     * The null item means there is no change set to make visible.
     */
    private volatile ItemId<IChangeSet> selectedChangeSet = ItemId.getNullItem(IChangeSet.ITEM_TYPE);
    private HistoryIndexer indexer = new HistoryIndexer();


    public ConfigurationHistoryViewQuery(ITeamRepository repo, ItemNamespace namespace, IOperationRunner runner, int entryCount) {
        super(repo, namespace, runner, entryCount);
    }

    protected List fetchResult(IItemContext localContext, int entryCount, IProgressMonitor mon) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(mon,100);
        boolean isWritable = isWritable(localContext);
        if(!selectedChangeSet.isNull()){
            // we are supposed to make this particular item visible in the result.
            // so find it.
            EraDescriptor desc = localContext.getChangeSets(progress.newChild(1));
            if(desc != null){
                int theIndex = desc.findIndexOf(selectedChangeSet, progress.newChild(1));
                // Centers the selected change set in the page. For example, index 57 with
                // entryCount 20 gives 47. An index below 10, or a negative one, gives 0.
                startPosition = Math.max(theIndex-(entryCount/2), 0);
                // Cleared so the selection is applied only once. If no descriptor is returned it
                // stays set and is retried on the next fetch.
                selectedChangeSet = ItemId.getNullItem(IChangeSet.ITEM_TYPE);
            }
        }
        // Resets the remaining work to 100, whether or not the two ticks above were used.
        progress.setWorkRemaining(100);

        List entries = new ArrayList();

        EraDescriptor changeSets = localContext.getChangeSets(progress.newChild(20));
        // now adjust the range if possible.

        changeSets = changeSets.discardLast(startPosition, progress.newChild(10));
        // Returns at most entryCount deliveries; there are fewer near the start of the history.
        List<DeliveryInfo> deliveries = changeSets.getLastDeliveries(entryCount, progress.newChild(20));
        int index = indexer.getIndexOf(changeSets, progress.newChild(10));

        EraDescriptor nextDescriptor = changeSets;

        ITeamRepository repo = getRepository();
        
        // All change sets are fetched in one call instead of one call per delivery.
        Map<ItemId<IChangeSet>,IChangeSet> fetchedChangeSets = RepoFetcher.fetchCurrents(repo, DeliveryInfo.getChangeSetList(deliveries), progress.newChild(20));

        ArrayList<DeliveryInfo> orderedDeliveries = new ArrayList<DeliveryInfo>();
        orderedDeliveries.addAll(deliveries);
        // Reversed because the loop steps back from the end of changeSets: each pass lowers index
        // by one and discards the last change set.
        Collections.reverse(orderedDeliveries);
        
        SubMonitor loopProgress = progress.newChild(20).setWorkRemaining(orderedDeliveries.size());
        for (DeliveryInfo next : orderedDeliveries)
        {
            SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
            ItemId<IChangeSet> changeSetId = next.getChangeSet();
            IChangeSet changeSet = fetchedChangeSets.get(changeSetId);

            // the change set may be null if it could not be fetched; the entry is created anyway.
            VersionableHistoryEntry entry = VersionableHistoryEntry.createEntry(nextDescriptor, index, localContext, null,isWritable,true,next,changeSet);
            entries.add(entry);
            // Entry n is given the descriptor with n change sets discarded, so its index and
            // descriptor stay in step.
            index -= 1;
            nextDescriptor = nextDescriptor.discardLast(iterationProgress.newChild(40));
        }
        return entries;

    }

    public void setStartPosition(int startPosition) {
        // An unchanged position does not start a new query.
        if(startPosition == this.startPosition){
            return;
        }
        this.startPosition = startPosition;
        update();
    }


    /**
     * Set the item we wish to make visible in the result.  This method should not trigger
     * a new query.  The caller is responsible for calling {@link #update()} to make this 
     * work.
     * @param selectedChangeSet The change set to make visible in the result.
     */
    public void makeVisible(ItemId<IChangeSet> selectedChangeSet) {
        // Does not trigger a query. The next fetchResult uses this value to choose startPosition.
        this.selectedChangeSet = selectedChangeSet;
    }
}
