/*
 * Builds a union of triple queries. Nodes and arcs are made in a scratch base query, and addArc
 * copies each arc into every branch query. Each union call doubles or quadruples the branches by
 * cloning and gives each part a different pair of constraints. getFinalTripleQuery then folds the
 * branches together. addResult and setExact act only on branches existing when called.
 */
package com.ibm.team.sparql.parser;

import com.ibm.tyto.query.model.QueryArc;
import com.ibm.tyto.query.model.QueryNode;
import com.ibm.tyto.query.model.TripleQuery;

public class QueryBuilder
{
    /**
     * One cloning round doubles the branch array; two rounds quadruple it.
     */
    private static final int CLONE_ONCE = 2;
    private static final int CLONE_TWICE = 4;
    /**
     * Starts with one empty branch and grows only through cloneAllQueries.
     */
    private TripleQuery[] tripleQueries = new TripleQuery[1];
    private TripleQuery baseQuery;
    
    public QueryBuilder()
    {
        baseQuery = new TripleQuery();
        tripleQueries[0] = new TripleQuery();
    }
    
    public TripleQuery getFinalTripleQuery()
    {
        // Folds left: branches A, B, C give A.union(B).union(C), and a single branch is returned
        // as is.
        TripleQuery ret = null;
        for (TripleQuery query : tripleQueries)
        {
            if (ret == null)
                ret = query;
            else
                ret = ret.union(query);
        }
        return ret;
    }
    
    public void addResult(String symbol)
    {
        for (TripleQuery query : tripleQueries)
        {
            query.addResult(symbol);
        }
    }

    public QueryArc arc()
    {
        return baseQuery().arc();
    }
    
    public QueryArc arc(String subjectSymbol, String predicateSymbol, String objectSymbol)
    {
        return baseQuery.arc(subjectSymbol, predicateSymbol, objectSymbol);
    }
    
    public QueryNode node()
    {
        return baseQuery().node();
    }
    
    public QueryNode node(String symbol)
    {
        return baseQuery().node(symbol);
    }
    
    public void addArc(QueryArc arc)
    {
        for (int i = 0; i < tripleQueries.length; i++)
            addArcToQuery(arc, tripleQueries[i]);
        // The arc now lives as copies in each branch, so the scratch copy is dropped.
        baseQuery().discard(arc);
    }
    
    public void setExact(String symbol, String type, Object value)
    {
        for (TripleQuery query : tripleQueries)
        {
            QueryNode targetNode = query.node(symbol);
            targetNode.setExact(type, value);
        }
    }

    private void addArcToQuery(QueryArc arc, TripleQuery query)
    {
        // Each end is matched in the target branch by symbol, carrying any constraint, then joined
        // by a fresh arc there.
        QueryNode subject = cloneNode(arc.getSubject(), query);
        QueryNode predicate = cloneNode(arc.getPredicate(), query);
        QueryNode object = cloneNode(arc.getObject(), query);
        QueryArc newArc = query.arc();
        newArc.setSubject(subject);
        newArc.setPredicate(predicate);
        newArc.setObject(object);
    }    

    // A null term reduces the union to three terms, the other pair's
    // remaining term being applied to every branch.
    public void union(ConstraintAction lhs1, ConstraintAction rhs1,
                      ConstraintAction lhs2, ConstraintAction rhs2)
    {
        // Example: with lhs1 null, the first half of the branches gets rhs1 and lhs2, the second
        // half rhs1 and rhs2.
        if (lhs1 == null)
            union3Terms(rhs1, lhs2, rhs2);
        else if (rhs1 == null)
            union3Terms(lhs1, lhs2, rhs2);
        else if (lhs2 == null)
            union3Terms(rhs2, lhs1, rhs1);
        else if (rhs2 == null)
            union3Terms(lhs2, lhs1, rhs1);
        else
            union4Terms(lhs1, rhs1, lhs2, rhs2);
    }

    private void union3Terms(ConstraintAction outer, ConstraintAction lhs, ConstraintAction rhs)
    {
        // Originals fill the first half and clones the second; 3 branches become 6, with indexes
        // 0-2 given outer and lhs, 3-5 outer and rhs.
        cloneAllQueries(CLONE_ONCE);
        for (int i = 0; i < tripleQueries.length/2; i++)
        {
            outer.applyTo(tripleQueries[i]);
            lhs.applyTo(tripleQueries[i]);
        }
        for (int i = tripleQueries.length/2; i < tripleQueries.length; i++)
        {
            outer.applyTo(tripleQueries[i]);
            rhs.applyTo(tripleQueries[i]);
        }
    }

    private void union4Terms(ConstraintAction lhs1, ConstraintAction rhs1,
                             ConstraintAction lhs2, ConstraintAction rhs2)
    {
        // Quadrupling makes four equal quarters, each given one pairing of (lhs1 or rhs1) with
        // (lhs2 or rhs2); from 2 branches, indexes 0-1, 2-3, 4-5 and 6-7.
        cloneAllQueries(CLONE_TWICE);
        int offset = 0;
        int length = tripleQueries.length/4;
        for (int i = offset; i < offset + length; i++)
        {
            lhs1.applyTo(tripleQueries[i]);
            lhs2.applyTo(tripleQueries[i]);
        }
        offset += length;
        for (int i = offset; i < offset + length; i++)
        {
            lhs1.applyTo(tripleQueries[i]);
            rhs2.applyTo(tripleQueries[i]);
        }
        offset += length;
        for (int i = offset; i < offset + length; i++)
        {
            rhs1.applyTo(tripleQueries[i]);
            lhs2.applyTo(tripleQueries[i]);
        }
        offset += length;
        for (int i = offset; i < offset + length; i++)
        {
            rhs1.applyTo(tripleQueries[i]);
            rhs2.applyTo(tripleQueries[i]);
        }
    }

    private void cloneAllQueries(int multiplier)
    {
        // Originals are cloned into the next block, and when quadrupling that doubled block is
        // cloned again, so branches A, B become A, B, A', B', A'', B'', A''', B''' and each
        // quarter matches the originals in order.
        TripleQuery[] newQueries = new TripleQuery[tripleQueries.length * multiplier];
        System.arraycopy(tripleQueries, 0, newQueries, 0, tripleQueries.length);
        int offset = tripleQueries.length;
        for (int i = 0; i < offset; i++)
        {
            newQueries[i + offset] = tripleQueries[i].cloneQuery();
        }
        if (multiplier == CLONE_TWICE)
        {
            offset = tripleQueries.length * CLONE_ONCE;
            for (int i = 0; i < offset; i++)
                newQueries[i + offset] = newQueries[i].cloneQuery();
        }
        tripleQueries = newQueries;
    }
    
    private QueryNode cloneNode(QueryNode originalNode, TripleQuery targetQuery)
    {
        // A null source constraint is not copied, so the target node then keeps its own.
        QueryNode ret = targetQuery.node(originalNode.getSymbol());
        if (originalNode.getConstraint() != null)
            ret.setConstraint(originalNode.getConstraint());
        return ret;
    }

    private TripleQuery baseQuery()
    {
        return baseQuery;
    }
}
