/*
 * Builds REST-facing snapshots of counters by merging two sources: the general ICounterService and
 * IStateCacheCounterService, which this class uses as an ICounterService too. Every public
 * operation queries both services, general first, so state-cache results always follow. Each
 * group's scenario counters are walked; the base counter and each per-scenario variant are turned
 * into a facet DTO and appended to a counter DTO found through a CounterCache bound to the group.
 */
package com.ibm.team.repository.service.internal.counters;

import com.ibm.team.repository.common.internal.distributed.AllowProxyingToClusterNodes;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.CounterDTO;
import com.ibm.team.repository.service.internal.dto.CounterFacetDTO;
import com.ibm.team.repository.service.internal.dto.CounterGroupDTO;
import com.ibm.team.repository.service.internal.dto.CounterType;
import com.ibm.team.repository.service.internal.dto.CountersInfoDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;

public class CountersRestService extends AbstractService implements ICountersRestService {

	/**
	 * Turns one counter into a facet and appends it to the given counter DTO. Range and
	 * integral-range counters fill all statistics and are tagged RANGE. A counter of any other
	 * kind gets a facet holding only its name.
	 */
	private void addCounter(ICounter baseCounter, CounterDTO counterDTO) {
		CounterFacetDTO facet = DtoFactory.eINSTANCE.createCounterFacetDTO();
		facet.setName( baseCounter.getFacet() );
		if ( baseCounter instanceof IRangeCounter ) {
			IRangeCounter counter = (IRangeCounter) baseCounter;
			facet.setCount( counter.getCount() );
			facet.setTotal(counter.getTotal());
			facet.setStdv(counter.getStdDev());
			facet.setAverage(counter.getAverage());
			facet.setMax(counter.getMax());
			facet.setMin(counter.getMin());
			facet.setCounterType(CounterType.RANGE_LITERAL);
		} else if ( baseCounter instanceof IIntegralRangeCounter ) {
			IIntegralRangeCounter counter = (IIntegralRangeCounter) baseCounter;
			facet.setCount( counter.getCount() );
			facet.setTotal(counter.getTotal());
			facet.setStdv(counter.getStdDev());
			facet.setAverage(counter.getAverage());
			facet.setMax(counter.getMax());
			facet.setMin(counter.getMin());
			facet.setCounterType(CounterType.RANGE_LITERAL);
		} else if ( baseCounter instanceof IScalarCounter ) {
			IScalarCounter counter = (IScalarCounter) baseCounter;
			facet.setCount( counter.getValue() );
			facet.setMax( counter.getMax() );
			facet.setMin( counter.getMin() );
			facet.setCounterType(CounterType.SCALAR_LITERAL);
		}
		counterDTO.getFacets().add(facet);
	}
	
	private void addCountersToGroup(CounterGroupDTO group, IScenarioCounter[] counters) {
		// Counter DTOs come from a cache built on this group. The base counter is looked up by its
		// name alone, and each scenario variant by scenario plus name.
		CounterCache counterLookup = new CounterCache( group );
		for ( IScenarioCounter scounter : counters ) {
			ICounter baseCounter = scounter.getCounter();
			addCounter( baseCounter, counterLookup.getCounter( baseCounter.getName()));
			for ( String scenario : scounter.getScenarios() ) {
				ICounter counter = scounter.getCounter(scenario);
				addCounter( counter, counterLookup.getScenarioCounter( scenario, counter.getName()) );
			}
		}
	}
	
	@Override
	public CounterGroupDTO getGroupCounters(ParamsSingleGroupName args) {
		String groupName = args.groupName;
		// A null name is rejected before either service is queried.
		if ( groupName == null ) {
			throw new IllegalArgumentException( "group name must not be null" );
		}
		CounterGroupDTO group = DtoFactory.eINSTANCE.createCounterGroupDTO();
		group.setName( groupName );
		ICounterService service = getService( ICounterService.class );
		// Both services add into the same group object, so one group name can collect counters
		// from both sources.
		addCountersToGroup(group, service.getScenarioCountersByGroup(groupName));
		service = getService( IStateCacheCounterService.class );
		addCountersToGroup(group, service.getScenarioCountersByGroup(groupName));
		return group;
	}

	@Override
	public String[] getGroupNames() {
		String[] counterGroups = getService( ICounterService.class ).getGroups();
		String[] stateCacheGroups = getService( IStateCacheCounterService.class ).getGroups();
		// Plain concatenation with no de-duplication: a group known to both services appears
		// twice, general-service entry first.
		String[] allGroups = new String[counterGroups.length + stateCacheGroups.length];
		System.arraycopy(counterGroups, 0, allGroups, 0, counterGroups.length);
		System.arraycopy(stateCacheGroups, 0, allGroups, counterGroups.length, stateCacheGroups.length);
		return allGroups;
	}

	/**
	 * Unlike getGroupCounters, each service yields its own group DTOs, so a name present in both
	 * becomes two separate groups in the result.
	 */
	@Override
    @AllowProxyingToClusterNodes
    public CountersInfoDTO getAllCounters() {
		CountersInfoDTO info = DtoFactory.eINSTANCE.createCountersInfoDTO();
		addAllCountersFromService(getService( ICounterService.class ), info);
		addAllCountersFromService(getService( IStateCacheCounterService.class), info);
		return info;
    }
	
	private void addAllCountersFromService(ICounterService service, CountersInfoDTO info) {
		// Each group name gets a fresh group DTO that is filled before it is added to the result.
		for ( String groupName : service.getGroups() ) {
			CounterGroupDTO group = DtoFactory.eINSTANCE.createCounterGroupDTO();
			group.setName( groupName );
			addCountersToGroup(group, service.getScenarioCountersByGroup(groupName));
			info.getGroups().add(group);
		}
	}

}
