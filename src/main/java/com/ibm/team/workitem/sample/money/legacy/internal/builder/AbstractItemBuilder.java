/*
 * Base for builders that turn a described item into a repository item. Subclasses supply doBuild,
 * and the final build method follows it with a post-build step. That step registers the result in
 * the shared sample context and then notifies listeners. The context also resolves the other
 * artifacts a subclass depends on.
 */
package com.ibm.team.workitem.sample.money.legacy.internal.builder;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;

/**
 * Abstract item builder. It provides a generic api for resolving artifact 
 * dependencies, handling item built listeners and other hooks subclasses
 * might need.
 */
public abstract class AbstractItemBuilder<T extends IItem> implements IItemBuilder<T> {
    /**
     * Eclipse ListenerList ignores a listener that is already present, so each listener is called
     * only once per notified item.
     */
    private final ListenerList fBuiltListeners = new ListenerList();
    private IPredefinedArtifact<T> fItemDescriptor;
    private IPredefinedSampleContext fContext;

    public AbstractItemBuilder(IPredefinedSampleContext context) {
        fContext = context;
    }

    @Override
    public void addItemBuiltListener(IItemBuiltListener<T> listener) {
        fBuiltListeners.add(listener);
    }

    @Override
    public final T build(IProgressMonitor monitor) throws TeamRepositoryException {
        T result = doBuild(monitor);
        doPostBuild(result);
        return result;
    }
    
    
    /**
     * Must be called before build, otherwise the result is never registered in the context.
     */
    protected IItemBuilder<T> setPredefined(IPredefinedArtifact<T> descriptor) {
    	fItemDescriptor = descriptor;
        return this;
    }

    protected <A> A resolve(IArtifactIdentifier<A> artifact) throws TeamRepositoryException {
        return fContext.getArtifact(artifact);
    }

	/**
	 * Registration comes before notification, so the item is already in the context when listeners
	 * run.
	 */
	protected void doPostBuild(T result) {
		if (fItemDescriptor != null) {
        	fContext.registerArtifact(fItemDescriptor, result);
        }
        doNotifyItemBuilt(result);
	}

	protected IPredefinedSampleContext getContext() {
		return fContext;
	}
	
    /**
     * Creates the item.
     */
    protected abstract T doBuild(IProgressMonitor monitor) throws TeamRepositoryException;

    private void doNotifyItemBuilt(T item) {
        for (Object listener : fBuiltListeners.getListeners()) {
        	((IItemBuiltListener)listener).built(item);
        }
    }

}
