/*
 * Wraps another viewer label provider and caches a copy of each element's computed label, so
 * repeated updateLabel calls reuse that copy instead of asking the wrapped provider again. When
 * the wrapped provider reports changes, the matching cache entries are marked stale and the event
 * is passed on to this provider's own listeners. For an explicit element list, only elements that
 * already have a cache entry are passed on. Removal notifications from the notifier drop an
 * element's entry entirely.
 */
package com.ibm.team.apt.internal.ide.ui.util;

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
 * For stopping spam.<br/>
 * At most one change<br/>
 * label provider event per element<br/>
 * per label provider.
 */
public class AntispamLabelProvider extends BaseLabelProvider {

    /**
     * Maps each element to a snapshot of its last computed label. A key mapped to null is stale
     * and is recomputed on the next updateLabel call.
     */
    private Map/*<Object , ViewerLabel>*/ labels = new HashMap();
    private IElementRemovedNotifier notifier;
    private IViewerLabelProvider vlp;
    private IElementRemovedListener elementRemovedListener = new IElementRemovedListener() {


        public void handleElementRemoved(Object element) {
            labels.remove(element);

        }

    };
    private ILabelProviderListener nestedListener = new ILabelProviderListener() {

        public void labelProviderChanged(LabelProviderChangedEvent event) {
            Object[] elements = event.getElements();
            // A null array means every label changed. All entries are set stale but kept, and null
            // is forwarded, which the base class turns into an all-elements event.
            if (elements == null) {
                for (Iterator iter = labels.entrySet().iterator(); iter.hasNext();) {
                    Entry nextEntry = (Entry) iter.next();
                    nextEntry.setValue(null);
                }
            } else {
                Collection newElements = new ArrayList(elements.length);
                for (int idx = 0; idx < elements.length; idx++) {
                    Object next = elements[idx];
                    // Only elements already labelled through this provider are forwarded, whether
                    // their entry is current or stale. If none match, an event with an empty array
                    // is still fired.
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

    /**
     * Registers on both the removal notifier and the wrapped provider. dispose removes both
     * listeners and also disposes the wrapped provider, so this object takes over its lifetime.
     */
    public AntispamLabelProvider(final IViewerLabelProvider spammy, IElementRemovedNotifier ern) {
        notifier = ern;
        ern.addElementRemovedListener(elementRemovedListener);

        spammy.addListener(nestedListener);
        vlp = spammy;
    }
    
    public void dispose() {
        super.dispose();
        notifier.removeElementRemoveListener(elementRemovedListener);
        vlp.removeListener(nestedListener);
        vlp.dispose();
    }

    @Override
    public void updateLabel(ViewerLabel label, Object element) {
        // A current cached label is copied into the caller's label. A missing or stale entry makes
        // the wrapped provider compute the label, and a copy of the result is cached.
        ViewerLabel existingLabel = (ViewerLabel) labels.get(element);
        if (existingLabel != null) {
            copyLabel(label, existingLabel);
        } else {
            vlp.updateLabel(label, element);
            // The cache holds its own ViewerLabel, so later changes the viewer makes to the
            // caller's label object cannot alter the cached values.
            existingLabel = new ViewerLabel("", null);
            copyLabel(existingLabel, label);
            labels.put(element, existingLabel);
        }
    }

    /**
     * Copies every visual attribute from the second argument into the first, so the first
     * parameter is the target.
     */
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
