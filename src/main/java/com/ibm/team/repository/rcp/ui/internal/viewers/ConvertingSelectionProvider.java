package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * This ConvertingSelectionProvider transforms the selections of another ISelectionProvider
 * using the provided IDynamicFunction. Elements of a structured selection for which the
 * function yields no result are dropped, both in fired events and in selection queries.
 * Selections that are not structured are passed through unchanged.
 * 
 * @see org.eclipse.jface.viewers.ISelectionProvider
 */
public class ConvertingSelectionProvider<K,V> extends AbstractSelectionProvider {
	
	/**
	 * @param input The selection provider in question
	 * @param converter The function to use to convert this selection provider's 
	 * 		selections
	 */
	public ConvertingSelectionProvider(ISelectionProvider input, IDynamicFunction<K,V> converter) {
		this.converter = converter;
		this.input = input;
	}
	
	private IDynamicFunction<K,V> converter;
	private ISelectionProvider input;
	
	/**
	 * Attached in allocate and removed in deallocate, so conversion events are only fired while
	 * allocated.
	 */
	private ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {

		public void selectionChanged(SelectionChangedEvent event) {
			ISelection sel = event.getSelection();
			fireSelectionChangedEvent(convertSelection(sel));
		}
		
	};
	
	@Override
	protected void allocate() {
		input.addSelectionChangedListener(selectionChangedListener);
	}
	
	@Override
	protected void deallocate() {
		input.removeSelectionChangedListener(selectionChangedListener);
	}
	
	
	/**
	 * Reports a selection based on getting the selection from the wrapped selection provider and
	 * converting all selected objects using the given function. Objects without a result
	 * are dropped from the selection.
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {
		ISelection originalSelection = input.getSelection();
		return convertSelection(originalSelection);
	}
	
	/**
	 * Order is preserved and elements without a result are dropped. Rows [a, b, c] with no result
	 * for b give [f(a), f(c)]. Two rows mapping to the same value both stay. If nothing converts,
	 * the result is an empty structured selection.
	 */
	private ISelection convertSelection(ISelection originalSelection) {
		if(originalSelection instanceof IStructuredSelection) {
			IStructuredSelection ss = ((IStructuredSelection)originalSelection);
			
			ArrayList<V> elements = new ArrayList<V>();
			Iterator<K> iter = ss.iterator();
			
			while(iter.hasNext()) {
				K next = iter.next();
				V converted = converter.computeResult(next);
				
				if(converted != null) {
					elements.add(converted);
				}
			}
			
			return new StructuredSelection(elements);
		} else {
			return originalSelection;
		}
	}

	/**
	 * Setting a selection to a selection provider that converts from K->V is ill-defined.
	 * This method is a no-op for this Selection Provider.
	 * 
	 * @param selection
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(ISelection selection) {
	}

	public IDynamicFunction<K, V> getDynamicFunction() {
		return converter;
	}
}
