/*
 * Data-transfer interface wrapping a single named-templates list that has no setter.
 */
package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;

public interface NamedTemplatesDTO {
	List getNamedTemplates();
	void unsetNamedTemplates();
	boolean isSetNamedTemplates();

}
