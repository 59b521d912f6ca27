/*
 * Supplies tree children: a root collection becomes the top-level set, files are leaves, and other
 * resources get a ResourceQuery run through the stored runner.
 */
package com.ibm.team.internal.filesystem.ui.ignore;

import com.ibm.team.internal.filesystem.ui.queries.ResourceQuery;
import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import java.util.Collection;

import org.eclipse.core.resources.IResource;

public class ResourceTreeProvider implements ITreeProvider {

	/**
	 * Shared by every ResourceQuery built here.
	 */
	final IOperationRunner runner;
	
	public ResourceTreeProvider(IOperationRunner runner) {
		this.runner = runner;
	}
	
	public ISetWithListeners<?> getChildren(Object element) {
		if (element instanceof Collection) {
			// top level
			return new AbstractSetWithListeners<Object>() {

				@Override
				protected Collection<Object> computeElements() {
					// Hands back the given collection itself as the top-level items.
					return (Collection<Object>)element;
				}				
			};
		}
		
		// Anything neither a Collection nor an IResource throws ClassCastException here.
		IResource resource = (IResource) element;
		if (resource.getType() == IResource.FILE)
			return null;
		return new ResourceQuery(runner, resource);
	}

}
