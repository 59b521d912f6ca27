package com.ibm.team.enterprise.metadata.ui.query.control;

import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorToolkit;
import com.ibm.team.enterprise.metadata.ui.query.util.Utils;
import com.ibm.team.enterprise.metadata.ui.query.util.VariableAwareLabelProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * tree view condition control for selecting values 
 * 
 */
public class TreeViewConditionControl extends AbstractConditionControl {
	
	private static final int MAGIC_WIDTH_IN_CHARS = 30;
	private static final int MAGIC_HEIGHT_IN_LINES = 8;
	/**
	 * Defaults are 30 characters wide and 8 lines tall. The hints are read only in createContent,
	 * so set them before then.
	 */
	private int fWidthHintInChars = MAGIC_WIDTH_IN_CHARS;
	private int fHeightHintInLines = MAGIC_HEIGHT_IN_LINES;

	protected CheckboxTreeViewer fTreeViewer;
	private IBaseLabelProvider fLabelProvider;
	private IContentProvider fContentProvider;
	private ViewerComparator fComparator;
	private boolean fExpandAll = false;
	private boolean fAutoCheckChildren = false;
	
	protected Button fCheckAllButton = null; // select all check button
	protected Composite fCheckComposite = null;
	protected int fCheckNum = 1;

	private Composite fBorder;
	// first value is the check-all flag, followed by other properties and the checked values
	protected List<String> fSelectedValues = null;
	protected Statement fStatement = null;
	protected AttributeExpression fExpression = null;

	/**
	 * Subtree checking runs first, so the check-all evaluation sees the children's new state.
	 * Listeners are notified last, after the attribute value is updated.
	 */
	private ICheckStateListener fCheckStateListener = new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				if (fAutoCheckChildren) {
					// set check state to all children
					Object element = event.getElement();
					fTreeViewer.setSubtreeChecked(element, event.getChecked());
				}
				
				//update the value for the attribute expression
				updateAttribute(event.getElement(), event.getChecked());
				
				// handle "Select all" button status
				handleCheckedAllButtonStatus(event.getElement(), event.getChecked());
				
				// notify about selection changes
				notifySelectionChanged(fTreeViewer.getSelection());
			}
	};

	public void createContent(Composite parent) {
		QueryEditorToolkit toolkit = (QueryEditorToolkit) getSite().getToolkit();
		
		// Create a composite for holding the select buttons
		fCheckComposite = toolkit.createComposite(parent);
		// One column per button. Subclasses that add buttons in addOtherCheckButtons must raise
		// fCheckNum before this runs.
		GridLayoutFactory.fillDefaults().numColumns(fCheckNum).applyTo(fCheckComposite);
		
		// Create default "Select All" button
		fCheckAllButton = toolkit.createButton(fCheckComposite, Messages.TREEVIEW_CONTROLE_CHECK_ALL_BUTTON, SWT.CHECK);
	
		fCheckAllButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				handleCheckedAll(true);

			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

		});
		
		// Create other buttons' controls, if needed			
		addOtherCheckButtons();
		
		// Create a border composite for holding the viewer and getting the border effects
		fBorder = toolkit.createBorder(parent);
		Tree tree = toolkit.createTree(fBorder, SWT.H_SCROLL | SWT.CHECK | SWT.MULTI);
		fTreeViewer = new CheckboxTreeViewer(tree);
		fTreeViewer.addCheckStateListener(fCheckStateListener);
		// Comparator and providers are only stored by their setters, so those setters must be
		// called before createContent to take effect.
		fTreeViewer.setComparator(fComparator);
		fTreeViewer.setLabelProvider(fLabelProvider);
		fTreeViewer.setContentProvider(fContentProvider);

		// set minimum sizes
		GridLayoutFactory.fillDefaults().applyTo(parent);
		// getMinWidth and getMinHeight read the tree, so this must come after the viewer is
		// created.
		GridDataFactory.fillDefaults().grab(true, true).hint(getMinWidth(), getMinHeight()).applyTo(fBorder);
		getSite().showSummary(true);
	}

	protected void initSelectedValues() {
		ConditionControlInput conditionInput = getInput();
		if (conditionInput != null) {
			fExpression = conditionInput.getExpression();
		}
		
		if (fExpression != null) {
			fStatement = fExpression.getParent().getParent();
			Object value = fExpression.getValue();	
			
			// A String or null value is replaced by a new list, and any string content is dropped.
			// The expression now holds fSelectedValues itself, so later edits to the list change
			// the expression value in place.
			if (value instanceof String || value == null) {
				fSelectedValues = new ArrayList<String>();
				
				fExpression.setValue(fSelectedValues);
				
				addFirstTwoValues(fSelectedValues);
			} else if (value instanceof List) {
				// The list is shared with the expression and not copied, so edits to it change the
				// expression value.
				fSelectedValues = (List<String>) value;
				
				// A first value longer than "false" is no check-all flag, so the leading flags are added
				if (fSelectedValues.size() > 0 && fSelectedValues.get(0).length() > 5) {
					addFirstTwoValues(fSelectedValues);
					
					// notify the statement that the expression value changed
					fStatement.notifyExpressionChanged(MetadataQueryChangeEvent.Type.TERM_CHANGED, MetadataQueryChangeEvent.SubType.TERM_CONDITION_VALUE_CHANGED, fExpression);
				} else if (fSelectedValues != null && fSelectedValues.size() >= 1) {
					// Initialize the other properties
					handleOtherPropertiesStatues();
				}
			}
		}
	}
	
	protected void firstHandleCheckAllButtonStatus() {
		// If the first is true, then handle checkall button status
		if (fSelectedValues != null && fSelectedValues.size() >= 1) {
			// Only "true" in any letter case gives true; any other string gives false.
			boolean isCheckAll = Boolean.valueOf(fSelectedValues.get(0));
			
			// This only ever checks the button and never unchecks it.
			if (isCheckAll && fCheckAllButton != null && !fCheckAllButton.isDisposed()) {
				fCheckAllButton.setSelection(true);
			}
		}
	}
	
	protected void handleOtherPropertiesStatues() {
	}
	
	/**
	 * The default returns true, so every top-level element is skipped. For array input the button
	 * then always ends up checked. Subclasses return false for elements that should count.
	 */
	protected boolean isFilter(Object inputObj) {
		return true;
	}

	/**
	 * Determine if the checkall button should be checked
	 */
	protected void handleCheckedAllButtonStatus(Object element, boolean isChecked) {
		Object input = fTreeViewer.getInput();
		
		boolean isCheckedAll = fCheckAllButton.getSelection();
		boolean nextStatus = true;
		if (input instanceof Object[]) {
			Object[] inputList = (Object[]) input;
			for (Object inputObj : inputList) {
				if (isFilter(inputObj)) {
					continue;
				}

				// The changed element uses the state carried by the event; the others are read
				// from the viewer.
				if (inputObj == element && !isChecked) {
					nextStatus = false;
					break;
				} else if (!isInputObjectChecked(inputObj)) {
					nextStatus = false;
					break;
				}
			}
		} else {
			// For non-array input the button follows the checked state of the input object itself.
			nextStatus = fTreeViewer.getChecked(input);
		}
		
		// Set the status and attribute value
		if (isCheckedAll != nextStatus) {
			fCheckAllButton.setSelection(nextStatus);
			if (fSelectedValues == null) {
				initSelectedValues();
			}
			
			if (fSelectedValues != null) {
				fSelectedValues.remove(0);
				fSelectedValues.add(0, Boolean.toString(nextStatus));
			}
		}
	}
	
	protected boolean isInputObjectChecked(Object inputObj) {
		return fTreeViewer.getChecked(inputObj);
	}


	/**
	 * With isCheckAction false this only re-applies a selected button and does nothing otherwise.
	 * With true it applies the button's current state, checking or unchecking every element.
	 */
	protected void handleCheckedAll(boolean isCheckAction) {
		Object input = fTreeViewer.getInput();
		
		boolean isCheckedAll = fCheckAllButton.getSelection();
		if (!isCheckAction && !isCheckedAll) {
			return;
		}
		
		if (input instanceof Object[]) {
			Object[] inputList = (Object[]) input;
		    for (Object inputObj : inputList)
		    {
		    	fTreeViewer.setSubtreeChecked(inputObj, isCheckedAll);
		    }
		} else {
			fTreeViewer.setSubtreeChecked(input, isCheckedAll);
		}
		
		// modify the attribute value
		modifyAttributeValues(fTreeViewer.getCheckedElements(), isCheckedAll);

		// notify about selection changes
		notifySelectionChanged(fTreeViewer.getSelection());
	}

	/**
	 * Create other button action. It's invoked in createContent().
	 */
	protected void addOtherCheckButtons() { }

	/**
	 * Update attribute values with the changing selection item.
	 * 
	 * @param selectObject
	 * @param isChecked
	 */
	protected void updateAttribute(Object selectObject, boolean isChecked) {
	}

	/**
	 * Update attribute values with the status change for "Select All" button.
	 */
	protected void modifyAttributeValues(Object[] checkedElements, boolean isCheckAll) {
		if (checkedElements == null) {
			return;
		}
		
		if (fSelectedValues == null) {
			initSelectedValues();
		}
		
		if (fSelectedValues != null && fExpression != null && fStatement != null) {
			// Read before clear, or the subclass properties would be lost.
			List<String> secondValues = getOtherProperties(fSelectedValues);
			
			// Rebuilt in place, so the expression keeps referring to the same list. Resulting
			// layout: [flag, properties..., checked values].
			fSelectedValues.clear();
			
			// Add checkAll flag as the first value
			fSelectedValues.add(Boolean.toString(isCheckAll));
			
			// Add the other properties
			if (secondValues != null) {
				fSelectedValues.addAll(secondValues);
			}
			
			// Add real checked elements
			if (checkedElements.length > 0) {
				for (Object checkedElement : checkedElements) {
					fSelectedValues.add(getRealCheckedElementValue(checkedElement));
				}
			}
			
			fStatement.notifyExpressionChanged(MetadataQueryChangeEvent.Type.TERM_CHANGED, MetadataQueryChangeEvent.SubType.TERM_CONDITION_VALUE_CHANGED, fExpression);
		}
	}
	
	protected List<String> getOtherProperties(List<String> value) {
		return null;
	}
	
	/**
	 * Inserts "false" at index 0 ahead of any existing entries, then lets subclasses add their
	 * properties after it.
	 */
	protected void addFirstTwoValues(List<String> value){
		if(value == null) return;
		// Add checkAll flag as the first value
		value.add(0, Boolean.toString(false));
		
		// Add the other properties
		addOtherProperties(value);
	}
	
	protected void addOtherProperties(List<String> value){
	}
	
	protected String getRealCheckedElementValue(Object checkedElement) {
		if(checkedElement == null)
			return null;
		
		return checkedElement.toString();
	}

	
	public void setWidthHintInChars(int wChars) {
		fWidthHintInChars = wChars;
	}
	
	protected int getWidthHintInChars() {
		return fWidthHintInChars;
	}	
	
	public void setHeightHintInLines(int hLines)
	{
		fHeightHintInLines = hLines;
	}
	
	protected int getHeightHintInLines() {
		return fHeightHintInLines;
	}	
	
	/**
	 * Returns the minimum width of the tree
	 * 
	 * @return the minimum width
	 */
	protected int getMinWidth() {
		return Utils.convertWidthInCharsToPixels(fTreeViewer.getControl(), getWidthHintInChars());
	}
	
	/**
	 * Returns the minimum height of the tree
	 * 
	 * @return the minimum height
	 */
	protected int getMinHeight() {
		// Example: an item height of 20 px times 8 lines gives 160 px.
		return fTreeViewer.getTree().getItemHeight() * getHeightHintInLines();
	}	

	public void setLabelProvider(IBaseLabelProvider labelProvider) {
		// The given provider is not used directly; it is wrapped.
		fLabelProvider = new VariableAwareLabelProvider(labelProvider);
	}
	
	public void setContentProvider(IContentProvider contentProvider) {
		fContentProvider = contentProvider;
	}

	public <T> void setComparator(Comparator<? super String> fViewerComparator) {
		if (fViewerComparator == null) {
			fComparator = null;
		} else {
			// ViewerComparator passes the label strings of elements to this comparator, which is
			// why it only needs to compare strings.
			fComparator = new ViewerComparator((Comparator<? super Object>) fViewerComparator);
		}
	}
	
	public void setFocus() {
		if (fTreeViewer != null) {
			fTreeViewer.getControl().setFocus();
		}
	}
	
	/**
	 * No check state changes here; the selection is only forwarded to listeners.
	 */
	public void setSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			
			// notify about selection changes
			notifySelectionChanged(structuredSelection);
		}
	}

	protected void inputChanged(Object input) {
		Object realInput = null;
		if (input instanceof List) {
			// List input becomes an array, so the check-all logic takes its Object[] path. Any
			// other input sets the viewer input to null.
			realInput = ((List<String>) input).toArray();
		}
		
		fTreeViewer.setInput(realInput);
		if (fExpandAll){
			fTreeViewer.expandAll();
		}	
	}
	
	public List<String> getSelectDisplayValues() {
		List<String> result = new ArrayList<String>();
		// Subclass property display values come first, then the checked items.
		addOtherPropertiesDisplayValues(result);
		
		// Get the checked items' display value
		if(fTreeViewer != null && !fTreeViewer.getTree().isDisposed()){
			Object[] checkedObjs = fTreeViewer.getCheckedElements();
			for(Object checkedObj : checkedObjs){
				String value = getCheckedElementDisplay(checkedObj);
				result.add(value);
			}
			return result;
		}else return result;
	}
	
	protected void addOtherPropertiesDisplayValues(List<String> result) {
	}
	
	protected String getCheckedElementDisplay(Object checkedElement) {
		return checkedElement.toString();
	}
}
