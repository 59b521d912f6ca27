package com.ibm.team.server.monitoring.resources.expressions.rules;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A set of <code>IssueRule</code>s.
 *
 */
@XmlRootElement(name="ruleSet")
public class IssueRuleSet {
	/**
	 * getRules returns this list itself, so changes made through it change the set.
	 */
	private List<IssueRule> rules = new ArrayList<IssueRule>();
	
	@XmlElement(name="rule", type=IssueRule.class)
	public List<IssueRule> getRules() {
		return rules;
	}
	
	
	/**
	 * Remove the <code>IssueRule</code> with the specified <code>ruleId</code> from this <code>IssueRuleSet</code>
	 * @param ruleId
	 */
	public void removeRule(String ruleId) {
		// Only the first rule with a matching id is removed. Rules with a null id never match, and
		// a null ruleId removes nothing.
		Iterator<IssueRule> rulesIter = getRules().iterator();
		while(rulesIter.hasNext()) {
			IssueRule rule = rulesIter.next();
			String rId = rule.getId();
			if(rId != null && rId.equals(ruleId)) {
				rulesIter.remove();
				break;
			}
		}
	}
	
	
	/**
	 * Remove all rules from this set so there are none.
	 */
	public void removeAllRules() {
		rules.clear();
	}
	
	
	/**
	 * Return the rule for the specified type and name.
	 * @param resourceType
	 * @param resourceName
	 * @return The <code>IssueRule</code> with the specified <code>resourceType</code> and <code>resourceName</code>.
	 * If none exists, 'null' is returned.
	 */
	public IssueRule getRule(String resourceType, String resourceName) {
		// The type must match exactly, and a rule with a null type never matches. A null
		// resourceName matches only a rule whose name is also null. The first match in list order
		// wins.
		for(IssueRule rule : getRules()) {
			String rType = rule.getResourceType();
			String rName = rule.getResourceName();
			if(rType != null && rType.equals(resourceType)) {
				if(rName == null && resourceName == null) {
					return rule;
				} else if(resourceName != null && rName != null && rName.equals(resourceName)) {
					return rule;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Remove the action with the specified <code>actionName</code> from the rule with the
	 * specified <code>resourceType</code> and <code>resourceName</code>.  If no matching rule
	 * is found, or the named action is not found, it is ignored.
	 * @param resourceType the type of resource to match
	 * @param resourceName the name of the resource to match
	 * @param actionName the name of the action to remove
	 */
	public void removeRuleAction(String resourceType, String resourceName, String actionName) {
		// Uses the same matching as getRule, so a null resourceName targets only a rule without a
		// name.
		IssueRule existing = getRule(resourceType, resourceName);
		if(existing != null) {
			existing.removeAction(actionName);
		}
	}
}
