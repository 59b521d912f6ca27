/*
 * Pairs a node symbol with a NodeConstraint and, when applied to a TripleQuery, sets that
 * constraint on the first node whose symbol matches; a query with no such node is left unchanged.
 */
package com.ibm.team.sparql.parser;

import com.ibm.tyto.query.model.NodeConstraint;
import com.ibm.tyto.query.model.QueryNode;
import com.ibm.tyto.query.model.TripleQuery;

import java.util.Iterator;

public class ConstraintAction
{
    public String symbol;
    public NodeConstraint constraint;
    
    public ConstraintAction(String symbol, NodeConstraint constraint)
    {
        this.symbol = symbol;
        this.constraint = constraint;
    }

    public void applyTo(TripleQuery query)
    {
        QueryNode targetNode = findTarget(query);
        if (targetNode != null)
            targetNode.setConstraint(constraint);
    }

    private QueryNode findTarget(TripleQuery query)
    {
        Iterator iterator = query.nodes().iterator();
        while (iterator.hasNext())
        {
            QueryNode curr = (QueryNode) iterator.next();
            // Each node's symbol must be non-null, since equals is called on it.
            if (curr.getSymbol().equals(symbol))
                return curr;
        }
        return null;
    }
}
