package com.ibm.team.apt.internal.common.plantype;

/**
 * A rule that colors the plan elements that match a query expression.
 */
public interface IColorizeDescription extends IConfigurationElement {

	String getLabel();

	void setLabel(String label);

	/**
	 * @return the query expression that picks the elements to color
	 */
	String getExpression();

	void setExpression(String expression);

	/**
	 * @return the color, as text
	 */
	String getValue();

	boolean isEnabled();

	void setEnabled(boolean enabled);

	/**
	 * @return the priority of the rule among the rules of a plan mode
	 */
	int getPriority();

	void setPriority(int priority);
}
