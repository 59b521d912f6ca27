/*
 * Declares the transformer info DTO with an unsettable ID and name; unlike the other DTOs here, it
 * does not extend Virtual.
 */
package com.ibm.team.interop.common.internal.dto;

import com.ibm.team.interop.common.dto.ITransformerInfoDTO;

public interface TransformerInfoDTO extends ITransformerInfoDTO {

	String getId();

	void setId(String value);

	void unsetId();

	boolean isSetId();

	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

}
