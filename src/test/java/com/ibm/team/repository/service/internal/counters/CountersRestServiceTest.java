package com.ibm.team.repository.service.internal.counters;

import static org.junit.Assert.assertEquals;

import com.ibm.team.repository.service.internal.dto.CounterDTO;
import com.ibm.team.repository.service.internal.dto.CounterFacetDTO;
import com.ibm.team.repository.service.internal.dto.CounterGroupDTO;
import com.ibm.team.repository.service.internal.dto.CounterType;

import org.junit.Test;

/**
 * The counters REST service reports the counters of a group as DTOs: one counter DTO a counter
 * name, with a facet DTO a facet.
 */
public class CountersRestServiceTest {

	@Test
	public void reportsTheCountersOfAGroup() {
		CounterService counters = new CounterService();
		String group = "CountersRestServiceTest.group"; //$NON-NLS-1$
		IScalarCounter requests = counters.createScalarCounter(group, "requests", "served"); //$NON-NLS-1$ //$NON-NLS-2$
		counters.incrementCounter(requests, 3);

		CountersRestService rest = new CountersRestService();
		rest.bindOptionalService(ICounterService.class.getName(), counters);
		rest.bindOptionalService(IStateCacheCounterService.class.getName(), new StateCacheCounterService());

		ICountersRestService.ParamsSingleGroupName args = new ICountersRestService.ParamsSingleGroupName();
		args.groupName = group;
		CounterGroupDTO dto = rest.getGroupCounters(args);

		assertEquals(group, dto.getName());
		assertEquals(1, dto.getCounters().size());
		CounterDTO counter = (CounterDTO) dto.getCounters().get(0);
		assertEquals("requests", counter.getName()); //$NON-NLS-1$
		assertEquals(1, counter.getFacets().size());
		CounterFacetDTO facet = (CounterFacetDTO) counter.getFacets().get(0);
		assertEquals("served", facet.getName()); //$NON-NLS-1$
		assertEquals(CounterType.SCALAR_LITERAL, facet.getCounterType());
		assertEquals(3, facet.getCount());
	}
}
