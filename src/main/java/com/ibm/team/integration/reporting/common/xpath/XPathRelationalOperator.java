package com.ibm.team.integration.reporting.common.xpath;

import com.ibm.rational.dataservices.interfaces.filter.IRelationalOperator;
import com.ibm.team.integration.reporting.common.xpath.interfaces.IPropertyType;

/**
 * A comparison of a field with a value, as in "state != closed".
 */
public class XPathRelationalOperator extends XPathCondition {

	private final String fieldName;
	private final IPropertyType.XMLPropertyGenerationType generationType;
	private final IRelationalOperator.RelationalOperator operator;
	private final String value;

	public XPathRelationalOperator(String fieldName, IPropertyType.XMLPropertyGenerationType generationType,
			IRelationalOperator.RelationalOperator operator, String value) {
		this.fieldName = fieldName;
		this.generationType = generationType;
		this.operator = operator;
		this.value = value;
	}

	/**
	 * Reads one of the comparison operators =, !=, &lt;, &lt;=, &gt; and &gt;=.
	 * @throws XPathException for any other operator (such as =~, which the condition parser reads
	 * as one token but no comparison supports)
	 */
	public static IRelationalOperator.RelationalOperator parseString(String operator) throws XPathException {
		if ("=".equals(operator)) { //$NON-NLS-1$
			return IRelationalOperator.RelationalOperator.Equals;
		} else if ("!=".equals(operator)) { //$NON-NLS-1$
			return IRelationalOperator.RelationalOperator.NotEquals;
		} else if ("<".equals(operator)) { //$NON-NLS-1$
			return IRelationalOperator.RelationalOperator.LessThan;
		} else if ("<=".equals(operator)) { //$NON-NLS-1$
			return IRelationalOperator.RelationalOperator.LessThanOrEqual;
		} else if (">".equals(operator)) { //$NON-NLS-1$
			return IRelationalOperator.RelationalOperator.GreaterThan;
		} else if (">=".equals(operator)) { //$NON-NLS-1$
			return IRelationalOperator.RelationalOperator.GreaterThanOrEqual;
		}
		throw new XPathException("FieldsConditionParser_INVALID_COMPARISON_OPERATOR", operator);
	}
}
