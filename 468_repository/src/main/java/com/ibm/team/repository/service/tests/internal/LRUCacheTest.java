/*
 * Measures LRUCache lookup time for three cache sizes and prints the average time per get; it
 * asserts nothing, so it fails only on an exception.
 */
package com.ibm.team.repository.service.tests.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IScored;
import com.ibm.team.repository.internal.tests.distributed.TestableDistributedOperationService;
import com.ibm.team.repository.service.internal.CachedQueryResult;
import com.ibm.team.repository.service.internal.CachedTextQueryResult;
import com.ibm.team.repository.service.internal.LRUCache;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Random;

import junit.framework.TestCase;

/**
 * Unit tests for LRUCache
 */
public class LRUCacheTest extends TestCase {
	
	public void testGetPerformance() throws TeamRepositoryException, IOException {
		runGetPerformanceTest(500);
		runGetPerformanceTest(5000);
		runGetPerformanceTest(50000);
	}
	
	private void runGetPerformanceTest(int cacheSize) throws TeamRepositoryException, IOException {
		Random random = new Random();
		LRUCache<Integer> cache = new LRUCache<Integer>(cacheSize,
				TestableDistributedOperationService.createInstance(), "test", new IntegerKeySerializer()); //$NON-NLS-1$
		// Fills keys 0 to cacheSize-1 with empty text results, the same range that
		// nextInt(cacheSize) draws lookup keys from.
		for (int i = 0; i < cacheSize; i++) {
			CachedQueryResult result = new CachedTextQueryResult(new IScored[0]);
			cache.cacheResult(i, result);
		}
		long count = 0;
		long start = System.currentTimeMillis();
		// Each size runs for 30 seconds of wall time, so the whole test takes about 90 seconds.
		// For example, 6,000,000 gets in 30,000 ms prints 0.005 ms per get.
		while (System.currentTimeMillis() - start < 30000) {
			int pos = random.nextInt(cacheSize);
			cache.getResultsFromCache(pos);
			count++;
		}
		long end = System.currentTimeMillis();
		System.out.println(MessageFormat.format("{0} ms per get with cache size {1}", (double)(end-start)/count, cacheSize)); //$NON-NLS-1$
	}
}
