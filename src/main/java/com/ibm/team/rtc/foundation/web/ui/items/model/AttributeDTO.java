/*
 * Plain data holder with public fields identifier, shortId and impl.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

public class AttributeDTO {
	public String identifier;
	public String shortId;
	public String impl;
	public AttributeDTO(String identifier, String shortId, String impl) {}
}
