/*
 * Labels picker elements by first asking a label provider built from the element set for its text,
 * then wrapping that text in a message chosen by the element's kind. Baselines, raw snapshots and
 * place wrappers each get their own message, and place wrappers are further split by whether their
 * workspace is a stream. Change events from the inner provider are passed on to this provider's
 * own listeners, but only while this provider has at least one listener.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;

public class MixedLocationLabelProvider extends BaseLabelProvider {

    private IViewerLabelProvider defaultLabelProvider;
    /**
     * Re-fires the inner provider's change events as this provider's own, so viewers showing these
     * labels refresh whenever the inner labels change.
     */
    private ILabelProviderListener listener = new ILabelProviderListener() {
			public void labelProviderChanged(LabelProviderChangedEvent event) {
				fireChangeEvent(event.getElements());				
			}
    };
    
    public MixedLocationLabelProvider(ISetWithListeners elements, IOperationRunner operationRunner) {
        defaultLabelProvider = LabelProviders.create(elements);
    }
    
    @Override
	protected void firstListenerAdded() {
    	// The inner provider is hooked only when the first listener arrives and unhooked in
    	// lastListenerRemoved, so it holds no reference to this provider while nobody is
    	// listening.
    	defaultLabelProvider.addListener(listener);
		super.firstListenerAdded();
	}
    
    @Override
    protected void lastListenerRemoved() {
    	super.lastListenerRemoved();
    	defaultLabelProvider.removeListener(listener);
    }

    @Override
    public void updateLabel(ViewerLabel label, Object element) {
        // The inner provider fills in the base text and image; everything below only decorates
        // that text.
        defaultLabelProvider.updateLabel(label, element);

        // Only text the inner provider actually set is wrapped, so a label it left alone is not
        // decorated.
        if (label.hasNewText()) {
            String oldText = label.getText();
            String format = null;
            if (element instanceof BaselineWrapper) {
                format = Messages.MixedLocationLabelProvider_0;
            } else if (element instanceof AbstractPlaceWrapper) {
                AbstractPlaceWrapper apw = (AbstractPlaceWrapper)element;
                // Stream places and non-stream places get different messages around the same base
                // text.
                if (apw.getWorkspace().isStream())
                    format = Messages.MixedLocationLabelProvider_1;
                else
                    format = Messages.MixedLocationLabelProvider_2;
            } else if (element instanceof RawSnapshotWrapper) {
                format = Messages.MixedLocationLabelProvider_3;
            }
            // Elements of any other type keep the inner provider's text unchanged.
            if (format != null) {
                String newText = NLS.bind(format, oldText);
                label.setText(newText);
            }
        }
    }
}
