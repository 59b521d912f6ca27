/*
 * Feeds a viewer from an ISetWithListeners input, first in full through getElements and then
 * incrementally: each diff from the set is applied by calling the viewer's add(Object[]) and
 * remove(Object[]) through reflection. Additions pass through the filter before they reach the
 * viewer, while removals are forwarded as they come. Changes are re-published through
 * getKnownElements, and the input's stale flag drives the optional busy handler.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;
import com.ibm.team.repository.rcp.ui.parts.IBusyHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.AcceptAllFilter;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

/**
 * Content provider that provides all of the elements in a set.
 */
public class ConcurrentStructuredContentProvider implements IStructuredContentProvider {

	private ISetWithListeners set = EmptySetWithListeners.getInstance();
	private Display display;
	private Viewer viewer;
	private IFilter filter = AcceptAllFilter.getInstance();
	
	/**
	 * Mirrors the current input and fires only while it has listeners; because it uses the default
	 * realm, the provider must be built inside the realm that is current.
	 */
	private class KnownElementsSet extends AbstractSetWithListeners {

		@Override
		protected Collection computeElements() {
			return set.toCollection();
		}
		
		public void doFireDiff(SetDiff diff) {
			fireDiff(diff);
		}
		
		public void doFireAdd(Object[] toAdd) {
			if(isAllocated() && toAdd.length > 0){
				HashSet toFire = new HashSet((Collection)Arrays.asList(toAdd));
				doFireDiff(SetDiff.createAddition(toFire));
			}
		}
		
		public void doFireRemove(Object[] toRemove) {
			if(isAllocated() && toRemove.length > 0){
				HashSet toFire = new HashSet((Collection)Arrays.asList(toRemove));
				doFireDiff(SetDiff.createRemoval(toFire));
			}
		}

	}
	
	private KnownElementsSet elements = new KnownElementsSet();
	private ISetListener listener = new ISetListener() {

		public void changed(SetDiff diff) {
			// Diffs that arrive after the viewer's control is gone are dropped.
			if (isDisposed()) {
				return;
			}
			Collection added = (Collection) diff.getAdditions();
			Collection removed = (Collection) diff.getRemovals();
			List filtered = new ArrayList();
			for (Iterator iter = added.iterator(); iter.hasNext();) {
				Object object = iter.next();
				if(filter.select(object)) {
					filtered.add(object);
				}				
			}
			doAdd(filtered.toArray());
			
			doRemove(removed.toArray());
		}
		
	};
	private Method addMethod;
	private Method removeMethod;
	private IBusyHandler progressService;
	
	/**
	 * Clears busy on the previous handler before replacing it, and returns this so calls can be
	 * chained.
	 */
	public ConcurrentStructuredContentProvider setProgressService(IBusyHandler progress) {
		endProgress();
		this.progressService = progress;
		return this;
	}
	
	private void endProgress() {
		if(progressService != null) {
			progressService.setBusy(false);
		}
	}
	
	public void setFilter(IFilter filter) {
		this.filter = filter;
	}
	
	private IStaleListener staleListener = new IStaleListener() {
		public void setStale(Object staleObject, boolean isStale) {
			if(isStale) {
				startProgress();
			} else {
				endProgress();
			}
		}
	};
	
	public Object[] getElements(Object inputElement) {
		// Returns the whole input, without the filter that incremental additions go through.
		Object[] result = set.toArray();
		return result;
	}


	private void doAdd(Object[] toAdd) {
		if(toAdd.length > 0) {
			viewer.getSelection();
			try {
				addMethod.invoke(viewer, new Object[] { toAdd }	);
			} catch (IllegalArgumentException e) {
				RepositoryUiPlugin.log(e);
			} catch (IllegalAccessException e) {
				RepositoryUiPlugin.log(e);
			} catch (InvocationTargetException e) {
				// Runtime exceptions from the viewer are rethrown unwrapped; other failures are
				// only logged, and known-element listeners are still notified.
				Throwable t = e.getTargetException();
				if(t instanceof RuntimeException) {
					throw (RuntimeException) t;
				}
				RepositoryUiPlugin.log(e);
			}
			viewer.getSelection();
			
			elements.doFireAdd(toAdd);
		}
	}
	
	private void doRemove(Object[] removed) {
		if(removed.length > 0) {
			try {
				removeMethod.invoke(viewer, new Object[] { removed });
			} catch (IllegalArgumentException e) {
				RepositoryUiPlugin.log(e);
			} catch (IllegalAccessException e) {
				RepositoryUiPlugin.log(e);
			} catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				if(t instanceof RuntimeException) {
					throw (RuntimeException) t;
				}
				RepositoryUiPlugin.log(e);
			}
			
			elements.doFireRemove(removed);
		}

	}

	private void startProgress() {
		if(progressService != null) {
			progressService.setBusy(true);
		}		
	}

	public ISetWithListeners getKnownElements() {
		return elements;
	}

	public void dispose() {
		endProgress();
		// Detaches from the input and reports every known element as removed.
		setInput(null);
	}
	
	private boolean isDisposed() {
		if(viewer.getControl() == null || viewer.getControl().isDisposed()) {
			return true;
		}
		return false;
	}

	public void inputChanged(Viewer newViewer, Object oldInput, Object newInput) {
		
		this.display = newViewer.getControl().getDisplay();
		this.viewer = newViewer;
		// The viewer's add/remove methods are looked up reflectively since they are not part of Viewer
		Class viewerClass = newViewer.getClass(); 
		try {
			addMethod = viewerClass.getMethod("add", new Class[] { Object[].class });
			removeMethod = viewerClass.getMethod("remove", new Class[] { Object[].class });
		} catch (Exception e) {
			// getMethod finds only public methods, so a viewer without public add(Object[]) and
			// remove(Object[]) is rejected here.
			throw new RuntimeException("This content provider only works with viewers that have an add(Object[]) method and a remove(Object[]) method", e);
		}
		
		setInput((ISetWithListeners)newInput);
	}
	
	private void setInput(ISetWithListeners newSet) {
		
		// Null input becomes the empty set, so set is never null after this.
		if(newSet == null) {
			newSet = EmptySetWithListeners.getInstance();
		}
		endProgress(); 
		if(set != null) {
			set.removeListener(listener);
			set.removeStaleListener(staleListener);
			endProgress();
		}
		// The old contents are compared with the new and the difference goes out as one change:
		// old {a, b} and new {b, c} report a as removed and c as added. Listeners are detached
		// from the old set first, so its later changes no longer reach the viewer.
		SetDiff diff =SetDiff.computeDiff(set.toCollection(), newSet.toCollection());
		set = newSet;
		
		elements.doFireDiff(diff);
		
		if(set != null) {
			set.addListener(listener);
			set.addStaleListener(staleListener );
			// An input that is already stale starts the busy indicator at once.
			if(set.isStale()) {
				startProgress();
			}
		}		
	}

}
