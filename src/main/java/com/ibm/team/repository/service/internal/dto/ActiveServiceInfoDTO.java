package com.ibm.team.repository.service.internal.dto;

import java.util.List;

/**
 * The services that are active on the server, at the time it reports.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getActiveServiceInfoDTO()
 */
public interface ActiveServiceInfoDTO {

	public List getServices();
	public void unsetServices();
	public long getCurrentTime();
	public void setCurrentTime(long value);

}
