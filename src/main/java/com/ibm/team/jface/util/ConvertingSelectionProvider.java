package com.ibm.team.jface.util;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * A selection provider that shows the selection of another one in another form, such as the model
 * elements behind the elements of a viewer. Subclasses say how a selection of the other provider
 * is converted ({@link #convertFrom(ISelection)}) and, if selections set here need it, how to
 * convert back ({@link #convertTo(ISelection)}).
 * <p>
 * The provider listens to the other one only while listeners are registered here.
 * </p>
 */
public abstract class ConvertingSelectionProvider implements ISelectionProvider {

	private final ISelectionProvider fProvider;

	private final ListenerList fListeners = new ListenerList();

	private final ISelectionChangedListener fProviderListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			fireSelectionChanged(convertFrom(event.getSelection()));
		}
	};

	/**
	 * @param provider the selection provider whose selection is converted
	 */
	public ConvertingSelectionProvider(ISelectionProvider provider) {
		fProvider = provider;
	}

	/**
	 * Converts a selection of the other provider into the selection this one gives.
	 */
	protected abstract ISelection convertFrom(ISelection viewerSelection);

	/**
	 * Converts a selection set on this provider into one of the other provider. Unless overridden,
	 * the selection is passed on as it is.
	 */
	public ISelection convertTo(ISelection selection) {
		return selection;
	}

	public synchronized void addSelectionChangedListener(ISelectionChangedListener listener) {
		if (fListeners.isEmpty()) {
			fProvider.addSelectionChangedListener(fProviderListener);
		}
		fListeners.add(listener);
	}

	public synchronized void removeSelectionChangedListener(ISelectionChangedListener listener) {
		fListeners.remove(listener);
		if (fListeners.isEmpty()) {
			fProvider.removeSelectionChangedListener(fProviderListener);
		}
	}

	public ISelection getSelection() {
		return convertFrom(fProvider.getSelection());
	}

	public void setSelection(ISelection selection) {
		fProvider.setSelection(convertTo(selection));
	}

	private void fireSelectionChanged(ISelection selection) {
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		Object[] listeners = fListeners.getListeners();
		for (Object listener : listeners) {
			((ISelectionChangedListener) listener).selectionChanged(event);
		}
	}
}
