/*
 * Labels rows by converting each one through an IDynamicFunction and passing the result to a
 * wrapped label provider; a null result leaves the label as it was. Change events from both sides
 * become events about rows. Changes reported by the function name the affected elements directly.
 * Changes from the wrapped provider concern converted values and are mapped back to the rows that
 * convert to them. dispose detaches both listeners, then disposes the function when it is
 * IDisposable and the wrapped provider, so this provider owns both.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.ui.services.IDisposable;

public class ConvertingLabelProvider extends BaseLabelProvider {

    private IDynamicFunction set;
    private IViewerLabelProvider labelProvider;
    private ILabelProviderListener labelProviderListener;
    private IChangeListener functionListener = new IChangeListener() {
        
        public void changed(Object source, Object property) {
            // The function must pass the changed elements as an Object[] property; any other
            // property type fails the cast.
            Object[] changedElements = (Object[])property;
            fireChangeEvent((Collection) Arrays.asList(changedElements));
        }
    };

    public ConvertingLabelProvider(IViewerLabelProvider toWrap, IDynamicFunction conversion) {
        this.set = conversion;
        this.labelProvider = toWrap;
        
        labelProviderListener = new ILabelProviderListener() {
            
            public void labelProviderChanged(LabelProviderChangedEvent event) {
                Object[] changedElements = event.getElements();
                // A null element list means every label changed, so all values in the function's
                // range are mapped back to rows.
                if (changedElements == null) {
                    changedElements = ConvertingLabelProvider.this.set.getRange().toArray();
                }
                // One converted value may map back to several rows, e.g. a value shared by rows r1
                // and r2 marks both as changed; the set keeps each row once.
                HashSet newChangedElements = new HashSet();
                for (int i = 0; i < changedElements.length; i++) {
                    Object next = changedElements[i];
                    newChangedElements.addAll(ConvertingLabelProvider.this.set.getKeysFor(next));
                }
                fireChangeEvent(newChangedElements);
            }
        };
        
        conversion.addListener(functionListener);
        toWrap.addListener(labelProviderListener);
    }
    
    @Override
    public void updateLabel(ViewerLabel label, Object element) {
        Object converted = set.computeResult(element);
        if (converted != null) {
            labelProvider.updateLabel(label, converted);
        }
    }

    @Override
    public void dispose() {
        set.removeListener(functionListener);
        labelProvider.removeListener(labelProviderListener);

        if (set instanceof IDisposable) {
            ((IDisposable) set).dispose();
        }
        labelProvider.dispose();
        super.dispose();
    }
}
