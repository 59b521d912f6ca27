/*
 * Describes one content validation rule as three strings: the type it applies to, a rule id and
 * its config; ContentPolicy keeps a list of these.
 */
package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.Helper;

/**
 * @generate
 */
public interface ValidationRule extends Helper {
	String getForType();
	void setForType(String value);
	void unsetForType();
	boolean isSetForType();
	
	String getRuleId();
	void setRuleId(String value);
	void unsetRuleId();
	boolean isSetRuleId();	
	
	String getRuleConfig();
	void setRuleConfig(String value);
	void unsetRuleConfig();
	boolean isSetRuleConfig();	
}
