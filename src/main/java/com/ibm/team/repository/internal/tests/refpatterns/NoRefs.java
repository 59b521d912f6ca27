package com.ibm.team.repository.internal.tests.refpatterns;

import com.ibm.team.repository.common.model.Helper;

/**
 * Interface for a Helper which does not have any references to items.
 */
public interface NoRefs extends Helper {
	String getName();

	void setName(String newName);

	void unsetName();

	boolean isSetName();
	
	/**
	 * The unset and isSet methods let callers tell an explicitly set value apart from one that was
	 * never set or was unset.
	 */
	String getOptionalAttributeWithDefault();
	
	void setOptionalAttributeWithDefault(String optionalAttributeWithDefault);
	
	void unsetOptionalAttributeWithDefault();
	
	boolean isSetOptionalAttributeWithDefault();
}
