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

/**
 * A ConvertingLabelProvider converts an element for display by applying an IDynamicFunction to it
 * (typically to yield a column value from a row element), and asks a delegate label provider to
 * generate the label for the converted value. Label changes of the delegate are reported for the
 * elements that map to the changed values. The delegate and, if disposable, the function are
 * disposed together with this label provider.
 */
public class ConvertingLabelProvider extends BaseLabelProvider {
	private IDynamicFunction set;
	private IViewerLabelProvider labelProvider;
	private ILabelProviderListener labelProviderListener;
	/**
	 * The function reports changed row elements as an Object[] property. These are already viewer
	 * elements, so they are forwarded unchanged.
	 */
	private IChangeListener functionListener = new IChangeListener() {
		@Override
		public void changed(Object source, Object property) {
			Object[] changedElements= (Object[]) property;
			fireChangeEvent(Arrays.asList(changedElements));
		}
	};

	public ConvertingLabelProvider(IViewerLabelProvider toWrap, IDynamicFunction conversion) {
		this.set= conversion;
		this.labelProvider= toWrap;
		labelProviderListener= new ILabelProviderListener() {
			@Override
			public void labelProviderChanged(LabelProviderChangedEvent event) {
				Object[] changedElements= event.getElements();
				
				// A null element list means every label changed, so every value in the range is
				// mapped back to its rows.
				if (changedElements == null) {
					changedElements = set.getRange().toArray();
				}
				
				// A set, because several changed values may map back to the same row.
				HashSet newChangedElements= new HashSet();
			
				for (int i= 0; i < changedElements.length; ++i) {
					Object next= changedElements[i];

					// Report the domain elements that map to the changed range element
					Collection keys= set.getKeysFor(next);

					// Values that no longer have any keys are skipped.
					if (keys != null) {
						newChangedElements.addAll(keys);
					}
				}
				
				fireChangeEvent(newChangedElements);
			}
		};

		// Both listeners are removed in dispose.
		conversion.addListener(functionListener);
		labelProvider.addListener(labelProviderListener);
	}
	
	/**
	 * Extracts a converted element (i.e. an element in the range of this convertingLabelProvider's
	 * function) for display by determining the function's result with respect to original element
	 * and delegating a request to set a label for this value. If element lies outside the domain 
	 * of function, do nothing.
	 */
	@Override
    public void updateLabel(ViewerLabel label, Object element) {
		// For an element outside the domain the result is null, and the label keeps whatever text
		// and image it already had.
		Object converted = set.computeResult(element);
		
		if (converted != null) {
			labelProvider.updateLabel(label, converted);
		}
	}
	
	@Override
    public void dispose() {
		// Listeners come off before the delegate and the function are disposed, so no events
		// arrive during disposal.
		this.set.removeListener(functionListener);
		this.labelProvider.removeListener(labelProviderListener);
		if(set instanceof IDisposable) {
			((IDisposable)set).dispose();
		}
		this.labelProvider.dispose();
		super.dispose();
	}
}
