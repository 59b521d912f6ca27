package com.ibm.team.repository.client.tests.tools;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestSuite;

/**
 * Source for API test-cases.
 * Allows to create/cache source as smart as it needs the TestSuite 
 *
 */

public abstract class Source {
	/** Filled with real source object */
	Object source = null;
	/** Data store */
	private Map datas = null;
	
	/**
	 * Creating a Source attaches it to every ApiTestCase in the suite, nested ones included. All
	 * of them then share one lazily created object.
	 */
	public Source(TestSuite ts) {
		super();
		
		ApiTestCase[] tests = ApiTestCase.getTests(ts);
		for (int i=0; i<tests.length; i++)
			tests[i].setSource(this);
	}

	public abstract Object createSource() throws Exception;

	/** Returns valid source */
	public Object getSource() throws Exception {
		// While createSource returns null, each call runs it again.
		if (source == null)  
			source = createSource();
		return source;
	}
	
	public void setData(String key, Object data) {
		if (datas == null)
			datas = new HashMap();
		datas.put(key, data);
	}
	
	/**
	 * Returns null both for an unknown key and for a key stored with null.
	 */
	public Object getData(String key) {
		if (datas == null)
			return null;
		return datas.get(key);
	}
	
}
