/*
 * Data-transfer interface pairing an item id with a name, both strings.
 */
package com.ibm.team.dashboard.common.internal.dto;

public interface ItemNameDTO {
	String getItemId();
	void setItemId(String value);
	void unsetItemId();
	boolean isSetItemId();

	String getName();
	void setName(String value);
	void unsetName();
	boolean isSetName();

}
