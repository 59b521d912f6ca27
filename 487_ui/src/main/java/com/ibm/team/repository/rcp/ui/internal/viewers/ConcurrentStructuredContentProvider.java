/*
 * Keeps a viewer in step with an ISetWithListeners input. When the viewer sets the input,
 * inputChanged looks up the viewer's public add(Object[]) and remove(Object[]) methods, and
 * setInput moves the set and stale listeners from the old input to the new one. Each change
 * reported by the input is applied to the viewer through those methods. It is then repeated to the
 * known-elements set, so other code can follow what the viewer holds. Stale notifications from the
 * input turn the optional busy handler on and off.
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
 * A content provider that keeps its associated viewer in sync with an
 * ISetWithListeners input.
 *
 */
public class ConcurrentStructuredContentProvider implements IStructuredContentProvider {
	/**
	 * The set of elements currently also known by the viewer.
	 */
	private ISetWithListeners set = EmptySetWithListeners.getInstance();
	
	// Currently assigned display
	private Display display;

	// Currently assigned viewer
	private Viewer viewer;
	
	/**
	 * Applied only to additions that arrive through the set listener; removals are passed on
	 * unfiltered, so elements already in the viewer can always be removed.
	 */
	private IFilter filter = AcceptAllFilter.getInstance();
	
	/**
	 * Computes its contents on demand from the current input, and re-fires the diffs this provider
	 * applies to the viewer.
	 */
	private class KnownElementsSet extends AbstractSetWithListeners {

		protected Collection computeElements() {
			 return set.toCollection();
		};

		public void doFireDiff(SetDiff diff) {
			fireDiff(diff);
		}
		
		/**
		 * Diffs are fired only while the set is allocated, which happens once it has a listener,
		 * and never for an empty array.
		 */
		public void doFireAdd (Object[] toAdd) {
			// Fire an aciton if and only if this object is allocated
			if (isAllocated() && toAdd.length>0) {
				final HashSet toFire = new HashSet(Arrays.asList(toAdd));
				doFireDiff(SetDiff.createAddition(toFire));
			}
		}

		public void doFireRemove(Object[] toRemove) {
			if (isAllocated() && toRemove.length>0) {
				final HashSet toFire = new HashSet(Arrays.asList(toRemove));
				doFireDiff(SetDiff.createRemoval(toFire));
			}
		}
	};
	private KnownElementsSet elements = new KnownElementsSet();

	private ISetListener listener = new ISetListener () {
		public void changed(SetDiff diff) {
			if (isDisposed()) {
				return;
			}
			Collection added = diff.getAdditions();
			Collection removed = diff.getRemovals();
			
			List filtered = new ArrayList();
			for (Iterator iterator = added.iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				if (filter.select(object)) {
					filtered.add(object);
				}
			}
			
			// Only the additions that pass the filter reach the viewer.
			doAdd(filtered.toArray());
			doRemove(removed.toArray());
		}
	};
	private Method addMethod;
	private Method removeMethod;
	private IBusyHandler progressService;
	private IStaleListener staleListener = new IStaleListener () {
		public void setStale(Object staleObject, boolean isStale) {
			if (isStale) {
				startProgress();
			} else {
				endProgress();
			}
		}
	};
	
	/**
	 * The current handler is cleared before it is replaced, so a handler that gets swapped out is
	 * not left busy; returns this for chaining.
	 */
	public ConcurrentStructuredContentProvider setProgressService (IBusyHandler progress) {
		endProgress();
		progressService = progress;
		return this;
	}

	private void endProgress() {
		if (progressService!=null) {
			progressService.setBusy(false);
		}
	}

	public void setFilter(IFilter filter) {
		this.filter = filter; 
	}
	
	public Object[] getElements(Object inputElement) {
		return set.toArray();
	}
	
	/**
	 * Adds elements to the viewer through its add(Object[]) method, which is
	 * called reflectively, and notifies listeners of the known elements.
	 * 
	 * @param toAdd elements to add
	 */
	private void doAdd(Object [] toAdd) {
		if (toAdd.length==0) {
			return;
		}

		viewer.getSelection();
		try {
			// The array is wrapped so that reflection passes it as the single Object[] argument
			// instead of spreading it as varargs.
			addMethod.invoke(viewer, new Object []{toAdd});
		} catch (IllegalArgumentException e) {
			RepositoryUiPlugin.log(e);
		} catch (IllegalAccessException e) {
			RepositoryUiPlugin.log(e);
		} catch (InvocationTargetException e1) {
			// Runtime exceptions thrown by the viewer are rethrown unwrapped; any other cause is
			// only logged.
			final Throwable t = e1.getTargetException();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			RepositoryUiPlugin.log(e1);
		}
		viewer.getSelection();
		elements.doFireAdd(toAdd);
	}

	private void doRemove(Object[] removed) {
		if (removed.length>0) {
			try {
				removeMethod.invoke(viewer, new Object []{removed});
			} catch (IllegalArgumentException e) {
				RepositoryUiPlugin.log(e);
			} catch (IllegalAccessException e) {
				RepositoryUiPlugin.log(e);
			} catch (InvocationTargetException e1) {
				final Throwable t = e1.getTargetException();
				if (t instanceof RuntimeException) {
					throw (RuntimeException) t;
				}
				RepositoryUiPlugin.log(e1);
			}
			elements.doFireRemove(removed);
		}
	}

	public ISetWithListeners getKnownElements() {
		return elements;
	}

	public void dispose() {
		endProgress();
		// A null input becomes the empty set, which detaches both listeners from the previous
		// input.
		setInput(null); // remove listeners
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		display = viewer.getControl().getDisplay();
		
		this.viewer = viewer;
		try {
			// getMethod finds only public methods, so a viewer whose add or remove is not public
			// fails here.
			addMethod = viewer.getClass().getMethod("add", 
					new Class [] {Object[].class});
			
			removeMethod = viewer.getClass().getMethod("remove", 
					new Class [] {Object[].class});
		} catch (Exception e1) {
			throw new RuntimeException("This content provider only works with viewers " +
				"that have an add(Object[]) method and a remove(Object[]) method", e1);
		}
		setInput((ISetWithListeners)newInput);
	}
	
	private void setInput (ISetWithListeners newSet) {
		if (newSet==null) {
			newSet = EmptySetWithListeners.getInstance();
		}
		endProgress();
		if (set!=null) {
			set.removeListener(listener);
			set.removeStaleListener(staleListener);
			endProgress();
		}
		
		// The diff is computed before the field is replaced, so listeners on the known elements
		// see the change from the old contents to the new ones.
		SetDiff diff = SetDiff.computeDiff(set.toCollection(), newSet.toCollection());
		set = newSet;
		elements.doFireDiff(diff);
		if (set!=null) {
			set.addListener(listener);
			set.addStaleListener(staleListener);
			// A stale listener fires only on later transitions, so an input that is already stale
			// must start the busy state here.
			if (set.isStale()) {
				startProgress();
			}
		}
	}

	private void startProgress() {
		if (progressService!=null) {
			progressService.setBusy(true);
		}
	}
	
	/**
	 * @return true if the viewer's control is missing or disposed
	 */
	private boolean isDisposed() {
		if (viewer.getControl()==null || viewer.getControl().isDisposed()) {
			return true;
		} else {
			return false;
		}
	}

}
