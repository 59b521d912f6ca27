/*
 * Delivers the outgoing baseline groups chosen in a view. selectionChanged checks the selection
 * and stores the accepted groups in the baselines field. run reads that field and collects the
 * local and remote outgoing repositories of each group's component context. It then enqueues one
 * deliver operation, which receives one deliver request per group and runs once.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.IDeliverOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingBaselineGroup;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnDeliverUser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class DeliverBaselineGroupAction extends AbstractActionDelegate {

    public DeliverBaselineGroupAction() {
    }

    /**
     * Assigned only when selectionChanged accepts a selection. A later invalid selection disables
     * the action but leaves the previous groups in place, and the field is null until the first
     * valid selection.
     */
    Set<IOutgoingBaselineGroup> baselines;

    public void run(final Shell shell, IWorkbenchPage targetPage, IStructuredSelection selection) {
        
        // Without an accepted selection there is nothing to deliver.
        if (baselines == null)
            return;
        
        final String name = Messages.DeliverBaselineGroupAction_DeliveringBaselinesJobName;
        
        Set<ITeamRepository> affectedRepositories = new HashSet<ITeamRepository>(1);
        for(IOutgoingBaselineGroup bg : baselines){
            // Both the local and the remote outgoing repository of each group's context are handed
            // to RepositoryOperation.
            affectedRepositories.add(bg.getActivitySource().getModel().localTeamRepository());
            affectedRepositories.add(bg.getActivitySource().getModel().getRemoteOutgoingTeamRepository());
        }
        
        getOperationRunner().enqueue(name, new RepositoryOperation(affectedRepositories) {
            // This one just throws exceptions up
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                
                SubMonitor progress = SubMonitor.convert(monitor, Messages.DeliverBaselineGroupAction_DeliveringBaselineProgressName, 100);
                
                // build the deliver op
                IDeliverOperation deliverOp = IOperationFactory.instance.getDeliverOperation(new WarnDeliverUser(shell, name) {
                    // Unchecked-in changes get the fixed answer 3 instead of the prompt
                    // WarnDeliverUser would otherwise give.
                    public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
                        return 3;
                    } 
                });
                
                for(IOutgoingBaselineGroup bg : baselines){
                    
                    IComponentSyncContext context = bg.getActivitySource().getModel();
                    // Each group's baseline goes from its context's outgoing team place to the
                    // remote outgoing team place, using that context's outgoing change history
                    // sync report; the last two arguments are empty lists.
                    deliverOp.deliver(context.getOutgoingTeamPlace(), context.getRemoteOutgoingTeamPlace(), context.getOutgoingChangeHistorySyncReport(), Collections.singletonList(bg.getBaseline()), 
                               Collections.emptyList(), Collections.emptyList());
                }
                
                // All queued deliveries run together under the full 100-unit progress.
                deliverOp.run(progress);
            }
        });

    }

    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        
        boolean enable = false;
        
        Set[] result = ComponentSyncUtil.filter(((IStructuredSelection) selection).toList(), new Class[] {IOutgoingBaselineGroup.class, Object.class});
        
        // Requires at least one selected item, and every item must be an outgoing baseline group.
        if(!(result[0].isEmpty()) && result[1].isEmpty()){
            Set<IComponentSyncContext> contexts = ComponentSyncUtil.getContexts(result[0]);
            // The number of component contexts must equal the number of groups, and all contexts
            // must be logged in. For example, two groups whose contexts collapse to one give 1 ≠
            // 2, and the action stays disabled.
            if(contexts.size() == result[0].size() && ComponentSyncUtil.allLoggedIn(contexts)){
                baselines = result[0];
                enable = true;
            }
        }
        
        action.setEnabled(enable);
    }


}
