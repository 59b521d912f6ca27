package com.ibm.team.calm.foundation.rcp.ui.preview;

import com.ibm.team.calm.foundation.client.preview.ResourceReferenceResolver;
import com.ibm.team.calm.foundation.common.preview.IResourceReferenceResolver;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

public class ResourceReferenceContentProvider implements IStructuredContentProvider {

	private final IResourceReferenceResolver fResolver;
	private final ITeamRepository fTeamRepository;
	private IResourceReferenceResolver.IResourceReferenceListener fResolveListener; 
	
	/**
	 * A null repository is rejected here, so every makeResolvable call below always gets a
	 * non-null repository.
	 */
	public ResourceReferenceContentProvider(ITeamRepository teamRepository) throws IllegalArgumentException {
		if (teamRepository == null) {
			throw new IllegalArgumentException();
		}
		fTeamRepository = teamRepository;
		fResolver = new ResourceReferenceResolver();
	}
	
	public Object[] getElements(final Object inputElement) {
		// Only array inputs are expanded; any other input, including null, shows no elements.
		if (inputElement instanceof Object[]) {
			return triggerElementResolution((Object[])inputElement);
		}
				
		return new Object[0];
	}

	public void inputChanged(final Viewer viewer, Object oldInput,
			Object newInput) {
		if (viewer instanceof StructuredViewer) {
			// Resolution runs in the background, so this listener refreshes the affected rows once
			// references are resolved.
			fResolveListener = new IResourceReferenceResolver.IResourceReferenceListener() {
				public void referencesUpdated(final List<IReference> references) {
					final Control control = viewer.getControl();
					if (control != null && !control.isDisposed()) {
						if (references != null) {
							// SWT widgets may only be touched on the UI thread, so the refresh is
							// posted there. Disposed controls and null lists are skipped.
							control.getDisplay().asyncExec(new Runnable() {
								public void run() {
									((StructuredViewer)viewer).update(references.toArray(), null);
								}});
						}
					}
				}
			};
			fResolver.addReferencesListener(fResolveListener);
		} else {
			// A viewer that is not a StructuredViewer cannot be refreshed, so the listener is
			// detached.
			fResolver.removeReferencesListener(fResolveListener);
			fResolveListener = null;
		}
	}

	public void dispose() {
	}
	
	/**
	 * Triggers the resolution of the single given element if it is a reference.
	 * 
	 * @param element the single element to be resolved (if it is a reference)
	 * 
	 * @return the element that needs to be passed to the label provider for the
	 *         actual resolution. If the passed element is already a reference,
	 *         then it will be made 'resolvable' and returned. Otherwise the
	 *         passed element will be returned without further processing
	 * 
	 */
	protected Object triggerElementResolution(final Object element) {
		// need to make sure that the element is an IReference, otherwise we
		// don't know how to convert it into an IResourceReference and can't do
		// anything useful with it
		if (element instanceof IReference) {
			IReference resolvable = fResolver.makeResolvable((IReference)element, fTeamRepository);
			fResolver.resolveInBackground(Arrays.asList(resolvable));
			// The resolvable wrapper is returned instead of the original, so the label provider
			// receives the object being resolved.
			return resolvable;
		}
		return element;
	}
	
	/**
	 * Triggers the resolution of the given array of elements, if they are
	 * references.
	 * 
	 * @param elements the array of elements to be resolved (if they are
	 *            references)
	 * 
	 * @return an array with all elements that needs to be passed to the label
	 *         provider for the actual resolution (theses are the elements after
	 *         making them 'resolvable')
	 */
	protected Object[] triggerElementResolution(final Object[] elements)
	{
		// Only resolve if the first element is a reference; elements that
		// are not references are skipped within the loop
		if (elements.length > 0 && elements[0] instanceof IReference) {
			List<IReference> resolvable = new ArrayList<IReference>();
			for (Object cur : elements) {
				if (cur instanceof IReference) {
					resolvable.add(fResolver.makeResolvable(
						(IReference) cur, fTeamRepository));
				}
			}
			fResolver.resolveInBackground(resolvable);
			// Non-references are dropped, so the result can be shorter than the input: [ref, "x",
			// ref] gives two elements.
			return resolvable.toArray();
		}
		// An empty array, or one whose first element is not a reference, is returned as is.
		return elements;
	}
}
