/*
 * Tree provider that shows a process area's contributors alongside its nested children. For a
 * process area it returns a union of a contributor query and whatever the wrapped
 * TeamAreaTreeProvider yields. Every other element goes straight to that wrapped provider.
 */
package com.ibm.team.internal.filesystem.ui.actions.components;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.ui.queries.TeamAreaContributorsQuery;
import com.ibm.team.filesystem.ui.views.TeamAreaTreeProvider;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.UnionSet;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.internal.util.ItemId;

public class ContributorsInTeamAreaTreeProvider implements ITreeProvider {

    /**
     * Supplies the nested children, and also the operation runner that the contributor query uses.
     */
    private TeamAreaTreeProvider teamAreaProvider;

    /**
     * Create a new tree provider to provide children in the tree
     * 
     * @param operationRunner an operation runner
     */
    public ContributorsInTeamAreaTreeProvider(IOperationRunner operationRunner) {
        teamAreaProvider = new TeamAreaTreeProvider(operationRunner);
    }

    @Override
    public ISetWithListeners getChildren(Object element) {
        if (element instanceof IProcessArea) {
            IProcessArea ta= (IProcessArea) element;
            // The contributor query is always added, while nested children are added only when the
            // wrapped provider returns a set.
            UnionSet result= new UnionSet();
            result.add(new TeamAreaContributorsQuery(ClientRepositoryUtil.getRepository(ta), new ItemId<IProcessArea>(ta), teamAreaProvider.getOperationRunner()));
            ISetWithListeners nestedResult= teamAreaProvider.getChildren(element);
            // A null result from the wrapped provider means there are no nested children, so only
            // the contributors are shown.
            if (nestedResult != null) {
                result.add(nestedResult);                
            }
            return result;
        }
        return teamAreaProvider.getChildren(element);
    }
}
