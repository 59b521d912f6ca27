/*
 * Declares the manager info DTO with an unsettable ID and name and a type info list. The list has
 * no setter, so callers change it through the returned List itself.
 */
package com.ibm.team.interop.common.internal.dto;

import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.repository.common.model.Virtual;

import java.util.List;

public interface ManagerInfoDTO extends Virtual, IManagerInfoDTO {

	String getId();

	void setId(String value);

	void unsetId();

	boolean isSetId();

	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

	List getTypeInfo();

	void unsetTypeInfo();

	boolean isSetTypeInfo();

}
