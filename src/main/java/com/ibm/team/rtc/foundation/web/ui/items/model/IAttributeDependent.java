package com.ibm.team.rtc.foundation.web.ui.items.model;

/**
 * Implemented by objects whose result depends on a Profile of item attributes.
 */
public interface IAttributeDependent {

	/**
	 * Gets the set of attributes that this is dependent on.
	 */
	public Profile getDependentAttributes();
	
}
