/*
 * A query-editor part that edits one attribute condition of a query expression. Content building
 * asks the input's control factory for a condition control and wires it up. It fills the section's
 * operator menu, then the control, status line, input and selection listener. From then on two
 * paths keep the shared expression and the section title in step. A selection in the control
 * writes a single value back into a scalar expression value and refreshes the count. An
 * EXPRESSION_OPERATOR_CHANGED event relabels the operator menu from the expression's current
 * operator.
 */
package com.ibm.team.enterprise.metadata.ui.query.part;

import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.AttributeOperator;
import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.ui.query.control.AbstractSelectionProvider;
import com.ibm.team.enterprise.metadata.ui.query.control.ConditionControlInput;
import com.ibm.team.enterprise.metadata.ui.query.control.IConditionControl;
import com.ibm.team.enterprise.metadata.ui.query.event.WorkingCopyChangeEvent;

import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;

public class ConditionPart extends AbstractConditionPart {

	/**
	 * The expression this part edits; operator and value changes are written straight into it.
	 */
	private final AttributeExpression expression;
	
	private IConditionControl conditionControl;
	/**
	 * When false, updateStatus does nothing, so the section's "count" status is never set.
	 */
	private boolean showSummary;
	
	public ConditionPart(AttributeExpression expression) {
		this.expression = expression;
		this.showSummary = false;
	}
	
	@Override
	protected void update(WorkingCopyChangeEvent event) {
		// Other kinds of working-copy events are ignored here.
		if (!event.isExpressionChangeEventType()) {
			return;
		}
		switch(event.getMetadataQueryChangeEventSubType()) {
			case EXPRESSION_OPERATOR_CHANGED:
				updateOperator();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected String getPartTitle() {
		// A child attribute is titled with its parent, e.g. parent "Dataset" and attribute "Name"
		// give "Dataset > Name"; String.valueOf turns a null parent name into "null".
		if (expression.getAttribute().getParent() != null) {
			return new StringBuilder(String.valueOf(expression.getAttribute().getParent().getDisplayConditionName())).append(" > ") //$NON-NLS-1$
					.append(expression.getAttribute().getDisplayConditionName()).toString();
		}		
		return expression.getAttribute().getDisplayConditionName();
	}
	
	@Override
	protected void createPartContent(Composite contentArea) {
		createConditionPartContent(contentArea);
	}
	
	@Override
	protected Expression getExpression() {
		return expression;
	}
	/**
	 * Does nothing when no condition control was created.
	 */
	public void setFocus() {
		if (conditionControl != null) {
			conditionControl.setFocus();
		}
	}
	protected void createConditionPartContent(Composite contentArea) {
		// The control depends on the attribute; if the factory returns none, the part gets no
		// content, menu, status or listener.
		conditionControl = getInput().getControlFactory().createConditionControl(expression.getAttribute());
		if (conditionControl == null) {
			return;
		}
		conditionControl.init(this);
		
		// The menu is built before the label is set and before the control creates its widgets.
		createOperatorMenu();
		updateOperator();
		
		conditionControl.createContent(contentArea);
		
		// Lets the section's status tooltip resolve against the control
		if (conditionControl instanceof AbstractSelectionProvider) {
			getCustomSection().setSelectionProvider((AbstractSelectionProvider)conditionControl);
		}
		
		updateStatus();
		// The listener is added only after the input is set, so selection events fired while
		// setInput runs are not received.
		setInput();
		
		// Install the initial values into the condition part
		updateValues();
		
		// Install any necessary listeners
		installListeners();
	}
	private void setInput() {
		conditionControl.setInput(new ConditionControlInput(getInput().getProjectArea(), expression));
	}
	private void updateValues() {
		// TODO: Update the values
	}
	private void installListeners() {
		conditionControl.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});
	}
	/**
	 * Operators offered in the section's menu, taken from the attribute itself.
	 */
	protected List<AttributeOperator> getOperators() {
		return expression.getAttribute().getOperators();
	}
	/**
	 * Only the expression changes here; the menu label is refreshed later by update() on an
	 * operator-changed event.
	 */
	protected void handleSetOperator(AttributeOperator operator) {
		expression.setOperator(operator);
	}
	private void updateOperator() {
		getCustomSection().setMenuLabel(expression.getOperator().getDisplayName());
	}
	/**
	 * Adds one SetOperatorAction per operator in list order, then forces the menu to rebuild its
	 * items.
	 */
	private void createOperatorMenu() {
		IMenuManager operatorMenu = getMenuManager();
		List<AttributeOperator> operators = getOperators();
		for (AttributeOperator operator : operators) {
			SetOperatorAction action = new SetOperatorAction(operator);
			operatorMenu.add(action);
		}
		operatorMenu.update(true);
	}
	/**
	 * A null or List expression value is left as it is. Any other value is replaced by the first
	 * selected element, or by "" when nothing is selected. For example, a String value with
	 * selection [A, B] becomes A.
	 */
	private void handleSelectionChanged(SelectionChangedEvent event) {
		ArrayList<Object> values = new ArrayList<Object>(getSelectionValues(event.getSelection()));
		Object expreValue = expression.getValue();
		if ((expreValue == null) || (expreValue instanceof List)) {
			// *TBD* Don't need to do anything, the value is always set as it is selected
		} else {
			if (values.isEmpty() == false) {
				expression.setValue(values.get(0));
			} else {
				expression.setValue("");
			}
		}
		updateStatus();
	}
	/**
	 * Only structured selections yield values; any other selection counts as empty.
	 */
	private List<Object> getSelectionValues(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			return structuredSelection.toList();
		}
		return Collections.emptyList();
	}
	
	/**
	 * Takes effect on the next updateStatus call, such as a selection change or content creation.
	 */
	public void showSummary(boolean show) {
		this.showSummary = show;
	}
	/**
	 * Counts the selected values and shows the count as the "count" status. A List counts its size
	 * and a Map its keys. An empty string counts 0 and any other value 1. For a COMPONENT_TREE
	 * list of 2 or more items, the second item is read as a boolean. If it is "true", 1 is
	 * subtracted, so 5 items give 4; otherwise 2 are subtracted, giving 3.
	 */
	private void updateStatus() {
		if (showSummary) {
			int number = 0;
			if (expression != null) {
				Object value = expression.getValue();
				if (value != null) {
					if (value instanceof java.util.List) {
						number = ((java.util.List<?>) value).size();
						if (IAttribute.AttributeType.COMPONENT_TREE.equals(expression
								.getAttribute().getType()) && number >= 2) {
							String second = ((java.util.List<?>) value).get(1)
									.toString();
							boolean isCurrentPA = Boolean.valueOf(second);
							if (isCurrentPA) {
								number = number - 1;
							} else {
								number = number - 2;
							}
						}
					} else if (value instanceof java.util.Map<?, ?>) {
						number = ((java.util.Map<?, ?>) value).keySet().size();
					} else if (value.toString().isEmpty()) {
						number = 0;
					} else {
						number = 1;
					}
				}
			}
			// The ChoiceFormat picks the message pattern for the count, and NLS.bind then fills
			// the count into that pattern.
			ChoiceFormat choiceFormat = new ChoiceFormat(
					Messages.ConditionPart_SELECTED_VALUES_CHOICEFORMAT);
			String format = choiceFormat.format(number);
			String message = NLS.bind(format, Integer.valueOf(number));
			getCustomSection().setStatusText("count", message);//$NON-NLS-1$
		}
	}
	
	@Override
	public boolean isDisposed() {
		return getCustomSection().isDisposed();
	}
	/**
	 * Menu entry labelled with the operator's display name; running it sets that operator on the
	 * expression.
	 */
	private class SetOperatorAction extends Action {
		
		private AttributeOperator operator;
		
		public SetOperatorAction(AttributeOperator operator) {
			super(operator.getDisplayName());
			this.operator = operator;
		}
		
		public void run() {
			handleSetOperator(operator);
		}
		
	}
}
