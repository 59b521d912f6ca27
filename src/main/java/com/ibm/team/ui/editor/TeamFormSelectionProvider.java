/*
 * Combines several selection providers, each registered against a control, into one provider: the
 * provider of the last activated registered control becomes active, and only its events reach this
 * object's listeners. Activation moves the internal listeners from the old active provider to the
 * new one and at once fires the new selection to both normal and post listeners. Disposing a
 * registered control removes it from the map through the control listener. getSelection and
 * setSelection forward to the active provider and act as empty or no-op while none is active.
 */
package com.ibm.team.ui.editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class TeamFormSelectionProvider implements IPostSelectionProvider {
	
	/**
	 * Forwards a change only when it comes from the active provider. A provider without
	 * post-selection support also has its normal events delivered to post listeners, so post
	 * listeners hear its changes too.
	 */
	private class InternalSelectionListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			if (event.getSelectionProvider() == fActiveProvider) {
				fireSelectionChanged(fListeners, event);
				if (!(fActiveProvider instanceof IPostSelectionProvider)) {
					fireSelectionChanged(fPostListeners, event);
				}
			}
		}
	}

	/**
	 * Post events from any provider other than the active one are ignored.
	 */
	private class InternalPostSelectionListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			if (event.getSelectionProvider() == fActiveProvider)
				fireSelectionChanged(fPostListeners, event);
		}
	}

	/**
	 * One instance serves all registered controls: Activate makes the control's provider active,
	 * and disposal removes the control's entry.
	 */
	private class InternalControlListener implements DisposeListener, Listener {
		public void handleEvent(Event event) {
			if (event.type == SWT.Activate)
				handleActivated((Control) event.widget);
		}
		public void widgetDisposed(DisposeEvent e) {
			removeSelectionProvider((Control) e.widget);
		}
		public void install(Control control) {
			control.addDisposeListener(this);
			control.addListener(SWT.Activate, this);
		}
		/**
		 * Skipped for a disposed control, since SWT throws when listeners are removed from a
		 * disposed widget.
		 */
		public void uninstall(Control control) {
			if (control.isDisposed())
				return;
			control.removeListener(SWT.Activate, this);
			control.removeDisposeListener(this);
		}
	}
	
	private ListenerList fListeners = new ListenerList();
	private ListenerList fPostListeners = new ListenerList();
	/**
	 * Keyed by control with the provider as value; registering the same control again replaces its
	 * provider.
	 */
	private Map/*<Control,ISelectionProvider>*/ fProvidersToControls = new HashMap();
	/**
	 * Stays null until a registered control is activated; activating an unregistered control sets
	 * it back to null.
	 */
	private ISelectionProvider fActiveProvider = null;
	
	private InternalControlListener fControlListener= new InternalControlListener();
	private ISelectionChangedListener fSelectionListener= new InternalSelectionListener();
	private ISelectionChangedListener fPostSelectionListener= new InternalPostSelectionListener();
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IPostSelectionProvider#addPostSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void addPostSelectionChangedListener(ISelectionChangedListener listener) {
		fPostListeners.add(listener);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// ListenerList keeps each listener once, so adding the same listener again has no effect.
		fListeners.add(listener);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IPostSelectionProvider#removePostSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void removePostSelectionChangedListener(ISelectionChangedListener listener) {
		fPostListeners.remove(listener);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		fListeners.remove(listener);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {
		// If the active provider's widget is disposed, the empty selection is returned instead of
		// the SWT exception; other SWT errors still propagate. With no active provider the empty
		// selection is returned as well.
		ISelectionProvider provider = fActiveProvider;
		if (provider != null)
			try {
				return provider.getSelection();
			} catch (SWTException exception) {
				if (exception.code != SWT.ERROR_WIDGET_DISPOSED)
					throw exception;
			}
		return StructuredSelection.EMPTY;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(ISelection selection) {
		// With no active provider the selection is dropped.
		ISelectionProvider provider = fActiveProvider;
		if (provider != null)
			provider.setSelection(selection);
	}

	/**
	 * Registration alone fires nothing; the provider becomes active only when its control later
	 * raises Activate.
	 */
	public void registerSelectionProvider(ISelectionProvider provider, Control control) {
		fProvidersToControls.put(control, provider);
		fControlListener.install(control);
	}
	
	/**
	 * The provider is looked up by identity; an unknown provider is ignored.
	 */
	public void unregisterSelectionProvider(ISelectionProvider provider) {
		Control control = findControl(provider);
		if (control != null) {
			removeSelectionProvider(control);
		}
	}
	
	/**
	 * Detaches the control listener first, then takes the internal listeners off the current
	 * active provider, then drops the map entry.
	 */
	private void removeSelectionProvider(Control control) {
		fControlListener.uninstall(control);
		if (fActiveProvider != null)
			uninstall(fActiveProvider);
		fProvidersToControls.remove(control);
	}

	/**
	 * Linear identity scan; if one provider is registered for several controls, whichever entry
	 * the HashMap iterates first is returned.
	 */
	private Control findControl(ISelectionProvider provider) {
		for (Iterator i= fProvidersToControls.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry= (Map.Entry)i.next();
			if (entry.getValue() == provider) {
				return (Control)entry.getKey();
			}
		}
		return null;
	}	
	
	/**
	 * The old provider is detached before being replaced so its later events no longer reach the
	 * internal listeners. Example: activating control B after A moves the listeners from A's
	 * provider to B's and fires B's current selection to both lists; a control with no map entry
	 * leaves nothing active and fires nothing.
	 */
	private void handleActivated(Control control) {
		if (fActiveProvider != null)
			uninstall(fActiveProvider);
		fActiveProvider = (ISelectionProvider) fProvidersToControls.get(control);
		if (fActiveProvider != null) {
			install(fActiveProvider);
			SelectionChangedEvent event = new SelectionChangedEvent(fActiveProvider, fActiveProvider.getSelection());
			fireSelectionChanged(fListeners, event);
			fireSelectionChanged(fPostListeners, event);
		}
	}

	/**
	 * The post listener is removed only from providers that support post selection, mirroring
	 * install.
	 */
	private void uninstall(ISelectionProvider selectionProvider) {
		selectionProvider.removeSelectionChangedListener(fSelectionListener);
		if (selectionProvider instanceof IPostSelectionProvider) {
			((IPostSelectionProvider)selectionProvider).removePostSelectionChangedListener(fPostSelectionListener);
		}
	}

	/**
	 * Attaching the post listener only to post-capable providers matches the check in
	 * InternalSelectionListener, which covers the other providers.
	 */
	private void install(ISelectionProvider selectionProvider) {
		selectionProvider.addSelectionChangedListener(fSelectionListener);
		if (selectionProvider instanceof IPostSelectionProvider) {
			((IPostSelectionProvider)selectionProvider).addPostSelectionChangedListener(fPostSelectionListener);
		}
	}

	/**
	 * getListeners returns an array snapshot, so a listener that adds or removes listeners during
	 * notification does not disturb this loop.
	 */
	private void fireSelectionChanged(ListenerList listenerList, SelectionChangedEvent event) {
		Object[] listeners = listenerList.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			ISelectionChangedListener listener = (ISelectionChangedListener) listeners[i];
			listener.selectionChanged(event);
		}
	}
}
