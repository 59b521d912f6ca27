/*
 * Declares the internal project area DTO, a Virtual model object that also satisfies the public
 * IInteropProjectAreaDTO. It holds an unsettable name, item ID and configured flag, and isSet
 * tells an explicit value apart from a default.
 */
package com.ibm.team.interop.common.internal.dto;

import com.ibm.team.interop.common.dto.IInteropProjectAreaDTO;
import com.ibm.team.repository.common.model.Virtual;

public interface InteropProjectAreaDTO extends Virtual, IInteropProjectAreaDTO {

	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

	String getItemId();

	void setItemId(String value);

	void unsetItemId();

	boolean isSetItemId();

	boolean isConfigured();

	void setConfigured(boolean value);

	void unsetConfigured();

	boolean isSetConfigured();

}
