/*
 * Decides what to propose inside a short clause: either value proposals for the attribute the
 * short identifier stands for, or one group holding a proposal per short identifier keyword.
 * visitShortClause picks the path; each path writes its group into the shared fContext.groups.
 * Attribute lookups go through fContext.queryableAttributesService for the context's project area
 * and session. A TeamRepositoryException from those services is rethrown as ANTLR's unchecked
 * ParseCancellationException, which stops the surrounding parse-tree walk. Only a completed value
 * makes a method return TRUE.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.web.dtos.DtosFactory;
import com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal;
import com.ibm.team.qp.cql.workitem.internal.web.dtos.ProposalGroup;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;
import com.ibm.team.qp.cql.workitem.services.internal.query.ParserUtil;
import com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses.ShortClauseVisitor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.Arrays;

import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Populates shortClause completion proposals
 */
public class ShortClauseProposalVisitor extends BaseProposalsVisitor {

    public ShortClauseProposalVisitor(ProposalsContext context) {
        super(context);
    }

    @Override
    public Boolean visitShortClause(CqlParser.ShortClauseContext ctx) {
        // A typed value takes precedence. The keyword list is offered only when nothing is being
        // replaced. If there is replacement text but no value, nothing is proposed.
        if (ctx.value() != null) {
            return visitValue(ctx.value());
        }
        else if (fContext.replacementText == null) {
            return getAllShortIdentifierProposals();
        }
        return Boolean.FALSE;
    }

    /**
     * Token types of the short identifier keywords used to create simple conditions.
     */
    public static int[] SHORT_FORM_IDENTIFIERS = new int[] { 8, 9, 10, 11, 12 };

    /**
     * Builds one proposal for each entry of SHORT_FORM_IDENTIFIERS, in array order, so five
     * keywords give five proposals. Each proposal gets a fresh selection from the context. The
     * finished group replaces whatever short identifier group fContext.groups held before. The
     * method always returns FALSE, so the caller keeps looking for further proposals.
     */
    public Boolean getAllShortIdentifierProposals() {
        try {
            ProposalGroup shortIdentifiersGroup = DtosFactory.eINSTANCE.createProposalGroup();
            shortIdentifiersGroup.setTitle(Messages.getString("SHORT_ATTRIBUTE_IDENTIFIERS_GROUP_TITLE")); //$NON-NLS-1$
            for (int shortIdentifierType : SHORT_FORM_IDENTIFIERS) {
                Proposal proposal = createProposal(shortIdentifierType);
                proposal.setSelection(fContext.createSelection());
                fContext.updateProposalText(proposal, true, false);
                shortIdentifiersGroup.getProposals().add(proposal);
            }
            fContext.groups.setShortIdentifiers(shortIdentifiersGroup);
        } catch (TeamRepositoryException e) {
            // Wraps the checked exception so it can escape a visitor method that declares none.
            throw new ParseCancellationException(e);
        }
        return Boolean.FALSE;
    }

    @Override
    public Boolean visitValue(CqlParser.ValueContext ctx) {
        ValueProposalVisitor valueProposalVisitor = new ValueProposalVisitor(fContext);
        // TRUE means the value visitors judged the typed value complete, so it is marked visited
        // and no enumeration values are offered.
        if (valueProposalVisitor.visitValue(ctx)) {
            visited(ctx);
            return Boolean.TRUE;
        } else {
            try {
                //proposals for the enumerations
                String attributeId = getAttributeId((CqlParser.ShortClauseContext)ctx.getParent());
                // The cast to ShortClauseContext assumes this value always sits directly under a
                // short clause, which holds when called from visitShortClause.
                IQueryableAttribute attribute = (IQueryableAttribute) fContext.queryableAttributesService.getAttributes(fContext.projectArea, fContext.sessionContext).get(attributeId);
                IProposalGroup valueGroup = fContext.createValueProposalGroup(attribute, fContext.createFilterOptions());
                // A null group means the attribute offers no value proposals, and the stored value
                // group is then left unchanged.
                if (valueGroup != null) {
                    for (IProposal proposal : valueGroup.getProposals()) {
                        fContext.updateProposalText(proposal, false, true);
                    }
                    fContext.groups.setValues(valueGroup);
                }
            } catch (TeamRepositoryException e) {
                throw new ParseCancellationException(e);
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Maps the token type to an attribute id and looks up that attribute. It is converted as a
     * one-element list, and the single result is taken. Its text is then replaced by the token's
     * name, so accepting the proposal inserts the short keyword and not the attribute's own text.
     */
    private Proposal createProposal(int shortIdentifierType) throws TeamRepositoryException {
        String attributeId = ShortClauseVisitor.getAttributeId(shortIdentifierType);
        IQueryableAttribute attribute = (IQueryableAttribute) fContext.queryableAttributesService.getAttributes(fContext.projectArea, fContext.sessionContext).get(attributeId);
        Proposal proposal = (Proposal) fContext.proposalsConversionService.convertAttributesToProposals(Arrays.asList(attribute), fContext.projectArea, fContext.sessionContext).get(0);
        proposal.setText(ParserUtil.getTokenName(shortIdentifierType));
        return proposal;
    }

    private String getAttributeId(CqlParser.ShortClauseContext ctx) {
      return ShortClauseVisitor.getAttributeId(ctx.shortIdentifier.getType());
    }
}
