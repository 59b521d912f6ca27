package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

/**
 * @generate
 */
public interface ContentPolicy extends Helper {
	String getAccepts();
	void setAccepts(String value);
	void unsetAccepts();
	boolean isSetAccepts();
	
	/**
	 * The validation rules applied to content, each naming a content type, a rule and its config
	 * @modeling aggregate shared
	 * @see ValidationRule
	 */
	List getValidationRules();
	/**
	 * No setter is declared for the rules, and the raw list leaves their element type unchecked.
	 */
	void unsetValidationRules();	
	boolean isSetValidationRules();	
}
