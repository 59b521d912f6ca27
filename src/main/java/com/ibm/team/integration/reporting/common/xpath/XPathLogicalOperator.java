package com.ibm.team.integration.reporting.common.xpath;

import com.ibm.rational.dataservices.interfaces.filter.ILogicalOperator;

import java.util.ArrayList;

/**
 * AND or OR over the conditions added to it, in the order they were added.
 */
public class XPathLogicalOperator extends XPathCondition {

	private final ILogicalOperator.LogicalOperator logicalComparisonType;
	private final ArrayList<XPathCondition> nestedConditions = new ArrayList<XPathCondition>();

	public XPathLogicalOperator(ILogicalOperator.LogicalOperator logicalComparisonType) {
		this.logicalComparisonType = logicalComparisonType;
	}

	public void addCondition(XPathCondition condition) {
		nestedConditions.add(condition);
	}

	/**
	 * Reads "and" or "or", in any case.
	 * @throws XPathException for any other text
	 */
	public static ILogicalOperator.LogicalOperator parseString(String operator) throws XPathException {
		for (ILogicalOperator.LogicalOperator logicalOperator : ILogicalOperator.LogicalOperator.values()) {
			if (logicalOperator.name().equalsIgnoreCase(operator)) {
				return logicalOperator;
			}
		}
		throw new XPathException("FieldsConditionParser_INVALID_FILTER_CONDITION", operator);
	}
}
