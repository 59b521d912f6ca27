/*
 * Declares the accessors of a Helper that holds a name, an optional string attribute, and
 * references to NoRefs helpers and to items through RefItemHandle, each target kind in single,
 * many and sorted forms. Attributes and single references get set, unset and isSet methods. The
 * list references have no setter, so callers change them through the raw List their getter
 * returns.
 */
package com.ibm.team.repository.internal.tests.refpatterns;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

/**
 * Interface for a Helper which has references to other Helpers and Items used for testing the patterns
 * of Helper references.
 */
public interface RefHelper extends Helper {
	String getName();
	
	void setName(String newName);
	
	void unsetName();
	
	boolean isSetName();
	
	NoRefs getSingleHelper();
	
	void setSingleHelper(NoRefs singleHelper);
	
	void unsetSingleHelper();
	
	boolean isSetSingleHelper();
	
	List getManyHelpers();
	
	void unsetManyHelpers();
	
	boolean isSetManyHelpers();
	
	List getSortedHelpers();
	
	void unsetSortedHelpers();
	
	boolean isSetSortedHelpers();
	
	RefItemHandle getSingleItem();
	
	void setSingleItem(RefItemHandle singleItemHandle);
	
	void unsetSingleItem();
	
	boolean isSetSingleItem();
	
	List getManyItems();
	
	void unsetManyItems();
	
	boolean isSetManyItems();
	
	List getSortedItems();
	
	void unsetSortedItems();
	
	boolean isSetSortedItems();

	String getOptionalAttributeWithDefault();
	
	void setOptionalAttributeWithDefault(String optionalAttributeWithDefault);
	
	void unsetOptionalAttributeWithDefault();
	
	boolean isSetOptionalAttributeWithDefault();
}
