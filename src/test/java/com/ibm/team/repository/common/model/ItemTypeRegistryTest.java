package com.ibm.team.repository.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.IAttachment;

public class ItemTypeRegistryTest {

	/**
	 * An item interface takes its type from the registry when it is first loaded; the type must be
	 * there even though nothing has touched the work-item model's package before.
	 */
	@Test
	public void findsTheTypeOfAModelNotLoadedBefore() {
		IItemType type = IAttachment.ITEM_TYPE;
		assertNotNull(type);
		assertEquals("com.ibm.team.workitem", type.getNamespaceURI()); //$NON-NLS-1$
		assertNotNull(type.createItem());
	}
}
