package com.ibm.team.workitem.web.ui.internal.view.queryeditor;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.workitem.web.client.dtos.query.OperatorDTO;
import com.ibm.team.workitem.web.client.dtos.query.VariableDTO;
import com.ibm.team.workitem.web.client.internal.query.AttributeExpression;
import com.ibm.team.workitem.web.client.internal.query.Operator;
import com.ibm.team.workitem.web.client.internal.query.Variable;

/**
 * Base class for adding custom sections to the query editor
 *
 */
@Stub
public class ConditionSection extends _Widget {

	public static class ConditionSectionParams extends _Widget._WidgetParameters {
		public String attributeId;
		public Object parent;
		public AttributeExpression expression;
	}

	/**
	 * Stub constructor: the real setup happens in the dojo widget.
	 */
	public ConditionSection(Object args) {
	}

	public native String getProjectAreaItemId();

	/**
	 * @dojoType com.ibm.team.workitem.web.ui.internal.view.queryeditor.SectionContainer
	 */
	public native void setSectionSite(SectionContainer site);

	public native AttributeExpression getExpression();

	public native void clearCondition(); // clears values

	public native void addToolbar(Button button);

	/**
	 * Inlined at each call site: reads the _operator property of the receiver directly.
	 */
	@Inline(value="#{expression}['_operator']")
	public native Operator getOperator();
	
	/**
	 * Inlined: moves focus to the receiver's domNode.
	 */
	@Inline(value="#{expression}['domNode'].focus();")
	public native void focus();

	// editor
	public native boolean isEditorPart();
	/**
	 * SectionContainer casts the result to Boolean; false keeps the container open, true lets it
	 * destroy itself.
	 */
	public native Object onClose();

	public native void setParameterValue(boolean isParameterized);
	/**
	 * SectionContainer reads this to set the toggle button's pressed state after every toggle or
	 * enable change.
	 */
	public boolean hasParameterValue;

	/* Protected methods for Condition Sections extending this class */
	/** Load required configuration data here (your implementation should be asynchronous) */
	protected native void _loadPresentation();

	/** Your implementation of this method should invoke _handlePresentationError() or _showWidget() */
	protected native void _createWidget(Presentation presentation);
	/** Your implementation of this method should invoke _handlePresentationError() or _showWidget() */
	protected native void _loadWidget(Presentation presentation);

	/** Place your widget into the dom node */
	protected native void _showWidget(Presentation presentation);

	/** Returns <code>true</code> if UI items are available for the current variables */
	protected native boolean _hasConditionValues();

	protected native void _createVariableControls(VariableDTO[] variables, Variable[] boundVariables);

	protected native void _createVariableCheckBox(VariableDTO variable, Object divVariables);

	protected native boolean _isSelected(VariableDTO variable);

	public native Variable[] _getVariables();

	public native Variable[] _getWidgetVariables();

	public native String[] _getValues();

	protected native void _handleSetOperator(OperatorDTO operator);

	protected native void _setOperator(Operator operator);

	protected native void _hideLoadingMessage();

	protected native void _handlePresentationError(Object error);

	protected native void _handleWidgetError(Object error);

	protected native void _showError(Object error, Object progress);
}
