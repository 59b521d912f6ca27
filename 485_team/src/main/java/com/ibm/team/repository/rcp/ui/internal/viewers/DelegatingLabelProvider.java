package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;

/**
 * A delegating label provider sends all requests to update the label to the label
 * provider it was constructed with. It is safe for the delegate to be null.
 * 
 * This can be useful when you need a label provider but you don't have one yet.
 * You can hang on to this delegating label provider and give it the real
 * label provider later when you have it.
 * 
 */
public class DelegatingLabelProvider extends BaseLabelProvider {
	private IViewerLabelProvider realLabelProvider;

	private ILabelProviderListener labelListener = new ILabelProviderListener()  {
		@Override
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
	
	/**
	 * Rebroadcast the change event as if it came from me.
	 * 
	 * @param event
	 */
	protected void rebroadcastChangeEvent(LabelProviderChangedEvent event) {
		// A null element list means all labels changed. It is re-fired as an all-elements event
		// instead of being copied.
		if (event.getElements() == null) {
			fireAllElementsChangedEvent();
		} else {
			// The elements are re-fired with this provider as the source.
			LabelProviderChangedEvent newEvent = new LabelProviderChangedEvent(this, event.getElements());
			fireLabelProviderChangedEvent(newEvent);
		}
	}
	
	/**
	 * If I have a delegated label provider, forward the request to it. Otherwise, do nothing.
	 * It is safe to call this when realLabelProvider is null.
	 * 
	 * @param label
	 * @param element
	 */
	@Override
    public void updateLabel(ViewerLabel label, Object element) {
		if (realLabelProvider != null) {
			realLabelProvider.updateLabel(label, element);
		}
	}
	
	/**
	 * Set the label provider.
	 * 
	 * @pre Labels are disposed by this class, not the caller.  
	 * 
	 * Fire a general change event to indicate that all labels 
	 * should be refreshed with the new provider.
	 */
	public void setLabelProvider(IViewerLabelProvider labelProvider) {
		IViewerLabelProvider oldLabelProvider = this.realLabelProvider;
		// Returning early also keeps the provider from disposing a delegate that is still in use.
		if (labelProvider == oldLabelProvider) {
			return;      // nothing has changed
		}
		
		// The new delegate is installed before the event fires, so listeners that refresh at once
		// already get the new labels. A null delegate leaves every label unchanged. The old
		// delegate is owned here and is disposed.
		this.realLabelProvider = labelProvider;
		fireAllElementsChangedEvent();
		if (oldLabelProvider != null) {
			oldLabelProvider.removeListener(labelListener);
			oldLabelProvider.dispose();
		}
		if (this.realLabelProvider != null) {
			this.realLabelProvider.addListener(labelListener);
		}
	}
	
	@Override
    public void dispose() {
		if (realLabelProvider != null) {
			realLabelProvider.removeListener(labelListener);
			realLabelProvider.dispose();
		}
		// Cleared so a second dispose does not dispose the delegate again.
		this.realLabelProvider = null;
		super.dispose();
	}

}
