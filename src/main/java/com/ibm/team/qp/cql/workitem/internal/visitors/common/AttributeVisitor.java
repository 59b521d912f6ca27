/*
 * Reads an attribute parse node: records its identifier token text in a public field and returns
 * the string value that a fresh ValueVisitor computes from the value child.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.common;

import com.ibm.team.qp.cql.CqlVisitor;
import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.visitors.value.ValueVisitor;

public class AttributeVisitor extends CqlVisitor<String> {

    /**
     * Stays null, or keeps an earlier visit's value, when the attribute has no identifier.
     */
    public String fAttributeId;

    /*
     * (non-Javadoc)
     * @see com.ibm.team.qp.cql.CqlVisitor#visitAttribute(com.ibm.team.qp.cql.internal.generated.CqlParser.AttributeContext)
     */
    @Override
    public String visitAttribute(CqlParser.AttributeContext ctx) {
        if (ctx.identifier() != null) {
            fAttributeId = ctx.identifier().STRING_LITERAL().getText();
        }
        return new ValueVisitor().visit(ctx.stringValue());
    }
}
