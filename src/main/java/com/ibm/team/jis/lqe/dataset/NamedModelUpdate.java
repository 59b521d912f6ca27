/*
 * Base for named-graph changes. It carries the key and graph through NamedModel, a completion flag
 * that turns true once setComplete runs, and an optional listener told of each completion.
 */
package com.ibm.team.jis.lqe.dataset;

import com.hp.hpl.jena.rdf.model.Model;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NamedModelUpdate extends NamedModel
{
    final NamedModelUpdateListener updateListener;
    AtomicBoolean _isCompleted;

    public NamedModelUpdate(String graphKey, Model graph, NamedModelUpdateListener updateListener)
    {
        super(graphKey, graph);

        this._isCompleted = new AtomicBoolean(false);
        this.updateListener = updateListener;
    }

    public abstract boolean isDelete();
    public abstract boolean isReplace();

    public void setComplete() throws DatasetProviderException
    {
        // The flag is set before the listener runs, so the listener already sees isCompleted as
        // true. If the listener throws, the flag stays set.
        _isCompleted.compareAndSet(false, true);

        if (updateListener != null)
        {
            updateListener.updatedNamedModel(this);
        }
    }

    public boolean isCompleted()
    {
        return _isCompleted.get();
    }
}
