package com.ibm.team.repository.service.internal.dto;

import java.util.List;

/**
 * The roles known to the server and their assignments.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getRoleInfoDTO()
 */
public interface RoleInfoDTO {

	public List getRoleDTOs();
	public List getRoleAssignmentDTOs();

}
