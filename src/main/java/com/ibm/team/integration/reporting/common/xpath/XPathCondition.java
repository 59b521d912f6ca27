package com.ibm.team.integration.reporting.common.xpath;

/**
 * A condition of a fields expression (the text between '[' and ']'): a comparison of a field
 * with a value, or a logical operator over nested conditions.
 */
public abstract class XPathCondition {
}
