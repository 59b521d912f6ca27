package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;
import com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses.AttributeVisitor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Populates values completion proposals
 */
public class ValuesProposalVisitor extends BaseProposalsVisitor {
    public ValuesProposalVisitor(ProposalsContext context) {
        super(context);
    }

    /**
     * Only the last value decides. Once it is accepted, operator proposals follow it; otherwise,
     * the attribute's value proposals are offered. Returns TRUE only when the value is accepted.
     */
    @Override
    public Boolean visitValues(CqlParser.ValuesContext ctx) {
        ValueProposalVisitor valueProposalVisitor = new ValueProposalVisitor(fContext);
        //visit the last value of the values context and decide if we have to populate value proposals or not
        CqlParser.ValueContext valueContext = getValueContext(ctx);
        if (valueProposalVisitor.visitValue(valueContext)) {
            //we accepted the value so we do not populate proposals for the following values
            visited(valueContext);
            new OperatorsProposalsVisitor(fContext).visitValue(valueContext);
            return Boolean.TRUE;
        }
        //we have to populate value proposals for the enumeration
        populateValueProposls(ctx);
        return Boolean.FALSE;
    }

    /**
     * Repository failures are rethrown as ParseCancellationException. With no attribute or no
     * group, no values group is set. This uses the one-argument updateProposalText, unlike the
     * short clause visitor.
     */
    private void populateValueProposls(CqlParser.ValuesContext ctx) {
        try {
            IQueryableAttribute attribute = getAttribute(ctx);
            if (attribute != null) {
                IProposalGroup valuesGroup = fContext.createValueProposalGroup(attribute, fContext.createFilterOptions());
                if (valuesGroup != null) {
                    for (IProposal proposal : valuesGroup.getProposals()) {
                        fContext.updateProposalText(proposal);
                    }
                    fContext.groups.setValues(valuesGroup);
                }
            }

        } catch (TeamRepositoryException e) {
            throw new ParseCancellationException(e);
        }
    }

    /**
     * Requires the values to sit directly under an AttributeClauseContext; any other parent throws
     * ClassCastException.
     */
    private IQueryableAttribute getAttribute(CqlParser.ValuesContext ctx) {
        CqlParser.AttributeClauseContext attributeClauseContext = (CqlParser.AttributeClauseContext) ctx.getParent();
        CqlParser.AttributeContext attributeContext = attributeClauseContext.attribute();
        return new AttributeVisitor(fContext.evaluationContext).visit(attributeContext);
    }

    /**
     * With no values, the placeholder has no children, so ValueProposalVisitor returns FALSE and
     * value proposals are offered. Otherwise, the last value is used.
     */
    private CqlParser.ValueContext getValueContext(CqlParser.ValuesContext ctx) {
        //empty value as a place holder to mark that we have to populate value proposals after the ','
        if (ctx.value() != null && ctx.value().isEmpty()) {
            return new CqlParser.ValueContext(ctx, 11);
        }
        return ctx.value(ctx.value().size() - 1);
    }

    @Override
    public Boolean visitValue(CqlParser.ValueContext ctx) {
        return new ValueProposalVisitor(fContext).visit(ctx);
    }
}
