/*
 * Times XMLEscapeUtil.convert on a string made entirely of ampersands, at two input sizes.
 */
package com.ibm.team.repository.client.tests.performance;

import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;

import junit.framework.TestCase;

public class XMLEscapePerformance extends TestCase {

	private static final int INNER = 50;
	private static final int OUTER = 2;

	public void test10K() throws Exception {
    	// 10*1024 gives a 10240-character input, converted 50 times in each of 2 measured runs,
    	// 100 conversions in all.
    	testPerformance(10*1024, this, INNER, OUTER);
    }

	public void test100K() throws Exception {
    	testPerformance(100*1024, this, INNER, OUTER);
    }
	
	public static void testPerformance(int size, final TestCase test, int inner, int outer) throws Exception {
		// The buffer is built once, outside the timed loop, and reused by every conversion.
		final String buffer = createBuffer(size);
		PerformanceTestRunner runner = new PerformanceTestRunner() {
			protected void test() throws Exception {
				XMLEscapeUtil.convert(buffer);
			}
		};
		runner.run(test, outer, inner);
	}

	private static String createBuffer(int size) {
		StringBuffer buffer = new StringBuffer(size*4);
		for (int i=0; i<size; ++i) {
			buffer.append('&');
		}
		return buffer.toString();
	}
}
