/*
 * Builds one container node for the original of each change set in a given list. fetchResult first
 * fetches the current state of the input change sets and reorders them against fInputChangeSets.
 * It then maps each one to its original change set, or to itself when it has none. Those handles
 * are fetched as complete items in one permission-aware call, and each retrieved change set is
 * wrapped in a node. The attach and detach hooks are empty, so the nodes change only when the
 * query fetches again. Progress is split evenly between the two fetches.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries;

import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesEquivalentChangeSetsContainerNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Fetches the {@link IChangeSet}s for the passed {@link ItemId}s, resolves their original change sets and creates
 * a container node for each original change set.
 */
public class EquivalentChangeSetsContainerNodeQuery extends RepositoryQuery<StructuralChangesEquivalentChangeSetsContainerNode> {

    private IComponent fComponent;
    private List<ItemId<IChangeSet>> fInputChangeSets;
    private FlowType fType;

    public EquivalentChangeSetsContainerNodeQuery(ITeamRepository repository, IComponent component, List<ItemId<IChangeSet>> changeSets, FlowType type, IOperationRunner runner) {
        super(repository, runner);
        fComponent = component;
        fInputChangeSets = changeSets;
        fType = type;
    }

    @Override
    protected void attachListeners() {
    }

    @Override
    protected void detachListeners() {
    }

    @Override
    protected List<StructuralChangesEquivalentChangeSetsContainerNode> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        List<StructuralChangesEquivalentChangeSetsContainerNode> result = NewCollection.arrayList();

        // An empty input returns an empty list without calling the repository or touching the
        // monitor.
        if (fInputChangeSets.size() > 0) {
            SubMonitor progress = SubMonitor.convert(monitor, 100);

            // Reordering against fInputChangeSets keeps the handle list built below in the order
            // of the input ids.
            List<IChangeSet> fetchedInputChangeSets = CollectionUtil.reorderValues(
                    RepoFetcher.fetchCurrents(getRepository(), fInputChangeSets, needsRefresh, progress.newChild(50)), fInputChangeSets);

            List<IChangeSetHandle> originalHandles = NewCollection.arrayList();
            for(IChangeSet inputChangeSet : fetchedInputChangeSets) {
                IChangeSetHandle originalHandle = inputChangeSet.getOriginalChangeSet();
                if (originalHandle == null) {
                    originalHandles.add(inputChangeSet);// Without an original, the change set stands for itself
                } else {
                    originalHandles.add(originalHandle);
                }
            }

            // The item manager takes the refresh request as an int flag, so the boolean is mapped
            // to 1 or 0.
            int refreshFlag = needsRefresh ? 1 : 0;
            IFetchResult fetchResult = getRepository().itemManager().fetchCompleteItemsPermissionAware(
                    originalHandles, refreshFlag, progress.newChild(50));

            // Create a node for each fetched original change set
            int counter = fetchResult.getRetrievedItems().size() - 1;
            for (Object item : fetchResult.getRetrievedItems()) {
                if (item instanceof IChangeSet) {
                    IChangeSet fetchedOriginalChangeSet = (IChangeSet) item;
                    ChangeSetWrapper wrapper = new ChangeSetWrapper(getRepository(), fetchedOriginalChangeSet);
                    result.add(new StructuralChangesEquivalentChangeSetsContainerNode(counter--, fType, fComponent, wrapper));
                }
            }
            progress.done();
        }
        return result;
    }

    @Override
    public String getName() {
        return Messages.EquivalentChangeSetsContainerNodeQuery_QUERY_NAME;
    }
}
