/*
 * Stub holding a service descriptor's title, URL and a native work item type accessor.
 */
package com.ibm.team.apt.web.rest.dto;

import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class CALMServiceDescriptorDTO {
	public native WorkItemTypeDTO getWorkItemType();
	public String title;
	public String url;
}
