package com.ibm.team.repository.rcp.ui.labelproviders;

import com.ibm.team.jface.labelProviders.IElementRemovedListener;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;

import java.util.Iterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.widgets.Display;

/**
 * Abstract base class that listens for elements that get discovered during
 * label determination, or that get passed in as a set. Useful in that clients
 * can subclass this without also having to handle the lifecycle of elements -
 * that is, how many active elements of a given ID need to be concerned about.
 */
public abstract class ListeningLabelProvider extends BaseLabelProvider implements IElementRemovedListener {

    /**
     * Forwards each diff of the known set to the subclass hooks, handling all additions before any
     * removals.
     */
    private WritableSetWithListeners discoveredElements;
    private ISetWithListeners knownElements;
    private ISetListener<?> knownElementsListener = new ISetListener() {
        public void changed(SetDiff diff) {
			for (Object eachAdded : diff.getAdditions()) {
                elementAdded(eachAdded);
            }
            for (Object eachRemoved : diff.getRemovals()) {
                elementRemoved(eachRemoved);
            }
        }
    };

    public ListeningLabelProvider(ISetWithListeners knownElements) {
        // if no "known elements" list given, we must be proactive about cleaning up
        if (knownElements == null) {
            discoveredElements = new WritableSetWithListeners();
            this.knownElements = discoveredElements;
        } else {
            this.knownElements = knownElements;
        }
        // The same listener serves both cases, so subclasses see elementAdded/elementRemoved
        // whoever owns the set.
        this.knownElements.addListener(knownElementsListener);
    }
    
    public ListeningLabelProvider() {
        this(null);
    }
    
    /**
     * Final so that an element is always recorded before the subclass labels it.
     */
    public final void updateLabel(ViewerLabel label, Object element) {
        if (discoveredElements != null) {
            discoveredElements.add(element);
        }
        doUpdateLabel(label, element);
    }

    protected void elementAdded(Object element) {
        // do nothing
    }

    protected void elementRemoved(Object element) {
        // do nothing
    }
    
    protected abstract void doUpdateLabel(ViewerLabel label, Object element);

    /**
     * Affects only the provider's own set; an externally supplied set is changed only by its
     * owner.
     */
    public final void handleElementRemoved(Object element) {
        if (discoveredElements != null) {
            discoveredElements.remove(element);
        }
    }

    protected final ISetWithListeners getKnownElements() {
        // Display.getCurrent() is non-null only on a UI thread, so callers must be on one.
        Assert.isTrue(Display.getCurrent() != null);
        return knownElements;
    }

    public void dispose() {
        // The listener is detached first so that clear() below cannot report elements again. Every
        // remaining known element is then reported once, explicitly.
        knownElements.removeListener(knownElementsListener);
        for (Iterator iter = knownElements.toCollection().iterator(); iter.hasNext();) {
            Object elt = iter.next();
            elementRemoved(elt);
        }
        if (discoveredElements != null) {
            discoveredElements.clear();
        }
        super.dispose();
    }

}
