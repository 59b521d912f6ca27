/*
 * Dispatches a value to the string or number proposal visitor and returns that visitor's
 * completeness flag. A value with neither child, such as the childless contexts some callers
 * build, yields false.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;

public class ValueProposalVisitor extends BaseProposalsVisitor {

    public ValueProposalVisitor(ProposalsBuilder proposalsBuilder) {
        super(proposalsBuilder);
    }
    
    @Override
    public Boolean visitValue(CqlParser.ValueContext valueContext) {
        // A string child is checked before a number child, and only one of them is used.
        if (valueContext.stringValue() != null) {
            return visitStringValue(valueContext.stringValue());
        }
        
        if (valueContext.numberValue() != null) {
            return visitNumberValue(valueContext.numberValue());
        }
        
        return false;
    }
    
    @Override
    public Boolean visitStringValue(CqlParser.StringValueContext ctx) {
        return new StringValueProposalVisitor(fProposalsBuilder).visit(ctx);
    }
    
    @Override
    public Boolean visitNumberValue(CqlParser.NumberValueContext ctx) {
        return new NumberValueProposalVisitor(fProposalsBuilder).visit(ctx);
    }
}
