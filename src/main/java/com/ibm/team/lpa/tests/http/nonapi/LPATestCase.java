/*
 * Base test case that records the resources a test creates and deletes them in tearDown, in the
 * order they were tracked, using delete helpers that subclasses register per resource class name.
 */
package com.ibm.team.lpa.tests.http.nonapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class LPATestCase extends TestCase {

	protected interface DeleteHelper<T> {
		public void delete(T resource) throws Exception;
	}
	
	protected Map<String, DeleteHelper> deleteHelpers = new HashMap<String, DeleteHelper>();
	private List trackAndDelete = new ArrayList();
	
	protected void trackAndDelete(Object resource) {
		trackAndDelete.add(resource);
	}
	
	protected void trackAndDelete(List resourceList) {
		trackAndDelete.addAll(resourceList);
	}
	
	@Override
	protected void tearDown() throws Exception {
		Iterator i = trackAndDelete.iterator();
		while (i.hasNext()) {
			Object resource = i.next();
			// The lookup key is the resource's runtime class name, so a helper stored under a
			// superclass or interface name is not found; a missing helper fails the assertion and
			// stops the remaining deletions.
			DeleteHelper deleteHelper = deleteHelpers.get(resource.getClass().getName());
			assertNotNull("Must call deleteHelpers.put(" + resource.getClass().getName() + ".class, ...); in test constructor.", deleteHelper);
			deleteHelper.delete(resource);
		}
	}
}
