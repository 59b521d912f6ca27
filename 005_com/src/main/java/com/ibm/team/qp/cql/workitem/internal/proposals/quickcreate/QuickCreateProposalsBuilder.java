/*
 * Builds quick-create content-assist proposals for a project area. It fetches the area's
 * attributes from the value-set service, keeps only those that pass isSupported, and converts them
 * into proposals with the conversion service. It then appends an operator token to each proposal
 * and stores the result as the attributes group in the inherited groups. Value proposal groups
 * from the superclass are re-texted with different flags, and archived configuration items are
 * dropped from enabled values.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals.quickcreate;

import com.ibm.team.qp.cql.workitem.internal.proposals.ProjectScopedProposalBuilder;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.internal.model.ConfigurationItem;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class QuickCreateProposalsBuilder extends ProjectScopedProposalBuilder {
    
    /**
     * The same context object handed to the superclass, kept under its concrete type to reach the
     * services, project area, session context and custom attribute set used below.
     */
    private QuickCreateProposalsContext fContext;

    public QuickCreateProposalsBuilder(String input, QuickCreateProposalsContext context) {
        super(input, context);
        fContext = context;
    }
    
    @Override
    public void updateProposalText(IProposal proposal) {
        // Attribute proposals are finished with both flags false, while value proposals in
        // createValueProposalGroup use false, true.
        super.updateProposalText(proposal, false, false);
    }

    @Override
    public IProposalGroup createValueProposalGroup(IQueryableAttribute attribute) throws TeamRepositoryException {
        IProposalGroup valueProposalGroup = super.createValueProposalGroup(attribute);
        // A null group from the superclass is passed back as is; otherwise every proposal in it is
        // re-texted in place.
        if (valueProposalGroup != null) {
            for (IProposal proposal: valueProposalGroup.getProposals()) {
                updateProposalText(proposal, false, true);
            }
            return valueProposalGroup;
        }
        return valueProposalGroup;
    }

    /**
     * Create the Quick Create proposal group from the attributes that are
     * supported for quick creating.
     * @throws TeamRepositoryException 
     */
    public void createQuickCreateProposals() throws TeamRepositoryException {
        List<IQueryableAttribute> values = fContext.valueSetService.getAttributes(createFilterOptions(), fContext.projectArea, fContext.sessionContext);
        List<IQueryableAttribute> quickCreateAttributes = getQuickCreateAttributes(values);
        
        // When no attribute passes the filter, no group is created and groups keeps whatever
        // attributes group it already had.
        if (quickCreateAttributes.size() > 0) {
            ProposalGroup attributesGroup = createProposalGroup(getAttributeGroupTitleMessage());
            attributesGroup.getProposals().addAll(createQuickCreateProposals(quickCreateAttributes));
            groups.setAttributes(attributesGroup );
        }
    }

    /**
     * Checks whether a given attribute is supported for quick creating.
     */
    public boolean isSupported(String attributeName, String attributeId){
        // The name/id pair must resolve to an attribute, since isSupported calls getIdentifier on
        // it.
        IQueryableAttribute attribute = getAttribute(attributeName, attributeId);
        return isSupported(attribute);
    }

    
    private List<IProposal> createQuickCreateProposals(List<IQueryableAttribute> quickCreateAttributes) throws TeamRepositoryException {
        List<IProposal> proposals = fContext.proposalsConversionService.convertAttributesToProposals(quickCreateAttributes, fContext.projectArea, fContext.sessionContext);
        // Proposals are read by the attribute's index, so the conversion must return at least one
        // Proposal per attribute, in the same order.
        for (int i = 0; i < quickCreateAttributes.size(); i++) {
            Proposal proposal = (Proposal)proposals.get(i);
            proposal.setSelection(createSelection());
            
            // Operator index 2 feeds both the localized display string and the token, e.g. display
            // "Priority" becomes "Priority " plus the localized operator, while the text gets the
            // token name appended with no space.
            String displayString = ParserUtil.getOperatorDisplayString(2, fContext.sessionContext.getRequest().getLocale());
            proposal.setDisplayString(proposal.getDisplayString() + " " + displayString);
            proposal.setText(proposal.getText() + ParserUtil.getTokenName(2));
            updateProposalText(proposal);
        }
        return proposals;
    }
    
    private List<IQueryableAttribute> getQuickCreateAttributes(List<IQueryableAttribute> attributes) {
        // A copy is filtered so the caller's list is left unchanged, and iterator removal on a
        // LinkedList needs no element shifting.
        List<IQueryableAttribute> values = new LinkedList<IQueryableAttribute>(attributes);
        for (Iterator<IQueryableAttribute> iterator = values.iterator(); iterator.hasNext();) {
            IQueryableAttribute attribute = iterator.next();
            if (!isSupported(attribute)) {
                iterator.remove();
            }
        }
        return values;     
    }
    
    /**
     * Return true if this attribute is supported for quick creating.
     */
    public boolean isSupported(IQueryableAttribute attribute){
        
        // We only support custom attributes for quick create
        if (ParserUtil.getShortFormId(attribute.getIdentifier()) > 0) {
            // A positive short-form id rejects the attribute before any other check.
            return false;
        }
        // We don't support category
        if (IWorkItem.CATEGORY_PROPERTY.equals(attribute.getIdentifier())) {
            return false;
        }
        // We don't support Found In
        if (IWorkItem.FOUND_IN_PROPERTY.equals(attribute.getIdentifier())) {
            return false;
        }
        
        // The cast below needs QueryableWorkItemAttribute, so any other implementation is rejected
        // first.
        if (!(attribute instanceof QueryableWorkItemAttribute)) {
            return false;
        }
        
        // If this attribute is read only, don't include 
        IAttribute workItemAttribute = ((QueryableWorkItemAttribute)attribute).getAttribute();
        if (workItemAttribute.isReadOnly()) {
            return false;
        }
        // The final gate: the underlying attribute's item handle must be in the context's
        // customAttributes set.
        return fContext.customAttributes.contains(workItemAttribute.getItemHandle());
    }
    

    /**
     * Return the list of values that are enabled for search to the user.
     * Value should not be enabled if they are archived, for example.
     * @param allValues set of values to filter
     * @return Enabled values
     */    
    @Override
    protected List<Object> getEnabledValues(List<Object> allValues) {
        // A new list is built, so allValues is not modified; values that are not
        // ConfigurationItems are always kept, and only archived ConfigurationItems are skipped.
        List<Object> values = new ArrayList<Object>();
        for (Object value : allValues) {
            if (value instanceof ConfigurationItem) {
                ConfigurationItem configurationItem = (ConfigurationItem) value;
                if (configurationItem.isArchived()) {
                    // Don't add archived objects to list of values
                    continue;
                }
            }
            values.add(value);
        }
        return values;
    }
}
