/*
 * Fills viewer labels by handing each element to the nested provider registered for its runtime
 * class. Change events from the nested providers are re-fired as this provider's own. Each
 * distinct provider is listened to once and disposed here.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;

public final class MixedTypeLabelProvider extends BaseLabelProvider {
	/**
	 * Holds distinct providers, so one registered for several types gets one listener and one
	 * dispose.
	 */
	private Set<IViewerLabelProvider> nestedLabelProviders = new HashSet<IViewerLabelProvider>();
	private ClassMap<IViewerLabelProvider> labelProviderMap = new ClassMap<IViewerLabelProvider>();
	
	private ILabelProviderListener nestedListener = new ILabelProviderListener() {
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			Object[] elements = event.getElements();
			// A null element array means every label changed.
			if (elements == null) {
				fireAllElementsChangedEvent();
			} else {
				fireChangeEvent((Collection) Arrays.asList(elements));
			}
		}
	};
	
	public MixedTypeLabelProvider() {
		super();
	}
	
	public MixedTypeLabelProvider put(Class elementType, IViewerLabelProvider labelProvider) {
		// add returns false for a provider already present, which avoids attaching a duplicate
		// listener.
		if (nestedLabelProviders.add(labelProvider)) {
			labelProvider.addListener(nestedListener);
		}
		labelProviderMap.put(elementType, labelProvider);
		return this;
	}
	
	public void updateLabel(ViewerLabel label, Object element) {
		IViewerLabelProvider nestedLabelProvider = labelProviderMap.get(element.getClass());
		// Elements whose class has no provider leave the label untouched.
		if (nestedLabelProvider != null) {
			nestedLabelProvider.updateLabel(label, element);
		}
	}
	
	public void dispose() {
		for(IViewerLabelProvider next:nestedLabelProviders) {
			next.removeListener(nestedListener);
			next.dispose();
		}
		// Cleared after disposal so a later dispose does not dispose the providers again.
		nestedLabelProviders.clear();
		labelProviderMap.clear();
		super.dispose();
	}
}
