/*
 * Plain public-field record describing a picker dialog's text, page URL, size hints and type.
 */
package com.ibm.team.calm.foundation.web.client.dtos;

public class PickerDescriptionDTO {
	public String title;
	public String label;
	public String url;
	public String widthHint;
	public String heightHint;
	public String namespace;
	public PickerType pickerType;
}
