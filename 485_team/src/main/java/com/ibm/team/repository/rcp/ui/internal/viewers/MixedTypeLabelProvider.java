/*
 * Chooses a nested label provider from the element's runtime class and relays every nested
 * provider's change events as its own. put registers a provider for a type and subscribes to it
 * once per distinct provider. updateLabel hands the label to the provider found for the element's
 * exact class. dispose unsubscribes and disposes each nested provider, then empties both
 * collections.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;

public final class MixedTypeLabelProvider extends BaseLabelProvider {

	private Set<IViewerLabelProvider> nestedLabelProviders = new HashSet<IViewerLabelProvider>();
	private ClassMap<IViewerLabelProvider> labelProviderMap = new ClassMap<IViewerLabelProvider>();

	private ILabelProviderListener nestedListener = new ILabelProviderListener() {

		public void labelProviderChanged(LabelProviderChangedEvent event) {
			Object[] elements = event.getElements();
			// A null element array means the nested provider changed every label, so listeners are
			// told to refresh all elements.
			if (elements == null) {
				fireAllElementsChangedEvent();
			} else {
				fireChangeEvent(Arrays.asList(elements));
			}
		}
	};

	public MixedTypeLabelProvider put(Class elementType, IViewerLabelProvider labelProvider) {
		// Set.add returns false for a provider already registered under another type, so it gets
		// only one listener and is disposed only once.
		if (nestedLabelProviders.add(labelProvider)) {
			labelProvider.addListener(nestedListener);
		}

		labelProviderMap.put(elementType, labelProvider);
		return this;
	}

	public void updateLabel(ViewerLabel label, Object element) {
		// The element must not be null, and when no provider is found for its class the label is
		// left unchanged.
		IViewerLabelProvider nestedLabelProvider = labelProviderMap.get(element.getClass());
		if (nestedLabelProvider != null) {
			nestedLabelProvider.updateLabel(label, element);
		}
	}

	public void dispose() {
		for (Iterator iter = nestedLabelProviders.iterator(); iter.hasNext();) {
			IViewerLabelProvider next = (IViewerLabelProvider) iter.next();
			next.removeListener(nestedListener);
			next.dispose();
		}
		nestedLabelProviders.clear();
		labelProviderMap.clear();
		super.dispose();
	}
}
