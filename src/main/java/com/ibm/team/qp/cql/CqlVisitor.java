/*
 * Parse-tree visitor whose default child walk yields the first non-null child result, not the last
 * one.
 */
package com.ibm.team.qp.cql;

import com.ibm.team.qp.cql.internal.generated.CqlBaseVisitor;

public class CqlVisitor<T> extends CqlBaseVisitor<T> {

    @Override
    protected T aggregateResult(T aggregate, T nextResult) {
        return nonNullOf(aggregate, nextResult);
    }

    private T nonNullOf(T aggregate, T nextResult) {
        // Once a child returns non-null, later results are ignored: children giving null, "a", "b"
        // yield "a".
        return aggregate == null ? nextResult : aggregate;
    }

}
