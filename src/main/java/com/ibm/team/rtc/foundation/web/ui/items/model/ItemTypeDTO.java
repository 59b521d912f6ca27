/*
 * Reads a raw item type object; each getter returns the matching shortId, identifier or attributes
 * property through its @Inline expression.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.lang.annotations.Inline;

public class ItemTypeDTO {
	private String shortId;
	private String identifier;
	private AttributeDTO[] attributes;
	public ItemTypeDTO(String shortId, String identifier, AttributeDTO[] attributes) {}
	@Inline("#{expression}.shortId")
	public native String getShortId();
	@Inline("#{expression}.identifier")
	public native String getIdentifier();
	@Inline("#{expression}.attributes")
	/* package */native AttributeDTO[] getAttributes();
}
