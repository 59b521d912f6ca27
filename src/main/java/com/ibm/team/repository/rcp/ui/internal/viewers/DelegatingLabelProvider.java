/*
 * Forwards updateLabel to a replaceable label provider. It re-fires that provider's change events
 * with itself as the source, so viewers that listen to this provider refresh when the inner one
 * changes. It takes ownership of the delegate: a replaced delegate, or the current one at dispose,
 * is detached and disposed.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;

/**
 * A simple label provider that simply routes all the calls to its updateLabel
 * method to another label provider.
 * 
 *
 */
public class DelegatingLabelProvider extends BaseLabelProvider {
	private IViewerLabelProvider realLabelProvider;
	
	private ILabelProviderListener labelListener = new ILabelProviderListener () {
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			rebroadcastChangeEvent(event);
		}
	};

	public DelegatingLabelProvider(IViewerLabelProvider labelProvider) {
		this.realLabelProvider = labelProvider;
	}

	public DelegatingLabelProvider() {
		this.realLabelProvider = null;
	}

	protected void rebroadcastChangeEvent(LabelProviderChangedEvent event) {
		// A null element list means every label changed, so the event is re-fired as an
		// all-elements change.
		if (event.getElements() == null) {
			fireAllElementsChangedEvent();
		} else {
			final LabelProviderChangedEvent newEvent = 
				new LabelProviderChangedEvent (this, event.getElements());
			fireLabelProviderChangedEvent(newEvent);
		}
	}

	public void updateLabel(ViewerLabel label, Object element) {
		// With no delegate the label is left untouched.
		if (realLabelProvider!=null) {
			realLabelProvider.updateLabel(label, element);
		}
	}
	
	
	public void setLabelProvider (IViewerLabelProvider labelProvider) {
		final IViewerLabelProvider oldLabelProvider = this.realLabelProvider;
		// Setting the same provider again does nothing; this keeps the current provider from being
		// disposed while still in use.
		if (labelProvider==oldLabelProvider) {
			return;
		}
		this.realLabelProvider = labelProvider;
		fireAllElementsChangedEvent();
		if (oldLabelProvider!=null) {
			oldLabelProvider.removeListener(labelListener);
			// The replaced provider is disposed here, so callers must not keep using it after
			// handing in a new one.
			oldLabelProvider.dispose();
		}
		if (realLabelProvider!=null) {
			realLabelProvider.addListener(labelListener);
		}
	}
	
	public void dispose() {
		final IViewerLabelProvider oldLabelProvider = this.realLabelProvider;
		if (oldLabelProvider!=null) {
			oldLabelProvider.removeListener(labelListener);
			oldLabelProvider.dispose();
		}
		super.dispose();
	}
}
