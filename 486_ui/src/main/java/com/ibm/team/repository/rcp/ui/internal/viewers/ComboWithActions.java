/*
 * Wraps a combo viewer whose entries are the union of four sets: the caller's input, the menu's
 * action entries, a set holding the explicitly selected element, and special values. The sorter
 * groups these by category, and the label provider shows actions by their text while delegating
 * everything else. Picking an action never leaves it selected: the listener puts back the previous
 * choice and then runs the action, while the selection provider given to clients filters actions
 * out. Enablement combines the caller's flag with whether the input set is still stale.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.core.utils.CategoryComparator;
import com.ibm.team.repository.rcp.ui.internal.menus.IActionExt;
import com.ibm.team.repository.rcp.ui.internal.menus.IMenuExt;
import com.ibm.team.repository.rcp.ui.internal.menus.MenuExt;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;

import java.util.Comparator;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class ComboWithActions<T, S> {

	private SimpleComboViewer combo;
	private IMenuExt menu;
	/**
	 * Actions are labelled with their own text; any other element goes to the delegate set by
	 * setLabelProvider or, initially, to the one the constructor builds from the combo's known
	 * elements.
	 */
	private DelegatingLabelProvider labelProvider = new DelegatingLabelProvider() {
		@Override
		public void updateLabel(ViewerLabel label, Object element) {
			if(element instanceof IActionExt) {
				IActionExt action = (IActionExt) element;
				label.setText(action.getText());
			} else {
				super.updateLabel(label, element);
			}
		}
	};
	
	protected Comparator comparator = null;
	private UnionSet elements = new UnionSet();
	private ISetWithListeners<T> userElements = EmptySetWithListeners.getInstance();
	private WritableSetWithListeners<T> customSelection = new WritableSetWithListeners<T>();
	private WritableSetWithListeners<S> specialValues = new WritableSetWithListeners<S>();
	private DelegatingSetWithListeners<T> knownElements = new DelegatingSetWithListeners<T>();
	
	private CategoryComparator sorter = new CategoryComparator() {

		// Category 2 is for menu actions, 1 for registered special values and 0 for everything
		// else.
		protected int category(Object e1) {
			if(e1 instanceof IActionExt) return 2;
			if(specialValues.toCollection().contains(e1)) return 1;
			return 0;
		}

		// Actions keep the menu's own order, and ordinary elements use the caller's comparator
		// when one is set; otherwise, and always for special values, labels are compared ignoring
		// case, so "apple" against "Banana" gives a negative result.
		protected int compareSameCategory(int category, Object e1, Object e2) {
			if(category == 2) {
				return menu.getOrder().compare(e1, e2);
			}
			if(category == 0 && comparator != null) {
				return comparator.compare(e1, e2);
			}
			String l1 = labelProvider.getText(e1);
			String l2 = labelProvider.getText(e2);
			return l1.compareToIgnoreCase(l2);
		}

	};
	
	private ISelectionProvider selectionProvider;
	/**
	 * Last non-action element seen in a selection event, possibly null; the combo snaps back to it
	 * after an action is picked.
	 */
	private Object oldSelection;
	private ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			ISelection sel = event.getSelection();
			if(sel instanceof IStructuredSelection) {
				Object selection = ((IStructuredSelection) sel).getFirstElement();
				if(selection instanceof IActionExt) {
					final IActionExt action = (IActionExt) selection;
					// Restore the previous selection before running the chosen action
					Display.getCurrent().asyncExec(new Runnable() {
						public void run() {
							combo.setSelectedElement(oldSelection);
							action.run();
						}
					});
				} else {
					oldSelection = selection;
				}
			}
		}
	};
	private T customSelectedElement;
	private IStaleListener staleListener = new IStaleListener() {
		public void setStale(Object staleObject, boolean isStale) {
			updateStale();
		}
	};
	private DisposeListener disposeListener = new DisposeListener() {
		public void widgetDisposed(DisposeEvent e) {
			ComboWithActions.this.dispose();
		}
	}; 
	
	public ComboWithActions(Composite parent) {
		this(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
	}
	
	public ComboWithActions(Composite parent, int flags) {
		combo = new SimpleComboViewer(parent, flags);
		combo.getControl().addDisposeListener(disposeListener );
		combo.setSorter(sorter);
		menu = new MenuExt();
		elements.add(userElements);
		elements.add(menu.getEntries());
		elements.add(customSelection);
		elements.add(specialValues);
		combo.setInput(elements);
		combo.setLabelProvider(labelProvider);
		
		// Selections seen by clients never contain actions, so getSelectedElement and outside
		// listeners see only real values.
		selectionProvider = new FilteredSelectionProvider(combo.getSelectionProvider(), new IFilter() {
			public boolean select(Object toTest) {
				if(toTest instanceof IActionExt) return false;
				return true;
			}
		});

		combo.getSelectionProvider().addSelectionChangedListener(selectionChangedListener);
		
		labelProvider.setLabelProvider(LabelProviders.create(combo.getKnownElements()));
	}
	
	public void setLabelProvider(IViewerLabelProvider labelProvider) {
		this.labelProvider.setLabelProvider(labelProvider);
	}
	
	public void setMenu(IMenuExt menu) {
		// The old menu's entries leave the union before the swap, so actions from two menus never
		// show together; the sorter reads the field, so category-2 ordering follows the new menu.
		elements.remove(this.menu.getEntries());
		this.menu = menu;
		elements.add(menu.getEntries());
	}
	
	public void setInput(ISetWithListeners<T> newElements) {
		userElements.removeStaleListener(staleListener);
		elements.remove(userElements);
		userElements = newElements;
		knownElements.setTarget(userElements);
		elements.add(newElements);
		userElements.addStaleListener(staleListener);
		// A stale input keeps the combo disabled until updateStale sees it become current.
		if(userElements.isStale()) {
			computingInitialState = true;
		}
		
		updateEnablement();
	}
	
	private void updateStale() {
		if(!userElements.isStale()) {
			computingInitialState = false;
		}
		updateEnablement();
	}
	
	private boolean enabledState = true;
	private boolean computingInitialState = false;
	
	private void updateEnablement() {
		// The local shadows the field: the combo is enabled only when the caller asked for it and
		// no initial load is pending, so setEnabled(true) on a stale input still leaves it
		// disabled.
		boolean enabledState = !computingInitialState && this.enabledState;
		combo.setEnabled(enabledState);
	}
	
	public void setSorter(Comparator<T> sorter) {
		this.comparator = sorter;
	}
	
	public Control getControl() {
		return combo.getControl();
	}
	
	public void selectSpecialValue(Object specialValue) {
		// Values not added through addSpecialValue are ignored and the selection stays as it was.
		if(specialValues.toCollection().contains(specialValue)) {
			combo.setSelectedElement(specialValue);
		}
	}
	
	public void setSelectedElement(T r) {
		// Only the latest explicit element is kept in customSelection, because the previous one is
		// dropped first; null clears the selection and leaves the set empty.
		if(customSelectedElement != null) {
			customSelection.remove(customSelectedElement);
		}
		
		combo.setSelectedElement(r);
		
		customSelectedElement = r;
		if(customSelectedElement != null) {
			customSelection.add(customSelectedElement);
		}		
	}
	
	public void addSpecialValue(S specialValueToAdd) {
		specialValues.add(specialValueToAdd);
	}
	
	public void removeSpecialValue(S specialValueToRemove) {
		specialValues.remove(specialValueToRemove);
	}
	
	public T getSelectedElement() {
		// Returns the first selected element only if it belongs to the input or is the custom
		// selection; a selected special value gives null here and is read through
		// getSelectedSpecialValue instead.
		Object result = ((IStructuredSelection) selectionProvider.getSelection()).getFirstElement();
		if(userElements.toCollection().contains(result)) {
			return (T) result;
		} 
		if(customSelection.toCollection().contains(result)) {
			return (T) result;
		} 
		return null;
	}
	
	public S getSelectedSpecialValue() {
		Object result = ((IStructuredSelection) selectionProvider.getSelection()).getFirstElement();
		if(specialValues.toCollection().contains(result)) {
			return (S) result;
		} 
		return null;
	}
	
	public final ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}
	
	public final ISetWithListeners<T> getKnownElements() {
		return knownElements;
	}
	
	protected void dispose() {
		// Runs when the combo control is disposed, so stale notifications from the input no longer
		// reach the widget.
		userElements.removeStaleListener(staleListener );
	}
	
	public void setEnabled(boolean b) {
		enabledState = b;
		updateEnablement();
	}
	
	public boolean getEnabled() {
		return enabledState;
	}
}
