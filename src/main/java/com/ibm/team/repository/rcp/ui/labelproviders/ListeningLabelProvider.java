package com.ibm.team.repository.rcp.ui.labelproviders;

import com.ibm.team.jface.labelProviders.IElementRemovedListener;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.widgets.Display;

/**
 * <p>
 * Useful sub-class for implementers of {@link IBaseLabelProvider}.  Automatically
 * listens to the set of elements for when they're added/removed, making it easy
 * to dynamically add listeners to items returned from {@link #updateLabel(ViewerLabel, Object)}
 * and remove them when appropriate.<br>
 * 
 *
 */
public abstract class ListeningLabelProvider extends BaseLabelProvider implements IElementRemovedListener {

    private WritableSetWithListeners discoveredElements;
    private ISetWithListeners knownElements;

    /**
     * Turns each diff into per-element callbacks, with all additions handled before any removals.
     */
    private ISetListener<?> knownElementsListener = new ISetListener() {
        public void changed(SetDiff diff) {
            for (Object added : diff.getAdditions()) {
                elementAdded(added);
            }
            
            for (Object removed : diff.getRemovals()) {
                elementRemoved(removed);
            }
        }
    };
    
    
    /**
     * Creates a label provider with a specific or default list of elements.  The
     * super class is automatically registered as a listener for known elements.
     * 
     * @param knownElements
     *            the known elements or null if the super class should track the
     *            set of know elements.  In order to track the set properly,
     *            either always pass non-null or explicitly notify the super class
     *            when items are no longer in use via {@link #handleElementRemoved(Object)}
     */
    public ListeningLabelProvider(ISetWithListeners knownElements) {
        // With null, the provider tracks elements itself: every element passed to updateLabel goes
        // into discoveredElements, which also serves as knownElements. handleElementRemoved and
        // the clear in dispose have an effect only in this mode.
        if(knownElements == null) {
            discoveredElements = new WritableSetWithListeners();
            this.knownElements = discoveredElements;
        } else {
            this.knownElements = knownElements;
        }
        
        this.knownElements.addListener(knownElementsListener);
    }
    
    /**
     * Creates a label provider, automatically tracking the set of known elements.
     * The super class is automatically registered as a listener for known elements.
     * It will automatically track elements viewed during a call to {@link #updateLabel(ViewerLabel, Object)}.
     */
    public ListeningLabelProvider() {
        this(null);
    }    
    
    
    @Override
    public final void updateLabel(ViewerLabel label, Object element) {
        if (discoveredElements != null) {
            // Because the set ignores duplicates, elementAdded runs only the first time an element
            // is labelled, not on every refresh.
            discoveredElements.add(element);
        }
        
        doUpdateLabel(label, element);
    }

    /**
     * Called when an element is added to the collection of known elements
     * 
     * @param element
     */
    protected void elementAdded(Object element) {
    }

    /**
     * Called when an element is removed from the collection of known elements.
     * 
     * @param element
     */
    protected void elementRemoved(Object element) {
    }
    
    /**
     * Updates the label.
     * @param label
     * @param element
     */
    protected abstract void doUpdateLabel(ViewerLabel label, Object element);

    @Override
    public final void handleElementRemoved(Object element) {
        // This does nothing when an external set was supplied; that set's owner is then
        // responsible for reporting removals.
        if (discoveredElements != null) {
            discoveredElements.remove(element);
        }
    }
    
    /**
     * @return the collection of known elements. Must be called from the SWT
     *         thread. Do not hold on to the reference.
     */
    protected final ISetWithListeners getKnownElements() {
        // Display.getCurrent() is null off the UI thread, so calling this from another thread
        // fails the assertion.
        Assert.isTrue(Display.getCurrent() != null);
        return knownElements;
    }
    
    @Override
    public void dispose() {
        // The listener is detached first, so the clear below cannot fire elementRemoved a second
        // time. Instead, elementRemoved is called exactly once here for each remaining element.
        knownElements.removeListener(knownElementsListener);
        
        // Cleanup connections to any remaining known elements.
        //
        Collection oldElements = knownElements.toCollection();
        for (Iterator iter = oldElements.iterator(); iter.hasNext();) {
            Object next = iter.next();
            elementRemoved(next);
        }
        
        // If we're tracking the elements, make sure we clear the list at this point.
        if(discoveredElements != null) {
            discoveredElements.clear();
        }
        
        super.dispose();
    }
}
