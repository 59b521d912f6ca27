package com.ibm.team.repository.service.internal.traceservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.team.repository.service.internal.db.util.QueryStatisticsCollector;

/**
 * The trace service turns the collection of query statistics on and off.
 */
public class TraceServiceTest {

	@Test
	public void startsAndStopsQueryStatistics() {
		TraceService service = new TraceService();
		service.startStatistics();
		assertTrue(QueryStatisticsCollector.isCollecting());
		service.stopStatistics();
		assertFalse(QueryStatisticsCollector.isCollecting());
	}
}
