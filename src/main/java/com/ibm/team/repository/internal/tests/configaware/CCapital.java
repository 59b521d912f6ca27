/*
 * Configuration-aware auditable base for the computer, furniture and office items, adding an
 * optional id and category; it declares no item type itself.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.model.ConfigurationAwareAuditable;

public interface CCapital extends ConfigurationAwareAuditable, CCapitalHandle {

	String getCapitalId();
	void setCapitalId(String value);
	void unsetCapitalId();
	boolean isSetCapitalId();
	
	String getCategory();
	void setCategory(String value);
	void unsetCategory();
	boolean isSetCategory();
}
