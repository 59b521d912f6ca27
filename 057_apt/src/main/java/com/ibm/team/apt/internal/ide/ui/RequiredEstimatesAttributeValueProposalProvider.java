/*
 * Supplies content-assist proposals for attribute values in the required-estimates section of a
 * process configuration. internalComputeProposals picks a branch from the namespace, element and
 * attribute being edited. The workItemType and workItemTypeCategory attributes of the estimates
 * element get values read from the repository through the process area. The id attribute of an
 * estimate element gets a fixed set of work item property identifiers. computeProposals is the
 * entry point: it wraps the dispatch so repository failures are logged and turned into an empty
 * result.
 */
package com.ibm.team.apt.internal.ide.ui;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.ide.ui.IAttributeValueProposalProvider;
import com.ibm.team.process.ide.ui.IProcessCompletionProposal;
import com.ibm.team.process.ide.ui.IProcessProposalContext;
import com.ibm.team.process.ide.ui.ProcessCompletionProposalFactory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public final class RequiredEstimatesAttributeValueProposalProvider
    implements IAttributeValueProposalProvider
{
    private static final String ESTIMATE_ELEMENT = "estimate";
    private static final String ESTIMATES_ELEMENT = "estimates";
    private static final String ID_ATTRIBUTE = "id";
    private static final String REQUIRED_ESTIMATES_URI = "http://com.ibm.team.apt/requiredEstimates";
    /**
     * The three work item properties that may be named as required estimates; their order here is
     * the order in which the id proposals appear.
     */
    private static final String [] SUPPORTED_REQUIRED_ESTIMATES = new String [] { WorkItem.DURATION_PROPERTY, WorkItem.CORRECTED_ESTIMATE_PROPERTY, WorkItem.TIME_SPENT_PROPERTY };
    private static final String WORK_ITEM_TYPE_ATTRIBUTE = "workItemType";
    private static final String WORK_ITEM_TYPE_CATEGORY_ATTRIBUTE = "workItemTypeCategory";

    /**
     * Builds exactly one proposal per entry in SUPPORTED_REQUIRED_ESTIMATES, so the result always
     * has three elements. Each property name is converted to its attribute string identifier, and
     * no repository access is needed.
     */
    private IProcessCompletionProposal[] computeAttributeProposals(IProcessProposalContext context) {
        final List<IProcessCompletionProposal>  proposals = new ArrayList<IProcessCompletionProposal> (
            SUPPORTED_REQUIRED_ESTIMATES.length);
        for(final String property : SUPPORTED_REQUIRED_ESTIMATES) {
            proposals.add (ProcessCompletionProposalFactory.createProposal(
                    context, 
                    WorkItemAttributes.getPropertyIdentifier (property).getStringIdentifier ()));
        }
        return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
    }
        

    /**
     * A TeamRepositoryException is logged and replaced by an empty array, so callers get an array
     * rather than an exception for repository failures; other runtime exceptions still propagate.
     */
    public IProcessCompletionProposal[] computeProposals(IProcessArea processArea, IProcessProposalContext context, IProgressMonitor monitor) {
        try {
            return internalComputeProposals(processArea, context, monitor);
        }
        catch (TeamRepositoryException x) {
            PlanningUIPlugin.log("Exception computing completion proposals", x);
            return new IProcessCompletionProposal[0];
        }
    }
    
    /**
     * Fetches every work item type of the project area that owns processArea and offers each
     * distinct category once. For example, five types spread over two categories yield two
     * proposals.
     */
    private IProcessCompletionProposal[] computeWorkItemTypeCategoryProposals(IProcessArea processArea, IProcessProposalContext context, IProgressMonitor monitor) throws TeamRepositoryException {

        // The process area's origin must be an ITeamRepository for this cast to succeed.
        final ITeamRepository teamRepository = (ITeamRepository) processArea.getOrigin();
        final IWorkItemClient client = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
        final List<IWorkItemType> types = client.findWorkItemTypes(processArea.getProjectArea(), monitor);
        // A HashSet collapses duplicate categories, but its iteration order is unspecified, so the
        // order of the proposals can vary between calls.
        final Set<String> categories = new HashSet<String> (types.size());
        for(final IWorkItemType type : types) {
            categories.add (type.getCategory ());
        }
        final List<IProcessCompletionProposal> proposals = new ArrayList<IProcessCompletionProposal> (categories.size ());
        for(final String category : categories) {
            proposals.add (ProcessCompletionProposalFactory.createProposal (context, category));
        }
        return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
    }
        
    /**
     * Offers one proposal per work item type of the owning project area, passing both the type
     * identifier and its display name to the factory. Types are not de-duplicated, so the proposal
     * count equals the number of types returned.
     */
    private IProcessCompletionProposal[] computeWorkItemTypeProposals(IProcessArea processArea, IProcessProposalContext context, IProgressMonitor monitor) throws TeamRepositoryException {

        final ITeamRepository teamRepository = (ITeamRepository) processArea.getOrigin();
        final IWorkItemClient client = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
        final List<IWorkItemType> types = client.findWorkItemTypes(processArea.getProjectArea(), monitor);
        final List<IProcessCompletionProposal>  proposals = new ArrayList<IProcessCompletionProposal> (types.size());
        for(final IWorkItemType type : types) {
            proposals.add (ProcessCompletionProposalFactory.createProposal (
                    context, 
                    type.getIdentifier (),
                    type.getDisplayName ()));
        }
        return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
    }
        
    /**
     * Checks the three cases in order. The first two test processArea for null before anything
     * else, so the repository is never queried without a process area. The third needs no process
     * area. For example, element "estimates" with attribute "workItemType" yields type proposals,
     * while element "estimate" with attribute "id" yields the three estimate property identifiers.
     * Unlike computeProposals, this method lets TeamRepositoryException escape to its caller.
     */
    public IProcessCompletionProposal[] internalComputeProposals(IProcessArea processArea, IProcessProposalContext context, IProgressMonitor monitor) throws TeamRepositoryException {
        if (processArea != null && context.namespaceURI().equals(REQUIRED_ESTIMATES_URI) && 
                context.getElement ().equals (ESTIMATES_ELEMENT) && 
                context.getAttribute ().equals (WORK_ITEM_TYPE_ATTRIBUTE)) {
            return computeWorkItemTypeProposals (processArea, context, monitor);
        }
        else if (processArea != null && context.namespaceURI().equals(REQUIRED_ESTIMATES_URI) && 
                context.getElement ().equals (ESTIMATES_ELEMENT) && 
                context.getAttribute ().equals (WORK_ITEM_TYPE_CATEGORY_ATTRIBUTE)) {
            return computeWorkItemTypeCategoryProposals (processArea, context, monitor);
        }        
        else if (context.namespaceURI().equals(REQUIRED_ESTIMATES_URI) && 
                context.getElement ().equals (ESTIMATE_ELEMENT) && 
                context.getAttribute ().equals (ID_ATTRIBUTE)) {
            return computeAttributeProposals(context);
        }        
        else {
            // Any other location, including the estimates attributes when processArea is null,
            // gets an empty array rather than null.
            return new IProcessCompletionProposal[0];
        }
    }    

}
