/*
 * Proposals for the value list of an attribute clause. Only the last value is inspected. If it is
 * complete, it is passed to visited, operator proposals follow it, and true is returned. Otherwise
 * AttributeVisitor reads the attribute name and id from the parent clause, and value proposals for
 * that attribute are built.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;
import com.ibm.team.qp.cql.workitem.internal.visitors.common.AttributeVisitor;

public class ValuesProposalVisitor extends BaseProposalsVisitor {

    public ValuesProposalVisitor(ProposalsBuilder proposalsBuilder) {
        super(proposalsBuilder);
    }

    @Override
    public Boolean visitValues(CqlParser.ValuesContext valuesContext) {

        ValueProposalVisitor valueProposalVisitor = new ValueProposalVisitor(
                fProposalsBuilder);
        // This may be a synthetic empty value, and in that case the visitor below reports it as
        // incomplete.
        CqlParser.ValueContext valueContext = getValueContext(valuesContext);

        if (valueProposalVisitor.visitValue(valueContext)) {
            visited(valueContext);
            new OperatorsProposalsVisitor(fProposalsBuilder)
                    .visitValue(valueContext);
            return true;
        }

        AttributeVisitor attributeVisitor = new AttributeVisitor();
        // visit returns the name and also fills fAttributeId, so the field must be read after this
        // call.
        String attributeName = attributeVisitor.visit(valuesContext.getParent());
        String attributeId = attributeVisitor.fAttributeId;

        fProposalsBuilder.createValueProposals(attributeName, attributeId);

        return false;
    }

    private CqlParser.ValueContext getValueContext(CqlParser.ValuesContext valuesContext) {
        // An empty list gets a childless ValueContext under the list. ValueProposalVisitor returns
        // false for it, which leads to value proposals for the attribute.
        if (valuesContext.value() != null
                && valuesContext.value().isEmpty()) {
            //no value yet - for example "f >> "
            return new CqlParser.ValueContext(valuesContext,
                    11);
        }
        // Example: with three parsed values, index 3 - 1 = 2 selects the last one.
        return  valuesContext.value(valuesContext.value().size() - 1);
    }

    @Override
    public Boolean visitValue(CqlParser.ValueContext ctx) {
        return new ValueProposalVisitor(fProposalsBuilder).visit(ctx);
    }
}
