/*
 * Turns each property whose key starts with "problem" into an expression tree and reports it
 * through notifyNewExpression with its type, optional group and the raw key=value text. The key
 * supplies the group, type, attribute and operator. The value is a semicolon list: its first item
 * is the expected value, and comma-separated values become an OrExpression of alternatives. Later
 * items become ActionExpressions attached to that tree. validateRule separately checks one
 * key=value fragment and throws InvalidRuleException for a bad segment count or prefix.
 */
package com.ibm.team.server.monitoring.resources.expressions;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Parses the problem expressions 
 */
public class ProblemExpressionParser extends AbstractPropertiesBasedExpressionParser {

	private final static String PROBLEM_PREFIX = "problem";

	@Override
	protected void parse(Properties props) { 
		for (Object k : props.keySet())
		{
			String key = (String)k;
			if (key.startsWith(PROBLEM_PREFIX))
			{
				String value = props.getProperty(key);
				if (value != null)
				{
					String[] segments = key.split("\\.");
					/**
					 * have to be of one of the following formats
					 * problem.<tag.tag.tag>.<type>.<attribute>.<operator> -> 5 segments
					 * problem.<type>.<attribute>.<operator> -> 4 segments else there is a problem
					 */
					if (segments.length >= 4)
					{
						String group = null;
						String type = null;
						String attribute = null;
						String operator = null;
						
						// Example: "problem.t1.db.count.lt" gives group "t1", type "db", attribute
						// "count" and operator "lt"; the four-segment form leaves group null.
						if (segments.length == 5)
						{
							group = segments[1];
							type  = segments[2];
							attribute = segments[3];
							operator = segments[4];
						}
						else if (segments.length == 4)
						{
							type = segments[1];
							attribute  = segments[2];
							operator = segments[3];
						}
						
						IExpression expression = null;
						// String.split always returns at least one element, so the first item is
						// always taken as the expected value; "10,20;x.lt=3:a,b" gives
						// attributeValue "10,20" and one action entry.
						String[] actions = value.split(";");
						List<String> actionList = new ArrayList<String>();
						
						String attributeValue = null;
						if (actions.length > 0)
						{
							attributeValue = actions[0];
							for (int i=1; i < actions.length; i++)
							{
								actionList.add(actions[i]);
							}
						}
						
						// Each trimmed, non-blank comma part becomes a child using the same
						// operator and attribute; parts for which createExpression returns null
						// are dropped, so the Or can hold fewer children than parts.
						if (attributeValue.contains(","))
						{
							String[] valueSegments = attributeValue.split(","); 
							expression = new OrExpression();
							for (String s : valueSegments)
							{
								s = s.trim();
								if (s.length() > 0)
								{
									IExpression child = createExpression(operator, attribute, s);
									if (child != null)
									{
										((OrExpression)expression).addExpression(child);
									}
								}
							}
						}
						else
						{
							expression = createExpression(operator, attribute, attributeValue);
						}
						
						if (expression != null)
						{
							if (actionList.size() > 0)
							{
								for (String actionExp : actionList)
								{
									// Tracing "x.lt=3:a,b": the key "x.lt" yields operator "lt"
									// while the prefix is not used, attValue is "3" and the
									// actions are "a" and "b"; entries without exactly one "=" or
									// one "." in the key are skipped.
									String[] keyAndValue = actionExp.split("="); // <type.operator>=<value>:(action value segments comma delimited
									if (keyAndValue.length == 2)
									{
										String[] prefixAndOperator = keyAndValue[0].split("\\."); // <prefix>.<operator>
										if (prefixAndOperator.length == 2)
										{
											String[] attributeValueAndActionValues = keyAndValue[1].split(":");
											String attValue = null;
											String actionValues[] = null;
											// Without exactly one colon, attValue and actionValues
											// stay null and are passed on as null.
											if (attributeValueAndActionValues.length == 2)
											{
												attValue = attributeValueAndActionValues[0];
												actionValues = attributeValueAndActionValues[1].split(",");
											}
											// The action's condition reuses the rule's attribute,
											// not anything from the action entry.
											ActionExpression e = createActionExpression(prefixAndOperator[1], 
													attribute, attValue, actionValues);
											if (e != null)
											{
												expression.addActionExpression(e);
											}
										}
									}
								}
							}
							
							// Reached only when an expression was built; the raw key=value text
							// travels with it.
							notifyNewExpression(type, group, 
								expression, new StringBuilder(key).append("=").append(value).toString());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns an ActionExpression, or null if no expression could be created
	 * for the operator.
	 *  
	 * @param operator
	 * @param attributeName
	 * @param expectedValue
	 * @param actions
	 */
	private ActionExpression createActionExpression(String operator, String attributeName, String expectedValue, String[] actions)
	{	
		// Wraps the single comparison from createExpression in an ActionExpression carrying the
		// action values, or returns null when createExpression gives null for the operator.
		ActionExpression actionExp = null;
		IExpression exp = createExpression(operator, attributeName, expectedValue);
		if (exp != null)
		{
			actionExp = new ActionExpression(actions);
			actionExp.addExpression(exp);
		}
		return actionExp;
	}

    @Override
    public void validateRule(String fragment) throws InvalidRuleException
    {
        // Fragments without "=", or with "=" at index 0 or 1, pass without any checks.
        int idx = fragment.indexOf("=");
        if (idx > 1)
        {
            String key = fragment.substring(0, idx);
            String[] segments = key.split("\\.");
            if ((segments.length < 4) || (segments.length > 5))
            {
                throw new InvalidRuleException(MessageFormat.format("The rule with key \"{0}\" has an invalid number of segments.",
                    key));
            }

            // Only the first segment is checked, with startsWith, so a prefix such as "problems"
            // also passes.
            if (!segments[0].startsWith(PROBLEM_PREFIX))
            {
                throw new InvalidRuleException(MessageFormat.format("The rule with key \"{0}\" has has to have a prefix of \"problem\"", 
                    key));
            }
        }
    }

}
