/*
 * Collects the string and number values found under a parse node into one list of strings, in the
 * order the tree is visited.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.value;

import com.ibm.team.qp.cql.CqlVisitor;
import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ValuesVisitor extends CqlVisitor<List<String>> {

    @Override
    public List<String> visitStringValue(CqlParser.StringValueContext ctx) {
        return Arrays.asList(ParserUtil.getStringValue(ctx));
    }

    @Override
    public List<String> visitNumberValue(CqlParser.NumberValueContext ctx) {
        return Arrays.asList(ctx.NUMBER().getText());
    }

    /**
     * Non-null results are concatenated into a new list, so neither input list is modified. For
     * example, [a] and [b] give [a, b]. When either side is null, the base visitor's rule decides.
     */
    @Override
    protected List<String> aggregateResult(List<String> aggregate, List<String> nextResult) {
        if (aggregate == null || nextResult == null) {
            return super.aggregateResult(aggregate, nextResult);
        }
        List<String> result = new ArrayList<>(aggregate);
        result.addAll(nextResult);
        return result;
    }
}
