package com.ibm.team.repository.service.internal.counters;

import com.ibm.team.repository.common.internal.distributed.AllowProxyingToClusterNodes;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.CounterGroupDTO;
import com.ibm.team.repository.service.internal.dto.CountersInfoDTO;

/**
 * REST service interface for exposing the contents of the CounterService population.
 * 
 */
public interface ICountersRestService extends ITeamModelledRestService {

	/**
	 * @return array of counter group names
	 */
	public String[] getGroupNames();


	/**
	 * @param args
	 * @return payload of group counters
	 */
	public CounterGroupDTO getGroupCounters( final ParamsSingleGroupName args);

	/**
	 * Bag of single counter name parameter
	 */
	public final static class  ParamsSingleGroupName implements IParameterWrapper {
		/**
		 * Must be set: getGroupCounters throws IllegalArgumentException when it is null. An
		 * unknown name yields a group DTO with no counters.
		 */
		public String groupName;
	}
	
	/**
	 * @return payload of all counters
	 */
	@AllowProxyingToClusterNodes
	public CountersInfoDTO getAllCounters();
}
