/*
 * Declares no members; it only types a DTO as an IDtoReverseConverter for ICustomLinkType.
 */
package com.ibm.team.linktypes.common;

import com.ibm.team.repository.common.IDtoReverseConverter;

public interface ICustomLinkTypeDTO extends IDtoReverseConverter<ICustomLinkType> {

}
