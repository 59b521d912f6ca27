/*
 * Binds a list of named actions to a resource type and an optional resource name;
 * ExpressionFactory treats a rule with no name as the default for its type. Lookups by action name
 * rebuild a map on every call, so when two actions share a name the later one in the list wins.
 * merge and updateAction combine rules, and this rule's tests win wherever both rules test the
 * same attribute.
 */
package com.ibm.team.server.monitoring.resources.expressions.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The definition of the rules to be applied when testing resources.
 * 
 *
 */
@XmlRootElement
public class IssueRule {
	
	private String resourceType = null;

	private String resourceName = null;
	
	private String id = null;
	
	private List<Action> actions = new ArrayList<Action>();

	/**
	 * The third argument is stored as the resource name.
	 */
	public IssueRule(String id , String resourceType, String attributeName) {
		this.id = id;
		this.resourceType = resourceType;
		this.resourceName = attributeName;
	}
	
	public IssueRule() {
		
	}
	
	@XmlAttribute
	public String getId() {
		return id;
	}

	@XmlAttribute
	public String getResourceType() {
		return resourceType;
	}

	@XmlAttribute
	public String getResourceName() {
		return resourceName;
	}
	
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void setActions(List<Action> actions) {
		this.actions = actions;
	}
	
	@XmlElement(name="action")
	public List<Action> getActions() {
		return actions;
	}
	
	/**
	 * Built anew from the current list on each call, so changes to the returned map do not affect
	 * the rule.
	 */
	public Map<String, Action> getActionMap() {
		Map<String, Action> actionMap = new HashMap<String, Action>();
		
		for (Action a : actions) {
			actionMap.put(a.getName(), a);
		}
		
		return actionMap;
	}
	
	public Action getAction(String name) {
		return getActionMap().get(name);
	}
	
	/**
	 * With merge true, the existing same-named action gains only tests for attributes it does not
	 * already test. With merge false, that action is replaced and the new one moves to the end of
	 * the list. With no match, it is appended.
	 */
	public void updateAction(Action newAction, boolean merge) {
		Action existing = getActionMap().get(newAction.getName());
		if (existing != null) {
			if (merge) {
				existing.merge(newAction);
			} else {
				this.actions.remove(existing);
				this.actions.add(newAction);
			}
		} else {
			this.actions.add(newAction);
		}
	}
	
	/**
	 * A null 'from' is ignored. An action missing here is appended as the same object, so both
	 * rules then share it.
	 */
	public void merge(IssueRule from) {
		if (from != null) {
			Map<String, Action> fromActionMap = from.getActionMap();
			Map<String, Action> toActionMap = getActionMap();
			
			for (Map.Entry<String, Action> entry : fromActionMap.entrySet()) {
				Action fromAction = entry.getValue();
				String name = entry.getKey();
				
				Action toAction = toActionMap.get(name);
				if (toAction != null) {
					toAction.merge(fromAction);
				} else {
					this.getActions().add(fromAction);
				}
			}
		}
	}

	/**
	 * Removes at most one action: the one getActionMap picks for that name.
	 */
	public void removeAction(String actionName) {
		Action existing = getActionMap().get(actionName);
		if (existing != null) {
			this.actions.remove(existing);
		}
	}
}
