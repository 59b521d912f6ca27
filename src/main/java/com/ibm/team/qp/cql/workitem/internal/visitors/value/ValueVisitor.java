/*
 * Reduces a CQL value node to one string: string values go through ParserUtil.getStringValue, and
 * numbers are returned as the NUMBER token's raw text.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.value;

import com.ibm.team.qp.cql.CqlVisitor;
import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;

public class ValueVisitor extends CqlVisitor<String> {

    @Override
    public String visitStringValue(CqlParser.StringValueContext ctx) {
        return ParserUtil.getStringValue(ctx);
    }

    @Override
    public String visitNumberValue(CqlParser.NumberValueContext ctx) {
        return ctx.NUMBER().getText();
    }
}
