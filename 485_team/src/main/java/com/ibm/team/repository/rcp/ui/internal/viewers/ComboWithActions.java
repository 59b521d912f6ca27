/*
 * Wraps a drop-down combo whose items are the union of four sets: the user's input elements, the
 * entries of an action menu, an element picked through setSelectedElement, and special values. A
 * category sorter ranks regular elements 0, special values 1 and actions 2. Choosing an action
 * puts the previous non-action choice back and then runs the action. The selection provider handed
 * to clients filters actions out. The combo stays disabled while a stale input computes its first
 * contents.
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

public class ComboWithActions<T,S> {
	
	private SimpleComboViewer combo;
	private IMenuExt menu;
	protected Comparator comparator = null;
	/**
	 * Union given to the combo as its input; the constructor fills it, and setMenu and setInput
	 * swap their member sets in and out of it.
	 */
	private UnionSet elements = new UnionSet();
	/**
	 * Starts as an empty set so the first setInput can detach the stale listener and remove the
	 * old set without a null check.
	 */
	private ISetWithListeners<T> userElements = EmptySetWithListeners.createInstance();
		
	/**
	 * Holds at most the one element last passed to setSelectedElement, so that element is listed
	 * even when the input lacks it.
	 */
	private WritableSetWithListeners<T> customSelection = new WritableSetWithListeners<T>();
	private WritableSetWithListeners<S> specialValues = new WritableSetWithListeners<S>();
	
	/**
	 * Stable handle given out by getKnownElements; setInput retargets it to each new input.
	 */
	private DelegatingSetWithListeners<T> knownElements = new DelegatingSetWithListeners<T>();
	
	private CategoryComparator sorter = new CategoryComparator(){

		// Actions rank 2 and registered special values rank 1; everything else, including a
		// custom-selected element, ranks 0.
		protected int category(Object e1) {
			if(e1 instanceof IActionExt){
				return 2;
			}
			if(specialValues.toCollection().contains(e1)){
				return 1;
			}
			return 0;
		}

		// Actions keep the menu's own order, and regular elements use the custom comparator when
		// one is set. Special values, and regular elements with no comparator, fall back to a
		// case-insensitive label compare: "apple" against "Banana" gives a negative result, so
		// "apple" comes first.
		protected int compareSameCategory(int category, Object e1, Object e2) {
			if(category == 2){
				return menu.getOrder().compare(e1, e2);
			}
			if(category == 0 && comparator!=null){
				return comparator.compare(e1, e2);
			}
			String l1 = labelProvider.getText(e1);
			String l2 = labelProvider.getText(e2);
			return l1.compareToIgnoreCase(l2);
		}
	
	};
	
	private DelegatingLabelProvider labelProvider = new DelegatingLabelProvider(){
		// Actions are labelled with their own text, so the delegate provider never sees them.
		public void updateLabel(ViewerLabel label, Object element) {
			if(element instanceof IActionExt){
				IActionExt action = (IActionExt) element;
				label.setText(action.getText());
				return;
			}
			super.updateLabel(label, element);
		}
	};

	private ISelectionProvider selectionProvider;

	/**
	 * Last non-action selection, which may be null after an empty selection; restored when an
	 * action is picked.
	 */
	private Object oldSelection;

	private ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener(){

		public void selectionChanged(SelectionChangedEvent event) {
			ISelection sel = event.getSelection();
			if(sel instanceof IStructuredSelection){
				Object selection = ((IStructuredSelection)sel).getFirstElement();
				if(selection instanceof IActionExt){
					final IActionExt action = (IActionExt) selection;
					// Deferred so the combo is not reselected during its own selection
					// notification. Display.getCurrent() is null off the UI thread, so this relies
					// on the event arriving on it.
					Display.getCurrent().asyncExec(new Runnable(){
						public void run() {
							combo.setSelectedElement(oldSelection);
							action.run();
						}
					});
				}else{
					oldSelection = selection;
				}
			}
		}
		
	};

	private T customSelectedElement;

	private IStaleListener staleListener = new IStaleListener(){
		public void setStale(Object staleObject, boolean isStale) {
			updateStale();
		}
	};

	private DisposeListener disposeListener = new DisposeListener(){
		public void widgetDisposed(DisposeEvent e){
			ComboWithActions.this.dispose();
		}
	};
	
	private boolean enabledState = true;
	/**
	 * True from a setInput with stale input until the stale listener sees the input is no longer
	 * stale; while true the combo is disabled.
	 */
	private boolean computingInitialState = false;

	public ComboWithActions(Composite parent){
		this(parent,SWT.READ_ONLY | SWT.BORDER | SWT.DROP_DOWN);
	}
	
	public ComboWithActions(Composite parent,int flags){
		combo = new SimpleComboViewer(parent,flags);
		// Disposing the control detaches the stale listener from the current input.
		combo.getControl().addDisposeListener(disposeListener);
		combo.setSorter(sorter);
		menu = new MenuExt();
		elements.add(userElements);
		elements.add(menu.getEntries());
		elements.add(customSelection);
		elements.add(specialValues);
		combo.setInput(elements);
		combo.setLabelProvider(labelProvider);
		// Clients of getSelectionProvider never see an action as the selection.
		selectionProvider = new FilteredSelectionProvider(combo.getSelectionProvider(),new IFilter(){

			public boolean select(Object toTest) {
				if(toTest instanceof IActionExt){
					return false;
				}
				return true;
			}
			
		}); 
		combo.getSelectionProvider().addSelectionChangedListener(selectionChangedListener);
		// Default labels come from the combo's known elements until setLabelProvider replaces the
		// delegate.
		labelProvider.setLabelProvider(LabelProviders.create(combo.getKnownElements()));
	}
	
	public void setLabelProvider(IViewerLabelProvider labelProvider){
		this.labelProvider.setLabelProvider(labelProvider);
	}
	
	/**
	 * Set the menu to provide actions. All previous actions will be removed.
	 * 
	 * @param menu the new menu
	 */
	public void setMenu(IMenuExt menu){
		// The menu also orders actions in the sorter, so the field and the union member must
		// change together.
		elements.remove(this.menu.getEntries());
		this.menu = menu;
		elements.add(this.menu.getEntries());
	}
	
	public void setInput(ISetWithListeners<T> newElements){
	    // The old input loses its listener and union slot before the new one gains them, so
	    // staleness events from a replaced input no longer reach updateStale.
	    userElements.removeStaleListener(staleListener);
	    elements.remove(userElements);
	    userElements = newElements;
	    knownElements.setTarget(userElements);
	    elements.add(newElements);
	    userElements.addStaleListener(staleListener);
	    if(userElements.isStale()){
	        computingInitialState = true;
	    }
	    updateEnablement();
	}
	
	private void updateStale() {
    	if(!userElements.isStale()){
    		computingInitialState = false;
    	}
	    updateEnablement();
    }
	
	private void updateEnablement(){
	    // Effective state is the requested state unless the initial fetch is running: requested
	    // true while computing gives false.
	    boolean enabledState = !computingInitialState && this.enabledState ;
        combo.setEnabled(enabledState);
    }
	
	/**
	 * Set the sorter for the combo. By default, the combo is sorted alphabetically based on label.
	 * For custom sorting based on the elements this method can be used. 
	 * <p><b>Note</b> This sorter only orders the regular elements; actions and special values are
	 * sorted separately.</p>
	 * @param sorter the sorter to use for the combo, or <b>null</b> to use the default alphabetic sort.
	 */
	public void setSorter(Comparator<T> sorter) {
        // Null brings back the label-based sort for regular elements.
        comparator = sorter;
    }

	public Control getControl() {
		return combo.getControl();
	}

	public void selectSpecialValue(Object specialValue) {
		// Values never added through addSpecialValue are ignored.
		if (specialValues.toCollection().contains(specialValue)) {
			combo.setSelectedElement(specialValue);
		}
	}

	public void setSelectedElement(T r) {
		// The previous custom element leaves customSelection before the new one joins it, so the
		// set never holds more than one element; null only clears it.
		if(customSelectedElement != null){
			customSelection.remove(customSelectedElement);
		}
		combo.setSelectedElement(r);
		customSelectedElement = r;
		if(customSelectedElement != null){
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
	 * Returns the currently selected element. If there is no element
	 * selected this method will return null. If a special value is selected
	 * this method will return null, see {@link #getSelectedSpecialValue()}.
	 *  
	 * @return the currently selected element or <b>null</b>
	 */
	@SuppressWarnings("unchecked")
    public T getSelectedElement() {
	    // Returns the element only when it belongs to the input or customSelection; a selected
	    // special value or an empty selection yields null.
	    Object result = ((IStructuredSelection)selectionProvider.getSelection()).getFirstElement();
	    if(userElements.toCollection().contains(result) || customSelection.toCollection().contains(result)){
	        return (T)result; 
	    }else{
	        return null;
	    }
	}

	@SuppressWarnings("unchecked")
    public S getSelectedSpecialValue() {
	    Object result = ((IStructuredSelection)selectionProvider.getSelection()).getFirstElement();
	    if(specialValues.toCollection().contains(result)){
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
    
    protected void dispose(){
        // Detaches only from the current input, since setInput already detached earlier ones.
        userElements.removeStaleListener(staleListener);
    }
    
    /**
     * Sets the requested enabled state of this combo. The combo
     * stays disabled while its initial input is still stale.
     * 
     * @param b the requested enabled state
     */
    public void setEnabled(boolean b){
        // Stored even while the combo is disabled for a stale input, and applied once that input
        // stops being stale.
        enabledState = b;
        updateEnablement();
    }

    public boolean getEnabled(){
    	return enabledState;
    }
}
