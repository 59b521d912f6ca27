/*
 * Wraps a selection provider so that its structured selections are translated, in both directions,
 * through an optional IValueConverter. convertTo turns model values into the wrapped provider's
 * form and stores nulls as the NULL marker. convertFrom reverses this, turning the marker back
 * into null and dropping values that the converter maps to null or an empty string. The most
 * recent selection passed to setSelection is kept unconverted so it can be read back later.
 */
package com.ibm.team.enterprise.metadata.ui.query.util;

import com.ibm.team.jface.util.ConvertingSelectionProvider;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ConvertingValueSelectionProvider implements ISelectionProvider {

	/**
	 * Marker put in place of a null element, so a null survives conversion and comes back as null.
	 */
	enum Constants {
		NULL
	}

	private final ConvertingSelectionProvider convertingSelectionProvider;
	private ISelection lastSelection = StructuredSelection.EMPTY;
	private IValueConverter valueConverter;

	public ConvertingValueSelectionProvider(final ISelectionProvider selectionProvider) {
		convertingSelectionProvider = new ConvertingSelectionProvider(selectionProvider) {

			protected ISelection convertFrom(ISelection viewerSelection) {
				if (viewerSelection instanceof IStructuredSelection) {
					IStructuredSelection structuredSelection = (IStructuredSelection)viewerSelection;
					ArrayList<Object> convertedSelection = new ArrayList<Object>();
					Iterator<?> iterator = structuredSelection.iterator();
					while (iterator.hasNext()) {
						Object next = iterator.next();
						// The marker is restored to null and bypasses both the converter and the
						// empty check.
						if (next == Constants.NULL) {
							convertedSelection.add(null);
						} else {
							Object converted = next;
							if (valueConverter != null) {
								converted = valueConverter.convertFrom(next);
							}
							// For example, with no converter the selection ["", "a"] becomes
							// ["a"]; a null only comes back through the marker.
							if (converted != null && !"".equals(converted)) {
								convertedSelection.add(converted);
							}
						}
					}
					return new StructuredSelection(convertedSelection);
				}
				return viewerSelection;
			}

			public ISelection convertTo(ISelection selection) {
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection structuredSelection = (IStructuredSelection)selection;
					ArrayList<Object> convertedSelection = new ArrayList<Object>();
					Iterator<?> iterator = structuredSelection.iterator();
					while (iterator.hasNext()) {
						Object next = iterator.next();
						if (next == null) {
							convertedSelection.add(Constants.NULL);
						} else if (valueConverter != null) {
							convertedSelection.add(valueConverter.convertTo(next));
						} else {
							convertedSelection.add(next);
						}
					}
					return new StructuredSelection(convertedSelection);
				}
				return selection;
			}

		};
	}

	/**
	 * Starts as an empty selection; with converted true it is passed through convertTo, so nulls
	 * appear as the NULL marker, otherwise it is returned as given.
	 */
	public ISelection getLastSelection(boolean converted) {
		if (converted) {
			return convertingSelectionProvider.convertTo(lastSelection);
		}
		return lastSelection;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		convertingSelectionProvider.addSelectionChangedListener(listener);
	}

	public ISelection getSelection() {
		return convertingSelectionProvider.getSelection();
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		convertingSelectionProvider.removeSelectionChangedListener(listener);
	}

	public void setSelection(ISelection selection) {
		this.lastSelection = selection;
		convertingSelectionProvider.setSelection(selection);
	}
	
	/**
	 * The converter is read at each conversion, so a change affects later conversions only.
	 */
	public void setValueConverter(IValueConverter valueConverter) {
		this.valueConverter = valueConverter;
	}
}
