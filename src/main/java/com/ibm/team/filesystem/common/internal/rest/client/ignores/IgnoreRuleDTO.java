package com.ibm.team.filesystem.common.internal.rest.client.ignores;

import org.eclipse.emf.ecore.EObject;

/**
 * One ignore rule; ruleType tells its kind ("jazzignore" or "unknown").
 */
public interface IgnoreRuleDTO extends EObject {

	public void setRuleType(String value);
}
