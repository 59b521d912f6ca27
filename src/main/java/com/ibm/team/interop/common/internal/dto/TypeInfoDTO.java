/*
 * Declares the type info DTO: a name, mapped name, qualifier ID and qualifier name, a sync all
 * states flag and a properties list, each with unset and isSet.
 */
package com.ibm.team.interop.common.internal.dto;

import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.repository.common.model.Virtual;

import java.util.List;

public interface TypeInfoDTO extends Virtual, ITypeInfoDTO {

	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

	String getMappedName();

	void setMappedName(String value);

	void unsetMappedName();

	boolean isSetMappedName();

	String getQualifierId();

	void setQualifierId(String value);

	void unsetQualifierId();

	boolean isSetQualifierId();

	String getQualifierName();

	void setQualifierName(String value);

	void unsetQualifierName();

	boolean isSetQualifierName();

	/**
	 * Primitive flag, so isSetSyncAllStates tells an unset value apart from an explicit false.
	 */
	boolean isSyncAllStates();

	void setSyncAllStates(boolean value);

	void unsetSyncAllStates();

	boolean isSetSyncAllStates();

	/**
	 * No setter exists; the properties list is edited in place through the returned List.
	 */
	List getProperties();

	void unsetProperties();

	boolean isSetProperties();

}
