/*
 * Measures how fast the string values of many pre-generated UUIDs can be read and hashed.
 */
package com.ibm.team.repository.client.tests.performance;

import com.ibm.team.repository.common.UUID;

import junit.framework.TestCase;

public class UUIDPerformance extends TestCase {

	private static final int OUTER = 2;
	
	public void test100K() throws Exception {
    	testPerformance(100*1024, this, OUTER);
    }

	public void test1000K() throws Exception {
    	testPerformance(1000*1024, this, OUTER);
    }
	
	public static void testPerformance(int size, final TestCase test, int outer) throws Exception {
		// All UUIDs are generated before the runner starts, so generation time is not measured;
		// test100K creates 102400 of them.
		final UUID[] ids = new UUID[size];
		for (int i=0; i<size; ++i) {
			ids[i] = UUID.generate();
		}
		final int size_ = size;
		PerformanceTestRunner runner = new PerformanceTestRunner() {
			protected void test() throws Exception {
				int sum = 0;
				for (int i=0; i<size_; ++i) {
					String v = ids[i].getUuidValue();
					int h = v.hashCode();
					sum = h;
				}
				sum++;
			}
		};
		// With outer 2 and inner 25, every ID is read 50 times in total.
		runner.run(test, outer, 25);
	}
}
