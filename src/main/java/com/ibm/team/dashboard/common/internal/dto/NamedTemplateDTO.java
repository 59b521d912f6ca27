/*
 * Data-transfer interface for a template, carrying a template id and a template name.
 */
package com.ibm.team.dashboard.common.internal.dto;

public interface NamedTemplateDTO {
	String getTemplateID();
	void setTemplateID(String value);
	void unsetTemplateID();
	boolean isSetTemplateID();

	String getTemplateName();
	void setTemplateName(String value);
	void unsetTemplateName();
	boolean isSetTemplateName();

}
