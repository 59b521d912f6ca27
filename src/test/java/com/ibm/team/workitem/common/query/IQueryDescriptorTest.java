/*
 * Checks that the stored-query item type is registered with a fixed name and namespace, and checks
 * its fetch profiles. The small profile carries the parameter flag and the project area but not
 * the query expression, which only the full profile adds.
 */
package com.ibm.team.workitem.common.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The item type and fetch profiles of stored queries, as the query model registers them.
 */
public class IQueryDescriptorTest {

	@Test
	public void itemTypeAndProfilesComeFromQueryModel() {
		assertNotNull(IQueryDescriptor.ITEM_TYPE);
		assertEquals("QueryDescriptor", IQueryDescriptor.ITEM_TYPE.getName()); //$NON-NLS-1$
		assertEquals("com.ibm.team.workitem.query", IQueryDescriptor.ITEM_TYPE.getNamespaceURI()); //$NON-NLS-1$
		assertEquals("internalHasParameters", IQueryDescriptor.HAS_PARAMETERS_PROPERTY); //$NON-NLS-1$
		assertTrue(IQueryDescriptor.SMALL_PROFILE.contains(IQueryDescriptor.HAS_PARAMETERS_PROPERTY));
		assertTrue(IQueryDescriptor.SMALL_PROFILE.contains(IQueryDescriptor.PROJECTAREA_PROPERTY));
		assertFalse(IQueryDescriptor.SMALL_PROFILE.contains(IQueryDescriptor.EXPRESSION_PROPERTY));
		assertTrue(IQueryDescriptor.FULL_PROFILE.contains(IQueryDescriptor.EXPRESSION_PROPERTY));
	}
}
