/*
 * A condition control that shows a checkbox tree with a "check all" button above it and keeps the
 * condition's value list in step with the checked items. The expression's value is a string list
 * laid out as: entry 0 holds the check-all flag "true" or "false", then entries from the subclass
 * hooks for other properties, then one string for each checked element. Check events on the tree
 * and the button both rebuild or patch that list and then notify the owning statement and the
 * selection listeners. Providers and the comparator must be set before createContent, because they
 * are only read there.
 */
package com.ibm.team.enterprise.metadata.query.ui.control;

import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorToolkit;
import com.ibm.team.enterprise.metadata.query.ui.util.Utils;
import com.ibm.team.enterprise.metadata.query.ui.util.VariableAwareLabelProvider;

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

public class TreeViewConditionControl extends AbstractConditionControl {
	private static final int MAGIC_WIDTH_IN_CHARS = 30; // Default width hint
	private static final int MAGIC_HEIGHT_IN_LINES = 8; // Default height hint
	private int fWidthHintInChars = MAGIC_WIDTH_IN_CHARS;
	private int fHeightHintInLines = MAGIC_HEIGHT_IN_LINES;
	protected CheckboxTreeViewer fTreeViewer;
	private IBaseLabelProvider fLabelProvider;
	private IContentProvider fContentProvider;
	private ViewerComparator fComparator;
	private boolean fExpandAll = false;
	private boolean fAutoCheckChildren = false;
	protected Button fCheckAllButton = null;
	protected Composite fCheckComposite = null;
	protected int fCheckNum = 1;
	private Composite fBorder;
	protected List<String> fSelectedValues = null;
	protected Statement fStatement = null;
	protected AttributeExpression fExpression = null;

	/**
	 * Runs for each user check or uncheck in the tree. Subtree checking comes first, so the
	 * check-all test below sees the children's new state.
	 */
	private ICheckStateListener fCheckStateListener = new ICheckStateListener() {
		public void checkStateChanged(CheckStateChangedEvent event) {
			if (fAutoCheckChildren) {
				fTreeViewer.setSubtreeChecked(event.getElement(), event.getChecked());
			}
			updateAttribute(event.getElement(), event.getChecked());
			handleCheckedAllButtonStatus(event.getElement(), event.getChecked());
			notifySelectionChanged(fTreeViewer.getSelection());
		}
	};

	@Override
	public void createContent(Composite parent) {
		QueryEditorToolkit toolkit = (QueryEditorToolkit) getSite().getToolkit();

		fCheckComposite = toolkit.createComposite(parent);
		// The column count comes from fCheckNum, which defaults to 1.
		GridLayoutFactory.fillDefaults().numColumns(fCheckNum).applyTo(fCheckComposite);

		fCheckAllButton = toolkit.createButton(fCheckComposite, Messages.TREEVIEW_CONTROLE_CHECK_ALL_BUTTON,
				SWT.CHECK);
		fCheckAllButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {

				handleCheckedAll(true);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		// Hook for subclasses to put extra buttons in the same composite.
		addOtherCheckButtons();

		fBorder = toolkit.createBorder(parent);

		Tree tree = toolkit.createTree(fBorder, SWT.CHECK | SWT.MULTI | SWT.H_SCROLL);
		fTreeViewer = new CheckboxTreeViewer(tree);
		fTreeViewer.addCheckStateListener(fCheckStateListener);
		// These three fields are read only here, so setters called after createContent do not
		// reach the viewer.
		fTreeViewer.setComparator(fComparator);
		fTreeViewer.setLabelProvider(fLabelProvider);
		fTreeViewer.setContentProvider(fContentProvider);

		GridLayoutFactory.fillDefaults().applyTo(parent);
		// getMinWidth and getMinHeight read the tree, so this must run after the viewer is
		// created.
		GridDataFactory.fillDefaults().grab(true, true).hint(getMinWidth(), getMinHeight()).applyTo(fBorder);

		getSite().showSummary(true);
	}

	/**
	 * Finds the expression and its grandparent statement, then makes sure the value is a list
	 * whose entry 0 is the check-all flag.
	 */
	protected void initSelectedValues() {
		ConditionControlInput conditionInput = getInput();
		if (conditionInput != null)
			fExpression = conditionInput.getExpression();
		if (fExpression != null) {
			fStatement = fExpression.getParent().getParent();
			Object value = fExpression.getValue();
			// A missing or plain string value is replaced by a fresh list holding only the flag
			// and other properties; the old string is dropped.
			if (value instanceof String || value == null) {
				fSelectedValues = new ArrayList<String>();
				fExpression.setValue(fSelectedValues);
				addFirstTwoValues(fSelectedValues);
			} else if (value instanceof List) {
				fSelectedValues = (List<String>) value;
				// "true" and "false" are 4 and 5 characters long, so a longer first entry means
				// the list has no flag yet. One is prepended and the statement is told the value
				// changed.
				if (fSelectedValues.size() > 0 && fSelectedValues.get(0).length() > 5) {
					addFirstTwoValues(fSelectedValues);
					fStatement.notifyExpressionChanged(MetadataQueryChangeEvent.Type.TERM_CHANGED,
							MetadataQueryChangeEvent.SubType.TERM_CONDITION_VALUE_CHANGED, fExpression);
				} else if (fSelectedValues != null && fSelectedValues.size() >= 1) {
					handleOtherPropertiesStatues();
				}
			}
		}
	}

	protected void firstHandleCheckAllButtonStatus() {
		if (fSelectedValues != null && fSelectedValues.size() >= 1) {
			// Boolean.valueOf ignores case, and any text other than "true" gives false.
			boolean isCheckAll = Boolean.valueOf(fSelectedValues.get(0));
			if (isCheckAll) {
				if (fCheckAllButton != null && !fCheckAllButton.isDisposed()) {
					fCheckAllButton.setSelection(true);
				}
			}
		}
	}

	protected void handleOtherPropertiesStatues() {

	}

	/**
	 * Works out whether every top-level item is checked. The element that just changed is counted
	 * with its new state, and an empty input array leaves the result true.
	 */
	protected void handleCheckedAllButtonStatus(Object element, boolean isChecked) {
		Object input = fTreeViewer.getInput();
		boolean isCheckedAll = fCheckAllButton.getSelection();
		boolean nextStatus = true;
		if (input instanceof Object[]) {
			Object[] inputList = (Object[]) input;
			for (Object inputObj : inputList) {
				if (inputObj == element && !isChecked) {
					nextStatus = false;
					break;
				}
				if (!isInputObjectChecked(inputObj)) {
					nextStatus = false;
					break;
				}
			}
		} else {
			nextStatus = fTreeViewer.getChecked(input);
		}
		// The button and entry 0 are only rewritten when the computed state differs from the
		// button, so no redundant change is made.
		if (isCheckedAll != nextStatus) {
			fCheckAllButton.setSelection(nextStatus);
			if (fSelectedValues == null)
				initSelectedValues();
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
	 * With isCheckAction false, nothing happens unless the button is already selected.
	 */
	protected void handleCheckedAll(boolean isCheckAction) {
		Object input = fTreeViewer.getInput();
		boolean isCheckedAll = fCheckAllButton.getSelection();
		if (isCheckAction || isCheckedAll) {
			if (input instanceof Object[]) {
				Object[] inputList = (Object[]) input;
				for (Object inputObj : inputList) {
					// Every top-level subtree is set to the button's state, e.g. an unselected
					// button clears all checks.
					fTreeViewer.setSubtreeChecked(inputObj, isCheckedAll);
				}
			} else {
				fTreeViewer.setSubtreeChecked(input, isCheckedAll);
			}
			modifyAttributeValues(fTreeViewer.getCheckedElements(), isCheckedAll);
			notifySelectionChanged(fTreeViewer.getSelection());
		}
	}

	protected void addOtherCheckButtons() {

	}

	protected void updateAttribute(Object selectObject, boolean isChecked) {

	}

	/**
	 * Rebuilds the whole value list in place, so the expression that holds this list sees the
	 * change.
	 */
	protected void modifyAttributeValues(Object[] checkedElements, boolean isCheckAll) {
		if (checkedElements != null) {
			if (fSelectedValues == null)
				initSelectedValues();
			if (fSelectedValues != null && fExpression != null && fStatement != null) {
				// Other properties are read before the clear, because the hook may take them from
				// the old list.
				List<String> secondValues = getOtherProperties(fSelectedValues);
				fSelectedValues.clear();
				fSelectedValues.add(Boolean.toString(isCheckAll));
				if (secondValues != null) {
					fSelectedValues.addAll(secondValues);
				}
				if (checkedElements.length > 0) {
					for (Object checkedElement : checkedElements) {
						fSelectedValues.add(getRealCheckedElementValue(checkedElement));
					}
				}
				fStatement.notifyExpressionChanged(MetadataQueryChangeEvent.Type.TERM_CHANGED,
						MetadataQueryChangeEvent.SubType.TERM_CONDITION_VALUE_CHANGED, fExpression);
			}
		}
	}

	protected List<String> getOtherProperties(List<String> value) {
		return null;
	}

	/**
	 * Puts the "false" flag at index 0, ahead of anything already in the list, then lets
	 * subclasses add their entries.
	 */
	protected void addFirstTwoValues(List<String> value) {
		if (value == null)
			return;
		value.add(0, "false");
		addOtherProperties(value);
	}

	protected void addOtherProperties(List<String> value) {

	}

	protected String getRealCheckedElementValue(Object checkedElement) {
		return checkedElement == null ? null : checkedElement.toString();
	}

	public void setWidthHintInChars(int chars) {
		fWidthHintInChars = chars;
	}

	protected int getWidthHintInChars() {
		return fWidthHintInChars;
	}

	public void setHeightHintInLines(int lines) {
		fHeightHintInLines = lines;
	}

	protected int getHeightHintInLines() {
		return fHeightHintInLines;
	}

	protected int getMinWidth() {
		// Converts the character hint to pixels using the tree control's font; the default is 30
		// characters.
		return Utils.convertWidthInCharsToPixels(fTreeViewer.getControl(), getWidthHintInChars());
	}

	protected int getMinHeight() {
		// Example: with an 18-pixel item height and the default 8 lines, the hint is 144 pixels.
		return fTreeViewer.getTree().getItemHeight() * getHeightHintInLines();
	}

	/**
	 * Sets the label provider for this tree control.
	 * 
	 * @param labelProvider
	 *            provides string labels and images for the nodes in the tree
	 */
	public void setLabelProvider(IBaseLabelProvider labelProvider) {
		// The given provider is wrapped before it is stored, and the wrapper is what the viewer
		// gets.
		fLabelProvider = new VariableAwareLabelProvider(labelProvider);
	}

	/**
	 * Sets the content provider for this tree control.
	 * 
	 * @param contentProvider
	 *            provides the tree nodes
	 */
	public void setContentProvider(IContentProvider contentProvider) {
		fContentProvider = contentProvider;
	}

	/**
	 * Sets the comparator which determines the position of items in the tree
	 * 
	 * @param comparator
	 *            compares objects to determine the order of items in the tree
	 */
	public <T> void setComparator(Comparator<T> comparator) {
		// Null clears the ordering; otherwise the comparator is wrapped for the viewer.
		if (comparator == null) {
			fComparator = null;
		} else {
			fComparator = new ViewerComparator(comparator);
		}
	}

	public void setFocus() {
		if (fTreeViewer != null)
			fTreeViewer.getControl().setFocus();

	}

	public void setSelection(ISelection selection) {
		// Only passes a structured selection on to listeners; the tree's checks are left as they
		// are.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			notifySelectionChanged(structuredSelection);
		}
	}

	protected void inputChanged(Object input) {
		Object realInput = null;
		// A List becomes an array, which the check-all code walks item by item; any other input
		// clears the tree.
		if (input instanceof List) {
			realInput = ((List<?>) input).toArray();
		}
		fTreeViewer.setInput(realInput);
		if (fExpandAll)
			fTreeViewer.expandAll();
	}

	/**
	 * Display strings from other properties come first, then one for each checked element. Once
	 * the tree is disposed, only the first part is returned.
	 */
	public List<String> getSelectDisplayValues() {
		List<String> result = new ArrayList<String>();
		addOtherPropertiesDisplayValues(result);
		if (fTreeViewer != null && !fTreeViewer.getTree().isDisposed()) {
			Object[] checkedObjs = fTreeViewer.getCheckedElements();
			for (Object checkedObj : checkedObjs) {
				result.add(getCheckedElementDisplay(checkedObj));
			}
			return result;
		}
		return result;
	}

	protected void addOtherPropertiesDisplayValues(List<String> result) {
	}

	protected String getCheckedElementDisplay(Object checkedElement) {
		return checkedElement.toString();
	}
}
