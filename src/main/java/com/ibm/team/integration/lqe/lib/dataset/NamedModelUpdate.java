/*
 * Base type for a queued change to one named graph. It holds the graph URI and model from
 * NamedModel, three kind flags fixed at construction, an optional listener and a completion flag.
 * setComplete marks the update done and then notifies the listener. Equality and hashing use the
 * inherited fields plus the flags.
 */
package com.ibm.team.integration.lqe.lib.dataset;

import com.hp.hpl.jena.rdf.model.Model;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NamedModelUpdate extends NamedModel {

    final NamedModelUpdateListener updateListener;
    /**
     * Atomic, so a completion set on one thread is visible to isCompleted on another.
     */
    AtomicBoolean _isCompleted = new AtomicBoolean(false);
    private final boolean delete, replace, patch;

    public NamedModelUpdate(String graphURI, Model m, NamedModelUpdateListener updateListener, boolean delete, boolean replace,
        boolean patch) {
        super(graphURI, m);
        this.updateListener = updateListener;
        this.delete = delete;
        this.replace = replace;
        this.patch = patch;
    }

    public final boolean isDelete() {
        return delete;
    }

    public final boolean isReplace() {
        return replace;
    }

    public final boolean isPatch() {
        return patch;
    }

    // The completion state is not part of hashCode & equals.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Uses 1231 and 1237 for true and false, as Boolean.hashCode does, in the fixed order
        // delete, patch, replace.
        result = prime * result + (delete ? 1231 : 1237);
        result = prime * result + (patch ? 1231 : 1237);
        result = prime * result + (replace ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        NamedModelUpdate other = (NamedModelUpdate) obj;
        if (delete != other.delete)
            return false;
        if (patch != other.patch)
            return false;
        if (replace != other.replace)
            return false;
        return true;
    }

    /**
     * The result of compareAndSet is ignored, so the listener is called on every call, including
     * repeat calls. If the listener throws, the flag has already been set.
     */
    public void setComplete() throws DatasetProviderException {
        _isCompleted.compareAndSet(false, true);
        if (updateListener != null) {
            updateListener.updatedNamedModel(this);
        }
    }

    public boolean isCompleted() {
        return _isCompleted.get();
    }
}
