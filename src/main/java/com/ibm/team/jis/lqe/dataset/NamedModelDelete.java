/*
 * Marks a named-graph update as a plain delete, with isDelete true and isReplace false. The
 * one-argument constructor passes null for both the graph and the listener.
 */
package com.ibm.team.jis.lqe.dataset;

import com.hp.hpl.jena.rdf.model.Model;

public class NamedModelDelete extends NamedModelUpdate
{
    public NamedModelDelete(String graphKey)
    {
        this(graphKey, null, null);
    }

    public NamedModelDelete(String graphKey, Model graph, NamedModelUpdateListener updateListener)
    {
        super(graphKey, graph, updateListener);
    }

    @Override
    public boolean isDelete()
    {
        return true;
    }

    @Override
    public boolean isReplace()
    {
        return false;
    }

}
