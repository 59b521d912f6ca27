package com.ibm.team.tpt.internal.service.rest;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.tpt.common.internal.ITptService;
import com.ibm.team.tpt.common.internal.rest.ITptRestService;
import com.ibm.team.tpt.internal.common.items.dto.UIItemDTO;

/**
 * Services for Team Planning Toolkit.
 */

public class TptRestService extends AbstractService implements ITptRestService {

	public TptRestService() {
		super();
	}

	/**
	 * Use this method to get the project's currency name. This is done by accessing appropriate service
	 * @param param includes the projectAreaItemId
	 * @return the String of currency name
	 */
	
	@Override
	public String getProjectDefaultCurrencyName(ParmsGet param) throws TeamRepositoryException {		
		// The service is looked up on each call; the project area item id is passed through
		// unchanged.
		ITptService tptService = (ITptService) getService(ITptService.class);
		String currencyName = tptService.fetchDefaultCurrencyName(param.projectAreaItemId);
		return currencyName;
	}
	
	
	/**
	 * fetches the timecode list from the project area service and return it in DTO format
	 * @param param includes the projectAreaItemId
	 * @return the timecodes as DTOs
	 */
	public UIItemDTO[] getProjectAreaTimecodeList(ParmsGet param) throws TeamRepositoryException {
		// The DTO array comes back from ITptService as is, with no conversion here.
		ITptService tptService = (ITptService) getService(ITptService.class);
		UIItemDTO[] timecodeArr = tptService.fetchProjectAreaTimecode(param.projectAreaItemId);
		
		return timecodeArr;
	}
	
	/**
	 * Returns whether time tracking is enabled for the project area.
	 * @return "true" or "false"
	 */
	@Override
	public String getProjectTimetrackingInfo(ParmsGet param) throws TeamRepositoryException {		
		ITptService tptService = (ITptService) getService(ITptService.class);
		boolean isTimetrackingEnabled = tptService.fetchTimeTrackingInfo(param.projectAreaItemId);
		// The boolean is returned as the string "true" or "false" for the REST response.
		return String.valueOf(isTimetrackingEnabled);
	}

}
