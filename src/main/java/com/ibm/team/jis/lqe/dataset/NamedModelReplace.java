/*
 * Marks a named-graph update as a replacement, reporting true for both isDelete and isReplace;
 * NamedModelDelete differs only in isReplace. The two-argument constructor attaches no listener.
 */
package com.ibm.team.jis.lqe.dataset;

import com.hp.hpl.jena.rdf.model.Model;

public class NamedModelReplace extends NamedModelUpdate
{
    public NamedModelReplace(String graphKey, Model graph)
    {
        this(graphKey, graph, null);
    }

    public NamedModelReplace(String graphKey, Model graph, NamedModelUpdateListener updateListener)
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
        return true;
    }

}
