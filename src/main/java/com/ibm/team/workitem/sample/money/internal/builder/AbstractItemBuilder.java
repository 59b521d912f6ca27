/*
 * Base for builders that create one repository item. build runs the subclass's doBuild and then
 * doPostBuild. doPostBuild records the result in the shared sample context under the predefined
 * descriptor, if one was set, and then tells every registered listener about it.
 */
package com.ibm.team.workitem.sample.money.internal.builder;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;

public abstract class AbstractItemBuilder<T extends IItem> implements IItemBuilder<T> {
	
	private IPredefinedSampleContext fContext;
	/**
	 * Adding the same listener twice has no effect, since ListenerList ignores duplicates, so each
	 * listener hears about each built item once.
	 */
	private final ListenerList fBuiltListeners = new ListenerList();
	private IPredefinedArtifact<T> fItemDescriptor;
	
	public AbstractItemBuilder(IPredefinedSampleContext context) {
		fContext = context;
	}
	
	public void addItemBuiltListener(IItemBuiltListener<T> listener) {
		fBuiltListeners.add(listener);
	}

	/**
	 * Final so the post-build step of registration and notification cannot be skipped; a subclass
	 * changes only doBuild.
	 */
	public final T build(IProgressMonitor monitor) throws TeamRepositoryException {
		T t = doBuild(monitor);
		doPostBuild(t);
		return t;
	}
	
	protected IItemBuilder<T> setPredefined(IPredefinedArtifact<T> descriptor) {
		fItemDescriptor = descriptor;
		return this;
	}
	
	protected <A> A resolve(IArtifactIdentifier<A> artifact) throws TeamRepositoryException {
		return fContext.getArtifact(artifact);
	}
	
	protected abstract T doBuild(IProgressMonitor monitor) throws TeamRepositoryException;
	
	protected void doPostBuild(T result) {
		if (fItemDescriptor != null)
			fContext.registerArtifact(fItemDescriptor, result);
		doNotifyItemBuilt(result);
	}
	
	protected IPredefinedSampleContext getContext() {
		return fContext;
	}
	
	private void doNotifyItemBuilt(T item) {
		for (Object listener : fBuiltListeners.getListeners())
			((IItemBuiltListener<T>)listener).built(item);
	}
}
