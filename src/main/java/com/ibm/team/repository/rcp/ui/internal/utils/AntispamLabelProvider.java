/*
 * Sits between a viewer and a wrapped IViewerLabelProvider and keeps one ViewerLabel per element
 * in labels. updateLabel returns a stored copy when there is one; otherwise it asks the wrapped
 * provider and stores a copy of its answer. Change events from the wrapped provider reset the
 * stored copies and are passed on, and removal notices from the notifier drop entries. dispose
 * unregisters both listeners and disposes the wrapped provider.
 */
package com.ibm.team.repository.rcp.ui.internal.utils;

import com.ibm.team.jface.labelProviders.IElementRemovedListener;
import com.ibm.team.jface.labelProviders.IElementRemovedNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;

/**
 * Wraps around another label provider and caches the first label that is
 * returned. This is to guard against label providers that return label changed
 * events after each request for a label.
 * 
 */
public class AntispamLabelProvider extends BaseLabelProvider {

	/**
	 * A key mapped to null means the element is known but its label must be fetched again on the
	 * next updateLabel.
	 */
	private Map<Object, ViewerLabel> labels = new HashMap<Object, ViewerLabel>();
	private IElementRemovedNotifier notifier;
	private IViewerLabelProvider vlp;

	private IElementRemovedListener elementRemovedListener = new IElementRemovedListener() {
		public void handleElementRemoved(Object element) {
			labels.remove(element);
		}
	};
	private ILabelProviderListener nestedListener = new ILabelProviderListener() {
		public void labelProviderChanged(final LabelProviderChangedEvent event) {
			Object[] elements = event.getElements();
			// A null element array means everything changed: each entry is reset to null rather
			// than removed, and the null array is passed on as an all-elements event.
			if (elements == null) {
				for (Iterator<Entry<Object, ViewerLabel>> iter = labels.entrySet().iterator(); iter.hasNext();) {
					Entry<Object, ViewerLabel> nextEntry = iter.next();
					nextEntry.setValue(null);
				}
			} else {
				Collection newElements = new ArrayList(elements.length);
				for (int idx = 0; idx < elements.length; idx++) {
					Object next = elements[idx];
					// Only elements that already have an entry are reset and passed on. For
					// example, an event for A and B where only A was labelled passes on just A. An
					// empty result still fires, because fireChangeEvent(Object[]) does not skip
					// empty arrays.
					if (labels.containsKey(next)) {
						newElements.add(next);
						labels.put(next, null);
					}
				}
				elements = newElements.toArray();
			}
			fireChangeEvent(elements);
		}
	};

	public AntispamLabelProvider(IViewerLabelProvider spammy, IElementRemovedNotifier ern) {
		notifier = ern;
		notifier.addElementRemovedListener(elementRemovedListener);
		spammy.addListener(nestedListener);
		vlp = spammy;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		notifier.removeElementRemoveListener(elementRemovedListener);
		vlp.removeListener(nestedListener);
		vlp.dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IViewerLabelProvider#updateLabel(org.eclipse.jface.viewers.ViewerLabel, java.lang.Object)
	 */
	public void updateLabel(ViewerLabel label, Object element) {
		ViewerLabel existingLabel = (ViewerLabel) labels.get(element);
		if (existingLabel != null) {
			// We already have a label for the element, use it
			copyLabel(label, existingLabel);
		} else {
			vlp.updateLabel(label, element);
			// Copying into a separate object keeps the cache independent of the label object
			// passed in by the caller.
			existingLabel = new ViewerLabel("", null); //$NON-NLS-1$
			copyLabel(existingLabel, label);
			labels.put(element, existingLabel);
		}
	}

	private void copyLabel(ViewerLabel label, ViewerLabel existingLabel) {
		label.setText(existingLabel.getText());
		label.setBackground(existingLabel.getBackground());
		label.setForeground(existingLabel.getForeground());
		label.setImage(existingLabel.getImage());
		label.setFont(existingLabel.getFont());
		label.setTooltipText(existingLabel.getTooltipText());
		label.setTooltipShift(existingLabel.getTooltipShift());
		label.setTooltipForegroundColor(existingLabel.getTooltipForegroundColor());
		label.setTooltipBackgroundColor(existingLabel.getTooltipBackgroundColor());
	}
}
