package com.ibm.team.jface.internal.dashboard.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Control;

/**
 * The selection provider of a view that holds several sections, each with its own selection
 * providers. The provider that most recently changed its selection, or whose viewer most recently
 * got the focus, is the active one: this provider gives its selection and tells its listeners
 * about its changes. With no active provider the selection is empty.
 */
public class MultiTrackingSelectionProvider implements ISelectionProvider {

	private final List<ISelectionProvider> fProviders = new ArrayList<ISelectionProvider>();

	private final ListenerList fListeners = new ListenerList();

	private ISelectionProvider fActive;

	/**
	 * Tracks the given provider; a viewer's provider stops being tracked when its control is
	 * disposed.
	 */
	public void registerControl(final ISelectionProvider provider) {
		if (provider == null || fProviders.contains(provider)) {
			return;
		}
		fProviders.add(provider);
		provider.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				fActive = provider;
				fireSelectionChanged(event.getSelection());
			}
		});
		if (provider instanceof Viewer) {
			Control control = ((Viewer) provider).getControl();
			if (control != null && !control.isDisposed()) {
				control.addFocusListener(new FocusAdapter() {
					@Override
					public void focusGained(FocusEvent e) {
						if (fActive != provider) {
							fActive = provider;
							fireSelectionChanged(provider.getSelection());
						}
					}
				});
				control.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						fProviders.remove(provider);
						if (fActive == provider) {
							clearActiveSelectionProvider();
						}
					}
				});
			}
		}
	}

	/**
	 * @return the active provider, or <code>null</code> if there is none
	 */
	public ISelectionProvider getActiveSelectionProvider() {
		return fActive;
	}

	/**
	 * Leaves no provider active; listeners are told that the selection is empty.
	 */
	public void clearActiveSelectionProvider() {
		if (fActive != null) {
			fActive = null;
			fireSelectionChanged(StructuredSelection.EMPTY);
		}
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		fListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		fListeners.remove(listener);
	}

	public ISelection getSelection() {
		return fActive != null ? fActive.getSelection() : StructuredSelection.EMPTY;
	}

	public void setSelection(ISelection selection) {
		if (fActive != null) {
			fActive.setSelection(selection);
		}
	}

	private void fireSelectionChanged(ISelection selection) {
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (Object listener : fListeners.getListeners()) {
			((ISelectionChangedListener) listener).selectionChanged(event);
		}
	}
}
