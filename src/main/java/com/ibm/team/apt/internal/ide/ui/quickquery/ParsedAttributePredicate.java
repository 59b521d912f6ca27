/*
 * Parsed predicate of the form attribute, operator, parameter. It stores the attribute name, the
 * operator and the parameter text, along with separate start and end offsets for the name and for
 * the parameter. The inherited start and end describe the predicate's overall span in the input.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery;

import com.ibm.team.apt.ide.ui.quickquery.QuickQueryOperator;

public class ParsedAttributePredicate extends ParsedAbstractPredicate {

	private final String fAttributeName;
	private final QuickQueryOperator fOperator;
	private final String fParameter;
	private final int fAttributeNameStart;
	private final int fAttributeNameEnd;
	private final int fParameterStart;
	private final int fParameterEnd;
	
	/**
	 * The operationName argument is stored as the attribute name. The four name and parameter
	 * offsets are kept exactly as passed, independent of start and end.
	 */
	public ParsedAttributePredicate(String operationName,
							QuickQueryOperator operator,
							String parameter,
							boolean negated, 
							int attributeNameStart,
							int attributeNameEnd,
							int parameterStart,
							int parameterEnd,
							CharSequence input, 
							int start, 
							int end) {
		super(negated, input, start, end);
		
		fAttributeName = operationName;
		fOperator = operator;
		fParameter = parameter;
		fAttributeNameStart = attributeNameStart;
		fAttributeNameEnd = attributeNameEnd;
		fParameterStart = parameterStart;
		fParameterEnd = parameterEnd;
	}

	public String getAttributeName() {
		return fAttributeName;
	}

	public QuickQueryOperator getOperator() {
		return fOperator;
	}

	public String getParameter() {
		return fParameter;
	}

	public int getAttributeNameStart() {
		return fAttributeNameStart;
	}

	public int getAttributeNameEnd() {
		return fAttributeNameEnd;
	}

	public int getParameterStart() {
		return fParameterStart;
	}

	public int getParameterEnd() {
		return fParameterEnd;
	}
}
