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

/**
 * A simple combo that holds a set of elements along with an optional sorter, optional
 * menu, and one or more special values. A special value can be see as a special
 * selection that is usually not handled by normal viewers (i.e. multiselection, all
 * elements, no elements).
 * <p>
 * A typical example is a combo with the following fixed values:
 * <ul>
 * <li>[ALL]</li>
 * <li>[NONE]</li>
 * <li>separator</li>
 * <li>Entry1</li>
 * <li>Entry2</li>
 * <li>separator</li>
 * <li>Refresh</li>
 * <li>Show as...</li>
 * <li>Filter</li>
 * </ul>
 * The user elements are displayed between the two separators. The [All] and [None]
 * entries are special values that can be easily accessed. The menu is the part
 * after the second separator, and contains a list of IActionExt entries.
 * 
 *
 */
public class ComboWithActions<T,S> {
	private SimpleComboViewer combo;
	private IMenuExt menu;
	protected Comparator comparator = null;
	/**
	 * The combo's input is the union of four sets: user elements, menu entries, the custom
	 * selection and special values. The sorter decides how they interleave.
	 */
	private UnionSet elements = new UnionSet();
	/**
	 * Starts as the shared empty set so setInput can always detach from the previous input without
	 * a null check.
	 */
	private ISetWithListeners<T> userElements = EmptySetWithListeners.getInstance();
	/**
	 * Holds at most the element last given to setSelectedElement, so it can be shown even when it
	 * is not among the user elements.
	 */
	private WritableSetWithListeners<T> customSelection = new WritableSetWithListeners<T>();
	private WritableSetWithListeners<S> specialValues = new WritableSetWithListeners<S>();
	private DelegatingSetWithListeners<T> knownElements = new DelegatingSetWithListeners<T>();
	private CategoryComparator sorter = new CategoryComparator() {
		// Menu actions are category 2, special values 1, everything else 0. Actions are tested
		// first, so an action that is also a special value still counts as 2.
		protected int category(Object e1) {
			if (e1 instanceof IActionExt)
				return 2;
			else if (specialValues.toCollection().contains(e1))
				return 1;
			else
				return 0;
		}

		protected int compareSameCategory(int category, Object e1, Object e2) {
			// Category 2 uses the current menu's order and category 0 the sorter from setSorter.
			// Everything else, including user elements when no sorter is set, is ordered by label,
			// ignoring case.
			if (category == 2) {
				// User Special Entries
				return menu.getOrder().compare(e1, e2);
			} else if (category==0 && comparator!=null) {
				// User elements
				return comparator.compare(e1, e2);
			} else {
				// special entries sorted by name.  
				final String l1 = labelProvider.getText(e1);
				final String l2 = labelProvider.getText(e2);
				return l1.compareToIgnoreCase(l2);
			}
		}
	};
	private DelegatingLabelProvider labelProvider = new DelegatingLabelProvider() {
		// Menu actions are labelled with their own text; every other element goes to the delegated
		// provider.
		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof IActionExt) {
				final IActionExt action = (IActionExt) element;
				label.setText(action.getText());
			} else {
				super.updateLabel(label, element);
			}
		}
	};
	private ISelectionProvider selectionProvider;
	/**
	 * The last non-action selection, restored when an action is picked so the combo does not stay
	 * on the action.
	 */
	private Object oldSelection;
	private ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			final ISelection sel = event.getSelection();
			if (sel instanceof IStructuredSelection) {
				final Object selection = ((IStructuredSelection) sel).getFirstElement();
				if (selection instanceof IActionExt) {
					final IActionExt action = (IActionExt) selection;
					// Deferred so the current selection event completes before the combo is reset
					// and the action runs. Display.getCurrent() means this listener must run on
					// the UI thread.
					Display.getCurrent().asyncExec(new Runnable () {
						public void run() {
							// reset to old value
							combo.setSelectedElement(oldSelection);
							action.run();
						}
					});
				} else {
					// keep track of selected element
					oldSelection = selection;
				}
			}
		}
	};
	private T customSelectedElement;
	private IStaleListener staleListener = new IStaleListener () {
		public void setStale(Object staleObject, boolean isStale) {
			updateStale();
		}
	};
	private DisposeListener disposeListener = new DisposeListener () {
		public void widgetDisposed(DisposeEvent e) {
			dispose();
		}
	};
	private boolean enabledState = true;// meaning "enabled"
	/**
	 * True while the first input is still stale; the combo stays disabled until that input becomes
	 * fresh.
	 */
	private boolean computingInitialState = false;
	

	
	public ComboWithActions (Composite parent) {
		this (parent,SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
	}
	
	public ComboWithActions (Composite parent, int flags) {
		combo = new SimpleComboViewer(parent, flags);
		combo.getControl().addDisposeListener(disposeListener);
		combo.setSorter(sorter);
		
		menu = new MenuExt(); // empty menu
		
		elements.add(userElements);
		elements.add(menu.getEntries());
		elements.add(customSelection);
		elements.add(specialValues);
		
		combo.setInput(elements);

		combo.setLabelProvider(labelProvider);
		
		// maps a normal selection provider to a custom selection provider
		selectionProvider = new FilteredSelectionProvider(combo.getSelectionProvider(), new IFilter () {
			public boolean select(Object toTest) {
				if (toTest instanceof IActionExt) 
					return false;
				else
					return true;
			}
		});
		
		// Make sure we use the menu when the user selects the entries.
		combo.getSelectionProvider().addSelectionChangedListener(selectionChangedListener);
		
		// arbitrary label for all the "known" elements
		labelProvider.setLabelProvider(LabelProviders.create(combo.getKnownElements()));
	}
	
	public void setLabelProvider (IViewerLabelProvider labelProvider) {
		this.labelProvider.setLabelProvider(labelProvider);
	}
	
	public void setMenu(IMenuExt menu) {
		// Swaps the old menu's entries for the new ones in the union, so only the current menu's
		// actions are shown.
		elements.remove(this.menu.getEntries());
		this.menu = menu;
		elements.add(menu.getEntries());
	}

	public void setInput(ISetWithListeners<T> newElements) {
		// Detach from the old input first so its stale changes no longer affect enablement.
		userElements.removeStaleListener(staleListener);
		elements.remove(userElements);
		
		userElements = newElements;
		// knownElements follows the current input, so holders of getKnownElements() see the switch
		// without fetching it again.
		knownElements.setTarget(userElements);

		elements.add(newElements);
		
		userElements.addStaleListener(staleListener);
		if (userElements.isStale()) {
			// special case
			computingInitialState = true;
		}
		updateEnablement();
	}
	
	private void updateStale () {
		// Once fresh, the initial-load lock is lifted; later stale changes do not set it again,
		// only a new stale input does.
		if (!userElements.isStale())
			computingInitialState = false;
		updateEnablement();
	}

	private void updateEnablement() {
		// Prevent clicks on the combo box until everything is loaded, or if 
		// some global settings that is disabling the combo box.
		final boolean enabledState = this.computingInitialState ? false : this.enabledState;
		combo.setEnabled(enabledState);	
	}
	
	public void setSorter (Comparator<T> sorter) {
		this.comparator = sorter;
	}

	public Control getControl() {
		return combo.getControl();
	}
	
	public void selectSpecialValue(Object specialValue) {
		// A value never passed to addSpecialValue is ignored and the selection is left unchanged.
		if (specialValues.toCollection().contains(specialValue)) {
			combo.setSelectedElement(specialValue);
		}
	}
	
	public void setSelectedElement(T r) {
		// Replaces the previous custom element instead of adding to it; passing null leaves the
		// custom set empty.
		if (customSelectedElement!=null) {
				customSelection.remove(customSelectedElement);
		} // else no need to remove it!
		combo.setSelectedElement(r);
		customSelectedElement = r;
		if (customSelectedElement!=null) {
			customSelection.add(customSelectedElement);
		}
	}
	
	public void addSpecialValue(S specialValueToAdd) {
		specialValues.add(specialValueToAdd);
	}
	
	public void removeSpecialValue(S specialValueToRemove) {
		specialValues.remove(specialValueToRemove);
	}
	
	/**
	 * Returns null when the selection is a special value, an action or nothing.
	 */
	public T getSelectedElement() {
		/*
		 * Using the selection provider instead of the combo view makes sure we get
		 * the correct selection (e.g. not the "Show as" action if it was just picked) 
		 */
		final Object result = ((IStructuredSelection)selectionProvider.getSelection()).getFirstElement();
		// result is either an element from user
		if (userElements.toCollection().contains(result)
				|| customSelection.toCollection().contains(result)) {
			return (T) result;
		} else {
			return null;
		}
	}
	

	/**
	 * Returns null unless the selection is one of the current special values.
	 */
	public S getSelectedSpecialValue() {
		/*
		 * Using the selection provider instead of the combo view makes sure we get
		 * the correct selection (e.g. not the "Show as" action if it was just picked) 
		 */
		final Object result = ((IStructuredSelection)selectionProvider.getSelection()).getFirstElement();
		// result is only returned if it is a special value
		if (specialValues.toCollection().contains(result)) {
			return (S) result;
		} else {
			return null;
		}
	}

	/**
	 * Get a special selection provider that filters result so that "menu" items
	 * are not added in the selection.
	 * 
	 * @return an ISelectionProvider
	 */
	final public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}
	
	final public ISetWithListeners<T> getKnownElements() {
		return knownElements;
	}

	protected void dispose() {
		// Runs when the combo control is disposed; it only detaches from the current input.
		userElements.removeStaleListener(staleListener);		
	}

	public void setEnabled(boolean b) {
		this.enabledState = b;
		updateEnablement();
	}
	
	public boolean getEnabled() {
		return this.enabledState;
	}

}
