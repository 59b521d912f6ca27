/*
 * Identifies an attribute by its item type and its attribute id, both set once at construction.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;

public class Attribute extends DojoObject {
	
	private final String fItemType;
	private final String fAttrId;

	public Attribute(String itemType, String attrId) {
		this.fItemType = itemType;
		this.fAttrId = attrId;
	}
	
	/**
	 * Inlined as a direct read of the field on the receiver.
	 */
	@Inline("#{expression}.fItemType")
	public final native String getItemType();

	@Inline("#{expression}.fAttrId")
	public final native String getAttrId();
}
