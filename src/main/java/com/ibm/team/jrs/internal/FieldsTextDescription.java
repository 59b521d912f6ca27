package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

/**
 * Represents text indexing based on matching and weighting schema fields
 *
 * @jsbindclass *
 * @generate
 */
public interface FieldsTextDescription extends SimpleItem, FieldsTextDescriptionHandle {
	String getNamespace();
	void setNamespace(String value);
	void unsetNamespace();
	boolean isSetNamespace();
	
	/**
	 * Neither forTypes nor fields declares a setter. Both lists are raw, so their element types
	 * are not checked.
	 */
	List getForTypes();
	void unsetForTypes();	
	boolean isSetForTypes();	
	
	List getFields();
	void unsetFields();	
	boolean isSetFields();	
}
