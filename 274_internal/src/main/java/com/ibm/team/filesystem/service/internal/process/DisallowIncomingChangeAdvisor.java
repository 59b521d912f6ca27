package com.ibm.team.filesystem.service.internal.process;

import com.ibm.team.filesystem.common.internal.process.ComponentMatchBlock;
import com.ibm.team.filesystem.common.internal.process.DisallowIncomingChangeErrorDescription;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;
import com.ibm.team.scm.common.process.IChangeHistoryAddOperandDelta;
import com.ibm.team.scm.common.process.IScmDeltaSource;
import com.ibm.team.scm.service.internal.AbstractScmService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An advisor that is attached to the deliver operation and vetoes delivery
 * to configured components if the target workspace contains incoming changes.
 * 
 * This rule does not require the components in the source and target workspaces
 * to match.
 */


public class DisallowIncomingChangeAdvisor extends AbstractScmService implements IOperationAdvisor {

    /**
     * Holds the component filter parsed for one run. A new one is built on every call to run, so
     * configuration is never cached between operations.
     */
    private static class Config {
        private final ComponentMatchBlock block;

        public Config(ComponentMatchBlock block) {
            this.block = block;
        }
    }

    public DisallowIncomingChangeAdvisor() {
    }

    public void run(AdvisableOperation operation, IProcessConfigurationElement processConfig, IAdvisorInfoCollector collector, IProgressMonitor monitor)
            throws TeamRepositoryException {

        // check that we are being called on a valid operation data
        Object operationData = operation.getOperationData();
        // Any other kind of operation data means this advisor does not apply, so it returns
        // without adding problems.
        if(!(operationData instanceof IScmDeltaSource))
            return;
        
        IScmDeltaSource deltaSource = (IScmDeltaSource)operationData;
        // Only deliver operations are checked. Other SCM delta operations pass through untouched.
        if(!deltaSource.matchesOperationType("com.ibm.team.scm.server.deliver")) //$NON-NLS-1$
            return;

        // read the advisor configuration
        final Config config = configure(processConfig);
        final IScmService scm = getScmService();
        final IRepositoryItemService iris = getRepositoryItemServiceForScm();
        
        // Each add-operand delta is checked on its own, so a deliver that touches several target
        // workspaces can yield one problem per workspace.
        for(IChangeHistoryAddOperandDelta delta : deltaSource.getDeltas(IChangeHistoryAddOperandDelta.class)) {
            final IWorkspace sourceWs = (IWorkspace) iris.fetchItem(delta.getSourceWorkspace(), IRepositoryItemService.COMPLETE);
            final IWorkspace targetWs = (IWorkspace) iris.fetchItem(delta.getTargetWorkspace(), IRepositoryItemService.COMPLETE);

            // find out all of the components in the destination workspace that fulfill
            // our prerequisites
            List<IComponentHandle> comps = config.block.filter(getScmService().getComponentEntries(targetWs, null));

            // process these components and find out if the target has incoming change sets
            List<IComponentHandle> badComponents = new ArrayList<IComponentHandle>(comps.size());
            for(IComponentHandle comp : comps) {
                ServiceHistoryProvider targetHistory = ServiceHistoryProvider.FACTORY.create(targetWs, comp);
                // Compares the delivered source history for this component with the target's
                // current history. A non-empty incoming list marks the component as bad.
                IChangeHistorySyncReport rpt = scm.compareChangeHistories(delta.getSource(comp), targetHistory, null, null, null);
                if(rpt.incomingChangeSets().size() > 0)
                    badComponents.add(comp);
            }
            
            // A single problem is raised per target workspace, listing every offending component,
            // rather than one problem per component.
            if(badComponents.size() > 0) {
                IAdvisorInfo problem = collector.createProblemInfo(Messages.getString("DisallowIncomingChangeAdvisor.01"), //$NON-NLS-1$
                        NLS.bind(Messages.getString("DisallowIncomingChangeAdvisor.02"), targetWs.getName()), //$NON-NLS-1$
                        "com.ibm.team.process.definitions.server.disallowIncomingChanges"); //$NON-NLS-1$
                // The data is attached before addInfo, so the problem is recorded with its
                // component list already set.
                generateErrorData(sourceWs, targetWs, badComponents, problem);
                collector.addInfo(problem);
            } 
        }
    }

    /**
     * Writes error information into the error description
     * 
     * @param sourceWs the source workspace for delivery operation
     * @param targetWs the workspace that has incoming changes
     * @param badComponents a list of disallowed components that have incoming changes
     * @param problem the problem that will show up in the client
     * 
     * @throws TeamRepositoryException
     */
    private void generateErrorData(IWorkspace sourceWs, IWorkspace targetWs, List<IComponentHandle> badComponents, IAdvisorInfo problem)
            throws TeamRepositoryException {
        final IRepositoryItemService iris = getRepositoryItemServiceForScm();
        // The description is keyed by repository root and source workspace. Each disallowed
        // component entry also carries the target workspace's name and id.
        DisallowIncomingChangeErrorDescription badWs = new DisallowIncomingChangeErrorDescription(iris.getRepositoryRoot().getItemId(), sourceWs.getName(), sourceWs.getItemId());

        IItemHandle[] handles = badComponents.toArray(new IItemHandle[badComponents.size()]);
        IItem[] fetched = ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItems(handles, IRepositoryItemService.COMPLETE);
        for (IItem obj : fetched) {
            IComponent comp = (IComponent) obj;
            badWs.components.add(new DisallowIncomingChangeErrorDescription.DisallowedComponent(comp.getName(), comp.getItemId(), targetWs.getName(), targetWs.getItemId()));
        }
        try {
            // If serialization fails, the caller still adds the problem, but without data
            // attached.
            problem.setData(badWs.serialize());
        } catch (DisallowIncomingChangeErrorDescription.ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the advisor
     * 
     * @param processConfig the config
     * @return the config object
     * @throws TeamRepositoryException if there is an error in the config file
     */
    private Config configure(final IProcessConfigurationElement processConfig) throws TeamRepositoryException {
        final IProcessConfigurationElement[] children = processConfig.getChildren();
        final ComponentMatchBlock block;
        // Zero children means every component is checked. One child is read as the match block.
        // More than one is a configuration error.
        switch (children.length) {
        case 0:
            block = ComponentMatchBlock.matchAll();
            break;
        case 1:
            block = ComponentMatchBlock.read(children[0]);
            break;
        default:
            throw new TeamRepositoryException(NLS.bind(Messages.getString("DisallowIncomingChangeAdvisor.03"), "component")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return new Config(block);
    }
}
