/*
 * Checks that the adapter manager, asked to adapt a newly created contributor item to
 * ItemAdapterFactory.ItemAdapter, returns that adapter type with a handle carrying the same item
 * id.
 */
package com.ibm.team.repository.client.tests.common;

import com.ibm.team.repository.common.AdapterManagerFactory;
import com.ibm.team.repository.common.IContributor;

import junit.framework.TestCase;

public class AdapterManagerTest extends TestCase {

	public AdapterManagerTest(String name) {
		super(name);
	}
	
	public void testAdapterManager() {
		IContributor c = (IContributor) IContributor.ITEM_TYPE.createItem();
		Object adapter = AdapterManagerFactory.getAdapterManager().getAdapter(c, ItemAdapterFactory.ItemAdapter.class);
		assertTrue(adapter instanceof ItemAdapterFactory.ItemAdapter);
		ItemAdapterFactory.ItemAdapter itemAdapter = (ItemAdapterFactory.ItemAdapter) adapter;
		assertNotNull(itemAdapter.getHandle());
		// Comparing item ids shows that the handle comes from this very item, not just from any
		// item.
		assertEquals(itemAdapter.getHandle().getItemId(), c.getItemId());
	}
}
